/*
 * Defines every permission as a pair of object type and operation, plus a title, a hidden flag and
 * a flattened list of the permissions it requires. Each constructor call expands the listed
 * dependencies through the lists of constants already built above, so the stored list holds all
 * ancestors, ancestors first, without duplicates. Lookup by type and operation, and the reverse
 * search for dependents, both scan only the constants that reflection shows carry no @Deprecated
 * marker. getValue joins the database strings of the two enums into the value that Ebean stores.
 */
package models.acl.defines;

import io.ebean.annotation.DbEnumValue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>All Permissions which are available by default.
 * Most of the permissions were assigned with a dependency to another permission type.
 * In this case if you want a permission to deploy then it will check also the dependency.
 * In order to allow Deploy you must also have read.
 *
 */
public enum ACLSubject {
    //system
    SYSTEM_READ(ACLObjectType.SYSTEM, ACLSubjectOperation.READ, null,
        "Read system settings", true),
    /**
     * SYSTEM_MOD declares no dependencies, so it does not require SYSTEM_READ, and SYSTEM_CHGPERM
     * ends up with SYSTEM_MOD alone.
     */
    SYSTEM_MOD(ACLObjectType.SYSTEM, ACLSubjectOperation.MODERATE, null,
        "Moderate the system settings"),
    SYSTEM_CHGPERM(ACLObjectType.SYSTEM, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(SYSTEM_MOD),
        "Change system permissions/global system permissions"),

    //applications
    APPLICATIONS(ACLObjectType.SYSTEM, ACLSubjectOperation.APPLICATIONS, null, "Access/Use Applications", true),

    //b2data
    B2DATA_REPORTS_ACCESS(ACLObjectType.SYSTEM, ACLSubjectOperation.B2DATA_REPORTS_ACCESS, null,
        "Allow the user to view B2Data reports page", true),
    B2DATA_DEV(ACLObjectType.SYSTEM, ACLSubjectOperation.B2DATA_DEV, null, "Development access to workflow, create/update/delete", true),
    /**
     * B2DATA_READ's object is B2DATA, yet it requires the SYSTEM-level B2DATA_REPORTS_ACCESS,
     * which every B2DATA permission below inherits through it.
     */
    B2DATA_READ(ACLObjectType.B2DATA, ACLSubjectOperation.READ, Arrays.asList(B2DATA_REPORTS_ACCESS), "Read/List Workflow"),
    B2DATA_MOD(ACLObjectType.B2DATA, ACLSubjectOperation.MODERATE, Arrays.asList(B2DATA_READ), "Moderate a Workflow like start/stop and trigger actions"),
    B2DATA_CHGPERM(ACLObjectType.B2DATA, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(B2DATA_MOD), "Change Workflow permissions"),
    B2DATA_EXECUTE(ACLObjectType.B2DATA, ACLSubjectOperation.EXECUTE, Arrays.asList(B2DATA_READ), "Execute Workflow"),
    B2DATA_EXPORT(ACLObjectType.B2DATA, ACLSubjectOperation.EXPORT, Arrays.asList(B2DATA_MOD), "Export Workflow"),
    B2DATA_DEPLOY(ACLObjectType.B2DATA, ACLSubjectOperation.DEPLOY, Arrays.asList(B2DATA_MOD), "Deploy/Undeploy/Publish Workflow"),
    /**
     * The object type is SYSTEM rather than B2DATA, with its own operation, though it still
     * depends on B2DATA_MOD.
     */
    B2DATA_MENU_MOD(ACLObjectType.SYSTEM, ACLSubjectOperation.B2DATA_MENU_MOD, Arrays.asList(B2DATA_MOD), "B2Data Menu Moderate"),
    B2DATA_IMPORT(ACLObjectType.SYSTEM, ACLSubjectOperation.B2DATA_IMPORT, Arrays.asList(B2DATA_MOD), "Import Workflow"),

    // smartengine
    SMARTENGINE_ACCESS(ACLObjectType.SYSTEM, ACLSubjectOperation.SMARTENGINE, Arrays.asList(APPLICATIONS), "Access/Use SmartEngine", true),

