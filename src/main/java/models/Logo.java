/*
 * Stores a named logo with an optional header image and an optional footer image, each with a
 * scale, width, height and justification, and soft-deletes it through a deleted flag. Each finder
 * filters on that flag except getbyid. Every getter and setter goes through an _ebean_ accessor
 * pair that consults the shared _ebean_intercept before touching a field, and each accessor passes
 * its property's position in _ebean_props as the index. CreateEdit builds or loads a Logo, applies
 * keys from a JSON node, saves it, and only then deletes any replaced image files. deleteLogo
 * removes both images and flags the row, while getPage and the static finders read back only live
 * rows.
 */
package models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.StoredFileLabel;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;
import io.ebean.bean.EntityBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.acl.ACLContainer;
import models.acl.ACLMapper;
import models.acl.ACLState;
import models.system.StoredFile;
import models.users.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unknown keys in incoming JSON are skipped instead of failing deserialization. The ACL properties
 * inherited from ACLMapper take the first six slots of _ebean_props.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "logos")
public class Logo extends ACLMapper<Logo> implements EntityBean {

// <editor-fold defaultstate="collapsed" desc="VARs">

  private static final Logger log = LoggerFactory.getLogger(Logo.class);

  /**
   * Primary key, stored in column logoid. It sits at interceptor index 6 and is read through
   * preGetId rather than preGetter.
   */
  @Id
  @Column(name = "logoid")
  private int id;

  /**
   * Indexed because findByName, is_name_available, isNameDeleted and getPage all filter on it. The
   * column holds up to 128 characters.
   */
  @Index
  @Column(name = "name", length = 128)
  private String name;

  /**
   * Header image, joined through headerfile_fileid to a StoredFile row. CreateEdit relabels a
   * newly attached file as LOGOHEADER.
   */
  @OneToOne
  @JoinColumn(name = "headerfile_fileid", referencedColumnName = "fileid")
  private StoredFile headerfile;

  /**
   * Header scale. CreateEdit writes 100 when it is given no data on creation.
   */
  @Column(name = "headerscale")
  private int headerscale;

  private int headerWidth;

  private int headerHeight;

  /**
   * Header justification text of at most 16 characters. It defaults to Center when CreateEdit gets
   * no data on creation.
   */
  @Column(name = "headerjustify", length = 16)
  private String headerjustify;

  /**
   * Footer image, joined through footerfile_fileid. CreateEdit relabels a newly attached file as
   * LOGOFOOTER.
   */
  @OneToOne
  @JoinColumn(name = "footerfile_fileid", referencedColumnName = "fileid")
  private StoredFile footerfile;

  /**
   * Footer scale. CreateEdit writes 100 when it is given no data on creation.
   */
  @Column(name = "footerscale")
  private int footerscale;

  private int footerWidth;

  private int footerHeight;

  /**
   * Footer justification text of at most 16 characters. It defaults to Center when CreateEdit gets
   * no data on creation.
   */
  @Column(name = "footerjustify", length = 16)
  private String footerjustify;

  /**
   * Creator, a mandatory relation, so a User must be set before the first save, which CreateEdit
   * does on creation. Hidden from JSON, where getCreatedNameBy supplies a display name instead.
   */
  @JsonIgnore
  @ManyToOne(optional = false)
  @JoinColumn(name = "createdby", referencedColumnName = "userid")
  private User createdby;

  /**
   * Soft-delete flag. Rows stay in the table; deleteLogo sets this to true, while the finders and
   * getPage keep only rows where it is false.
   */
  @JsonIgnore
  @Column(name = "deleted")
  private boolean deleted;

  /**
   * Optimistic-lock version that is also stamped with the modification time on each save, so
   * saving a copy loaded before another save is rejected.
   */
  @Version
   @WhenModified
   private Timestamp updated;

   /**
    * Set when the row is first inserted; hidden from JSON.
    */
   @JsonIgnore
   @WhenCreated
   private Timestamp created;

   /**
    * Property names in interceptor index order. Each position must match the case numbers in the
    * _ebean_ switch methods and the index given to preGetter and preSetter, so inserting a
    * property shifts every later index.
    */
   public static String[] _ebean_props;

// </editor-fold>

   public Logo() {
      super();
      // Starts every new Logo as live, so the deleted=false filters find it once it is saved.
      this.setDeleted(false);
   }

   public Logo(String name) {
      super();
      this.setDeleted(false);
      this.setName(name);
   }

   @Override
   public int getCurrentObjectId() {
      // getId already returns an int, so widening it to long and narrowing it back with toIntExact
      // never throws.
      return Math.toIntExact(this.getId());
   }

// <editor-fold defaultstate="collapsed" desc="GETTERs & SETTERs">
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

   @JsonProperty("headerFile")
   public StoredFile getHeaderFile() {
      // Both branches yield the same value. Each call reads through the interceptor, which can
      // load the relation on first access. Serialized as headerFile.
      if (_ebean_get_headerfile() != null) {
         return _ebean_get_headerfile();
      }
      return null;
   }

   /**
    * CreateEdit and deleteLogo pass null here to detach the header image.
    */
   public void setHeaderfile(StoredFile headerfile) {
      _ebean_set_headerfile(headerfile);
   }

