/*
 * Stores approval documents that belong to a company and a run item, and builds the queries that
 * list, page and count them. The static finders and CreateNew read and write rows through the
 * Ebean DB API. All finders except getbyid and has_runitem skip rows flagged deleted.
 * getUserStatusesQuery decides which documents a given user may sign or view once approved, and
 * getUserStatuses and getUserStatusesCount page or count that query. Every public accessor routes
 * through an Ebean intercept call keyed by a property index from 0 to 15, in the order of
 * _ebean_props, so Ebean can lazy-load properties and track changes. Equality and hashing rely on
 * a cached identity taken from the id.
 */
package models.approval;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.exceptions.NomsException;
import com.draradex.core.helpers.AppConfig;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.ExpressionList;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;
import io.ebean.common.BeanList;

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

import models.Company;
import models.bps.BP;
import models.data.Currency;
import models.reports.run.RunItem;
import models.users.User;

/**
 * Maps to table approval_doc and ignores unknown JSON properties on deserialization. The class
 * implements EntityBean itself, so the intercept members below must stay in step with the field
 * list.
 */
@Entity
@Table(name = "approval_doc")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApprovalDocument extends Model implements EntityBean {

	/**
	 * A value of 0 means the row has not been saved yet; _ebean_getIdentity depends on this.
	 */
	@Id
	@Column(name="aid")
	private long id;

	@ManyToOne(optional = false)
	@JoinColumn(name = "company", referencedColumnName = "companyid")
	private Company company;

	@ManyToOne(optional = false)
	@JoinColumn(name = "runitem", referencedColumnName = "id")
	private RunItem runItem;

	/**
	 * Child items are owned through their approval property, loaded eagerly and cascaded on every
	 * operation, so saving or deleting the document also saves or deletes them.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch=FetchType.EAGER, mappedBy = "approval")
	private List<ApprovalDocumentItem> items;

	/**
	 * Lazy and left out of JSON. getUserStatusesQuery reads its manager, backupManager and level
	 * to decide who may sign next.
	 */
	@JsonIgnore
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "lastitemid", referencedColumnName = "itemid")
	private ApprovalDocumentItem lastItem;

	/**
	 * The raw subquery in getUserStatusesQuery matches approval_maplevels against this column
	 * through t0.mapid.
	 */
	@JsonIgnore
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "mapid", referencedColumnName = "mapid")
	private ApprovalMap map;

	@Index
	@Column(name = "status")
	private ApprovalStatus status;

	@Index
        @Column(name = "docid", length = 64)
	private String docId;

	@ManyToOne(optional = true)
	@JoinColumn(name="buyerid", referencedColumnName = "userid")
	private User buyer;

	@ManyToOne(optional = true)
	@JoinColumn(name="currency", referencedColumnName = "code")
	private Currency currency;

	@Column(name = "amount")
	private double amount;

	@ManyToOne
	@JoinColumn(name = "bpid", referencedColumnName = "bpid")
	private BP bp;

	/**
	 * Held as a JSONB column, not as separate columns.
	 */
	@DbJsonB
	@Column(name="data")
	private ApprovalDocumentData data;


	/**
	 * Soft-delete flag. Rows stay in the table and the finders filter them out with eq("deleted",
	 * false).
	 */
	@JsonIgnore
	@Index
	@Column(name = "deleted")
	private boolean deleted;

	/**
	 * Serves as the optimistic-lock version. Ebean sets it on each update and rejects an update
	 * that carries a stale timestamp.
	 */
	@Index
	@Version
	@UpdatedTimestamp
	private Timestamp updated;

	@Index
	@CreatedTimestamp
	private Timestamp created;

	/**
	 * Presets deleted, items and data through the intercepting setters, so a new document never
	 * holds a null items list or null data.
	 */
	public ApprovalDocument() {
		super();
		this.setDeleted(false);
		this.setItems(new ArrayList<>());
		this.setData(new ApprovalDocumentData());
	}

	/* Statics */

	public static ApprovalDocument getbyid(long id) {
		// Primary-key lookup that returns null when no row exists. Rows flagged deleted are
		// returned too.
		return DB.find(ApprovalDocument.class, id);
	}

	public static ApprovalDocument getDocumentByComp(String docId, Company comp) {
		// findOne returns null when no live row matches and fails when more than one live row in
		// the company shares the docid.
		return DB.find(ApprovalDocument.class).where().eq("deleted", false).eq("docid", docId).eq("company", comp).findOne();
	}

	public static boolean has_runitem(RunItem item) {
		// Counts every row that references the run item, including rows flagged deleted.
		return DB.find(ApprovalDocument.class).where().eq("runItem", item).findCount() > 0;
	}

	/**
	 * Validates the inputs, fills a new document with status STATUS_TO_BE_SIGNED and inserts it.
	 * Any failed check throws NomsException before save, so no row is written.
	 */
	public static ApprovalDocument CreateNew(Company comp, BP bpObject, RunItem runItem, JsonNode data) throws NomsException {
		ApprovalDocument appStatusObj = new ApprovalDocument();
		appStatusObj.setRunItem(runItem);

		if (comp == null)
			throw new NomsException("The field company cannot be empty!");
		appStatusObj.setCompany(comp);

		if (bpObject == null)
			throw new NomsException("The field bpObject cannot be empty!");;

		appStatusObj.setBp(bpObject);

		appStatusObj.setStatus(ApprovalStatus.STATUS_TO_BE_SIGNED);

		// When data is null, all four checks are skipped and the document is saved without docId,
		// buyer, amount or currency.
		if (data != null) {
			if (!data.hasNonNull("docId")) {
				throw new NomsException("The field docId cannot be empty!");
			} else {
				appStatusObj.setDocId(data.get("docId").asText());
			}

			if (!data.hasNonNull("buyer")) {
				throw new NomsException("The field buyer cannot be empty!");
			} else {
				// The buyer is resolved from a numeric user id in the JSON.
				appStatusObj.setBuyer(User.getuserbyid(data.get("buyer").asLong()));
			}

			if (!data.hasNonNull("amount")) {
				throw new NomsException("The field amount cannot be empty!");
			} else {
				// Jackson's asDouble gives 0.0 for text that does not parse as a number, so a
				// value like "abc" passes the check and stores 0.
				appStatusObj.setAmount(data.get("amount").asDouble());
			}

			// currency must be a JSON object with a non-null code, as in {"currency": {"code":
			// ...}}. A bare string for currency fails this check.
			if (!data.hasNonNull("currency") || !data.get("currency").hasNonNull("code")) {
				throw new NomsException("The field currency cannot be empty!");
			} else {
				appStatusObj.setCurrency(Currency.getbyid(data.get("currency").get("code").asText()));
			}
		}

		// Inserts the row, which sets id, created and updated.
		appStatusObj.save();
		return appStatusObj;

	}

	/**
	 * Admin-style listing. The page number is 1-based and search must not be null, because isEmpty
	 * is called on it directly.
	 */
	public static PagedList<ApprovalDocument> getPage(Company comp, ApprovalStatus status, String search, int page, int pagelimit, String sortBy, OrderDir orderDir) {

		Query<ApprovalDocument> q = DB.createQuery(ApprovalDocument.class);
		// The deleted, company and status filters are ANDed. A null comp or status leaves that
		// filter out.
		Junction<ApprovalDocument> junction = q.where().conjunction();
		junction.add(Expr.eq("deleted", false));
		if (comp != null)
			junction.add(Expr.eq("company", comp));
		if (status != null)
			junction.add(Expr.eq("status", status));

		if (!search.isEmpty()) {
			// Nested OR inside the AND: a row matches if docId or the related bp's name contains
			// the search text, ignoring case.
			Junction<ApprovalDocument> searchJunction = junction.disjunction();
			searchJunction.add(Expr.icontains("docId", search));
			searchJunction.add(Expr.icontains("bp.name", search));
		}

		// The order clause is built as sortBy followed by the direction value. Paging example:
		// page 3 with pagelimit 20 gives first row (3-1)*20 = 40 and at most 20 rows.
		return q
				.order(sortBy + " " + orderDir.getValue())
				.setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit)
				.findPagedList();
	}

	public static int
	getUserStatusesCount(User currentUser) {
		// Passes an empty search, so the count covers every document the user can act on whatever
		// search the page shows.
		Query<ApprovalDocument> query = getUserStatusesQuery(currentUser, "");
		return query.findCount();
	}

	public static PagedList<ApprovalDocument>
	getUserStatuses(User currentUser, String search, int page, int pagelimit, String sortBy, OrderDir orderDir) {
		// Uses the same 1-based paging arithmetic as getPage.
		Query<ApprovalDocument> query = getUserStatusesQuery(currentUser, search);
		return query
				.order(sortBy + " " + orderDir.getValue())
				.setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit)
				.findPagedList();
	}

	/**
	 * Matches documents that are not deleted and are either waiting for this user's signature or
	 * already approved and visible to this user.
	 */
	public static Query<ApprovalDocument> getUserStatusesQuery(User currentUser, String search) {
		Query<ApprovalDocument> q = DB.createQuery(ApprovalDocument.class);
		/* Fetch the level and managers of the last item */
		q.fetch("lastItem", "level, manager, backupManager");

		// Counts levels of this document's map whose name equals the last item's level and whose
		// activebackup is 1. It relies on the query aliasing the document table as t0 and the last
		// item as t1.
		String levelCheckActive = "" +
				"SELECT COUNT(*) FROM approval_maplevels AS lvls" +
				" WHERE lvls.mapid = t0.mapid AND lvls.name = t1.level AND lvls.activebackup = 1";
		Expression isActiveLevelCondition = Expr.raw("(" + levelCheckActive + ")");
		// On MSSQL the count must be compared with 1 to form a condition. On other databases the
		// bare count is used as the condition.
		if (AppConfig.isMSSQL()) {
			isActiveLevelCondition = Expr.raw("(" + levelCheckActive + ") = 1");
		}

		// A backup manager may sign only while the current level has an active backup.
		Expression isActiveCondition = Expr.and(
				Expr.eq("lastItem.backupManager", currentUser), isActiveLevelCondition
		);

		Expression tobesignedCondition = Expr.or(
				Expr.eq("lastItem.manager", currentUser), isActiveCondition
		);
		// STATUS_TO_BE_SIGNED documents match when the user is the last item's manager or an
		// active backup manager.
		Expression tobesignedAll = Expr.and(
				Expr.eq("status", ApprovalStatus.STATUS_TO_BE_SIGNED),tobesignedCondition
		);

		Expression approvalAll = null;
		// Without release-all, only the buyer or the last item's manager sees approved documents.
		// With release-all, the user sees every approved document.
		if(!ApprovalPermission.isReleaseAll()) {
			Expression approvalCondition = Expr.or(
					Expr.eq("buyer", currentUser),
					Expr.eq("lastItem.manager", currentUser)
			);
			approvalAll = Expr.and(Expr.eq("status", ApprovalStatus.STATUS_APPROVED), approvalCondition);
		}
		else{
			approvalAll = Expr.eq("status",ApprovalStatus.STATUS_APPROVED);
		}

		// Final filter is not deleted AND (to-be-signed condition OR approved condition).
		ExpressionList<ApprovalDocument> mainJunction = q.where().eq("deleted", false).or(tobesignedAll, approvalAll);

		// Narrows by docId only. Unlike getPage, bp names are not searched.
		if (!search.isEmpty()) {
			mainJunction.and().add(Expr.icontains("docId", search));
		}
		return q;
	}

	/**
	 * Counts live documents across all companies.
	 */
	public static int getTotal() {
		return DB.find(ApprovalDocument.class).where().eq("deleted", false).findCount();
	}

	/**
	 * Serialized as "view". Returns the run item's output file URL, or an empty string when the
	 * run item or its file is missing.
	 */
	@JsonProperty("view")
	public String view() {
		if (this.getRunItem() != null && this.getRunItem().getOutputFile() != null)
			return this.getRunItem().getOutputFile().fileURL();
		return "";
	}

	/**
	 * Serialized as "buyername". Returns an empty string when no buyer is set.
	 */
	@JsonProperty("buyername")
	public String getBuyerName() {
		return this.getBuyer() != null ?
				this.getBuyer().getDisplayName() : "";
	}

	/**
	 * getStatus is JSON-ignored, so "status" in JSON comes from here as the status's string value,
	 * not the enum.
	 */
	@JsonProperty("status")
	public String getStatusAsValue() { return this.getStatus().getValue(); }

	/* Properties (Generated) */

	public long getId() {
		// Reads through _ebean_get_id, which calls preGetId instead of preGetter like the other
		// properties.
		return _ebean_get_id();
	}

	public void setId(long id) {
		_ebean_set_id(id);
	}

	public String getDocId() {
		return _ebean_get_docId();
	}

	public void setDocId(String docId) {
		_ebean_set_docId(docId);
	}

	@JsonIgnore
	public User getBuyer() {
		return _ebean_get_buyer();
	}

	public void setBuyer(User buyer) {
		_ebean_set_buyer(buyer);
	}

	public double getAmount() {
		return _ebean_get_amount();
	}

	public void setAmount(double amount) {
		_ebean_set_amount(amount);
	}

	@JsonIgnore
	public ApprovalStatus getStatus() {
		return _ebean_get_status();
	}

	public void setStatus(ApprovalStatus status) {
		_ebean_set_status(status);
	}

	public Currency getCurrency() {
		return _ebean_get_currency();
	}

	public void setCurrency(Currency currency) {
		_ebean_set_currency(currency);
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

	public Company getCompany() {
		return _ebean_get_company();
	}

	public void setCompany(Company company) {
		_ebean_set_company(company);
	}

	public BP getBp() {
		return _ebean_get_bp();
	}

	public void setBp(BP bp) {
		_ebean_set_bp(bp);
	}

	public boolean isDeleted() {
		return _ebean_get_deleted();
	}

	public void setDeleted(boolean deleted) {
		_ebean_set_deleted(deleted);
	}

	public RunItem getRunItem() {
		return _ebean_get_runItem();
	}

	public void setRunItem(RunItem runItem) {
		_ebean_set_runItem(runItem);
	}

	public List<ApprovalDocumentItem> getItems() {
		return _ebean_get_items();
	}

	public void setItems(List<ApprovalDocumentItem> items) {
		_ebean_set_items(items);
	}

	public ApprovalDocumentData getData() {
		return _ebean_get_data();
	}

	public void setData(ApprovalDocumentData data) {
		_ebean_set_data(data);
	}

	public void setLastItem(ApprovalDocumentItem lastItem) {
		_ebean_set_lastItem(lastItem);
	}

	public ApprovalDocumentItem getLastItem() {
		return _ebean_get_lastItem();
	}

	public ApprovalMap getMap() {
		return _ebean_get_map();
	}

	public void setMap(ApprovalMap map) {
		_ebean_set_map(map);
	}

	// Ebean Generated Properties
	public static String _ebean_props[] = {"id", "company", "runItem", "items", "lastItem", "map", "status", "docId", "buyer", "currency", "amount", "bp", "data", "deleted", "updated", "created"};
	/**
	 * One intercept per bean, created with the bean. It records loaded and changed state by
	 * property index, and each index must match the position in _ebean_props.
	 */
	protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);
	/**
	 * Transient cache for _ebean_getIdentity. It is set on first use by equals or hashCode.
	 */
	protected transient Object _ebean_identity;

	public String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}
	/**
	 * Maps an index to its name. An index outside 0 to 15 throws ArrayIndexOutOfBoundsException.
	 */
	public String _ebean_getPropertyName(int pos) {
		return _ebean_props[pos];
	}

	public EntityBeanIntercept _ebean_getIntercept() {
		return _ebean_intercept;
	}

	/**
	 * Creates the intercept again if the field is null, so callers of this method always get one.
	 */
	public EntityBeanIntercept _ebean_intercept() {
		if (_ebean_intercept == null) {
			_ebean_intercept = new EntityBeanIntercept(this);
		}
		return _ebean_intercept;
	}

	protected long _ebean_get_id() {
		_ebean_intercept.preGetId();
		return id;
	}

	protected void _ebean_set_id(long id) {
		// Unlike the other setters, this one passes false as the first argument and gives the raw
		// old id, not a value read through a getter.
		_ebean_intercept.preSetter(false, 0, this.id, id);
		this.id = id;
	}

	/**
	 * Reads the field without notifying the intercept, so no lazy load is triggered.
	 */
	protected long _ebean_getni_id() {
		return id;
	}

	/**
	 * Assigns the field and marks the property loaded without recording a change. _ebean_setField
	 * uses this form when Ebean fills the bean.
	 */
	protected void _ebean_setni_id(long id) {
		this.id = id;
		_ebean_intercept.setLoadedProperty(0);

	}

	protected Company _ebean_get_company() {
		_ebean_intercept.preGetter(1);
		return company;
	}

	protected void _ebean_set_company(Company company) {
		// The old value is read through the intercepting getter, which may lazy-load it before
		// preSetter records the change.
		_ebean_intercept.preSetter(true, 1, _ebean_get_company(), company);
		this.company = company;
	}

	protected Company _ebean_getni_company() {
		return company;
	}

	protected void _ebean_setni_company(Company company) {
		this.company = company;
		_ebean_intercept.setLoadedProperty(1);

	}

	protected RunItem _ebean_get_runItem() {
		_ebean_intercept.preGetter(2);
		return runItem;
	}

	protected void _ebean_set_runItem(RunItem runItem) {
		_ebean_intercept.preSetter(true, 2, _ebean_get_runItem(), runItem);
		this.runItem = runItem;
	}

	protected RunItem _ebean_getni_runItem() {
		return runItem;
	}

	protected void _ebean_setni_runItem(RunItem runItem) {
		this.runItem = runItem;
		_ebean_intercept.setLoadedProperty(2);

	}

	/**
	 * A null collection is replaced by an empty BeanList and marked initialised, so getItems never
	 * returns null.
	 */
	protected List _ebean_get_items() {
		_ebean_intercept.preGetter(3);
		if (items == null) {
			items = new BeanList();
			_ebean_intercept.initialisedMany(3);

		}
		return items;
	}

	protected void _ebean_set_items(List items) {
		// Collections report changes through preSetterMany instead of preSetter.
		_ebean_intercept.preSetterMany(false, 3, this.items, items);
		this.items = items;
	}

	protected List _ebean_getni_items() {
		return items;
	}

	protected void _ebean_setni_items(List items) {
		this.items = items;
		_ebean_intercept.setLoadedProperty(3);

	}

	protected ApprovalDocumentItem _ebean_get_lastItem() {
		_ebean_intercept.preGetter(4);
		return lastItem;
	}

	protected void _ebean_set_lastItem(ApprovalDocumentItem lastItem) {
		_ebean_intercept.preSetter(true, 4, _ebean_get_lastItem(), lastItem);
		this.lastItem = lastItem;
	}

	protected ApprovalDocumentItem _ebean_getni_lastItem() {
		return lastItem;
	}

	protected void _ebean_setni_lastItem(ApprovalDocumentItem lastItem) {
		this.lastItem = lastItem;
		_ebean_intercept.setLoadedProperty(4);

	}

	protected ApprovalMap _ebean_get_map() {
		_ebean_intercept.preGetter(5);
		return map;
	}

	protected void _ebean_set_map(ApprovalMap map) {
		_ebean_intercept.preSetter(true, 5, _ebean_get_map(), map);
		this.map = map;
	}

	protected ApprovalMap _ebean_getni_map() {
		return map;
	}

	protected void _ebean_setni_map(ApprovalMap map) {
		this.map = map;
		_ebean_intercept.setLoadedProperty(5);

	}

	protected ApprovalStatus _ebean_get_status() {
		_ebean_intercept.preGetter(6);
		return status;
	}

	protected void _ebean_set_status(ApprovalStatus status) {
		_ebean_intercept.preSetter(true, 6, _ebean_get_status(), status);
		this.status = status;
	}

	protected ApprovalStatus _ebean_getni_status() {
		return status;
	}

	protected void _ebean_setni_status(ApprovalStatus status) {
		this.status = status;
		_ebean_intercept.setLoadedProperty(6);

	}

	protected String _ebean_get_docId() {
		_ebean_intercept.preGetter(7);
		return docId;
	}

	protected void _ebean_set_docId(String docId) {
		_ebean_intercept.preSetter(true, 7, _ebean_get_docId(), docId);
		this.docId = docId;
	}

	protected String _ebean_getni_docId() {
		return docId;
	}

	protected void _ebean_setni_docId(String docId) {
		this.docId = docId;
		_ebean_intercept.setLoadedProperty(7);

	}

	protected User _ebean_get_buyer() {
		_ebean_intercept.preGetter(8);
		return buyer;
	}

	protected void _ebean_set_buyer(User buyer) {
		_ebean_intercept.preSetter(true, 8, _ebean_get_buyer(), buyer);
		this.buyer = buyer;
	}

	protected User _ebean_getni_buyer() {
		return buyer;
	}

	protected void _ebean_setni_buyer(User buyer) {
		this.buyer = buyer;
		_ebean_intercept.setLoadedProperty(8);

	}

	protected Currency _ebean_get_currency() {
		_ebean_intercept.preGetter(9);
		return currency;
	}

	protected void _ebean_set_currency(Currency currency) {
		_ebean_intercept.preSetter(true, 9, _ebean_get_currency(), currency);
		this.currency = currency;
	}

	protected Currency _ebean_getni_currency() {
		return currency;
	}

	protected void _ebean_setni_currency(Currency currency) {
		this.currency = currency;
		_ebean_intercept.setLoadedProperty(9);

	}

	protected double _ebean_get_amount() {
		_ebean_intercept.preGetter(10);
		return amount;
	}

	protected void _ebean_set_amount(double amount) {
		_ebean_intercept.preSetter(true, 10, _ebean_get_amount(), amount);
		this.amount = amount;
	}

	protected double _ebean_getni_amount() {
		return amount;
	}

	protected void _ebean_setni_amount(double amount) {
		this.amount = amount;
		_ebean_intercept.setLoadedProperty(10);

	}

	protected BP _ebean_get_bp() {
		_ebean_intercept.preGetter(11);
		return bp;
	}

	protected void _ebean_set_bp(BP bp) {
		_ebean_intercept.preSetter(true, 11, _ebean_get_bp(), bp);
		this.bp = bp;
	}

	protected BP _ebean_getni_bp() {
		return bp;
	}

	protected void _ebean_setni_bp(BP bp) {
		this.bp = bp;
		_ebean_intercept.setLoadedProperty(11);

	}

	protected ApprovalDocumentData _ebean_get_data() {
		_ebean_intercept.preGetter(12);
		return data;
	}

	protected void _ebean_set_data(ApprovalDocumentData data) {
		_ebean_intercept.preSetter(true, 12, _ebean_get_data(), data);
		this.data = data;
	}

	protected ApprovalDocumentData _ebean_getni_data() {
		return data;
	}

	protected void _ebean_setni_data(ApprovalDocumentData data) {
		this.data = data;
		_ebean_intercept.setLoadedProperty(12);

	}

	protected boolean _ebean_get_deleted() {
		_ebean_intercept.preGetter(13);
		return deleted;
	}

	protected void _ebean_set_deleted(boolean deleted) {
		_ebean_intercept.preSetter(true, 13, _ebean_get_deleted(), deleted);
		this.deleted = deleted;
	}

	protected boolean _ebean_getni_deleted() {
		return deleted;
	}

	protected void _ebean_setni_deleted(boolean deleted) {
		this.deleted = deleted;
		_ebean_intercept.setLoadedProperty(13);

	}

	protected Timestamp _ebean_get_updated() {
		_ebean_intercept.preGetter(14);
		return updated;
	}

	protected void _ebean_set_updated(Timestamp updated) {
		_ebean_intercept.preSetter(true, 14, _ebean_get_updated(), updated);
		this.updated = updated;
	}

	protected Timestamp _ebean_getni_updated() {
		return updated;
	}

	protected void _ebean_setni_updated(Timestamp updated) {
		this.updated = updated;
		_ebean_intercept.setLoadedProperty(14);

	}

	protected Timestamp _ebean_get_created() {
		_ebean_intercept.preGetter(15);
		return created;
	}

	protected void _ebean_set_created(Timestamp created) {
		_ebean_intercept.preSetter(true, 15, _ebean_get_created(), created);
		this.created = created;
	}

	protected Timestamp _ebean_getni_created() {
		return created;
	}

	protected void _ebean_setni_created(Timestamp created) {
		this.created = created;
		_ebean_intercept.setLoadedProperty(15);

	}

