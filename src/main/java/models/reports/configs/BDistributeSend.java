/*
 * Holds the delivery settings for a report: three recipient lists, a sender, subject, message,
 * footer and sending flags. It carries Jackson annotations, so unknown JSON keys are ignored when
 * it is read. Recipient strings become NOMSContact objects: a value without "@" becomes a "group"
 * contact and one with "@" becomes a "custom" contact. The Add methods append to the live lists
 * that the getters return. The copy constructor gives the copy its own lists, and keeps the extra
 * receipt and fax settings only when GlobalController.hasMM() is true.
 */
package models.reports.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.helpers.JsonMappedObject;
import com.draradex.noms.app.auth.GlobalController;
import com.draradex.noms.app.helpers.NOMSContact;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(value = {}, ignoreUnknown = true)
public class BDistributeSend extends JsonMappedObject<BDistributeSend> {

	private String action = "send";
	private List<NOMSContact> emailTo;
	private List<NOMSContact> emailCc;
	private List<NOMSContact> emailBcc;
	private boolean sendToPrimaryContOnly = true;
	private NOMSContact from;
	private String emailSubject = "";
	private boolean subjectChanged = false;
	private String emailMessage = "";
	private boolean msgChanged = false;
	private String configuredMessagePart = "";
	private String emailFooter = "";
	private boolean html = false;
	private String priority = "normal";
	private boolean requestReceipt = false;
	private boolean zipped = false;
	private boolean appear = true;

	private boolean noreceip_mailme;
	private boolean noreceip_print;
	private boolean noreceip_dontprompt;
	private boolean faxCoverPage;



	// Starts with three empty mutable lists and no sender, so the Add methods work right away;
	// from stays null until it is set.
	public BDistributeSend() {

		this.setEmailTo(new ArrayList<>());
		this.setEmailCc(new ArrayList<>());
		this.setEmailBcc(new ArrayList<>());
		this.setFrom(null);

	}

	// The sender is copied through the NOMSContact copy constructor and the three recipient lists
	// into new lists, so adding a contact to the copy leaves the source as it is.
	public BDistributeSend(BDistributeSend sendSet) {
		setAction(sendSet.getAction());
		setAppear(sendSet.isAppear());
		setEmailFooter(sendSet.getEmailFooter());
		setEmailMessage(sendSet.getEmailMessage());
		setEmailSubject(sendSet.getEmailSubject());

		setConfiguredMessagePart(sendSet.getConfiguredMessagePart());

		setHtml(sendSet.isHtml());
		setMsgChanged(sendSet.isMsgChanged());
		setSubjectChanged(sendSet.isSubjectChanged());
		setPriority(sendSet.getPriority());
		setRequestReceipt(sendSet.isRequestReceipt());
		setZipped(sendSet.isZipped());

		if (sendSet.getFrom() != null) {
			setFrom(new NOMSContact(sendSet.getFrom()));
		} else {
			setFrom(null);
		}
		// The source's lists must be non-null, since new ArrayList<>(null) throws
		// NullPointerException; only the lists are new, and the contacts inside them are shared
		// with the source.
		setEmailTo(new ArrayList<>(sendSet.getEmailTo()));
		setEmailBcc(new ArrayList<>(sendSet.getEmailBcc()));
		setEmailCc(new ArrayList<>(sendSet.getEmailCc()));

		// When hasMM() is false, the three noreceip flags and faxCoverPage are forced to false
		// instead of copied. sendToPrimaryContOnly is not copied either and keeps its field
		// default of true.
		if (GlobalController.hasMM()) {
			setNoreceip_dontprompt(sendSet.isNoreceip_dontprompt());
			setNoreceip_mailme(sendSet.isNoreceip_mailme());
			setNoreceip_print(sendSet.isNoreceip_print());
			setFaxCoverPage(sendSet.isFaxCoverPage());
			setSendToPrimaryContOnly(sendSet.isSendToPrimaryContOnly());
		} else {
			setNoreceip_dontprompt(false);
			setNoreceip_mailme(false);
			setNoreceip_print(false);
			setFaxCoverPage(false);
		}

	}


	public List<NOMSContact> getStringToContact(List<String> contactsAsStrings) {
		List<NOMSContact> retArr = new ArrayList<>();
		for (String email : contactsAsStrings) {
			// entries without "@" are group names
			if (email.indexOf("@") == -1) {
				retArr.add(new NOMSContact(0L, email, "group", email));
			} else {
				retArr.add(new NOMSContact(0L, email, "custom", email));
			}
		}
		return retArr;
	}

	// Appends through getEmailTo(), so any list passed to setEmailTo must be non-null and mutable.
	public void AddToContact(NOMSContact contact) {
		this.getEmailTo().add(contact);
	}