   public int getHeaderscale() {
      return _ebean_get_headerscale();
   }

   public void setHeaderscale(int headerscale) {
      _ebean_set_headerscale(headerscale);
   }

   public int getHeaderWidth() {
      return _ebean_get_headerWidth();
   }

   public void setHeaderWidth(int headerWidth) {
      _ebean_set_headerWidth(headerWidth);
   }

   public int getHeaderHeight() {
      return _ebean_get_headerHeight();
   }

   public void setHeaderHeight(int headerHeight) {
      _ebean_set_headerHeight(headerHeight);
   }

   public String getHeaderjustify() {
      return _ebean_get_headerjustify();
   }

   public void setHeaderjustify(String headerjustify) {
      _ebean_set_headerjustify(headerjustify);
   }

   @JsonProperty("footerFile")
   public StoredFile getFooterFile() {
      // Same pattern as getHeaderFile. Serialized as footerFile.
      if (_ebean_get_footerfile() != null) {
         return _ebean_get_footerfile();
      }
      return null;
   }

   public void setFooterfile(StoredFile footerfile) {
      _ebean_set_footerfile(footerfile);
   }

   public int getFooterscale() {
      return _ebean_get_footerscale();
   }

   public void setFooterscale(int footerscale) {
      _ebean_set_footerscale(footerscale);
   }

   public int getFooterWidth() {
      return _ebean_get_footerWidth();
   }

   public void setFooterWidth(int footerWidth) {
      _ebean_set_footerWidth(footerWidth);
   }

   public int getFooterHeight() {
      return _ebean_get_footerHeight();
   }

   public void setFooterHeight(int footerHeight) {
      _ebean_set_footerHeight(footerHeight);
   }

   public String getFooterjustify() {
      return _ebean_get_footerjustify();
   }

   public void setFooterjustify(String footerjustify) {
      _ebean_set_footerjustify(footerjustify);
   }

   @JsonIgnore
   public void setCreatedby(User createdby) {
      _ebean_set_createdby(createdby);
   }

   public User getCreatedby() {
      return _ebean_get_createdby();
   }

   @JsonIgnore
   public void setDeleted(boolean deleted) {
      _ebean_set_deleted(deleted);
   }

   public boolean isDeleted() {
      return _ebean_get_deleted();
   }

   public Timestamp getUpdated() {
      return _ebean_get_updated();
   }

   public void setUpdated(Timestamp updated) {
      _ebean_set_updated(updated);
   }

   @JsonIgnore
   public void setCreated(Timestamp created) {
      _ebean_set_created(created);
   }

   public Timestamp getCreated() {
      return _ebean_get_created();
   }

   /**
    * Supplies the JSON property createdby as the creator's display name, or an empty string when
    * no creator is set, in place of the ignored User field.
    */
   @JsonProperty("createdby")
   public String getCreatedNameBy() {
      if (getCreatedby() != null) {
         return getCreatedby().getDisplayName();
      }
      return "";
   }

   @JsonProperty("headthumb")
   public String getHeadthumb() {
      // Exposed as headthumb: the header StoredFile's thumbnail string, or an empty string when
      // there is no header file.
      if (getHeaderFile() != null) {
         return getHeaderFile().thumbnail();
      }
      return "";
   }

   @JsonProperty("footerThumb")
   public String getFooterThumb() {
      // Exposed as footerThumb: the footer StoredFile's thumbnail string, or an empty string when
      // there is no footer file.
      if (getFooterFile() != null) {
         return getFooterFile().thumbnail();
      }
      return "";
   }

   @Override
   public String toString() {
      // Built from the intercepting getters, so printing a partly loaded Logo can trigger loads.
      // The creator is printed through User's own toString.
      return "Logo(id=" + this.getId() + ", name=" + this.getName() + ", headerfile=" + this.getHeaderFile() + ", headerscale=" + this.getHeaderscale() + ", headerWidth=" + this.getHeaderWidth() + ", headerHeight=" + this.getHeaderHeight() + ", headerjustify=" + this.getHeaderjustify() + ", footerfile=" + this.getFooterFile() + ", footerscale=" + this.getFooterscale() + ", footerWidth=" + this.getFooterWidth() + ", footerHeight=" + this.getFooterHeight() + ", footerjustify=" + this.getFooterjustify() + ", createdby=" + this.getCreatedby() + ", deleted=" + this.isDeleted() + ", updated=" + this.getUpdated() + ", created=" + this.getCreated() + ")";
   }

