/*
 * Stores the ordered steps of an approval user-mapping rule with Ebean and provides static helpers
 * to create or edit, delete, page, list and bulk-delete them. Each step row holds a numeric order
 * and a free-text level, and it points to one ApprovalUserMapRule through the uruleid column.
 * CreateEdit and deleteLevel load rows through getbyid. getPage builds its sort through
 * orderClause, and getMapsList reads only the first page of getPage.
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
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import play.Logger;

/**
 * Maps each instance to one row of approval_userstep. Unknown JSON properties are ignored when
 * JSON is bound into this type.
 */
@Entity
@Table(name = "approval_userstep")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApprovalUserMapStep extends Model {

    private static final Logger.ALogger logger = Logger.of(ApprovalUserMapStep.class);

    @Id
    @Column(name = "ustepid")
    private int ustepid;

    @ManyToOne
    @JoinColumn(name = "uruleid", referencedColumnName = "uruleid")
    @JsonIgnore
    private ApprovalUserMapRule userrule;

    @Column(name = "steporder")
    @Index()
    private int steporder;

    @Column(name = "level")
    private String level;

    /**
     * The update timestamp also serves as the optimistic-lock version, so Ebean checks it on each
     * update of a loaded row.
     */
    @Version
    @UpdatedTimestamp
    private Timestamp updated;

    @CreatedTimestamp
    private Timestamp created;

    public ApprovalUserMapStep() {
        
    }

    /**
     * Copies only the level and the order. The copy has no id, rule or timestamps until they are
     * set.
     */
    public ApprovalUserMapStep(ApprovalUserMapStep mapStep) {
        this.setLevel(mapStep.getLevel());
        this.setSteporder(mapStep.getSteporder());
    }

    public ApprovalUserMapStep(String name) {
        this.setLevel(name);
    }
    
    /**
     * Returns null when no step has this id. CreateEdit checks for that case.
     */
    public static ApprovalUserMapStep getbyid(long id) {
        return DB.find(ApprovalUserMapStep.class, id);
    }

    /**
     * Create a new user step, or edit an existing one, and attach it to the given rule
     *
     * @param ustepid
     * @param uruleid
     * @param data
     * @param isCreation
     * @return
     * @throws java.lang.Exception
     */
    public static ApprovalUserMapStep CreateEdit(Integer ustepid, Integer uruleid, JsonNode data, boolean isCreation) throws Exception {
        // ustepid is only unboxed when editing, so it may be null on creation. uruleid is unboxed
        // on every call and must not be null.
        ApprovalUserMapStep mapLvlObj;
        if (isCreation) {
            logger.info("ApprovalUserMapStep - Creating a new user step");
            mapLvlObj = new ApprovalUserMapStep();
        } else {
            logger.info("ApprovalUserMapStep - Editting user step: " + ustepid);
            mapLvlObj = ApprovalUserMapStep.getbyid(ustepid.intValue());
            if (mapLvlObj == null) {
                logger.error("ApprovalUserMapStep - user step with id '" + ustepid + "' doesn't exists!");
                throw new NomsException("user step with id '" + ustepid + "' doesn't exists!");
            }
        }
        // Only keys present with a non-null value overwrite fields, so a partial body keeps the
        // stored values. A new step keeps order 0 and a null level. Jackson's asInt yields 0 for
        // text that is not a number.
        if (data != null) {
            if (data.hasNonNull("steporder")) {
                mapLvlObj.setSteporder(data.get("steporder").asInt());
            }
            if (data.hasNonNull("level")) {
                mapLvlObj.setLevel(data.get("level").asText());
            }
        }
        // The rule is reassigned on every call, so an edit can also move a step to another rule.
        mapLvlObj.setUserRule(ApprovalUserMapRule.getbyid(uruleid.intValue()));
        mapLvlObj.save();
        
        if (isCreation) {
            logger.info("ApprovalUserMapStep - new user step with name: " + ustepid + ", created successfully.");
        } else {
            logger.info("ApprovalUserMapStep - user step with name: " + ustepid + ", editted successfully.");
        }
        
        return mapLvlObj;
    }

    public static void deleteLevel(int ustepid) throws Exception {
        logger.info("ApprovalUserMapStep - Deleting step: " + ustepid + " ...");
        // Precondition: a step with this id exists, because the lookup result is deleted directly.
        ApprovalUserMapStep stepObj = ApprovalUserMapStep.getbyid(ustepid);
        stepObj.delete();
        logger.info("ApprovalUserMapStep - Finished Deleting step: " + ustepid + ".");
    }

    /**
     * Guards the text passed to order(). sortBy must start with a letter or underscore and hold
     * only letters, digits, underscores and dots; otherwise, including null, it throws
     * IllegalArgumentException. Only "desc" in any case sorts descending. For example, (steporder,
     * DESC) gives "steporder desc" and (level, up) gives "level asc".
     */
    private static String orderClause(String sortBy, String order) {
        if (sortBy == null || !sortBy.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Invalid sort column: " + sortBy);
        }
        String direction = "desc".equalsIgnoreCase(order) ? "desc" : "asc";
        return sortBy + " " + direction;
    }

    /**
     * Pages are 1-based: page 3 with limit 20 starts at row 40 and fetches up to 20 rows. search
     * must not be null, and an empty string lists all steps. Any other value is bound wrapped in
     * %, so level matches it anywhere, and any % or _ inside it acts as a wildcard.
     */
    public static PagedList<ApprovalUserMapStep> getPage(String search, int page, int pagelimit, String sortBy, String order) {
        PagedList<ApprovalUserMapStep> query;
        if (search.isEmpty()) {
            query = DB.find(ApprovalUserMapStep.class)
                    .order(orderClause(sortBy, order))
                    .setFirstRow((page - 1) * pagelimit)
                    .setMaxRows(pagelimit)
                    .findPagedList();
        } else {
            query = DB.find(ApprovalUserMapStep.class)
                    .where()
                    .raw("level like ?", "%" + search + "%")
                    .order(orderClause(sortBy, order))
                    .setFirstRow((page - 1) * pagelimit)
                    .setMaxRows(pagelimit)
                    .findPagedList();
        }
        return query;
    }

    public static int getTotalBooks() {
        return DB.find(ApprovalUserMapStep.class).where().findCount();
    }

    /**
     * Returns at most 150 steps: the first page, ordered by ustepid ascending, copied into a new
     * ArrayList.
     */
    public static List<ApprovalUserMapStep> getMapsList(String searchStr) {
        List<ApprovalUserMapStep> returnList = new ArrayList<>();

        PagedList<ApprovalUserMapStep> lvls = getPage(searchStr, 1, 150, "ustepid", "asc");
        List<ApprovalUserMapStep> listall = lvls.getList();
        for (int i = 0; i < listall.size(); i++) {
            returnList.add(listall.get(i));
        }

        return returnList;
    }
    
    /**
     * No order is set, so rows come back in whatever order the database returns them.
     */
    public static List<ApprovalUserMapStep> getStepsList(ApprovalUserMapRule userrule) {
        return DB.find(ApprovalUserMapStep.class)
                .where()
                .eq("userrule", userrule)
                .findList();
    }

    /**
     * Loads the rule by id, then deletes its steps one by one. Each logged level is read from the
     * in-memory object after its row is gone.
     */
    public static void deleteAllStepsinRule(int ruleid) {
        List<ApprovalUserMapStep> steps = getStepsList(ApprovalUserMapRule.getbyid(ruleid));
        for (ApprovalUserMapStep step : steps) {
            step.delete();
            logger.debug("Deteling step: " + step.getLevel());
        }
    }

    public int getUlvlid() {
        return ustepid;
    }

    public void setUlvlid(int ulvlid) {
        this.ustepid = ulvlid;
    }
    
    @JsonIgnore
    public ApprovalUserMapRule getUserRule() {
        return userrule;
    }

    public void setUserRule(ApprovalUserMapRule userrule) {
        this.userrule = userrule;
    }

    public int getSteporder() {
        return steporder;
    }

    public void setSteporder(int steporder) {
        this.steporder = steporder;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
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

}
