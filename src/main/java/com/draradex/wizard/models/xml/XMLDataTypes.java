/*
 * Data type tags that an XMLPropertyConfig carries in its datatype field.
 */
package com.draradex.wizard.models.xml;

public enum XMLDataTypes {

	ENUM,
	INTEGER,
	DOUBLE,
	BIGDECIMAL,
	STRING,
	DATE,
	DATETIME,
	BASE64BINARY,
	NORMALIZEDSTRING

}
