/*
 * Holds the settings for writing report output to a directory on the server: the target serverpath
 * plus createdir and override flags, on top of the attachment settings from BDistributeArchive.
 * getType reports "server" and getName returns the serverpath, so the name is null until a path is
 * set.
 */
package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import models.reports.configs.BDistributeArchive;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OnServer extends BDistributeArchive {

    private String serverpath;
    private boolean createdir;
    private boolean override;

    public OnServer() {}

    /**
     * Copies the inherited attachment flag, prefix and suffix along with the three local fields.
     */
    public OnServer(OnServer onServer) {
        this.setAttachments(onServer.isAttachments());
        this.setCreatedir(onServer.isCreatedir());
        this.setOverride(onServer.isOverride());
        this.setServerpath(onServer.getServerpath());
        this.setAttachPrefix(onServer.getAttachPrefix());
        this.setAttachSuffix(onServer.getAttachSuffix());
    }

    public String getServerpath() {
        return serverpath;
    }

    public void setServerpath(String serverpath) {
        this.serverpath = serverpath;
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
        return "server";
    }

    @Override
    public String getName() {
        return this.getServerpath();
    }
}
