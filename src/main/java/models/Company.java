/*
 * Company rows of the companies table, each tied to an input server, with static Ebean queries for
 * lookup, listing and paging, and instance logic for soft deletion and redirection to other
 * companies. CreateEdit builds or loads a company, copies only the fields present in a JSON node,
 * takes its ACL from the input server when none is set, and saves. CreateGlobal uses it to create
 * the one flagged global company of an input server, refusing when one already exists. Deletion
 * only sets the deleted flag, and most list queries filter on it.
 */
package models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.Views;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.Cache;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import models.acl.ACLMapper;
import models.acl.defines.ACLSubject;
import models.data.Currency;
import models.data.Language;
import models.system.InputServer;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Entity
@Table(name = "companies")
@JsonIgnoreProperties(ignoreUnknown=true)
@Cache
public class Company extends ACLMapper<Company> {

	private final static Logger log = LoggerFactory.getLogger(Company.class);
	
	//Special companies:
	public final static String GENERAL_CODE = "000";
	/**
	 * Code and name that CreateGlobal gives to the global company of each input server.
	 */
	public final static String GENERAL_NAME = "General";
	//-------------------

	@Id
	@Column(name = "companyid")
	private int id;

	@ToString.Exclude
	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "inputserverid")
	private InputServer inputServer;

	/**
	 * Queries address this flag by its column name "glb". findByName and is_code_available skip
	 * global rows, and getList sorts them first.
	 */
	@JsonIgnore
	@Index
	@Column(name = "glb")
	private boolean global = false;
	
	@Index
	@Column(name = "code", length = 64)
	private String code;

	@Column(name = "name", length = 128)
	private String name;

	@Column(name = "address", length = 128)
	private String address;

	@EqualsAndHashCode.Exclude
	@ManyToOne(optional = true)
	@JoinColumn(name = "currency", referencedColumnName = "code")
	private Currency currency;

	@EqualsAndHashCode.Exclude
	@ManyToOne(optional = true)
	@JoinColumn(name = "language", referencedColumnName = "code")
	private Language language;
	
	@Column(name = "footer", length = 1024)
	private String footer;
	
	@Column(name = "is_html")
	private boolean html = false;

	@ManyToOne(optional = true)
	@JoinColumn(name = "logo", referencedColumnName = "logoid")
	private Logo logo; //Associated logo

	/**
	 * Stored as JSONB and serialized only under the EXPORT view. Both constructors set it to a
	 * fresh CompanyData, so new objects never start with null data.
	 */
	@JsonView(Views.EXPORT.class)
	@DbJsonB
	@Column(name = "data")
	private CompanyData data;

	/**
	 * Soft-delete marker set by deleteCompany, since delete() never removes the row.
	 */
	@JsonIgnore
	@Column(name = "deleted")
	private boolean deleted = false;
	@Deprecated
	@Transient
	public boolean forDeletion = false;
	
	/**
	 * Serves both as the optimistic-locking version and as the last-modified time.
	 */
	@Version
	@WhenModified
	private Timestamp updated;
	
	@JsonIgnore
	@WhenCreated
	private Timestamp created;
	

	public Company() {
		setData(new CompanyData());
	}
	public Company(InputServer inputServer, String name, String code) {
		setInputServer(inputServer);
		setName(name);
		setCode(code);
		setData(new CompanyData());
	}

	


	
	@Override
	public int getCurrentObjectId() {
		return Math.toIntExact(getId());
	}
	
	
	// Get company by id
	public static Company getbyid(int companyid) {
		return DB.find(Company.class, companyid);
	}

	// Will return a valid company id inside application
	public static int getFirstComp() {
		// No ordering is applied, so this is any undeleted company, or -1 when none exists.
		Company tComp = DB.find(Company.class)
			.where()
				.eq("deleted", false)
			.setMaxRows(1).findOne();
		if (tComp == null)
			return -1;
		return tComp.getId();
	}

	public static Company findByName(int inputserverid, String name) {
		return DB.find(Company.class)
		.where()
			.eq("inputserverid", inputserverid)
			.eq("glb", false)
			.eq("name", name)
		.findOne();
	}
	
	// Get company by code
	public static Company getCompanyByCode(int inputserverid, String code) {
		// Unlike findByName, this lookup does not exclude global or deleted companies.
		return DB.find(Company.class)
			.where()
				.eq("inputserverid", inputserverid)
				.eq("code", code)
			.findOne();
	}

	/**
	 * Deleted companies are not filtered out, so a soft-deleted non-global company still holds its
	 * code.
	 */
	public static boolean is_code_available(int inputserverid, String code) {
		if (DB.find(Company.class)
				.where()
					.eq("inputserverid", inputserverid)
					.eq("glb", false)
					.eq("code", code)
				.findCount() > 0)
			return false;

		return true;
	}

	public static List<Company> getList() {
		// Sorting glb DESC puts global companies ahead of the others, then orders by name.
		return DB.find(Company.class)
			.order("glb DESC, name ASC")
			.where()
				.eq("deleted", false)
			.findList();
	}

	@NotNull
	public static List<Company> getInputServerCompanies(InputServer inputServer) {
		return DB.find(Company.class)
		.where()
			.eq("deleted", false)
			.eq("inputServer", inputServer)
		.findList();
	}

	public static boolean has_global(int inputserverid) {
		return DB.find(Company.class)
			.where()
				.eq("inputserverid", inputserverid)
				.eq("glb", true)
			.findCount() > 0;
		
	}
	public static Company getGlobalCompany(int inputserverid) {
		return DB.find(Company.class)
			.where()
				.eq("inputserverid", inputserverid)
				.eq("glb", true)
			.findOne();
	}

	// Creates the global company of an inputserver, fails if it already has one
	@NotNull
	public static Company CreateGlobal(@NotNull InputServer inputServer) throws Exception {
		// The check and the creation are separate steps, so the no-duplicate rule holds only when
		// calls are not concurrent.
		if (!Company.has_global(inputServer.getId())) {
			// With isCreation true and null data, CreateEdit skips the field copying, sets the ACL
			// and saves. The id argument 0 is ignored on creation, and the row is saved again
			// after the global flag is set.
			Company companyObj = CreateEdit(0, GENERAL_NAME, GENERAL_CODE, inputServer, null, true);
			companyObj.setGlobal(true);
			
			companyObj.save();
			
			log.info("Company - Created global company for inputserver: " + inputServer.getName());
			return companyObj;
		}
		throw new Exception("Inputserver already has a global company!");
	}
	
	// This will Edit/Create a Compny (Also, will set ACL if not set)
	@Deprecated
	@NotNull
	public static Company CreateEdit(Integer companyid, String name, String code, InputServer inputServer, JsonNode data, boolean isCreation)
			throws Exception {

		Company companyObj;

		// Creation uses the name and code arguments through the constructor. Editing loads the row
		// by id and fails if it is missing.
		if (isCreation) {
			log.info("Company - Creating a new company with name: " + name);
			companyObj = new Company(inputServer, name, code);
		} else {
			log.info("Company - Editting company with name: " + name);
			companyObj = getbyid(companyid);
			if (companyObj == null) {
				log.error("Company - Company with id '" + companyid + "' doesn't exists!");
				throw new Exception("Company with id '" + companyid + "' doesn't exists!");
			}
		}

		if (data != null) {
			if (data.hasNonNull("name")) {
				// The name and code arguments are applied only when the node also has non-null
				// "name" and "code" keys. The node's own values for these keys are not used.
				companyObj.setName(name);
			}
			if (data.hasNonNull("code")) {
				companyObj.setCode(code);
			}
			if (data.hasNonNull("address")) {
				companyObj.setAddress(data.get("address").asText());
			}
			// The currency, and likewise the language, is looked up by its "code" and is left
			// unchanged when no match is found.
			if (data.hasNonNull("currency") && data.get("currency").hasNonNull("code")) {
				Currency currency = Currency.getbyid(data.get("currency").get("code").asText());
				if (currency != null) {
					companyObj.setCurrency(currency);
				}
			}
			if (data.hasNonNull("language") && data.get("language").hasNonNull("code")) {
				Language language = Language.getbyid(data.get("language").get("code").asText());
				if (language != null) {
					companyObj.setLanguage(language);
				}
			}
			if (data.hasNonNull("footer")) {
				companyObj.setFooter(data.get("footer").asText());
			}
			if (data.hasNonNull("html")) {
				companyObj.setHtml(data.get("html").asBoolean());
			}
			// "logo" may be a number or an object with an id, so {"logo": 5} and {"logo": {"id":
			// 5}} both select logo 5. A missing or null "logo" clears the logo.
			if (data.hasNonNull("logo")) {
				int logoid;
				if (data.get("logo").canConvertToInt())
					logoid = data.get("logo").asInt();
				else
					logoid = data.get("logo").get("id").asInt();
				Logo logo = Logo.getbyid(logoid);
				companyObj.setLogo(logo);
			} else {
				companyObj.setLogo(null);
			}
			if (data.hasNonNull("data")) {
				// The whole CompanyData is replaced with the parsed node, not merged. A parse
				// failure throws out of CreateEdit before save.
				companyObj.setDataJson(data.get("data"));
			}
		} else if(!isCreation) { 
			log.error("Company - No data has been provided!");
			throw new Exception("No data has been provided!");
		}

		// A company without its own ACL inherits the input server's ACL before the first save.
		if (companyObj.getAcl() == null)
			companyObj.setAcl(inputServer.getAcl());
		
		companyObj.save();

		if (isCreation)
			log.info("Company - new Company with name: " + name + ", ServerID: " + companyObj.getInputServerId() + ", created successfully.");
		else
			log.info("Company - Company with name: " + name + ", editted successfully.");

		return companyObj;
	}

	/**
	 * Returning false keeps rows in SQL. Removal goes through deleteCompany, which soft-deletes.
	 */
	@Override
	public boolean delete() {
		// We prevent from removing company from SQL, better to use deleteCompany function
		return false;
	}
	
	public static void deleteCompany(int companyid) {
		Company company = Company.getbyid(companyid);
		company.deleteCompany();
	}
	
	public void deleteCompany() {
		log.info("Deleting Company id: " + getId() + " ...");
		// The ACL is handled first, then the deleted flag is set and saved.
		deleteAclIfUnInherited();
		setDeleted(true);
		this.save();
		log.info("Finished Deleting Company: " + getId() + ".");
	}
	
	public static PagedList<Company> getPage(User user, int inputServerId, String search, int page, int pagelimit, String sortBy, OrderDir orderDir) {
		// The query starts restricted to companies the user can read under COMPANY_READ.
		Query<Company> q = createACLQuery(Company.class, user, ACLSubject.COMPANY_READ);
		
		Junction<Company> junction = q.where().conjunction();
		junction.add(Expr.eq("deleted", false));
		// An inputServerId of zero or below means no server filter.
		if (inputServerId > 0)
			junction.add(Expr.eq("inputserverid", inputServerId));
		if (!search.isEmpty()) {
			// Search terms are ORed. A row matches when code, name or address contains the text,
			// ignoring case.
			Junction<Company> searchJunction = junction.disjunction();
			searchJunction.add(Expr.icontains("code", search));
			searchJunction.add(Expr.icontains("name", search));
			searchJunction.add(Expr.icontains("address", search));
		}
		
		// The client sort key is mapped to the nested property of the input server. An empty key
		// or "companyid" leaves the order unset.
		if (sortBy.equalsIgnoreCase("inputservername"))
			sortBy = "inputServer.name";
		if (!sortBy.equals("") && !sortBy.equals("companyid"))
			q.order(sortBy + " " + orderDir.getValue());

		return q
				.setFirstRow((page-1)*pagelimit)
				.setMaxRows(pagelimit)
				.findPagedList();
	}
	
	/**
	 * Same ACL filter as the paged version, but it returns every undeleted company of one input
	 * server, sorted by name.
	 */
	public static List<Company> getPage(User user, InputServer inputServer) {
		return createACLQuery(Company.class, user, ACLSubject.COMPANY_READ)
			.where()
				.eq("deleted", false)
				.eq("inputServer", inputServer)
			.order("name ASC")
			.findList();
	}

	public static int getTotalCompanies() {
		return DB.find(Company.class)
				.where().eq("deleted", false)
			.findCount();
	}

	@JsonProperty("inputserverid")
	public int getInputServerId() {
		// With no input server, the JSON exposes id 0 and an empty name.
		if (getInputServer() != null)
			return getInputServer().getId();
		return 0;
	}

	@JsonProperty("inputservername")
	public String getInputServerName() {
		if (getInputServer() != null)
			return getInputServer().getName();
		return "";
	}

	
	
	@JsonIgnore
	public Company getBPLogicalTable() {
		// A positive bpCompId in data redirects to that company, which may be null if no row has
		// that id. Zero or below returns this company. The other two getters follow the same rule.
		int logCompId = getData().getBpCompId();
		if (logCompId > 0)
			return Company.getbyid(logCompId);
		return this;
	}

	@JsonIgnore
	public Company getContLogicalTable() {
		int logCompId = getData().getContCompId();
		if (logCompId > 0)
			return Company.getbyid(logCompId);
		return this;
	}
	
	@JsonIgnore
	public Company getABLogicalTable() {
		int logCompId = getData().getAddBookCompId();
		if (logCompId > 0)
			return Company.getbyid(logCompId);
		return this;
	}
	
	@JsonIgnore
	private void setDataJson(JsonNode dataJson) throws JsonProcessingException {
		// Uses Play's shared Jackson mapper, so its configuration governs how the tree maps onto
		// CompanyData.
		CompanyData data = Json.mapper().treeToValue(dataJson, CompanyData.class);
		setData(data);
	}
}
