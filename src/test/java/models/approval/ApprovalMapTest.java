package models.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.stream.Collectors;

import models.Company;
import models.data.Currency;
import models.data.CurrencyRate;
import models.reports.run.RunItemApprovalData;
import models.reports.run.StepLevel;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.SystemAcl;
import testsupport.TestDb;

/**
 * Approval maps with their levels, a buyer's user map with its amount rules and steps, and the
 * steps a run item builds from them.
 */
public class ApprovalMapTest {

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    static ObjectNode level(User manager, User backup, boolean activeBackup) {
        ObjectNode data = Json.newObject();
        data.putObject("manager").put("id", manager.getId());
        if (backup != null) {
            data.putObject("backup").put("id", backup.getId());
        }
        data.put("activebackup", activeBackup);
        return data;
    }

    @Test
    public void mapKeepsItsLevelsInOrderAndDeletesThem() throws Exception {
        User boss = SystemAcl.user("map-boss");
        User deputy = SystemAcl.user("map-deputy");
        ApprovalMap map = ApprovalMap.CreateEdit(null, "Purchasing map", true);
        ApprovalMapLevel head = ApprovalMapLevel.CreateEdit(map.getMapid(), "Head", level(boss, deputy, true)
                .put("usebmsign", true).put("description", "Head of purchasing"), true);
        ApprovalMapLevel.CreateEdit(map.getMapid(), "Clerk", level(deputy, null, false), true);
        // The same name edits the level in place.
        ApprovalMapLevel.CreateEdit(map.getMapid(), "Head", Json.newObject().put("activebackup", false), true);

        ApprovalMap loaded = ApprovalMap.getbyid(map.getMapid());
        assertEquals(List.of("Head", "Clerk"), names(loaded.getLevels()));
        assertEquals(List.of("Clerk", "Head"), names(ApprovalMapLevel.getMapLevels(map.getMapid())));
        ApprovalMapLevel stored = loaded.getMapLevelbyLevelName("Head");
        assertEquals(head.getId(), stored.getId());
        assertEquals(boss.getId(), stored.getManager().getId());
        assertEquals(deputy.getId(), stored.getBackup().getId());
        assertFalse(stored.isActivebackup());
        assertTrue(stored.isUsebmsign());
        assertTrue(ApprovalMapLevel.levelExists(map.getMapid(), "Clerk"));
        assertTrue(ApprovalMap.getMapsList("Purchasing").stream().anyMatch(m -> m.getMapid() == map.getMapid()));
        assertTrue(ApprovalMapLevel.getMapsList("Clerk").stream().anyMatch(l -> l.getAppmap().getMapid() == map.getMapid()));

        ApprovalMap.deleteMap(map.getMapid());
        assertTrue(ApprovalMapLevel.getLevels(map.getMapid()).isEmpty());
        assertNull(ApprovalMap.findByName("Purchasing map"));
        assertTrue(ApprovalMap.is_name_available("Purchasing map"));
    }

