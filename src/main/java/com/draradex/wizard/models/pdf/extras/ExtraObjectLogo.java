package com.draradex.wizard.models.pdf.extras;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The value of a logo extra: the header or footer image of a logo, its size, scale (percent),
 * justification and the thumbnail URL the wizard shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtraObjectLogo extends ExtraObjectParent {

    private String type;
    private String path;
    private int width;
    private int height;
    private int scale;
    private String justify;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getJustify() {
        return justify;
    }

    public void setJustify(String justify) {
        this.justify = justify;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
