/*
 * Scales a NOMSFont's per-unit metrics by an integer size into absolute width, height, ascent and
 * descent, keeping the unscaled character height and width alongside; the no-argument constructor
 * leaves every field at its default.
 */
package models.data;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;

/**
* Class for Font Configuration
* generates certain font variables for a given font size
 */

@Data
@NoArgsConstructor
public class FontConfig
{
    private int size;
    
    private double width;
    private double height;
    private String name;
    private NOMSFont obj;
    
    private double ascent;
    private double descent;
    
    private double cHeight;
    private double cWidth;
    
    public FontConfig(@NotNull NOMSFont font, int size)
    {
        this.setSize(size);
        this.setWidth(font.getCwidth() * size);
        // Full line height is ascent plus descent times size: ascent 0.8, descent 0.2 at size 12
        // gives 12.0.
        this.setHeight((font.getAscent() + font.getDescent()) * size);
        this.setName(font.getName());
        this.setObj(font);
        this.setAscent((font.getAscent() * size));
        this.setDescent((font.getDescent() * size));
        // Unlike height, this stays per unit of size.
        this.setCHeight((font.getAscent() + font.getDescent()));
        this.setCWidth(font.getCwidth());
    }
}
