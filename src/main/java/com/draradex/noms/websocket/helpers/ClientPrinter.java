/*
 * Holds one printer as reported by a client, turns the client's JSON printer list into these
 * objects, and looks up the default printer or a printer by name.
 */
package com.draradex.noms.websocket.helpers;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class ClientPrinter {

	public String id;
	public String name;
	public String description;
	public String status;
	public boolean isNetwork;
	public boolean isDefault;

	/**
	 * Returns an empty list when the input is not an array. Each element needs all six keys,
	 * because get returns null for a missing key and the asText or asBoolean call on it then
	 * fails.
	 */
	public static List<ClientPrinter> getPrinters(JsonNode printersList) {
		List<ClientPrinter> printers = new ArrayList<>();
		if (printersList.isArray()) {
			for (JsonNode printerItem : printersList) {
				ClientPrinter newPrinter = new ClientPrinter();
				newPrinter.id = printerItem.get("deviceid").asText();
				newPrinter.name = printerItem.get("name").asText();
				newPrinter.description = printerItem.get("description").asText();
				newPrinter.status = printerItem.get("status").asText();
				newPrinter.isNetwork = printerItem.get("isNetwork").asBoolean();
				newPrinter.isDefault = printerItem.get("isDefault").asBoolean();
				printers.add(newPrinter);
			}
		}
		return printers;
	}

	/**
	 * Returns the first printer flagged default, or null when none is, which includes an empty
	 * list.
	 */
	public static ClientPrinter getDefaultPrinter(List<ClientPrinter> clientListPrinters) {
		for (ClientPrinter cPrinter : clientListPrinters) {
			if (cPrinter.isDefault)
				return cPrinter;
		}
		return null;
	}
	
	/**
	 * The match is an exact, case-sensitive comparison on name, not on id.
	 */
	public static boolean isPrinterExists(List<ClientPrinter> clientListPrinters, String printerName) {
		for (ClientPrinter cPrinter : clientListPrinters) {
			if (cPrinter.name.equals(printerName)) {
				return true;
			}
		}
		return false;
	}
}
