/*
 * Guards file access by checking paths against fixed system directories and against a white-list
 * stored in the whitepaths setting as newline-separated text. getPaths and addPath read and
 * rewrite that setting, and initPaths seeds or tidies it. isPathSafe either returns true or throws
 * FileSecurityPathException, while isPathSafe4Browse applies a looser variant that returns false
 * instead. Both rely on startsWithDir, so a prefix matches only at a directory boundary.
 * isSafeFile checks an extension and isInsideNOMSDir checks a path against the NOMS home; both
 * stand apart from the white-list.
 */
package com.draradex.noms.app.system;

import com.draradex.core.exceptions.FileSecurityPathException;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.OSValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.system.SettingProperty;

import org.jetbrains.annotations.NotNull;

import play.Logger;

public class FileSystemSecurity {

    private static final Logger.ALogger logger = Logger.of(FileSystemSecurity.class);

    /**
     * With an empty list, the archive folder under the NOMS home becomes the first entry.
     * Otherwise addPath("") only rewrites the stored list: blank lines are dropped and "" is
     * appended, which saves as a trailing newline that getPaths drops again.
     */
    public static void initPaths() {
        if (FileSystemSecurity.getPaths().length == 0) {
            final String archiveDefaultPath = FileHelper.combine(FileHelper.getNOMSHomeDir(), "archive");
            FileSystemSecurity.addPath(archiveDefaultPath);
        } else {
            FileSystemSecurity.addPath("");
        }
    }

    @NotNull
    public static String[] getPaths() {
        String pathsstr = SettingProperty.getSettingsString("whitepaths");
        String[] paths = pathsstr.split("\n");

        // String.split drops trailing empty strings, but an empty setting still splits into one
        // empty element, so that case is mapped to an empty array.
        if ((paths.length == 1) && (paths[0].isEmpty())) {
            return new String[0];
        }
        return paths;
    }

    public static void addPath(String newPath) {
        boolean exists = false;
        newPath = newPath.trim();

        FileSystemSecurity.logger.info("Adding Path: " + newPath + " to whitelist.");

        // The list is copied into an ArrayList because the list from Arrays.asList cannot grow or
        // shrink.
        List<String> paths = new ArrayList<>(Arrays.asList(FileSystemSecurity.getPaths()));

        if (!(paths.isEmpty())) {

            List<String> foundEmpty = new ArrayList<>();

            for (String _path : paths) {
                if ((_path == null) || (_path.trim().isEmpty())) {
                    foundEmpty.add(_path);
                } else {
                    if (!(newPath.isEmpty())) {
                        // Duplicates are found by exact, case-sensitive comparison of trimmed
                        // entries, so /Data and /data are stored as separate entries.
                        if (_path.trim().equals(newPath)) {
                            exists = true;
                        }
                    }
                }
            }

            if (!(foundEmpty.isEmpty())) {
                paths.removeAll(foundEmpty);
            }
        }

        if (!exists) {
            paths.add(newPath);
        }

        final String savepathstr = String.join("\n", paths);
        SettingProperty.setProperty("whitepaths", savepathstr, false, false);
    }

    public static boolean isPathSafe(String path, boolean isFile) throws FileSecurityPathException {
        path = FileHelper.fixPathSlashes(path);

        // Any "..", even inside a name such as a..b, is rejected before any prefix test runs.
        if (path.contains("..")) {
            throw new FileSecurityPathException("Path can't contain '..' in it!");
        }

        if (!isFile) {
            path = FileHelper.removeTrailingSlash(path);
        }

        // The checks run in a fixed order and the first match decides: conf dir, applic-dir files,
        // .mv.db files, data-dir files, the ArchivePath setting for directories, then the
        // white-list.
        if (OSValidator.isWindows() ? path.toLowerCase().startsWith(FileHelper.getConfDir().toLowerCase())
                : path.startsWith(FileHelper.getConfDir())) {

            if (isFile) {
                // Under the conf dir, only files whose path contains printtestfile.pdf pass;
                // directories and every other file throw.
                if (path.contains("printtestfile.pdf")) {
                    return true;
                }
            }

            throw new FileSecurityPathException("The file path can't be for a file inside /conf dir!");
        }

        // Files under the applic dir return here, before the .mv.db check below is reached.
        if (isFile && path.startsWith(FileHelper.getApplicDir())) {
            return true;
        }

        if (isFile && path.contains(".mv.db")) {
            throw new FileSecurityPathException("You can't access system files!");
        }

        if (isFile && path.startsWith(FileHelper.getDataDir())) {
            return true;
        }

        // Only directories get this exemption, and only when ArchivePath is set.
        if (!isFile && !SettingProperty.getSettingsString("ArchivePath").isEmpty()
                && startsWithDir(path, SettingProperty.getSettingsString("ArchivePath"))) {
            /* Allow to read archive path */
            return true;
        }
        final String[] paths = getPaths();

        for (String _whitepath : paths) {
            if (!_whitepath.isEmpty()) {
                _whitepath = FileHelper.fixPathSlashes(_whitepath);
                _whitepath = FileHelper.removeTrailingSlash(_whitepath);

                // A "*" entry allows every path that reaches this point.
                if (_whitepath.equals("*")) {
                    return true;
                }

                if (OSValidator.isWindows()) {
                    _whitepath = _whitepath.toLowerCase();
                    if (startsWithDir(path.toLowerCase(), _whitepath)) {
                        return true;
                    }
                } else {
                    if (startsWithDir(path, _whitepath)) {
                        return true;
                    }
                }
            }
        }

        // No path returns false; anything not allowed above ends in an exception.
        if (isFile) {
            throw new FileSecurityPathException("You can't read/write to the file: " + path + " (path is not in white-list)");
        } else {
            throw new FileSecurityPathException("You can't read/write to the path: " + path + " (path is not in white-list)");
        }
    }

