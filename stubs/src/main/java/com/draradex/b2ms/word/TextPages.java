// Part of the stand-in for the Word writers of the separate Excel/Word library (b2ms-2.0.jar),
// which no registry serves: the report text split into pages, and the logo sizes.
package com.draradex.b2ms.word;

import com.draradex.b2ms.models.Parameters;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class TextPages {

    /**
     * The lines of the input text, a new page at each form feed and after every pageLength lines
     * (when pageLength > 0).
     */
    static List<List<String>> read(Parameters params) throws IOException {
        String text = new String(Files.readAllBytes(new File(params.getInputFilename()).toPath()),
                charset(params.getExcelEncoding())).replaceFirst("\\r?\\n$", "");
        List<List<String>> pages = new ArrayList<>();
        List<String> page = new ArrayList<>();
        pages.add(page);
        for (String line : text.split("\r?\n", -1)) {
            String[] parts = line.split("\f", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0 || (params.getPageLength() > 0 && page.size() >= params.getPageLength())) {
                    page = new ArrayList<>();
                    pages.add(page);
                }
                page.add(parts[i]);
            }
        }
        return pages;
    }

    static Charset charset(String encoding) {
        try {
            return encoding == null || encoding.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    static boolean isRtf(Parameters params) throws IOException {
        byte[] start = new byte[5];
        try (java.io.InputStream is = Files.newInputStream(new File(params.getInputFilename()).toPath())) {
            return is.read(start) == 5 && new String(start, StandardCharsets.US_ASCII).equals("{\\rtf");
        }
    }

    /** A logo to place: its bytes, kind (png or jpeg) and size in points. */
    static class Logo {
        byte[] data;
        String kind;
        int widthPt;
        int heightPt;
        String just;
    }

    /**
     * The logo at path, or null when there is none. Width and height are in points (the image's
     * pixels when 0), times scale percent when scale > 0.
     */
    static Logo logo(String path, double scale, int width, int height, String just) throws IOException {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        Logo logo = new Logo();
        logo.data = Files.readAllBytes(new File(path).toPath());
        String name = path.toLowerCase();
        logo.kind = name.endsWith(".png") ? "png" : (name.endsWith(".jpg") || name.endsWith(".jpeg")) ? "jpeg" : null;
        if (logo.kind == null) {
            return null;
        }
        BufferedImage image = ImageIO.read(new File(path));
        double factor = scale > 0 ? scale / 100.0 : 1.0;
        logo.widthPt = (int) Math.round((width > 0 ? width : image.getWidth()) * factor);
        logo.heightPt = (int) Math.round((height > 0 ? height : image.getHeight()) * factor);
        logo.just = just == null ? "" : just;
        return logo;
    }

    /** Page width and height in points, A4 when not set, swapped for landscape. */
    static int[] pageSize(Parameters params) {
        int w = params.getPaperTypeWidth() > 0 ? params.getPaperTypeWidth() : 595;
        int h = params.getPaperTypeHeight() > 0 ? params.getPaperTypeHeight() : 842;
        boolean landscape = "L".equals(params.getOrientation());
        return landscape == (w < h) ? new int[]{h, w} : new int[]{w, h};
    }

    static int fontSize(Parameters params) {
        return params.getFontsize() > 0 ? params.getFontsize() : 10;
    }

    static String font(Parameters params) {
        return params.getFontType() != null && !params.getFontType().isEmpty() ? params.getFontType() : "Courier New";
    }
}
