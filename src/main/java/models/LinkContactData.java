/*
 * Empty JSON-mapped payload for the link's data column; unknown JSON properties are ignored.
 */
package models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkContactData extends JsonMappedObject<LinkContactData> {
}
