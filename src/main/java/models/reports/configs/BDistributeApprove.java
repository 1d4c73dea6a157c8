/*
 * Approval settings for a distribution: two notify switches, signature positions, a map selection
 * mode with a manual map id, and a deprecated release rule. The no-argument constructor turns both
 * notify switches on and starts an empty position list, and the copy constructor carries over only
 * those three values.
 */
package models.reports.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import models.reports.configs.items.XYCoordinates;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BDistributeApprove {

    /**
     * Allowed values for allowReleaseFor; RELEASE_BY_ALL is the default.
     */
    public static final String RELEASE_BY_BUYER_ONLY = "releasebybuyeronly";
    public static final String RELEASE_BY_MANAGER_ONLY = "releasebymanageronly";
    public static final String RELEASE_BY_ALL = "releasebyall";

    private boolean notifyManager;
    private boolean notifyBManager;
    /**
     * Still read and written through its getter and setter.
     */
    @Deprecated
    private String allowReleaseFor = RELEASE_BY_ALL;
    private List<XYCoordinates> signsPos;
    /**
     * manualMapId defaults to 0 alongside the USERMAP default.
     */
    private AppMapSelectionType mapSelection = AppMapSelectionType.USERMAP;
    private int manualMapId = 0;

    /**
     * Copies the two notify flags and the signature list, which is shared with the source rather
     * than duplicated. allowReleaseFor, mapSelection and manualMapId keep their defaults instead
     * of taking the source's values.
     */
    public BDistributeApprove(BDistributeApprove distApp) {
        this.setNotifyBManager((distApp.isNotifyBManager()));
        this.setNotifyManager((distApp.isNotifyManager()));
        this.setSignsPos((distApp.getSignsPos()));
    }

    public BDistributeApprove() {
        this.setNotifyBManager(true);
        this.setNotifyManager(true);
        this.setSignsPos(new ArrayList<>());
    }

    public boolean isNotifyManager() {
        return notifyManager;
    }

    public void setNotifyManager(boolean notifyManager) {
        this.notifyManager = notifyManager;
    }

    public boolean isNotifyBManager() {
        return notifyBManager;
    }

    public void setNotifyBManager(boolean notifyBManager) {
        this.notifyBManager = notifyBManager;
    }

    public List<XYCoordinates> getSignsPos() {
        return signsPos;
    }

    public void setSignsPos(List<XYCoordinates> signsPos) {
        this.signsPos = signsPos;
    }

    public String getAllowReleaseFor() {
        return allowReleaseFor;
    }

    public void setAllowReleaseFor(String allowReleaseFor) {
        this.allowReleaseFor = allowReleaseFor;
    }

    public AppMapSelectionType getMapSelection() {
        return mapSelection;
    }

    public void setMapSelection(AppMapSelectionType mapSelection) {
        this.mapSelection = mapSelection;
    }

    public int getManualMapId() {
        return manualMapId;
    }

    public void setManualMapId(int manualMapId) {
        this.manualMapId = manualMapId;
    }

}