   @Override
   public boolean equals(final Object o) {
      // Compares id, the six scale and size ints, deleted, name, both justify strings and both
      // timestamps. The image files, the creator and the inherited ACL properties take no part, so
      // two Logos linked to different files can still be equal.
      if (o == this) {
         return true;
      }
      if (!(o instanceof Logo)) {
         return false;
      }
      final Logo other = (Logo) o;
      // Asking the other object's canEqual lets a subclass that overrides it refuse equality with
      // a plain Logo, which keeps equals symmetric.
      if (!other.canEqual(this)) {
         return false;
      }
      if (this.getId() != other.getId()) {
         return false;
      }
      if (this.getHeaderscale() != other.getHeaderscale()) {
         return false;
      }
      if (this.getHeaderWidth() != other.getHeaderWidth()) {
         return false;
      }
      if (this.getHeaderHeight() != other.getHeaderHeight()) {
         return false;
      }
      if (this.getFooterscale() != other.getFooterscale()) {
         return false;
      }
      if (this.getFooterWidth() != other.getFooterWidth()) {
         return false;
      }
      if (this.getFooterHeight() != other.getFooterHeight()) {
         return false;
      }
      if (this.isDeleted() != other.isDeleted()) {
         return false;
      }
      // Null-safe comparison: two nulls match, but null against a value does not.
      final Object this$name = this.getName();
      final Object other$name = other.getName();
      if (this$name == null) {
         if (other$name != null) {
            return false;
         }
      } else if (!this$name.equals(other$name)) {
         return false;
      }
      final Object this$headerjustify = this.getHeaderjustify();
      final Object other$headerjustify = other.getHeaderjustify();
      if (this$headerjustify == null) {
         if (other$headerjustify != null) {
            return false;
         }
      } else if (!this$headerjustify.equals(other$headerjustify)) {
         return false;
      }
      final Object this$footerjustify = this.getFooterjustify();
      final Object other$footerjustify = other.getFooterjustify();
      if (this$footerjustify == null) {
         if (other$footerjustify != null) {
            return false;
         }
      } else if (!this$footerjustify.equals(other$footerjustify)) {
         return false;
      }
      // Because updated is the version stamp, a copy loaded before the last save compares unequal
      // to a fresh copy of the same row.
      final Object this$updated = this.getUpdated();
      final Object other$updated = other.getUpdated();
      if (this$updated == null) {
         if (other$updated != null) {
            return false;
         }
      } else if (!this$updated.equals(other$updated)) {
         return false;
      }
      final Object this$created = this.getCreated();
      final Object other$created = other.getCreated();
      if (this$created == null) {
         if (other$created != null) {
            return false;
         }
      } else if (!this$created.equals(other$created)) {
         return false;
      }
      return true;
   }

   /**
    * Subclasses override this to narrow which objects equals accepts.
    */
   protected boolean canEqual(final Object other) {
      return other instanceof Logo;
   }

   @Override
   public int hashCode() {
      // Uses the same fields as equals, so equal Logos hash equally. Each step multiplies by 59
      // and adds the next field: with id 2, the first step gives 1*59+2=61, and a headerscale of
      // 100 then gives 61*59+100=3699. Integer overflow wraps silently.
      final int PRIME = 59;
      int result = 1;
      result = result * PRIME + this.getId();
      result = result * PRIME + this.getHeaderscale();
      result = result * PRIME + this.getHeaderWidth();
      result = result * PRIME + this.getHeaderHeight();
      result = result * PRIME + this.getFooterscale();
      result = result * PRIME + this.getFooterWidth();
      result = result * PRIME + this.getFooterHeight();
      // A boolean adds 79 when true and 97 when false, and each null object below adds 43.
      result = result * PRIME + (this.isDeleted() ? 79 : 97);
      final Object $name = this.getName();
      result = result * PRIME + ($name == null ? 43 : $name.hashCode());
      final Object $headerjustify = this.getHeaderjustify();
      result = result * PRIME + ($headerjustify == null ? 43 : $headerjustify.hashCode());
      final Object $footerjustify = this.getFooterjustify();
      result = result * PRIME + ($footerjustify == null ? 43 : $footerjustify.hashCode());
      final Object $updated = this.getUpdated();
      result = result * PRIME + ($updated == null ? 43 : $updated.hashCode());
      final Object $created = this.getCreated();
      result = result * PRIME + ($created == null ? 43 : $created.hashCode());
      return result;
   }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Finders">
   public static Logo getbyid(long id) {
      // Loads by primary key without the deleted filter, so it also returns soft-deleted logos. It
      // returns null when no row matches.
      return DB.find(Logo.class, id);
   }

   public static Logo findByName(String name) {
      // Looks only at live logos, and findOne expects at most one row with this name.
      return DB.find(Logo.class).where().eq("deleted", false).eq("name", name).findOne();
   }

   public static boolean is_name_available(String name) {
      // True when no live logo uses the name; soft-deleted logos with the same name do not block
      // it.
      return DB.find(Logo.class).where().eq("deleted", false).eq("name", name).findCount() <= 0;
   }

   public static boolean isNameDeleted(String name) {
      // Reports whether some soft-deleted logo carries the name, a case that is_name_available
      // ignores.
      return DB.find(Logo.class).where().eq("deleted", true).eq("name", name).findCount() > 0;
   }