    /**
     * Example: with dir /data/arch, both /data/arch and /data/arch/x match (the next character is
     * '/'), but /data/archive2 does not (the next character is '2').
     */
    private static boolean startsWithDir(String path, String dir) {
        if (!path.startsWith(dir)) {
            return false;
        }
        if (path.length() == dir.length() || dir.endsWith("/") || dir.endsWith("\\")) {
            return true;
        }
        final char next = path.charAt(dir.length());
        return next == '/' || next == '\\';
    }

    /**
     * Unlike isPathSafe, this does not normalize the path's slashes, does not consult ArchivePath
     * or the applic dir, and returns false instead of throwing.
     */
    public static boolean isPathSafe4Browse(String[] whitelistParths, String path, boolean isFile) throws FileSecurityPathException {

        if (path.contains("..")) {
            return false;
        }

        if (!isFile) {
            path = FileHelper.removeTrailingSlash(path);
        }

        if (OSValidator.isWindows() ? path.toLowerCase().startsWith(FileHelper.getConfDir().toLowerCase())
                : path.startsWith(FileHelper.getConfDir())) {
            return false;
        }

        if (isFile && path.contains(".mv.db")) {
            return false;
        }

        if (isFile && path.startsWith(FileHelper.getDataDir())) {
            return true;
        }

        for (String _whitepath : whitelistParths) {
            _whitepath = FileHelper.fixPathSlashes(_whitepath);
            _whitepath = FileHelper.removeTrailingSlash(_whitepath);

            if (_whitepath.equals("*")) {
                return true;
            }

            if (OSValidator.isWindows()) {
                _whitepath = _whitepath.toLowerCase();
                path = path.toLowerCase();
            }

            // Matching works in both directions, so parents of a white-listed folder can be
            // browsed: with the entry /srv/docs, the path /srv passes because /srv/docs starts
            // with /srv followed by '/'.
            if (startsWithDir(_whitepath, path) || startsWithDir(path, _whitepath)) {
                return true;
            }

        }
        return false;
    }

    /**
     * The extension is upper-cased and compared whole against the list, so it matches only when
     * given without a leading dot; "exe" and "Exe" are both rejected.
     */
    public static boolean isSafeFile(@NotNull final String ext) {
        final String bannedexts = "EXE,COM,VB,VBS,VBE,CMD,BAT,WS,"
                + "WSF,SCR,SHS,PIF,HTA,JS,JSE,LNK,SH," + "LNK,WSH";
        return !Arrays.asList(bannedexts.split(",")).contains(ext.toUpperCase());
    }

    public static boolean isInsideNOMSDir(String filePath) {
        final File fileObj = new File(filePath);

        // A path with an extension is reduced to its absolute parent directory; a path without one
        // is compared as given.
        if (!FileHelper.extension(filePath).equals("")) {
            filePath = fileObj.getAbsoluteFile().getParentFile().getAbsolutePath();
        }
        filePath = FileHelper.removeTrailingSlash(filePath);

        // A path that starts with a backslash skips the home comparison and returns true.
        if (!(filePath.startsWith("\\"))) {
            String nomsHome = FileHelper.getNOMSHomeDir();
            nomsHome = FileHelper.removeTrailingSlash(nomsHome);

            if (OSValidator.isWindows()) {
                nomsHome = nomsHome.toLowerCase();
                filePath = filePath.toLowerCase();
            }

            // This is a plain string prefix test, case-insensitive on Windows because both sides
            // were lower-cased.
            if (!filePath.startsWith(nomsHome)) {
                return false;
            }
        }
        return true;
    }
}
