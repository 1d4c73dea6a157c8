package models.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.OrderDir;
import com.draradex.core.exceptions.ApprovalException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.stream.Collectors;

import models.Company;
import models.bps.BP;
import models.data.Currency;
import models.reports.configs.BDistributeApprove;
import models.reports.run.RunItem;
import models.reports.run.RunItemApprovalData;
import models.reports.run.StepLevel;
import models.system.SettingProperty;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.SystemAcl;
import testsupport.TestDb;

/**
 * ERP documents registered for approval: their steps signed level by level to approved, a deny,
 * the permission to act, the actions that move the document, and the lists that show them.
 */
public class ApprovalDocumentTest {

    private static final ApprovalPermission permission = new ApprovalPermission();

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    /** A company with a buyer whose one rule goes through a clerk and then a head (active backup: deputy). */
    private static class Fixture {
        final Company company;
        final BP bp;
        final User buyer;
        final User clerk;
        final User head;
        final User deputy;
        final ApprovalUserMap umap;

        Fixture(String code) throws Exception {
            company = new Company(null, "Company " + code, code);
            company.save();
            bp = new BP();
            bp.setCompany(company);
            bp.setCode(code + "-SUP");
            bp.setName("Supplier " + code);
            bp.save();
            if (Currency.getbyid("apd") == null) {
                new Currency("apd", "Dinar", "APD").save();
            }
            buyer = SystemAcl.user(code + "-buyer");
            clerk = SystemAcl.user(code + "-clerk");
            head = SystemAcl.user(code + "-head");
            deputy = SystemAcl.user(code + "-deputy");
            ApprovalMap map = ApprovalMap.CreateEdit(null, code + " map", true);
            ApprovalMapLevel.CreateEdit(map.getMapid(), "Clerk", ApprovalMapTest.level(clerk, null, false), true);
            ApprovalMapLevel.CreateEdit(map.getMapid(), "Head", ApprovalMapTest.level(head, deputy, true), true);
            ObjectNode data = Json.newObject();
            data.putObject("buyer").put("id", buyer.getId());
            data.putObject("map").put("mapid", map.getMapid());
            umap = ApprovalUserMap.CreateEdit(company, 0, data, true);
            ObjectNode range = Json.newObject().put("fromamount", 100).put("toamount", 0);
            range.putObject("currency").put("code", "apd");
            ApprovalUserMapRule rule = ApprovalUserMapRule.CreateEdit(0, umap.getUmapid(), range);
            ApprovalUserMapStep.CreateEdit(0, rule.getURuleid(), Json.newObject().put("steporder", 0).put("level", "Clerk"), true);
            ApprovalUserMapStep.CreateEdit(0, rule.getURuleid(), Json.newObject().put("steporder", 1).put("level", "Head"), true);
        }

        /** Registers a document as the run executor does and records the start for its first step. */
        ApprovalDocument register(String docId, double amount) throws Exception {
            RunItem item = new RunItem();
            item.getAppData().setAmount(amount);
            item.getAppData().buildStepsLevels(umap.getRuleForAmountCurr(company, amount, Currency.getbyid("apd")), umap.getMap());
            item.save();
            ObjectNode data = Json.newObject().put("docId", docId).put("buyer", buyer.getId()).put("amount", amount);
            data.putObject("currency").put("code", "apd");
            ApprovalDocument doc = ApprovalDocument.CreateNew(company, bp, item, data);
            doc.setMap(umap.getMap());
            doc.save();
            StepLevel first = item.getAppData().getNextStepLevel(item.getAppData().getLastSignedStepOrder());
            ApprovalDocumentItem start = item(doc, buyer, ApprovalStatus.STATUS_TO_BE_SIGNED, first);
            start.addTypeParams(ApprovalItemType.START_PROCESS);
            return ApprovalDocument.getbyid(doc.getId());
        }
    }

    private static ApprovalDocumentItem item(ApprovalDocument doc, User by, ApprovalStatus status, StepLevel step) {
        ApprovalDocumentItem item = new ApprovalDocumentItem(doc);
        item.setPerformedBy(by);
        item.setStatus(status);
        if (step != null) {
            item.setLevel(step.getLevel());
            item.setManager(step.getManager());
            item.setBackupManager(step.getBackup());
        }
        return item;
    }

