/*
 * Holds the Word report settings that Jackson deserializes, ignoring unknown keys. These cover
 * paper, font, orientation, margins, and background, logo, macro and design names. Lombok
 * accessors implement the BTransformFormat methods.
 */
package models.reports.configs.formats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;
import models.Background;
import models.Logo;
import models.data.PaperType;
import models.reports.configs.items.Macro;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class BTransformWord extends BTransformFormat {

    private String convMode;
    private PaperType paperType;
    private int fontSize;
    private String orientation;
    private int topMargin;
    private int leftMargin;
    @Deprecated
    private Background background;
    private String bgName = "";
    private boolean hasBg;
    @Deprecated
    private Logo logo;
    private String logoName = "";
    @Deprecated
    private Macro macro;
    private String macroName = "";
    private boolean withMacro;
    private String designName = "";
    private String designNameWithVar = "";
    private boolean designWithVar = false;

    /**
     * Defaults are native format mode, portrait orientation, font size 9 and both margins at 0.
     * paperType stays null, and the hasBg and withMacro flags start false.
     */
    public BTransformWord() {
        setConvMode("native format");
        setOrientation("portrait");
        setFontSize(9);
        setTopMargin(0);
        setLeftMargin(0);
    }
}
