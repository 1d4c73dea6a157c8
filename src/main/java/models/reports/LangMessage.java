/*
 * Stores localized message records in the "messages" table through Ebean. Static helpers look
 * records up, check whether a langId is already taken, create or update a record from a JSON
 * object, page through records with a langId search, count them and delete them.
 * createUpdateMessage and deleteMessage both load the row through getbyid before changing it.
 * getPage builds its ORDER BY only through sortClause, which accepts sort names from a fixed set.
 * Each record links to at most one Language by its code, and the updated timestamp also serves as
 * the optimistic-lock version.
 */
package models.reports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.acl.ACLMapper;
import models.data.Language;

import play.Logger;

@Entity
@Table(name = "messages")
public class LangMessage extends ACLMapper<LangMessage> {

    private static final Logger.ALogger logger = Logger.of(LangMessage.class);

    /**
     * Sort names that sortClause accepts, compared in lower case. Any other name falls back to
     * "id", so caller text never reaches the ORDER BY unchecked.
     */
    private static final Set<String> SORTABLE_FIELDS = Set.of(
            "id", "msgid", "langid", "language", "language.code",
            "body1", "body2", "html", "is_html", "updated", "created");

    /**
     * Returns null when no row has this msgid, which createUpdateMessage and deleteMessage check
     * before going on.
     */
    public static LangMessage getbyid(final long messageId) {
        return DB.find(LangMessage.class, messageId);
    }

    /**
     * True only when no row uses this langId yet. The match is exact, so "EN" and "en" count as
     * different ids.
     */
    public static boolean is_langId_available(final String langIdChk) {
        final int objects
                = DB.find(LangMessage.class).where().eq("langId", langIdChk).findCount();
        return objects <= 0;
    }

    /**
     * The argument is passed as the LIKE pattern unchanged, so any wildcards come from the caller.
     * Ebean's findOne expects at most one matching row.
     */
    public static LangMessage getMessageByLang(String lang) {
        return DB.find(LangMessage.class).where().like("language", lang).findOne();
    }

    public static LangMessage getMessageByLangId(String langId) {
        return DB.find(LangMessage.class).where().eq("langId", langId).findOne();
    }

    /**
     * The Java property is id, but it maps to the msgid column.
     */
    @Id
    @Column(name = "msgid")
    private int id;
    @Column(name = "langId", length = 32)
    private String langId;
    /**
     * The foreign key points at Language.code rather than a numeric id. Because the column is
     * unique, at most one message can be linked to each language.
     */
    @ManyToOne(optional = true)
    @JoinColumn(name = "language", unique = true, referencedColumnName = "code")
    private Language language;
    @Lob
    @Column(name = "body1")
    private String body1;
    @Lob
    @Column(name = "body2")
    private String body2;
    @Column(name = "is_html")
    private boolean html;
    /**
     * Ebean uses this timestamp both as the optimistic-lock version and as the last-update time. A
     * save against a stale copy is rejected instead of overwriting newer data.
     */
    @Version
    @UpdatedTimestamp
    private Timestamp updated;
    /**
     * Set once on insert and left out of JSON output.
     */
    @CreatedTimestamp
    @JsonIgnore
    private Timestamp created;

    public LangMessage() {
        html = false;
    }

    /**
     * id is already an int, so toIntExact never throws here.
     */
    @Override
    public int getCurrentObjectId() {
        return Math.toIntExact(getId());
    }