    /** A signature as the approval screen records it: the next step waits, or the document is approved. */
    private static ApprovalDocument sign(ApprovalDocument doc, User by, ApprovalItemType type) throws Exception {
        permission.hasPermission(by, doc, "Approve");
        RunItem runItem = doc.getRunItem();
        RunItemApprovalData appData = runItem.getAppData();
        int signed = appData.getLastSignedStepOrder() + 1;
        appData.setLastSignedStepOrder(signed);
        runItem.save();
        StepLevel next = appData.getNextStepLevel(signed);
        ApprovalDocumentItem item = item(doc, by, next == null ? ApprovalStatus.STATUS_APPROVED : ApprovalStatus.STATUS_TO_BE_SIGNED, next);
        item.addTypeParams(type, doc.getLastItem().getLevel());
        return ApprovalDocument.getbyid(doc.getId());
    }

    private static List<String> docIds(List<ApprovalDocument> docs) {
        return docs.stream().map(ApprovalDocument::getDocId).collect(Collectors.toList());
    }

    @Test
    public void documentIsSignedLevelByLevelToApprovedAndReleased() throws Exception {
        Fixture f = new Fixture("APW");
        ApprovalDocument doc = f.register("PO-1001", 2500);

        assertEquals(doc.getId(), ApprovalDocument.getDocumentByComp("PO-1001", f.company).getId());
        assertTrue(ApprovalDocument.has_runitem(doc.getRunItem()));
        assertEquals(ApprovalStatus.STATUS_TO_BE_SIGNED, doc.getStatus());
        assertEquals(ApprovalItemType.START_PROCESS, doc.getLastItem().getType());
        assertEquals("Clerk", doc.getLastItem().getLevel());

        // Only the level's manager may sign; the head's turn has not come.
        assertThrows(ApprovalException.class, () -> permission.hasPermission(f.head, doc, "approve"));
        ApprovalDocument atHead = sign(doc, f.clerk, ApprovalItemType.SIGN_DOC);
        assertEquals(ApprovalStatus.STATUS_TO_BE_SIGNED, atHead.getStatus());
        assertEquals("Head", atHead.getLastItem().getLevel());
        assertEquals(f.head.getId(), atHead.getLastItem().getManager().getId());
        assertThrows(ApprovalException.class, () -> permission.hasPermission(f.clerk, atHead, "approve"));
        // Release waits for the approval.
        assertThrows(ApprovalException.class, () -> permission.hasPermission(f.buyer, atHead, "release"));

        // The head's backup is active, so the deputy signs on his behalf.
        ApprovalDocument approved = sign(atHead, f.deputy, ApprovalItemType.SIGN_ON_BEHALF_DOC);
        assertEquals(ApprovalStatus.STATUS_APPROVED, approved.getStatus());
        assertEquals(f.deputy.getId(), approved.getLastItem().getPerformedBy().getId());
        assertEquals("Head", approved.getLastItem().getParams());
        assertEquals(3, approved.getItems().size());

        // Anyone may release by default; with release by buyer only, the clerk may not.
        assertTrue(ApprovalPermission.isReleaseAll());
        assertTrue(permission.hasPermission(f.clerk, approved, "release"));
        SettingProperty.setProperty("ApprovalAllowReleaseFor", BDistributeApprove.RELEASE_BY_BUYER_ONLY, false);
        try {
            assertFalse(ApprovalPermission.isReleaseAll());
            assertThrows(ApprovalException.class, () -> permission.hasPermission(f.clerk, approved, "release"));
            assertTrue(permission.hasPermission(f.buyer, approved, "Release"));
        } finally {
            SettingProperty.setProperty("ApprovalAllowReleaseFor", BDistributeApprove.RELEASE_BY_ALL, false);
        }
        item(approved, f.buyer, ApprovalStatus.STATUS_RELEASED, null).addTypeParams(ApprovalItemType.RELEASE_DOC);
        assertEquals(ApprovalStatus.STATUS_RELEASED, ApprovalDocument.getbyid(doc.getId()).getStatus());
    }

    @Test
    public void denyStopsTheDocumentAndBackupsActOnlyWhenActive() throws Exception {
        Fixture f = new Fixture("APD");
        ApprovalDocument doc = f.register("PO-2001", 400);

        // The clerk's level has no active backup: nobody but the clerk may act.
        assertThrows(ApprovalException.class, () -> permission.hasPermission(f.deputy, doc, "deny"));
        assertThrows(ApprovalException.class, () -> permission.hasPermission(f.clerk, doc, "forward"));
        assertTrue(permission.hasPermission(f.clerk, doc, "Deny"));
        ApprovalDocumentItem denial = item(doc, f.clerk, ApprovalStatus.STATUS_DENIED, null);
        denial.setRemarks("Wrong supplier");
        denial.addTypeParams(ApprovalItemType.DENY_DOC);

        ApprovalDocument denied = ApprovalDocument.getbyid(doc.getId());
        assertEquals(ApprovalStatus.STATUS_DENIED, denied.getStatus());
        assertEquals("Wrong supplier", denied.getLastItem().getRemarks());
        assertThrows(ApprovalException.class, () -> permission.hasPermission(f.clerk, denied, "approve"));
        assertThrows(ApprovalException.class, () -> permission.hasPermission(f.buyer, denied, "release"));
    }

