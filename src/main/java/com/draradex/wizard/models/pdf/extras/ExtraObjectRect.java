/*
 * Holds the settings of a rectangle extra object: fill, border and size, each with a default of
 * black color, an unfilled interior, a solid border of width 2 and a size of 20 by 20. Jackson
 * binds it from JSON and skips unknown fields, and any field missing from the JSON keeps its
 * default. Lombok @Data supplies equals, hashCode and toString, and the accessors written out
 * below are used in place of the ones it would generate.
 */
package com.draradex.wizard.models.pdf.extras;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtraObjectRect extends ExtraObjectParent {
    
    /**
     * These initializers are the defaults that apply whenever the JSON leaves a field out.
     */
    private boolean filled = false;
    private String fillcolor = "#000000";
    private boolean border = true;
    private String bordercolor = "#000000";
    private int borderwidth = 2;
    private boolean borderdashes = false;
    /**
     * Whole numbers only, so fractional sizes cannot be stored.
     */
    private int width = 20;
    private int height = 20;
    
    public boolean isFilled() {
        return filled;
    }
    public String getFillcolor() {
        return fillcolor;
    }
    
    public boolean isBorder() {
        return border;
    }
    
    public String getBordercolor() {
        return bordercolor;
    }
    
    public int getBorderwidth() {
        return borderwidth;
    }
    
    public boolean isBorderdashes() {
        return borderdashes;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setFillcolor(String fillcolor) {
        this.fillcolor = fillcolor;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setBordercolor(String bordercolor) {
        this.bordercolor = bordercolor;
    }

    public void setBorderwidth(int borderwidth) {
        this.borderwidth = borderwidth;
    }

    public void setBorderdashes(boolean borderdashes) {
        this.borderdashes = borderdashes;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
