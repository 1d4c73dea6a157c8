package com.draradex.noms.distribution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.app.helpers.NOMSFile;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.api.client.auth.oauth2.TokenResponseException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import models.reports.configs.archives.GSuiteDrive;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import stubs.gdrive.DriveServer;
import testsupport.TestKeys;

public class GoogleDriveTest {

    @Test
    public void uploadsTheFilesAndSharesThemWithTheUser() throws Exception {
        Path dir = Files.createTempDirectory("gdrive");
        Path p12 = TestKeys.pkcs12(dir.resolve("account.p12"), "privatekey", "notasecret");
        DriveServer drive = new DriveServer(0);
        drive.addServiceAccount("archiver@noms-test.example.com", TestKeys.certificate(p12, "privatekey", "notasecret").getPublicKey());
        drive.start();
        try {
            AppConfig.gSuite_email = "archiver@noms-test.example.com";
            AppConfig.gSuite_pksfile = p12.toString();
            AppConfig.gSuite_appname = "noms-test";
            AppConfig.gSuite_api_url = drive.getUrl();
            AppConfig.gSuite_token_url = drive.getUrl() + "token";

            byte[] pdf = new byte[40000];
            new Random(5).nextBytes(pdf);
            Files.write(dir.resolve("invoice42.pdf"), pdf);
            Files.writeString(dir.resolve("terms.txt"), "Payment in 30 days.");
            NOMSFile main = new NOMSFile(0, dir.resolve("invoice42.pdf").toString(), "invoice42.pdf", true, false);
            NOMSFile terms = new NOMSFile(0, dir.resolve("terms.txt").toString(), "terms.txt", true, false);
            GSuiteDrive destination = new GSuiteDrive();
            destination.setAttachments(true);

            String link = new GoogleDrive().uploadFiles(main, List.of(terms), destination, "ann@example.com",
                    LoggerFactory.getLogger("run"));

            List<JsonNode> files = drive.getFiles();
            assertEquals(2, files.size());
            String id = files.get(0).path("id").asText();
            assertEquals("invoice42.pdf", files.get(0).path("name").asText());
            assertEquals(files.get(0).path("webViewLink").asText(), link);
            assertArrayEquals(pdf, drive.getContent(id));
            assertEquals("Payment in 30 days.", new String(drive.getContent(files.get(1).path("id").asText())));
            JsonNode shared = drive.getPermissions(id).get(0);
            assertEquals("ann@example.com", shared.path("emailAddress").asText());
            assertEquals("reader", shared.path("role").asText());

            AppConfig.gSuite_pksfile = TestKeys.pkcs12(dir.resolve("other.p12"), "privatekey", "notasecret").toString();
            TokenResponseException refused = assertThrows(TokenResponseException.class, () -> new GoogleDrive()
                    .uploadFiles(main, List.of(), destination, "ann@example.com", LoggerFactory.getLogger("run")));
            assertTrue(refused.getMessage(), refused.getMessage().contains("invalid_grant"));
            assertEquals(2, drive.getFiles().size());
        } finally {
            drive.stop();
        }
    }
}
