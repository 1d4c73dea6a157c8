package stubs.conv;

/*
 * Stand-in for the external "b2xml" program (run by XMLExe for StdXML).
 *
 * Command line: b2xml <wd>/<out>.new <wd>/<out>.xml <xsl|NONE> <encoding>. It reads the
 * '|'-delimited .new that conv writes (first line the column names, '~' joining header lines)
 * in <encoding> (utf8 = UTF-8; blank = ISO-8859-1) and writes the UTF-8 XML
 *   <Report><Row><Name_of_column>value</Name_of_column>...</Row>...</Report>
 * with each name made a valid XML element name. "b2xml ver ver" is the version probe: it writes
 * "Updated on <version>" to b2xml.err in its working directory, as every run does.
 */

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;

public class B2Xml {

	public static void main(String[] args) {
		int exit = 0;
		String status = "Updated on " + ToolFiles.VERSION;
		try {
			if (args.length >= 2 && !(args[0].equals("ver") && args[1].equals("ver"))) {
				convert(Paths.get(args[0]), Paths.get(args[1]), args.length > 3 ? args[3] : "");
			}
		} catch (Exception e) {
			status += "\nError: " + ToolFiles.message(e);
			exit = 1;
		}
		try {
			Files.writeString(Paths.get("b2xml.err"), status + "\n");
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
		System.exit(exit);
	}

	static String elementName(String name) {
		String n = name.replace('~', ' ').trim().replaceAll("[^\\p{L}\\p{N}_.-]+", "_");
		if (n.isEmpty() || !Character.isLetter(n.charAt(0)) && n.charAt(0) != '_' || n.toLowerCase().startsWith("xml")) {
			n = "_" + n;
		}
		return n;
	}

	static void convert(Path in, Path out, String encoding) throws IOException {
		if (!Files.isRegularFile(in)) {
			throw new IOException("input file not found: " + in);
		}
		List<String> lines = Files.readAllLines(in, ToolFiles.charsetOf(encoding));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Report>\n");
		String[] names = lines.isEmpty() ? new String[0] : lines.get(0).split(Pattern.quote(Conv.DELIM), -1);
		for (int i = 0; i < names.length; i++) {
			names[i] = elementName(names[i]);
		}
		for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
			String[] cells = line.split(Pattern.quote(Conv.DELIM), -1);
			sb.append("  <Row>");
			for (int i = 0; i < names.length; i++) {
				String v = i < cells.length ? Conv.esc(cells[i]) : "";
				sb.append('<').append(names[i]).append('>').append(v).append("</").append(names[i]).append('>');
			}
			sb.append("</Row>\n");
		}
		sb.append("</Report>\n");
		Files.writeString(out, sb.toString(), StandardCharsets.UTF_8);
	}
}
