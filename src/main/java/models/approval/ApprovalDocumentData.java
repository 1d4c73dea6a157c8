/*
 * Jackson-mapped object with no fields of its own; unknown JSON properties are ignored when it is
 * read.
 */
package models.approval;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApprovalDocumentData extends JsonMappedObject<ApprovalDocumentData> {

}
