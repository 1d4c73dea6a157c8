/*
 * Holds the Excel report settings that Jackson fills from JSON, skipping unknown keys. Lombok's
 * @Data generates the accessors that implement BTransformFormat's abstract methods, along with
 * equals, hashCode and toString.
 */
package models.reports.configs.formats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import models.reports.configs.items.Design;
import models.reports.configs.items.Macro;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class BTransformExcel extends BTransformFormat {

    private String convMode;
    @Deprecated
    private Design design;
    private String designName = "";
    private String designNameWithVar = "";
    private boolean designWithVar = false;
    private double fontSize;
    private String orientation;
    @Deprecated
    private Macro macro;
    private String macroName = "";
    private boolean withMacro;
    private String templateName = "";
    private boolean withTemplate = false;
    private boolean csv = false;

    /**
     * Defaults hold until deserialization or a setter replaces them: table conversion mode,
     * portrait orientation and font size 9. The macro, template and csv flags start false.
     */
    public BTransformExcel() {
        setConvMode("table");
        setOrientation("portrait");
        setFontSize(9);
    }

}
