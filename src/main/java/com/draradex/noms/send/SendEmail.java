/*
 * Builds one outgoing email (sender, recipients, subject, body text or body file, attachments,
 * priority and receipt flag) and delivers it either over SMTP through JavaMail or as a "sendmail"
 * request to the user's connected desktop client. Callers create an instance with a logger, fill
 * it through the setters and Add methods, then call SendSMTP or SendUsingClient. SendSMTP resolves
 * SMTP settings in initSession, which may also fill in the sender, then builds a multipart MIME
 * message and sends it, retrying on timeouts. SendUsingClient packs the same fields into request
 * parameters, waits for the client's acknowledgement and keeps any warnings it returns.
 */
package com.draradex.noms.send;

import com.draradex.core.exceptions.ClientOfflineException;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.NOMSContact;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.app.system.FileSystemSecurity;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;
import com.draradex.noms.websocket.helpers.ServerHelpers;
import com.sun.mail.util.MailSSLSocketFactory;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import models.system.SettingProperty;
import models.system.StoredFile;
import models.users.User;
import models.users.UserClient;
import models.users.UserClientFooterType;

import org.jetbrains.annotations.NotNull;

import play.Logger;

/**
 * Holds per-message state plus the retry counter and start time used while sending, so a second
 * SendSMTP on the same instance resets values that a still-running background send reads.
 */
public class SendEmail {
    
    /**
     * Static logger used only for SMTP error reports; the per-instance logger supplied by the
     * caller gets the progress messages.
     */
    private static final Logger.ALogger playLogger = Logger.of(SendEmail.class);
    private org.slf4j.Logger logger;
    /**
     * Set at the start of SendSMTP and read by sendMessage to report how long the send took,
     * including any retry waits.
     */
    private long startTime;

    /**
     * Stays null until a caller sets it or initSession fills it from the chosen SMTP settings
     * source.
     */
    private NOMSContact from;
    private List<NOMSContact> to;
    private List<NOMSContact> cc;
    private List<NOMSContact> bcc;
    private String subject;
    /**
     * When non-null, the SMTP path reads this file into body, and the client path sends a download
     * link for it instead of the body text.
     */
    private NOMSFile bodyAsFile;
    private String body;
    private List<NOMSFile> attachmentsFiles;
    /**
     * Only the exact strings "high" and "low" change the SMTP headers; the client path forwards
     * the raw string.
     */
    private String priority;
    private boolean requestReceipt;
    private boolean html;

    /**
     * Value holder filled inside initSession; its toString leaves out the password, so the
     * settings can be logged as they are.
     */
    public static class SmtpSettings {
        @Override
        public String toString() {
            return "SendEmail.SmtpSettings(using=" + this.getUsing() + ", smtpHost=" + this.getSmtpHost() + ", username=" + this.getUsername() + ", smtpPort=" + this.getSmtpPort() + ", smtpAuth=" + this.isSmtpAuth() + ", smtpSSL=" + this.isSmtpSSL() + ", smtpTls=" + this.isSmtpTls() + ")";
        }

        public String getUsing() {
            return this.using;
        }

        public String getSmtpHost() {
            return this.smtpHost;
        }

        public String getUsername() {
            return this.username;
        }

        public String getPassword() {
            return this.password;
        }

        public int getSmtpPort() {
            return this.smtpPort;
        }

        public boolean isSmtpAuth() {
            return this.smtpAuth;
        }

        public boolean isSmtpSSL() {
            return this.smtpSSL;
        }

        public boolean isSmtpTls() {
            return this.smtpTls;
        }

        public void setUsing(String using) {
            this.using = using;
        }

        public void setSmtpHost(String smtpHost) {
            this.smtpHost = smtpHost;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSmtpPort(int smtpPort) {
            this.smtpPort = smtpPort;
        }

        public void setSmtpAuth(boolean smtpAuth) {
            this.smtpAuth = smtpAuth;
        }

        public void setSmtpSSL(boolean smtpSSL) {
            this.smtpSSL = smtpSSL;
        }

        public void setSmtpTls(boolean smtpTls) {
            this.smtpTls = smtpTls;
        }
        /**
         * Label naming which source the settings came from, used only in the log line.
         */
        private String using;
        private String smtpHost;
        private String username;
        private String password;
        /**
         * Zero when unset; the user-profile branch rejects a zero port, but the other branches do
         * not check it.
         */
        private int smtpPort;
        private boolean smtpAuth;
        private boolean smtpSSL;
        private boolean smtpTls;
    }