   public static List<Logo> getList() {
      // Live logos only, sorted by name in ascending order.
      return DB.find(Logo.class).order("name asc").where().eq("deleted", false).findList();
   }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Setters & Delete">
   @Deprecated
   public static Logo CreateEdit(Integer logoid, String name, JsonNode data, User createdBy, boolean isCreation) throws Exception {
      // Creates a Logo when isCreation is true, otherwise loads logoid and throws if it is
      // missing. A non-null data node is applied key by key, so absent scalar keys keep their old
      // values, but absent image keys detach the image. Null data is accepted only on creation,
      // where defaults of 100 and Center are saved.
      Logo LogoObj;
      if (isCreation) {
         log.info("Logo - Creating a new Logo with name: " + name);
         LogoObj = new Logo(name);
         LogoObj.setCreatedby(createdBy);
      } else {
         log.info("Logo - Editting Logo with name: " + name);
         LogoObj = Logo.getbyid(logoid);
         if (LogoObj == null) {
            log.error("Logo - Logo with id '" + logoid + "' doesn't exists!");
            throw new Exception("Logo with id '" + logoid + "' doesn't exists!");
         }
      }

      // Replaced image files are collected here and deleted only after save returns, so an
      // exception from save leaves the old files in place.
      List<StoredFile> filesToDelete = new ArrayList<>();
      if (data != null) {
         if (data.hasNonNull("name")) {
            // The key only acts as a switch: the value stored is the name argument, not the JSON
            // text.
            LogoObj.setName(name);
         }

         StoredFile oldHeaderFile = LogoObj.getHeaderFile();
         // Accepts either headerfile or headerFile, preferring the lowercase key when it is
         // non-null. If both keys are absent, headerJson is null.
         JsonNode headerJson = data.hasNonNull("headerfile") ? data.get("headerfile") : data.get("headerFile");
         if (headerJson != null && !headerJson.isNull()) {
            if (headerJson.hasNonNull("id")) {
               long fileid = headerJson.get("id").asLong();
               // Only a different file id causes a change; sending the current id again leaves the
               // label, the link and the old file alone. For example, with old file 7 and incoming
               // 9, file 9 is relabelled and linked, and 7 is queued for deletion.
               if ((oldHeaderFile == null) || fileid != oldHeaderFile.getId()) {
                  StoredFile storedFile = StoredFile.getbyid(fileid);
                  storedFile.setLabel(StoredFileLabel.LOGOHEADER);
                  storedFile.save();
                  LogoObj.setHeaderfile(storedFile);
                  if (oldHeaderFile != null) {
                     filesToDelete.add(oldHeaderFile);
                  }
                  log.info("Logo - header file was updated successfully, fileid: " + fileid);
               }
            } else {
               // An object without an id only logs an error and keeps the current header file.
               log.error("Logo - header file is invalid!!");
            }
         } else if (oldHeaderFile != null) {
            // A missing or null header key on a logo that has a header unlinks it and queues the
            // file for deletion, so an edit must resend headerfile to keep the image.
            LogoObj.setHeaderfile(null);
            filesToDelete.add(oldHeaderFile);
         }
         if (data.hasNonNull("headerscale")) {
            // asInt turns non-numeric text into 0 rather than failing.
            LogoObj.setHeaderscale(data.get("headerscale").asInt());
         }
         if (data.hasNonNull("headerWidth")) {
            LogoObj.setHeaderWidth(data.get("headerWidth").asInt());
         }
         if (data.hasNonNull("headerHeight")) {
            LogoObj.setHeaderHeight(data.get("headerHeight").asInt());
         }
         if (data.hasNonNull("headerjustify")) {
            LogoObj.setHeaderjustify(data.get("headerjustify").asText());
         }
         StoredFile oldFooterFile = LogoObj.getFooterFile();
         // Follows the same rules as the header block: either key spelling is accepted, only a new
         // id relabels and swaps the file, and a missing key detaches the footer.
         JsonNode footerJson = data.hasNonNull("footerfile") ? data.get("footerfile") : data.get("footerFile");
         if (footerJson != null && !footerJson.isNull()) {
            if (footerJson.hasNonNull("id")) {
               long fileid = footerJson.get("id").asLong();
               if ((oldFooterFile == null) || fileid != oldFooterFile.getId()) {
                  StoredFile storedFile = StoredFile.getbyid(fileid);
                  storedFile.setLabel(StoredFileLabel.LOGOFOOTER);
                  storedFile.save();
                  LogoObj.setFooterfile(storedFile);
                  if (oldFooterFile != null) {
                     filesToDelete.add(oldFooterFile);
                  }
                  log.info("Logo - logo file was updated successfully, fileid: " + fileid);
               }
            } else {
               log.error("Logo - logo file is invalid!!");
            }
         } else if (oldFooterFile != null) {
            // Detaches the footer and queues its file, just as the header branch does.
            LogoObj.setFooterfile(null);
            filesToDelete.add(oldFooterFile);
         }
         if (data.hasNonNull("footerscale")) {
            // asInt turns non-numeric text into 0 rather than failing.
            LogoObj.setFooterscale(data.get("footerscale").asInt());
         }
         if (data.hasNonNull("footerWidth")) {
            LogoObj.setFooterWidth(data.get("footerWidth").asInt());
         }
         if (data.hasNonNull("footerHeight")) {
            LogoObj.setFooterHeight(data.get("footerHeight").asInt());
         }
         if (data.hasNonNull("footerjustify")) {
            LogoObj.setFooterjustify(data.get("footerjustify").asText());
         }

      } else {
         // Defaults are written first but reach the database only on creation, because an edit
         // throws below before save is called.
         LogoObj.setHeaderscale(100);
         LogoObj.setHeaderjustify("Center");
         LogoObj.setFooterscale(100);
         LogoObj.setFooterjustify("Center");
         if (!isCreation) {
            log.error("Logo - No data has been provided!");
            throw new Exception("No data has been provided!");
         }
      }
      // Inserts a new Logo or updates a loaded one; the version check on updated applies here.
      LogoObj.save();
      // Old files are deleted only once the saved Logo no longer references them.
      for (StoredFile oldFile : filesToDelete) {
         oldFile.deleteFile();
      }
      if (isCreation) {
         log.info("new Logo with name: " + name + ", created successfully.");
      } else {
         log.info("Logo with name: " + name + ", editted successfully.");
      }

      return LogoObj;
   }

