package stubs.conv;

/*
 * Stand-in support for the external converter programs (conv, bpf2pdf, b2pdf, b2xml, bpf2txt):
 * reading their "Key = value" list files and writing the .err files that GenFileHelper.readErr
 * reads (a "# ..." line alone means success, any other first line is the error text).
 */

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ToolFiles {

	static final String VERSION = "1.0 (stand-in)";

	/** Key = value pairs; a key written again keeps its last value. Lines without '=' are skipped. */
	static Map<String, String> readList(Path file, Charset cs) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		for (String line : Files.readAllLines(file, cs)) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		return map;
	}

	/** All values of a key, in file order (Run_Mode is written more than once). */
	static List<String> readAll(Path file, String key) throws IOException {
		List<String> values = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
				values.add(line.substring(eq + 1).trim());
			}
		}
		return values;
	}

	static void writeErr(Path err, String error) {
		if (err == null) {
			return;
		}
		try {
			String text = (error == null || error.isEmpty()) ? "# ok\n" : "# failed\n" + error.replace('\n', ' ') + "\n";
			Files.writeString(err, text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("Cannot write " + err + ": " + e.getMessage());
		}
	}

	static String message(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	static int intOf(String value, int def) {
		try {
			return value == null ? def : (int) Math.round(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double doubleOf(String value, double def) {
		try {
			return value == null || value.isBlank() ? def : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Charset of a text input: utf8/utf-8 is UTF-8, a known name is itself, anything else ISO-8859-1. */
	static Charset charsetOf(String enc) {
		if (enc == null || enc.isBlank()) {
			return StandardCharsets.ISO_8859_1;
		}
		if (enc.equalsIgnoreCase("utf8") || enc.equalsIgnoreCase("utf-8")) {
			return StandardCharsets.UTF_8;
		}
		try {
			return Charset.forName(enc.trim());
		} catch (Exception e) {
			return StandardCharsets.ISO_8859_1;
		}
	}

	/** Text lines of a print file: form feeds start a new page marker line "\f", control codes go. */
	static List<String> textLines(String text) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.add(line.toString());
				line.setLength(0);
			} else if (c == '\f') {
				if (line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
				}
				lines.add("\f");
			} else if (c == 27) {
				// escape sequence: ESC [ params letter, or ESC and one character
				if (i + 1 < text.length() && text.charAt(i + 1) == '[') {
					i += 2;
					while (i < text.length() && !Character.isLetter(text.charAt(i))) {
						i++;
					}
				} else {
					i++;
				}
			} else if (c == '\t') {
				line.append(' ');
			} else if (c >= 32) {
				line.append(c);
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}

	/** Splits lines into pages at form feeds and every pageLength lines (0: no length split). */
	static List<List<String>> pages(List<String> lines, int pageLength) {
		List<List<String>> pages = new ArrayList<>();
		List<String> page = new ArrayList<>();
		for (String line : lines) {
			if (line.equals("\f")) {
				if (!page.isEmpty()) {
					pages.add(page);
					page = new ArrayList<>();
				}
				continue;
			}
			page.add(line);
			if (pageLength > 0 && page.size() == pageLength) {
				pages.add(page);
				page = new ArrayList<>();
			}
		}
		if (!page.isEmpty() && page.stream().anyMatch(l -> !l.isBlank())) {
			pages.add(page);
		}
		if (pages.isEmpty()) {
			pages.add(new ArrayList<>());
		}
		return pages;
	}
}