    @Test
    public void changesAndVoidAreRecordedOnTheDocument() throws Exception {
        Fixture f = new Fixture("APC");
        ApprovalDocument doc = f.register("PO-3001", 150);

        // A change keeps the document where it is; values with commas are quoted.
        ApprovalDocumentItem change = item(doc, f.buyer, doc.getStatus(), null);
        change.setLevel(doc.getLastItem().getLevel());
        change.addTypeParams(ApprovalItemType.AMOUNT_CHANGED, "150", "1,150");
        ApprovalDocument changed = ApprovalDocument.getbyid(doc.getId());
        assertEquals(ApprovalStatus.STATUS_TO_BE_SIGNED, changed.getStatus());
        assertEquals(ApprovalItemType.AMOUNT_CHANGED, changed.getLastItem().getType());
        assertEquals("150,\"1,150\"", changed.getLastItem().getParams());

        item(changed, f.buyer, ApprovalStatus.STATUS_VOID, null).addTypeParams(ApprovalItemType.VOID_DOC);
        assertEquals(ApprovalStatus.STATUS_VOID, ApprovalDocument.getbyid(doc.getId()).getStatus());
    }

    @Test
    public void inboxShowsWhatAUserMustSignOrReleaseAndAdminsPageAllDocuments() throws Exception {
        Fixture f = new Fixture("API");
        // Approved documents wait in the inbox of their buyer (anyone's, under release by all).
        SettingProperty.setProperty("ApprovalAllowReleaseFor", BDistributeApprove.RELEASE_BY_BUYER_ONLY, false);
        try {
            inboxes(f);
        } finally {
            SettingProperty.setProperty("ApprovalAllowReleaseFor", BDistributeApprove.RELEASE_BY_ALL, false);
        }
    }

    private static void inboxes(Fixture f) throws Exception {
        f.register("PO-4001", 300);
        ApprovalDocument second = f.register("PO-4002", 900);
        sign(second, f.clerk, ApprovalItemType.SIGN_DOC);

        assertEquals(List.of("PO-4001"), docIds(ApprovalDocument.getUserStatuses(f.clerk, "", 1, 10, "docId", OrderDir.ASC).getList()));
        assertEquals(1, ApprovalDocument.getUserStatusesCount(f.clerk));
        // The deputy sees the documents waiting at the head's level, whose backup is active.
        assertEquals(List.of("PO-4002"), docIds(ApprovalDocument.getUserStatuses(f.deputy, "", 1, 10, "docId", OrderDir.ASC).getList()));
        assertEquals(0, ApprovalDocument.getUserStatusesCount(f.buyer));

        ApprovalDocument approved = sign(ApprovalDocument.getbyid(second.getId()), f.head, ApprovalItemType.SIGN_DOC);
        assertEquals(ApprovalStatus.STATUS_APPROVED, approved.getStatus());
        assertEquals(List.of("PO-4002"), docIds(ApprovalDocument.getUserStatuses(f.buyer, "4002", 1, 10, "docId", OrderDir.ASC).getList()));
        assertTrue(ApprovalDocument.getUserStatuses(f.deputy, "", 1, 10, "docId", OrderDir.ASC).getList().isEmpty());

        assertEquals(List.of("PO-4002", "PO-4001"), docIds(ApprovalDocument.getPage(f.company, null, "", 1, 10, "docId", OrderDir.DESC).getList()));
        assertEquals(List.of("PO-4001"), docIds(ApprovalDocument.getPage(f.company, ApprovalStatus.STATUS_TO_BE_SIGNED, "", 1, 10, "docId", OrderDir.ASC).getList()));
        assertEquals(2, ApprovalDocument.getPage(f.company, null, "Supplier API", 1, 10, "docId", OrderDir.ASC).getList().size());
        assertEquals(List.of("PO-4001"), docIds(ApprovalDocument.getPage(f.company, null, "4001", 1, 10, "docId", OrderDir.ASC).getList()));
    }
}