   public void deleteLogo() {
      // Soft delete: deletes both image files, clears the links, sets deleted and writes with
      // update, which requires a Logo that already exists in the database.
      log.info("Deleting Logo id: " + this.getId() + " ...");

      // Each image is deleted and then unlinked, so the updated row holds no reference to it.
      if (this.getHeaderFile() != null) {
         this.getHeaderFile().deleteFile();
         this.setHeaderfile(null);
      }
      if (this.getFooterFile() != null) {
         this.getFooterFile().deleteFile();
         this.setFooterfile(null);
      }
      this.setDeleted(true);
      this.update();

      log.info("Finished Deleting Logo id: " + this.getId() + ".");
   }

// </editor-fold>
// <editor-fold defaultstate="collapsed" desc="Auxiliary">
   public static PagedList<Logo> getPage(String search, int page, int pagelimit, String sortBy, OrderDir orderDir) {

      // Builds one AND junction that always holds deleted=false, plus a case-insensitive substring
      // match on name when search is non-empty.
      Query<Logo> q = DB.createQuery(Logo.class);

      Junction<Logo> junction = q.where().conjunction();

      junction.add(Expr.eq("deleted", false));

      // A null or empty search means no name filter; a search of log would match both Logo A and
      // BLOG.
      if (search != null && !search.isEmpty()) {
         junction.add(Expr.icontains("name", search));
      }

      // An empty sortBy keeps the database's own order. Otherwise sortBy and the direction value
      // are joined with a space, so name with asc gives name asc.
      if (!sortBy.equals("")) {
         q.order(sortBy + " " + orderDir.getValue());
      }

      // page is 1-based: page 3 with pagelimit 20 skips 40 rows and returns rows 40 to 59, while
      // page 1 starts at row 0.
      return q
              .setFirstRow((page - 1) * pagelimit)
              .setMaxRows(pagelimit)
              .findPagedList();
   }

   public static int getTotalLogos() {
      // Counts live logos only.
      return DB.find(Logo.class).where().eq("deleted", false).findCount();
   }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Ebean">
   static {

      // This order sets the interceptor indexes: acl through currentUser are 0 to 5, id is 6 and
      // created is 21.
      _ebean_props = (new String[]{"acl", "aclRead", "aclMod", "aclChgPerm", "aclState", "currentUser", "id", "name", "headerfile", "headerscale", "headerWidth", "headerHeight", "headerjustify", "footerfile", "footerscale", "footerWidth", "footerHeight", "footerjustify", "createdby", "deleted", "updated", "created"});
   }

   @Override
   public String _ebean_getPropertyName(int index) {
      // An index outside 0 to 21 throws ArrayIndexOutOfBoundsException.
      return _ebean_props[index];
   }

   @Override
   public String[] _ebean_getPropertyNames() {
      // Returns the shared array itself, so a caller that changes it affects every Logo.
      return _ebean_props;
   }

   protected int _ebean_get_id() {
      // The id getter calls preGetId, whereas every other getter here calls preGetter with its
      // index.
      _ebean_intercept.preGetId();
      return this.id;
   }

   /**
    * The ni accessors bypass the interceptor; _ebean_getField and _ebean_setField use them for raw
    * access.
    */
   protected int _ebean_getni_id() {
      return this.id;
   }

   protected void _ebean_setni_id(int newValue) {
      // Used when filling a Logo from a row: it writes the field, then marks index 6 as loaded
      // without recording a change.
      this.id = newValue;
      _ebean_intercept.setLoadedProperty(6);
   }

   protected void _ebean_set_id(int newValue) {
      // Passes false as the first argument, unlike every other setter here, and hands over the raw
      // current id rather than an intercepted read.
      _ebean_intercept.preSetter(false, 6, this.id, newValue);
      this.id = newValue;
   }

   protected String _ebean_get_name() {
      _ebean_intercept.preGetter(7);
      return this.name;
   }

   protected String _ebean_getni_name() {
      return this.name;
   }

   protected void _ebean_setni_name(String newValue) {
      this.name = newValue;
      _ebean_intercept.setLoadedProperty(7);
   }

   protected void _ebean_set_name(String newValue) {
      // Reads the old value through the intercepting getter, so setting a not-yet-loaded name can
      // load it first. The old and new values go to preSetter under index 7.
      _ebean_intercept.preSetter(true, 7, _ebean_get_name(), newValue);
      this.name = newValue;
   }

   /**
    * Index 8 (headerfile), with the same four-accessor pattern as name.
    */
   protected StoredFile _ebean_get_headerfile() {
      _ebean_intercept.preGetter(8);
      return this.headerfile;
   }

