/*
 * A recipient entry (id, name, type, val) serialized to JSON with computed "display" and "dhtml"
 * fields. JsonNode2Object turns client JSON into a contact, reloading group, group-contact,
 * address-book and user entries from their records by id. convertToCustomContact and
 * convertToCustomFaxContact expand an entry into concrete CUSTOM or fax recipients. Static helpers
 * split values or join them into comma-separated lists, and address() builds a mail address only
 * for CUSTOM entries.
 */
package com.draradex.noms.app.helpers;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.helpers.HTMLUtil;
import com.draradex.core.helpers.TextHelper;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

import models.AddressBook;
import models.Group;
import models.GroupContact;
import models.bps.BP;
import models.contacts.Contact;
import models.users.User;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NOMSContact {

	public static final String GROUP = "group";
	public static final String GROUPCONTACT = "groupcontact";
	public static final String ADDRESSBOOK = "addressbook";
	public static final String USER = "user";
	public static final String GLOBAL = "global";
	public static final String CUSTOM = "custom";
	public static final String CUSTOMFAX = "customfax";

	private long id;
	private String name;
	private String type;
	/**
	 * Holds the address, number or marker text; the three-argument constructor sets it to "",
	 * while the no-argument constructor used by Jackson leaves it null.
	 */
	private String val;

	public NOMSContact() {
	}

	public NOMSContact(long id, String name, String type) {
		setId(id);
		setName(name);
		setType(type);
		setVal("");
	}

	public NOMSContact(long id, String name, String type, String val) {
		setId(id);
		setName(name);
		setType(type);
		setVal(val);
	}

	/**
	 * Field-by-field copy; splitToContactsList uses it to keep the id and type of the source
	 * entry.
	 */
	public NOMSContact(NOMSContact cont) {
		setId(cont.getId());
		setName(cont.getName());
		setType(cont.getType());
		setVal(cont.getVal());
	}

	/**
	 * "id", "type" and "name" must be present, since get returns null for a missing field and the
	 * as* calls then throw. For record-backed types the client's name and val are ignored. Any
	 * unrecognised type, including "global", becomes GLOBAL.
	 */
	public static NOMSContact JsonNode2Object(JsonNode con) {

		long id = con.get("id").asLong();
		String type = con.get("type").asText();
		String name = con.get("name").asText();
		String value = "";
		if (con.has("val")) {
			value = con.get("val").asText();
		}

		switch (type) {
			case GROUP:
				Group group = Group.getbyid(id);
				return Group.ObjectToContact(group);
			case GROUPCONTACT:
				GroupContact groupcontact = GroupContact.getbyid(id);
				return GroupContact.ObjectToContact(groupcontact);
			case ADDRESSBOOK:
				AddressBook addressBook = AddressBook.getbyid(id);
				return AddressBook.ObjectToContact(addressBook, 0);
			case USER:
				User user = User.getuserbyid(id);
				return User.ObjectToContact(user);
			case CUSTOM:
				return new NOMSContact(id, name, CUSTOM, value);
			case CUSTOMFAX:
				return new NOMSContact(id, name, CUSTOMFAX, value);
			default:
				return new NOMSContact(id, name, GLOBAL, value);
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	/**
	 * HTML-escaped counterpart of display. GROUP and ADDRESSBOOK fall to the default branch as
	 * "name (val)", and any exception falls back to the raw name.
	 */
	@JsonProperty("dhtml")
	public String dhtml() {
		try {
			switch (getType()) {
				case GROUPCONTACT:
				case USER:
					return HTMLUtil.stringToHTMLString("\"" + getName() + "\" <" + getVal() + ">");
				case GLOBAL:
					return HTMLUtil.stringToHTMLString(getName());
				case CUSTOMFAX:
				case CUSTOM:
					if (getName().isEmpty()) {
						return HTMLUtil.stringToHTMLString(getVal());
					} else {
						if (getVal() == null || getVal().isEmpty()) {
							return HTMLUtil.stringToHTMLString(getName());
						}
					}
					return HTMLUtil.stringToHTMLString("\"" + getName() + "\" <" + getVal() + ">");
				default:
					String displayHtml = getName();
					if (getVal() != null && !getVal().isEmpty()) {
						displayHtml += " (" + getVal() + ")";
					}
					return HTMLUtil.stringToHTMLString(displayHtml);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return getName();
		}
	}

	@JsonProperty("display")
	public String display() {
		// Both a null type and an unlisted type yield "".
		if (getType() == null) {
			return "";
		}

		switch (getType()) {
			case GROUPCONTACT:
			case USER:
				return "\"" + getName() + "\" <" + getVal() + ">";

			case GROUP:
				return "Group: " + getName();

			case GLOBAL:
				return getName();

			case CUSTOMFAX:
			case CUSTOM:
				if (getName().isEmpty()) {
					return getVal();
				} else {
					if (getVal() == null || getVal().isEmpty()) {
						return getName();
					}
				}
				return "\"" + getName() + "\" <" + getVal() + ">";

			case ADDRESSBOOK:
				return "Address Book: " + getName();

		}
		return "";
	}

	@JsonIgnore
	public InternetAddress address() throws Exception {
		if (!getType().equals(CUSTOM)) {
			throw new Exception("Contact need to be CUSTOM type in order to be sent to an email! (Currently its " + getType() + ")");
		}

		if (TextHelper.isValidEmailAddress(getVal())) {
			return new InternetAddress(getVal(), getName());
		} else {
			throw new Exception("The value " + getVal() + " is not a valid email address!");
		}
	}

	@JsonIgnore
	public static String getEmailStringList(List<NOMSContact> contList) {
		StringBuilder toStr = new StringBuilder();
		for (NOMSContact emailContact : contList) {
			if (!emailContact.getVal().isEmpty() && !emailContact.getType().equals(NOMSContact.CUSTOMFAX)) {
				if (toStr.length() > 0) toStr.append(",");
				if (emailContact.getType().equals(NOMSContact.GROUP)) {
					toStr.append(emailContact.getName());
				} else {
					toStr.append(emailContact.getVal());
				}
			}
		}
		return toStr.toString();
	}

	@JsonIgnore
	public static String getFaxStringList(List<NOMSContact> contList) {
		StringBuilder toStr = new StringBuilder();
		for (NOMSContact emailContact : contList) {
			if (!emailContact.getVal().isEmpty() && emailContact.getType().equals(NOMSContact.CUSTOMFAX)) {
				if (toStr.length() > 0) toStr.append(",");
				toStr.append(emailContact.getVal());
			}
		}
		return toStr.toString();
	}

	/**
	 * GROUP and CUSTOM return this entry itself in a list. Null is returned when nothing resolves:
	 * an address book without a BP or with a contact not flagged for mail, a GLOBAL entry other
	 * than the two markers, or an unknown type.
	 */
	public List<NOMSContact> convertToCustomContact(BP currBP, User currUser) {
		List<NOMSContact> custContact = null;

		switch (getType()) {
			case GROUP:
				custContact = new ArrayList<>();
				custContact.add(this);
				return custContact;
			case USER:
				custContact = new ArrayList<>();
				custContact.add(User.getuserbyid(getId()).getCustomContact());
				break;
			case ADDRESSBOOK:
				if (currBP != null) {
					Contact currCont = currBP.getPrimaryContactByAddressBook((int) getId());
					if (currCont != null && currCont.isSendmail()) {
						custContact = currCont.getEmailCustomContact();
					}
				}
				break;

			case GROUPCONTACT:
				custContact = new ArrayList<>();
				custContact.add(GroupContact.getbyid(getId()).getCustomContact());
				break;
			case GLOBAL:
				// "Mail Me" sends to the current user's email and "Mail Boss" to the supervisor
				// email from their settings, so currUser must be non-null for GLOBAL entries.
				if (getVal().equals("Mail Me")) {
					custContact = new ArrayList<>();
					custContact.add(new NOMSContact(0, currUser.getDisplayName(), CUSTOM, currUser.getEmail()));
				} else
					if (getVal().equals("Mail Boss")) {
						custContact = new ArrayList<>();
						custContact.add(new NOMSContact(0, currUser.getDisplayName(), CUSTOM, currUser.getSettings().getSupervisorEmail()));
					}
				break;
			case CUSTOM:
				custContact = new ArrayList<>();
				custContact.add(this);
				return custContact;
			default:
				return null;
		}
		return custContact;
	}

	/**
	 * Splits val on commas and semicolons into separate contacts, each using a trimmed piece as
	 * both name and val; for example "a@x; b@y," gives two. Without a separator, the same instance
	 * is returned inside the list.
	 */
	public static List<NOMSContact> splitToContactsList(NOMSContact cont) {
		List<NOMSContact> contacts = new ArrayList<>();
		String value = cont.getVal();
		if (value.contains(";") || value.contains(",")) {
			String[] valList = value.split("[,;]");
			for (String oneVal : valList) {
				if (oneVal != null) {
					oneVal = oneVal.trim();
				}
				if (oneVal == null || oneVal.isEmpty()) {
					continue;
				}
				NOMSContact currCont = new NOMSContact(cont);
				currCont.setName(oneVal);
				currCont.setVal(oneVal);
				contacts.add(currCont);
			}
		} else {
			contacts.add(cont);
		}
		return contacts;
	}

	/**
	 * Only address-book entries resolve. Every other type returns null, as does a missing BP or a
	 * contact not flagged for fax.
	 */
	public List<NOMSContact> convertToCustomFaxContact(BP currBP) {
		List<NOMSContact> custContact = null;

		if (ADDRESSBOOK.equals(getType())) {
			if (currBP != null) {
				Contact currCont = currBP.getPrimaryContactByAddressBook((int) getId());
				if (currCont != null && currCont.isSendfax()) {
					custContact = currCont.getFaxCustomContact();
				}
			}
			return custContact;
		}
		return custContact;
	}

	@Override
	public String toString() {
		return "NOMSContact(" +
				"id=" + getId() +
				", name=" + getName() +
				", type=" + getType() +
				", val=" + getVal() +
				')';
	}
}
