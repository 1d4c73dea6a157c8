package com.draradex.noms.send;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.FileHelper;
import com.draradex.core.security.EncryptAES;
import com.draradex.noms.app.helpers.NOMSContact;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import javax.mail.AuthenticationFailedException;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import models.system.SettingProperty;
import models.users.User;
import models.users.UserSettings;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import testsupport.TestDb;

public class SendEmailTest {

    private GreenMail smtp;

    @BeforeClass
    public static void db() {
        TestDb.start();
    }

    @Before
    public void startSmtp() {
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.setUser("mailer@example.com", "mailer", "Mail-42");
        smtp.start();
    }

    @After
    public void stopSmtp() {
        smtp.stop();
        SettingProperty.setProperty("smtpHost", "", false, false);
    }

    private SendEmail message(Path attachment) {
        SendEmail email = new SendEmail(LoggerFactory.getLogger("run"));
        email.AddRecTo(new NOMSContact(0, "Ann Buyer", "custom", "ann@example.com"));
        email.AddRecCc(new NOMSContact(0, "Bob Clerk", "custom", "bob@example.com"));
        email.setSubject("Invoice 42");
        email.setBody("Please find the invoice attached.");
        email.AddAttachment(attachment.toString(), attachment.getFileName().toString(), true, false);
        return email;
    }

    @Test
    public void sendsThroughTheGlobalSettingsAndTheUsersOwnServer() throws Exception {
        byte[] pdf = new byte[30000];
        new Random(3).nextBytes(pdf);
        Path attachment = Paths.get(FileHelper.getTempDir(), "invoice42.pdf");
        Files.createDirectories(attachment.getParent());
        Files.write(attachment, pdf);

        SettingProperty.setProperty("smtpHost", "127.0.0.1", false, false);
        SettingProperty.setProperty("smtpPort", String.valueOf(smtp.getSmtp().getPort()), false, false);
        SettingProperty.setProperty("smtpAuth", "true", false, false);
        SettingProperty.setProperty("smtpUser", "mailer", false, false);
        SettingProperty.setProperty("smtpPass", "Mail-42", false, false);
        SettingProperty.setProperty("smtpEmail", "noms@example.com", false, false);
        SettingProperty.setProperty("smtpSenderName", "Output Server", false, false);
        SendEmail global = message(attachment);
        global.setPriority("low");
        global.setRequestReceipt(true);
        global.SendSMTP(null, false);

        MimeMessage received = smtp.getReceivedMessages()[0];
        assertEquals(2, smtp.getReceivedMessages().length);
        assertEquals(new InternetAddress("noms@example.com", "Output Server"), received.getFrom()[0]);
        assertEquals("Invoice 42", received.getSubject());
        assertEquals("5", received.getHeader("X-Priority")[0]);
        assertEquals("noms@example.com", received.getHeader("Disposition-Notification-To")[0]);
        Multipart parts = (Multipart) received.getContent();
        assertEquals("Please find the invoice attached.", parts.getBodyPart(0).getContent());
        assertEquals("invoice42.pdf", parts.getBodyPart(1).getFileName());
        assertArrayEquals(pdf, IOUtils.toByteArray(parts.getBodyPart(1).getInputStream()));

        smtp.purgeEmailFromAllMailboxes();
        User user = new User();
        user.setUsername("sender");
        user.setFirstname("Sam");
        user.setLastname("Sender");
        user.setEmail("sam@example.com");
        UserSettings settings = new UserSettings();
        settings.setSendType("usersmtp");
        settings.setSmtpHost("127.0.0.1");
        settings.setSmtpPort(smtp.getSmtp().getPort());
        settings.setSmtpAuth(true);
        settings.setSmtpUser("mailer");
        settings.setSmtpPass(EncryptAES.encrypt("wrong"));
        user.setSettings(settings);
        RuntimeException refused = assertThrows(RuntimeException.class, () -> message(attachment).SendSMTP(user, false));
        assertTrue(String.valueOf(refused.getCause()), refused.getCause() instanceof AuthenticationFailedException);

        settings.setSmtpPass(EncryptAES.encrypt("Mail-42"));
        SendEmail own = message(attachment);
        own.setPriority("high");
        own.SendSMTP(user, false);
        MimeMessage ownReceived = smtp.getReceivedMessages()[0];
        assertEquals(new InternetAddress("sam@example.com", "Sam Sender"), ownReceived.getFrom()[0]);
        assertEquals("1", ownReceived.getHeader("X-Priority")[0]);
    }
}