   protected StoredFile _ebean_getni_headerfile() {
      return this.headerfile;
   }

   protected void _ebean_setni_headerfile(StoredFile newValue) {
      this.headerfile = newValue;
      _ebean_intercept.setLoadedProperty(8);
   }

   protected void _ebean_set_headerfile(StoredFile newValue) {
      _ebean_intercept.preSetter(true, 8, _ebean_get_headerfile(), newValue);
      this.headerfile = newValue;
   }

   /**
    * Indexes 9 to 12 cover the header scale, width, height and justify, in the order of
    * _ebean_props.
    */
   protected int _ebean_get_headerscale() {
      _ebean_intercept.preGetter(9);
      return this.headerscale;
   }

   protected int _ebean_getni_headerscale() {
      return this.headerscale;
   }

   protected void _ebean_setni_headerscale(int newValue) {
      this.headerscale = newValue;
      _ebean_intercept.setLoadedProperty(9);
   }

   protected void _ebean_set_headerscale(int newValue) {
      _ebean_intercept.preSetter(true, 9, _ebean_get_headerscale(), newValue);
      this.headerscale = newValue;
   }

   protected int _ebean_get_headerWidth() {
      _ebean_intercept.preGetter(10);
      return this.headerWidth;
   }

   protected int _ebean_getni_headerWidth() {
      return this.headerWidth;
   }

   protected void _ebean_setni_headerWidth(int newValue) {
      this.headerWidth = newValue;
      _ebean_intercept.setLoadedProperty(10);
   }

   protected void _ebean_set_headerWidth(int newValue) {
      _ebean_intercept.preSetter(true, 10, _ebean_get_headerWidth(), newValue);
      this.headerWidth = newValue;
   }

   protected int _ebean_get_headerHeight() {
      _ebean_intercept.preGetter(11);
      return this.headerHeight;
   }

   protected int _ebean_getni_headerHeight() {
      return this.headerHeight;
   }

   protected void _ebean_setni_headerHeight(int newValue) {
      this.headerHeight = newValue;
      _ebean_intercept.setLoadedProperty(11);
   }

   protected void _ebean_set_headerHeight(int newValue) {
      _ebean_intercept.preSetter(true, 11, _ebean_get_headerHeight(), newValue);
      this.headerHeight = newValue;
   }

   protected String _ebean_get_headerjustify() {
      _ebean_intercept.preGetter(12);
      return this.headerjustify;
   }

   protected String _ebean_getni_headerjustify() {
      return this.headerjustify;
   }

   protected void _ebean_setni_headerjustify(String newValue) {
      this.headerjustify = newValue;
      _ebean_intercept.setLoadedProperty(12);
   }

   protected void _ebean_set_headerjustify(String newValue) {
      _ebean_intercept.preSetter(true, 12, _ebean_get_headerjustify(), newValue);
      this.headerjustify = newValue;
   }

   /**
    * Index 13 (footerfile), followed by indexes 14 to 17 for the footer scale, width, height and
    * justify.
    */
   protected StoredFile _ebean_get_footerfile() {
      _ebean_intercept.preGetter(13);
      return this.footerfile;
   }

   protected StoredFile _ebean_getni_footerfile() {
      return this.footerfile;
   }

   protected void _ebean_setni_footerfile(StoredFile newValue) {
      this.footerfile = newValue;
      _ebean_intercept.setLoadedProperty(13);
   }

   protected void _ebean_set_footerfile(StoredFile newValue) {
      _ebean_intercept.preSetter(true, 13, _ebean_get_footerfile(), newValue);
      this.footerfile = newValue;
   }

   protected int _ebean_get_footerscale() {
      _ebean_intercept.preGetter(14);
      return this.footerscale;
   }

   protected int _ebean_getni_footerscale() {
      return this.footerscale;
   }

   protected void _ebean_setni_footerscale(int newValue) {
      this.footerscale = newValue;
      _ebean_intercept.setLoadedProperty(14);
   }

   protected void _ebean_set_footerscale(int newValue) {
      _ebean_intercept.preSetter(true, 14, _ebean_get_footerscale(), newValue);
      this.footerscale = newValue;
   }

   protected int _ebean_get_footerWidth() {
      _ebean_intercept.preGetter(15);
      return this.footerWidth;
   }

   protected int _ebean_getni_footerWidth() {
      return this.footerWidth;
   }

   protected void _ebean_setni_footerWidth(int newValue) {
      this.footerWidth = newValue;
      _ebean_intercept.setLoadedProperty(15);
   }

   protected void _ebean_set_footerWidth(int newValue) {
      _ebean_intercept.preSetter(true, 15, _ebean_get_footerWidth(), newValue);
      this.footerWidth = newValue;
   }

   protected int _ebean_get_footerHeight() {
      _ebean_intercept.preGetter(16);
      return this.footerHeight;
   }

   protected int _ebean_getni_footerHeight() {
      return this.footerHeight;
   }

   protected void _ebean_setni_footerHeight(int newValue) {
      this.footerHeight = newValue;
      _ebean_intercept.setLoadedProperty(16);
   }