    /**
     * Updates the message with the given id, or creates a new one when msgid is not positive,
     * applying the fields present in data and saving it.
     */
    public static LangMessage createUpdateMessage(int msgid, ObjectNode data) {
        LangMessage dbMsg;
        // A non-positive msgid such as 0 or -1 means "create"; a positive one means "update". An
        // unknown positive id ends with null, not a new record.
        if (msgid > 0) {
            logger.info("Message - Updating message: " + msgid + " ...");
            dbMsg = LangMessage.getbyid(msgid);
            if (dbMsg == null) {
                logger.warn("Message - No message found with id: " + msgid);
                return null;
            }
        } else {
            logger.info("Message - Creating new message  ...");
            dbMsg = new LangMessage();
        }

        // When data is null nothing is set or saved, so a new message comes back unsaved with id
        // 0.
        if (data != null) {

            // Only keys present and non-null are applied, so a partial object such as
            // {"body1":"x"} changes body1 and leaves the other fields as they were.
            if (data.hasNonNull("langId")) {
                dbMsg.setLangId(data.get("langId").asText());
            }

            // The language is given as {"code": ...}. A code that matches no Language is ignored
            // and the current link is kept.
            if (data.hasNonNull("language") && data.get("language").hasNonNull("code")) {
                Language language = Language.getbyid(data.get("language").get("code").asText());
                if (language != null) {
                    dbMsg.setLanguage(language);
                }
            }

            if (data.hasNonNull("body1")) {
                dbMsg.setBody1(data.get("body1").asText());
            }

            if (data.hasNonNull("body2")) {
                dbMsg.setBody2(data.get("body2").asText());
            }

            // Jackson's asBoolean reads true, "true" or a non-zero number as true.
            if (data.hasNonNull("html")) {
                dbMsg.setHtml(data.get("html").asBoolean());
            }

            // Ebean inserts a new bean and updates one loaded by getbyid.
            dbMsg.save();

        }
        if (msgid > 0) {
            logger.info("Message - Finished Updating message: " + msgid + " ...");
        } else {
            logger.info("Message - New message created with id: '" + dbMsg.getId() + "'.");
        }

        return dbMsg;
    }

    /**
     * page counts from 1. For example, page 3 with pagelimit 20 starts at row 40 and returns up to
     * 20 rows. search must not be null.
     */
    public static PagedList<LangMessage> getPage(String search, int page, int pagelimit, String sortBy, String order) {

        Query<LangMessage> q = DB.createQuery(LangMessage.class);

        Junction<LangMessage> junction = q.where().conjunction();

        // An empty search adds no filter, so every row is paged.
        if (!search.isEmpty()) {
            // The disjunction holds a single case-insensitive "contains" test on langid.
            Junction<LangMessage> searchJunction = junction.disjunction();
            searchJunction.add(Expr.icontains("langid", search));

        }

        return q
                .order(sortClause(sortBy, order))
                .setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit)
                .findPagedList();
    }

    /**
     * Builds "column direction" from caller input. For example, " Body1 " with "DESC" gives "Body1
     * desc", while "foo" with null gives "id asc".
     */
    private static String sortClause(String sortBy, String order) {
        String column = sortBy == null ? "" : sortBy.trim();
        // Only the membership check is case-insensitive; the column keeps the caller's casing.
        if (!SORTABLE_FIELDS.contains(column.toLowerCase(Locale.ROOT))) {
            column = "id";
        }
        String direction = order == null ? "" : order.trim();
        // Anything other than "desc", including null or blank, becomes ascending.
        if (!"desc".equalsIgnoreCase(direction)) {
            direction = "asc";
        }
        return column + " " + direction.toLowerCase(Locale.ROOT);
    }

    /**
     * Counts every row and ignores any search used by getPage.
     */
    public static int getTotal() {

        int objects = DB.find(LangMessage.class).findCount();
        return objects;
    }

    public static void deleteMessage(int msgid) {
        logger.info("Message - Deleting message: " + msgid + " ...");
        final LangMessage msg = LangMessage.getbyid(msgid);
        // A missing id only logs a warning, so deleting twice is harmless.
        if (msg == null) {
            logger.warn("Message - No message found with id: " + msgid);
            return;
        }
        msg.delete();
        logger.info("Message - Finished Deleting message: " + msgid + ".");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLangId() {
        return langId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public String getBody1() {
        return body1;
    }

    public void setBody1(String body1) {
        this.body1 = body1;
    }

    public String getBody2() {
        return body2;
    }

    public void setBody2(String body2) {
        this.body2 = body2;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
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
