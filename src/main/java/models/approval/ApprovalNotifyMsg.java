/*
 * Ebean entity holding one approval notification message per language: a body that may be HTML,
 * keyed by a free-text langId and an optional link to a Language row. Static helpers look messages
 * up by id, langId or language code, count them and list them page by page. createUpdateMessage is
 * the single write path from JSON: it either loads an existing row or starts a new one, copies the
 * supplied fields and saves. Sorting for paged lists goes through orderClause, which admits only
 * the property names in SORT_PROPERTIES.
 */
package models.approval;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.data.Language;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "approval_notifymsgs")
public class ApprovalNotifyMsg extends Model {

	private static final Logger log = LoggerFactory
			.getLogger(ApprovalNotifyMsg.class);

	/**
	 * Whitelist for orderClause: any sort name not in this set is replaced by "id", so a caller's
	 * string never reaches the order clause unchecked.
	 */
	private static final Set<String> SORT_PROPERTIES = new HashSet<>(
			Arrays.asList("id", "langId", "language", "body", "html",
					"updated", "created"));

    @Id
    @Column(name = "msgid")
    private int id;

	@Index
    @Column(name = "langId", length = 32)
    private String langId;
    
    /**
     * unique = true on the join column lets each language code be referenced by at most one
     * message row.
     */
    @ManyToOne(optional = true)
    @JoinColumn(name = "language", referencedColumnName = "code", unique = true)
    private Language language;

    @Lob
    @Column(name = "body")
    private String body;

    @Column(name = "is_html")
    private boolean html;

    /**
     * The update timestamp also acts as the optimistic-locking version, so a save based on a stale
     * copy is rejected.
     */
    @Version
    @UpdatedTimestamp
    private Timestamp updated;

    @JsonIgnore
    @CreatedTimestamp
    private Timestamp created;
    
    public ApprovalNotifyMsg() {
        this.html = false;
    }
    
    // STATIC
	public static ApprovalNotifyMsg getbyid(long id) {
		return DB.find(ApprovalNotifyMsg.class, id);
	}
	
	/**
	 * True only when no stored row has exactly this langId; for example, with a row "en" already
	 * stored, "en" gives false and "e" gives true.
	 */
	public static boolean is_langId_available(String langId) {
		if (DB.find(ApprovalNotifyMsg.class).where().eq("langId", langId)
				.findCount() > 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * lang is used as a LIKE pattern with no wildcards added, so it matches the language code
	 * exactly unless the caller supplies % or _. Returns null when nothing matches.
	 */
	public static ApprovalNotifyMsg getMessageByLang(String lang) {
		return DB.find(ApprovalNotifyMsg.class).where().like("language", lang)
				.findOne();
	}
	
	public static ApprovalNotifyMsg getMessageByLangId(String langId) {
		return DB.find(ApprovalNotifyMsg.class).where().eq("langId", langId)
				.findOne();
	}
	
	/**
	 * A positive msgid loads that row; zero or a negative value builds a new message. Only JSON
	 * fields that are present and non-null are copied, so an update can change one field and leave
	 * the rest alone. If msgid names no existing row, nothing is saved and the method returns
	 * null.
	 */
	public static ApprovalNotifyMsg createUpdateMessage(int msgid,
			ObjectNode data) {
		ApprovalNotifyMsg dbMsg;
		if (msgid > 0) {
			log.info("Updating message: " + msgid + " ...");
			dbMsg = ApprovalNotifyMsg.getbyid(msgid);
		} else {
			log.info("Creating new message  ...");
			dbMsg = new ApprovalNotifyMsg();
		}
		if (data != null && dbMsg != null) {
			if (data.hasNonNull("langId")) {
				dbMsg.setLangId(data.get("langId").asText());
			}

			if (data.hasNonNull("language")
					&& data.get("language").hasNonNull("code")) {
				// The nested language.code is resolved through Language.getbyid. An unknown code
				// leaves the current language unchanged rather than clearing it.
				Language language = Language.getbyid(data.get("language")
						.get("code").asText());
				if (language != null) {
					dbMsg.setLanguage(language);
				}
			}
			if (data.hasNonNull("body")) {
				dbMsg.setBody(data.get("body").asText());
			}
			if (data.hasNonNull("html")) {
				dbMsg.setHtml(data.get("html").asBoolean());
			}

			// Inserts a new message or updates a loaded one. With null data, a new message is
			// returned unsaved with id 0.
			dbMsg.save();
		}

		if (msgid > 0) {
			log.info("Finished Updating message: " + msgid + " ...");
		} else {
			log.info("New message created with id: '" + dbMsg.getId() + "'.");
		}

		return dbMsg;
	}
	
	public static PagedList<ApprovalNotifyMsg> getPage(String search,
			int page, int pagelimit, String sortBy, String order) {
		PagedList<ApprovalNotifyMsg> query;
		String orderBy = orderClause(sortBy, order);
		// search must not be null. Pages are 1-based: page 3 with pagelimit 20 starts at row 40
		// and returns at most 20 rows.
		if (search.isEmpty()) {
			query = DB.find(ApprovalNotifyMsg.class)
					.order(orderBy)
					.setFirstRow(((page - 1) * pagelimit)).setMaxRows(pagelimit)
					.findPagedList();
		} else {
			// Substring match on langId only. For example, "en" also finds "en_US".
			query = DB.find(ApprovalNotifyMsg.class)
					.where().contains("langId", search)
					.order(orderBy)
					.setFirstRow(((page - 1) * pagelimit)).setMaxRows(pagelimit)
					.findPagedList();
		}
		return query;
	}

	/**
	 * Builds "property direction". ("body", "DESC") gives "body desc", while ("foo", null) gives
	 * "id asc", because unknown names fall back to id and anything but "desc" means ascending.
	 */
	private static String orderClause(String sortBy, String order) {
		String column = SORT_PROPERTIES.contains(sortBy) ? sortBy : "id";
		String direction = "desc".equalsIgnoreCase(order) ? "desc" : "asc";
		return column + " " + direction;
	}
    
    /**
     * Counts every message; any search filter is ignored.
     */
    public static int getTotal() {
        return DB.find(ApprovalNotifyMsg.class).findCount();
    }
    
    /**
     * Deletes this message from the database.
     */
    public void deleteMessage() {
        play.Logger.info("ApprovalNotifyMsg - Deleting message: " + this.getId() + " ...");

        this.delete();


        // The id is read from the in-memory object, so it can still be logged after the row is
        // deleted.
        play.Logger.info("ApprovalNotifyMsg - Finished Deleting message: " + this.getId() + ".");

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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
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
