/*
 * Names the target format in convertType, which defaults to "pdf", and holds one settings object
 * for each format. Lombok @Data generates the accessors, equals, hashCode and toString, and the
 * superclass fields are included in equals and hashCode.
 */
package models.reports.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

import lombok.Data;
import lombok.EqualsAndHashCode;
import models.reports.configs.formats.BTransformExcel;
import models.reports.configs.formats.BTransformHtml;
import models.reports.configs.formats.BTransformPDF;
import models.reports.configs.formats.BTransformText;
import models.reports.configs.formats.BTransformWord;
import models.reports.configs.formats.BTransformXml;

@JsonIgnoreProperties(value = {}, ignoreUnknown = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class BTransform extends JsonMappedObject<BTransform> {
	private String convertType = "pdf";
	private BTransformPDF pdf = null;
	private BTransformExcel excel = null;
	private BTransformWord word = null;
	private BTransformText text = null;
	private BTransformHtml html = null;
	private BTransformXml xml = null;

	// Replaces the null field defaults with fresh instances, so all six format objects are
	// non-null after default construction.
	public BTransform() {
		super();
		setPdf(new BTransformPDF());
		setExcel(new BTransformExcel());
		setWord(new BTransformWord());
		setText(new BTransformText());
		setXml(new BTransformXml());
		setHtml(new BTransformHtml());
	}
}
