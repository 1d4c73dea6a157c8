package stubs.conv;

/*
 * Stand-in for the external "bpf2txt" program (run by Bpf2Txt for ConsoleHelp.runbpf2txt).
 *
 * Command line: bpf2txt <file.bpf> [param1] [param2]; with no argument it prints its version.
 * It writes <same folder>/<name without extension>.txt: the print file's text, with escape
 * sequences and control codes removed; form feeds stay as page breaks. A param "utf8" reads
 * and writes UTF-8; otherwise the bytes pass as ISO-8859-1 (kept as they are).
 */

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Bpf2Txt {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("bpf2txt " + ToolFiles.VERSION);
			return;
		}
		Path bpf = Paths.get(args[0]).toAbsolutePath();
		Charset cs = StandardCharsets.ISO_8859_1;
		for (int i = 1; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("utf8") || args[i].equalsIgnoreCase("utf-8")) {
				cs = StandardCharsets.UTF_8;
			}
		}
		String name = bpf.getFileName().toString();
		Path txt = bpf.resolveSibling((name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".txt");
		StringBuilder sb = new StringBuilder();
		for (String line : ToolFiles.textLines(new String(Files.readAllBytes(bpf), cs))) {
			sb.append(line.equals("\f") ? "\f" : line + "\n");
		}
		Files.write(txt, sb.toString().getBytes(cs));
	}
}
