package com.draradex.core.helpers;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

public class ZipHelper {

    /**
     * Extracts the first file with the expected extension from the zip into destDir/randomId/,
     * keeping its file name, and returns it.
     */
    public static File unzipOneFile(File zipFile, String destDir, String randomId, String expectedExt) throws IOException {
        String wantedExt = expectedExt.toLowerCase(Locale.ROOT);
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = new File(entry.getName().replace('\\', '/')).getName();
                if (!entry.isDirectory() && name.toLowerCase(Locale.ROOT).endsWith("." + wantedExt)) {
                    File outDir = new File(destDir, randomId);
                    Files.createDirectories(outDir.toPath());
                    File outFile = new File(outDir, name);
                    Files.copy(zis, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return outFile;
                }
            }
        }
        throw new IOException("The zip file has no ." + expectedExt + " file!");
    }

    /**
     * Zips the given files and folders (folders with all their content) into zipPath, whatever
     * its extension.
     *
     * @param entryPrefix       folder inside the zip to put everything under, null for the root
     * @param filter            files to include, null for all
     * @param includeFolderName true to keep a zipped folder's own name as the top entry, false
     *                          to put its content at the top
     */
    public static File zipFolder(List<String> paths, String zipPath, String entryPrefix, FileFilter filter,
                                 boolean includeFolderName, Logger log) throws IOException {
        File zipFile = new File(zipPath);
        String prefix = (entryPrefix == null || entryPrefix.isEmpty()) ? "" : entryPrefix.replace('\\', '/') + "/";
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String path : paths) {
                File src = new File(path);
                if (src.isDirectory() && !includeFolderName) {
                    File[] children = src.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            addToZip(zos, child, prefix + child.getName(), filter);
                        }
                    }
                } else {
                    addToZip(zos, src, prefix + src.getName(), filter);
                }
            }
        }
        log.debug("Zipped {} into {}", paths, zipFile.getAbsolutePath());
        return zipFile;
    }

    private static void addToZip(ZipOutputStream zos, File file, String entryName, FileFilter filter) throws IOException {
        if (file.isDirectory()) {
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(zos, child, entryName + "/" + child.getName(), filter);
                }
            }
        } else if (filter == null || filter.accept(file)) {
            zos.putNextEntry(new ZipEntry(entryName));
            try (InputStream in = new FileInputStream(file)) {
                in.transferTo(zos);
            }
            zos.closeEntry();
        }
    }
}
