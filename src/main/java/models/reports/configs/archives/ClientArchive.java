package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import models.reports.configs.BDistributeArchive;

/**
 * Archive to a folder on the user's machine, written by the desktop client.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientArchive extends BDistributeArchive {

    private String path;

    public ClientArchive() {}

    public ClientArchive(ClientArchive clientArchive) {
        this.setAttachments(clientArchive.isAttachments());
        this.setAttachPrefix(clientArchive.getAttachPrefix());
        this.setAttachSuffix(clientArchive.getAttachSuffix());
        this.setPath(clientArchive.getPath());
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getType() {
        return "client";
    }

    @Override
    public String getName() {
        return this.getPath();
    }
}
