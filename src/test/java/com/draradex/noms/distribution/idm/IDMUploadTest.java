package com.draradex.noms.distribution.idm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.app.helpers.NOMSFile;
import com.fasterxml.jackson.databind.JsonNode;
import com.infor.daf.icp.CMException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import models.reports.configs.archives.IDM;
import models.reports.configs.archives.IDMMapRow;
import models.users.User;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import stubs.idm.IdmServer;

public class IDMUploadTest {

    @Test
    public void addsTheFileAsAnItemOfTheEntityWithItsAttributes() throws Exception {
        IdmServer idm = new IdmServer(0);
        idm.addEntity("Invoice", "Customer invoices", "InvoiceNo", "NomsUser");
        idm.start();
        try {
            Path dir = Files.createTempDirectory("idm");
            idm.writeKeyFile(dir.resolve("noms.ionapi"));
            AppConfig.ion_keyfile = dir.resolve("noms.ionapi").toString();
            AppConfig.ion_attributes_user = "NomsUser";
            byte[] pdf = new byte[50000];
            new Random(9).nextBytes(pdf);
            Files.write(dir.resolve("invoice42.pdf"), pdf);
            NOMSFile main = new NOMSFile(0, dir.resolve("invoice42.pdf").toString(), "invoice42.pdf", true, false);
            User user = new User();
            user.setUsername("clerk");
            IDM destination = new IDM("Invoice", false);
            destination.setMapping(List.of(new IDMMapRow("InvoiceNo", "{invoice}", "42")));

            IDMUpload upload = new IDMUpload();
            IDMEntity invoice = upload.getEntities().get(0);
            assertEquals("Invoice", invoice.getName());
            assertEquals(List.of("InvoiceNo", "NomsUser"),
                    invoice.getAttributes().stream().map(IDMEntityAttribute::getName).collect(Collectors.toList()));

            String result = upload.copyFile(user, main, destination, LoggerFactory.getLogger("run"));
            JsonNode item = idm.getItems().get(0);
            assertEquals("#" + item.path("pid").asText() + ", Invoice/invoice42.pdf", result);
            assertEquals("42", item.path("attrs").path("InvoiceNo").asText());
            assertEquals("clerk", item.path("attrs").path("NomsUser").asText());
            assertArrayEquals(pdf, idm.getFile(item.path("pid").asText(), ""));

            Exception refused = assertThrows(Exception.class,
                    () -> upload.copyFile(user, main, destination, LoggerFactory.getLogger("run")));
            assertTrue(refused.getMessage(), refused.getMessage().contains("already exists, and you specify to not override"));

            // A revision whose update IDM refuses is not left checked out, so the next revision goes in
            destination.setCreateRevision(true);
            destination.setMapping(List.of(new IDMMapRow("OrderNo", "{order}", "7")));
            assertThrows(IDMException.class, () -> upload.copyFile(user, main, destination, LoggerFactory.getLogger("run")));
            destination.setMapping(List.of(new IDMMapRow("InvoiceNo", "{invoice}", "43")));
            upload.copyFile(user, main, destination, LoggerFactory.getLogger("run"));
            assertEquals(2, idm.getItems().get(0).path("version").asInt());

            Files.writeString(dir.resolve("noms.ionapi"), Files.readString(dir.resolve("noms.ionapi")).replace("\"sask\" : \"", "\"sask\" : \"x"));
            CMException signIn = assertThrows(CMException.class, IDMUpload::new);
            assertTrue(signIn.getMessage(), signIn.getMessage().startsWith("IDM answered 401"));
        } finally {
            idm.stop();
        }
    }
}