/**
 * No embedded properties exist, so there is nothing to mark.
 */
public void _ebean_setEmbeddedLoaded() {

}

	/**
	 * Returns the raw field for an index, boxing primitives, so index 10 yields a Double and 13 a
	 * Boolean. Any other index throws.
	 */
	public Object _ebean_getField(int index) {
		switch(index) {

		case 0: return id;
		case 1: return company;
		case 2: return runItem;
		case 3: return items;
		case 4: return lastItem;
		case 5: return map;
		case 6: return status;
		case 7: return docId;
		case 8: return buyer;
		case 9: return currency;
		case 10: return amount;
		case 11: return bp;
		case 12: return data;
		case 13: return deleted;
		case 14: return updated;
		case 15: return created;

	default: throw new RuntimeException("Invalid index "+index);
	}
	}

	/**
	 * Same index map as _ebean_getField, but it goes through the intercepting getters, so it can
	 * lazy-load and gives an empty list for a null items field.
	 */
	public Object _ebean_getFieldIntercept(int index) {
		switch(index) {

		case 0: return _ebean_get_id();
		case 1: return _ebean_get_company();
		case 2: return _ebean_get_runItem();
		case 3: return _ebean_get_items();
		case 4: return _ebean_get_lastItem();
		case 5: return _ebean_get_map();
		case 6: return _ebean_get_status();
		case 7: return _ebean_get_docId();
		case 8: return _ebean_get_buyer();
		case 9: return _ebean_get_currency();
		case 10: return _ebean_get_amount();
		case 11: return _ebean_get_bp();
		case 12: return _ebean_get_data();
		case 13: return _ebean_get_deleted();
		case 14: return _ebean_get_updated();
		case 15: return _ebean_get_created();

	default: throw new RuntimeException("Invalid index "+index);
	}
	}

	/**
	 * The value must be the boxed type for its index, such as Long for 0 and Double for 10. A
	 * wrong type throws ClassCastException. Fields are set without change tracking.
	 */
	public void _ebean_setField(int index, Object value) {
		switch(index) {

		case 0: _ebean_setni_id((java.lang.Long)value); break;
		case 1: _ebean_setni_company((models.Company)value); break;
		case 2: _ebean_setni_runItem((models.reports.run.RunItem)value); break;
		case 3: _ebean_setni_items((java.util.List)value); break;
		case 4: _ebean_setni_lastItem((models.approval.ApprovalDocumentItem)value); break;
		case 5: _ebean_setni_map((models.approval.ApprovalMap)value); break;
		case 6: _ebean_setni_status((models.approval.ApprovalStatus)value); break;
		case 7: _ebean_setni_docId((java.lang.String)value); break;
		case 8: _ebean_setni_buyer((models.users.User)value); break;
		case 9: _ebean_setni_currency((models.data.Currency)value); break;
		case 10: _ebean_setni_amount((java.lang.Double)value); break;
		case 11: _ebean_setni_bp((models.bps.BP)value); break;
		case 12: _ebean_setni_data((models.approval.ApprovalDocumentData)value); break;
		case 13: _ebean_setni_deleted((java.lang.Boolean)value); break;
		case 14: _ebean_setni_updated((java.sql.Timestamp)value); break;
		case 15: _ebean_setni_created((java.sql.Timestamp)value); break;

	default: throw new RuntimeException("Invalid index "+index);
	}
	}

	/**
	 * Same casts as _ebean_setField, but it goes through the intercepting setters, so each change
	 * is recorded.
	 */
	public void _ebean_setFieldIntercept(int index, Object value) {
		switch(index) {

		case 0: _ebean_set_id((java.lang.Long)value); break;
		case 1: _ebean_set_company((models.Company)value); break;
		case 2: _ebean_set_runItem((models.reports.run.RunItem)value); break;
		case 3: _ebean_set_items((java.util.List)value); break;
		case 4: _ebean_set_lastItem((models.approval.ApprovalDocumentItem)value); break;
		case 5: _ebean_set_map((models.approval.ApprovalMap)value); break;
		case 6: _ebean_set_status((models.approval.ApprovalStatus)value); break;
		case 7: _ebean_set_docId((java.lang.String)value); break;
		case 8: _ebean_set_buyer((models.users.User)value); break;
		case 9: _ebean_set_currency((models.data.Currency)value); break;
		case 10: _ebean_set_amount((java.lang.Double)value); break;
		case 11: _ebean_set_bp((models.bps.BP)value); break;
		case 12: _ebean_set_data((models.approval.ApprovalDocumentData)value); break;
		case 13: _ebean_set_deleted((java.lang.Boolean)value); break;
		case 14: _ebean_set_updated((java.sql.Timestamp)value); break;
		case 15: _ebean_set_created((java.sql.Timestamp)value); break;

	default: throw new RuntimeException("Invalid index "+index);
	}
	}

	/**
	 * Computes the identity once under a lock and keeps it. With id 0 a fresh Object is used, so
	 * an unsaved bean equals only itself. Example: a new document is put in a HashSet and then
	 * saved with id 42. It keeps its Object identity and stays findable, but it will not equal a
	 * separately loaded instance with id 42.
	 */
	private Object _ebean_getIdentity() {
		synchronized(this) {
			if (_ebean_identity != null) return _ebean_identity;
			if (_ebean_get_id() != 0) {
				_ebean_identity = _ebean_get_id();
			}else {
				_ebean_identity = new Object();
			}
			return _ebean_identity;
		}
	}

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Classes must match exactly, so a subclass instance never equals an ApprovalDocument.
        if (!(getClass().equals(obj.getClass())))
            return false;
        if (obj == this)
            return true;

        // Two instances are equal when both cached identities are the same non-zero id.
        return _ebean_getIdentity().equals(((ApprovalDocument)obj)._ebean_getIdentity());
    }

    @Override
    public int hashCode() {
        // Uses the cached identity, so the hash stays stable after the id is assigned.
        return _ebean_getIdentity().hashCode();
    }

	/**
	 * Always false, because the bean has no embedded properties.
	 */
	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}

	/**
	 * Built through the constructor, so new instances start with deleted false, empty items and
	 * empty data.
	 */
	public Object _ebean_newInstance() {
		return new ApprovalDocument();
	}
}
