package stubs.conv;

/*
 * Stand-in for the external "bpf2pdf" program (PDF phase 1, run by Bpf2PdfExe).
 *
 * Command line: bpf2pdf <wd>/bpf<sfx>.lst -E <wd>/bpf<sfx>.err   (no argument: prints its version
 * line, the probe of CheckVersions). It reads the list file and the BPF/text input and writes
 * Output (<wd>/<out>.cfg) for b2pdf, then "# ok" or the error line to the -E file.
 *
 * The .cfg (plain text, UTF-8) is a list of tagged lines, then the pages:
 *   #!paper#<width> <height>#!/paper#            points, orientation applied
 *   #!font#<Courier|Courier-Bold> <size>#!/font#
 *   #!margins#<left> <top>#!/margins#            points
 *   #!scale#<horizontal> <vertical> <line spacing>#!/scale#
 *   #!header#<image>;<scale>;<l|c|r>;<distance>;<left offset>#!/header#   (and #!footer#)
 *   #!bgdesign-1# / #!bgdesign# / #!bgdesign-last#   images of the first / other / last page, each
 *     #!impose#<image>;<sx> 0 0 <sy> <x> <y>#!/impose#  or  #!impose#<image>;<x> <y> <w> <h>#!/impose#
 *   #!/bgdesign-1# / #!/bgdesign# / #!/bgdesign-last#
 *   #!concat-first#<pdf>#!/concat-first#  #!concat-last#<pdf>#!/concat-last#  #!backpage#<pdf>#!/backpage#
 *   #!pagination#yes#!/pagination#
 *   #!info#<Author|Title|Subject|Keywords>;<value>#!/info#
 *   #!page#  the page's text lines  #!/page#     (one section per page)
 * In DesignedPDF the value blocks of blocks<sfx>.b2w whose sub-block in BlocksDesignFile has the
 * action "Delete" are blanked out of the text.
 */

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Bpf2Pdf {

	private final Map<String, String> lst;
	private final StringBuilder cfg = new StringBuilder();
	private double width;
	private double height;

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("This is bpf2pdf8s Built on: " + ToolFiles.VERSION + " by Example Corp.");
			return;
		}
		Path lstFile = Paths.get(args[0]).toAbsolutePath();
		Path err = null;
		for (int i = 1; i + 1 < args.length; i++) {
			if (args[i].equals("-E")) {
				err = Paths.get(args[i + 1]);
			}
		}
		try {
			new Bpf2Pdf(ToolFiles.readList(lstFile, StandardCharsets.UTF_8)).run();
			ToolFiles.writeErr(err, "");
		} catch (Exception e) {
			ToolFiles.writeErr(err, "Error: " + ToolFiles.message(e));
			System.exit(1);
		}
	}

	Bpf2Pdf(Map<String, String> lst) {
		this.lst = lst;
	}

	private String get(String key) {
		String v = lst.get(key);
		return v == null ? "" : v;
	}

	private void tag(String name, String value) {
		cfg.append("#!").append(name).append('#').append(value).append("#!/").append(name).append("#\n");
	}

	void run() throws Exception {
		Path input = Paths.get(get("BPF"));
		if (!Files.isRegularFile(input)) {
			throw new IOException("input file not found: " + input);
		}
		if (get("Output").isEmpty()) {
			throw new IOException("no Output in the list file");
		}
		String text = new String(Files.readAllBytes(input), ToolFiles.charsetOf(get("Encoding")));
		List<List<String>> pages = ToolFiles.pages(ToolFiles.textLines(text), ToolFiles.intOf(get("LineNo"), 0));
		if (!get("BlocksFile").isEmpty()) {
			blankDeleted(pages);
		}

		paper();
		boolean bold = get("TXTFont").toLowerCase().contains("bd");
		tag("paper", Math.round(width) + " " + Math.round(height));
		tag("font", (bold ? "Courier-Bold " : "Courier ") + ToolFiles.intOf(get("TXTSize"), 10));
		tag("margins", ToolFiles.intOf(get("LeftMargin"), 0) + " " + ToolFiles.intOf(get("TopMargin"), 0));
		tag("scale", ToolFiles.doubleOf(get("TextHorizontalScale"), 1) + " " + ToolFiles.doubleOf(get("TextVerticalScale"), 1) + " "
				+ ToolFiles.doubleOf(get("LineSpacing"), 1));
		logo("header", "Header");
		logo("footer", "Footer");
		backgrounds();
		concat("concat-first", "ConcatePDFirst");
		concat("concat-last", "ConcatePDFLast");
		concat("backpage", "BackPage");
		if (get("PaginationEnabled").equalsIgnoreCase("yes")) {
			tag("pagination", "yes");
		}
		for (String[] info : new String[][] {{"PDFAuthor", "Author"}, {"PDFTitle", "Title"}, {"PDFSubject", "Subject"},
				{"PDFKeyWords", "Keywords"}}) {
			if (!get(info[0]).isEmpty()) {
				tag("info", info[1] + ";" + get(info[0]));
			}
		}
		for (List<String> page : pages) {
			cfg.append("#!page#\n");
			page.forEach(line -> cfg.append(line).append('\n'));
			cfg.append("#!/page#\n");
		}
		Files.writeString(Paths.get(get("Output")), cfg.toString(), StandardCharsets.UTF_8);
	}

	private void paper() {
		String paper = get("PaperSize").trim();
		width = 595;
		height = 842;
		Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*[xX]\\s*(\\d+(?:\\.\\d+)?)").matcher(paper);
		if (m.matches()) {
			width = Double.parseDouble(m.group(1));
			height = Double.parseDouble(m.group(2));
			if (width < 450 && height < 450) { // millimetres
				width = width * 72 / 25.4;
				height = height * 72 / 25.4;
			}
		} else if (paper.equalsIgnoreCase("letter")) {
			width = 612;
			height = 792;
		} else if (paper.equalsIgnoreCase("legal")) {
			width = 612;
			height = 1008;
		} else if (paper.equalsIgnoreCase("A3")) {
			width = 842;
			height = 1191;
		} else if (paper.equalsIgnoreCase("A5")) {
			width = 420;
			height = 595;
		}
		boolean landscape = get("Orientation").equalsIgnoreCase("Landscape");
		if (landscape != width > height) {
			double w = width;
			width = height;
			height = w;
		}
	}

	private static BufferedImage image(String path) throws IOException {
		File file = new File(path);
		BufferedImage img = file.isFile() ? ImageIO.read(file) : null;
		if (img == null) {
			throw new IOException("image not found or unreadable: " + path);
		}
		return img;
	}

	private void logo(String tag, String key) throws IOException {
		String path = get(key + "Name");
		if (path.isEmpty()) {
			return;
		}
		image(path);
		tag(tag, path + ";" + ToolFiles.doubleOf(get(key + "Scale"), 1) + ";" + get(key + "Position") + ";"
				+ ToolFiles.intOf(get(key + "Distance"), 0) + ";" + ToolFiles.intOf(get(key + "LeftOffset"), 0));
	}

	private void backgrounds() throws IOException {
		String[][] kinds = {{"FirstBackground", "bgdesign-1"}, {"OtherBackground", "bgdesign"}, {"LastBackground", "bgdesign-last"}};
		String sign = get("SignatureName");
		String occurrence = get("SignatureOccurence").toLowerCase();
		for (String[] kind : kinds) {
			StringBuilder body = new StringBuilder();
			String path = get(kind[0]);
			if (!path.isEmpty()) {
				image(path);
				double scale = ToolFiles.doubleOf(get(kind[0] + "Scale"), 1);
				if (scale <= 0) {
					scale = 1;
				}
				body.append(impose(path, scale, ToolFiles.intOf(get(kind[0] + "XPosition"), 0), ToolFiles.intOf(get(kind[0] + "YPosition"), 0)));
			}
			boolean signHere = occurrence.equals("all") || (occurrence.equals("last") ? kind[1].equals("bgdesign-last") : kind[1].equals("bgdesign-1"));
			if (!sign.isEmpty() && signHere) {
				body.append(signature(sign));
			}
			if (body.length() > 0) {
				cfg.append("#!").append(kind[1]).append("#\n").append(body).append("#!/").append(kind[1]).append("#\n");
			}
		}
	}

	private static String impose(String path, double scale, double x, double y) {
		return "#!impose#" + path + ";" + scale + " 0 0 " + scale + " " + x + " " + y + "#!/impose#\n";
	}

	/** Signature: at "x;y", else at the bottom on the side its justification names. */
	private String signature(String path) throws IOException {
		BufferedImage img = image(path);
		double scale = ToolFiles.doubleOf(get("SignatureScale"), 0);
		int w = ToolFiles.intOf(get("SignatureBorderWidth"), 0);
		int h = ToolFiles.intOf(get("SignatureBorderHeight"), 0);
		double shownWidth = scale > 0 ? img.getWidth() * scale : w > 0 ? w : img.getWidth();
		String pos = get("SignaturePosition");
		double x;
		double y = 45;
		if (pos.contains(";")) {
			x = ToolFiles.doubleOf(pos.substring(0, pos.indexOf(';')), 0);
			y = ToolFiles.doubleOf(pos.substring(pos.indexOf(';') + 1), 0);
		} else if (pos.toLowerCase().startsWith("r")) {
			x = width - 20 - shownWidth;
		} else if (pos.toLowerCase().startsWith("c")) {
			x = (width - shownWidth) / 2;
		} else {
			x = 18;
		}
		if (scale > 0) {
			return impose(path, scale, x, y);
		}
		return "#!impose#" + path + ";" + x + " " + y + " " + (w > 0 ? w : img.getWidth()) + " " + (h > 0 ? h : img.getHeight())
				+ "#!/impose#\n";
	}

	private void concat(String tag, String key) throws IOException {
		String path = get(key);
		if (!path.isEmpty()) {
			if (!new File(path).isFile()) {
				throw new IOException("PDF to concatenate not found: " + path);
			}
			tag(tag, path);
		}
	}

	/** Blanks the value blocks whose sub-block the design marks "Delete". */
	private void blankDeleted(List<List<String>> pages) throws IOException {
		Set<Integer> deleted = new HashSet<>();
		if (!get("BlocksDesignFile").isEmpty() && new File(get("BlocksDesignFile")).isFile()) {
			JsonNode root = new ObjectMapper().readTree(new File(get("BlocksDesignFile")));
			JsonNode layout = root.has("repLayout") ? root.path("repLayout") : root;
			for (JsonNode sub : layout.path("subBlocks")) {
				if (sub.path("action").asText("").equals("Delete")) {
					deleted.add(sub.path("id").asInt());
				}
			}
		}
		Path blocks = Paths.get(get("BlocksFile"));
		if (deleted.isEmpty() || !Files.isRegularFile(blocks)) {
			return;
		}
		String xml = Files.readString(blocks, StandardCharsets.UTF_8);
		Matcher page = Pattern.compile("<page>\\s*<number>(\\d+)</number>(.*?)</page>", Pattern.DOTALL).matcher(xml);
		while (page.find()) {
			int p = Integer.parseInt(page.group(1)) - 1;
			Matcher block = Pattern.compile("<block>(.*?)</block>", Pattern.DOTALL).matcher(page.group(2));
			while (block.find() && p < pages.size()) {
				String b = block.group(1);
				if (field(b, "type").equals("value") && deleted.contains(ToolFiles.intOf(field(b, "id"), 0))) {
					int from = ToolFiles.intOf(field(b, "startColumn"), 1);
					int to = ToolFiles.intOf(field(b, "endColumn"), -1);
					List<String> lines = pages.get(p);
					for (int l = ToolFiles.intOf(field(b, "startLine"), 1) - 1; l < ToolFiles.intOf(field(b, "endLine"), 0) && l < lines.size(); l++) {
						String line = lines.get(l);
						int s = Math.min(Math.max(0, from - 1), line.length());
						int e = to < 0 ? line.length() : Math.min(to, line.length());
						if (s < e) {
							lines.set(l, line.substring(0, s) + " ".repeat(e - s) + line.substring(e));
						}
					}
				}
			}
		}
	}

	private static String field(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}
}
