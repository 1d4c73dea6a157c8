/*
 * Grants fixed sets of ACL permissions to named user groups. addGroupsToPermissions looks up seven
 * groups by name and checks them one by one, throwing at the first one that is missing. It hands
 * each group it finds to a private grant method and finally asks ACLRebuildCacheExecutor to
 * rebuild all cached ACL data. Every grant is one call to
 * ACLPermissionCreator.addPermissionToAType with an object type, a subject, the group, a boolean
 * flag and buildCache. Grants whose object type comes from addToType move between the SYSTEM and
 * INPUTSERVER types according to systemOnly, while the others always name SYSTEM.
 */
package com.draradex.noms.acls;

import models.acl.UserGroup;
import models.acl.defines.ACLObjectType;
import models.acl.defines.ACLSubject;

/**
 * Declares no fields, so an instance carries no state between calls; the target groups come either
 * from the UserGroup lookups in addGroupsToPermissions or from the caller of
 * demoDevelopersPermissions.
 */
public class ACLPreDefined {

    /**
     * Grants in a fixed order: All Users, B2Output base, SmartEngine run-only, SmartEngine
     * moderators, the reports print group, B2Data managers, then B2Data developers. The null
     * checks are interleaved with the grants, so if the run-only group is missing, All Users and
     * B2Output base have already been granted when the exception is thrown, and the cache rebuild
     * at the end never runs. A caller that retries after fixing the groups will send those earlier
     * grants through ACLPermissionCreator a second time.
     */
    public void addGroupsToPermissions(boolean systemOnly) throws Exception {

        // Passed unchanged into every grant call below; the one explicit cache rebuild this method
        // requests is the rebuildAllCached call made after all seven groups have been granted.
        boolean buildCache = false;

        // All seven lookups run before any grant. A missing group is therefore not reported at
        // lookup time but only when its own null check is reached in the sequence below.
        UserGroup allUsers = UserGroup.findByName("All Users");
        UserGroup b2OutputBase = UserGroup.findByName("B2Output - Base");
        UserGroup smartEngineModerators = UserGroup.findByName("B2Ouptut - SmartEngine - Moderators");
        UserGroup smartEngineRunOnly = UserGroup.findByName("B2Output - SmartEngine - Run Only");
        // This group is handed to workFlowRunOnlyPermissions, so the local name, the group name
        // and the grant method name all differ. The exception text below quotes the group name,
        // which is the one to search for when a lookup fails.
        UserGroup scheduler = UserGroup.findByName("B2Data Reports - Print");
        UserGroup b2DataManagers = UserGroup.findByName("B2Data - Managers");
        UserGroup b2DataDevelopers = UserGroup.findByName("B2Data - Developers");
        UserGroup.findByName("Demo Developers");

        // Each check pairs a group with exactly one grant method. Reordering these blocks changes
        // which grants are already applied when a later lookup fails.
        if (allUsers != null) {
            allUsersPermissions(systemOnly, buildCache, allUsers);
        } else {
            throw new Exception("Can't find group name: All Users");
        }

        if (b2OutputBase != null) {
            b2OutputPermissions(systemOnly, buildCache, b2OutputBase);
        } else {
            throw new Exception("Can't find group name: B2Output - Base");
        }

        if (smartEngineRunOnly != null) {
            smartEngineRunOnlyPermissions(systemOnly, buildCache, smartEngineRunOnly);
        } else {
            throw new Exception("Can't find group name: B2Output - SmartEngine - Run Only");
        }

        if (smartEngineModerators != null) {
            smartEngineModeratorsPermissions(systemOnly, buildCache, smartEngineModerators);
        } else {
            throw new Exception("Can't find group name: B2Ouptut - SmartEngine - Moderators");
        }

        if (scheduler != null) {
            workFlowRunOnlyPermissions(systemOnly, buildCache, scheduler);
        } else {
            throw new Exception("Can't find group name: B2Data Reports - Print");
        }

        if (b2DataManagers != null) {
            b2DataManagerPermissions(systemOnly, buildCache, b2DataManagers);
        } else {
            throw new Exception("Can't find group name: B2Data - Managers");
        }

        if (b2DataDevelopers != null) {
            b2DataDevelopersPermissions(systemOnly, buildCache, b2DataDevelopers);
        } else {
            throw new Exception("Can't find group name: B2Data - Developers");
        }
        // Reached only when every group was found and every grant call returned; an exception from
        // any earlier step skips this rebuild.
        ACLRebuildCacheExecutor.rebuildAllCached();

    }

