/*
 * Holds the settings for sending report output to a drive archive destination: a display label, a
 * target path, a GSuitePerms permission set and an openLink flag, on top of the attachment
 * settings inherited from BDistributeArchive. getType reports the fixed kind "gsuitedrive" and
 * getName reports the path, so two entries with the same path share a name.
 */
package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import models.reports.configs.BDistributeArchive;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GSuiteDrive extends BDistributeArchive {

    private String display;
    private String path;
    private GSuitePerms permission;
    private boolean openLink = false;

    public GSuiteDrive() {
    }

    /**
     * Copies the inherited attachment flag, prefix and suffix along with each local field; the
     * GSuitePerms object is shared by reference, not duplicated, so a role change through one copy
     * shows in the other.
     */
    public GSuiteDrive(GSuiteDrive gsuiteDrive) {
        this.setAttachments(gsuiteDrive.isAttachments());
        this.setAttachPrefix(gsuiteDrive.getAttachPrefix());
        this.setAttachSuffix(gsuiteDrive.getAttachSuffix());
        this.setDisplay(gsuiteDrive.getDisplay());
        this.setPath(gsuiteDrive.getPath());
        this.setPermission(gsuiteDrive.getPermission());
        this.setOpenLink(gsuiteDrive.isOpenLink());
    }


    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public GSuitePerms getPermission() {
        return permission;
    }

    public void setPermission(GSuitePerms permission) {
        this.permission = permission;
    }

    public boolean isOpenLink() {
        return openLink;
    }

    public void setOpenLink(boolean openLink) {
        this.openLink = openLink;
    }

    @Override
    public String getType() {
        return "gsuitedrive";
    }

    @Override
    public String getName() {
        return this.path;
    }

}
