/*
 * Builds an HTML table that summarizes a report run, with one block of rows per run item, writes
 * it to a file in the run's working directory and emails it to the user who executed the run.
 * sendLog drives the flow. prepareLogMsg appends rows to the shared logMsg string through
 * writeLoghtmLine, prepareMsgFile writes that string to disk, and the file becomes the HTML body
 * of a SendEmail. Nothing resets logMsg, so a second sendLog on the same instance appends a second
 * document after the first. The executing user's settings choose between sending through a mail
 * client and sending over SMTP.
 */
package com.draradex.noms.app.helpers;

import com.draradex.core.defines.AdminLogLine;
import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.send.SendEmail;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import models.bps.BP;
import models.reports.ReportType;
import models.reports.configs.BDistributeArchive;
import models.reports.configs.BDistributePrint;
import models.reports.run.ReportRun;
import models.reports.run.RunItem;
import models.users.User;

public class EmailLog {

	/**
	 * File name relative to the run's working directory; each send overwrites the same file.
	 */
	public static final String LOGMSGFILE = "logmsg.txt";
	/**
	 * Accumulates the HTML document; it starts empty and is only ever appended to, except through
	 * setLogMsg.
	 */
	String logMsg = "";
	ReportRun reportRun;
	User execUser;

	/**
	 * The executing user comes from the run's getExecutedby and serves as the recipient, the
	 * fallback sender and the source of the send settings.
	 */
	public EmailLog (ReportRun reportRun){
		this.setReportRun(reportRun);
		this.setExecUser(this.getReportRun().getExecutedby());
	}