    /**
     * Every call here names SYSTEM directly, so systemOnly has no effect on the All Users set of
     * four subjects.
     */
    private void allUsersPermissions(boolean systemOnly, boolean buildCache, UserGroup allUsers) {
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.APPLICATIONS, allUsers, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.USER_SETTINGS_MOD, allUsers, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.USER_DEFAULTS_MOD, allUsers, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.ADDRESSBOOK_READ, allUsers, false, buildCache);
    }

    /**
     * Mixes two kinds of grants. System-wide subjects such as APPLICATIONS and ANALYTICS_VIEW
     * always target SYSTEM with the flag false, while the read, execute and design subjects take
     * their type from addToType with the flag true.
     */
    private void b2OutputPermissions(boolean systemOnly, boolean buildCache, UserGroup b2OutputBase) {
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.APPLICATIONS, b2OutputBase, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.ANALYTICS_VIEW, b2OutputBase, false, buildCache);

        // With systemOnly false, addToType returns INPUTSERVER, so INPUTSERVER_READ is granted on
        // the INPUTSERVER type; with systemOnly true the same subject is granted on SYSTEM
        // instead.
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.INPUTSERVER_READ, b2OutputBase, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.COMPANY_READ, b2OutputBase, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_READ, b2OutputBase, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_EXECUTE, b2OutputBase, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DESIGN_READ, b2OutputBase, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DESIGN_MOD, b2OutputBase, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.MACRO_READ, b2OutputBase, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.TEMPLATE_READ, b2OutputBase, true, buildCache);

        // These three read subjects always target SYSTEM whatever systemOnly is, matching the
        // fixed grants at the top of the method.
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.LOGO_READ, b2OutputBase, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.CONFIGUREDRUN_READ, b2OutputBase, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.BACKGROUND_READ, b2OutputBase, false, buildCache);

    }

    /**
     * Grants the same thirteen subjects as b2OutputPermissions plus SMARTENGINE_ACCESS, fourteen
     * calls in all. Each list is written out separately, so editing one group's set does not
     * change the other.
     */
    private void smartEngineRunOnlyPermissions(boolean systemOnly, boolean buildCache, UserGroup samrtEngineRunOnly) {
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.APPLICATIONS, samrtEngineRunOnly, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.ANALYTICS_VIEW, samrtEngineRunOnly, false, buildCache);
        // SMARTENGINE_ACCESS is the only subject that separates this set from the B2Output base
        // set.
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.SMARTENGINE_ACCESS, samrtEngineRunOnly, false, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.INPUTSERVER_READ, samrtEngineRunOnly, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.COMPANY_READ, samrtEngineRunOnly, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_READ, samrtEngineRunOnly, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_EXECUTE, samrtEngineRunOnly, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DESIGN_READ, samrtEngineRunOnly, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DESIGN_MOD, samrtEngineRunOnly, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.MACRO_READ, samrtEngineRunOnly, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.TEMPLATE_READ, samrtEngineRunOnly, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.LOGO_READ, samrtEngineRunOnly, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.CONFIGUREDRUN_READ, samrtEngineRunOnly, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.BACKGROUND_READ, samrtEngineRunOnly, false, buildCache);

    }

    /**
     * Repeats the run-only set and adds B2OUTPUT_MOD, giving fifteen calls. Like the run-only set,
     * it keeps its own copy of the list.
     */
    private void smartEngineModeratorsPermissions(boolean systemOnly, boolean buildCache, UserGroup samrtEngineModerators) {
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.APPLICATIONS, samrtEngineModerators, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.ANALYTICS_VIEW, samrtEngineModerators, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.SMARTENGINE_ACCESS, samrtEngineModerators, false, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.INPUTSERVER_READ, samrtEngineModerators, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.COMPANY_READ, samrtEngineModerators, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_READ, samrtEngineModerators, true, buildCache);
        // B2OUTPUT_MOD is the only subject this group has beyond the run-only group.
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_MOD, samrtEngineModerators, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_EXECUTE, samrtEngineModerators, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DESIGN_READ, samrtEngineModerators, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DESIGN_MOD, samrtEngineModerators, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.MACRO_READ, samrtEngineModerators, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.TEMPLATE_READ, samrtEngineModerators, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.LOGO_READ, samrtEngineModerators, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.CONFIGUREDRUN_READ, samrtEngineModerators, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.BACKGROUND_READ, samrtEngineModerators, false, buildCache);

    }

    /**
     * Covers the B2Data side with seven grants. Three system-wide subjects target SYSTEM, and four
     * read or execute subjects (B2DATA_READ, B2DATA_EXECUTE, DB_READ and DBSCHEMA_READ) take their
     * type from addToType. No modify, permission-change, export or deploy subject appears here.
     */
    private void workFlowRunOnlyPermissions(boolean systemOnly, boolean buildCache, UserGroup workFlowRunOnly) {
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.APPLICATIONS, workFlowRunOnly, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.ANALYTICS_VIEW, workFlowRunOnly, false, buildCache);
        // The same three SYSTEM subjects open b2DataManagerPermissions, so the two sets differ
        // only in the type-dependent grants below.
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.B2DATA_REPORTS_ACCESS, workFlowRunOnly, false, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_READ, workFlowRunOnly, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_EXECUTE, workFlowRunOnly, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DB_READ, workFlowRunOnly, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DBSCHEMA_READ, workFlowRunOnly, true, buildCache);

    }

    /**
     * Manager set of seventeen calls. It has the three system-wide subjects from the print group,
     * then seven B2DATA subjects, four DB subjects and three DBSCHEMA subjects, all typed through
     * addToType with the flag true.
     */
    private void b2DataManagerPermissions(boolean systemOnly, boolean buildCache, UserGroup b2DataManagers) {
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.APPLICATIONS, b2DataManagers, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.ANALYTICS_VIEW, b2DataManagers, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.B2DATA_REPORTS_ACCESS, b2DataManagers, false, buildCache);

        // Beyond the print group's read and execute, managers get menu modify, modify, permission
        // change, export and deploy on B2Data.
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_READ, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_EXECUTE, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_MENU_MOD, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_MOD, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_CHGPERM, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_EXPORT, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_DEPLOY, b2DataManagers, true, buildCache);

        // DB and DBSCHEMA each pair read access with modify and permission change; DB also gets
        // DB_SYNC.
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DB_READ, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DB_MOD, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DB_SYNC, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DB_CHGPERM, b2DataManagers, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DBSCHEMA_READ, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DBSCHEMA_MOD, b2DataManagers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DBSCHEMA_CHGPERM, b2DataManagers, true, buildCache);

    }

    /**
     * Developers get the whole manager set first and then two more SYSTEM grants, nineteen calls
     * in all. Any change to b2DataManagerPermissions therefore changes this group's grants as
     * well.
     */
    private void b2DataDevelopersPermissions(boolean systemOnly, boolean buildCache, UserGroup b2DataDevelopers) {
        // Reuses the manager method with the developers group, so the systemOnly and buildCache
        // values carry through unchanged.
        b2DataManagerPermissions(systemOnly, buildCache, b2DataDevelopers);

        // Both extra subjects name SYSTEM directly and are not moved by systemOnly.
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.B2DATA_DEV, b2DataDevelopers, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.B2DATA_IMPORT, b2DataDevelopers, true, buildCache);
    }

    /**
     * Public and not called from addGroupsToPermissions. The caller supplies the group and
     * buildCache, makes no lookup or null check through this class, and gets no cache rebuild from
     * this class afterwards.
     */
    public void demoDevelopersPermissions(boolean systemOnly, boolean buildCache, UserGroup demoDevelopers) {
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.APPLICATIONS, demoDevelopers, false, buildCache);
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.B2DATA_REPORTS_ACCESS, demoDevelopers, false, buildCache);

        // B2DATA_DEV is granted here at SYSTEM level, as it is for B2Data developers.
        ACLPermissionCreator.addPermissionToAType(ACLObjectType.SYSTEM, ACLSubject.B2DATA_DEV, demoDevelopers, false, buildCache);

        // The rest of this set is written out on its own rather than reusing another method. It
        // spans input server, company, B2Output, B2Data, template, DB, schema and design subjects,
        // all typed through addToType.
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.INPUTSERVER_READ, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.COMPANY_READ, demoDevelopers, true, buildCache);

        // On B2Output this group gets permission change and import as well as read, modify and
        // execute, which no other set here grants.
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_READ, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_MOD, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_CHGPERM, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_IMPORT, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2OUTPUT_EXECUTE, demoDevelopers, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_READ, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_MOD, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_CHGPERM, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_EXECUTE, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.B2DATA_DEPLOY, demoDevelopers, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.TEMPLATE_READ, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.TEMPLATE_MOD, demoDevelopers, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DB_READ, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DBSCHEMA_READ, demoDevelopers, true, buildCache);

        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DESIGN_READ, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DESIGN_MOD, demoDevelopers, true, buildCache);
        ACLPermissionCreator.addPermissionToAType(addToType(systemOnly), ACLSubject.DESIGN_CHGPERM, demoDevelopers, true, buildCache);
    }

    /**
     * The only place that maps systemOnly to an object type: true gives SYSTEM and false gives
     * INPUTSERVER. For example, addToType(false) for COMPANY_READ grants it on INPUTSERVER, and
     * every call that uses this method passes the flag true.
     */
    private ACLObjectType addToType(boolean systemOnly) {
        return systemOnly ? ACLObjectType.SYSTEM : ACLObjectType.INPUTSERVER;
    }

}
