/*
 * Holds the XML report settings that Jackson deserializes, ignoring unknown keys.
 */
package models.reports.configs.formats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class BTransformXml extends BTransformFormat {

    private String convMode;
    private boolean hasSign = false;
    private String designName = "";
    private String designNameWithVar = "";
    private boolean designWithVar = false;

    /**
     * Only convMode is set here, to standard. hasSign starts false.
     */
    public BTransformXml() {
        setConvMode("standard");
    }

}