  /**
   * The message must be built before prepareMsgFile runs, because that method writes whatever
   * logMsg holds at the time. Any exception is printed and the method returns normally, so callers
   * cannot tell whether the mail went out.
   */
  public void sendLog() {
    String sendType = "default";
    boolean mailClientOpen = false;

    try {
			this.getReportRun().logger().debug("PrepareMSG");
			this.prepareLogMsg();

			this.getReportRun().logger().debug("Prepare for sending log");

			SendEmail mySendEmail = new SendEmail(this.getReportRun().logger());

      // The sender comes from the run default's send set; when that is null, a custom contact with
      // id 0 is built from the executing user's display name and email.
      NOMSContact fromCont = this.getReportRun().getDefault().getBDistribute().getSendSet().getFrom();
			if (fromCont == null){
				mySendEmail.setFrom(new NOMSContact(0l, this.getExecUser().getDisplayName(), "custom", this.getExecUser().getEmail()));
			}else{
        List<NOMSContact> contsList =
                fromCont.convertToCustomContact(null, this.getExecUser());
        // An empty converted list leaves the sender unset here, and only the first converted
        // contact is used.
        if (contsList.size() > 0){
          mySendEmail.setFrom(contsList.get(0));
        }
			}
			// The only recipient is always the executing user, whatever the sender is.
			mySendEmail.AddRecTo(new NOMSContact(0l, this.getExecUser().getDisplayName(), "custom", this.getExecUser().getEmail()));
      // The single S prints milliseconds unpadded, so 7 ms appears as ":7" rather than ":007".
      SimpleDateFormat simpleDateFormat =
              new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss:S");
			mySendEmail.setSubject("B2Win Suite Enterprise Run Log: " + simpleDateFormat.format(this.getReportRun().getTimestart()));
			mySendEmail.setBodyAsFile(this.prepareMsgFile());
			mySendEmail.setHtml(true);

      // Two different send-type fields are read: the user's own getSendType picks client versus
      // SMTP, and the settings' getSendType picks SMTP with a null user when it is "default",
      // otherwise SMTP with this user.
      sendType = this.getExecUser().getSendType();
      if (sendType.equals("client")) {
          mailClientOpen = this.getExecUser().getMailClientMode();
          mySendEmail.SendUsingClient(reportRun.getData().getIpAddress(),
                  this.getExecUser(), mailClientOpen, false);
      } else {
        if (this.getExecUser().getSettings().getSendType().equals("default")) {
          mySendEmail.SendSMTP(null, false);
        }else{
          mySendEmail.SendSMTP(this.getExecUser(), false);
        }
      }

      this.getReportRun().logger().debug("Finished sending the log");
    }catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites LOGMSGFILE in the working dir with the current logMsg. Errors while opening,
	 * writing or closing reach the caller. The returned
	 * NOMSFile always points at that path.
	 */
	private NOMSFile prepareMsgFile() throws IOException{
    BufferedWriter msgFile = null;

    try {
			msgFile = new BufferedWriter(new FileWriter(FileHelper.combine(this.getReportRun().getWorkingDir(), LOGMSGFILE)));
			msgFile.write(this.getLogMsg());
    }catch (IOException e) {
      throw e;
    } finally {
      // msgFile stays null when opening the writer fails, so the close is skipped and the original
      // exception propagates.
      if (msgFile != null) {
				msgFile.close();
			}
		}

		// The path is rebuilt the same way as above, so the returned file refers to what was just
		// written.
		NOMSFile nomsfile = new NOMSFile(0l, FileHelper.combine(this.getReportRun().getWorkingDir(), LOGMSGFILE), LOGMSGFILE, true, false);

		return nomsfile;
	}
	
	/**
	 * Walks the run items in order. Items that are neither finished nor skipped are only logged at
	 * debug level and get no rows. Each other item gets a heading row, an optional row for getBp's
	 * code, then either a status row or its distribution rows, warnings, main document and
	 * attachments, and finally a divider. The header is opened first and the table, body and
	 * document are closed at the end.
	 */
	private void prepareLogMsg(){
    List<Integer> warningLinesInd = new ArrayList<Integer>();

		this.getReportRun().logger().debug("IN");
		List<RunItem> runItemList = this.getReportRun().getRunItems();
		this.getReportRun().logger().debug("Build Email Log - RunItem no. is " + runItemList.size());

    // Read once and shared by every item's heading row.
    ReportType reportType = reportRun.getDefault().getReportType();

		this.addHtmlHeader();	

		for (int i = 0 ; i < runItemList.size() ; i++){
			RunItem runItem = runItemList.get(i);
			// The indices point into the current item's log lines, so keeping them would apply one
			// item's indices to another item's list.
			warningLinesInd = new ArrayList<Integer>();  //clean the list
			// A skipped item passes this check even when it is not finished.
			if (!runItem.isFinished() && !runItem.getStatus().equals("skipped")){
				this.getReportRun().logger().debug("RunItem id " + runItem.getId() + " was NOT finished");
			}else{
				this.getReportRun().logger().debug("Log reading RunItem ID = " + runItem.getId());

        // The heading row uses the report type name, then the report name, then "Main value". Every
        // branch shows "NO VALUE" when firstpagekey is absent.
        if (reportType != null && !reportType.getName().isEmpty()) {
          if (runItem.getBDist().getKeys().getByName("firstpagekey") != null) {
            this.writeLoghtmLine(escapeHtml(reportType.getName()), "", runItem.getBDist().getKeys().getByName("firstpagekey").getValue(), "");
          } else {
            this.writeLoghtmLine(escapeHtml(reportType.getName()), "", "NO VALUE", "");
          }

        } else if (this.getReportRun().getReportName() != null) {
          writeLoghtmLine(escapeHtml(reportRun.getReportName()), "", runItem.getBDist().getKeys().getByName("firstpagekey") != null ? runItem.getBDist().getKeys().getByName("firstpagekey").getValue() : "NO VALUE", "");

        } else {
          this.writeLoghtmLine("Main value", "", runItem.getBDist().getKeys().getByName("firstpagekey") != null ? runItem.getBDist().getKeys().getByName("firstpagekey").getValue() : "NO VALUE", "");
        }

        BP bp = runItem.getExtra().getBp();
				if (bp != null) this.writeLoghtmLine("Business Partner", "", bp.getCode(), "");

				// Aborted and skipped items get a single status row and none of the log, warning,
				// main document or attachment rows.
				if (runItem.getStatus().equals("aborted")){
					this.writeLoghtmLine("Aborted", "", "", "");
				}else if (runItem.getStatus().equals("skipped")){
					this.writeLoghtmLine("Skipped", "", "", "");
				}else{
					//Populate all the LogLines to the logLines list
					List<AdminLogLine> adminLogLines = runItem.getAdminLog().getLogLines(); 
					String adminType = "";

					String errorSign = "";
					String errorStr = "";
					// Per item, a failed conversion message is held here until the Main Document
					// row is written.
					String conversionLogMsg = "";
					for (int indx = 0; indx < adminLogLines.size(); indx++){
						String adminStatus = adminLogLines.get(indx).getStatus();
						adminType = adminLogLines.get(indx).getType();
						// Only unresolved success or failed lines produce distribution rows; a
						// failed line sets the X sign and carries its message into the red last
						// column.
						if ((adminStatus.equals("success") || adminStatus.equals("failed"))  &&  !adminLogLines.get(indx).isResolved()){
							//Unresolved failed or succeeded line
							if (adminStatus.equals("failed")){
								errorSign = "X";
								errorStr = adminLogLines.get(indx).getMsg();
							}else{
								errorSign = "";
								errorStr = "";
							}
				
							// A log type that matches no case writes nothing.
							switch(adminType){
							
							// The To row comes first, and cc and bcc rows appear under it only
							// when the line did not fail. Without a To list, cc becomes the
							// heading row with bcc indented beneath it. For example, empty To and
							// Cc with one Bcc address yields a single "Email bcc" row.
							case "email": if (runItem.getBDist().getSendSet().getEmailTo() != null &&
                                runItem.getBDist().getSendSet().getEmailTo().size() > 0){
								this.writeLoghtmLine("Email to", errorSign, NOMSContact.getEmailStringList(runItem.getBDist().getSendSet().getEmailTo()), errorStr);
								if (errorSign.isEmpty()){
									if (runItem.getBDist().getSendSet().getEmailCc() != null &&
                                    runItem.getBDist().getSendSet().getEmailCc().size() > 0){
										// The leading non-breaking spaces indent the label and
										// pass through unescaped because col1 is raw HTML.
										this.writeLoghtmLine("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;cc", errorSign, NOMSContact.getEmailStringList(runItem.getBDist().getSendSet().getEmailCc()), errorStr);
									}
									if (runItem.getBDist().getSendSet().getEmailBcc() != null &&
                                    runItem.getBDist().getSendSet().getEmailBcc().size() > 0){
										this.writeLoghtmLine("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;bcc", errorSign, NOMSContact.getEmailStringList(runItem.getBDist().getSendSet().getEmailBcc()), errorStr);
									}
								}
							}
															else{
								if (runItem.getBDist().getSendSet().getEmailCc() != null &&
                                !runItem.getBDist().getSendSet().getEmailCc().isEmpty()){
									this.writeLoghtmLine("Email cc", errorSign, NOMSContact.getEmailStringList(runItem.getBDist().getSendSet().getEmailCc()), errorStr);
									if (runItem.getBDist().getSendSet().getEmailBcc() != null &&
                                    !runItem.getBDist().getSendSet().getEmailBcc().isEmpty()){
										this.writeLoghtmLine("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;bcc", errorSign, NOMSContact.getEmailStringList(runItem.getBDist().getSendSet().getEmailBcc()), errorStr);
									}
								}else{
									if (runItem.getBDist().getSendSet().getEmailBcc() != null &&
                                    !runItem.getBDist().getSendSet().getEmailBcc().isEmpty()){
										this.writeLoghtmLine("Email bcc", errorSign, NOMSContact.getEmailStringList(runItem.getBDist().getSendSet().getEmailBcc()), errorStr);
									}
								}
							}
							break;
							// The fax row reads the email To list and formats it with
							// getFaxStringList.
							case "fax": if (runItem.getBDist().getSendSet().getEmailTo() != null &&
                                !runItem.getBDist().getSendSet().getEmailTo().isEmpty()){
                this.writeLoghtmLine("Fax to", errorSign, NOMSContact.getFaxStringList(runItem.getBDist().getSendSet().getEmailTo()), errorStr);
							}
							break;
							// Mail me and mail boss rows take their address from the executing
							// user and that user's supervisor setting, not from the run item.
							case "mailme": this.writeLoghtmLine("Mail me", errorSign, this.execUser.getEmail(), errorStr);
							break;
              case "mailboss": this.writeLoghtmLine("Mail boss", errorSign, this.execUser.getSettings().
                      getSupervisorEmail(), errorStr);
                break;
							// The log line's index id selects which configured archive the row
							// describes; the type text is escaped because col1 is written raw.
							case "archives": BDistributeArchive bDistArch = runItem.getBDist().getArchives().get((int)adminLogLines.get(indx).getIndexid());
 											 this.writeLoghtmLine(escapeHtml("Archive on " + bDistArch.getType()), errorSign, bDistArch.getLogData(), errorStr);
                break;
							case "dmsarchives": BDistributeArchive dmsArch = runItem.getBDist().getDmsList().get((int)adminLogLines.get(indx).getIndexid());
												this.writeLoghtmLine(escapeHtml(dmsArch.getType()), errorSign, dmsArch.getLogData(), errorStr);
                							break;
							case "attachments": //attachments are listed separately below
							break;
              case "loadingdata":
                if (!errorSign.isEmpty()) {
                  writeLoghtmLine("Load configuration", errorSign, "", errorStr);
                }
                break;
              // A failed conversion writes no row here; the message is kept for the Main Document
              // row, and if several conversion lines fail, the last one wins.
              case "conversion":	//If there is a problem with the main document conversion - need to show a message
								if (!errorSign.isEmpty()){
									conversionLogMsg = errorStr;
								}
							break;
							case "prints" :  BDistributePrint print = runItem.getBDist().getPrints().get((int)adminLogLines.get(indx).getIndexid());
  										this.writeLoghtmLine("Print", errorSign, "to " + print.getPrinter().getPrinterName() + " with " + print.getCopies() + " copies", errorStr);
              			break;
              case "uiprint" :  BDistributePrint uiPrint = runItem.getExtra().getUiPrintList().get((int)adminLogLines.get(indx).getIndexid());
                this.writeLoghtmLine("Print", errorSign, "to " + uiPrint.getPrinter().getPrinterName() + " with " + uiPrint.getCopies() + " copies", errorStr);
                break;
							}

                
						}else if (adminLogLines.get(indx).getStatus().equals("warning")){
							//Add an index to the warningLinesInd
							warningLinesInd.add(indx);
						}
					}

					// Spacer rows pass a literal "&nbsp;", which writeLoghtmLine leaves unescaped
					// in col3.
					this.writeLoghtmLine("&nbsp;", "", "&nbsp;", "");   //write empty line
					
					//write Warnings
					if (!warningLinesInd.isEmpty()){
						// Each warning row shows the escaped log type in the first column and the
						// message in the escaped third column.
						this.writeLoghtmLine("Warnings", "", "", "");
						for(int adminIndx = 0 ; adminIndx < warningLinesInd.size() ; adminIndx++){
							//WRITE the warning
							this.writeLoghtmLine(escapeHtml(adminLogLines.get(warningLinesInd.get(adminIndx)).getType()), "", adminLogLines.get(warningLinesInd.get(adminIndx)).getMsg(), "");
						}
						this.writeLoghtmLine("&nbsp;", "", "&nbsp;", "");   //write empty line						
					}
					
					// The Main Document row is marked X with the conversion message only when a
					// conversion line failed.
					if (conversionLogMsg.isEmpty()){
						this.writeLoghtmLine("Main Document", "", runItem.getExtra().getFileName(), "");
					}else{
						this.writeLoghtmLine("Main Document", "X", runItem.getExtra().getFileName(), conversionLogMsg);
					}
						
					this.writeLoghtmLine("&nbsp;", "", "&nbsp;", "");   //write empty line
					
					//write attach
					List<NOMSFile> attList = runItem.getExtra().getAttachContainer().getAttachments();
					// Attachments with a status other than the three checked below produce no row;
					// the status text is only logged.
					if (!attList.isEmpty()){
						this.writeLoghtmLine("&nbsp;", "", "&nbsp;", "");   //write empty line
						this.writeLoghtmLine("Attachments", "", "", "");
						for(NOMSFile file : attList){
							runItem.logger().debug("Log Attach Status " + file.getStatus());
							if (file.getStatus().equals("exist")){
								this.writeLoghtmLine("", "", file.getFileName(), "");
							}else if (file.getStatus().equals("not exist")) {
								this.writeLoghtmLine("", "", file.getFileName(),"File not found");
							}
							else if (file.getStatus().equals("not safe")) {
								this.writeLoghtmLine("", "", file.getFileName(),"You can't use this file");
							}
						}
					}
				}
				this.writeLoghtmLine("&nbsp;", "", "&nbsp;", "");
				// The horizontal rule is appended directly so that it can span all four columns,
				// which writeLoghtmLine cannot do.
				logMsg = logMsg + "<tr>\t<td colspan=\"4\">\t<hr>\t</td>\t</tr>\n";
				this.writeLoghtmLine("&nbsp;", "", "&nbsp;", "");	
			}
		}

    // These close the table, body and document that addHtmlHeader opened.
    logMsg += "</table>\n";
		logMsg = logMsg + "</body>\n";
		logMsg = logMsg + "</HTML>\n"; 
	}
	
	/**
	 * col1 and col2 are written as raw HTML, so callers escape any text they pass there. col3 is
	 * escaped unless it is exactly "&nbsp;", and col4 is always escaped. The first cell is red
	 * only if col1 also contains "Error".
	 */
	private void writeLoghtmLine(String col1, String col2, String col3, String col4){

		// The red style is set only when col2 is "X" and col4 is non-empty, so a failure with an
		// empty message stays uncoloured.
		String errorStyle = "";
		
		logMsg += "<tr>\n";
		
		//Mark an error row in red
		if ((!col4.isEmpty() && col2.equals("X"))){
			col2 = "X";
			errorStyle = "  style=\"color: #FF0000\"";
		}
	    
		if (col1.contains("Error")){
			logMsg += "<td"+errorStyle+">" + col1 + "</td>\n";
		}else{
			logMsg += "<td>" + col1 + "</td>\n";
		}

		// col2 is padded on both sides with non-breaking spaces so that the X sign is separated
		// from its neighbours.
		logMsg += "<td>&nbsp;&nbsp;" + col2 + "&nbsp;&nbsp;</td>\n";
		// Escaping "&nbsp;" would print the text "&amp;nbsp;" instead of a blank.
		String cell3 = "&nbsp;".equals(col3) ? col3 : escapeHtml(col3);
		logMsg += "<td>" + cell3 + "&nbsp;&nbsp;</td>\n";
		//The last column is red on an error
		logMsg += "<td" + errorStyle + ">" + escapeHtml(col4) + "</td>\n";
		// No newline follows the closing tag, so consecutive rows share a line in the output.
		logMsg += "</tr>";
	}

	/**
	 * Escapes the five HTML-special characters and returns null for null. For example, a<b & "c"
	 * becomes a&lt;b &amp; &quot;c&quot;. Input that is already escaped gets escaped a second
	 * time.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// The builder starts at the input length and grows as entities expand it.
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Opens the document, body and table; it must run before any row is appended, and the closing
	 * tags come at the end of prepareLogMsg.
	 */
	private void addHtmlHeader(){
		logMsg += "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"\n";
    logMsg += "\t\t\t\t  \"http://www.w3.org/TR/html4/loose.dtd\">\n";
    logMsg += "<HTML>\n";
    logMsg += "<head>\n";
    logMsg += "         <title>Mail</title>\n";
    logMsg += "</head>\n";
    logMsg += "<body>\n";
    logMsg += "<table border=\"0\" style=\"font-family: arial;\">\n";
	}

	public ReportRun getReportRun() {
		return reportRun;
	}

	public void setReportRun(ReportRun reportRun) {
		this.reportRun = reportRun;
	}

	public User getExecUser() {
		return execUser;
	}

	public void setExecUser(User execUser) {
		this.execUser = execUser;
	}

	public String getLogMsg() {
		return logMsg;
	}

	/**
	 * Replacing logMsg changes what the next file write sends, and prepareLogMsg appends after
	 * whatever is set here.
	 */
	public void setLogMsg(String logMsg) {
		this.logMsg = logMsg;
	}
	
}
