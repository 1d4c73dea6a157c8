/*
 * Base type for each distribution target, either a file location (client, ftp, server, sftp,
 * winshare) or a document-management system (sharepoint, gsuitedrive, idm). A subclass reports its
 * kind through getType. The copy methods in BDistribute and getLogData here switch on that string
 * and cast to the matching class, so a subclass's type string must equal the constant for its
 * class. Jackson picks the concrete class from a class property when reading JSON. All targets
 * share an attachments switch plus prefix and suffix strings, which are empty by default.
 */
package models.reports.configs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import models.reports.configs.archives.ClientArchive;
import models.reports.configs.archives.FTPServer;
import models.reports.configs.archives.GSuiteDrive;
import models.reports.configs.archives.IDM;
import models.reports.configs.archives.OnServer;
import models.reports.configs.archives.SFTPServer;
import models.reports.configs.archives.SharePoint;
import models.reports.configs.archives.WindowsShare;

/**
 * Jackson writes a type name into a property called class and uses it on read to choose among the
 * listed subclasses, so a subclass missing from this list cannot be read back.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "class")
@JsonSubTypes({
        @JsonSubTypes.Type(ClientArchive.class),
        @JsonSubTypes.Type(FTPServer.class),
        @JsonSubTypes.Type(OnServer.class),
        @JsonSubTypes.Type(SFTPServer.class),
        @JsonSubTypes.Type(SharePoint.class),
        @JsonSubTypes.Type(WindowsShare.class),
        @JsonSubTypes.Type(GSuiteDrive.class),
        @JsonSubTypes.Type(IDM.class),
})
public abstract class BDistributeArchive {

    // These strings must match what each subclass returns from getType and the case labels in
    // getLogData and in BDistribute's copy methods.
    public static final String TYPE_CLIENT = "client";
    public static final String TYPE_FTP = "ftp";
    public static final String TYPE_SFTP = "sftp";
    public static final String TYPE_SERVER = "server";
    public static final String TYPE_SHAREPOINT = "sharepoint";
    public static final String TYPE_WINSHARE = "winshare";
    public static final String TYPE_GSUITEDRIVE = "gsuitedrive";
    public static final String TYPE_IDM = "idm";

    private boolean attachments;
    private String attachPrefix = "";
    private String attachSuffix = "";

    public abstract String getType();

    public abstract String getName();

    public boolean isAttachments() {
        return attachments;
    }

    public void setAttachments(boolean attachments) {
        this.attachments = attachments;
    }

    public String getAttachPrefix() {
        return attachPrefix;
    }

    public void setAttachPrefix(String attachPrefix) {
        this.attachPrefix = attachPrefix;
    }

    public String getAttachSuffix() {
        return attachSuffix;
    }

    public void setAttachSuffix(String attachSuffix) {
        this.attachSuffix = attachSuffix;
    }

    // Builds a default target for a path. With serverMode true it returns an OnServer at that path
    // that creates directories, overrides and includes attachments. Otherwise it returns a
    // ClientArchive at that path with attachments left off, so createArchive(false, "C:/out") is
    // logged as "main document only at C:/out".
    public static BDistributeArchive createArchive(boolean serverMode, String path) {
        if (serverMode) {
            OnServer newArchive = new OnServer();
            newArchive.setServerpath(path);
            newArchive.setCreatedir(true);
            newArchive.setOverride(true);
            newArchive.setAttachments(true);
            return newArchive;
        } else {
            ClientArchive newArchive = new ClientArchive();
            newArchive.setPath(path);
            return newArchive;
        }
    }

    // Kept out of JSON. Builds a one-line log text, first which files go out and then where: an
    // OnServer with attachments on and server path /data gives "all attachments at /data". For idm
    // the name is used as the place, gsuitedrive adds only " on GSuite", and an unknown type gets
    // no location part.
    @JsonIgnore
    public String getLogData() {
        String logData = "";
        if (this.isAttachments()) {
            logData = "all attachments";
        } else {
            logData = "main document only";
        }

        switch (this.getType()) {
            case "client":
                ClientArchive clientArch = (ClientArchive) this;
                logData += " at " + clientArch.getPath();
                break;
            case "server":
                OnServer serverArch = (OnServer) this;
                logData += " at " + serverArch.getServerpath();
                break;
            case "ftp":
                FTPServer ftpServer = (FTPServer) this;
                logData += " at " + ftpServer.getPath();
                break;
            case "sftp":
                SFTPServer sftpServer = (SFTPServer) this;
                logData += " at " + sftpServer.getPath();
                break;
            case "sharepoint":
                SharePoint sharepoint = (SharePoint) this;
                logData += " at " + sharepoint.getUrl();
                break;
            case "winshare":
                WindowsShare winshare = (WindowsShare) this;
                logData += " at " + winshare.getHost();
                break;
            case "idm":
                IDM idm = (IDM) this;
                logData += " at " + idm.getName();
                break;
            case "gsuitedrive":
                logData += " on GSuite";
                break;
            default:
                break;

        }
        return logData;
    }

}