    /**
     * Starts empty; replaced by the client's warning list after a successful client send.
     */
    private List<String> warnings = new ArrayList<>();

    /**
     * Reset to 0 by SendSMTP before each send and incremented by sendMessage on each timeout
     * retry, so the starting value of 3 is never used for counting.
     */
    private int retry = 3;

    /**
     * Hidden so that every instance is built with a logger and the default field values.
     */
    private SendEmail() { }

    /**
     * Starts with empty mutable recipient and attachment lists so the Add methods can append, an
     * empty subject and body, priority "normal", and no sender, leaving initSession free to fill
     * it.
     */
    public SendEmail(org.slf4j.Logger logger) {
        this.setLogger(logger);
        this.setFrom(null);
        this.setTo(new ArrayList<>());
        this.setCc(new ArrayList<>());
        this.setBcc(new ArrayList<>());
        this.setSubject("");
        this.setBody("");
        this.setBodyAsFile(null);
        this.setAttachmentsFiles(new ArrayList<>());
        this.setPriority("normal");
        this.setRequestReceipt(false);
        this.setHtml(false);
    }


    /**
     * Appends without checking for duplicates, so adding the same contact twice lists it twice in
     * the message.
     */
    public void AddRecTo(NOMSContact contact) {
        this.getTo().add(contact);
        this.getLogger().debug("Adding To: {}", contact);
    }

    public void AddRecCc(NOMSContact contact) {
        this.getCc().add(contact);
        this.getLogger().debug("Adding Cc: {}", contact);
    }

    public void AddRecBcc(NOMSContact contact) {
        this.getBcc().add(contact);
        this.getLogger().debug("Adding Bcc: {}", contact);
    }

    public void AddAttachment(StoredFile attachment) {
        this.getAttachmentsFiles().add(new NOMSFile(attachment));
    }

    /**
     * The file gets id 0; onServer later decides in SendUsingClient whether a download link or a
     * local path is sent.
     */
    public void AddAttachment(String filePath, String fileName, boolean onServer, boolean relative) {
        NOMSFile attachment = new NOMSFile(0, filePath, fileName, onServer, relative);
        this.getAttachmentsFiles().add(attachment);
    }
    
    /**
     * Appends every entry of the given list in order.
     */
    public void addAttachmentList(List<NOMSFile> attList) {
        this.getAttachmentsFiles().addAll(attList);
    }

    /**
     * Follows the same choice initSession makes when there are no user SMTP settings: if the
     * system smtpHost setting is empty, the application config host decides, otherwise the setting
     * is re-read and checked. Per-user SMTP settings are not considered here.
     */
    public static boolean hasSmtpConfigured() {
        String globalSmtpHost = SettingProperty.getSettingsString("smtpHost");
        if (globalSmtpHost.isEmpty()) {
            return !AppConfig.mail_smtp_host.isEmpty();
        }
        return !SettingProperty.getSettingsString("smtpHost").isEmpty();
    }

    private void updateFromIfEmpty(String senderName, String senderEmail) {
        if (this.getFrom() == null) {
            this.setFrom(new NOMSContact(0, (!senderName.isEmpty()) ? senderName : senderEmail, "custom", senderEmail));
        }
    }

