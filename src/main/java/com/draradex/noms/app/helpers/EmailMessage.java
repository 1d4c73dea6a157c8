package com.draradex.noms.app.helpers;

import models.Company;
import models.bps.BP;
import models.reports.LangMessage;
import models.reports.configs.BDistributeSend;
import models.reports.run.ReportRun;
import models.reports.run.RunItem;
import models.users.User;
import models.users.UserClientFooterType;

/**
 * All state is static and shared, and init overwrites it on each call. getEmailMsg returns
 * whatever the last init produced.
 */
public class EmailMessage {
	
	private static String subject;
	private static String message;
	private static String footer = "";
	private static boolean html;
	private static User executedby = null;
		
	public static void init(RunItem runItem, User currUser){
		
		boolean htmlMsg = false;
		boolean htmlFooter = false;
		
		BDistributeSend sendDist = null;
		ReportRun repRun = runItem.getReportRun();
		// Reset on every call so the footer, message and HTML flag of a previous item do not carry
		// over.
		footer = "";
		executedby = currUser;

		message = null;
		setHtml(false);
		
			//Get current email configuration of subject and message
			sendDist = runItem.getBDist().getSendSet();
			
			subject = sendDist.getEmailSubject();
			//If subject is empty put report name instead of it
			if (subject == null ||  subject.isEmpty()){
				// An empty or missing subject falls back to the report name.
				subject = runItem.getReportRun().getReport().getName();
			}
			
			//Phase 1 - Generate Message
			htmlMsg = generateMsg(runItem);
			
			//Phase 2 - Generate Footer
			if (currUser.getSettings().getMailClientFooter() == null  || currUser.getSettings().getMailClientFooter().equals(UserClientFooterType.Suite)){
				//footer should be generated from Suite
				htmlFooter = generateFooter(repRun);
			}

			//Phase 3 - Check messages if should be in HTML or text
			if (htmlMsg == true){
				//SET HTML for the email message
				setHtml(true);
				
				// Both parts must use the same format. A plain footer inside an HTML message has
				// its newlines turned into <br/>.
				if (!htmlFooter) {
					footer = footer.replace("\n", "<br/>");
				}
			}else{	
				if (htmlFooter) {
					repRun.logger().debug("Footer is html.. Convert message to html");
					setHtml(true);
					// An HTML footer forces the whole mail to HTML, so "Hi\nBye" becomes
					// "Hi<br/>Bye".
					message = message.replace("\n", "<br/>");
				}
			}
			//Return it to the configuration of the runItem
			
			runItem.getBDist().getSendSet().setEmailSubject(subject);
			//Set the long message - with the merge codes
			runItem.getBDist().getSendSet().setEmailMessage(EmailMessage.getEmailMsg());
			runItem.getBDist().getSendSet().setEmailFooter(footer);
			runItem.getBDist().getSendSet().setHtml(EmailMessage.isHtml());
			
			// Persists the subject, message, footer and HTML flag written back above.
			runItem.save();
			
	}
	
	/**
	 * The language comes from the BP's language code, else from the run's lang id. With a language
	 * message the result is body1, the configured part and body2, each followed by a newline, with
	 * empty parts skipped.
	 */
	private static boolean generateMsg(RunItem runItem){
		
		String defaultMsg = "Hello,\n\nPlease find attached report\n\nRegards,\n";

		boolean htmlMsg = false;
		
		String mergcMsg = "";
		boolean isMergcMsgHtml = false;
		
		//Get default
		mergcMsg = runItem.getBDist().getSendSet().getConfiguredMessagePart();
		isMergcMsgHtml = runItem.getBDist().getSendSet().isHtml();
				
		String langId = null;
		BP currBP = runItem.getExtra().getBp();
		LangMessage langMsg = null;
		if (currBP != null && currBP.getLanguage() != null){
			//Current BP is exist, and it contains language
			runItem.logger().debug("Get message language from BP, " + currBP.getLanguage().getCode());
			langMsg = LangMessage.getMessageByLang(currBP.getLanguage().getCode());
		}else{
			runItem.logger().debug("Get message language from ReportRun," + runItem.getReportRun().getLangId());
			langId = runItem.getReportRun().getLangId();
			if (langId != null && !langId.isEmpty()){
				langMsg = LangMessage.getMessageByLangId(langId);
			}
		}

		if (langMsg == null) {
			//Cant get language message
			if (mergcMsg != null && !mergcMsg.isEmpty()){
				//Configured message exist, Use it
				message = mergcMsg;
				htmlMsg = isMergcMsgHtml;
			}else{
				//using the default message on this place
				runItem.logger().info("Language is not set, get the default message");
				message = defaultMsg;
			}
		}else{
			message = "";
			if (langMsg.getBody1() != null && !langMsg.getBody1().isEmpty()) {
				message = langMsg.getBody1() + "\n";
			}
			if (mergcMsg != null && !mergcMsg.isEmpty()) {
				message += mergcMsg + "\n";
			}
			if (langMsg.getBody2() != null && !langMsg.getBody2().isEmpty()) {
				message += langMsg.getBody2() + "\n";
			}

			htmlMsg = langMsg.isHtml();
			if (isMergcMsgHtml){
				// A configured HTML part makes the whole message HTML even if the language message
				// is plain.
				htmlMsg = true;
			}
		}
		
		return htmlMsg;
		
	}
	
	/**
	 * The footer source is tried in order: user settings footer, company footer, then the user's
	 * name and company address. The last source is always plain text.
	 */
	private static boolean generateFooter(ReportRun repRun){
		boolean htmlFooter = false;
		
		if (executedby == null) repRun.logger().debug("user is null");
		
		if (executedby.getSettings() == null) repRun.logger().debug("user settings are null");
		
		//Step 1 - take it from the user settings
		if (executedby.getSettings().getFooter() != null && !executedby.getSettings().getFooter().isEmpty()){
			//Info from user settings
			footer = executedby.getSettings().getFooter();
			htmlFooter = executedby.getSettings().isHtmlFooter();
		}else {
			//Step 2 - take it from the company
			Company currComp = repRun.getCompanyObject();
				if (currComp != null && currComp.getFooter() != null && !currComp.getFooter().isEmpty()){
				footer = currComp.getFooter();
				htmlFooter = currComp.isHtml();
			}else{
				//Step 3 - take it from the user info
				footer = executedby.getFirstname() != null ? executedby.getFirstname() : "";
				// Without a last name no newline is added, and the address directly follows the
				// first name.
				if (((executedby.getLastname() != null) && (executedby.getFirstname() != null))){
					footer += " " + executedby.getLastname() + "\n";
				}
				if (currComp != null && currComp.getAddress() != null){
					footer += currComp.getAddress();
				}
			}
		}
		
		return htmlFooter;
	}
	
	/**
	 * Message and footer are joined by <br/> in HTML mode and by a newline otherwise.
	 */
	public static String getEmailMsg(){
		
		if (isHtml() == true){
			return (message + "<br/>" + footer);
		}
		
		return (message + "\n" + footer);
	}

	public static String getFooter() {
		return footer;
	}

	public static void setFooter(String footer) {
		EmailMessage.footer = footer;
	}
	
	public static String getSubject() {
		return subject;
	}
	
	public static void setSubject(String subject) {
		EmailMessage.subject = subject;
	}
	
	public static String getMessage() {
		return message;
	}
	
	public static void setMessage(String message) {
		EmailMessage.message = message;
	}

	public static boolean isHtml() {
		return html;
	}

	public static void setHtml(boolean html) {
		EmailMessage.html = html;
	}
	
}
