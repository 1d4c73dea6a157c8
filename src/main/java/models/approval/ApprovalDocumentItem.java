/*
 * Persists one step in an approval document's history in the approval_doc_item table, linked to
 * its document through the aid column. A caller builds an item with its document, sets its status
 * and users, then calls addTypeParams or save. Saving writes the item row, then records the item
 * and its status on the document as its last step and saves the document as well. The parameters
 * for the item type are stored as one comma-joined string. In JSON output the User references are
 * replaced by their display names.
 */
package models.approval;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.ebean.Model;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.sql.Timestamp;
import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.users.User;

import org.apache.commons.lang3.StringEscapeUtils;

@Entity
@Table(name = "approval_doc_item")
public class ApprovalDocumentItem extends Model {

	@Id
	@Column(name = "itemid")
	private long id;

	/**
	 * Owning document, joined on aid. It is hidden from JSON so that serialising an item does not
	 * also serialise its document.
	 */
	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "aid", referencedColumnName = "aid")
	private ApprovalDocument approval;

	@Index
	@Column(name = "status")
	private ApprovalStatus status;

	@Index
	@Column(name = "type")
	private ApprovalItemType type;

	@ManyToOne(optional = true)
	@JoinColumn(name = "puserid", referencedColumnName = "userid")
	private User performedBy;

	@ManyToOne(optional = true)
	@JoinColumn(name = "manager", referencedColumnName = "userid")
	private User manager;

	@ManyToOne(optional = true)
	@JoinColumn(name = "backupmanager", referencedColumnName = "userid")
	private User backupManager;

	/**
	 * Level name, resolved against the document's map by getLevelObject.
	 */
	@Column(name = "level")
	private String level;

	@Column(name = "remarks")
	@Lob
	private String remarks;

	/**
	 * Comma-joined parameters for the item type, usually filled through the list setter below.
	 */
	@Column(name = "params", length = 255)
	private String params;

	public String getParams() {
		return this.params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	// Values containing commas are CSV-escaped before joining into a single comma-separated string
	public void setParams(ArrayList<String> params) {
		// Entries are replaced in place in the caller's list and must be non-null. For example,
		// the entries a,b and c give the stored string "a,b",c.
		for (int i = 0; i < params.size(); i++) {
			String tmpParam = params.get(i);
			if (tmpParam.contains(",")) {
				params.set(i, StringEscapeUtils.escapeCsv(tmpParam));
			}
		}
		this.setParams(String.join(",", params));
	}

	/**
	 * This timestamp is also the optimistic-lock version, so saving a stale copy of the row fails
	 * instead of overwriting a newer one.
	 */
	@Index
	@Version
	@UpdatedTimestamp
	private Timestamp updated;

	@Index
	@CreatedTimestamp
	private Timestamp created;

	/**
	 * Remarks start as an empty string rather than null.
	 */
	public ApprovalDocumentItem(ApprovalDocument _approval) {
		super();
		setApproval(_approval);
		setRemarks("");
	}

	/**
	 * Sets the type and, unless params is null, replaces the stored parameters; a call with no
	 * parameters stores an empty string. It always saves, which also updates the owning document.
	 */
	public void addTypeParams(ApprovalItemType type, String... params) {
		setType(type);

		if (params != null) {
			ArrayList<String> savedParams = new ArrayList<>();

			for (String _param : params)
				savedParams.add(_param);

			this.setParams(savedParams);
		}

		this.save();
	}

	@JsonIgnore
	public ApprovalMapLevel getLevelObject() {
		// Requires the document and its map to be set; looks the level up by the stored level
		// name.
		return getApproval().getMap().getMapLevelbyLevelName(getLevel());
	}

	@Override
	public void save() {
		// The item row is written first, then the document takes this item as its last step along
		// with its status and is saved. The approval must be set before save is called.
		super.save();
		getApproval().setLastItem(this);
		getApproval().setStatus(this.getStatus());
		getApproval().save();

	}

	/**
	 * Exposed in JSON as performedByName; returns an empty string when no user is set.
	 */
	@JsonProperty("performedByName")
	public String getBuyerName() {
		if (getPerformedBy() != null) {
			return getPerformedBy().getDisplayName();
		} else {
			return "";
		}
	}

	@JsonProperty("managerName")
	public String getManagerName() {
		if (getManager() != null) {
			return getManager().getDisplayName();
		} else {
			return "";
		}
	}

	@JsonProperty("backupManagerName")
	public String getBackupManagerName() {
		if (getBackupManager() != null) {
			return getBackupManager().getDisplayName();
		} else {
			return "";
		}
	}

	public long getId() {
		return (this.id);
	}

	public void setId(long id) {
		this.id = id;
	}

	public ApprovalDocument getApproval() {
		return (this.approval);
	}

	public void setApproval(ApprovalDocument approval) {
		this.approval = approval;
	}

	/**
	 * The User getters are hidden from JSON; the name getters above appear there in their place.
	 */
	@JsonIgnore
	public User getManager() {
		return (this.manager);
	}

	public void setManager(User manager) {
		this.manager = manager;
	}

	@JsonIgnore
	public User getBackupManager() {
		return (this.backupManager);
	}

	public void setBackupManager(User backupManager) {
		this.backupManager = backupManager;
	}

	@JsonIgnore
	public User getPerformedBy() {
		return (this.performedBy);
	}

	public void setPerformedBy(User performedBy) {
		this.performedBy = performedBy;
	}

	public ApprovalStatus getStatus() {
		return (this.status);
	}

	public void setStatus(ApprovalStatus status) {
		this.status = status;
	}

	public ApprovalItemType getType() {
		return (this.type);
	}

	public void setType(ApprovalItemType type) {
		this.type = type;
	}

	public String getRemarks() {
		return (this.remarks);
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public Timestamp getUpdated() {
		return (this.updated);
	}

	public void setUpdated(Timestamp updated) {
		this.updated = updated;
	}

	public Timestamp getCreated() {
		return (this.created);
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public String getLevel() {
		return (this.level);
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
