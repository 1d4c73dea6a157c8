/*
 * An Ebean entity for one approval rule in a user map: an amount range (fromamount to toamount) in
 * one currency, with an ordered list of approval steps. CreateEdit creates or updates a rule from
 * JSON, and the copy constructor clones a rule and all of its steps. Every query here skips rows
 * whose deleted flag is true. Both delete methods remove a rule's steps through
 * ApprovalUserMapStep before they remove the rule itself.
 */
package models.approval;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.exceptions.NomsException;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Version;

import models.data.Currency;

import play.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name="approval_userrule")
public class ApprovalUserMapRule extends Model {

    private static final Logger.ALogger logger = Logger.of(ApprovalUserMapRule.class);

    /**
     * New rules start with deleted set to false, so the deleted=false filters in the queries below
     * include them.
     */
    public ApprovalUserMapRule() {
        this.setDeleted(false);
    }

    /**
     * Makes a deep copy that is written to the database straight away. The usermap and currency
     * references are shared with the source rule, but each step is cloned, linked to this copy,
     * saved and added to the in-memory steps list.
     */
    public ApprovalUserMapRule(ApprovalUserMapRule appRule) {


        this.setDeleted(false);
        this.setCurrency(appRule.getCurrency());
        this.setFromamount(appRule.getFromamount());
        this.setToamount(appRule.getToamount());
        this.setUsermap(appRule.getUsermap());
        this.setSteps(new ArrayList<>());

        // Saving first gives this copy its generated uruleid, so each cloned step's link points to
        // a persisted row.
        this.save();

        for(ApprovalUserMapStep rule : appRule.getSteps()) {
            ApprovalUserMapStep newrule = new ApprovalUserMapStep(rule);
            newrule.setUserRule(this);
            newrule.save();
            this.getSteps().add(newrule);
        }
    }

    public static ApprovalUserMapRule getbyid(long id) {
        return DB.find(ApprovalUserMapRule.class, id);
    }

    /**
     * Returns the step of this rule whose steporder matches, or null if there is none. Ebean's
     * findOne throws if more than one row matches.
     */
    public ApprovalUserMapStep getStepbyOrder(int steporder) {
        return DB.find(ApprovalUserMapStep.class)
                .where()
                .eq("uruleid", getURuleid())
                .eq("steporder", steporder)
                .findOne();
    }

    /**
     * A userruleid of 0 means create; any other value loads that rule, and NomsException is thrown
     * if it does not exist. Only the fields present and non-null in data change. For example,
     * {"toamount":500} on an edit keeps the stored fromamount and currency. The usermap is set
     * from umapid on every call, edits included.
     */
    public static ApprovalUserMapRule CreateEdit(Integer userruleid, Integer umapid, JsonNode data) throws Exception {

        ApprovalUserMapRule mapLvlObj;

        if (userruleid == 0) {
            logger.info("ApprovalUserMapStep - Creating a new user rule");
            mapLvlObj = new ApprovalUserMapRule();
        } else {
            logger.info("ApprovalUserMapStep - Editting user rule id: " + userruleid);
            mapLvlObj = ApprovalUserMapRule.getbyid(userruleid);

            if (mapLvlObj == null) {
                logger.error("ApprovalUserMapStep - user rule with id '" + userruleid + "' doesn't exists!");
                    throw new NomsException("user rule with id '" + userruleid + "' doesn't exists!");
            }
        }


        if (data != null) {
            if (data.hasNonNull("fromamount")) {
                // Jackson's asDouble returns 0.0 for text that is not numeric, so a bad value sets
                // the bound to zero and raises no error.
                mapLvlObj.setFromamount(data.get("fromamount").asDouble());
            }
            if (data.hasNonNull("toamount")) {
                mapLvlObj.setToamount(data.get("toamount").asDouble());
            }

            // Currency must be nested as an object with a code field. A bare string in currency
            // has no code child, so it is ignored.
            if (data.hasNonNull("currency") && data.get("currency").hasNonNull("code")) {
                mapLvlObj.setCurrency(Currency.getbyCode(data.get("currency").get("code").asText()));
            }
        }

        mapLvlObj.setUsermap(ApprovalUserMap.getbyid(umapid));

        mapLvlObj.save();

        if (userruleid == 0) {
            // userruleid still holds the input value here, so a creation logs 0. The generated id
            // is on mapLvlObj.
            logger.info("ApprovalUserMapStep - new user rule: " + userruleid + ", created successfully.");
        } else {
            logger.info("ApprovalUserMapStep - editing user rule: " + userruleid + ", editted successfully.");
        }

        return mapLvlObj;
    }



    //Static Functions
    public static PagedList<ApprovalUserMapRule> getPage(String search, int page, int pagelimit, String sortBy, String order) {
        PagedList<ApprovalUserMapRule> query;
        if (search.isEmpty()) {
            query = DB.find(ApprovalUserMapRule.class)
                    .where()
                    .eq("deleted", false)
                    .order(sortBy + " " + order)
                    .setFirstRow((page - 1) * pagelimit)
                    .setMaxRows(pagelimit)
                    .findPagedList();
        } else {
            query = DB.find(ApprovalUserMapRule.class)
                    .where()
                    .eq("deleted", false)
                    .contains("currency.code", search)
                    .order(sortBy + " " + order)
                    .setFirstRow((page - 1) * pagelimit)
                    .setMaxRows(pagelimit)
                    .findPagedList();
        }
        return query;
    }

