/*
 * Stores named approval maps through Ebean, with static helpers to look them up, create, rename,
 * soft-delete, count and page through them. A map owns an ordered list of ApprovalMapLevel rows
 * linked by their appmap property. deleteMap deletes each level and then sets the deleted flag
 * instead of removing the map row. The name lookups, counts and listings skip flagged rows, but
 * getbyid does not. Paged listings build their sort clause through orderClause.
 */
package models.approval;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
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
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Version;

import models.reports.run.RunItem;

import play.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "approval_maps")
public class ApprovalMap extends Model {

  private static final Logger.ALogger logger = Logger.of(ApprovalMap.class);

  @Id
  @Column(name = "mapid")
  private int mapid;

  @Column(name = "name")
  private String name;


  /**
   * As the Ebean version property, this timestamp is checked on update, so saving an instance
   * loaded before a newer save of the same row fails instead of overwriting it.
   */
  @Version
  @UpdatedTimestamp
  private Timestamp updated;

  @CreatedTimestamp
  private Timestamp created;

  /**
   * Soft-delete flag, left out of JSON and set to true by deleteMap.
   */
  @JsonIgnore
  @Column(name = "deleted")
  private boolean deleted;

  /**
   * Loaded lazily and sorted by lvlid ascending. CascadeType.ALL makes Ebean apply saves and
   * deletes of the map to these levels as well.
   */
  @OrderBy(value = "lvlid ASC")
  @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "appmap")
  private List<ApprovalMapLevel> levels;

  public ApprovalMap(String name) {
    this.deleted = false;
    this.setName(name);
  }

  public ApprovalMap() {
    this.deleted = false;
  }

  public static ApprovalMap findByName(String name) {
    return DB.find(ApprovalMap.class).where().eq("name", name).eq("deleted", false).findOne();
  }

  /**
   * Only maps not flagged deleted are counted, so a soft-deleted map's name can be used again.
   */
  public static boolean is_name_available(String name) {
    if (DB.find(ApprovalMap.class).where().eq("name", name).eq("deleted", false).findCount() > 0) {
      return false;
    }
    return true;
  }

  public ApprovalMapLevel getMapLevelbyLevelName(String level) {
    return DB.find(ApprovalMapLevel.class).where().eq("mapid", this.getMapid())
        .eq("name", level).findOne();
  }

  /**
   * Primary-key lookup without the deleted filter, so soft-deleted maps are returned too; null
   * when no row matches.
   */
  public static ApprovalMap getbyid(long id) {
    return DB.find(ApprovalMap.class, id);
  }


  /**
   * With isCreation true, mapid is ignored and a new row is inserted. Otherwise the stored row is
   * loaded and renamed, and a missing id raises NomsException. Name uniqueness is not checked
   * here.
   */
  public static ApprovalMap CreateEdit(Integer mapid, String name, boolean isCreation)
      throws Exception {

    ApprovalMap mapObj;
    if (isCreation) {
      logger.info("Creating a new map with name: " + name);
      mapObj = new ApprovalMap(name);
    } else {
      logger.info("Editting map book with name: " + name);
      mapObj = getbyid(mapid);
      if (mapObj == null) {
        logger.error("map with id '" + mapid + "' doesn't exists!");
        throw new NomsException("map with id '" + mapid + "' doesn't exists!");
      }
    }
    mapObj.setName(name);

    mapObj.save();

    if (isCreation) {
      logger.info("new map with name: " + name + ", created successfully.");
    } else {
      logger.info("map with name: " + name + ", editted successfully.");
    }
    return mapObj;
  }

  public static void deleteMap(int mapid) throws Exception {
    logger.info("Deleting map: " + mapid + " ...");
    ApprovalMap map = getbyid(mapid);
    // Levels are removed one by one before the flag is set, so an exception part-way leaves the
    // map visible with only some levels gone.
    List<ApprovalMapLevel> lvlList = ApprovalMapLevel.getMapLevels(mapid);
    for (ApprovalMapLevel lvlObj : lvlList) {
      ApprovalMapLevel.deleteLevel(lvlObj.getId());
    }

    map.setDeleted(true);
    map.save();

    logger.info("Finished Deleting ApprovalMap: " + mapid + ".");
  }


  public static PagedList<ApprovalMap> getPage(String search, int page, int pagelimit,
      String sortBy,
      String order) {
    PagedList<ApprovalMap> query;
    String orderBy = orderClause(sortBy, order);
    // page is 1-based: page 3 with pagelimit 20 starts at row 40 and returns up to 20 rows. The
    // search text is bound as a parameter between % wildcards, so "app" matches any name
    // containing it.
    if (search.isEmpty()) {
      query = DB.find(ApprovalMap.class)
          .where().raw("deleted<>1 ")
          .order(orderBy).setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit)
          .findPagedList();
    } else {
      query = DB.find(ApprovalMap.class)
          .where().raw("deleted<>1 AND name like ?", "%" + search + "%")
          .order(orderBy).setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit)
          .findPagedList();
    }
    return query;
  }

  /**
   * sortBy must start with a letter or underscore and hold only letters, digits, underscores and
   * dots, or IllegalArgumentException is thrown. The direction is desc only when order trims to
   * "desc" in any case. Examples: ("name", " DESC ") gives "name desc", and ("mapid", null) gives
   * "mapid asc".
   */
  private static String orderClause(String sortBy, String order) {
    if (sortBy == null || !sortBy.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
      throw new IllegalArgumentException("Invalid sort property: " + sortBy);
    }
    boolean descending = order != null && "desc".equalsIgnoreCase(order.trim());
    return sortBy + (descending ? " desc" : " asc");
  }

  public static int getTotalBooks() {
    return DB.find(ApprovalMap.class).where().eq("deleted", false).findCount();
  }

  public static List<ApprovalMap> getMapsList(String searchStr) {
    List<ApprovalMap> returnList = new ArrayList<>();
    // Only the first page is read, so at most 150 maps are returned, ordered by mapid.
    PagedList<ApprovalMap> maps = ApprovalMap.getPage(searchStr, 1, 150, "mapid", "asc");
    List<ApprovalMap> listall = maps.getList();
    for (int i = 0; i < listall.size(); i++) {
      returnList.add(listall.get(i));
    }
    return returnList;
  }

  /**
   * Uses the same deleted filter as getPage, but without paging and in no set order.
   */
  public static List<ApprovalMap> getList() {
    return DB.find(ApprovalMap.class).where().raw("deleted<>1 ").findList();
  }


  public int getMapid() {
    return mapid;
  }

  public void setMapid(int mapid) {
    this.mapid = mapid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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

  public List<ApprovalMapLevel> getLevels() {
    return levels;
  }

  public void setLevels(List<ApprovalMapLevel> levels) {
    this.levels = levels;
  }
}
