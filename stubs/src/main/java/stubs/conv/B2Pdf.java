package stubs.conv;

/*
 * Stand-in for the external "b2pdf" program (PDF phase 2, run by B2PdfExe).
 *
 * Command line: b2pdf <wd>/<out>.cfg -quitmark <done> -errors <err> [-ff] [-no-copy] [-no-edit]
 * [-no-print] [-pass <password>]; alone with "-errors=<file>" it writes its version line there (the
 * probe of CheckVersions). It reads the .cfg that bpf2pdf writes (format in Bpf2Pdf.java) and
 * writes <wd>/<out>.pdf with PDFBox: the text pages in Courier on the paper size, with margins,
 * scales (shrunk further when the text would not fit the page), logos, backgrounds and signature,
 * concatenated PDFs, page numbers, document information, and the password and permissions of the
 * flags. Then "# ok" or the error line to the -errors file, and "done" to the -quitmark file.
 * -ff (embed full fonts) has no effect: the standard Courier font is not embedded.
 */

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class B2Pdf {

	private final Map<String, String> tags = new HashMap<>();
	private final Map<String, List<String>> designs = new HashMap<>();
	private final List<List<String>> pages = new ArrayList<>();
	private final List<String> infos = new ArrayList<>();
	private final Map<String, PDImageXObject> images = new HashMap<>();

	public static void main(String[] args) {
		if (args.length == 1 && args[0].startsWith("-errors=")) {
			try {
				Files.writeString(Paths.get(args[0].substring("-errors=".length())), "# b3pdf version " + ToolFiles.VERSION + "\n");
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
			return;
		}
		Path done = null;
		Path err = null;
		String password = null;
		boolean noCopy = false;
		boolean noEdit = false;
		boolean noPrint = false;
		for (int i = 1; i < args.length; i++) {
			switch (args[i]) {
				case "-quitmark":
					done = Paths.get(args[++i]);
					break;
				case "-errors":
					err = Paths.get(args[++i]);
					break;
				case "-pass":
					password = args[++i];
					break;
				case "-no-copy":
					noCopy = true;
					break;
				case "-no-edit":
					noEdit = true;
					break;
				case "-no-print":
					noPrint = true;
					break;
				default:
			}
		}
		int exit = 0;
		try {
			if (args.length == 0) {
				throw new IOException("no .cfg file given");
			}
			Path cfg = Paths.get(args[0]).toAbsolutePath();
			Path pdf = cfg.resolveSibling(cfg.getFileName().toString().replaceAll("\\.cfg$", "") + ".pdf");
			new B2Pdf().run(cfg, pdf, password, noCopy, noEdit, noPrint);
			ToolFiles.writeErr(err, "");
		} catch (Exception e) {
			ToolFiles.writeErr(err, "Error: " + ToolFiles.message(e));
			exit = 1;
		}
		if (done != null) {
			try {
				Files.writeString(done, "done\n");
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
		}
		System.exit(exit);
	}

	private void read(Path cfg) throws IOException {
		if (!Files.isRegularFile(cfg)) {
			throw new IOException("cfg file not found: " + cfg);
		}
		List<String> current = null;
		String design = null;
		for (String line : Files.readAllLines(cfg, StandardCharsets.UTF_8)) {
			if (current != null) {
				if (line.equals("#!/page#")) {
					pages.add(current);
					current = null;
				} else {
					current.add(line);
				}
			} else if (line.equals("#!page#")) {
				current = new ArrayList<>();
			} else if (line.matches("#!bgdesign(-1|-last)?#")) {
				design = line.substring(2, line.length() - 1);
				designs.put(design, new ArrayList<>());
			} else if (line.startsWith("#!/bgdesign")) {
				design = null;
			} else if (line.startsWith("#!") && line.indexOf('#', 2) > 0) {
				String name = line.substring(2, line.indexOf('#', 2));
				String value = line.substring(line.indexOf('#', 2) + 1, Math.max(line.indexOf('#', 2) + 1, line.lastIndexOf("#!/")));
				if (name.equals("impose") && design != null) {
					designs.get(design).add(value);
				} else if (name.equals("info")) {
					infos.add(value);
				} else {
					tags.put(name, value);
				}
			}
		}
	}

	private double[] numbers(String tag, double... defaults) {
		String[] parts = tags.getOrDefault(tag, "").trim().split("\\s+");
		double[] values = defaults.clone();
		for (int i = 0; i < values.length && i < parts.length; i++) {
			values[i] = ToolFiles.doubleOf(parts[i], defaults[i]);
		}
		return values;
	}

	private PDImageXObject image(PDDocument doc, String path) throws IOException {
		if (!images.containsKey(path)) {
			if (!new File(path).isFile()) {
				throw new IOException("image not found: " + path);
			}
			images.put(path, PDImageXObject.createFromFile(path, doc));
		}
		return images.get(path);
	}

	void run(Path cfg, Path pdf, String password, boolean noCopy, boolean noEdit, boolean noPrint) throws IOException {
		read(cfg);
		double[] paper = numbers("paper", 595, 842);
		String[] font = tags.getOrDefault("font", "Courier 10").split("\\s+");
		PDType1Font face = font[0].equals("Courier-Bold") ? PDType1Font.COURIER_BOLD : PDType1Font.COURIER;
		double size = font.length > 1 ? ToolFiles.doubleOf(font[1], 10) : 10;
		double[] margins = numbers("margins", 0, 0);
		double[] scale = numbers("scale", 1, 1, 1);
		double hScale = scale[0] > 0 ? scale[0] : 1;
		double vScale = scale[1] > 0 ? scale[1] : 1;
		double lineHeight = size * vScale * (scale[2] > 0 ? scale[2] : 1);
		double left = Math.max(margins[0], 0);
		double top = Math.max(margins[1], 0);

		int longest = 1;
		int most = 1;
		for (List<String> page : pages) {
			most = Math.max(most, page.size());
			for (String line : page) {
				longest = Math.max(longest, line.replaceAll("\\s+$", "").length());
			}
		}
		// shrink to fit the page: characters are 0.6 em wide in Courier
		double room = paper[0] - left - Math.min(left, 20);
		hScale = Math.min(hScale, room / (longest * 0.6 * size));
		lineHeight = Math.min(lineHeight, (paper[1] - top - 20) / most);
		double fontSize = Math.min(size * vScale, lineHeight);

		try (PDDocument doc = new PDDocument()) {
			List<PDDocument> sources = new ArrayList<>();
			try {
				append(doc, sources, tags.get("concat-first"));
				PDDocument back = tags.containsKey("backpage") ? load(sources, tags.get("backpage")) : null;
				for (int p = 0; p < pages.size(); p++) {
					PDPage page = new PDPage(new PDRectangle((float) paper[0], (float) paper[1]));
					doc.addPage(page);
					try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
						String design = p == 0 ? "bgdesign-1" : p == pages.size() - 1 && designs.containsKey("bgdesign-last") ? "bgdesign-last" : "bgdesign";
						for (String impose : designs.getOrDefault(design, List.of())) {
							impose(doc, cs, impose);
						}
						logo(doc, cs, "header", paper, left, true);
						logo(doc, cs, "footer", paper, left, false);
						cs.beginText();
						cs.setFont(face, (float) fontSize);
						cs.setHorizontalScaling((float) (100 * size * hScale / fontSize));
						cs.setLeading((float) lineHeight);
						cs.newLineAtOffset((float) left, (float) (paper[1] - top - fontSize));
						for (String line : pages.get(p)) {
							cs.showText(encodable(face, line.replaceAll("\\s+$", "")));
							cs.newLine();
						}
						cs.endText();
						if ("yes".equals(tags.get("pagination"))) {
							cs.beginText();
							cs.setFont(PDType1Font.COURIER, 8);
							cs.newLineAtOffset((float) (paper[0] - 110), 15);
							cs.showText("Page " + (p + 1) + " of " + pages.size());
							cs.endText();
						}
					}
					if (back != null) {
						for (PDPage backPage : back.getPages()) {
							doc.importPage(backPage);
						}
					}
				}
				append(doc, sources, tags.get("concat-last"));
				PDDocumentInformation info = doc.getDocumentInformation();
				for (String entry : infos) {
					int semi = entry.indexOf(';');
					if (semi > 0) {
						info.setCustomMetadataValue(entry.substring(0, semi), entry.substring(semi + 1));
					}
				}
				if (password != null || noCopy || noEdit || noPrint) {
					AccessPermission permission = new AccessPermission();
					permission.setCanExtractContent(!noCopy);
					permission.setCanModify(!noEdit);
					permission.setCanPrint(!noPrint);
					StandardProtectionPolicy policy = new StandardProtectionPolicy(UUID.randomUUID().toString(),
							password == null ? "" : password, permission);
					policy.setEncryptionKeyLength(128);
					doc.protect(policy);
				}
				doc.save(pdf.toFile());
			} finally {
				for (PDDocument source : sources) {
					source.close();
				}
			}
		}
	}

	private static PDDocument load(List<PDDocument> sources, String path) throws IOException {
		PDDocument source = PDDocument.load(new File(path));
		sources.add(source);
		return source;
	}

	private static void append(PDDocument doc, List<PDDocument> sources, String path) throws IOException {
		if (path != null) {
			for (PDPage page : load(sources, path).getPages()) {
				doc.importPage(page);
			}
		}
	}

	/** "path;sx 0 0 sy x y" (scaled at x,y) or "path;x y w h" (fitted into the box). */
	private void impose(PDDocument doc, PDPageContentStream cs, String value) throws IOException {
		int semi = value.lastIndexOf(';');
		PDImageXObject img = image(doc, value.substring(0, semi));
		String[] n = value.substring(semi + 1).trim().split("\\s+");
		if (n.length >= 6) {
			double sx = ToolFiles.doubleOf(n[0], 1);
			double sy = ToolFiles.doubleOf(n[3], 1);
			cs.drawImage(img, (float) ToolFiles.doubleOf(n[4], 0), (float) ToolFiles.doubleOf(n[5], 0), (float) (img.getWidth() * sx),
					(float) (img.getHeight() * sy));
		} else if (n.length >= 4) {
			cs.drawImage(img, (float) ToolFiles.doubleOf(n[0], 0), (float) ToolFiles.doubleOf(n[1], 0), (float) ToolFiles.doubleOf(n[2], 0),
					(float) ToolFiles.doubleOf(n[3], 0));
		}
	}

	/** "path;scale;just;distance;leftOffset": the header from the top, the footer from the bottom. */
	private void logo(PDDocument doc, PDPageContentStream cs, String tag, double[] paper, double left, boolean top) throws IOException {
		String value = tags.get(tag);
		if (value == null) {
			return;
		}
		String[] parts = value.split(";");
		PDImageXObject img = image(doc, parts[0]);
		double scale = parts.length > 1 ? ToolFiles.doubleOf(parts[1], 1) : 1;
		if (scale <= 0) {
			scale = 1;
		}
		String just = parts.length > 2 ? parts[2].toLowerCase() : "l";
		double dist = parts.length > 3 ? ToolFiles.doubleOf(parts[3], 0) : 0;
		double offset = parts.length > 4 ? ToolFiles.doubleOf(parts[4], 0) : 0;
		double w = img.getWidth() * scale;
		double h = img.getHeight() * scale;
		double x = just.startsWith("r") ? paper[0] - w - Math.max(left, 10) : just.startsWith("c") ? (paper[0] - w) / 2 : left + offset;
		double y = top ? paper[1] - dist - h : dist;
		cs.drawImage(img, (float) x, (float) y, (float) w, (float) h);
	}

	private static final Map<Character, Boolean> ENCODABLE = new HashMap<>();

	/** The text with each character the font cannot show replaced by '?'. */
	private static String encodable(PDType1Font font, String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			boolean ok = ENCODABLE.computeIfAbsent(c, ch -> {
				try {
					font.encode(String.valueOf(ch));
					return true;
				} catch (Exception e) {
					return false;
				}
			});
			sb.append(ok ? c : '?');
		}
		return sb.toString();
	}
}
