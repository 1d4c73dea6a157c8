/*
 * Runs the external bpf2txt converter on one input file as a child process and returns the path
 * where its text output should appear. The output path is worked out before launch, and any old
 * file there is removed. The call then waits for the process. Failures are logged rather than
 * thrown, so callers such as ConsoleHelp.runbpf2txt must check that the returned file exists.
 */
package com.draradex.noms.app.console;

import com.draradex.core.helpers.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bpf2Txt {

    private static final Logger log = LoggerFactory.getLogger(Bpf2Txt.class);

    public String runBpf2txt(String exeFullPath, String BpfFilePath, String param1, String param2) {

        log.info("Running bpf2txt with " + BpfFilePath);
        // Output path + new report txt text file name
        File bpfFile = new File(BpfFilePath);

        // The parent directory is both the process working directory and the folder for the
        // expected output, which is named after the input with a .txt extension.
        String workingPath = bpfFile.getParent();
        File txtFile = new File(workingPath,
                FileHelper.getFilenameWithoutExt(BpfFilePath) + ".txt");

        //Run bpf2txt
        try {

            List<String> binParams = new ArrayList<>();
            binParams.add(exeFullPath);
            binParams.add(BpfFilePath);
            binParams.add(param1);
            binParams.add(param2);

            log.debug("bpf2txt Params : " + binParams);

            //Run
            ProcessBuilder pb = new ProcessBuilder(binParams);
            pb.directory(new File(bpfFile.getParent()));
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            // Deleting first keeps an older text file from being taken for this run's output.
            if (txtFile.exists() && !txtFile.delete()) {
                throw new Exception("Error: cannot remove previous text file " + txtFile.getAbsolutePath());
            }
            Process proc = pb.start();

            boolean ret = proc.waitFor(60, TimeUnit.MINUTES);

            if (!ret) {
                proc.destroy();
                throw new Exception("Error: bpf2txt timeout");
            }

            // The exit value is only logged, and the path is returned whether or not the process
            // succeeded.
            int exitVal = proc.exitValue();
            log.info("bpf2txt process exitValue: " + exitVal);
        } catch (Exception e) {
            log.error("Error in bpf2txt. Message " + e.getMessage(), e);
        }

        log.debug("bpf2txt - after run -  Text Path: " + txtFile.getAbsolutePath());
        return txtFile.getAbsolutePath();
    }

}
