package models.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.stream.Collectors;

import models.Company;
import models.data.Language;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.SystemAcl;
import testsupport.TestDb;

/**
 * The notification message of each language, and the documents a user has in process.
 */
public class ApprovalNotifyMsgTest {

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    @Test
    public void messageIsKeptPerLanguageAndFoundByIt() {
        new Language("Approvalese", "zap").save();
        ObjectNode data = Json.newObject().put("langId", "approval-zap").put("body", "<b>Please sign</b>").put("html", true);
        data.putObject("language").put("code", "zap");
        ApprovalNotifyMsg msg = ApprovalNotifyMsg.createUpdateMessage(0, data);
        assertFalse(ApprovalNotifyMsg.is_langId_available("approval-zap"));

        ApprovalNotifyMsg.createUpdateMessage(msg.getId(), Json.newObject().put("body", "Please sign"));
        ApprovalNotifyMsg byLang = ApprovalNotifyMsg.getMessageByLang("zap");
        assertEquals(msg.getId(), byLang.getId());
        assertEquals("Please sign", byLang.getBody());
        assertTrue(byLang.isHtml());
        assertEquals(msg.getId(), ApprovalNotifyMsg.getMessageByLangId("approval-zap").getId());
        assertEquals(1, ApprovalNotifyMsg.getPage("approval-zap", 1, 10, "langId", "asc").getTotalCount());

        byLang.deleteMessage();
        assertNull(ApprovalNotifyMsg.getMessageByLang("zap"));
        assertTrue(ApprovalNotifyMsg.is_langId_available("approval-zap"));
    }

    @Test
    public void documentsInProcessAreListedPerCompanyAndSearchedByDocument() {
        Company north = new Company(null, "North approvals", "APN");
        Company south = new Company(null, "South approvals", "APS");
        north.save();
        south.save();
        inProcess(north, "DIP-1");
        inProcess(north, "DIP-2");
        inProcess(south, "DIP-3");

        assertEquals(List.of("DIP-1", "DIP-2"), docIds(DocsInProcess.getDocsList(north, "")));
        assertEquals(List.of("DIP-2"), docIds(DocsInProcess.getDocsList(north, "IP-2")));
        assertEquals(List.of("DIP-3"), docIds(DocsInProcess.getDocsList(null, "DIP-3")));
    }

    private static void inProcess(Company company, String docId) {
        DocsInProcess doc = new DocsInProcess();
        doc.setCompany(company);
        doc.setUser(SystemAcl.user("dip-" + docId));
        doc.setAction("sign");
        doc.setDocId(docId);
        doc.save();
    }

    private static List<String> docIds(List<DocsInProcess> docs) {
        return docs.stream().map(DocsInProcess::getDocId).collect(Collectors.toList());
    }
}
