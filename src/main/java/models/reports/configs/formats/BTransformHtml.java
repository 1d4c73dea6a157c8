/*
 * Holds the HTML report settings that Jackson deserializes, ignoring unknown keys. Lombok getters
 * and setters implement the BTransformFormat accessors.
 */
package models.reports.configs.formats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;
import models.Background;
import models.Logo;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class BTransformHtml extends BTransformFormat {

    private String convMode;
    @Deprecated
    private Logo logo;
    private String logoName = "";
    private int fontSize;
    @Deprecated
    private Background background;
    private String bgName = "";
    private boolean hasBg;
    private String designName = "";
    private String designNameWithVar = "";
    private boolean designWithVar = false;

    /**
     * Starts in standard conversion mode at font size 9. hasBg stays false and the name fields
     * stay empty until they are set.
     */
    public BTransformHtml() {
        setConvMode("standard");
        setFontSize(9);
    }

}
