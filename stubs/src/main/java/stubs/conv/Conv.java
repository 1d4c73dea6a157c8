package stubs.conv;

/*
 * Stand-in for the external "conv" program (the report text converter run by ConvExe).
 *
 * Command line: conv <wd>/conv<sfx>.lst   (no argument: writes "Last updated on <version>" to
 * <applic>/conv.err, the version probe of CheckVersions; the launcher passes -Dstubs.applic.dir).
 * It reads the list file, the input text (Chars_Mode UTF-8, else bytes as ISO-8859-1 so the output
 * keeps the input's bytes), and the layout JSON named by B2W (the wizard layout: repLayout.header
 * fromLine/toLine, repLayout.subBlocks, repLayout.patternList, tabSettings.columns; UTF-8, or else
 * ISO-8859-1, as the wizard writes it in the report's encoding), and writes
 * <wd>/conv<sfx>.err: "# ok", or a line with the error text.
 *
 * The table: pages of Page_Length lines (and form feeds). The header is repLayout.header
 * fromLine..toLine on each page, or else the non-blank lines just above the first ruler line
 * ("----", "====") of the page. Detail rows are the non-blank, non-ruler lines after it. Columns
 * are tabSettings.columns (REGULAR, action not Delete, fromPos/toPos > 0, in list order) or else
 * the runs of character positions used by some detail row. Sub-blocks whose action starts with
 * "Pivot" give leading pivot columns (their value found on the page, carried to later pages).
 * Lines_In_Result (a number) caps the rows.
 *
 * Files written, by the last Run_Mode line:
 * - B2EXCEL, B2EXCEL_ASIS, B2XML, WIZARD_TABLE: Output (<out>.new), '|'-delimited, one header line
 *   (column names; several header lines of a column joined by '~') then one line per row, values
 *   as the report has them (b2ms types them from the XML_Output descriptor below). Only B2XML, unless
 *   Handle_Thousand_Separator = n, writes Number values plain (-1234.5) and Date values yyyy-MM-dd.
 * - CSV: Output (<out>.csv), header + rows, CSV_Separator, fields quoted when needed.
 * - TableText: Output (<out>.txt), the table aligned in columns. B2HTML: Output (<out>.html), a
 *   table linking the Css file, with the Header/Footer images.
 * - PDF_DESIGN, WIZARD_DESIGN: Output (<out>.new) = the input text, every page padded to
 *   Page_Length lines; blocks<sfx>.b2w (below).
 * - WIZARD_INIT, WIZARD_PATTERN: pattern<sfx>.json {"header":{"from","to"},"patterns":[{"id",
 *   "page","lineNumber","lineSample"}]} (page and line 1-based), matches of repLayout.patternList
 *   entries ("regex", else "pattern" as a regular expression, else "lineSample" as text);
 *   WIZARD_PATTERN also writes <out>.json (the same) and <out>.new.
 * - XML_Output (if set, relative to wd), in every mode, UTF-8: the ConvFile part of the b2ms input
 *   (format in com.draradex.b2ms.models.B2msInput), one fragment that B2msExe wraps into
 *   <ExcelInput>:
 *     <ConvFile><NumOfPivotCols>0</NumOfPivotCols><Delimiter>|</Delimiter>
 *       <NumOfHeadLines>1</NumOfHeadLines><MaxNumOfMultiLines>0</MaxNumOfMultiLines>
 *       <NumOfBlocks>0</NumOfBlocks><ThousandSeparator>,</ThousandSeparator><DateOrder>dmy</DateOrder>
 *       <Column><HeaderName>Item</HeaderName><DataType>General|Number|Date</DataType>
 *         <FromPos>1</FromPos><ToPos>10</ToPos><DetectedDataType>text|number|date|</DetectedDataType>
 *         <DetectedDataTypeFormat>#,##0.00|</DetectedDataTypeFormat></Column>   (one per column of
 *       ...                                  the .new, pivots first; positions 1-based, inclusive)
 *     </ConvFile>
 *   Types are detected from the values with Input_Thousand_Separator, Input_Decimal_Separator and
 *   Date_Order; B2EXCEL_ASIS leaves every column General.
 * - blocks<sfx>.b2w (PDF_DESIGN, WIZARD_DESIGN), read by ConvOutputB2W.loadFromXML:
 *     <BlocksB2W><page><number>1</number><block><type>title|main header|detail|value|pattern</type>
 *     <id>..</id><startColumn>..</startColumn><endColumn>..|-1</endColumn><startLine>..</startLine>
 *     <endLine>..</endLine><blockCounter>..</blockCounter><patternSequence>..</patternSequence>
 *     <patternFamily>..</patternFamily></block>...</page>...</BlocksB2W>
 *   main blocks use the ids of BlockID (1000/1001/1002 on page 1, 1100/1011/1012 on middle pages,
 *   1101/1021/1022 on the last page), "value" blocks the sub-block id, "pattern" blocks the pattern
 *   id with the 1-based occurrence in patternSequence. NumOfBlocks counts them.
 */

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Conv {

	static final String DELIM = "|";
	private static final Pattern RULER = Pattern.compile("^[\\s\\-=_+|*]*[-=_]{3,}[\\s\\-=_+|*]*$");

	static class Col {
		int from;
		int to;
		String name = "";
		String dataType = "General";
		String detected = "";
		String format = "";
	}

	private final Path wd;
	private final Map<String, String> lst;
	private final String mode;
	private final String suffix;
	private final Charset cs;
	private final int pageLength;
	private final List<List<String>> pages;
	private final JsonNode layout;
	private final JsonNode tab;
	private final ObjectMapper json = new ObjectMapper();

	private final List<Col> cols = new ArrayList<>();
	private final List<String[]> rows = new ArrayList<>();
	private final int[] headFrom;
	private final int[] headTo;

	public static void main(String[] args) {
		if (args.length == 0) {
			Path applic = Paths.get(System.getProperty("stubs.applic.dir", "."));
			try {
				Files.writeString(applic.resolve("conv.err"), "Last updated on " + ToolFiles.VERSION + "\n");
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
			System.out.println("conv " + ToolFiles.VERSION);
			return;
		}
		Path lstFile = Paths.get(args[0]).toAbsolutePath();
		Path err = lstFile.resolveSibling("conv.err");
		try {
			Map<String, String> lst = ToolFiles.readList(lstFile, StandardCharsets.UTF_8);
			err = lstFile.resolveSibling("conv" + lst.getOrDefault("Output_Files_Suffix", "") + ".err");
			new Conv(lstFile, lst).run();
			ToolFiles.writeErr(err, "");
		} catch (Exception e) {
			ToolFiles.writeErr(err, "Error: " + ToolFiles.message(e));
			System.exit(1);
		}
	}

	Conv(Path lstFile, Map<String, String> lst) throws IOException {
		this.wd = lstFile.getParent();
		this.lst = lst;
		this.mode = lst.getOrDefault("Run_Mode", "");
		this.suffix = lst.getOrDefault("Output_Files_Suffix", "");
		this.cs = "UTF-8".equalsIgnoreCase(lst.get("Chars_Mode")) ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
		this.pageLength = ToolFiles.intOf(lst.get("Page_Length"), 0);
		String input = lst.get("Input");
		if (input == null || !Files.isRegularFile(Paths.get(input))) {
			throw new IOException("Input file not found: " + input);
		}
		this.pages = ToolFiles.pages(ToolFiles.textLines(new String(Files.readAllBytes(Paths.get(input)), cs)), pageLength);
		JsonNode root = json.createObjectNode();
		String b2w = lst.get("B2W");
		if (b2w != null && !b2w.isEmpty()) {
			if (!Files.isRegularFile(Paths.get(b2w))) {
				throw new IOException("B2W file not found: " + b2w);
			}
			byte[] bytes = Files.readAllBytes(Paths.get(b2w));
			try {
				root = json.readTree(StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString());
			} catch (java.nio.charset.CharacterCodingException e) {
				root = json.readTree(new String(bytes, StandardCharsets.ISO_8859_1));
			}
		}
		this.layout = root.has("repLayout") ? root.path("repLayout") : root;
		this.tab = root.path("tabSettings");
		this.headFrom = new int[pages.size()];
		this.headTo = new int[pages.size()];
	}

	void run() throws IOException {
		findHeaders();
		buildTable();
		Path out = Paths.get(lst.getOrDefault("Output", wd.resolve("conv" + suffix + ".new").toString()));
		int blocks = 0;
		switch (mode) {
			case "CSV":
				writeCsv(out);
				break;
			case "TableText":
				writeText(out);
				break;
			case "B2HTML":
				writeHtml(out);
				break;
			case "PDF_DESIGN":
			case "WIZARD_DESIGN":
				writePages(out);
				blocks = writeBlocks(wd.resolve("blocks" + suffix + ".b2w"));
				break;
			case "WIZARD_INIT":
			case "WIZARD_PATTERN":
				ObjectNode patterns = patternJson();
				json.writeValue(wd.resolve("pattern" + suffix + ".json").toFile(), patterns);
				if (mode.equals("WIZARD_PATTERN")) {
					String name = out.getFileName().toString().replaceAll("\\.new$", "");
					json.writeValue(out.resolveSibling(name + ".json").toFile(), patterns);
					writePages(out);
				}
				break;
			default:
				writeNew(out);
		}
		String xmlOut = lst.get("XML_Output");
		if (xmlOut != null && !xmlOut.isEmpty()) {
			writeConvXml(wd.resolve(xmlOut), blocks);
		}
	}

	// ---- layout ----------------------------------------------------------------------------

	private void findHeaders() {
		int from = layout.path("header").path("fromLine").asInt(0);
		int to = layout.path("header").path("toLine").asInt(0);
		for (int p = 0; p < pages.size(); p++) {
			List<String> page = pages.get(p);
			if (from > 0 && to >= from) {
				headFrom[p] = from;
				headTo[p] = Math.min(to, page.size());
				continue;
			}
			for (int i = 1; i < page.size(); i++) {
				if (isRuler(page.get(i)) && !page.get(i - 1).isBlank() && !isRuler(page.get(i - 1))) {
					int first = i - 1;
					while (first > 0 && i - first < 3 && !page.get(first - 1).isBlank() && !isRuler(page.get(first - 1))) {
						first--;
					}
					headFrom[p] = first + 1;
					headTo[p] = i + 1; // the ruler line closes the header
					break;
				}
			}
		}
	}

	static boolean isRuler(String line) {
		return RULER.matcher(line).matches();
	}

	private List<String> detailLines(int p) {
		List<String> page = pages.get(p);
		List<String> lines = new ArrayList<>();
		for (int i = headTo[p]; i < page.size(); i++) {
			String line = page.get(i);
			if (!line.isBlank() && !isRuler(line)) {
				lines.add(line);
			}
		}
		return lines;
	}

	private List<JsonNode> list(JsonNode node) {
		List<JsonNode> list = new ArrayList<>();
		if (node != null && node.isArray()) {
			node.forEach(list::add);
		}
		return list;
	}

	/** Where a sub-block's value is on a page: {line (0-based), first line count, from, to} or null. */
	private int[] locate(JsonNode sub, List<String> page) {
		int from = sub.path("fromValue").asInt(0);
		int to = sub.path("toValue").asInt(0);
		int lines = Math.max(1, sub.path("numValueLines").asInt(1));
		if (sub.path("fixed").asBoolean(false)) {
			int line = sub.path("lineNumber").asInt(0);
			return line > 0 && line <= page.size() ? new int[] {line - 1, lines, from, to} : null;
		}
		String label = sub.path("pattern").asText("").trim();
		if (label.isEmpty()) {
			return null;
		}
		for (int i = 0; i < page.size(); i++) {
			int at = page.get(i).indexOf(label);
			if (at >= 0) {
				if (from <= 0) {
					from = at + label.length() + 1;
					to = -1;
				}
				return new int[] {i, lines, from, to};
			}
		}
		return null;
	}

	private static String cut(String line, int from, int to) {
		int start = Math.max(0, from - 1);
		int end = to < 0 ? line.length() : Math.min(to, line.length());
		return start < end ? line.substring(start, end) : "";
	}

	// ---- table -----------------------------------------------------------------------------

	private void buildTable() {
		List<JsonNode> pivots = new ArrayList<>();
		for (JsonNode sub : list(layout.path("subBlocks"))) {
			if (sub.path("action").asText("").startsWith("Pivot")) {
				pivots.add(sub);
				Col c = new Col();
				c.name = sub.path("description").asText("");
				cols.add(c);
			}
		}
		List<Col> regular = new ArrayList<>();
		for (JsonNode c : list(tab.path("columns"))) {
			String type = c.path("settings").path("type").asText("REGULAR");
			if (type.equals("REGULAR") && !c.path("action").asText("").equals("Delete") && c.path("toPos").asInt(0) > 0) {
				Col col = new Col();
				col.from = c.path("fromPos").asInt(1) - 1;
				col.to = c.path("toPos").asInt() - 1;
				col.name = c.path("description").asText("");
				regular.add(col);
			}
		}
		if (regular.isEmpty()) {
			regular = detectColumns();
		}
		cols.addAll(regular);
		String[] pivotValues = new String[pivots.size()];
		java.util.Arrays.fill(pivotValues, "");
		int limit = Integer.MAX_VALUE;
		String inResult = lst.getOrDefault("Lines_In_Result", "All");
		if (inResult.matches("\\d+")) {
			limit = Integer.parseInt(inResult);
		}
		for (int p = 0; p < pages.size() && rows.size() < limit; p++) {
			for (int k = 0; k < pivots.size(); k++) {
				int[] at = locate(pivots.get(k), pages.get(p));
				if (at != null) {
					pivotValues[k] = cut(pages.get(p).get(at[0]), at[2], at[3]).trim();
				}
			}
			for (String line : detailLines(p)) {
				if (rows.size() >= limit) {
					break;
				}
				String[] row = new String[cols.size()];
				for (int k = 0; k < pivots.size(); k++) {
					row[k] = pivotValues[k];
				}
				for (int k = 0; k < regular.size(); k++) {
					row[pivots.size() + k] = cut(line, regular.get(k).from + 1, regular.get(k).to + 1).trim();
				}
				rows.add(row);
			}
		}
		for (int k = 0; k < cols.size() && !mode.equals("B2EXCEL_ASIS"); k++) {
			detectType(cols.get(k), k);
		}
	}

	private List<Col> detectColumns() {
		List<Col> found = new ArrayList<>();
		boolean[] used = new boolean[0];
		for (int p = 0; p < pages.size(); p++) {
			for (String line : detailLines(p)) {
				if (line.length() > used.length) {
					used = java.util.Arrays.copyOf(used, line.length());
				}
				for (int i = 0; i < line.length(); i++) {
					used[i] |= line.charAt(i) != ' ';
				}
			}
		}
		for (int i = 0; i < used.length; i++) {
			if (used[i] && (i == 0 || !used[i - 1])) {
				Col c = new Col();
				c.from = i;
				found.add(c);
			}
			if (used[i] && (i == used.length - 1 || !used[i + 1])) {
				found.get(found.size() - 1).to = i;
			}
		}
		// header words go to the column they overlap most (or the nearest one)
		int p = 0;
		while (p < pages.size() && headFrom[p] == 0) {
			p++;
		}
		if (p < pages.size() && !found.isEmpty()) {
			List<String> page = pages.get(p);
			for (int l = headFrom[p] - 1; l < headTo[p] && l < page.size(); l++) {
				String line = page.get(l);
				if (isRuler(line)) {
					continue;
				}
				List<StringBuilder> parts = new ArrayList<>();
				found.forEach(c -> parts.add(new StringBuilder()));
				Matcher word = Pattern.compile("\\S+").matcher(line);
				while (word.find()) {
					int best = 0;
					long bestScore = Long.MIN_VALUE;
					for (int k = 0; k < found.size(); k++) {
						Col c = found.get(k);
						long overlap = Math.min(c.to, word.end() - 1) - Math.max(c.from, word.start());
						if (overlap > bestScore) {
							bestScore = overlap;
							best = k;
						}
					}
					StringBuilder part = parts.get(best);
					part.append(part.length() > 0 ? " " : "").append(word.group());
				}
				for (int k = 0; k < found.size(); k++) {
					Col c = found.get(k);
					if (parts.get(k).length() > 0) {
						c.name = c.name.isEmpty() ? parts.get(k).toString() : c.name + "~" + parts.get(k);
					}
				}
			}
		}
		for (int k = 0; k < found.size(); k++) {
			if (found.get(k).name.isEmpty()) {
				found.get(k).name = "Column" + (k + 1);
			}
		}
		return found;
	}

	// ---- values ----------------------------------------------------------------------------

	private String sep(String key, String def) {
		String v = lst.get(key);
		return v == null || v.isEmpty() || v.equals("null") ? def : v;
	}

	private String thousandSep() {
		return sep("Input_Thousand_Separator", ",");
	}

	private String decimalSep() {
		return sep("Input_Decimal_Separator", thousandSep().equals(".") ? "," : ".");
	}

	/** The plain form of a number (-1234.5), or null when the text is not one. */
	String plainNumber(String v) {
		String t = Pattern.quote(thousandSep().equals("space") ? " " : thousandSep());
		String d = Pattern.quote(decimalSep());
		if (!v.matches("[+-]?(\\d{1,3}(" + t + "\\d{3})+|\\d+)(" + d + "\\d+)?-?")) {
			return null;
		}
		boolean negative = v.startsWith("-") || v.endsWith("-");
		String digits = v.replaceAll("[+-]", "").replace(thousandSep(), "").replace(decimalSep(), ".");
		return (negative ? "-" : "") + digits;
	}

	/** The ISO form of a date (yyyy-MM-dd) in Date_Order (DMY, MDY or YMD), or null. */
	String isoDate(String v) {
		Matcher iso = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(v);
		Matcher m = Pattern.compile("(\\d{1,4})[/.-](\\d{1,2})[/.-](\\d{1,4})").matcher(v);
		int y;
		int mo;
		int d;
		if (iso.matches()) {
			y = Integer.parseInt(iso.group(1));
			mo = Integer.parseInt(iso.group(2));
			d = Integer.parseInt(iso.group(3));
		} else if (m.matches()) {
			String order = lst.getOrDefault("Date_Order", "DMY").toUpperCase();
			int a = Integer.parseInt(m.group(1));
			int b = Integer.parseInt(m.group(2));
			int c = Integer.parseInt(m.group(3));
			if (order.startsWith("Y")) {
				y = a;
				mo = b;
				d = c;
			} else if (order.startsWith("M")) {
				mo = a;
				d = b;
				y = c;
			} else {
				d = a;
				mo = b;
				y = c;
			}
			if (y < 100) {
				y += 2000;
			}
		} else {
			return null;
		}
		if (mo < 1 || mo > 12 || d < 1 || d > 31) {
			return null;
		}
		return String.format("%04d-%02d-%02d", y, mo, d);
	}

	private void detectType(Col col, int k) {
		boolean number = true;
		boolean date = true;
		boolean any = false;
		int decimals = 0;
		for (String[] row : rows) {
			String v = row[k];
			if (v.isEmpty()) {
				continue;
			}
			any = true;
			String n = plainNumber(v);
			number &= n != null;
			if (n != null && n.contains(".")) {
				decimals = Math.max(decimals, n.length() - n.indexOf('.') - 1);
			}
			date &= isoDate(v) != null;
		}
		if (any && number) {
			col.dataType = "Number";
			col.detected = "number";
			col.format = decimals > 0 ? "#,##0." + "0".repeat(decimals) : "#,##0";
		} else if (any && date) {
			col.dataType = "Date";
			col.detected = "date";
		} else if (any) {
			col.detected = "text";
		}
	}

	private boolean normalise() {
		return mode.equals("B2XML") && !"n".equalsIgnoreCase(lst.get("Handle_Thousand_Separator"));
	}

	private String value(String[] row, int k) {
		String v = row[k];
		if (normalise() && !v.isEmpty()) {
			if (cols.get(k).detected.equals("number")) {
				v = plainNumber(v);
			} else if (cols.get(k).detected.equals("date")) {
				v = isoDate(v);
			}
		}
		return v;
	}

	// ---- outputs ---------------------------------------------------------------------------

	private void writeNew(Path out) throws IOException {
		StringBuilder sb = new StringBuilder();
		List<String> names = new ArrayList<>();
		cols.forEach(c -> names.add(c.name.replace(DELIM, " ")));
		sb.append(String.join(DELIM, names)).append('\n');
		for (String[] row : rows) {
			List<String> cells = new ArrayList<>();
			for (int k = 0; k < cols.size(); k++) {
				cells.add(value(row, k).replace(DELIM, " "));
			}
			sb.append(String.join(DELIM, cells)).append('\n');
		}
		Files.write(out, sb.toString().getBytes(cs));
	}

	private void writeCsv(Path out) throws IOException {
		String sep = lst.getOrDefault("CSV_Separator", ",");
		if (sep.isEmpty()) {
			sep = ",";
		}
		StringBuilder sb = new StringBuilder();
		List<String[]> all = new ArrayList<>();
		all.add(cols.stream().map(c -> c.name.replace('~', ' ')).toArray(String[]::new));
		all.addAll(rows);
		for (String[] row : all) {
			for (int k = 0; k < row.length; k++) {
				String v = row[k];
				if (v.contains(sep) || v.contains("\"")) {
					v = "\"" + v.replace("\"", "\"\"") + "\"";
				}
				sb.append(k > 0 ? sep : "").append(v);
			}
			sb.append("\r\n");
		}
		Files.write(out, sb.toString().getBytes(cs));
	}

	private void writeText(Path out) throws IOException {
		int[] width = new int[cols.size()];
		for (int k = 0; k < cols.size(); k++) {
			width[k] = cols.get(k).name.replace('~', ' ').length();
			for (String[] row : rows) {
				width[k] = Math.max(width[k], row[k].length());
			}
		}
		StringBuilder sb = new StringBuilder();
		StringBuilder ruler = new StringBuilder();
		for (int k = 0; k < cols.size(); k++) {
			sb.append(k > 0 ? "  " : "").append(pad(cols.get(k).name.replace('~', ' '), width[k], false));
			ruler.append(k > 0 ? "  " : "").append("-".repeat(width[k]));
		}
		sb.append('\n').append(ruler).append('\n');
		for (String[] row : rows) {
			StringBuilder line = new StringBuilder();
			for (int k = 0; k < cols.size(); k++) {
				line.append(k > 0 ? "  " : "").append(pad(row[k], width[k], cols.get(k).detected.equals("number")));
			}
			sb.append(line.toString().replaceAll("\\s+$", "")).append('\n');
		}
		Files.write(out, sb.toString().getBytes(cs));
	}

	private static String pad(String v, int width, boolean right) {
		String fill = " ".repeat(Math.max(0, width - v.length()));
		return right ? fill + v : v + fill;
	}

	static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String image(String key) {
		String name = lst.get(key);
		if (name == null || name.isEmpty()) {
			return "";
		}
		String just = lst.getOrDefault(key + "_Position", "l").toLowerCase();
		String align = just.startsWith("r") ? "right" : just.startsWith("c") ? "center" : "left";
		return "<p align=\"" + align + "\"><img src=\"" + esc(name) + "\" width=\"" + ToolFiles.intOf(lst.get(key + "_Width"), 0)
				+ "\" height=\"" + ToolFiles.intOf(lst.get(key + "_Height"), 0) + "\"></p>\n";
	}

	private void writeHtml(Path out) throws IOException {
		StringBuilder sb = new StringBuilder("<html>\n<head><meta charset=\"" + cs.name() + "\">");
		if (lst.containsKey("Css")) {
			sb.append("<link rel=\"stylesheet\" href=\"").append(esc(lst.get("Css"))).append("\">");
		}
		sb.append("</head>\n<body>\n").append(image("Header")).append("<table>\n<tr>");
		for (Col c : cols) {
			sb.append("<th>").append(esc(c.name).replace("~", "<br>")).append("</th>");
		}
		sb.append("</tr>\n");
		for (String[] row : rows) {
			sb.append("<tr>");
			for (int k = 0; k < cols.size(); k++) {
				sb.append(cols.get(k).detected.equals("number") ? "<td align=\"right\">" : "<td>").append(esc(row[k])).append("</td>");
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>\n").append(image("Footer")).append("</body>\n</html>\n");
		Files.write(out, sb.toString().getBytes(cs));
	}

	private void writePages(Path out) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (List<String> page : pages) {
			int n = Math.max(page.size(), pageLength);
			for (int i = 0; i < n; i++) {
				sb.append(i < page.size() ? page.get(i) : "").append('\n');
			}
		}
		Files.write(out, sb.toString().getBytes(cs));
	}

	private void block(StringBuilder sb, String type, int id, int fromCol, int toCol, int fromLine, int toLine, int counter,
			int seq, String family) {
		sb.append("    <block><type>").append(type).append("</type><id>").append(id).append("</id><startColumn>").append(fromCol)
				.append("</startColumn><endColumn>").append(toCol).append("</endColumn><startLine>").append(fromLine)
				.append("</startLine><endLine>").append(toLine).append("</endLine><blockCounter>").append(counter)
				.append("</blockCounter><patternSequence>").append(seq).append("</patternSequence><patternFamily>")
				.append(esc(family)).append("</patternFamily></block>\n");
	}

	private int writeBlocks(Path out) throws IOException {
		StringBuilder sb = new StringBuilder("<BlocksB2W>\n");
		int count = 0;
		Map<Integer, Integer> seqs = new HashMap<>();
		for (int p = 0; p < pages.size(); p++) {
			List<String> page = pages.get(p);
			boolean last = p == pages.size() - 1 && p > 0;
			int title = p == 0 ? 1000 : last ? 1101 : 1100;
			int header = p == 0 ? 1001 : last ? 1021 : 1011;
			int detail = p == 0 ? 1002 : last ? 1022 : 1012;
			sb.append("  <page>\n    <number>").append(p + 1).append("</number>\n");
			int counter = 0;
			if (headFrom[p] > 1) {
				block(sb, "title", title, 1, -1, 1, headFrom[p] - 1, ++counter, 0, "");
			}
			if (headFrom[p] > 0) {
				block(sb, "main header", header, 1, -1, headFrom[p], headTo[p], ++counter, 0, "");
			}
			int lastDetail = page.size();
			while (lastDetail > headTo[p] && page.get(lastDetail - 1).isBlank()) {
				lastDetail--;
			}
			if (lastDetail > headTo[p]) {
				block(sb, "detail", detail, 1, -1, headTo[p] + 1, lastDetail, ++counter, 0, "");
			}
			for (JsonNode sub : list(layout.path("subBlocks"))) {
				int[] at = locate(sub, page);
				if (at != null) {
					block(sb, "value", sub.path("id").asInt(), at[2] <= 0 ? 1 : at[2], at[3] <= 0 ? -1 : at[3], at[0] + 1,
							Math.min(page.size(), at[0] + at[1]), ++counter, 0, "");
				}
			}
			for (int[] match : patternMatches(p)) {
				int seq = seqs.merge(match[0], 1, Integer::sum);
				block(sb, "pattern", match[0], 1, -1, match[1] + 1, match[1] + 1, ++counter, seq, family(match[0]));
			}
			count += counter;
			sb.append("  </page>\n");
		}
		sb.append("</BlocksB2W>\n");
		Files.writeString(out, sb.toString(), StandardCharsets.UTF_8);
		return count;
	}

	private String family(int id) {
		for (JsonNode pat : list(layout.path("patternList"))) {
			if (pat.path("id").asInt() == id) {
				return pat.path("patternFamily").asText(pat.path("family").asText(""));
			}
		}
		return "";
	}

	/** Lines of page p matching a layout pattern: {pattern id, line index}. */
	private List<int[]> patternMatches(int p) {
		List<int[]> found = new ArrayList<>();
		List<String> page = pages.get(p);
		for (JsonNode pat : list(layout.path("patternList"))) {
			Pattern regex = null;
			String text = pat.path("lineSample").asText("").trim();
			String expr = pat.hasNonNull("regex") ? pat.path("regex").asText() : pat.path("pattern").asText("");
			if (!expr.isEmpty()) {
				try {
					regex = Pattern.compile(expr);
				} catch (Exception e) {
					text = expr;
				}
			}
			if (regex == null && text.isEmpty()) {
				continue;
			}
			for (int i = 0; i < page.size(); i++) {
				String line = page.get(i);
				if (regex != null ? regex.matcher(line).find() : line.contains(text)) {
					found.add(new int[] {pat.path("id").asInt(), i});
				}
			}
		}
		return found;
	}

	private ObjectNode patternJson() {
		ObjectNode root = json.createObjectNode();
		int p = 0;
		while (p < pages.size() && headFrom[p] == 0) {
			p++;
		}
		ObjectNode header = root.putObject("header");
		header.put("from", p < pages.size() ? headFrom[p] : 0);
		header.put("to", p < pages.size() ? headTo[p] : 0);
		ArrayNode patterns = root.putArray("patterns");
		for (int q = 0; q < pages.size(); q++) {
			for (int[] match : patternMatches(q)) {
				ObjectNode m = patterns.addObject();
				m.put("id", match[0]);
				m.put("page", q + 1);
				m.put("lineNumber", match[1] + 1);
				m.put("lineSample", pages.get(q).get(match[1]));
			}
		}
		return root;
	}

	private void writeConvXml(Path out, int blocks) throws IOException {
		StringBuilder sb = new StringBuilder("<ConvFile>\n");
		long pivots = list(layout.path("subBlocks")).stream().filter(s -> s.path("action").asText("").startsWith("Pivot")).count();
		sb.append("<NumOfPivotCols>").append(pivots).append("</NumOfPivotCols>\n");
		sb.append("<Delimiter>").append(DELIM).append("</Delimiter>\n");
		sb.append("<NumOfHeadLines>1</NumOfHeadLines>\n");
		sb.append("<MaxNumOfMultiLines>0</MaxNumOfMultiLines>\n");
		sb.append("<NumOfBlocks>").append(blocks).append("</NumOfBlocks>\n");
		sb.append("<ThousandSeparator>").append(esc(thousandSep())).append("</ThousandSeparator>\n");
		sb.append("<DateOrder>").append(esc(sep("Date_Order", "dmy"))).append("</DateOrder>\n");
		for (Col c : cols) {
			sb.append("<Column><HeaderName>").append(esc(c.name)).append("</HeaderName><DataType>").append(c.dataType)
					.append("</DataType><FromPos>").append(c.from + 1).append("</FromPos><ToPos>").append(c.to + 1)
					.append("</ToPos><DetectedDataType>").append(c.detected).append("</DetectedDataType><DetectedDataTypeFormat>")
					.append(esc(c.format)).append("</DetectedDataTypeFormat></Column>\n");
		}
		sb.append("</ConvFile>\n");
		Files.writeString(out, sb.toString(), StandardCharsets.UTF_8);
	}
}