    //analytics
    ANALYTICS_VIEW(ACLObjectType.SYSTEM, ACLSubjectOperation.ANALYTICS_VIEW, Arrays.asList(APPLICATIONS), "View Analytics", true),

    //approvals
    APPROVAL_SETTINGS(ACLObjectType.SYSTEM, ACLSubjectOperation.APPROVAL_SETTINGS, null, "View/Moderate Approval Settings"),
    APPROVAL_VOID(ACLObjectType.SYSTEM, ACLSubjectOperation.APPROVAL_VOID, null, "Execute/Run approval void"),
    APPROVAL_HISTORY(ACLObjectType.SYSTEM, ACLSubjectOperation.APPROVAL_HISTORY, null, "View Approval History"),

    //configured run
    CONFIGUREDRUN_READ(ACLObjectType.CONFIGURERUN, ACLSubjectOperation.READ, null, "Read ConfiguredRun", true),
    CONFIGUREDRUN_MOD(ACLObjectType.CONFIGURERUN, ACLSubjectOperation.MODERATE, null, "Moderate ConfiguredRun"),

    //users themself
    USER_SETTINGS_MOD(ACLObjectType.USER, ACLSubjectOperation.USER_SETTINGS, null, "Who can edit their profile settings or other user settings if he is an admin", false),
    USER_DEFAULTS_MOD(ACLObjectType.USER, ACLSubjectOperation.USER_DEFAULTS, null, "Who can edit their profile defaults or other user defaults if he is an admin", false),
    //users
    USER_READ(ACLObjectType.USER, ACLSubjectOperation.READ, null, "Read Users"),
    USER_MOD(ACLObjectType.USER, ACLSubjectOperation.MODERATE, Arrays.asList(USER_READ), "Moderate Users"),

    //bps & contacts
    BP_READ(ACLObjectType.BP, ACLSubjectOperation.READ, null, "Read/Access the bps and contacts", true),
    BP_MOD(ACLObjectType.BP, ACLSubjectOperation.MODERATE, null, "Moderate the bps and contacts"),
    /**
     * BP_MOD requires nothing, so both parents are listed here directly; the stored list is
     * BP_READ, BP_MOD.
     */
    BP_CHGPERM(ACLObjectType.BP, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(BP_READ, BP_MOD), "Change the bp/contacts permission", true),

    //addressbook
    ADDRESSBOOK_READ(ACLObjectType.ADDRESSBOOK, ACLSubjectOperation.READ, null, "Read/Access the addressbook"),
    ADDRESSBOOK_MOD(ACLObjectType.ADDRESSBOOK, ACLSubjectOperation.MODERATE, null, "Moderate the addressbook"),
    ADDRESSBOOK_CHGPERM(ACLObjectType.ADDRESSBOOK, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(ADDRESSBOOK_MOD), "Change the addressbook permission", true),

    //e-mailgrouping
    GROUP_READ(ACLObjectType.GROUP, ACLSubjectOperation.READ, null, "Read/Access e-mail group"),
    GROUP_MOD(ACLObjectType.GROUP, ACLSubjectOperation.MODERATE, Arrays.asList(GROUP_READ), "Moderate e-mail group"),
    GROUP_CHGPERM(ACLObjectType.GROUP, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(GROUP_MOD), "Change the group permission", true),

    //logo
    LOGO_READ(ACLObjectType.LOGO, ACLSubjectOperation.READ, null, "Read/Access the logo", true),
    LOGO_MOD(ACLObjectType.LOGO, ACLSubjectOperation.MODERATE, null, "Moderate the logo"),

    //message
    MESSAGE_READ(ACLObjectType.MESSAGE, ACLSubjectOperation.READ, null, "Read/Access the message", true),
    MESSAGE_MOD(ACLObjectType.MESSAGE, ACLSubjectOperation.MODERATE, null, "Moderate the message"),

