package models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

/**
 * JSON object holder of the address book data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressBookData extends JsonMappedObject<AddressBookData> {
}