    @Test
    public void buyersRuleForAnAmountGivesTheRunItemItsSteps() throws Exception {
        Company company = new Company(null, "Approvals Ltd", "APR");
        company.save();
        Currency eur = new Currency("ape", "Euro", "APE");
        Currency usd = new Currency("apu", "Dollar", "APU");
        eur.save();
        usd.save();
        new CurrencyRate(company, usd, eur, 2.0).save();
        User buyer = SystemAcl.user("rule-buyer");
        User clerk = SystemAcl.user("rule-clerk");
        User head = SystemAcl.user("rule-head");
        User deputy = SystemAcl.user("rule-deputy");

        ApprovalMap map = ApprovalMap.CreateEdit(null, "Rules map", true);
        ApprovalMapLevel.CreateEdit(map.getMapid(), "Clerk", level(clerk, null, false), true);
        ApprovalMapLevel.CreateEdit(map.getMapid(), "Head", level(head, deputy, true), true);

        ObjectNode umapData = Json.newObject();
        umapData.putObject("buyer").put("id", buyer.getId());
        umapData.putObject("map").put("mapid", map.getMapid());
        ApprovalUserMap umap = ApprovalUserMap.CreateEdit(company, 0, umapData, true);
        assertFalse(ApprovalUserMap.is_buyer_available(buyer, company));
        // a user map is found by its approval map's name
        assertEquals(umap.getUmapid(), ApprovalUserMap.getMapsList("Rules m").get(0).getUmapid());

        ObjectNode small = Json.newObject().put("fromamount", 0).put("toamount", 1000);
        small.putObject("currency").put("code", "APE");
        ApprovalUserMapRule smallRule = ApprovalUserMapRule.CreateEdit(0, umap.getUmapid(), small);
        ApprovalUserMapRule bigRule = ApprovalUserMapRule.CreateEdit(0, umap.getUmapid(),
                small.deepCopy().put("fromamount", 1000).put("toamount", 0));
        ApprovalUserMapStep.CreateEdit(0, smallRule.getURuleid(), Json.newObject().put("steporder", 0).put("level", "Clerk"), true);
        ApprovalUserMapStep.CreateEdit(0, bigRule.getURuleid(), Json.newObject().put("steporder", 1).put("level", "Head"), true);
        ApprovalUserMapStep.CreateEdit(0, bigRule.getURuleid(), Json.newObject().put("steporder", 0).put("level", "Clerk"), true);
        ApprovalUserMapStep stray = ApprovalUserMapStep.CreateEdit(0, bigRule.getURuleid(),
                Json.newObject().put("steporder", 2).put("level", "Head"), true);
        ApprovalUserMapStep.deleteLevel(stray.getUlvlid());
        assertNull(ApprovalUserMapStep.getbyid(stray.getUlvlid()));

        assertEquals(2, ApprovalUserMapRule.getRulesAndStepsList(umap.getUmapid()).size());
        assertTrue(ApprovalUserMapStep.getMapsList("Hea").stream().allMatch(s -> s.getLevel().equals("Head")));

        ApprovalUserMap found = ApprovalUserMap.getUserMapbyUser(buyer, company);
        assertEquals(umap.getUmapid(), found.getUmapid());
        // Each range holds its lower bound; an upper bound of 0 has no limit; other currencies
        // are converted by the company's rate.
        assertEquals(smallRule.getURuleid(), found.getRuleForAmountCurr(company, 0, eur).getURuleid());
        assertEquals(bigRule.getURuleid(), found.getRuleForAmountCurr(company, 1000, eur).getURuleid());
        assertEquals(smallRule.getURuleid(), found.getRuleForAmountCurr(company, 1998, usd).getURuleid());
        ApprovalUserMapRule rule = found.getRuleForAmountCurr(company, 5000, usd);
        assertEquals(bigRule.getURuleid(), rule.getURuleid());

        RunItemApprovalData data = new RunItemApprovalData();
        data.buildStepsLevels(rule, found.getMap());
        StepLevel first = data.getNextStepLevel(data.getLastSignedStepOrder());
        assertEquals("Clerk", first.getLevel());
        assertEquals(clerk.getId(), first.getManager().getId());
        StepLevel second = data.getNextStepLevel(0);
        assertEquals("Head", second.getLevel());
        assertEquals(deputy.getId(), second.getBackup().getId());
        assertNull(data.getNextStepLevel(1));

        // The steps survive the run item's JSON column, users included.
        RunItemApprovalData copy = Json.fromJson(Json.toJson(data), RunItemApprovalData.class);
        assertEquals(head.getId(), copy.getStepLevelsHierar().get(1).getManager().getId());

        // Without a rule (a map chosen by hand) every level of the map is a step.
        RunItemApprovalData manual = new RunItemApprovalData();
        manual.buildStepsLevels(null, ApprovalMap.getbyid(map.getMapid()));
        assertEquals(List.of("Clerk", "Head"), manual.getStepLevelsHierar().stream().map(StepLevel::getLevel)
                .collect(Collectors.toList()));
    }

    private static List<String> names(List<ApprovalMapLevel> levels) {
        return levels.stream().map(ApprovalMapLevel::getName).collect(Collectors.toList());
    }
}
