package com.draradex.core.helpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Files.TemporaryFile;

/**
 * The installation's folders and plain file operations. Folders are absolute, use '/' and have no
 * trailing slash: home = noms_home (or the working directory), conf, applic and data under it
 * (AppConfig conf_dir, applic_dir, data_dir), temp, storage, work, thumbnails and client under data.
 */
public class FileHelper {
    private static final Logger log = LoggerFactory.getLogger(FileHelper.class);

    //============================================== Folders

    public static String getNOMSHomeDir() {
        String home = AppConfig.noms_home.isEmpty() ? System.getProperty("user.dir") : AppConfig.noms_home;
        return removeTrailingSlash(fixPathSlashes(Paths.get(home).toAbsolutePath().normalize().toString()));
    }

    private static String homeSubDir(String dir) {
        if (new File(dir).isAbsolute()) {
            return removeTrailingSlash(fixPathSlashes(Paths.get(dir).normalize().toString()));
        }
        return combine(getNOMSHomeDir(), dir);
    }

    private static String dataSubDir(String name) {
        String dir = combine(getDataDir(), name);
        new File(dir).mkdirs();
        return dir;
    }

    public static String getConfDir() {
        return homeSubDir(AppConfig.conf_dir);
    }

    public static String getApplicDir() {
        return homeSubDir(AppConfig.applic_dir);
    }

    /** Full path of a program in the applic bin folder (".exe" added on Windows). */
    public static String getAppicBinFilePath(String toolName) {
        return combine(combine(getApplicDir(), "bin"), OSValidator.isWindows() ? toolName + ".exe" : toolName);
    }

    public static String getDataDir() {
        String dir = homeSubDir(AppConfig.data_dir);
        new File(dir).mkdirs();
        return dir;
    }

    public static String getTempDir() {
        return dataSubDir("temp");
    }

    public static String getStorageDir() {
        return dataSubDir("storage");
    }

    public static String getWorkingDir() {
        return dataSubDir("work");
    }

    public static String getThumbnailsDir() {
        return dataSubDir("thumbnails");
    }

    public static String getClientDir() {
        return dataSubDir("client");
    }

    public static String getDDiniPath() {
        return combine(getConfDir(), "dd.ini");
    }

    /** The number in the client folder's version.txt; 0 when there is none. */
    public static int getLatestClientVersion() {
        File versionFile = new File(getClientDir(), "version.txt");
        try {
            return versionFile.exists() ? Integer.parseInt(readFile(versionFile.getPath()).trim()) : 0;
        } catch (RuntimeException e) {
            log.warn("Invalid client version file: {}", versionFile, e);
            return 0;
        }
    }

    //============================================== Paths and names

    /** parent + "/" + child; either may use '\' or '/'. */
    public static String combine(String parent, String child) {
        String start = removeTrailingSlash(fixPathSlashes(parent));
        String end = fixPathSlashes(child);
        while (end.startsWith("/")) {
            end = end.substring(1);
        }
        if (start.isEmpty() || end.isEmpty()) {
            return start + end;
        }
        return start.endsWith("/") ? start + end : start + "/" + end;
    }

