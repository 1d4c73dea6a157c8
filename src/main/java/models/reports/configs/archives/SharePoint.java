/*
 * Holds the settings for a SharePoint archive destination: connection url, user and password, a
 * spType, the target directory name and path, createfolder and override flags, an output fileName
 * and a list of SharePointMapRow mappings. Mappings enter through setMapping, which rebuilds the
 * list from per-row copies, or through AddMapRow, which appends to the list getMapping returns.
 * getType reports "sharepoint"; getName returns the directory name, not the path.
 */
package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import models.reports.configs.BDistributeArchive;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharePoint extends BDistributeArchive {

    private String url;
    private String user;
    private String password;

    private String spType;
    private String name; //DirectoryName
    /**
     * Defaults to the empty string, while the other string fields start null.
     */
    private String path = ""; //DirectoryPathOnSharePoint
    private boolean createfolder; //Create Folder If Not Exists
    private boolean override;
    private String fileName; //File Name
    private List<SharePointMapRow> mapping;

    /**
     * Sets every local field from its argument and starts with an empty mapping list; the
     * inherited attachment settings are not set here.
     */
    public SharePoint(String inUrl,
                      String inUser,
                      String inPassword,
                      String inSpType,
                      String inName,
                      String inPath,
                      boolean inCreatefolder,
                      boolean inOverride,
                      String inFileName) {

        this.setUrl(inUrl);
        this.setUser(inUser);
        this.setPassword(inPassword);
        this.setSpType(inSpType);
        this.setName(inName);
        this.setPath(inPath);
        this.setCreatefolder(inCreatefolder);
        this.setOverride(inOverride);
        this.setFileName(inFileName);
        this.setMapping(new ArrayList<>());
    }

    public SharePoint() {
        this.setMapping(new ArrayList<>());
    }

    /**
     * Copies the inherited attachment flag, prefix and suffix plus every local field, with mapping
     * rows copied through setMapping; it declares Exception because getFileName does.
     */
    public SharePoint(SharePoint sharePoint) throws Exception {
        this.setAttachments(sharePoint.isAttachments());
        this.setCreatefolder(sharePoint.isCreatefolder());
        this.setFileName(sharePoint.getFileName());
        this.setMapping(sharePoint.getMapping());
        this.setName(sharePoint.getName());
        this.setOverride(sharePoint.isOverride());
        this.setPassword(sharePoint.getPassword());
        this.setPath(sharePoint.getPath());
        this.setSpType(sharePoint.getSpType());
        this.setUrl(sharePoint.getUrl());
        this.setUser(sharePoint.getUser());
        this.setAttachPrefix(sharePoint.getAttachPrefix());
        this.setAttachSuffix(sharePoint.getAttachSuffix());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCreatefolder() {
        return createfolder;
    }

    public void setCreatefolder(boolean createfolder) {
        this.createfolder = createfolder;
    }

    public boolean isOverride() {
        return override;
    }

    /**
     * Returns the live internal list, so AddMapRow's append changes this object directly.
     */
    public List<SharePointMapRow> getMapping() {
        return mapping;
    }

    /**
     * Fills a new list with SharePointMapRow objects built from each given row, so the caller's
     * list is not kept; a null argument throws NullPointerException at size().
     */
    public void setMapping(List<SharePointMapRow> mapping) {
        this.mapping = new ArrayList<>();
        for (int i = 0; i < mapping.size(); i++) {
            this.mapping.add(new SharePointMapRow(mapping.get(i)));
        }
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public String getSpType() {
        return spType;
    }

    public void setSpType(String spType) {
        this.spType = spType;
    }

    /**
     * Returns the field; its throws Exception clause makes each caller, the copy constructor
     * included, handle or declare Exception.
     */
    public String getFileName() throws Exception {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Unlike IDM.AddMapRow, passes type through to the row alongside name and value.
     */
    public void AddMapRow(String name, String type, String value) {
        this.getMapping().add(new SharePointMapRow(name, type, value));
    }


    @Override
    public String getType() {
        return "sharepoint";
    }
}
