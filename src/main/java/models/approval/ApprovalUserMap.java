/*
 * Stores the link between a company buyer and an approval map, with ordered amount and currency
 * rules that pick which rule applies to a purchase amount. Static helpers load a row by id, list
 * or count rows not flagged deleted, and find the single "Default" row for a buyer and company.
 * CreateEdit builds or loads a row, fills company, buyer and map from JSON, then saves it.
 * Deleting only sets the deleted flag, which every listing, count and buyer lookup filters on,
 * though getbyid does not.
 */
package models.approval;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.exceptions.NomsException;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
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
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;
import models.Company;
import models.data.Currency;
import models.data.CurrencyRate;
import models.users.User;

import play.Logger;

/**
 * 
 * ApprovalUserMap
 * ------------------------------ 
 * Links a buyer of a company to an approval map, with amount/currency rules
 * 
 */
@Entity
@Table(name = "approval_usermap")
public class ApprovalUserMap extends Model {

	private static final play.Logger.ALogger logger = play.Logger.of(ApprovalUserMap.class);

	@Id
	@Column(name = "umapid")
	@Getter @Setter private int umapid;

	/**
	 * Map and buyer are optional, so a row may exist without them until CreateEdit receives them
	 * in the JSON.
	 */
	@ManyToOne(optional = true)
	@JoinColumn(name = "map", referencedColumnName = "mapid")
	private @Getter @Setter ApprovalMap map;

	@ManyToOne(optional = true)
	@JoinColumn(name = "buyerid", referencedColumnName = "userid")
	private @Getter @Setter User buyer;

	@ManyToOne(optional = false)
	@JoinColumn(name = "company", referencedColumnName = "companyid")
	@Getter @Setter private Company company;
	
	/**
	 * The constructor sets this to "Default", and every buyer lookup below matches only that
	 * value.
	 */
	@Index
	@Column(name = "doctype")
	private @Getter @Setter String doctype;
	
	
	/**
	 * Rules are ordered by uruleid, so getRuleForAmountCurr returns the lowest-id rule that
	 * matches.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "usermap", fetch = FetchType.LAZY)
	@OrderBy("uruleid ASC")
	@Getter private List<ApprovalUserMapRule> rules;
	
	/**
	 * As the version property, this timestamp lets Ebean reject an update made from a stale copy
	 * of the row.
	 */
	@Version
	@UpdatedTimestamp
	@Getter
	@Setter
	private Timestamp updated;

	@CreatedTimestamp
	@Getter
	@Setter
	private Timestamp created;

	
	@JsonIgnore
	@Column(name = "deleted")
	private @Getter @Setter boolean deleted;
	
	
	public static ApprovalUserMap getbyid(long id) {
		return DB.find(ApprovalUserMap.class, id);
	}
	

	// Soft-deletes a user map
	public static void deleteMap(int lvlid) throws Exception {
		Logger.info("ApprovalUserMap - Deleting map: " + lvlid + " ...");

		// The int id widens to the long that getbyid takes.
		ApprovalUserMap lvlObj = getbyid(lvlid);
		// The map being deleted must exist
		if (lvlObj == null) {
			logger.error("ApprovalUserMap - map with id '" + lvlid + "' doesn't exists!");
			throw new NomsException("map with id '" + lvlid + "' doesn't exists!");
		}
		// Soft delete: the row and its rules stay in the table, and filtered queries stop
		// returning it.
		lvlObj.setDeleted(true);
		lvlObj.save();

		Logger.info("ApprovalUserMap - Finished Deleting Address Book: " + lvlid + ".");

	}