   protected void _ebean_set_footerHeight(int newValue) {
      _ebean_intercept.preSetter(true, 16, _ebean_get_footerHeight(), newValue);
      this.footerHeight = newValue;
   }

   protected String _ebean_get_footerjustify() {
      _ebean_intercept.preGetter(17);
      return this.footerjustify;
   }

   protected String _ebean_getni_footerjustify() {
      return this.footerjustify;
   }

   protected void _ebean_setni_footerjustify(String newValue) {
      this.footerjustify = newValue;
      _ebean_intercept.setLoadedProperty(17);
   }

   protected void _ebean_set_footerjustify(String newValue) {
      _ebean_intercept.preSetter(true, 17, _ebean_get_footerjustify(), newValue);
      this.footerjustify = newValue;
   }

   /**
    * Index 18 (createdby); its setter reads the old creator through the interceptor before
    * recording the change.
    */
   protected User _ebean_get_createdby() {
      _ebean_intercept.preGetter(18);
      return this.createdby;
   }

   protected User _ebean_getni_createdby() {
      return this.createdby;
   }

   protected void _ebean_setni_createdby(User newValue) {
      this.createdby = newValue;
      _ebean_intercept.setLoadedProperty(18);
   }

   protected void _ebean_set_createdby(User newValue) {
      _ebean_intercept.preSetter(true, 18, _ebean_get_createdby(), newValue);
      this.createdby = newValue;
   }

   /**
    * Index 19 (deleted), which the constructors and deleteLogo set through the intercepting
    * setter.
    */
   protected boolean _ebean_get_deleted() {
      _ebean_intercept.preGetter(19);
      return this.deleted;
   }

   protected boolean _ebean_getni_deleted() {
      return this.deleted;
   }

   protected void _ebean_setni_deleted(boolean newValue) {
      this.deleted = newValue;
      _ebean_intercept.setLoadedProperty(19);
   }

   protected void _ebean_set_deleted(boolean newValue) {
      _ebean_intercept.preSetter(true, 19, _ebean_get_deleted(), newValue);
      this.deleted = newValue;
   }

   /**
    * Index 20 (updated), the version stamp.
    */
   protected Timestamp _ebean_get_updated() {
      _ebean_intercept.preGetter(20);
      return this.updated;
   }

   protected Timestamp _ebean_getni_updated() {
      return this.updated;
   }

   protected void _ebean_setni_updated(Timestamp newValue) {
      this.updated = newValue;
      _ebean_intercept.setLoadedProperty(20);
   }

   protected void _ebean_set_updated(Timestamp newValue) {
      _ebean_intercept.preSetter(true, 20, _ebean_get_updated(), newValue);
      this.updated = newValue;
   }

   /**
    * Index 21 (created), the last slot in _ebean_props.
    */
   protected Timestamp _ebean_get_created() {
      _ebean_intercept.preGetter(21);
      return this.created;
   }

   protected Timestamp _ebean_getni_created() {
      return this.created;
   }

   protected void _ebean_setni_created(Timestamp newValue) {
      this.created = newValue;
      _ebean_intercept.setLoadedProperty(21);
   }

   protected void _ebean_set_created(Timestamp newValue) {
      _ebean_intercept.preSetter(true, 21, _ebean_get_created(), newValue);
      this.created = newValue;
   }

   @Override
   public Object _ebean_getField(int index) {
      // Raw read by index without interception. Indexes 0 to 5 delegate to the inherited ACL
      // accessors, ints and booleans are boxed, and any other index throws.
      switch (index) {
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
            return Integer.valueOf(this.id);

         case 7:
            return this.name;

         case 8:
            return this.headerfile;

         case 9:
            return Integer.valueOf(this.headerscale);

         case 10:
            return Integer.valueOf(this.headerWidth);

         case 11:
            return Integer.valueOf(this.headerHeight);

         case 12:
            return this.headerjustify;

         case 13:
            return this.footerfile;

         case 14:
            return Integer.valueOf(this.footerscale);

         case 15:
            return Integer.valueOf(this.footerWidth);

         case 16:
            return Integer.valueOf(this.footerHeight);

         case 17:
            return this.footerjustify;

         case 18:
            return this.createdby;

         case 19:
            return Boolean.valueOf(this.deleted);

         case 20:
            return this.updated;

         case 21:
            return this.created;
      }
      throw new RuntimeException("Invalid index " + index);
   }

   @Override
   public Object _ebean_getFieldIntercept(int index) {
      // Same mapping as _ebean_getField, but through the intercepting getters, so a read can
      // trigger loading.
      switch (index) {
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
            return Integer.valueOf(_ebean_get_id());

         case 7:
            return _ebean_get_name();

         case 8:
            return _ebean_get_headerfile();

         case 9:
            return Integer.valueOf(_ebean_get_headerscale());

         case 10:
            return Integer.valueOf(_ebean_get_headerWidth());

         case 11:
            return Integer.valueOf(_ebean_get_headerHeight());

         case 12:
            return _ebean_get_headerjustify();

         case 13:
            return _ebean_get_footerfile();

         case 14:
            return Integer.valueOf(_ebean_get_footerscale());

         case 15:
            return Integer.valueOf(_ebean_get_footerWidth());

         case 16:
            return Integer.valueOf(_ebean_get_footerHeight());

         case 17:
            return _ebean_get_footerjustify();

         case 18:
            return _ebean_get_createdby();

         case 19:
            return Boolean.valueOf(_ebean_get_deleted());

         case 20:
            return _ebean_get_updated();

         case 21:
            return _ebean_get_created();
      }
      throw new RuntimeException("Invalid index " + index);
   }