    //background
    BACKGROUND_READ(ACLObjectType.BACKGROUND, ACLSubjectOperation.READ, null, "Read/Access the background", true),
    BACKGROUND_MOD(ACLObjectType.BACKGROUND, ACLSubjectOperation.MODERATE, null, "Moderate the background"),
    BACKGROUND_CHGPERM(ACLObjectType.BACKGROUND, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(BACKGROUND_MOD), "Change the background permission", true),

    //macro
    MACRO_READ(ACLObjectType.MACRO, ACLSubjectOperation.READ, null, "Read/Access the macro", true),
    MACRO_MOD(ACLObjectType.MACRO, ACLSubjectOperation.MODERATE, null, "Moderate the macro"),
    MACRO_CHGPERM(ACLObjectType.MACRO, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(MACRO_MOD), "Change the macro permission", true),

    //documents
    DOCUMENT_READ(ACLObjectType.DOCUMENT, ACLSubjectOperation.READ, null, "Read/Access the document", true),
    DOCUMENT_MOD(ACLObjectType.DOCUMENT, ACLSubjectOperation.MODERATE, Arrays.asList(DOCUMENT_READ), "Moderate the document", true),

    //inputserver
    INPUTSERVER_READ(ACLObjectType.INPUTSERVER, ACLSubjectOperation.READ, null, "Read/Access the inputserver"),
    INPUTSERVER_MOD(ACLObjectType.INPUTSERVER, ACLSubjectOperation.MODERATE, Arrays.asList(INPUTSERVER_READ), "Moderate the inputserver"),
    INPUTSERVER_CHGPERM(ACLObjectType.INPUTSERVER, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(INPUTSERVER_MOD), "Change the inputserver permission"),

    //usergroups
    USERGROUP_MOD(ACLObjectType.USERGROUP, ACLSubjectOperation.MODERATE, Arrays.asList(USER_MOD), "Moderate User Groups"),

    //b2output reports
    B2OUTPUT_READ(ACLObjectType.B2OUTPUT, ACLSubjectOperation.READ, Arrays.asList(INPUTSERVER_READ ), "Read report"),
    B2OUTPUT_MOD(ACLObjectType.B2OUTPUT, ACLSubjectOperation.MODERATE, Arrays.asList(B2OUTPUT_READ), "Moderate report"),
    B2OUTPUT_CHGPERM(ACLObjectType.B2OUTPUT, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(B2OUTPUT_MOD), "Change Report permissions"),
    /**
     * Execute needs only read, while export and import below need moderate.
     */
    B2OUTPUT_EXECUTE(ACLObjectType.B2OUTPUT, ACLSubjectOperation.EXECUTE, Arrays.asList(B2OUTPUT_READ), "Execute/Run a Report"),
    B2OUTPUT_EXPORT(ACLObjectType.B2OUTPUT, ACLSubjectOperation.EXPORT, Arrays.asList(B2OUTPUT_MOD), "Export Report"),
    B2OUTPUT_IMPORT(ACLObjectType.SYSTEM, ACLSubjectOperation.IMPORT, Arrays.asList(B2OUTPUT_MOD), "Import Report"),

    //templates for excel reports
    TEMPLATE_READ(ACLObjectType.TEMPLATE, ACLSubjectOperation.READ, null, "Read Report Excel Templates"),
    /**
     * Needs read on both templates and reports; the stored list becomes INPUTSERVER_READ,
     * TEMPLATE_READ, B2OUTPUT_READ, since B2OUTPUT_READ's own ancestor is placed first.
     */
    TEMPLATE_MOD(ACLObjectType.TEMPLATE, ACLSubjectOperation.MODERATE, Arrays.asList(TEMPLATE_READ, B2OUTPUT_READ), "Moderate Report Excel Templates"),
    TEMPLATE_CHGPERM(ACLObjectType.TEMPLATE, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(TEMPLATE_MOD), "Change the template permission", true),

    //company
    COMPANY_READ(ACLObjectType.COMPANY, ACLSubjectOperation.READ, Arrays.asList(INPUTSERVER_READ), "Read Company"),
    /**
     * Company permissions hang off the inputserver chain, so COMPANY_MOD carries INPUTSERVER_READ
     * and INPUTSERVER_MOD.
     */
    COMPANY_MOD(ACLObjectType.COMPANY, ACLSubjectOperation.MODERATE, Arrays.asList(INPUTSERVER_MOD), "Moderate Company"),
    COMPANY_CHGPERM(ACLObjectType.COMPANY, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(COMPANY_MOD), "Change Company permissions"),