	// Get a page of non-deleted user maps
	public static PagedList<ApprovalUserMap> getPage(String search, int page, int pagelimit, String sortBy,
			String order) {

		Query<ApprovalUserMap> q = DB.createQuery(ApprovalUserMap.class);
		Junction<ApprovalUserMap> junction = q.where().conjunction();
		// The deleted filter always applies, with or without a search term.
		junction.add(Expr.eq("deleted", false));

		// An empty search skips the name filter; otherwise rows match a case-insensitive substring
		// of the linked map's name.
		if (!search.isEmpty()) {
			junction.add(Expr.icontains("map.name", search));
		}
		// Pages start at 1: page 3 with pagelimit 20 skips 40 rows and returns rows 40 to 59.
		return q.order(sortBy + " " + order).setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit).findPagedList();
	}

	// Create a new user map or edit an existing one
	public static ApprovalUserMap CreateEdit(Company comp, Integer umapid, JsonNode data, boolean isCreation) throws Exception {
		if (comp == null) {
			Logger.info("ApprovalUserMap - Cannot create a User Map without a company!");
			throw new Exception("ApprovalUserMap - Cannot create a User Map without a company!");
		}

		ApprovalUserMap uMapObj;

		if (isCreation) {
			Logger.info("ApprovalUserMap - Creating a new map for user: " + umapid);
			uMapObj = new ApprovalUserMap();
		} else {
			Logger.info("ApprovalUserMap - Editting map book with name: " + umapid);
			uMapObj = ApprovalUserMap.getbyid(umapid);
			// The map being edited must exist
			if (uMapObj == null) {
				logger.error("ApprovalMaps - map with id '" + umapid + "' doesn't exists!");
				throw new NomsException("map with id '" + umapid + "' doesn't exists!");
			}
		}

		// The company is reassigned on edits as well as on creation.
		uMapObj.setCompany(comp);

		// Keys that are absent keep the current buyer or map; the buyer id is read from buyer.id
		// and the map id from map.mapid.
		if (data != null) {
			if (data.hasNonNull("buyer")) {
				uMapObj.setBuyer(User.getuserbyid(data.get("buyer").get("id").asInt()));
			}
	
			if (data.hasNonNull("map")) {
				uMapObj.setMap(ApprovalMap.getbyid(data.get("map").get("mapid").asInt()));
			}
		}
		
		// Saving inserts a new object or updates the loaded one.
		uMapObj.save();

		if (isCreation) {
			Logger.info("ApprovalUserMap - new map with id: " + umapid + ", created successfully.");
		} else {
			Logger.info("ApprovalUserMap - map with id: " + umapid + ", editted successfully.");
		}

		return uMapObj;
	}

	// Get count of all non-deleted user maps
	public static int getTotalBooks() {
		int booksCount = DB.find(ApprovalUserMap.class).where().eq("deleted", false).findCount();
		return booksCount;
	}


	public static List<ApprovalUserMap> getMapsList(String searchStr) {

		List<ApprovalUserMap> returnList = new ArrayList<>();

		// Getting the first page of user maps from the database
		PagedList<ApprovalUserMap> lvls = ApprovalUserMap.getPage(searchStr, 1, 150, "umapid", "asc");

		List<ApprovalUserMap> listall = lvls.getList();

		for (int i = 0; i < listall.size(); i++) {
			returnList.add(listall.get(i));
		}
		return returnList;

	}
	
	
	public static ApprovalUserMap getUserMapbyUser(User user, Company comp) {
		
		return DB.find(ApprovalUserMap.class).where().eq("doctype", "Default").eq("buyer", user).eq("company", comp).eq("deleted", false).findOne();
	
	}
	
	// First rule whose amount range contains the amount converted to the rule's currency; a zero upper bound means no limit
	public ApprovalUserMapRule getRuleForAmountCurr(Company comp, double amount, Currency curr) throws Exception {
		for (ApprovalUserMapRule uMapRule : this.getRules()) {
			double cRate = CurrencyRate.getUpdatedRate(comp, curr, uMapRule.getCurrency());
			// The amount is divided by the rate for each rule: an amount of 100 with a rate of 2
			// is compared as 50.
			double convAmount = amount / cRate;
			// The lower bound is inclusive and the upper bound exclusive. For a rule from 0 to
			// 1000, 999.99 matches and 1000 does not. A rule with an upper bound of 0 matches any
			// amount at or above its lower bound.
			if ( convAmount >= uMapRule.getFromamount() && (convAmount < uMapRule.getToamount() && uMapRule.getToamount() != 0.0 || uMapRule.getToamount() == 0.0) )
				return uMapRule;
		}
		
		// Null when there are no rules or none of them matches.
		return null;
	}
	
	
	public ApprovalUserMap() {
		this.setDoctype("Default");
		this.setDeleted(false);
	}
	
	/**
	 * Returns true only when the buyer has no active "Default" map in this company, meaning a new
	 * map can be assigned.
	 */
	public static boolean is_buyer_available(User buyer, Company comp) {
		ApprovalUserMap um = DB.find(ApprovalUserMap.class).where().eq("doctype", "Default").eq("buyer", buyer).eq("company", comp).eq("deleted", false).findOne();
		if ( um != null)
			return false;
		else
			return true;
	}
	/**
	 * Runs the same query as getUserMapbyUser.
	 */
	public static ApprovalUserMap getUMap(User buyer, Company comp) {
		return DB.find(ApprovalUserMap.class).where().eq("doctype", "Default").eq("buyer", buyer).eq("company", comp).eq("deleted", false).findOne();
	}
	
	
	
}
