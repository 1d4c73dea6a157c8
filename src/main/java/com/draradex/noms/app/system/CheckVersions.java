/*
 * Collects version strings for a set of external binaries and the client into a map keyed by short
 * names. For most tools it runs the binary located through FileHelper.getAppicBinFilePath and
 * waits for it to exit. It then reads the first line of the log left by that run, strips known
 * wording around the version, and deletes the log. The loader entry is read from an existing log
 * without running anything. Each probe catches its own exceptions and returns a text marker
 * instead, so one failing tool does not stop the others from being filled.
 */
package com.draradex.noms.app.system;

import com.draradex.core.helpers.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckVersions {

    private static final Logger log = LoggerFactory.getLogger(
            CheckVersions.class);

    /**
     * Entries are filled one after another on the calling thread, and each probe blocks until its
     * process exits. A value is either version text or a marker such as "Error!", "No log found!"
     * or "No ... file found!", and callers receive both kinds through the same String.
     */
    public static Map<String, String> syncVersions() {
        log.debug("Sync app's versions ...");
        CheckVersions checkObj = new CheckVersions();

        Map<String, String> applicsProps = new HashMap<>();

        applicsProps.put("b2pdf", checkObj.b2pdfVersion());
        applicsProps.put("bpf2pdf", checkObj.bpf2pdfVersion());
        applicsProps.put("conv", checkObj.convVersion());
        applicsProps.put("b2xml", checkObj.b2xmlVersion());
        applicsProps.put("nomsconn", checkObj.b2WinConnectVersion());
        // The client entry is the one value not obtained by probing a process; it is the integer
        // from FileHelper.getLatestClientVersion written as decimal text.
        applicsProps.put("nomsclient", Integer.toString(FileHelper.getLatestClientVersion()));
        applicsProps.put("nomsloader", checkObj.b2WinLoaderVersion());

        log.debug("Finished Syncing applic's versions.");

        return applicsProps;
    }

    /**
     * Runs b2pdf with an -errors= option that points at a log in the temp dir, then takes the
     * version from that log's first line.
     */
    @NotNull
    private String b2pdfVersion() {
        try {
            String tmpErrorFile = FileHelper.combine(FileHelper.getTempDir(), "b2pdf.log");

            String applicPath = FileHelper.getAppicBinFilePath("b2pdf");

            if (!new File(applicPath).exists()) {
                return "No b2pdf file found!";
            } else {

                List<String> binParams = Arrays.asList(applicPath, "-errors=" + tmpErrorFile);

                ProcessBuilder pb = new ProcessBuilder(binParams);

                Process proc = pb.start();
                // waitFor has no timeout, so a binary that never exits blocks syncVersions; the
                // log is read only after the process has finished.
                proc.waitFor();

                File file = new File(tmpErrorFile);
                if (!file.exists()) {
                    return "No log found!";
                } else {
                    // read the version line from the log
                    try (BufferedReader brTest = new BufferedReader(new FileReader(tmpErrorFile))) {

                        // readLine returns null on an empty log; the replace call then throws, the
                        // catch turns that into "Error!", and the log is not deleted.
                        String firstLine = brTest.readLine();

                        // Example: a first line of "# b3pdf version 2.1" becomes "2.1"; a line
                        // without that prefix is returned trimmed but otherwise whole.
                        firstLine = firstLine.replace("# b3pdf version", "").trim();
                        file.delete();

                        return firstLine;
                    }
                }
            }

        } catch (Exception t) {
            log.warn("b2pdfVersion() failed {}", t.getMessage());
            return "Error!";
        }
    }

    /**
     * Unlike b2pdf, this probe captures the process's own output: stderr is merged into stdout,
     * and stdout is written to bpf2pdf.log in the temp dir, which is also the working directory.
     */
    @NotNull
    private String bpf2pdfVersion() {
        try {
            String tmpErrorFile = FileHelper.combine(FileHelper.getTempDir(), "bpf2pdf.log");

            String applicPath = FileHelper.getAppicBinFilePath("bpf2pdf");

            if (!new File(applicPath).exists()) {
                return "No bpf2pdf file found!";
            } else {
                File logFile = new File(tmpErrorFile);

                ProcessBuilder pb = new ProcessBuilder(applicPath);
                pb.directory(new File(FileHelper.getTempDir()));
                pb.redirectErrorStream(true);
                pb.redirectOutput(logFile);
                Process proc = pb.start();
                proc.waitFor();

                if (!logFile.exists()) {
                    return "No log found!";
                } else {
                    // read the version line from the log
                    try (BufferedReader brTest = new BufferedReader(new FileReader(tmpErrorFile))) {

                        String firstLine = brTest.readLine();
                        // Both the leading banner and the trailing credit are cut before trimming,
                        // which leaves the build text between them.
                        firstLine = firstLine.replace("This is bpf2pdf8s Built on:", "");
                        firstLine = firstLine.replace("by Example Corp.", "").trim();

                        brTest.close();
                        logFile.delete();

                        return firstLine;
                    }
                }
            }

        } catch (Exception t) {
            log.warn("bpf2pdfVersion() failed {}", t.getMessage());
            return "Error!";
        }
    }

    /**
     * Here the log is expected as conv.err in the applic dir rather than the temp dir, and the
     * binary runs with no arguments in the inherited working directory.
     */
    private String convVersion() {
        try {
            String tmpErrorFile = FileHelper.combine(FileHelper.getApplicDir(), "conv.err");

            String applicPath = FileHelper.getAppicBinFilePath("conv");

            if (!new File(applicPath).exists()) {
                return "No conv file found!";
            } else {
                List<String> binParams = List.of(applicPath);
                ProcessBuilder pb = new ProcessBuilder(binParams);

                Process proc = pb.start();
                proc.waitFor();

                File file = new File(tmpErrorFile);
                if (!file.exists()) {
                    return "No log found!";
                } else {
                    // read the version line from the log
                    try (BufferedReader brTest = new BufferedReader(new FileReader(tmpErrorFile))) {

                        String firstLine = brTest.readLine();
                        firstLine = firstLine.replace("Last updated on", "").trim();

                        brTest.close();
                        file.delete();

                        return firstLine;
                    }
                }
            }

        } catch (Exception t) {
            log.warn("convVersion() failed {}", t.getMessage());
            return "Error!";
        }
    }

    private String b2xmlVersion() {
        try {
            String tmpErrorFile = FileHelper.combine(FileHelper.getNOMSHomeDir(), "b2xml.err");

            String applicPath = FileHelper.getAppicBinFilePath("b2xml");

            if (!new File(applicPath).exists()) {
                return "No b2xml file found!";
            } else {
                // Runs from the NOMS home directory and reads b2xml.err there; requireNonNull
                // turns an empty log into a NullPointerException with a named message, which still
                // ends as "Error!".
                List<String> binParams = Arrays.asList(applicPath, "ver", "ver");

                ProcessBuilder pb = new ProcessBuilder(binParams);
                pb.directory(new File(FileHelper.getNOMSHomeDir()));

                Process proc = pb.start();
                proc.waitFor();

                File file = new File(tmpErrorFile);
                if (!file.exists()) {
                    return "No log found!";
                } else {
                    // read the version line from the log
                    try (BufferedReader brTest = new BufferedReader(new FileReader(tmpErrorFile))) {

                        String firstLine = brTest.readLine();
                        firstLine = Objects.requireNonNull(firstLine, "firstLine is null").replace("Updated on", "").trim();

                        brTest.close();
                        file.delete();

                        //delete ver
                        if (new File(FileHelper.getNOMSHomeDir(), "ver").exists()) {
                            // Any file named ver in the home directory is removed as well, but
                            // only on this success path.
                            new File(FileHelper.getNOMSHomeDir(), "ver").delete();
                        }

                        return firstLine;
                    }
                }
            }

        } catch (Exception t) {
            log.warn("b2xmlVersion() failed {}", t.getMessage());
            return "Error!";
        }
    }

    /**
     * Runs b2winconnect with no arguments in the temp dir and reads b2win.log from there.
     */
    private String b2WinConnectVersion() {
        try {
            String tmpErrorFile = FileHelper.combine(FileHelper.getTempDir(), "b2win.log");

            String applicPath = FileHelper.getAppicBinFilePath("b2winconnect");

            if (!new File(applicPath).exists()) {
                return "No b2winconnect file found!";
            } else {
                List<String> binParams = List.of(applicPath);
                ProcessBuilder pb = new ProcessBuilder(binParams);

                pb.directory(new File(FileHelper.getTempDir()));
                Process proc = pb.start();
                proc.waitFor();

                File file = new File(tmpErrorFile);
                if (!file.exists()) {
                    return "No log found!";
                } else {
                    // read the version line from the log
                    try (BufferedReader brTest = new BufferedReader(new FileReader(tmpErrorFile))) {

                        String firstLine = brTest.readLine();
                        firstLine = firstLine.replace(", Started.", "").trim();
                        // Keeps what follows the last "ect": "... Connect 4.0, Started." becomes
                        // "... Connect 4.0" and then " 4.0", leading space kept because no trim
                        // follows. If "ect" is absent, lastIndexOf gives -1, so the first two
                        // characters are dropped.
                        firstLine = firstLine.substring(firstLine.lastIndexOf("ect") + 3);

                        brTest.close();
                        file.delete();

                        return firstLine;
                    }
                }
            }

        } catch (Exception t) {
            // Unlike the earlier probes, this one logs the whole exception with its stack trace
            // rather than only the message.
            log.warn("b2WinConnectVersion() failed", t);
            return "Error!";
        }
    }

    /**
     * Reads the first line of logs/loader.log under the NOMS home without launching anything and
     * without deleting the log, so the result reflects whatever last wrote that file.
     */
    @NotNull
    private String b2WinLoaderVersion() {
        try {
            String loaderLogFile = FileHelper.combine(FileHelper.getNOMSHomeDir(), "logs");
            loaderLogFile = FileHelper.combine(loaderLogFile, "loader.log");

            File file = new File(loaderLogFile);
            if (!file.exists()) {
                return "No log file found!";
            } else {
                // read the version line from the log
                try (BufferedReader brTest = new BufferedReader(new FileReader(loaderLogFile))) {

                    String firstLine = brTest.readLine();
                    firstLine = firstLine.replace(", Started.", "").trim();
                    // Applies the same cut as b2WinConnectVersion with the 6-character marker
                    // "Loader": "... Loader 1.3, Started." yields " 1.3".
                    firstLine = firstLine.substring(firstLine.lastIndexOf("Loader") + 6);

                    brTest.close();

                    return firstLine;
                }

            }
        } catch (Exception t) {
            log.warn("b2WinLoaderVersion() failed", t);
            return "Error!";
        }
    }
}
