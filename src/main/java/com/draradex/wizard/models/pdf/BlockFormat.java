/*
 * Stores the design of one text block (font, size, color, style flags, line spacing, position
 * offsets and lock/pin state) and converts it to and from JSON through Jackson. The no-argument
 * constructor sets the defaults and Courier New at size 9. JSON import in importFromJson goes
 * through the fontFile constructor, and Jackson then fills the other properties through the
 * setters. Properties missing from the JSON keep Java defaults (0, false, null), not the
 * no-argument defaults. Read-only JSON properties such as fontName, cLineSpacing and basecHeight
 * are computed on each read from the current font and sizes.
 */
package com.draradex.wizard.models.pdf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.core.defines.Views;
import com.draradex.core.exceptions.DesignException;

import models.data.NOMSFont;

import play.Logger;
import play.libs.Json;

/**
 * 
 * ----- This is the DESIGN class which will define what font type/size/color/style/spacings/coordinates.
 *
 * it will be able to be export into JSON Format 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockFormat {

    /**
     * Shared by every instance; it logs a missing default font and failed JSON imports.
     */
    private static final play.Logger.ALogger logger = play.Logger.of(BlockFormat.class);

    
    /**
     * This class only stores these four values; the no-argument constructor sets each to zero.
     */
    private double deltaX, deltaY, staticX, staticY;    
    /**
     * In points; the no-argument constructor sets it to the font ascent times fontSize, so an
     * ascent of 0.8 at size 9 gives 7.2.
     */
    private double cAscent; //Font Ascent size (In points)
    private double fontSize; //Font full size (In points)
    private double charHeight; //Block Height (That Specified Font)
    /**
     * Scales cLineSpacing in getourTxtLineSpacing; 100 keeps the font's own spacing.
     */
    private int lineSpacingPercent; //% of text lines spacing

    // rgb color of the block
    private String colorHexCode;
    
    private boolean fontBold;
    private boolean fontItalic;
    private boolean fontUnderline;
    private boolean fontStrikethru;
    
    /**
     * Used only by getBasecHeight and getBasecWidth, which return 0 unless it is positive.
     */
    private double baseFontSize; //the Base CPI BlockFORMAT

    private boolean locked;
    private boolean pinned;

    /**
     * When Jackson writes with an active view, the full font object is included only for Views.UI;
     * the fontName, fontFile and fontFileType properties are written either way.
     */
    @JsonView(Views.UI.class)
    private NOMSFont font;

    /*
    * ================================
    *  Constructor
    * ================================
     */
    @JsonIgnore
    public BlockFormat() {

        setDeltaX(0);
        setDeltaY(0);
        setStaticX(0);
        setStaticY(0);
        setcAscent(0);
        // 100 percent, so that ourTxtLineSpacing equals cLineSpacing until it is changed.
        setLineSpacingPercent(100);
        setColorHexCode("#000000");
        setFontItalic(false);
        setFontBold(false);
        setFontUnderline(false);
        setFontStrikethru(false);
        setPinned(false);

        //Default to Courier New, only log an error when it is missing
        NOMSFont curFont = NOMSFont.getCourierNew();
        // Without Courier New the font stays null and fontSize and cAscent stay 0, so the derived
        // getters return "" or 0 instead of failing.
        if (curFont != null) {
            setFont(NOMSFont.getCourierNew());
            setFontSize(9);

            // getFont() is non-null on this branch, so the ascent can be read; a later setFontSize
            // does not recompute this value.
            setcAscent(getFont().getAscent() * getFontSize());
        } else {
            logger.error("Font Courier New is missing place it under <B2WIN HOME>/fonts folder!");
        }
    }

    /**
     * Get BlockFormatObject from JsonNode
     * @return
     * @throws Exception 
     */
    static public BlockFormat importFromJson(JsonNode jsonData) throws Exception {
        // The error is logged and rethrown, so the caller still sees the failure.
        try {
            ObjectMapper objectMapper = Json.mapper();
            return objectMapper.treeToValue(jsonData, BlockFormat.class );
        } catch (Exception err) {
            logger.error("BlockFormat - Failed to serialize the Json Object, Error: "+err.getMessage()+"!");
            throw err;
        }
    }   
    


    /*
    * ================================
    *  Constructor
    * ================================
     */    
    @JsonCreator
    public BlockFormat(@JsonProperty("fontFile") String fileName) throws DesignException {
        
        // A null or empty file name leaves the font null and does not throw; a name that does not
        // resolve to a font throws DesignException.
        if (fileName != null && !fileName.isEmpty()) {
            
            NOMSFont fontObj = NOMSFont.getFontByFontFile(fileName);
            if (fontObj != null) {
                this.setFont(NOMSFont.getFontByFontFile(fileName));
            } else {
                throw new DesignException("FontError - Font '"+fileName+"' is missing place it under <B2WIN HOME>/fonts folder!");
            }
            
        }
    } 
    
    
    
    /*
    * ================================
    *  Getters and Setters
    * ================================
     */
    @JsonProperty("fontName")
    public String getFontName() {
        // An empty string instead of null keeps the export working for a block that has no font.
        if (this.getFont() != null) {
            return this.getFont().getName();
        } else {
            return "";
        }
        
    }    
    
    
    /**
     * This is the same property that the JsonCreator constructor reads, so an exported block
     * imports again with the same font.
     */
    @JsonProperty("fontFile")
    public String getFontFile() {
        if (this.getFont() != null) {
            return this.getFont().getFontFile();
        } else {
            return "";
        }
    }

    @JsonProperty("fontFileType")
    public String getFontFileType() {
        if (this.getFont() != null) {
            return this.getFont().getType();
        } else {
            return "";
        }
    }    
    


    
    /**
     * Font line spacing times fontSize in points; a spacing of 1.2 at size 9 gives 10.8, and the
     * result is 0 when there is no font.
     */
    @JsonProperty("cLineSpacing")
    public double getcLineSpacing() {
        if (this.getFont() != null) {
            return this.getFont().getLineSpacing() * getFontSize();
        } else {
            return 0;
        }
    }
    
    @JsonProperty("ourTxtLineSpacing")
    public double getourTxtLineSpacing() {
            // The percentage becomes a float fraction, so 150 gives 1.5, and 10.8 times 1.5 gives
            // 16.2.
            float div = this.getLineSpacingPercent() / 100.0F;
            return (this.getcLineSpacing() * div);
    }
    
    /**
     * Always measured with Courier New, whatever the block's font: (ascent + descent) times
     * baseFontSize, or 0 when baseFontSize is not positive or Courier New is missing.
     */
    @JsonProperty("basecHeight")
    public double getBasecHeight() {
        if (this.getBaseFontSize() > 0) {
            final NOMSFont courrFont = NOMSFont.getCourierNew();
            if (courrFont == null) {
                return 0;
            }
            return (courrFont.getAscent() + courrFont.getDescent()) * this.getBaseFontSize();
        } else {
            return 0;
        }
    }    
    
    
    /**
     * No font is looked up here, so it works even when Courier New is missing; a base size of 10
     * gives 6.000966.
     */
    @JsonProperty("basecWidth")
    public double getBasecWidth() {
        if (this.getBaseFontSize() > 0) {
            return 0.6000966 * this.getBaseFontSize();
        } else {
            return 0;
        }
    }    
    
    
    /*
    * ================================
    *  Getters and Setters
    * ================================
     */
    
    public double getDeltaX() {
        return deltaX;
    }
    public void setDeltaX(double deltaX) {
        this.deltaX = deltaX;
    }
    
    public double getDeltaY() {
        return deltaY;
    }
    public void setDeltaY(double deltaY) {
        this.deltaY = deltaY;
    }

    public double getStaticX() {
        return staticX;
    }
    public void setStaticX(double staticX) {
        this.staticX = staticX;
    }

    public double getStaticY() {
        return staticY;
    }
    public void setStaticY(double staticY) {
        this.staticY = staticY;
    }

    public double getcAscent() {
        return cAscent;
    }
    /**
     * Stored as given; nothing recomputes it from the font or fontSize.
     */
    public void setcAscent(double cAscent) {
        this.cAscent = cAscent;
    }

    public double getFontSize() {
        return fontSize;
    }
    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public double getCharHeight() {
        return charHeight;
    }    
    public void setCharHeight(double charHeight) {
        this.charHeight = charHeight;
    }      

    public String getColorHexCode() {
        return colorHexCode;
    }
    public void setColorHexCode(String colorHexCode) {
        this.colorHexCode = colorHexCode;
    }
    
    public boolean isFontBold() {
        return fontBold;
    }
    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }
    
    public boolean isFontItalic() {
        return fontItalic;
    }
    public void setFontItalic(boolean fontItalic) {
        this.fontItalic = fontItalic;
    }      
    
    public boolean isFontUnderline() {
        return fontUnderline;
    }
    public void setFontUnderline(boolean fontUnderline) {
        this.fontUnderline = fontUnderline;
    }   
    
    public boolean isFontStrikethru() {
        return fontStrikethru;
    }
    public void setFontStrikethru(boolean fontStrikethru) {
        this.fontStrikethru = fontStrikethru;
    }    
    
    public double getBaseFontSize() {
        return baseFontSize;
    }   
    public void setBaseFontSize(double baseFontSize) {
        this.baseFontSize = baseFontSize;
    }
    
    @JsonView(Views.UI.class)
    public NOMSFont getFont() {
        return font;
    }
    /**
     * The derived getters read the font on each call, so a change here shows up at once in
     * fontName, fontFile and cLineSpacing.
     */
    public void setFont(NOMSFont font) {
        this.font = font;
    }

    public int getLineSpacingPercent() {
        return lineSpacingPercent;
    }
    /**
     * Kept as an int percentage and divided by 100 only when ourTxtLineSpacing is read.
     */
    public void setLineSpacingPercent(int lineSpacingPercent) {
        this.lineSpacingPercent = lineSpacingPercent;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * The no-argument constructor does not set this, so it starts false like every other instance.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
    
}