    /**
     * Counts the non-deleted rules across all user maps.
     */
    public static int getTotalBooks() {
        return DB.find(ApprovalUserMapRule.class)
                .where()
                .eq("deleted", false)
                .findCount();
    }

    /**
     * Returns at most 150 rules, the first page sorted by uruleid ascending. Rows past that are
     * not fetched.
     */
    public static List<ApprovalUserMapRule> getMapsList(String searchStr) {

        List<ApprovalUserMapRule> returnList = new ArrayList<>();

        PagedList<ApprovalUserMapRule> lvls = ApprovalUserMapRule.getPage(searchStr, 1,
                150, "uruleid", "asc");
        List<ApprovalUserMapRule> listall = lvls.getList();
        for (int i = 0; i < listall.size(); i++) {
            returnList.add(listall.get(i));
        }
        return returnList;
    }

    /**
     * A rule's steps are deleted before the rule, so no step is left pointing at a removed rule.
     * If the id is unknown, rule is null and the next line throws NullPointerException.
     */
    public static void deleteRule(int uruleid){
        ApprovalUserMapRule rule = getbyid(uruleid);
        ApprovalUserMapStep.deleteAllStepsinRule(rule.getURuleid());
        rule.delete();
        logger.debug("Rule and steps were deleted.");
    }

    /**
     * Only rules with deleted=false are found through getRuleList. Each one has its steps removed
     * and is then deleted.
     */
    public static void deleteAllRulesinUMap(int umapid){
        List<ApprovalUserMapRule> urulesList = getRuleList(ApprovalUserMap.getbyid(umapid));
        logger.debug("preparing for rule delete.. "+urulesList.size());
        for (ApprovalUserMapRule rule : urulesList){
            ApprovalUserMapStep.deleteAllStepsinRule(rule.getURuleid());
            rule.delete();
            logger.debug("Deteling rule: "+rule.getURuleid());
        }
    }

    public static List<ApprovalUserMapRule> getRuleList(ApprovalUserMap umap) {
        return DB.find(ApprovalUserMapRule.class)
                .where()
                .eq("usermap", umap)
                .eq("deleted", false)
                .findList();
    }

    /**
     * Filters on the map's id through the usermap path, so the map entity is never loaded. The
     * steps are not fetched here; they load lazily on first access to getSteps.
     */
    public static List<ApprovalUserMapRule> getRulesAndStepsList(int umapid) {
        List<ApprovalUserMapRule> rules = DB.find(ApprovalUserMapRule.class)
                .where()
                .eq("usermap.umapid", umapid)
                .eq("deleted", false)
                .findList();
        return rules;
    }


    /**
     * The key is 0 until the first save assigns it.
     */
    @Id
    @Column(name="uruleid")
    private int uruleid;

    /**
     * Left out of JSON output, so a serialized rule does not carry its parent map.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "umapid", referencedColumnName = "umapid")
    private ApprovalUserMap usermap;

    /**
     * Joined on the currency code column rather than on a numeric id. Because the mapping is
     * non-optional, the rule is expected to always have a currency.
     */
    @ManyToOne(optional=false)
    @JoinColumn(name = "currency", referencedColumnName = "code")
    private Currency currency;

    /**
     * The lower bound of the rule's amount range, in the rule's currency.
     */
    @Column(name="fromamount")
    private double fromamount;

    /**
     * The upper bound of the rule's amount range, in the same currency.
     */
    @Column(name="toamount")
    private double toamount;

    /**
     * The userrule field on each step owns the foreign key. Cascade ALL passes saves and deletes
     * of this rule on to its loaded steps.
     */
    @OneToMany(cascade=CascadeType.ALL, fetch= FetchType.LAZY,  mappedBy="userrule")
    private List<ApprovalUserMapStep> steps;

    //Log Data
    @Version
    @UpdatedTimestamp
    private Timestamp updated;

    @CreatedTimestamp
    private Timestamp created;

    /**
     * The soft-delete flag that every query in this class filters on. It is hidden from JSON.
     */
    @JsonIgnore
    @Column(name="deleted")
    private boolean deleted;

    //Getters and Setters
    public int getURuleid() {
        return uruleid;
    }

    public void setUruleid(int uruleid) {
        this.uruleid = uruleid;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public double getFromamount() {
        return fromamount;
    }

    public void setFromamount(double fromamount) {
        this.fromamount = fromamount;
    }

    public double getToamount() {
        return toamount;
    }

    public void setToamount(double toamount) {
        this.toamount = toamount;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public ApprovalUserMap getUsermap() {
        return usermap;
    }

    public void setUsermap(ApprovalUserMap usermap) {
        this.usermap = usermap;
    }

    public List<ApprovalUserMapStep> getSteps() {
        return steps;
    }

    public void setSteps(List<ApprovalUserMapStep> steps) {
        this.steps = steps;
    }



}
