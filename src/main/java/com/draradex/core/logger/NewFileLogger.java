package com.draradex.core.logger;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loggers that write to their own file (a run's log, a client's log...). Each is a logback logger
 * named after the entity, with a file appender on the entity's path; it does not pass its events
 * on to the main log.
 */
public class NewFileLogger {
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level - %msg%n";

    public static final LoadingCache<LogEntity, Logger> openLogs = CacheBuilder.newBuilder()
            .build(new CacheLoader<LogEntity, Logger>() {
                @Override
                public Logger load(@NotNull LogEntity entity) throws IOException {
                    return createLogger(entity);
                }
            });

    private static Logger createLogger(LogEntity entity) throws IOException {
        File logFile = new File(entity.getFilePath());
        if (logFile.getParentFile() != null) {
            Files.createDirectories(logFile.getParentFile().toPath());
        }

        // A file has one writer: the logger that another entity opened on it (an item that logged
        // before it had its id) is closed first.
        for (Map.Entry<LogEntity, Logger> open : openLogs.asMap().entrySet()) {
            if (open.getKey().getFilePath().equals(entity.getFilePath()) && !open.getKey().equals(entity)) {
                closeLogger(open.getValue());
            }
        }
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger logger = context.getLogger(entity.getName());
        detachFileAppenders(logger);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern(PATTERN);
        encoder.start();

        FileAppender<ILoggingEvent> appender = new FileAppender<>();
        appender.setContext(context);
        appender.setName(entity.getName() + "-file");
        appender.setFile(logFile.getAbsolutePath());
        appender.setAppend(true);
        appender.setEncoder(encoder);
        appender.start();
        if (!appender.isStarted()) {
            // Releases the file name that logback noted for this appender.
            appender.stop();
            throw new IOException("Can't open the log file: " + logFile.getAbsolutePath());
        }

        logger.addAppender(appender);
        logger.setAdditive(false);
        // Its own file keeps the whole log, whatever level the main log is set to.
        logger.setLevel(ch.qos.logback.classic.Level.DEBUG);
        return logger;
    }

    /**
     * Closes the file of a logger from openLogs and drops it from the cache. Other loggers (or
     * null) are left as they are.
     */
    public static void closeLogger(Logger logger) {
        if (!(logger instanceof ch.qos.logback.classic.Logger)) {
            return;
        }
        List<LogEntity> keys = new ArrayList<>();
        for (Map.Entry<LogEntity, Logger> entry : openLogs.asMap().entrySet()) {
            if (entry.getValue() == logger) {
                keys.add(entry.getKey());
            }
        }
        if (keys.isEmpty()) {
            return;
        }
        openLogs.invalidateAll(keys);
        detachFileAppenders((ch.qos.logback.classic.Logger) logger);
    }

    private static void detachFileAppenders(ch.qos.logback.classic.Logger logger) {
        for (Iterator<Appender<ILoggingEvent>> it = logger.iteratorForAppenders(); it.hasNext(); ) {
            Appender<ILoggingEvent> appender = it.next();
            if (appender instanceof FileAppender) {
                logger.detachAppender(appender);
                appender.stop();
            }
        }
    }
}
