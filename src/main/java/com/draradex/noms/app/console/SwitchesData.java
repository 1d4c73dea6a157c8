/*
 * Carries back to the caller, as one result, the three values processAutoMode may replace: the run
 * input, the default and the executing user.
 */
package com.draradex.noms.app.console;

import com.draradex.noms.app.helpers.ReportRunInput;

import models.reports.configs.ReportDefault;
import models.users.User;

public class SwitchesData {
    public ReportRunInput newInput;
    public ReportDefault loadedDefault;
    public User executedBy;
    public SwitchesData(ReportRunInput newInput, ReportDefault loadedDefault, User executedBy) {
        this.newInput = newInput;
        this.loadedDefault = loadedDefault;
        this.executedBy = executedBy;
    }
}