    /**
     * Chooses SMTP settings in this order: the user's own SMTP when the user is non-null and has
     * send type "usersmtp", then the system settings when they hold an smtpHost, then application
     * config. It fills in a missing sender, checks the host and sender, and returns a JavaMail
     * session built from the properties. It throws a plain Exception when user SMTP lacks a host
     * or port, the host is blank, or no sender address is known.
     */
    @NotNull
    private Session initSession(User user) throws Exception {

        SmtpSettings smtpSettings = new SmtpSettings();

        // A null user, or any other send type, takes the global fallback.
        if (user != null && user.getSettings().getSendType().equals("usersmtp")) {
            // Both a host and a non-zero port are required; either one missing stops the send
            // before any connection is made.
            if (user.getSettings().getSmtpHost().isEmpty() || user.getSettings().getSmtpPort() == 0) {
                throw new Exception("The user choose SendType user SMTP and didn't specify the SMTP Server.");
            }
            // use User SMTP settings
            smtpSettings.using = "User profile: " + user.getUsername();
            smtpSettings.smtpAuth = user.getSettings().isSmtpAuth();
            smtpSettings.smtpSSL = user.getSettings().isSmtpSSL();
            smtpSettings.smtpTls = user.getSettings().isSmtpTls();
            smtpSettings.smtpHost = user.getSettings().getSmtpHost();
            smtpSettings.smtpPort = user.getSettings().getSmtpPort();
            smtpSettings.username = user.getSettings().getSmtpUser();
            smtpSettings.password = user.getSettings().getSmtpPassDecrypted();

            // The sender comes from the user's display name and email, with the email used as the
            // name when the display name is empty.
            this.updateFromIfEmpty(user.getDisplayName(), user.getEmail());
        } else {
            //fallback, gets the settings from Application.conf or SystemSettings.
            String globalSmtpHost = SettingProperty.getSettingsString("smtpHost");
            if (globalSmtpHost.isEmpty()) {
                smtpSettings.using = "Application.conf SMTP";
                //use the application.conf not the updated System Settings
                smtpSettings.smtpAuth = AppConfig.mail_smtp_auth;
                smtpSettings.smtpSSL = AppConfig.mail_smtp_ssl;
                smtpSettings.smtpTls = AppConfig.mail_smtp_starttls_enable;
                smtpSettings.smtpHost = AppConfig.mail_smtp_host;
                smtpSettings.smtpPort = AppConfig.mail_smtp_port;
                smtpSettings.username = AppConfig.mail_smtp_login;
                smtpSettings.password = AppConfig.mail_smtp_password;
                // Here the SMTP login serves as both the sender name and the sender address.
                this.updateFromIfEmpty(smtpSettings.username, smtpSettings.username);
            } else {
                smtpSettings.using = "System Global Settings";
                //use System settings, not application.conf
                smtpSettings.smtpAuth = SettingProperty.getSettingsBoolean("smtpAuth");
                smtpSettings.smtpSSL = SettingProperty.getSettingsBoolean("smtpSSL");
                smtpSettings.smtpTls = SettingProperty.getSettingsBoolean("smtpTls");
                smtpSettings.smtpHost = SettingProperty.getSettingsString("smtpHost");
                // The port falls back to the SMTP port 25 when the setting is absent.
                smtpSettings.smtpPort = SettingProperty.getSettingsInteger("smtpPort", 25);
                smtpSettings.username = SettingProperty.getSettingsString("smtpUser");
                smtpSettings.password = SettingProperty.getSettingsString("smtpPass");

                // This branch takes the sender address and name from separate settings rather than
                // from the login.
                String senderEmail = SettingProperty.getSettingsString("smtpEmail");
                String senderName = SettingProperty.getSettingsString("smtpSenderName");
                this.updateFromIfEmpty(senderName, senderEmail);
            }
        }

        // isBlank also rejects a host made only of whitespace.
        if (smtpSettings.smtpHost.isBlank()) {
            throw new Exception("SMTP sending settings are empty!");
        }

        // Runs after updateFromIfEmpty, so a sender the caller set with an empty address is
        // rejected too.
        if (this.getFrom() == null || this.getFrom().getVal() == null || this.getFrom().getVal().isEmpty()) {
            throw new Exception("The sender is not configured in smtp setttings!");
        }

        this.getLogger().info("SMTP - Sending From: {}, Settings: {} ...", (this.getFrom() != null) ? this.getFrom().address() : "null", smtpSettings);

        Properties props = new Properties();

        // Both timeouts always come from application config, whichever source supplied the server
        // settings.
        props.put("mail.smtp.timeout", AppConfig.mail_smtp_timeout);
        props.put("mail.smtp.connectiontimeout", AppConfig.mail_smtp_connectiontimeout);

        props.put("mail.smtp.host", smtpSettings.smtpHost);
        props.put("mail.smtp.port", smtpSettings.smtpPort);
        // Always set, so STARTTLS is explicitly on or off for every source.
        props.put("mail.smtp.starttls.enable", smtpSettings.smtpTls);

        // The property is added only when true; without it JavaMail does not authenticate, and the
        // Authenticator below is never asked.
        if (smtpSettings.smtpAuth) {
            props.put("mail.smtp.auth", "true");
        }

        // Implicit SSL: the socket factory wraps the connection on the same port as SMTP, and
        // fallback lets JavaMail open a plain socket if that factory cannot be created.
        if (smtpSettings.smtpSSL) {
            props.put("mail.smtp.ssl.enable", "true");
            props.put("mail.smtp.socketFactory.port", smtpSettings.smtpPort);
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.socketFactory.fallback", "true");

            // With this config flag set, a MailSSLSocketFactory instance is placed under
            // mail.smtp.ssl.socketFactory, which JavaMail uses for the SSL connection.
            if (AppConfig.mail_smtp_custom_factory) {
                MailSSLSocketFactory sf = null;
                try {
                    sf = new MailSSLSocketFactory();
                } catch (GeneralSecurityException e) {
                    playLogger.error("SMTP - GeneralSecurityException - " + e.getMessage(), e);
                }
                assert sf != null;
                props.put("mail.smtp.ssl.socketFactory", sf);
            }
        }

        // Returns the username and password chosen above whenever the session needs credentials.
        Session session = Session.getInstance(props, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(smtpSettings.username, smtpSettings.password);
            }
        });
        if (AppConfig.mail_smtp_debug) {
            session.setDebug(true);
        }
        return session;
    }

    /**
     * Order matters: the start time is recorded, initSession may set the sender, retry is reset,
     * then recipients are checked and the message is built and sent. Settings errors and a failure
     * to read the body file propagate as thrown, while MessagingException is logged and wrapped in
     * RuntimeException. With inBackground, sending errors happen on another thread and never reach
     * the caller.
     */
    public void SendSMTP(User user, boolean inBackground) throws Exception {
        this.startTime = TextHelper.startTime();

        Session session = this.initSession(user);
        // Gives each send the full retry budget from AppConfig.mail_smtp_maxretry.
        this.retry = 0;
        try {
            // Checked after initSession, so a settings error is reported before a missing
            // recipient.
            if (this.getTo().size() == 0) {
                throw new Exception("You need to insert To email!");
            }

            if (this.getFrom() == null) {
                throw new Exception("You need to insert the From email!");
            }

            // The sender address is reused for the receipt headers and the success log.
            String userEmail = this.getFrom().getVal();
            Message message = new MimeMessage(session);
            message.setFrom(this.getFrom().address());
            for (NOMSContact toContact: this.getTo()) {
                message.addRecipient(Message.RecipientType.TO, toContact.address());
            }
            for (NOMSContact ccContact: this.getCc()) {
                message.addRecipient(Message.RecipientType.CC, ccContact.address());
            }
            for (NOMSContact bccContact: this.getBcc()) {
                message.addRecipient(Message.RecipientType.BCC, bccContact.address());
            }

            message.setSubject(this.getSubject());

            // Exact, case-sensitive match: "high" gives X-Priority 1 and Importance high, and
            // "low" gives 5 and low. Anything else, such as "normal" or "High", sets only
            // Importance normal and no X-Priority.
            if (this.getPriority().equals("high")) {
                message.setHeader("X-Priority", "1");
                message.setHeader("Importance", "high");

            } else if (this.getPriority().equals("low")) {
                message.setHeader("X-Priority", "5");
                message.setHeader("Importance", "low");
            } else {
                message.setHeader("Importance", "normal");
            }

            // Both receipt headers point back to the sender address.
            if (this.isRequestReceipt()) {
                message.setHeader("Return-Receipt-To", userEmail);
                message.setHeader("Disposition-Notification-To", userEmail);
            }
            BodyPart messageBodyPart;

            // The file text replaces body on this instance, so any body set earlier is lost and
            // the instance keeps the file contents afterwards.
            if (this.getBodyAsFile() != null) {
                this.getLogger().info("SMTP - Reading message file: " + this.getBodyAsFile().getFullPath() + " ...");
                String contents = Files.readString(Paths.get(this.getBodyAsFile().getFullPath()));
                this.setBody(contents);
            }

            //Message body, as HTML or plain text
            Multipart multipart = new MimeMultipart();
            // The body is always the first part, and attachments follow in list order.
            messageBodyPart = new MimeBodyPart();
            if (this.isHtml()) {
                this.getLogger().debug("SMTP - HTML message init ...");
                messageBodyPart.setContent(this.getBody(), "text/html; charset=utf-8");
            } else {
                // Plain text with no content type given; JavaMail picks the charset for the text.
                messageBodyPart.setText(this.getBody());
            }
            multipart.addBodyPart(messageBodyPart);

            //Only Files Attachmenets
            for (NOMSFile nomsFile : this.getAttachmentsFiles()) {
                // Files that fail the path check are left out with no log or exception, so the
                // message is still sent without them.
                if (FileSystemSecurity.isPathSafe(nomsFile.getFullPath(), true)) {
                    messageBodyPart = new MimeBodyPart();
                    // FileDataSource reads the file when the message is written out during
                    // sending, not here.
                    DataSource source = new FileDataSource(nomsFile.getFullPath());
                    messageBodyPart.setDataHandler(new DataHandler(source));
                    // The recipient sees the NOMSFile's file name rather than the full path.
                    messageBodyPart.setFileName(nomsFile.getFileName());
                    multipart.addBodyPart(messageBodyPart);
                }
            }

            message.setContent(multipart);

            // In background mode this returns as soon as the thread starts.
            if (inBackground) {
                sendMessageAsync(message, userEmail);
            } else {
                this.sendMessage(message, userEmail);
            }

        } catch (MessagingException e) {
            // Logs to both the static and the caller's logger before wrapping the error.
            playLogger.error("SMTP - Failed while Sending an email from: '" + this.getFrom() + "'!!", e);
            this.getLogger().info("SMTP - Failed while Sending an email from: " + this.getFrom() + "!!", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts a fresh thread per message; any exception it throws ends that thread only.
     */
    private void sendMessageAsync(Message message, String usermeail) {
        Thread thread = new Thread(() -> sendMessage(message, usermeail));
        thread.start();
    }

    /**
     * Transport.send opens a connection using the message's session. When the error message
     * contains "timed" and retry++ is still below the maximum, it waits 3 seconds and calls itself
     * again. With a maximum of 3, retry goes 0→1, 1→2 and 2→3 for retries #1 to #3, then 3 is not
     * below 3, so there are at most four attempts before the RuntimeException.
     */
    private void sendMessage(Message message, String usermeail) throws RuntimeException {
        try {
            StringBuilder recipientsStr = new StringBuilder();
            // getAllRecipients covers To, Cc and Bcc, so Bcc addresses also appear in the success
            // log; the list keeps a trailing ", ".
            for (Address recipient: message.getAllRecipients()) {
                recipientsStr.append(recipient.toString()).append(", ");
            }
            
            Transport.send(message);
            this.getLogger().info("SendMail - SMTP - Finished Sending an email from: " + usermeail + ", Recipients: " + recipientsStr + ". (Took: " + TextHelper.endTime(this.startTime) + ")");
        } catch (MessagingException e) {
            if (e.getMessage().contains("timed") && retry++ < AppConfig.mail_smtp_maxretry) {
                this.getLogger().info("SendMail - SMTP - Retry #" + retry + " to send after 3 seconds ...");
                try {
                    // An interrupt only ends the wait early, and the retry still runs.
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                } 
                sendMessage(message, usermeail);
            } else {
                // Covers non-timeout errors and exhausted retries; in background mode this ends
                // the sending thread.
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Needs the user's online client; without one it throws ClientOfflineException before the try,
     * so that exception is not wrapped. The message fields become named request parameters, and
     * the request is sent now or on a new thread, waiting up to 30 minutes for the
     * acknowledgement. No SMTP settings are read, and the sender is optional.
     */
    public void SendUsingClient(String ipAddress, User user, boolean mailClientOpen, boolean inBackground) throws RuntimeException {

        UserClient onlineClient = user.getOnlineClient();
        UserClientFooterType footerToUse = user.getSettings().getMailClientFooter();
        // Zero means no client, so an online client whose id is 0 is also treated as offline.
        int clientId = 0;
        String clientName = "";

        if (onlineClient != null) {
            clientId = onlineClient.getId();
            // Forms "id:hostname", used only in the log messages.
            clientName = clientId + ":" + onlineClient.getHostname();
        }

        if (clientId == 0) {
            throw new ClientOfflineException("Failed to send email using client - No client is connected!", user.getUsername(), clientId);
        }
        this.getLogger().info("Client - Sending an email from: '" + clientName + "' client (In Background: " + inBackground + ")...");

        ClientRequest request = new ClientRequest("", "sendmail", "success");
        try {
            // The open flag is forwarded as given by the caller.
            request.parameters.put("open", ClientRequest.Boolean2JsonNode(mailClientOpen));
            request.parameters.put("html", ClientRequest.Boolean2JsonNode(this.isHtml()));
            // Unlike SMTP, a missing sender just omits the "from" parameter.
            if (this.getFrom() != null) {
                request.parameters.put("from", ClientRequest.String2JsonNode(this.getFrom().getVal()));
            }
            List<String> toArray = new ArrayList<>();
            // Only each contact's value is sent; the contact's other fields are dropped.
            for (NOMSContact toContact: this.getTo()) {
                toArray.add(toContact.getVal());
            }
            request.parameters.put("to", ClientRequest.ListArray2JsonNode(toArray));

            List<String> ccArray = new ArrayList<>();
            for (NOMSContact ccContact: this.getCc()) {
                ccArray.add(ccContact.getVal());
            }
            request.parameters.put("cc", ClientRequest.ListArray2JsonNode(ccArray));

            List<String> bccArray = new ArrayList<>();
            for (NOMSContact bccContact: this.getBcc()) {
                bccArray.add(bccContact.getVal());
            }
            request.parameters.put("bcc", ClientRequest.ListArray2JsonNode(bccArray));

            request.parameters.put("subject", ClientRequest.String2JsonNode(this.getSubject()));

            // Exactly one of "msgfile" (a download link) or "message" (the body text) is sent,
            // never both.
            if (this.getBodyAsFile() != null) {
                String msgFileUrl = ServerHelpers.generateDownloadLink(this.getBodyAsFile());
                request.parameters.put("msgfile", ClientRequest.String2JsonNode(msgFileUrl));
            } else {
                request.parameters.put("message", ClientRequest.String2JsonNode(this.getBody()));
            }
            List<String> attachments = new ArrayList<>();
            List<String> attachmentsLocal = new ArrayList<>();

            // Files on the server go as download links in "attachments". Local folders go by their
            // path and other local files by their full path, both in "attachmentslocal". No path
            // check is applied here, unlike the SMTP path.
            for (NOMSFile nomsFile : this.getAttachmentsFiles()) {
                if (nomsFile.isOnServer()) {
                    attachments.add(ServerHelpers.generateDownloadLink(nomsFile));
                } else if (nomsFile.isFolder()) {
                    attachmentsLocal.add(nomsFile.getPath());
                } else {
                    attachmentsLocal.add(nomsFile.getFullPath());
                }
            }
            request.parameters.put("attachments", ClientRequest.ListArray2JsonNode(attachments));
            request.parameters.put("attachmentslocal", ClientRequest.ListArray2JsonNode(attachmentsLocal));
            request.parameters.put("requestReciept", ClientRequest.Boolean2JsonNode(this.requestReceipt));
            // The raw priority string is sent, with no mapping to header values.
            request.parameters.put("priority", ClientRequest.String2JsonNode(this.priority));
            // True only when the user's footer type is OUTLOOK; a null footer gives false.
            request.parameters.put("outlookSignature", ClientRequest.Boolean2JsonNode(footerToUse != null && footerToUse.equals(UserClientFooterType.OUTLOOK)));

            // In background mode a failed acknowledgement is thrown on the new thread, outside
            // this catch.
            if (inBackground) {
                this.SendUsingClientAsync(ipAddress, clientId, request, clientName);
            } else {
                this.sendMessageClient(ipAddress, clientId, request, clientName);
            }
        } catch (Exception e) {
            // Every failure inside the try, including a rejected synchronous send, is logged and
            // rethrown as RuntimeException.
            ClientLogger.logger.error("SendMail - Client - Failed while Sending an email from: '" + clientName + "'!!", e);
            this.getLogger().info("Client - Failed while Sending an email from: '" + clientName + "'!!");
            throw new RuntimeException(e);
        }

    }

    private void SendUsingClientAsync(String ipAddress, int clientId, ClientRequest request, String clientName) {
        Thread thread = new Thread(() -> sendMessageClient(ipAddress, clientId, request, clientName));
        thread.start();
    }

    /**
     * Blocks until the client acknowledges or 30 minutes pass. On success it logs and keeps the
     * client's warnings; otherwise it throws with the client's message. In background mode the
     * warnings arrive after SendUsingClient has already returned, so hasWarnings checked right
     * away can still be false.
     */
    private void sendMessageClient(String ipAddress, int clientId, ClientRequest request, String clientName) throws RuntimeException {
        ClientRequest response = ClientsShared.sendAndWaitForAck(ipAddress, clientId, request, Duration.ofMinutes(30));
        if (response.isSucess()) {
            this.getLogger().info("Client - Finished Sending an email from: '" + clientName + "'");
            if (response.hasWarnings()) {
                // Replaces the warning list with the response's own list rather than appending to
                // it.
                this.setWarnings(response.warnings);
            }
        } else {
            throw new RuntimeException("Client - " + response.message);
        }
    }

    public NOMSContact getFrom() {
        return this.from;
    }

    public void setFrom(NOMSContact from) {
        this.from = from;
    }

    /**
     * Returns the live list, so changes made through it before sending are included in the
     * message.
     */
    public List<NOMSContact> getTo() {
        return this.to;
    }

    public void setTo(List<NOMSContact> to) {
        this.to = to;
    }

    public List<NOMSContact> getCc() {
        return this.cc;
    }

    public void setCc(List<NOMSContact> cc) {
        this.cc = cc;
    }

    public List<NOMSContact> getBcc() {
        return this.bcc;
    }

    public void setBcc(List<NOMSContact> bcc) {
        this.bcc = bcc;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public NOMSFile getBodyAsFile() {
        return this.bodyAsFile;
    }

    public void setBodyAsFile(NOMSFile bodyAsFile) {
        this.bodyAsFile = bodyAsFile;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<NOMSFile> getAttachmentsFiles() {
        return this.attachmentsFiles;
    }

    public void setAttachmentsFiles(List<NOMSFile> attachmentsFiles) {
        this.attachmentsFiles = attachmentsFiles;
    }

    public String getPriority() {
        return this.priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public boolean isRequestReceipt() {
        return this.requestReceipt;
    }

    public void setRequestReceipt(boolean requestReceipt) {
        this.requestReceipt = requestReceipt;
    }

    public boolean isHtml() {
        return this.html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    /**
     * Only a client send can make this true; the SMTP path never adds warnings.
     */
    public boolean hasWarnings() {
        return !this.getWarnings().isEmpty();
    }

    public List<String> getWarnings() {
        return this.warnings;
    }

    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

    public org.slf4j.Logger getLogger() {
        return this.logger;
    }

    public void setLogger(org.slf4j.Logger logger) {
        this.logger = logger;
    }
}
