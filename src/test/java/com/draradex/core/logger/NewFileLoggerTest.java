package com.draradex.core.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.slf4j.Logger;

public class NewFileLoggerTest {

    @Test
    public void logGoesToItsOwnFileUntilClosed() throws Exception {
        File dir = Files.createTempDirectory("runlog").toFile();
        File logFile = new File(dir, "sub/run.log");
        Logger logger = NewFileLogger.openLogs.get(
                LogEntity.builder().name("Run-test").filePath(logFile.getAbsolutePath()).build());
        logger.info("first line");
        NewFileLogger.closeLogger(logger);
        NewFileLogger.closeLogger(null);
        logger.info("after close");

        String content = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(content.contains("first line"));
        assertFalse(content.contains("after close"));
    }
}