    //design
    DESIGN_READ(ACLObjectType.DESIGN, ACLSubjectOperation.READ, Arrays.asList(B2OUTPUT_READ), "Read design", true),
    /**
     * DESIGN_MOD does not require DESIGN_READ, only B2OUTPUT_READ and, through it,
     * INPUTSERVER_READ.
     */
    DESIGN_MOD(ACLObjectType.DESIGN, ACLSubjectOperation.MODERATE, Arrays.asList(B2OUTPUT_READ), "Moderate design"),
    DESIGN_CHGPERM(ACLObjectType.DESIGN, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(DESIGN_MOD), "Change Design permissions", true),
    //db connections
    DB_READ(ACLObjectType.DB, ACLSubjectOperation.READ, null, "Read Database connection"),
    DB_MOD(ACLObjectType.DB, ACLSubjectOperation.MODERATE, Arrays.asList(DB_READ), "Moderate Database Connection"),
    DB_SYNC(ACLObjectType.DB, ACLSubjectOperation.SYNC, Arrays.asList(DB_MOD), "Sync Database Schemas List"),
    DB_CHGPERM(ACLObjectType.DB, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(DB_MOD), "Change database permissions"),
    //db connections (schemas and tables)
    DBSCHEMA_READ(ACLObjectType.DBSCHEMA, ACLSubjectOperation.READ, Arrays.asList(DB_READ), "Read Database Schema"),
    /**
     * Combines two chains that share DB_READ; the expansion gives DB_READ, DB_READ, DBSCHEMA_READ,
     * DB_MOD, and the stored list keeps DB_READ, DBSCHEMA_READ, DB_MOD.
     */
    DBSCHEMA_MOD(ACLObjectType.DBSCHEMA, ACLSubjectOperation.MODERATE, Arrays.asList(DBSCHEMA_READ, DB_MOD), "Moderate Database Schema"),
    DBSCHEMA_CHGPERM(ACLObjectType.DBSCHEMA, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(DBSCHEMA_MOD), "Change database schema permissions"),
    /**
     * Shares the DBSCHEMA object under its own TABLES operation and needs only schema read.
     */
    DBSCHEMA_TABLES(ACLObjectType.DBSCHEMA, ACLSubjectOperation.TABLES, Arrays.asList(DBSCHEMA_READ), "Tables RegExp Permission"),


