// Stand-in for the RTF writer of the separate Excel/Word library (b2ms-2.0.jar), which no registry
// serves. It writes the .rtf that a B2msInput names from the input file.
package com.draradex.b2ms.word;

import com.draradex.b2ms.models.B2msInput;
import com.draradex.b2ms.models.Parameters;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.slf4j.Logger;

/**
 * An input that already is RTF is copied. A text input becomes an RTF document in a fixed-width
 * font (fontType, else Courier New, at fontsize) on the paper size, orientation and margins of the
 * parameters, one page per text page (form feed or pageLength lines), with the header and footer
 * logos (PNG or JPEG).
 */
public class WordSet {

    public void makeRTF(B2msInput in, Logger log) throws IOException {
        Parameters params = in.getParams();
        File out = new File(params.getOutputFilename());
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        if (TextPages.isRtf(params)) {
            Files.copy(new File(params.getInputFilename()).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        int[] size = TextPages.pageSize(params);
        StringBuilder rtf = new StringBuilder();
        rtf.append("{\\rtf1\\ansi\\ansicpg1252\\deff0{\\fonttbl{\\f0\\fmodern ").append(escape(TextPages.font(params)))
                .append(";}}\n");
        rtf.append("\\paperw").append(size[0] * 20).append("\\paperh").append(size[1] * 20);
        if ("L".equals(params.getOrientation())) {
            rtf.append("\\landscape");
        }
        rtf.append("\\margl").append(params.getLeftMargin() * 20).append("\\margt").append(params.getTopMargin() * 20)
                .append("\\margr").append(params.getLeftMargin() * 20).append("\\margb")
                .append(params.getTopMargin() * 20).append("\n");
        TextPages.Logo head = TextPages.logo(params.getHeadLogo(), params.getHeadScale(), params.getHeadWidth(),
                params.getHeadHeight(), params.getHeadJust());
        TextPages.Logo foot = TextPages.logo(params.getFootLogo(), params.getFootScale(), params.getFootWidth(),
                params.getFootHeight(), params.getFootJust());
        if (head != null) {
            rtf.append("\\headery").append(Math.max(params.getHeadDist(), 0) * 20)
                    .append("{\\header\\pard").append(align(head.just)).append(' ').append(picture(head))
                    .append("\\par}\n");
        }
        if (foot != null) {
            rtf.append("\\footery").append(Math.max(params.getFootDist(), 0) * 20)
                    .append("{\\footer\\pard").append(align(foot.just)).append(' ').append(picture(foot))
                    .append("\\par}\n");
        }
        rtf.append("\\f0\\fs").append(TextPages.fontSize(params) * 2).append("\n");
        List<List<String>> pages = TextPages.read(params);
        for (int p = 0; p < pages.size(); p++) {
            if (p > 0) {
                rtf.append("\\page\n");
            }
            for (String line : pages.get(p)) {
                rtf.append("\\pard\\sl0 ").append(escape(line)).append("\\par\n");
            }
        }
        rtf.append("}\n");
        Files.write(out.toPath(), rtf.toString().getBytes(StandardCharsets.US_ASCII));
        if (log != null) {
            log.info("b2ms - wrote {} pages to {}", pages.size(), out.getAbsolutePath());
        }
    }

    private static String align(String just) {
        return just.startsWith("c") ? "\\qc" : just.startsWith("r") ? "\\qr" : "\\ql";
    }

    private static String picture(TextPages.Logo logo) {
        StringBuilder pict = new StringBuilder("{\\pict\\").append(logo.kind).append("blip\\picwgoal")
                .append(logo.widthPt * 20).append("\\pichgoal").append(logo.heightPt * 20).append("\n");
        for (int i = 0; i < logo.data.length; i++) {
            pict.append(String.format("%02x", logo.data[i] & 0xff));
            if (i % 64 == 63) {
                pict.append('\n');
            }
        }
        return pict.append("}").toString();
    }

    /**
     * RTF text: the control characters escaped, other than ASCII as \\uN? escapes; spaces kept.
     */
    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '{' || c == '}') {
                out.append('\\').append(c);
            } else if (c == '\t') {
                out.append("\\tab ");
            } else if (c < 32) {
                continue;
            } else if (c > 126) {
                out.append("\\u").append((int) (short) c).append('?');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
