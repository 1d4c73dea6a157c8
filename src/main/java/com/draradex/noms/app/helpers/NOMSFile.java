/*
 * Describes one file or folder for JSON exchange. It is backed either by a stored-file record
 * (storedid above zero) or by a plain path that may be relative to a base directory. Constructors
 * fill the fields from raw values, from a StoredFile record or from another instance. getFullPath
 * resolves an absolute location, preferring the stored record's full path over the path field, and
 * checkFileExists tests that location on disk. Unknown JSON properties are ignored when reading,
 * and the computed icon is written as an extra "icon" property.
 */
package com.draradex.noms.app.helpers;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;

import java.io.File;

import models.system.StoredFile;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NOMSFile {

    /**
     * Possible values for status; within this class only UNCHECKED is used, as the starting value.
     */
    public final static String UNCHECKED = "unchecked";
    public final static String EXIST = "exist";
    public final static String NOTEXIST = "not exist";
    public final static String NOTSAFE = "not safe";

    /**
     * Zero means no stored record; getStoredFile looks a record up only when this is above zero.
     */
    private long storedid = 0;
    private String path;
    private String fileName;
    private String ext;
    private boolean onServer = false;
    /**
     * Defaults to true, so an instance read from JSON without "relative" treats its path as
     * relative to the base directory.
     */
    private boolean relative = true;
    private boolean folder = false;
    private boolean zipped = false;
    private String status = UNCHECKED;

    public NOMSFile() {
    }

    /**
     * ext is derived from the file name here; onServer stays false and storedid stays 0, so
     * getFullPath resolves from the path alone.
     */
    public NOMSFile(String _path, String _fileName, boolean isRelative) {
        this.setPath(_path);
        this.setFileName(_fileName);
        this.setRelative(isRelative);
        this.setExt(FileHelper.extension(this.getFileName()));
    }
    
    /**
     * storedFile must not be null, since it is read straight away; the instance is always
     * relative, and its path is the stored full path converted by FileHelper.getRelativePath.
     */
    public NOMSFile(StoredFile storedFile) {
        
        this.setStoredid(storedFile.getId());
        this.setOnServer(true);
        this.setFileName(storedFile.getFileName());
        this.setExt(FileHelper.extension(this.getFileName()));
        this.setRelative(true);
        String relativePath = FileHelper.getRelativePath(storedFile.getFileFullPath());
        this.setPath(relativePath);
    }

    public NOMSFile(long storedid, String _path, String filename, boolean onServer, boolean isRelative) {
        this.setStoredid(storedid);
        this.setFileName(filename);
        this.setOnServer(onServer);
        this.setExt(FileHelper.extension(filename));
        this.setRelative(isRelative);
        // With isRelative true, _path is taken as a full path and converted to relative form;
        // otherwise it is kept exactly as given.
        if (isRelative){
            String relativePath = FileHelper.getRelativePath(_path);
            this.setPath(relativePath);
        } else {
            this.setPath(_path);
        }
   }

    /**
     * Copies all nine fields; a new field must be added here and in copyObj, or copies silently
     * lose it.
     */
    public NOMSFile(NOMSFile nomsfile) {
        this.setExt(nomsfile.getExt());
        this.setFileName(nomsfile.getFileName());
        this.setOnServer(nomsfile.isOnServer());
        this.setStoredid(nomsfile.getStoredid());
        this.setPath(nomsfile.getPath());
        this.setRelative(nomsfile.isRelative());
        this.setStatus(nomsfile.getStatus());
        this.setFolder(nomsfile.isFolder());
        this.setZipped(nomsfile.isZipped());
    }

    /**
     * Same field-by-field copy as the copy constructor, but overwrites this existing instance in
     * place.
     */
    public void copyObj(NOMSFile nomsfile) {
        this.setExt(nomsfile.getExt());
        this.setFileName(nomsfile.getFileName());
        this.setOnServer(nomsfile.isOnServer());
        this.setStoredid(nomsfile.getStoredid());
        this.setPath(nomsfile.getPath());
        this.setRelative(nomsfile.isRelative());
        this.setStatus(nomsfile.getStatus());
        this.setFolder(nomsfile.isFolder());
        this.setZipped(nomsfile.isZipped());
    }

    public long getStoredid() {
        return storedid;
    }

    public void setStoredid(long storedid) {
        this.storedid = storedid;
    }

    /**
     * Every call with storedid above zero does a fresh StoredFile.getbyid lookup; folders skip the
     * record branch. A relative, non-empty path goes through getFullFromRelative, and anything
     * else returns path as is, which may be null or empty.
     */
    @JsonIgnore
    public String getFullPath() {

        StoredFile storedfile = this.getStoredFile();
        if (storedfile != null && !this.isFolder()) {
            return storedfile.getFileFullPath();
        } else if (this.isRelative() && this.getPath() != null && !this.getPath().isEmpty()) {
            return FileHelper.getFullFromRelative(this.getPath());
        } else {
            return this.getPath();
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isOnServer() {
        return onServer;
    }

    public void setOnServer(boolean onServer) {
        this.onServer = onServer;
    }

    public String getExt() {
        // Lazily fills ext from the file name when it is null, for example after JSON without
        // "ext", and caches it; an empty string is kept and not recomputed.
        if (this.ext == null && this.getFileName() != null) {
            this.ext = FileHelper.extension(this.getFileName());
        }
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Returns false when no full path resolves; File.exists is also true for a directory, so
     * folders pass too.
     */
    @JsonIgnore
    public boolean checkFileExists() {
        String fullPath = this.getFullPath();
        if (fullPath == null) {
            return false;
        }
        File file = new File(fullPath);
        return file.exists();
    }

    /**
     * Not cached: each call repeats the lookup, and zero or negative ids give null.
     */
    @JsonIgnore
    public StoredFile getStoredFile() {

        if (this.getStoredid() > 0) {
            return StoredFile.getbyid(this.getStoredid());
        }

        return null;
    }

    /**
     * Because getExt derives ext from the file name, the fixed fallback is reached only when both
     * ext and fileName are null.
     */
    @JsonProperty("icon")
    public String icon() {
        if (this.getExt() != null) {
            return TextHelper.getFileIcon(this.getExt());
        } else {
            return "fa-file-code-o";
        }
    }

    public boolean isRelative() {
        return relative;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isZipped() {
        return zipped;
    }

    public void setZipped(boolean zipped) {
        this.zipped = zipped;
    }
}
