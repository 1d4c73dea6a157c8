/*
 * Empty JSON-mapped data holder that inherits all behavior from JsonMappedObject; unknown JSON
 * properties are ignored.
 */
package models.contacts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactData extends JsonMappedObject<ContactData> {
}
