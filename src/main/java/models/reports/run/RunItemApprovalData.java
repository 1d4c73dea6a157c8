/*
 * Holds one run item's approval progress as a JSON-mapped object: a buyer-signed flag, the ordered
 * list of StepLevel entries, the order of the last signed step, an amount, a currency and a
 * BDistributeApprove value. buildStepsLevels fills the step list, either from an approval rule
 * checked against its map or straight from the map when there is no rule. getNextStepLevel then
 * walks that list by index, so it returns nothing until the list has been built.
 */
package models.reports.run;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

import java.util.ArrayList;
import java.util.List;

import models.approval.ApprovalMap;
import models.approval.ApprovalMapLevel;
import models.approval.ApprovalUserMapRule;
import models.approval.ApprovalUserMapStep;
import models.data.Currency;
import models.reports.configs.BDistributeApprove;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RunItemApprovalData extends JsonMappedObject<RunItemApprovalData> {
    
    public static final String NEEDS_APPROVAL = "needsapproval";
    public static final String SHOUD_BE_RELEASED = "shoudbereleased";
    public static final String RELEASED = "released";
    
    private boolean buyerSigned = false;

    /**
     * Filled in step order by buildStepsLevels, which appends without clearing, so a second call
     * adds the same steps again after the first set.
     */
    private List<StepLevel> stepLevelsHierar = new ArrayList<>();

    /**
     * -1 is one below the first list index: getNextStepLevel(-1) computes index 0 and returns the
     * first step when the list is non-empty.
     */
    private int lastSignedStepOrder = -1;

    private BDistributeApprove distApp = new BDistributeApprove();
    
    private String signOcc = "none";
    
    private String docStateOnPrint = "";
    
    private double amount;
    
    private Currency currency;

    /**
     * With a rule, steps are fetched by order 0, 1, 2 up to MAX_LEVELS_NUM - 1, and building stops
     * quietly at the first order with no step, so a rule with steps 0, 1 and 3 yields two entries.
     * A step whose level is missing from the map throws an Exception naming the level, the step
     * number and the map, and the steps added before it stay in the list.
     */
    @JsonIgnore
    public void buildStepsLevels(ApprovalUserMapRule appRule, ApprovalMap map) throws Exception  {
        if (appRule != null) {
            for (int index = 0; index < ApprovalMapLevel.MAX_LEVELS_NUM; index++) {
                StepLevel steplvl = new StepLevel();

                final ApprovalUserMapStep mapStep = appRule.getStepbyOrder(index);
                if (mapStep == null)
                    return;

                steplvl.setLevel(mapStep.getLevel());

                final ApprovalMapLevel mapLevel = map.getMapLevelbyLevelName(steplvl.getLevel());
                if (mapLevel == null)
                    throw new Exception("Level '" + mapStep.getLevel()
                            + "' used in step no. " + index
                            + " is not defined in map '" + map.getName() + "'.");

                // As in the branch without a rule, a missing manager leaves the id at its default.
                if (mapLevel.getManager() != null) {
                    steplvl.setManagerid(mapLevel.getManager().getId());
                }
                // The backup id follows the same rule: with no backup it stays 0, the long
                // default.
                if (mapLevel.getBackup() != null) {
                    steplvl.setBackupid(mapLevel.getBackup().getId());
                }

                getStepLevelsHierar().add(steplvl);
            }
        } else {
            // Without a rule, every map level is copied in map order with no MAX_LEVELS_NUM cap,
            // so this branch can hold entries that getNextStepLevel never returns.
            for (int index = 0; index < map.getLevels().size(); index++) {
                ApprovalMapLevel appLevel = map.getLevels().get(index);
                StepLevel steplvl = new StepLevel();
                steplvl.setLevel(appLevel.getName());
                if (appLevel.getManager() != null) {
                    steplvl.setManagerid(appLevel.getManager().getId());
                }
                if (appLevel.getBackup() != null) {
                    steplvl.setBackupid(appLevel.getBackup().getId());
                }
                getStepLevelsHierar().add(steplvl);
            }
        }
    }

    /**
     * Returns the entry at curr + 1 only when that index is below both MAX_LEVELS_NUM and the list
     * size; with three steps, curr 1 gives the third entry and curr 2 gives null.
     */
    @JsonIgnore
    public StepLevel getNextStepLevel(int curr) {
        final int next = curr + 1;
        if ((next < ApprovalMapLevel.MAX_LEVELS_NUM)
                && (next < getStepLevelsHierar().size())) {
            return getStepLevelsHierar().get(next);
        }
        return null;
    }
    
    public boolean isBuyerSigned() {
        return buyerSigned;
    }

    public void setBuyerSigned(boolean buyerSigned) {
        this.buyerSigned = buyerSigned;
    }

    public int getLastSignedStepOrder() {
        return lastSignedStepOrder;
    }

    public void setLastSignedStepOrder(int lastSignedStepOrder) {
        this.lastSignedStepOrder = lastSignedStepOrder;
    }

    public BDistributeApprove getDistApp() {
        return distApp;
    }

    public void setDistApp(BDistributeApprove distApp) {
        this.distApp = distApp;
    }

    public String getSignOcc() {
        return signOcc;
    }

    public void setSignOcc(String signOcc) {
        this.signOcc = signOcc;
    }

    public String getDocStateOnPrint() {
        return docStateOnPrint;
    }

    public void setDocStateOnPrint(String docStateOnPrint) {
        this.docStateOnPrint = docStateOnPrint;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public List<StepLevel> getStepLevelsHierar() {
        return stepLevelsHierar;
    }

    public void setStepLevelsHierar(List<StepLevel> stepLevelsHierar) {
        this.stepLevelsHierar = stepLevelsHierar;
    }

}
