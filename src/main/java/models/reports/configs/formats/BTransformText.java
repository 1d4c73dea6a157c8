/*
 * Holds the plain-text report settings that Jackson deserializes, ignoring unknown keys.
 */
package models.reports.configs.formats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class BTransformText extends BTransformFormat {

    private String convMode;
    private String designName = "";
    private String designNameWithVar = "";
    private boolean designWithVar = false;

    /**
     * Only convMode gets an explicit default, as-is. The design fields start empty and false.
     */
    public BTransformText() {
        setConvMode("as-is");
    }

}
