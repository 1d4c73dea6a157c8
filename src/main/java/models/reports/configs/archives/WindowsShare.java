package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import models.reports.configs.BDistributeArchive;

/**
 * Archive to a folder of a Windows (SMB) share; path is the folder on the host, e.g. C:\dir. The
 * password is kept as entered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WindowsShare extends BDistributeArchive {

    private String host;
    private String path;
    private String domain;
    private String user;
    private String password;
    private boolean createdir;
    private boolean override;

    public WindowsShare() {}

    public WindowsShare(WindowsShare windowsShare) {
        this.setAttachments(windowsShare.isAttachments());
        this.setAttachPrefix(windowsShare.getAttachPrefix());
        this.setAttachSuffix(windowsShare.getAttachSuffix());
        this.setHost(windowsShare.getHost());
        this.setPath(windowsShare.getPath());
        this.setDomain(windowsShare.getDomain());
        this.setUser(windowsShare.getUser());
        this.setPassword(windowsShare.getPassword());
        this.setCreatedir(windowsShare.isCreatedir());
        this.setOverride(windowsShare.isOverride());
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isCreatedir() {
        return createdir;
    }

    public void setCreatedir(boolean createdir) {
        this.createdir = createdir;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    @Override
    public String getType() {
        return "winshare";
    }

    @Override
    public String getName() {
        return this.getPath();
    }
}
