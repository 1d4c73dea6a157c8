/*
 * Holds the PDF report settings as a bean that Jackson deserializes, ignoring unknown keys. It
 * covers orientation, paper, font scaling, margins, background, signature, permission and password
 * options, design and logo names, and three NOMSFile fields. Lombok accessors implement the
 * BTransformFormat methods.
 */
package models.reports.configs.formats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.noms.app.helpers.NOMSFile;

import lombok.Getter;
import lombok.Setter;
import models.Background;
import models.Logo;
import models.data.PaperType;
import models.reports.configs.items.Design;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class BTransformPDF extends BTransformFormat {

    private String convMode;
    private String orientation;
    private PaperType paperType;
    private double horizontalFontScale;
    private double verticalFontScale;
    private int leftMargin;
    private int topMargin;
    private double lineSpacing;
    @Deprecated
    private Background background;
    private String bgName = "";
    private boolean hasBg;
    private boolean hasSign;
    private String signAppearance;
    private int signPosX;
    private int signPosY;
    private boolean allowCopy;
    private boolean allowPrinting;
    private boolean allowEditing;
    private String password;
    private boolean showPass;
    @Deprecated
    private Design design;
    private String designName = "";
    private String designNameWithVar = "";
    private boolean designWithVar = false;
    @Deprecated
    private Logo logo;
    private String logoName = "";
    private NOMSFile concatAtBegin;
    private NOMSFile concatAtEnd;
    private NOMSFile concatAfterEachPage;
    private boolean paginationEnabled;

    /**
     * Defaults are plain text mode and portrait orientation, with both font scales and line
     * spacing at 100 and margins of 18 left and 60 top. There is no signature, with appearance
     * none. Copy, edit and print are all allowed, the password is empty and not shown, and
     * pagination is off. paperType and the three NOMSFile fields stay null.
     */
    public BTransformPDF() {
        setConvMode("plain text");
        setOrientation("portrait");
        setHorizontalFontScale(100);
        setVerticalFontScale(100);
        setLeftMargin(18);
        setTopMargin(60);
        setLineSpacing(100);
        setHasSign(false);
        setAllowCopy(true);
        setAllowEditing(true);
        setAllowPrinting(true);
        setPassword("");
        setShowPass(false);
        setPaginationEnabled(false);
        setSignAppearance("none");
    }

    // Exposed with the "get" prefix instead of Lombok's "is" prefix
    public boolean getHasSign() {
        // Jackson takes the property name hasSign from this getter, so it pairs with setHasSign
        // when reading and writing JSON.
        return hasSign;
    }
}