   @Override
   public void _ebean_setField(int index, Object value) {
      // Raw write by index that marks the property as loaded without recording a change. The value
      // must have the property's type: a wrong type fails the cast, and a null for an int or
      // boolean index fails on unboxing.
      switch (index) {
         case 0:
            _ebean_setni_acl((ACLContainer) value);
            return;

         case 1:
            _ebean_setni_aclRead(((Boolean) value).booleanValue());
            return;

         case 2:
            _ebean_setni_aclMod(((Boolean) value).booleanValue());
            return;

         case 3:
            _ebean_setni_aclChgPerm(((Boolean) value).booleanValue());
            return;

         case 4:
            _ebean_setni_aclState((ACLState) value);
            return;

         case 5:
            _ebean_setni_currentUser((User) value);
            return;

         case 6:
            _ebean_setni_id(((Integer) value).intValue());
            return;

         case 7:
            _ebean_setni_name((String) value);
            return;

         case 8:
            _ebean_setni_headerfile((StoredFile) value);
            return;

         case 9:
            _ebean_setni_headerscale(((Integer) value).intValue());
            return;

         case 10:
            _ebean_setni_headerWidth(((Integer) value).intValue());
            return;

         case 11:
            _ebean_setni_headerHeight(((Integer) value).intValue());
            return;

         case 12:
            _ebean_setni_headerjustify((String) value);
            return;

         case 13:
            _ebean_setni_footerfile((StoredFile) value);
            return;

         case 14:
            _ebean_setni_footerscale(((Integer) value).intValue());
            return;

         case 15:
            _ebean_setni_footerWidth(((Integer) value).intValue());
            return;

         case 16:
            _ebean_setni_footerHeight(((Integer) value).intValue());
            return;

         case 17:
            _ebean_setni_footerjustify((String) value);
            return;

         case 18:
            _ebean_setni_createdby((User) value);
            return;

         case 19:
            _ebean_setni_deleted(((Boolean) value).booleanValue());
            return;

         case 20:
            _ebean_setni_updated((Timestamp) value);
            return;

         case 21:
            _ebean_setni_created((Timestamp) value);
            return;
      }
      throw new RuntimeException("Invalid index " + index);
   }

   @Override
   public void _ebean_setFieldIntercept(int index, Object value) {
      // Write by index through the intercepting setters, so the change is tracked just as a call
      // to the public setter would be.
      switch (index) {
         case 0:
            _ebean_set_acl((ACLContainer) value);
            return;

         case 1:
            _ebean_set_aclRead(((Boolean) value).booleanValue());
            return;

         case 2:
            _ebean_set_aclMod(((Boolean) value).booleanValue());
            return;

         case 3:
            _ebean_set_aclChgPerm(((Boolean) value).booleanValue());
            return;

         case 4:
            _ebean_set_aclState((ACLState) value);
            return;

         case 5:
            _ebean_set_currentUser((User) value);
            return;

         case 6:
            _ebean_set_id(((Integer) value).intValue());
            return;

         case 7:
            _ebean_set_name((String) value);
            return;

         case 8:
            _ebean_set_headerfile((StoredFile) value);
            return;

         case 9:
            _ebean_set_headerscale(((Integer) value).intValue());
            return;

         case 10:
            _ebean_set_headerWidth(((Integer) value).intValue());
            return;

         case 11:
            _ebean_set_headerHeight(((Integer) value).intValue());
            return;

         case 12:
            _ebean_set_headerjustify((String) value);
            return;

         case 13:
            _ebean_set_footerfile((StoredFile) value);
            return;

         case 14:
            _ebean_set_footerscale(((Integer) value).intValue());
            return;

         case 15:
            _ebean_set_footerWidth(((Integer) value).intValue());
            return;

         case 16:
            _ebean_set_footerHeight(((Integer) value).intValue());
            return;

         case 17:
            _ebean_set_footerjustify((String) value);
            return;

         case 18:
            _ebean_set_createdby((User) value);
            return;

         case 19:
            _ebean_set_deleted(((Boolean) value).booleanValue());
            return;

         case 20:
            _ebean_set_updated((Timestamp) value);
            return;

         case 21:
            _ebean_set_created((Timestamp) value);
            return;
      }
      throw new RuntimeException("Invalid index " + index);
   }

   @Override
   public boolean _ebean_isEmbeddedNewOrDirty() {
      // Logo holds no embedded beans, so there is never embedded state to report as new or dirty.
      return false;
   }

   /**
    * Left empty, as there are no embedded beans to mark loaded.
    */
   @Override
   public void _ebean_setEmbeddedLoaded() {
   }

   @Override
   public Object _ebean_newInstance() {
      // Creates an empty Logo through the public constructor, so it starts with deleted set to
      // false.
      return new Logo();
   }

   // </editor-fold>
}
