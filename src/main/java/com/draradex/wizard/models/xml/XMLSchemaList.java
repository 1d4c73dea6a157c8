/*
 * A static registry of the known XML schema types, filled once when the class loads. It offers
 * lookup by file name and resolves the directory the schema JSON files are read from.
 */
package com.draradex.wizard.models.xml;

import com.draradex.core.helpers.FileHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class XMLSchemaList {

	public static final String IT_INVOICE_1_1 = "fatturapa_v1.1";
	public static final String XSD_DIR = "xsds";
	
	public static final List<XMLSchemaType> LIST = new ArrayList<>();
	
	//Register all Schemas
	static {
		// If a schema's JSON file is missing when the class loads, only a stack trace is printed
		// and the schema is left out of LIST, so getSchemaByFileName returns null for it.
		try {
			LIST.add(new XMLSchemaType(
					"FatturaPA (Italy)",
					"Electronically Invoicing the Public Administration of Italy",
					IT_INVOICE_1_1,
					"it.gov.fatturapa.sdi.fatturapa.v1"
			));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Combines the configuration directory from FileHelper with the "xsds" folder name.
	 */
	public static String getXSDDir() {
		return FileHelper.combine(FileHelper.getConfDir(), XSD_DIR);
	}
	
	/**
	 * Scans LIST in order for an exact, case-sensitive match and returns the first one found, or
	 * null if none match.
	 */
	public static XMLSchemaType getSchemaByFileName(String _fileName) {
		for (XMLSchemaType schema : LIST) {
			if (schema.getFileName().equals(_fileName)) {
				return schema;
			}
		}
		return null;
	}
}
