/*
 * Stores report output designs in the reports_designs table and picks the design a report run
 * should use. Static query helpers filter rows by report, type, name, language and b2wid.
 * getDesignByLang combines them with the Design_Per_Language setting to choose a named design, the
 * default design or the first one in list, and throws DesignException when a named design is
 * missing but the report has other designs. Each instance is an Ebean entity whose accessors pass
 * through the intercept, which tracks loaded and changed properties by index 0–17. Indexes 0–5 are
 * the ACL properties inherited from ACLMapper.
 */
package models.reports.configs.items;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.exceptions.DesignException;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.ExpressionList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.bean.EntityBean;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.Company;
import models.acl.ACLContainer;
import models.acl.ACLMapper;
import models.acl.ACLState;
import models.reports.Report;
import models.reports.run.ReportRun;
import models.system.SettingProperty;
import models.users.User;

import org.springframework.beans.BeanUtils;

import play.Logger;

/**
 * Unknown JSON properties are ignored, so extra client fields do not fail binding. report, company
 * and the two users are hidden from JSON; getReportId, getCreatedBy and getUpdatedBy expose them
 * as plain values instead.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "reports_designs")
public class Design extends ACLMapper<Design> implements EntityBean {

    private static final Logger.ALogger logger = Logger.of(Design.class);

    public final static String DEFAULT_NAME = "Default";

    @Id
    @Column(name = "designid")
    private int id;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "report", referencedColumnName = "reportid")
    private Report report;

    @Index
    @Column(name = "name", length = 64)
    private String name;

    /**
     * Holds a company code of up to 8 characters, not a Company reference; createCopy fills it
     * from Company.getCode.
     */
    @JsonIgnore
    @Column(name = "company", length = 8)
    private String company;

    @Index
    @Column(length = 8)
    private String type;

    /**
     * Serialised as "default". Every list query sorts on this column descending, so a default row
     * comes before the others.
     */
    @JsonProperty("default")
    @Column(name = "isDefault")
    private boolean isDefault;

    @Index
    @Column(name = "langid", length = 16)
    private String langId;

    /**
     * Both constructors start this at 0. has_same_b2w and has_using_b2w count rows sharing a
     * value, and CreateDesign sets it from its newid argument.
     */
    @Column(name = "b2wid")
    private long b2wid;

    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "updatedby", referencedColumnName = "userid")
    private User updatedby;
    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "createdby", referencedColumnName = "userid")
    private User createdby;
    /**
     * The update timestamp also serves as the optimistic-lock version, so saving a bean whose
     * updated value is stale fails in the ORM instead of overwriting a newer row.
     */
    @Version
    @UpdatedTimestamp
    private Timestamp updated;
    @CreatedTimestamp
    private Timestamp created;

    /**
     * Defaults are set through the setters, not the fields, so the intercept records them like any
     * other change.
     */
    public Design() {
        super();
        this.setDefault(false);
        this.setB2wid(0);
    }

    public Design(String name) {
        super();
        this.setDefault(false);
        this.setName(name);
        this.setB2wid(0);
    }

    @Override
    public int getCurrentObjectId() {
        // id is already an int, so toIntExact cannot overflow here.
        return Math.toIntExact(this.getId());
    }

    /**
     * Primary-key lookup; returns null when no row has that id.
     */
    public static Design getbyid(long design) {
        return DB.find(Design.class, design);
    }

    @Deprecated
    public static Design findByName(String name) {
        // name is not unique across reports or types, so findOne throws when more than one row
        // carries the name.
        return DB.find(Design.class).where().eq("name", name).findOne();
    }

    @Deprecated
    public static boolean is_name_available(String name, String type) {
        // Checks every report at once: a name taken under another report still makes this return
        // false.
        int findCount = DB.find(Design.class).where().eq("name", name).eq("type", type).findCount();
        if (findCount > 0) {
            return false;
        }
        return true;
    }

    public static Design getReportDefaultDesign(Report report, String type, String langid) {
        // Compares the flag with 1. findOne throws if the same report, type and language has more
        // than one default row.
        return DB.find(Design.class).where().eq("report", report).eq("type", type).eq("langid", langid).eq("isDefault", 1).findOne();
    }

    /**
     * With exceptiononfail true, duplicates become a DesignException. With false, the first
     * duplicate row is returned. A plain miss returns null in both modes.
     */
    public static Design findByNameAndreport(Report report, String type, String name, boolean exceptiononfail) throws DesignException {
        try {
            // Without a language filter, a name saved once per language (for example under "en"
            // and "de") matches several rows and findOne throws. The catch treats any exception
            // from this query as that case.
            return DB.find(Design.class).where().eq("report", report).eq("type", type).eq("name", name).findOne();
        } catch (Exception e) {
            if (exceptiononfail) {
                throw new DesignException("You have duplicated report design, could be because you were working with design per language before!");
            } else {
                logger.error("You have duplicated report design, could be because you were working with design per language before!");
                logger.warn("Will return the first design found on the list");
                // Rebuilds the same filter without findOne. findCount and findList are two
                // separate queries, and with no order clause "first" is whatever order the
                // database returns.
                ExpressionList<Design> list = DB.find(Design.class).where().eq("report", report)
                                .eq("type", type).eq("name", name);
                if (list.findCount() > 0) {
                    return list.findList().get(0);
                }
            }
        }
        // Reached only on the lenient path when the second query also finds no rows.
        return null;
    }

    public static Design findByNameAndLang(Report report, String type, String name, String langid) {
        return DB.find(Design.class).where().eq("report", report).eq("type", type).eq("name", name).eq("langid", langid).findOne();
    }

    public static boolean is_name_lang_available(Report report, String type, String name, String langid) {
        // Availability is scoped to one report, name, language and type; the same name under
        // another language still counts as available.
        int findCount = DB.find(Design.class).where().eq("report", report).eq("name", name).eq("langid", langid).eq("type", type).findCount();
        if (findCount > 0) {
            return false;
        }
        return true;
    }

    public static List<Design> getReportDesigns(Report report) {
        // Sorting defaults first lets callers treat index 0 as the preferred design.
        return DB.find(Design.class).where().eq("report", report).order("isDefault DESC").findList();
    }

    /**
     * type is always filtered. byLang only decides whether langid narrows the list, which lets
     * getDesignByLang follow the per-language setting.
     */
    public static List<Design> getReportDesigns(Report report, String type, String langid, boolean byLang) {
        if (byLang) {
            return DB.find(Design.class).where().eq("report", report).eq("type", type).eq("langid", langid).order("isDefault DESC").findList();
        } else {
            return DB.find(Design.class).where().eq("report", report).eq("type", type).order("isDefault DESC").findList();
        }
    }

    /**
     * Unlike the overload above, this one does not filter by type.
     */
    public static List<Design> getReportDesignsByLang(Report report, String langid) {

        Query<Design> q = DB.createQuery(Design.class);

        q.where().add(Expr.eq("report", report));
        // "all" turns the language filter off. langid must not be null, since equals is called on
        // it.
        if (!langid.equals("all")) {
            q.where().add(Expr.eq("langid", langid));
        }
        return q.order("isDefault DESC").findList();
    }

    @JsonIgnore
    public static int has_same_b2w(int designid, long b2wid) {
        // Counts other designs sharing the b2wid while leaving out designid itself. For example,
        // design 5 and design 7 both holding b2wid 900 gives has_same_b2w(5, 900) = 1.
        return DB.find(Design.class).where().ne("designid", designid).eq("b2wid", b2wid).findCount();
    }

    public static boolean has_using_b2w(long b2wid) {
        return DB.find(Design.class).where().eq("b2wid", b2wid).findCount() > 0;
    }

    /**
     * createdby fills both the creator and the updater. report must be non-null, because the log
     * line calls report.getReportid() after the save.
     */
    public static Design CreateDesign(Report report, String name, String type, boolean isDefault, String langId, long newid, User createdby) {

        Design designDB = new Design();

        designDB.setReport(report);
        designDB.setName(name);
        designDB.setType(type);
        designDB.setDefault(isDefault);
        designDB.setLangId(langId);
        designDB.setB2wid(newid);
        designDB.setUpdatedby(createdby);
        designDB.setCreatedby(createdby);
        // Inserts the row; the database id is available after this call.
        designDB.save();
        logger.info("Created a new design for report #" + report.getReportid() + ", object id: " + newid + ", with name: " + name + ", Langid: " + langId);
        return designDB;
    }

    /**
     * Returns null rather than throwing when the report has no designs for this type (and
     * language, in per-language mode). It throws DesignException only when a name is given and not
     * found but other designs exist.
     */
    public static Design getDesignByLang(ReportRun run, Report report, String type, String name, String langId) throws DesignException {

        Design design = null;
        // The setting is read on every call, so changing it takes effect without a restart.
        boolean perLang = SettingProperty.getSettingsBoolean("Design_Per_Language");

        // A non-empty name means an exact design was requested. Otherwise the default design is
        // looked for.
        if (name != null && !name.isEmpty()) {
            if (run != null) {
                run.logger().debug("- Looking for Design name: '" + name + "', Type: '" + type + "', LangID: '" + langId + "' ...");
            }

            // In per-language mode the name must match within the requested language.
            if (perLang) {
                design = Design.findByNameAndLang(report, type, name, langId);
            } else {
                // Otherwise the name is looked up across all languages. If that finds duplicates,
                // the strict mode throws and the catch retries with the language filter, so
                // duplicates resolve to the row for langId when one exists.
                try {
                    design = Design.findByNameAndreport(report, type, name, true);
                } catch (DesignException ex) {
                    logger.warn(ex.getMessage() + ", Will use the report design with language instead: " + langId);
                    if (run != null) {
                        run.logger().warn(ex.getMessage() + ", Will use the report design with language instead: " + langId);
                    }
                    design = Design.findByNameAndLang(report, type, name, langId);
                }
            }

            if (design != null) {
                if (run != null) {
                    run.logger().debug("- Found design: '" + design.getId() + ":" + design.getName()+"'.");
                }
            } else {
                // Nothing matched the name. If the report still has designs of this type, the name
                // was wrong and the call fails; if it has none, the run goes on with a null
                // design.
                List<Design> reportDesigns = Design.getReportDesigns(report, type, langId, perLang);

                if (!reportDesigns.isEmpty()) {
                    throw new DesignException("The design with name: '" + name + "' and language: '" + langId + "' does not exists!");
                } else {
                    if (run != null) {
                        run.logger().warn("Design name: '" + name + " but has no design object in DB, we proceed forward without design.");
                    }
                }
            }

        } else {
            // Get default report design
            design = Design.getReportDefaultDesign(report, type, langId);
            // A default for this exact language wins before any fallback.
            if (design != null) {
                if (run != null) {
                    run.logger().debug("- Found default design: '" + design.getId() + ":" + design.getName() +"'.");
                }
            } else {
                // get report designs by language
                List<Design> reportDesigns = Design.getReportDesigns(report, type, langId, perLang);

                // Fallback to the head of a list sorted by isDefault. With per-language mode off,
                // the list covers all languages. For example, a run for "de" with a default only
                // under "en" gets the "en" default here.
                if (!reportDesigns.isEmpty()) {
                    design = reportDesigns.get(0);
                    if (run != null) {
                        run.logger().debug("- No design selected, getting the first in list: '" + design.getId() + ":" + design.getName() +"'.");
                    }
                } else {
                    if (run != null) {
                        run.logger().debug("- No design selected.");
                    }
                }
            }
        }

        // May be null on both branches.
        return design;
    }

    public static int getTotalDesigns() {
        // Counts every design row with no filter; getTotal below returns the same number.
        return DB.find(Design.class).findCount();
    }

    /**
     * Any failure is swallowed and reported as false with a printed stack trace. The success log
     * uses the id still held on this in-memory bean.
     */
    public boolean DeleteDesign() {
        try {
            delete();
            logger.info("Design with id: " + this.getId() + ", deleted successfully!");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The copy keeps the source's name, type, language, default flag, b2wid and creators, and takes
     * the given company's code (the source's when none is given).
     * Afterwards has_same_b2w counts the source and the copy against each other.
     */
    public Design createCopy(Report reportObject, Company company) throws Exception {
        // A new bean, so the later save inserts a row rather than updating the source.
        Design newCopy = new Design();

        // Copies through the public getters and setters, so reads of unloaded properties on the
        // source go through the intercept before being copied.
        BeanUtils.copyProperties(this, newCopy);
        // Clears the copied id so the insert gets a fresh key instead of reusing the source's.
        newCopy.setId(0);
        newCopy.setReport(reportObject);
        // With a null company, the code copied from the source stays in place.
        if (company != null) {
            newCopy.setCompany(company.getCode());
        }
        // Inserts the copy; getId in the log line below then reports the new key.
        newCopy.save();
        logger.info("Design - Create a copy id: " + newCopy.getId() + ", from: " + this.getId());

        return newCopy;
    }

    /**
     * JSON shows the report id, and 0 when no report is set.
     */
    @JsonProperty("reportid")
    public int getReportId() {
        if (this.getReport() != null) {
            return this.getReport().getReportid();
        }
        return 0;
    }

    /**
     * JSON shows the creator's display name, and an empty string when none is set.
     */
    @JsonProperty("createdby")
    public String getCreatedBy() {
        if (this.getCreatedby() != null) {
            return this.getCreatedby().getDisplayName();
        }
        return "";
    }

    /**
     * JSON shows the updater's display name, and an empty string when none is set.
     */
    @JsonProperty("updatedby")
    public String getUpdatedBy() {
        if (this.getUpdatedby() != null) {
            return this.getUpdatedby().getDisplayName();
        }
        return "";
    }

    public static int getTotal() {
        return DB.find(Design.class).findCount();
    }

    /**
     * Case-sensitive type checks follow: "excel" is tabular, "pdf" designed and "xml"
     * XML-designed; a null type gives false in each.
     */
    public boolean isTabular() {
        if (this.getType() != null) {
            return this.getType().equals("excel");
        }
        return false;
    }

    public boolean isDesigned() {
        if (this.getType() != null) {
            return this.getType().equals("pdf");
        }
        return false;
    }

    public boolean isXMLDesigned() {
        if (this.getType() != null) {
            return this.getType().equals("xml");
        }
        return false;
    }

    /**
     * The public accessors delegate to the _ebean_get/_ebean_set methods so every read can trigger
     * loading and every write is recorded for the next save. Writing the fields directly would
     * skip both.
     */
    public int getId() {
        return _ebean_get_id();
    }

    public void setId(int id) {
        _ebean_set_id(id);
    }

    public String getName() {
        return _ebean_get_name();
    }

    public void setName(String name) {
        _ebean_set_name(name);
    }

    public Timestamp getUpdated() {
        return _ebean_get_updated();
    }

    public void setUpdated(Timestamp updated) {
        _ebean_set_updated(updated);
    }

    public Timestamp getCreated() {
        return _ebean_get_created();
    }

    public void setCreated(Timestamp created) {
        _ebean_set_created(created);
    }

    public Report getReport() {
        return _ebean_get_report();
    }

    public void setReport(Report report) {
        _ebean_set_report(report);
    }

    public boolean isDefault() {
        return _ebean_get_isDefault();
    }

    public void setDefault(boolean isDefault) {
        _ebean_set_isDefault(isDefault);
    }

    public String getLangId() {
        return _ebean_get_langId();
    }

    public void setLangId(String langId) {
        _ebean_set_langId(langId);
    }

    public long getB2wid() {
        return _ebean_get_b2wid();
    }

    public void setB2wid(long b2wid) {
        _ebean_set_b2wid(b2wid);
    }

    public String getCompany() {
        return _ebean_get_company();
    }

    public void setCompany(String company) {
        _ebean_set_company(company);
    }

    public User getUpdatedby() {
        return _ebean_get_updatedby();
    }

    public void setUpdatedby(User updatedby) {
        _ebean_set_updatedby(updatedby);
    }

    public User getCreatedby() {
        return _ebean_get_createdby();
    }

    public void setCreatedby(User createdby) {
        _ebean_set_createdby(createdby);
    }

    public String getType() {
        return _ebean_get_type();
    }

    public void setType(String type) {
        _ebean_set_type(type);
    }

/**
 * Returns the shared array itself, so a caller that changes it changes the names for every Design.
 */
@Override
public String[] _ebean_getPropertyNames() {
    return _ebean_props;
}

@Override
public String _ebean_getPropertyName(int pos) {
    // pos must be 0–17; anything else throws ArrayIndexOutOfBoundsException.
    return _ebean_props[pos];
}
/**
 * preGetId, not preGetter, is called, so reading the id does not load the rest of the bean.
 */
protected int _ebean_get_id() {
    _ebean_intercept.preGetId();
    return id;
} 

    /**
     * Index 6 is id. The old value is read straight from the field and the first flag is false,
     * unlike the other setters, which read the old value through their intercepted getter.
     */
    protected void _ebean_set_id(int newValue) {
        _ebean_intercept.preSetter(false, 6, id, newValue);
        id = newValue;
    } 

/**
 * The "ni" accessors skip the intercept. The ni setters also mark the property as loaded, which
 * suits filling a bean from a fetched row without counting it as a change.
 */
protected int _ebean_getni_id() {
    return id;
} 

protected void _ebean_setni_id(int _newValue) {
    id=_newValue;
    _ebean_intercept.setLoadedProperty(6);
    
} 

/**
 * Reads go through preGetter with the property index, so an unloaded reference can be fetched on
 * first access.
 */
protected Report _ebean_get_report() {
    _ebean_intercept.preGetter(7);
    return report;
} 

    /**
     * Passing the old value from _ebean_get_report lets the intercept compare old and new and
     * track the change. That read may itself load the property first.
     */
    protected void _ebean_set_report(Report newValue) {
        _ebean_intercept.preSetter(true, 7, _ebean_get_report(), newValue);
        report = newValue;
    } 

protected Report _ebean_getni_report() {
    return report;
} 

protected void _ebean_setni_report(Report _newValue) {
    report=_newValue;
    _ebean_intercept.setLoadedProperty(7);
    
} 

/**
 * Indexes 8–17 below follow the order of _ebean_props; each getter and setter pair uses the same
 * index.
 */
protected String _ebean_get_name() {
    _ebean_intercept.preGetter(8);
    return name;
} 

    protected void _ebean_set_name(String newValue) {
        _ebean_intercept.preSetter(true, 8, _ebean_get_name(), newValue);
        name = newValue;
    } 

protected String _ebean_getni_name() {
    return name;
} 

protected void _ebean_setni_name(String _newValue) {
    name=_newValue;
    _ebean_intercept.setLoadedProperty(8);
    
} 

protected String _ebean_get_company() {
    _ebean_intercept.preGetter(9);
    return company;
} 

    protected void _ebean_set_company(String newValue) {
        _ebean_intercept.preSetter(true, 9, _ebean_get_company(), newValue);
        company = newValue;
    } 

protected String _ebean_getni_company() {
    return company;
} 

protected void _ebean_setni_company(String _newValue) {
    company=_newValue;
    _ebean_intercept.setLoadedProperty(9);
    
} 

protected String _ebean_get_type() {
    _ebean_intercept.preGetter(10);
    return type;
} 

    protected void _ebean_set_type(String newValue) {
        _ebean_intercept.preSetter(true, 10, _ebean_get_type(), newValue);
        type = newValue;
    } 

protected String _ebean_getni_type() {
    return type;
} 

protected void _ebean_setni_type(String _newValue) {
    type=_newValue;
    _ebean_intercept.setLoadedProperty(10);
    
} 

protected boolean _ebean_get_isDefault() {
    _ebean_intercept.preGetter(11);
    return isDefault;
} 

    protected void _ebean_set_isDefault(boolean newValue) {
        _ebean_intercept.preSetter(true, 11, _ebean_get_isDefault(), newValue);
        isDefault = newValue;
    } 

protected boolean _ebean_getni_isDefault() {
    return isDefault;
} 

protected void _ebean_setni_isDefault(boolean _newValue) {
    isDefault=_newValue;
    _ebean_intercept.setLoadedProperty(11);
    
} 

protected String _ebean_get_langId() {
    _ebean_intercept.preGetter(12);
    return langId;
} 

    protected void _ebean_set_langId(String newValue) {
        _ebean_intercept.preSetter(true, 12, _ebean_get_langId(), newValue);
        langId = newValue;
    } 

protected String _ebean_getni_langId() {
    return langId;
} 

protected void _ebean_setni_langId(String _newValue) {
    langId=_newValue;
    _ebean_intercept.setLoadedProperty(12);
    
} 

/**
 * b2wid is a primitive long, so it is boxed whenever it passes through the Object-based accessors.
 */
protected long _ebean_get_b2wid() {
    _ebean_intercept.preGetter(13);
    return b2wid;
} 

    protected void _ebean_set_b2wid(long newValue) {
        _ebean_intercept.preSetter(true, 13, _ebean_get_b2wid(), newValue);
        b2wid = newValue;
    } 

protected long _ebean_getni_b2wid() {
    return b2wid;
} 

protected void _ebean_setni_b2wid(long _newValue) {
    b2wid=_newValue;
    _ebean_intercept.setLoadedProperty(13);
    
} 

protected User _ebean_get_updatedby() {
    _ebean_intercept.preGetter(14);
    return updatedby;
} 

    protected void _ebean_set_updatedby(User newValue) {
        _ebean_intercept.preSetter(true, 14, _ebean_get_updatedby(), newValue);
        updatedby = newValue;
    } 

protected User _ebean_getni_updatedby() {
    return updatedby;
} 

protected void _ebean_setni_updatedby(User _newValue) {
    updatedby=_newValue;
    _ebean_intercept.setLoadedProperty(14);
    
} 

protected User _ebean_get_createdby() {
    _ebean_intercept.preGetter(15);
    return createdby;
} 

    protected void _ebean_set_createdby(User newValue) {
        _ebean_intercept.preSetter(true, 15, _ebean_get_createdby(), newValue);
        createdby = newValue;
    } 

protected User _ebean_getni_createdby() {
    return createdby;
} 

protected void _ebean_setni_createdby(User _newValue) {
    createdby=_newValue;
    _ebean_intercept.setLoadedProperty(15);
    
} 

protected Timestamp _ebean_get_updated() {
    _ebean_intercept.preGetter(16);
    return updated;
} 

    protected void _ebean_set_updated(Timestamp newValue) {
        _ebean_intercept.preSetter(true, 16, _ebean_get_updated(), newValue);
        updated = newValue;
    } 

protected Timestamp _ebean_getni_updated() {
    return updated;
} 

protected void _ebean_setni_updated(Timestamp _newValue) {
    updated=_newValue;
    _ebean_intercept.setLoadedProperty(16);
    
} 

protected Timestamp _ebean_get_created() {
    _ebean_intercept.preGetter(17);
    return created;
} 

    protected void _ebean_set_created(Timestamp newValue) {
        _ebean_intercept.preSetter(true, 17, _ebean_get_created(), newValue);
        created = newValue;
    } 

protected Timestamp _ebean_getni_created() {
    return created;
} 

protected void _ebean_setni_created(Timestamp _newValue) {
    created=_newValue;
    _ebean_intercept.setLoadedProperty(17);
    
} 

/**
 * Returns the raw field by index without interception. Indexes 0–5 delegate to the inherited ACL
 * accessors.
 */
@Override
public Object _ebean_getField(int index) {
    switch(index) {
        case 0:
            return _ebean_getni_acl();
            
        case 1:
            return _ebean_getni_aclRead();
            
        case 2:
            return _ebean_getni_aclMod();
            
        case 3:
            return _ebean_getni_aclChgPerm();
            
        case 4:
            return _ebean_getni_aclState();
            
        case 5:
            return _ebean_getni_currentUser();
            
        case 6:
            return id;
        case 7:
            return report;
        case 8:
            return name;
        case 9:
            return company;
        case 10:
            return type;
        case 11:
            return isDefault;
        case 12:
            return langId;
        case 13:
            return b2wid;
        case 14:
            return updatedby;
        case 15:
            return createdby;
        case 16:
            return updated;
        case 17:
            return created;
        default:
            throw new RuntimeException("Invalid index " + index);
    }
} 

/**
 * Same index map as _ebean_getField, but each read goes through the intercepting getter, so it may
 * load data.
 */
@Override
public Object _ebean_getFieldIntercept(int index) {
    switch(index) {
        case 0:
            return _ebean_get_acl();
            
        case 1:
            return _ebean_get_aclRead();
            
        case 2:
            return _ebean_get_aclMod();
            
        case 3:
            return _ebean_get_aclChgPerm();
            
        case 4:
            return _ebean_get_aclState();
            
        case 5:
            return _ebean_get_currentUser();
            
        case 6:
            return _ebean_get_id();
        case 7:
            return _ebean_get_report();
        case 8:
            return _ebean_get_name();
        case 9:
            return _ebean_get_company();
        case 10:
            return _ebean_get_type();
        case 11:
            return _ebean_get_isDefault();
        case 12:
            return _ebean_get_langId();
        case 13:
            return _ebean_get_b2wid();
        case 14:
            return _ebean_get_updatedby();
        case 15:
            return _ebean_get_createdby();
        case 16:
            return _ebean_get_updated();
        case 17:
            return _ebean_get_created();
        default:
            throw new RuntimeException("Invalid index " + index);
    }
} 

/**
 * Casts follow the field types. A wrong type throws ClassCastException, and null for index 6, 11
 * or 13 throws NullPointerException on unboxing into int, boolean or long.
 */
@Override
public void _ebean_setField(int index, Object value) {
    switch(index) {
        case 0:
            _ebean_setni_acl((ACLContainer)value);
            break;
        case 1:
            _ebean_setni_aclRead((Boolean)value);
            break;
        case 2:
            _ebean_setni_aclMod((Boolean)value);
            break;
        case 3:
            _ebean_setni_aclChgPerm((Boolean)value);
            break;
        case 4:
            _ebean_setni_aclState((ACLState)value);
            break;
        case 5:
            _ebean_setni_currentUser((User)value);
            break;
        case 6:
            _ebean_setni_id((Integer)value);
            break;
        case 7:
            _ebean_setni_report((Report)value);
            break;
        case 8:
            _ebean_setni_name((String)value);
            break;
        case 9:
            _ebean_setni_company((String)value);
            break;
        case 10:
            _ebean_setni_type((String)value);
            break;
        case 11:
            _ebean_setni_isDefault((Boolean)value);
            break;
        case 12:
            _ebean_setni_langId((String)value);
            break;
        case 13:
            _ebean_setni_b2wid((Long)value);
            break;
        case 14:
            _ebean_setni_updatedby((User)value);
            break;
        case 15:
            _ebean_setni_createdby((User)value);
            break;
        case 16:
            _ebean_setni_updated((Timestamp)value);
            break;
        case 17:
            _ebean_setni_created((Timestamp)value);
            break;
        default:
            throw new RuntimeException("Invalid index " + index);
    }
} 

/**
 * Same casts as _ebean_setField, but each write goes through the intercepting setter, so it is
 * tracked as a change.
 */
@Override
public void _ebean_setFieldIntercept(int index, Object value) {
    switch(index) {
        case 0:
            _ebean_set_acl((ACLContainer)value);
            break;
        case 1:
            _ebean_set_aclRead((Boolean)value);
            break;
        case 2:
            _ebean_set_aclMod((Boolean)value);
            break;
        case 3:
            _ebean_set_aclChgPerm((Boolean)value);
            break;
        case 4:
            _ebean_set_aclState((ACLState)value);
            break;
        case 5:
            _ebean_set_currentUser((User)value);
            break;
        case 6:
            _ebean_set_id((Integer)value);
            break;
        case 7:
            _ebean_set_report((Report)value);
            break;
        case 8:
            _ebean_set_name((String)value);
            break;
        case 9:
            _ebean_set_company((String)value);
            break;
        case 10:
            _ebean_set_type((String)value);
            break;
        case 11:
            _ebean_set_isDefault((Boolean)value);
            break;
        case 12:
            _ebean_set_langId((String)value);
            break;
        case 13:
            _ebean_set_b2wid((Long)value);
            break;
        case 14:
            _ebean_set_updatedby((User)value);
            break;
        case 15:
            _ebean_set_createdby((User)value);
            break;
        case 16:
            _ebean_set_updated((Timestamp)value);
            break;
        case 17:
            _ebean_set_created((Timestamp)value);
            break;
        default:
            throw new RuntimeException("Invalid index " + index);
    }
} 

    /**
     * The identity is computed once and cached under the bean's lock. A saved id becomes the
     * identity; id 0 gets a fresh Object, so an unsaved design equals only itself. If equals or
     * hashCode runs before save assigns id 12, the bean keeps its Object identity and never equals
     * another instance loaded with id 12.
     */
    private Object _ebean_getIdentity() {
        synchronized (this) {
            if (_ebean_identity != null) {
                return _ebean_identity;
            }
            if (_ebean_get_id() != 0) {
                _ebean_identity = _ebean_get_id();
            } else {
                _ebean_identity = new Object();
            }
            return _ebean_identity;
        }
    } 

/**
 * Requires the exact same runtime class, so an instance of a subclass never equals a plain Design
 * even with the same id.
 */
@Override
public boolean equals(Object obj) {
    if (obj == null) {
        return false;
    }
    if (getClass().equals(obj.getClass())) {
        if (obj == this) {
            return true;
        } else {
            return _ebean_getIdentity().equals(((Design)obj)._ebean_getIdentity());
        }
    }
    return false;
} 

@Override
public int hashCode() {
    // Stays stable after save because the cached identity does not change.
    return _ebean_getIdentity().hashCode();
} 

/**
 * Design has no embedded properties, so there is nothing to mark here.
 */
@Override
public void _ebean_setEmbeddedLoaded() {
} 

@Override
public boolean _ebean_isEmbeddedNewOrDirty() {
    return false;
} 

/**
 * New instances go through the no-arg constructor, so they start with isDefault false and b2wid 0.
 */
@Override
public Object _ebean_newInstance() {
    return new Design();
} 
/**
 * Array position is the property index used by every switch and intercept call above. Reordering
 * or inserting a name shifts all of them.
 */
public static String[] _ebean_props = {"acl", "aclRead", "aclMod", "aclChgPerm", "aclState", "currentUser", "id", "report", "name", "company", "type", "isDefault", "langId", "b2wid", "updatedby", "createdby", "updated", "created"}; 



}
