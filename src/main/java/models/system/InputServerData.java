/*
 * Declares an empty type bound to JsonMappedObject; unknown JSON properties are skipped when it is
 * read.
 */
package models.system;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InputServerData extends JsonMappedObject<InputServerData> {

}