	// A semicolon anywhere wins over commas, so "a@x;b@x,c@x" yields "a@x" and "b@x,c@x"; parts
	// are trimmed.
	public void addStringtoContact(String toStr, String type) throws Exception {
		String[] arrStr;
		// String.split drops trailing empty parts, so "a@x;" gives only one contact.
		if (toStr.contains(";")) {
			arrStr = toStr.split(";");
		} else {
			arrStr = toStr.split(",");
		}
		for (String email : arrStr) {
			email = email.trim();
			// type is compared case-sensitively. "fax" entries also go into emailTo, typed
			// "customfax" whether or not they contain "@". Any other type than "to", "fax" or
			// "cc", for example "BCC", lands in emailBcc, and a null type throws
			// NullPointerException.
			if (type.equals("to")) {
				AddToContact(convertStringtoContact(email));
			} else if (type.equals("fax")) {
				AddToContact(new NOMSContact(0L, email, "customfax", email));
			} else if (type.equals("cc")) {
				AddCcContact(convertStringtoContact(email));
			} else {
				AddBccContact(convertStringtoContact(email));
			}
		}
	}

	// Uses the same "@" rule as getStringToContact, applied to one entry that addStringtoContact
	// has already trimmed.
	private NOMSContact convertStringtoContact(String currStr) {
		if (currStr.indexOf("@") == -1) {
			return new NOMSContact(0L, currStr, "group", currStr);
		}
		return new NOMSContact(0L, currStr, "custom", currStr);
	}

	public void AddCcContact(NOMSContact contact) {
		this.getEmailCc().add(contact);
	}

	public void AddBccContact(NOMSContact contact) {
		this.getEmailBcc().add(contact);
	}


	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}


	// These JsonProperty annotations fix the JSON key names of the three recipient lists to match
	// the field names.
	@JsonProperty("emailTo")
	public List<NOMSContact> getEmailTo() {
		return emailTo;
	}

	public void setEmailTo(List<NOMSContact> emailTo) {
		this.emailTo = emailTo;
	}

	@JsonProperty("emailCc")
	public List<NOMSContact> getEmailCc() {
		return emailCc;
	}

	public void setEmailCc(List<NOMSContact> emailCc) {
		this.emailCc = emailCc;
	}

	@JsonProperty("emailBcc")
	public List<NOMSContact> getEmailBcc() {
		return emailBcc;
	}

	public void setEmailBcc(List<NOMSContact> emailBcc) {
		this.emailBcc = emailBcc;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailMessage() {
		return emailMessage;
	}

	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}


	public boolean isHtml() {
		return html;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public boolean isRequestReceipt() {
		return requestReceipt;
	}

	public void setRequestReceipt(boolean requestReceipt) {
		this.requestReceipt = requestReceipt;
	}

	public boolean isZipped() {
		return zipped;
	}

	public void setZipped(boolean zipped) {
		this.zipped = zipped;
	}

	public boolean isAppear() {
		return appear;
	}

	public void setAppear(boolean appear) {
		this.appear = appear;
	}

	public boolean isSubjectChanged() {
		return subjectChanged;
	}

	public void setSubjectChanged(boolean subjectChanged) {
		this.subjectChanged = subjectChanged;
	}

	public boolean isMsgChanged() {
		return msgChanged;
	}

	public void setMsgChanged(boolean msgChanged) {
		this.msgChanged = msgChanged;
	}


	public boolean isNoreceip_mailme() {
		return noreceip_mailme;
	}

	public void setNoreceip_mailme(boolean noreceip_mailme) {
		this.noreceip_mailme = noreceip_mailme;
	}

	public boolean isNoreceip_print() {
		return noreceip_print;
	}

	public void setNoreceip_print(boolean noreceip_print) {
		this.noreceip_print = noreceip_print;
	}

	public boolean isNoreceip_dontprompt() {
		return noreceip_dontprompt;
	}

	public void setNoreceip_dontprompt(boolean noreceip_dontprompt) {
		this.noreceip_dontprompt = noreceip_dontprompt;
	}

	public boolean isFaxCoverPage() {
		return faxCoverPage;
	}

	public void setFaxCoverPage(boolean faxCoverPage) {
		this.faxCoverPage = faxCoverPage;
	}

	public String getEmailFooter() {
		return emailFooter;
	}

	public void setEmailFooter(String emailFooter) {
		this.emailFooter = emailFooter;
	}


	public NOMSContact getFrom() {
		return from;
	}

	public void setFrom(NOMSContact from) {
		this.from = from;
	}


	public String getConfiguredMessagePart() {
		return configuredMessagePart;
	}


	public void setConfiguredMessagePart(String configuredMessagePart) {
		this.configuredMessagePart = configuredMessagePart;
	}

	public boolean isSendToPrimaryContOnly() {
		return sendToPrimaryContOnly;
	}
	public void setSendToPrimaryContOnly(boolean sendToPrimaryContOnly) {
		this.sendToPrimaryContOnly = sendToPrimaryContOnly;
	}
}