    //deprecated permissions
    @Deprecated
    B2REPORT_ACCESS(ACLObjectType.SYSTEM, ACLSubjectOperation.B2REPORT_ACCESS, Arrays.asList(APPLICATIONS), "Read B2Reports", true),
    /**
     * Deprecated constants stay in values() and keep their getValue strings, but
     * nonDeprecatedValues filters them out, so getSubjectByOperation and getChildren never return
     * them.
     */
    @Deprecated
    INPUTSERVER_TEST(ACLObjectType.INPUTSERVER, ACLSubjectOperation.ENV_TEST, Arrays.asList(INPUTSERVER_MOD), "Acess Test environment", true),
    @Deprecated
    INPUTSERVER_PROD(ACLObjectType.INPUTSERVER, ACLSubjectOperation.ENV_PROD, Arrays.asList(INPUTSERVER_READ), "Access the production environment", true),
    /**
     * INPUTSERVER_READ arrives directly and again through INPUTSERVER_PROD; the set keeps it once,
     * giving INPUTSERVER_READ, INPUTSERVER_PROD.
     */
    @Deprecated
    INPUTSERVER_DEV(ACLObjectType.INPUTSERVER, ACLSubjectOperation.ENV_DEV, Arrays.asList(INPUTSERVER_READ, INPUTSERVER_PROD), "Access development environment", true),
    @Deprecated
    MENU_MOD(ACLObjectType.INPUTSERVER, ACLSubjectOperation.MENU_MOD, Arrays.asList(INPUTSERVER_MOD), "Moderate the Global Menu", true),
    /**
     * Same title as B2OUTPUT_READ but a different object type, so the two have different stored
     * values.
     */
    @Deprecated
    REPORT_READ(ACLObjectType.REPORT, ACLSubjectOperation.READ, Arrays.asList(INPUTSERVER_READ ), "Read report", true),
    @Deprecated
    REPORT_MOD(ACLObjectType.REPORT, ACLSubjectOperation.MODERATE, Arrays.asList(REPORT_READ), "Moderate report", true),
    @Deprecated
    REPORT_CHGPERM(ACLObjectType.REPORT, ACLSubjectOperation.CHANGE_PERMISSIONS, Arrays.asList(REPORT_MOD), "Change Report permissions", true),
    @Deprecated
    REPORT_EXECUTE(ACLObjectType.REPORT, ACLSubjectOperation.EXECUTE, Arrays.asList(REPORT_READ), "Execute/Run a Report", true),
    @Deprecated
    REPORT_EXPORT(ACLObjectType.REPORT, ACLSubjectOperation.EXPORT, Arrays.asList(REPORT_MOD), "Export Report", true),
    @Deprecated
    REPORT_IMPORT(ACLObjectType.REPORT, ACLSubjectOperation.IMPORT, Arrays.asList(REPORT_MOD), "Import Report", true),
    @Deprecated
    REPORT_RELEASE(ACLObjectType.REPORT, ACLSubjectOperation.RELEASE, Arrays.asList(REPORT_MOD), "Release a report to production", true),
    /**
     * Depends on the non-deprecated B2OUTPUT_READ, yet B2OUTPUT_READ.getChildren leaves it out
     * because of the marker.
     */
    @Deprecated
    QUERY_READ(ACLObjectType.QUERY, ACLSubjectOperation.READ, Arrays.asList(B2OUTPUT_READ), "Read Query", true),
    @Deprecated
    QUERY_MOD(ACLObjectType.QUERY, ACLSubjectOperation.MODERATE, Arrays.asList(QUERY_READ), "Moderate Query", true),
    /**
     * A singleton list behaves the same as Arrays.asList here, since the constructor only reads it
     * and builds its own ArrayList.
     */
    @Deprecated
    QUERY_CHGPERM(ACLObjectType.QUERY, ACLSubjectOperation.CHANGE_PERMISSIONS, Collections.singletonList(QUERY_MOD), "Change Query permissions", true);

    /**
     * The kind of thing the permission targets; together with operation it forms the lookup key
     * for getSubjectByOperation and the value from getValue.
     */
    final ACLObjectType object;
    final ACLSubjectOperation operation;
    /**
     * The full transitive set of required permissions, built once in the constructor: ancestors
     * precede the permissions that need them, each appears once, and it is empty rather than null
     * when none were given.
     */
    final List<ACLSubject> dependencies;
    final String title;
    /**
     * Not final, so setHidden changes the flag on the single shared constant for every caller in
     * the JVM.
     */
    boolean hidden;

    /**
     * Each dependency passed in must be a constant declared above this one, because
     * getAllDependencyParents reads that constant's already built dependencies list.
     */
    ACLSubject(ACLObjectType object, ACLSubjectOperation operation, List<ACLSubject> dependencies, String title) {
        this.object = object;
        this.operation = operation;
        this.title = title;
        this.hidden = false;

        List<ACLSubject> allDependencies = getAllDependencyParents(dependencies);
        // remove duplicates and keep order
        LinkedHashSet<ACLSubject> lhSet = new LinkedHashSet<ACLSubject>(allDependencies);
        // For B2DATA_DEPLOY, given B2DATA_MOD, the expansion yields B2DATA_REPORTS_ACCESS twice,
        // then B2DATA_READ, then B2DATA_MOD; the set drops the repeat and leaves three entries.
        this.dependencies = new ArrayList<>(lhSet);
    }

    /**
     * Delegates first so that every field is set, then replaces the false default with the given
     * flag.
     */
    ACLSubject(ACLObjectType object, ACLSubjectOperation operation, List<ACLSubject> dependencies, String title, boolean hidden) {
        this(object, operation, dependencies, title);
        this.hidden = hidden;
    }