    public static String fixPathSlashes(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    public static String removeTrailingSlash(String path) {
        while (path != null && path.length() > 1 && (path.endsWith("/") || path.endsWith("\\"))) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** The path relative to the home dir; a path outside it is returned unchanged. */
    public static String getRelativePath(String fullPath) {
        String path = fixPathSlashes(fullPath);
        String home = getNOMSHomeDir();
        if (path.equals(home)) {
            return "";
        }
        return path.startsWith(home + "/") ? path.substring(home.length() + 1) : path;
    }

    public static String getFullFromRelative(String relativePath) {
        String path = fixPathSlashes(relativePath);
        return path.startsWith("/") || new File(path).isAbsolute() ? path : combine(getNOMSHomeDir(), path);
    }

    /** Lower-case extension without the dot; "" when there is none. */
    public static String extension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = FilenameUtils.getName(fileName);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** The file name without folders and extension. */
    public static String getFilenameWithoutExt(String path) {
        return FilenameUtils.getBaseName(path);
    }

    /** nameNoExt.ext, or nameNoExt_1.ext, _2 ... : the first name not present in dir. */
    public static String getUniqueFileName(String dir, String nameNoExt, String ext) {
        String dotExt = ext == null || ext.isEmpty() ? "" : "." + ext;
        String name = nameNoExt + dotExt;
        for (int i = 1; new File(dir, name).exists(); i++) {
            name = nameNoExt + "_" + i + dotExt;
        }
        return name;
    }

    /** Replaces the characters a file name can't hold with '_'. */
    public static String cleanFileName(String fileName) {
        return fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
                .format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /** Library (type folder) of a stored file by its extension. */
    public static String getTypeDir(String ext) {
        switch (ext) {
            case "pdf":
                return "pdf";
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "tif": case "tiff": case "svg": case "ico":
                return "images";
            case "doc": case "docx": case "xls": case "xlsx": case "csv": case "ppt": case "pptx": case "rtf": case "odt": case "ods":
                return "documents";
            case "txt": case "log": case "xml": case "json": case "html": case "htm": case "bpf": case "b2w":
                return "text";
            default:
                return "other";
        }
    }

    /** Folder of a library, relative to the storage dir. */
    public static String typeDirPath(String typeDir) {
        return typeDir;
    }

    /** Dated sub-folder (yyyy/MM) of baseDir, created there; returned relative to baseDir. */
    public static String addInsideFolder(String baseDir, Date date) {
        String folder = new SimpleDateFormat("yyyy/MM").format(date);
        new File(baseDir, folder).mkdirs();
        return folder;
    }

    //============================================== Files and folders

    public static String FileBufferReaderUTF8(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    public static String readFile(String path) {
        try {
            return FileBufferReaderUTF8(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static boolean createDir(String dir) {
        File folder = new File(dir);
        return folder.mkdirs() || folder.isDirectory();
    }

    public static void checkAndCreate(String dir) throws IOException {
        if (!createDir(dir)) {
            throw new IOException("Can't create the folder: " + dir);
        }
    }

    /** Deletes dir (with its content when recursive); true when it is gone. */
    public static boolean deleteDirectory(File dir, boolean recursive) {
        try {
            if (recursive) {
                FileUtils.deleteDirectory(dir);
            } else {
                Files.deleteIfExists(dir.toPath());
            }
        } catch (IOException e) {
            log.warn("Failed to delete the folder: {}", dir, e);
        }
        return !dir.exists();
    }

    public static void deleteIfEmptyDir(String dir) {
        String[] content = new File(dir).list();
        if (content != null && content.length == 0) {
            new File(dir).delete();
        }
    }

    public static int getFilesCount(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return (int) files.count();
        }
    }

    /** Empty new file in the temp dir. */
    public static File createTempFile(String prefix, String ext) throws IOException {
        File file = getTmpFilePath(prefix, ext);
        file.createNewFile();
        return file;
    }

    /** Unused file path in the temp dir (not created). */
    public static File getTmpFilePath(String prefix, String ext) {
        String tempDir = getTempDir();
        return new File(tempDir, getUniqueFileName(tempDir, prefix + UUID.randomUUID(), ext));
    }

    /** Copies an upload into dstDir under a name not used there. */
    public static File copyFile(Logger logger, TemporaryFile uploaded, String dstDir, String fileName, String ext) {
        createDir(dstDir);
        File dst = new File(dstDir, getUniqueFileName(dstDir, getFilenameWithoutExt(fileName), ext));
        uploaded.copyTo(dst.toPath(), false);
        logger.debug("Uploaded file {} copied to {}", fileName, dst.getAbsolutePath());
        return dst;
    }

    public static void copyFile(File src, File dst) throws IOException {
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies src to destBase/insideFolder/nameNoExt.ext under a name not used there, trying again
     * (up to retries times) when the copy fails; null when every try failed.
     */
    public static File copyFileSafe(Logger logger, File src, String destBase, String insideFolder,
                                    String nameNoExt, String ext, int retries) {
        String dir = combine(destBase, insideFolder);
        for (int i = 1; i <= retries; i++) {
            try {
                createDir(dir);
                File dst = new File(dir, getUniqueFileName(dir, nameNoExt, ext));
                Files.copy(src.toPath(), dst.toPath());
                return dst;
            } catch (IOException e) {
                logger.warn("Copy of {} into {} failed (try {} of {})", src, dir, i, retries, e);
            }
        }
        return null;
    }
}