    /**
     * Recursively expands each given dependency into its ancestors, appending those ancestors
     * before the given list itself. The lists it recurses into are already flattened, so the
     * result can repeat entries, which the constructor removes. A null or empty input yields a new
     * empty list.
     */
    @NotNull
    @Contract("null -> new")
    private static List<ACLSubject> getAllDependencyParents(List<ACLSubject> dependencies) {
        if(dependencies == null || dependencies.isEmpty()) {
            return new ArrayList<>();
        }

        List<ACLSubject> allDependencies = new ArrayList<>();
        for(ACLSubject subject : dependencies) {
            // Re-expands an already flattened list; for B2DATA_MOD this gives
            // B2DATA_REPORTS_ACCESS once on its own and once again through B2DATA_READ.
            allDependencies.addAll(getAllDependencyParents(subject.dependencies));
        }

        // Direct dependencies go after their ancestors, which produces the ancestor-first order
        // that the LinkedHashSet keeps.
        allDependencies.addAll(dependencies);

        return allDependencies;
    }

    /**
     * Returns the first non-deprecated constant whose object and operation both equal the
     * arguments, or null if none does. For example, REPORT with READ matches only the deprecated
     * REPORT_READ, so the result is null. B2DATA_MENU_MOD, B2DATA_IMPORT and B2OUTPUT_IMPORT have
     * SYSTEM as their object, so they are found only with that type.
     */
    @Nullable
    public static ACLSubject getSubjectByOperation(ACLObjectType type, ACLSubjectOperation op) {
        // nonDeprecatedValues builds a fresh list by reflection on every call.
        for (ACLSubject subject : nonDeprecatedValues()) {
            if (subject.object.equals(type) && subject.operation.equals(op)) {
                return subject;
            }
        }

        return null;
    }

    /***
     * Calculate the list of permission that inherit from this permission
     * @return list of permissions that depend on this permission, as in, they have this permission as a... dependency, and can imply it. So, READ is a parent of MOD
     */
    @NotNull
    public List<ACLSubject> getChildren() {
        List<ACLSubject> children = new ArrayList<>();
        // Stored dependencies are transitive, so indirect dependents are returned too: for
        // B2DATA_READ this gives B2DATA_MOD, B2DATA_CHGPERM, B2DATA_EXECUTE, B2DATA_EXPORT,
        // B2DATA_DEPLOY, B2DATA_MENU_MOD and B2DATA_IMPORT, in declaration order.
        for (ACLSubject subject : nonDeprecatedValues()) {

            if (subject.equals(this)) continue;

            List<ACLSubject> subjectDependencies = subject.getDependencies();
            for (ACLSubject dependencySubject : subjectDependencies) {
                if (dependencySubject.equals(this)) {
                    children.add(subject);
                    // Stops at the first match, so a subject is added at most once.
                    break;
                }
            }
        }

        return children;
    }

    public static List<ACLSubject> nonDeprecatedValues() {
        return Arrays.stream(ACLSubject.values())
            .filter(value -> {
                try {
                    Field field = ACLSubject.class.getField(value.name());
                    return !field.isAnnotationPresent(Deprecated.class);
                } catch (NoSuchFieldException | SecurityException e) {
                    // A constant whose field cannot be read is treated as deprecated and left out.
                    return false;
                }
            })
            .collect(Collectors.toList());
    }

    @DbEnumValue
    @NotNull
    public String getValue(){
        // Gives the object type's value, a dot, then the operation's value; B2DATA_DEPLOY, for
        // example, ends in .deploy. Changing either enum's strings changes the values written and
        // matched.
        return object.getValue()+"."+operation.getValue();
    }

    public ACLObjectType getObjectType(){
        return object;
    }

    public ACLSubjectOperation getOperation(){
        return operation;
    }

    public String getTitle(){
        return this.title;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by getChildren and by
     * every other caller.
     */
    public List<ACLSubject> getDependencies(){
        return dependencies;
    }
}
