/*
 * Maps one row of the backgrounds table: up to four linked image files (first, mid, last, other),
 * each with its own height, width, scale and X/Y offset, plus a one-page usage choice, a virtual
 * flag, soft-delete, creator and timestamp columns. Static finders query through the DB facade
 * and, apart from getbyid and isNameDeleted, see only rows whose deleted flag is false. CreateEdit
 * applies a JSON payload field by field, saves the row once and only then deletes files it
 * replaced or removed. deleteBackground deletes the linked files but keeps the row and marks it
 * deleted, and createCopy saves a new row with per-slot file copies. Public getters and setters
 * route through the _ebean_ accessors, which report reads and writes to the interceptor by each
 * property's position in _ebean_props, and equality rests on an identity cached from the id.
 */
package models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.StoredFileLabel;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.bean.EntityBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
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

import org.springframework.beans.BeanUtils;

import play.Logger;

/**
 * <p>
 * Background design model class.
 *
 */
@Entity
@Table(name = "backgrounds")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Background extends ACLMapper<Background> implements EntityBean {

    /**
     * Shared by the static and instance methods: CreateEdit logs each create or edit and each
     * replaced file id at info level, and a missing row or a file entry without an id at error
     * level.
     */
    private static final Logger.ALogger logger = Logger.of(Background.class);

    /**
     * Values meant for UseOnOnePage. Both constructors start with USEONE_FIRST, but CreateEdit
     * stores whatever text the payload's useOnOnePage holds without comparing it to these three.
     */
    public final static String USEONE_FIRST = "first";
    public final static String USEONE_LAST = "last";
    public final static String USEONE_OTHER = "other";

    /**
     * Primary key in column bgid. It is 0 on a bean that has no id yet, and _ebean_getIdentity
     * treats 0 as having no id.
     */
    @Id
    @Column(name = "bgid")
    private int id;

    /**
     * Matched exactly by findByName, isNameDeleted and is_name_available, and by a
     * case-insensitive substring in getPage; the column holds at most 128 characters.
     */
    @Index
    @Column(name = "name", length = 128)
    private String name;

    /**
     * Looked up by findBySource among non-deleted rows only; the column holds at most 64
     * characters.
     */
    @Index
    @Column(name = "source", length = 64)
    private String source;

    /**
     * First of four file slots. Each slot pairs a StoredFile joined on its fileid with height,
     * width, scale and begin X/Y columns, and the mid, last and other slots below repeat this
     * layout under their own column prefixes.
     */
    @OneToOne()
    @JoinColumn(name = "firstfile_fileid", referencedColumnName = "fileid")
    private StoredFile  firstfile;
    /**
     * Neither constructor sets height or width, so both stay at the int default 0 until CreateEdit
     * receives firstheight or firstwidth.
     */
    @Column(name = "firstheight")
    private int firstheight;
    @Column(name = "firstwidth")
    private int firstwidth;
    /**
     * Both constructors set the scale to 100, and CreateEdit with a null payload sets all four
     * scales to 100 again before saving.
     */
    @Column(name = "firstscale")
    private double firstscale;
    /**
     * Offsets start at 0 from both constructors and change only when the payload carries a
     * non-null value for them.
     */
    @Column(name = "firstbeginX")
    private int firstbeginX;
    @Column(name = "firstbeginY")
    private int firstbeginY;

    /**
     * Mid slot: file link plus height, width, scale and begin offsets, handled by CreateEdit
     * exactly like the first slot.
     */
    @OneToOne()
    @JoinColumn(name = "midfile_fileid", referencedColumnName = "fileid")
    private StoredFile  midfile;
    @Column(name = "midheight")
    private int midheight;
    @Column(name = "midwidth")
    private int midwidth;
    @Column(name = "midscale")
    private double midscale;
    @Column(name = "midbeginX")
    private int midbeginX;
    @Column(name = "midbeginY")
    private int midbeginY;

    /**
     * Last slot, with the same column pattern and the same CreateEdit handling as the first and
     * mid slots.
     */
    @OneToOne()
    @JoinColumn(name = "lastfile_fileid", referencedColumnName = "fileid")
    private StoredFile  lastfile;
    @Column(name = "lastheight")
    private int lastheight;
    @Column(name = "lastwidth")
    private int lastwidth;
    @Column(name = "lastscale")
    private double lastscale;
    @Column(name = "lastbeginX")
    private int lastbeginX;
    @Column(name = "lastbeginY")
    private int lastbeginY;

    /**
     * Fourth slot; its thumbnail is exposed as otherThumb, and deleteBackground and createCopy
     * treat it like the other three.
     */
    @OneToOne()
    @JoinColumn(name = "otherfile_fileid", referencedColumnName = "fileid")
    private StoredFile   otherfile;
    @Column(name = "otherheight")
    private int otherheight;
    @Column(name = "otherwidth")
    private int otherwidth;
    @Column(name = "otherscale")
    private double otherscale;
    @Column(name = "otherbeginX")
    private int otherbeginX;
    @Column(name = "otherbeginY")
    private int otherbeginY;

    /**
     * Exposed in JSON as useOnOnePage through the annotated getter, the same key CreateEdit reads.
     * The column holds at most 12 characters.
     */
    @Column(name = "one_page_use", length = 12)
    private String UseOnOnePage;
    /**
     * CreateEdit never touches this flag, so it keeps the row's stored value, or false on a new
     * bean, unless a caller uses setUseLastBg; createCopy carries it across.
     */
    @Deprecated
    @Column(name = "userlastbg")
    private boolean useLastBg;

    /**
     * Both constructors set it to false and CreateEdit never changes it, so in this class only
     * setVirtual can make a background virtual.
     */
    @Column(name = "virtualbg")
    private boolean virtual;

    // User who created the background
    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "createdby", referencedColumnName = "userid")
    private User createdby;
    /**
     * Soft-delete flag: deleteBackground sets it instead of removing the row, and every finder
     * except getbyid and isNameDeleted filters on deleted = false. It is left out of JSON output.
     */
    @JsonIgnore
    @Column(name = "deleted")
    private boolean deleted;

    /**
     * Serves both as the optimistic-locking version and as the last-modified time that getList
     * sorts by in ascending order.
     */
    @Version
    @UpdatedTimestamp
    private Timestamp updated;
    /**
     * Set on insert and hidden from JSON; getLastCreatedBg sorts by it in descending order to find
     * the newest live row.
     */
    @JsonIgnore
    @CreatedTimestamp
    private Timestamp created;

    /**
     * Every default is applied through a setter, so it passes through the property interceptor
     * like any later change. _ebean_newInstance also builds beans with this constructor, so those
     * beans start with the same values.
     */
    public Background() {
        super();
        this.setVirtual(false);
        this.setDeleted(false);
        this.setFirstbeginX(0);
        this.setFirstbeginY(0);
        this.setMidbeginX(0);
        this.setMidbeginY(0);
        this.setLastbeginX(0);
        this.setLastbeginY(0);
        this.setOtherbeginX(0);
        this.setOtherbeginY(0);
        this.setFirstscale(100);
        this.setMidscale(100);
        this.setLastscale(100);
        this.setOtherscale(100);
        this.setUseOnOnePage(USEONE_FIRST);

    }
    
    /**
     * Same defaults as the no-argument constructor plus the name. CreateEdit uses it for new rows,
     * so a new background starts with offsets 0, scales 100, first-page use and no files linked.
     */
    public Background(String name) {
        super();
        this.setVirtual(false);
        this.setDeleted(false);
        this.setName(name);
        this.setFirstbeginX(0);
        this.setFirstbeginY(0);
        this.setMidbeginX(0);
        this.setMidbeginY(0);
        this.setLastbeginX(0);
        this.setLastbeginY(0);
        this.setOtherbeginX(0);
        this.setOtherbeginY(0);
        this.setFirstscale(100);
        this.setMidscale(100);
        this.setLastscale(100);
        this.setOtherscale(100);
        this.setUseOnOnePage(USEONE_FIRST);
        
    }

    /**
     * Gives the same number as getId. toIntExact receives an int widened to long, so it cannot go
     * outside the int range and never throws here.
     */
    @Override
    public int getCurrentObjectId() {
        return Math.toIntExact(this.getId());
    }

    /**
     * Loads by primary key with no deleted filter, so soft-deleted rows come back too. A missing
     * id gives null, which CreateEdit turns into an exception.
     */
    public static Background getbyid(int l) {
        return DB.find(Background.class, l);
    }
    /**
     * Counts only soft-deleted rows with exactly this name and is true when there is at least one.
     */
    public static boolean isNameDeleted(String name) {
        return DB.find(Background.class).where().eq("deleted", true).eq("name", name).findCount() > 0;
    }
    /**
     * Returns the non-deleted row with exactly this name, or null when there is none.
     */
    public static Background findByName(String name) {
        return DB.find(Background.class).where().eq("deleted", false).eq("name", name).findOne();
    }
    /**
     * Same as findByName but matched on the source column.
     */
    public static Background findBySource(String source) {
        return DB.find(Background.class).where().eq("deleted", false).eq("source", source).findOne();
    }
    /**
     * True when no non-deleted row has this name. A name used only by soft-deleted rows counts as
     * available; isNameDeleted tells that case apart.
     */
    public static boolean is_name_available(String name) {
        return !(DB.find(Background.class).where().eq("deleted", false).eq("name", name).findCount() > 0);
    }

    /**
     * All non-deleted rows, least recently updated first.
     */
    public static List<Background> getList() {
        return DB.find(Background.class).order("updated asc").where().eq("deleted", false).findList();
    }

    /**
     * Newest non-deleted row by created time. First row 0 and at most one row means findOne sees
     * only that row; the result is null when no live rows exist.
     */
    public static Background getLastCreatedBg() {
        return DB.find(Background.class).where().eq("deleted", false).order("created desc").setFirstRow(0).setMaxRows(1).findOne();
    }

    /**
     * With isCreation true it builds a new background and ignores bgid; otherwise it loads bgid
     * and throws if no row has that id. Scalar fields change only when their key holds a non-null
     * value, but a file slot whose key is missing or null is cleared. Everything is written by one
     * bgObj.save(), after which replaced or cleared files are deleted. A null payload is accepted
     * only on creation, where it saves a bare background with name and creator; on edit it throws
     * before anything is saved.
     */
    public static Background CreateEdit(Integer bgid, String name, JsonNode data, User createdBy, boolean isCreation) throws Exception {
        Background bgObj;
        if (isCreation) {
            logger.info("Background - Creating a new Background with name: "+name);
            bgObj = new Background(name);
            // Set only on creation, so an edit keeps the original creator.
            bgObj.setCreatedby(createdBy);
        } else {
            logger.info("Background - Editting Background with name: "+ name);
            bgObj = Background.getbyid(bgid);
            if (bgObj == null) {
                logger.error("Background - Background with id '"+ bgid+ "' doesn't exists!");
                throw new Exception("Background with id '"+ bgid+ "' doesn't exists!");
            }
        }
        // Holds the old files whose links are replaced or cleared below. They are deleted only
        // after the save, so an exception anywhere before the save leaves them in place.
        List<StoredFile> filesToDelete = new ArrayList<>();
        if (data != null) {

            // The key only has to be present and non-null; the value written is the name argument,
            // not the text in data's name. On creation the constructor has already set the same
            // name.
            if (data.hasNonNull("name")) {
                bgObj.setName(name);
            }
            if (data.hasNonNull("source")) {
                // asText gives the text form of any value node, so a number 5 is stored as "5".
                bgObj.setSource(data.get("source").asText());
            }

            // Read before any change, so both the comparison and the deletion list use the file
            // that was linked when the call began.
            StoredFile oldbgFile = bgObj.getFirstfile();
            // Each slot has three cases: the key with an id links that file if it differs from the
            // current one, the key without an id only logs an error and keeps the current file,
            // and a missing or null key unlinks the current file and queues it for deletion.
            if (data.hasNonNull("firstfile")) {
                if (data.get("firstfile").hasNonNull("id")) {

                    // A textual id is parsed as a number; text that is not a number gives 0.
                    long fileid = data.get("firstfile").get("id").asLong();
                    // Example: the first file has id 7 and the payload has id 9, so file 9 is
                    // loaded, labelled, saved and linked, and file 7 is queued. A payload id of 7
                    // changes nothing, and with no current file any id is linked.
                    if (oldbgFile == null || fileid != oldbgFile.getId()) {
                        StoredFile storedFile = StoredFile.getbyid(fileid);
                        // The new file is relabelled and saved before it is linked. The old file
                        // is deleted only after bgObj.save() further down has written the
                        // background row.
                        storedFile.setLabel(StoredFileLabel.BACKGROUND);
                        storedFile.save();
                        bgObj.setFirstfile(storedFile);
                        if (oldbgFile != null) {
                            // If there was old File
                            filesToDelete.add(oldbgFile);
                        }
                        logger.info("Background - First Background file was updated successfully, fileid: "+fileid);

                    }
                } else {
                    // The slot keeps its current file and the call continues with the remaining
                    // fields.
                    logger.error("Background - First Background file is invalid!!");
                }
            } else {
                // A missing or null firstfile key clears the slot. Example: an edit payload
                // holding only a name clears all four slots, and their old files are deleted after
                // the save.
                if (oldbgFile != null) {
                    bgObj.setFirstfile(null);
                    filesToDelete.add(oldbgFile);
                }
            }

            // Scales keep fractions, unlike the offsets and sizes, which go through asInt.
            if (data.hasNonNull("firstscale")) {
                // Scales are stored and read as double. Text that does not parse as a number
                // becomes 0.
                bgObj.setFirstscale(data.get("firstscale").asDouble());
            }
            if (data.hasNonNull("firstbeginX")) {
                // asInt gives 0 for text that is not a number and keeps only the integer part of a
                // fractional number, so 12.7 is stored as 12.
                bgObj.setFirstbeginX(data.get("firstbeginX").asInt());
            }
            if (data.hasNonNull("firstbeginY")) {
                bgObj.setFirstbeginY(data.get("firstbeginY").asInt());
            }
            // Height and width overwrite the stored values as they are, with the same asInt
            // conversion as the offsets.
            if (data.hasNonNull("firstheight")) {
                bgObj.setFirstheight(data.get("firstheight").asInt());
            }
            if (data.hasNonNull("firstwidth")) {
                bgObj.setFirstwidth(data.get("firstwidth").asInt());
            }
            // First File END!
            StoredFile oldbgmidFile = bgObj.getMidfile();
            // The mid slot follows the same three cases as the first slot, and its old file is
            // captured above before any change for the same reason.
            if (data.hasNonNull("midfile")) {
                if (data.get("midfile").hasNonNull("id")) {

                    long fileid = data.get("midfile").get("id").asLong();
                    // The id is compared as a long: a payload id equal to the linked file's id
                    // keeps the link and adds nothing to the deletion list.
                    if (oldbgmidFile == null || fileid != oldbgmidFile.getId()) {
                        StoredFile storedFile = StoredFile.getbyid(fileid);
                        storedFile.setLabel(StoredFileLabel.BACKGROUND);
                        storedFile.save();
                        bgObj.setMidfile(storedFile);
                        if (oldbgmidFile != null) {
                            // If there was old File
                            filesToDelete.add(oldbgmidFile);
                        }
                        logger.info("Background - Mid Background file was updated successfully, fileid: "+fileid);
                    }
                } else {
                    logger.error("Background - Mid Background file is invalid!!");
                }
            } else {
                if (oldbgmidFile != null) {
                    bgObj.setMidfile(null);
                    filesToDelete.add(oldbgmidFile);
                }
            }

            // The mid-slot geometry is applied whether or not the mid file changed, so a payload
            // can move or rescale the current image without sending a new file id.
            if (data.hasNonNull("midscale")) {
                bgObj.setMidscale(data.get("midscale").asDouble());
            }
            if (data.hasNonNull("midbeginX")) {
                bgObj.setMidbeginX(data.get("midbeginX").asInt());
            }
            if (data.hasNonNull("midbeginY")) {
                bgObj.setMidbeginY(data.get("midbeginY").asInt());
            }
            if (data.hasNonNull("midheight")) {
                bgObj.setMidheight(data.get("midheight").asInt());
            }
            if (data.hasNonNull("midwidth")) {
                bgObj.setMidwidth(data.get("midwidth").asInt());
            }
            // Mid File END!

            StoredFile oldbglastFile = bgObj.getLastfile();
            // Same three cases for the last slot. The slots are handled one after another, so a
            // failure here leaves earlier slots changed only in memory, because nothing is saved
            // until the end.
            if (data.hasNonNull("lastfile")) {
                if (data.get("lastfile").hasNonNull("id")) {

                    long fileid = data.get("lastfile").get("id").asLong();
                    // A new id is loaded, labelled BACKGROUND and saved at once, before the
                    // background row is saved.
                    if (oldbglastFile == null || fileid != oldbglastFile.getId()) {
                        StoredFile storedFile = StoredFile.getbyid(fileid);
                        storedFile.setLabel(StoredFileLabel.BACKGROUND);
                        storedFile.save();
                        bgObj.setLastfile(storedFile);
                        if (oldbglastFile != null) {
                            // If there was old File
                            filesToDelete.add(oldbglastFile);
                        }
                        logger.info("Background - Last Background file was updated successfully, fileid: "+fileid);
                    }
                } else {
                    logger.error("Background - Last Background file is invalid!!");
                }
            } else {
                if (oldbglastFile != null) {
                    bgObj.setLastfile(null);
                    filesToDelete.add(oldbglastFile);
                }
            }

            // Last-slot scale, offsets and size use the same non-null checks and conversions as
            // the first slot.
            if (data.hasNonNull("lastscale")) {
                bgObj.setLastscale(data.get("lastscale").asDouble());
            }
            if (data.hasNonNull("lastbeginX")) {
                bgObj.setLastbeginX(data.get("lastbeginX").asInt());
            }
            if (data.hasNonNull("lastbeginY")) {
                bgObj.setLastbeginY(data.get("lastbeginY").asInt());
            }
            if (data.hasNonNull("lastheight")) {
                bgObj.setLastheight(data.get("lastheight").asInt());
            }
            if (data.hasNonNull("lastwidth")) {
                bgObj.setLastwidth(data.get("lastwidth").asInt());
            }
            // Last File END!

            StoredFile oldbgOtherFile = bgObj.getOtherfile();
            // Same three cases for the other slot.
            if (data.hasNonNull("otherfile")) {
                if (data.get("otherfile").hasNonNull("id")) {

                    long fileid = data.get("otherfile").get("id").asLong();
                    // Example: no file linked and payload id 4, so file 4 is linked and nothing is
                    // queued because there was no previous file.
                    if (oldbgOtherFile == null || fileid != oldbgOtherFile.getId()) {
                        StoredFile storedFile = StoredFile.getbyid(fileid);
                        storedFile.setLabel(StoredFileLabel.BACKGROUND);
                        storedFile.save();
                        bgObj.setOtherfile(storedFile);
                        if (oldbgOtherFile != null) {
                            // If there was old File
                            filesToDelete.add(oldbgOtherFile);
                        }
                        logger.info("Background - Other Background file was updated successfully, fileid: "+fileid);
                    }
                } else {
                    logger.error("Background - Other Background file is invalid!!");
                }
            } else {
                if (oldbgOtherFile != null) {
                    bgObj.setOtherfile(null);
                    filesToDelete.add(oldbgOtherFile);
                }
            }

            // Other-slot scale, offsets and size follow the same rules as the first slot.
            if (data.hasNonNull("otherscale")) {
                bgObj.setOtherscale(data.get("otherscale").asDouble());
            }
            if (data.hasNonNull("otherbeginX")) {
                bgObj.setOtherbeginX(data.get("otherbeginX").asInt());
            }
            if (data.hasNonNull("otherbeginY")) {
                bgObj.setOtherbeginY(data.get("otherbeginY").asInt());
            }
            if (data.hasNonNull("otherheight")) {
                bgObj.setOtherheight(data.get("otherheight").asInt());
            }
            if (data.hasNonNull("otherwidth")) {
                bgObj.setOtherwidth(data.get("otherwidth").asInt());
            }
            // Other File END!

            if (data.hasNonNull("useOnOnePage")) {
                // Any text is stored, including values other than the three USEONE_ constants.
                bgObj.setUseOnOnePage(data.get("useOnOnePage").asText());
            }
        } else {
            // Null payload: the four scales are set to 100, which on creation are already the
            // constructor values. On an edit the method throws here, before any save.
            bgObj.setFirstscale(100);
            bgObj.setMidscale(100);
            bgObj.setLastscale(100);
            bgObj.setOtherscale(100);
            if (!isCreation) {
                logger.error("Background - No data has been provided!");
                throw new Exception("No data has been provided!");
            }
        }
        // This one save writes the new or the edited row with every change above. New files were
        // already saved on their own; replaced or removed files are deleted only after this save.
        bgObj.save();
        // Each queued file is deleted after the row no longer points at it. If one deleteFile
        // throws, the files later in the list are not deleted, while the row stays as saved.
        for (StoredFile oldFile : filesToDelete) {
            oldFile.deleteFile();
        }

        if (isCreation) {
            logger.info("Background - newBackground  with name: "+name+", created successfully.");
        } else {
            logger.info("Background - Background with name: "+name+", editted successfully.");
        }
        // Returns the same instance that was saved, now holding the row's id on creation.
        return bgObj;
    }

    /**
     * Relabels a file as StoredFileLabel.BACKGROUND when its label differs, and does nothing for
     * null. The file is reloaded by id and the new label is saved on that reloaded instance, so
     * the object the caller passed in keeps its old label in memory.
     */
    public void bgFileLabelFix(StoredFile storedFile) {
        if (storedFile != null) {
            if (!storedFile.getLabel().equals(StoredFileLabel.BACKGROUND)) {
                storedFile = StoredFile.getbyid(storedFile.getId());
                storedFile.setLabel(StoredFileLabel.BACKGROUND);
                storedFile.save();
            }
        }
    }
    /**
     * Deletes each linked file, clears its link, then sets deleted and saves. The row stays in the
     * table and drops out of every finder that filters on deleted = false. Unlike CreateEdit, the
     * files are deleted before the row is saved.
     */
    public void deleteBackground(){
        logger.info("Background - Deleting Background id: "+ this.getId()+ " ...");
        if (this.getFirstfile() != null) {
            this.getFirstfile().deleteFile();
            this.setFirstfile(null);
        }
        if (this.getMidfile() != null) {
            this.getMidfile().deleteFile();
            this.setMidfile(null);
        }
        if (this.getLastfile() != null) {
            this.getLastfile().deleteFile();
            this.setLastfile(null);
        }
        if (this.getOtherfile() != null) {
            this.getOtherfile().deleteFile();
            this.setOtherfile(null);
        }
        // The cleared links and the flag are written in this single save.
        this.setDeleted(true);
        this.save();
        logger.info("Background - Finished Deleting Background id: "+ this.getId()+ ".");

    }

    /**
     * Page numbers start at 1: page 3 with pagelimit 20 skips 40 rows and returns up to 20. Only
     * non-deleted rows count, and a non-empty search narrows them by a case-insensitive substring
     * of name. Without a usable sort column the query is left unordered.
     */
    public static PagedList<Background> getPage(String search, int page, int pagelimit, String sortBy, String order) {
        Query<Background> q = DB.createQuery(Background.class);
        // The conjunction ANDs every added expression, so the name filter can only narrow the
        // deleted = false filter.
        Junction<Background> junction = q.where().conjunction();
        junction.add(Expr.eq("deleted", false));
        
        // Both null and the empty string skip the name filter and list every live row.
        if (search != null && !search.isEmpty()) {
            junction.add(Expr.icontains("name", search));
        }
        
        // Only a name that buildOrderBy accepts reaches q.order, so sort text from the caller
        // cannot add anything else to the query.
        String orderBy = buildOrderBy(sortBy, order);
        if (orderBy != null) {
            q.order(orderBy);
        }
        return q.setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit).findPagedList();
    }

    /**
     * Builds an order clause only when the trimmed sortBy is one of the entries of _ebean_props;
     * anything else, including null, gives null. Example: sortBy " name " with order "DESC" gives
     * "name desc"; order null or "up" gives "name asc". sortBy "bgid" gives null because the array
     * holds property names, not column names.
     */
    private static String buildOrderBy(String sortBy, String order) {
        if (sortBy == null || !Arrays.asList(_ebean_props).contains(sortBy.trim())) {
            return null;
        }
        String direction = (order != null && "desc".equalsIgnoreCase(order.trim())) ? "desc" : "asc";
        return sortBy.trim() + " " + direction;
    }
    /**
     * Counts live rows only, with the same deleted = false filter that getPage applies.
     */
    public static int getTotalBackgrounds() {
        return DB.find(Background.class).where().eq("deleted", false).findCount();
    }
    
    /**
     * Saves a new row that holds this background's property values, the given name and per-slot
     * file copies, and returns it.
     */
    public Background createCopy(String newName) throws Exception {
        Background model = new Background();
        // A fresh bean's id is 0. It is kept so it can be put back after copyProperties overwrites
        // it with this row's id, so the copy does not carry the source's primary key into save.
        int oldId = model.getId();
        // Spring's copyProperties copies each property that has a getter on the source and a
        // matching setter on the target. Flags, creator and timestamps therefore come across along
        // with the slot settings, so copying a soft-deleted background gives a soft-deleted copy.
        BeanUtils.copyProperties(this, model);
        model.setId(oldId);
        model.setName(newName);
        // Each non-null slot is relinked to the result of that file's createCopy(null); empty
        // slots stay null as copied.
        if (this.getFirstfile() != null) {
            model.setFirstfile(this.getFirstfile().createCopy(null));
        }
        if (this.getMidfile() != null) {
            model.setMidfile(this.getMidfile().createCopy(null));
        }
        if (this.getLastfile() != null) {
            model.setLastfile(this.getLastfile().createCopy(null));
        }
        if (this.getOtherfile() != null) {
            model.setOtherfile(this.getOtherfile().createCopy(null));
        }
        // The single save writes the row with its name, its restored id and the new file links
        // together.
        model.save();
        return model;
    }

    /**
     * This and every public getter and setter below delegates to the matching _ebean_ accessor, so
     * each read and write goes through the interceptor instead of touching the field directly.
     */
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

    public String getSource() {
        return _ebean_get_source();
    }

    public void setSource(String source) {
        _ebean_set_source(source);
    }

    public StoredFile getFirstfile() {
        return _ebean_get_firstfile();
    }

    public void setFirstfile(StoredFile firstfile) {
        _ebean_set_firstfile(firstfile);
    }

    public int getFirstheight() {
        return _ebean_get_firstheight();
    }

    public void setFirstheight(int firstheight) {
        _ebean_set_firstheight(firstheight);
    }

    public int getFirstwidth() {
        return _ebean_get_firstwidth();
    }

    public void setFirstwidth(int firstwidth) {
        _ebean_set_firstwidth(firstwidth);
    }

    public int getFirstbeginX() {
        return _ebean_get_firstbeginX();
    }

    public void setFirstbeginX(int firstbeginX) {
        _ebean_set_firstbeginX(firstbeginX);
    }

    public int getFirstbeginY() {
        return _ebean_get_firstbeginY();
    }

    public void setFirstbeginY(int firstbeginY) {
        _ebean_set_firstbeginY(firstbeginY);
    }

    public StoredFile getMidfile() {
        return _ebean_get_midfile();
    }

    public void setMidfile(StoredFile midfile) {
        _ebean_set_midfile(midfile);
    }

    public int getMidheight() {
        return _ebean_get_midheight();
    }

    public void setMidheight(int midheight) {
        _ebean_set_midheight(midheight);
    }

    public int getMidwidth() {
        return _ebean_get_midwidth();
    }

    public void setMidwidth(int midwidth) {
        _ebean_set_midwidth(midwidth);
    }

    public int getMidbeginX() {
        return _ebean_get_midbeginX();
    }

    public void setMidbeginX(int midbeginX) {
        _ebean_set_midbeginX(midbeginX);
    }

    public int getMidbeginY() {
        return _ebean_get_midbeginY();
    }

    public void setMidbeginY(int midbeginY) {
        _ebean_set_midbeginY(midbeginY);
    }

    public StoredFile getLastfile() {
        return _ebean_get_lastfile();
    }

    public void setLastfile(StoredFile lastfile) {
        _ebean_set_lastfile(lastfile);
    }

    public int getLastheight() {
        return _ebean_get_lastheight();
    }

    public void setLastheight(int lastheight) {
        _ebean_set_lastheight(lastheight);
    }

    public int getLastwidth() {
        return _ebean_get_lastwidth();
    }

    public void setLastwidth(int lastwidth) {
        _ebean_set_lastwidth(lastwidth);
    }

    public double getFirstscale() {
        return _ebean_get_firstscale();
    }

    public void setFirstscale(double firstscale) {
        _ebean_set_firstscale(firstscale);
    }

    public double getMidscale() {
        return _ebean_get_midscale();
    }

    public void setMidscale(double midscale) {
        _ebean_set_midscale(midscale);
    }

    public double getLastscale() {
        return _ebean_get_lastscale();
    }

    public void setLastscale(double lastscale) {
        _ebean_set_lastscale(lastscale);
    }

    public int getLastbeginX() {
        return _ebean_get_lastbeginX();
    }

    public void setLastbeginX(int lastbeginX) {
        _ebean_set_lastbeginX(lastbeginX);
    }

    public int getLastbeginY() {
        return _ebean_get_lastbeginY();
    }

    public void setLastbeginY(int lastbeginY) {
        _ebean_set_lastbeginY(lastbeginY);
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

    public boolean isDeleted() {
        return _ebean_get_deleted();
    }

    public void setDeleted(boolean deleted) {
        _ebean_set_deleted(deleted);
    }

    public boolean isUseLastBg() {
        return _ebean_get_useLastBg();
    }

    public void setUseLastBg(boolean useLastBg) {
        _ebean_set_useLastBg(useLastBg);
    }

    public StoredFile getOtherfile() {
        return _ebean_get_otherfile();
    }

    public void setOtherfile(StoredFile otherfile) {
        _ebean_set_otherfile(otherfile);
    }

    public int getOtherheight() {
        return _ebean_get_otherheight();
    }

    public void setOtherheight(int otherheight) {
        _ebean_set_otherheight(otherheight);
    }

    public int getOtherwidth() {
        return _ebean_get_otherwidth();
    }

    public void setOtherwidth(int otherwidth) {
        _ebean_set_otherwidth(otherwidth);
    }

    public double getOtherscale() {
        return _ebean_get_otherscale();
    }

    public void setOtherscale(double otherscale) {
        _ebean_set_otherscale(otherscale);
    }

    public int getOtherbeginX() {
        return _ebean_get_otherbeginX();
    }

    public void setOtherbeginX(int otherbeginX) {
        _ebean_set_otherbeginX(otherbeginX);
    }

    public int getOtherbeginY() {
        return _ebean_get_otherbeginY();
    }

    public void setOtherbeginY(int otherbeginY) {
        _ebean_set_otherbeginY(otherbeginY);
    }

    /**
     * Exposes UseOnOnePage in JSON under the key useOnOnePage, the same key CreateEdit reads.
     */
    @JsonProperty("useOnOnePage")
    public String getUseOnOnePage() {
        return _ebean_get_UseOnOnePage();
    }

    public void setUseOnOnePage(String useOnOnePage) {
        _ebean_set_UseOnOnePage(useOnOnePage);
    }

    public User getCreatedby() {
        return _ebean_get_createdby();
    }

    public void setCreatedby(User createdby) {
        _ebean_set_createdby(createdby);
    }

    public boolean isVirtual() {
        return _ebean_get_virtual();
    }

    public void setVirtual(boolean virtual) {
        _ebean_set_virtual(virtual);
    }

    ///////////////////////////////////////
    ///             Additional          ///
    ///////////////////////////////////////

    @JsonProperty("createdby")
    public String getCreatedNameBy() {
        // Written to JSON as createdby in place of the ignored User field: the creator's display
        // name, or an empty string when no creator is linked.
        if (this.getCreatedby() != null) {
            return this.getCreatedby().getDisplayName();
        } else {
            return "";
        }
    }
    @JsonProperty("headthumb")
    public String getHeadThum() {
        // headthumb and firstThumb both give the first slot's thumbnail, or an empty string when
        // that slot has no file.
        if (this.getFirstfile() != null) {
            return this.getFirstfile().thumbnail();
        } else {
            return "";
        }
    }
    
    /**
     * These four read the same fields as getFirstfile, getMidfile, getLastfile and getOtherfile
     * and give the file links camel-case JSON names.
     */
    @JsonProperty("firstFile")
    public StoredFile getFirstFile() {
        return _ebean_get_firstfile();
    }

    @JsonProperty("midFile")
    public StoredFile getMidFile() {
        return _ebean_get_midfile();
    }

    @JsonProperty("lastFile")
    public StoredFile getLastFile() {
        return _ebean_get_lastfile();
    }

    @JsonProperty("otherFile")
    public StoredFile getOtherFile() {
        return _ebean_get_otherfile();
    }
    
    @JsonProperty("firstThumb")
    public String getFirstThumb() {
        // Each thumb getter returns an empty string for an empty slot, so JSON consumers get a
        // string rather than null.
        if (this.getFirstfile() != null) {
            return this.getFirstfile().thumbnail();
        } else {
            return "";
        }
    }
    @JsonProperty("midThumb")
    public String getMidThumb() {
        // Mid-slot thumbnail, empty string when the slot has no file.
        if (this.getMidfile() != null) {
            return this.getMidfile().thumbnail();
        } else {
            return "";
        }
    }
    @JsonProperty("lastThumb")
    public String getLastThumb() {
        // Last-slot thumbnail, empty string when the slot has no file.
        if (this.getLastfile() != null) {
            return this.getLastfile().thumbnail();
        } else {
            return "";
        }
    }

    @JsonProperty("otherThumb")
    public String getOtherThumb() {
        // Other-slot thumbnail, empty string when the slot has no file.
        if (this.getOtherfile() != null) {
            return this.getOtherfile().thumbnail();
        } else {
            return "";
        }
    }


    // Ebean enhanced bean code
    public static String[] _ebean_props = new String[]{"acl", "aclRead", "aclMod", "aclChgPerm", "aclState", "currentUser", "id", "name", "source", "firstfile", "firstheight", "firstwidth", "firstscale", "firstbeginX", "firstbeginY", "midfile", "midheight", "midwidth", "midscale", "midbeginX", "midbeginY", "lastfile", "lastheight", "lastwidth", "lastscale", "lastbeginX", "lastbeginY", "otherfile", "otherheight", "otherwidth", "otherscale", "otherbeginX", "otherbeginY", "UseOnOnePage", "useLastBg", "virtual", "createdby", "deleted", "updated", "created"};
    /**
     * Positions in _ebean_props are the property indexes used by everything below: the interceptor
     * calls and the switch cases in the field read and write methods. Indexes 0-5 are the
     * ACL-related properties handled by inherited accessors and 6-39 are this class's fields, so
     * inserting or reordering an entry shifts every later index. buildOrderBy also uses the array
     * as its list of sortable names.
     */
    @Override
    public String[] _ebean_getPropertyNames() {
        return _ebean_props;
    }

    /**
     * A position outside 0-39 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public String _ebean_getPropertyName(int pos) {
        return _ebean_props[pos];
    }

    /**
     * id uses preGetId rather than preGetter, and its setter passes the current field value
     * directly instead of reading it through the intercepting getter.
     */
    protected int _ebean_get_id() {
        _ebean_intercept.preGetId();
        return id;
    }

    protected void _ebean_set_id(int newValue) {
        _ebean_intercept.preSetter(false, 6, id, newValue);
        this.id = newValue;
    }

    /**
     * The _ebean_getni_ and _ebean_setni_ pair skip the preGetter and preSetter calls; the setni
     * method instead marks the property index as loaded.
     */
    protected int _ebean_getni_id() {
        return id;
    }

    protected void _ebean_setni_id(int _newValue) {
        id = _newValue;
        _ebean_intercept.setLoadedProperty(6);
    }
    /**
     * Each intercepting getter reports its index through preGetter before returning the field;
     * name is index 7.
     */
    protected String _ebean_get_name() {
        _ebean_intercept.preGetter(7);
        return name;
    }

    /**
     * The old value is fetched through the intercepting getter, so that preGetter call runs before
     * preSetter receives the old and new values. Every setter from here to the end follows this
     * pattern.
     */
    protected void _ebean_set_name(String newValue) {
        _ebean_intercept.preSetter(true, 7, _ebean_get_name(), newValue);
        this.name = newValue;
    }

    protected String _ebean_getni_name() {
        return name;
    }

    protected void _ebean_setni_name(String _newValue) {
        name = _newValue;
        _ebean_intercept.setLoadedProperty(7);
    }

    /**
     * source is index 8 and follows the same pattern.
     */
    protected String _ebean_get_source() {
        _ebean_intercept.preGetter(8);
        return source;
    }

    protected void _ebean_set_source(String newValue) {
        _ebean_intercept.preSetter(true, 8, _ebean_get_source(), newValue);
        this.source = newValue;
    }

    protected String _ebean_getni_source() {
        return source;
    }

    protected void _ebean_setni_source(String _newValue) {
        source = _newValue;
        _ebean_intercept.setLoadedProperty(8);
    }

    /**
     * firstfile is index 9. Reads of this slot's file go through here, including those made by
     * CreateEdit, deleteBackground and the thumbnail getters.
     */
    protected StoredFile _ebean_get_firstfile() {
        _ebean_intercept.preGetter(9);
        return firstfile;
    }

    protected void _ebean_set_firstfile(StoredFile newValue) {
        _ebean_intercept.preSetter(true, 9, _ebean_get_firstfile(), newValue);
        this.firstfile = newValue;
    }

    protected StoredFile _ebean_getni_firstfile() {
        return firstfile;
    }

    protected void _ebean_setni_firstfile(StoredFile _newValue) {
        firstfile = _newValue;
        _ebean_intercept.setLoadedProperty(9);
    }

    /**
     * Indexes 10-14 are the first slot's height, width, scale and begin X/Y, in the order they
     * appear in _ebean_props.
     */
    protected int _ebean_get_firstheight() {
        _ebean_intercept.preGetter(10);
        return firstheight;
    }

    protected void _ebean_set_firstheight(int newValue) {
        _ebean_intercept.preSetter(true, 10, _ebean_get_firstheight(), newValue);
        this.firstheight = newValue;
    }

    protected int _ebean_getni_firstheight() {
        return firstheight;
    }

    protected void _ebean_setni_firstheight(int _newValue) {
        firstheight = _newValue;
        _ebean_intercept.setLoadedProperty(10);
    }

    protected int _ebean_get_firstwidth() {
        _ebean_intercept.preGetter(11);
        return firstwidth;
    }

    protected void _ebean_set_firstwidth(int newValue) {
        _ebean_intercept.preSetter(true, 11, _ebean_get_firstwidth(), newValue);
        this.firstwidth = newValue;
    }

    protected int _ebean_getni_firstwidth() {
        return firstwidth;
    }

    protected void _ebean_setni_firstwidth(int _newValue) {
        firstwidth = _newValue;
        _ebean_intercept.setLoadedProperty(11);
    }

    /**
     * firstscale is index 12. It is the only double in the first slot, so the index switches below
     * cast it to Double.
     */
    protected double _ebean_get_firstscale() {
        _ebean_intercept.preGetter(12);
        return firstscale;
    }

    protected void _ebean_set_firstscale(double newValue) {
        _ebean_intercept.preSetter(true, 12, _ebean_get_firstscale(), newValue);
        this.firstscale = newValue;
    }

    protected double _ebean_getni_firstscale() {
        return firstscale;
    }

    protected void _ebean_setni_firstscale(double _newValue) {
        firstscale = _newValue;
        _ebean_intercept.setLoadedProperty(12);
    }

    protected int _ebean_get_firstbeginX() {
        _ebean_intercept.preGetter(13);
        return firstbeginX;
    }

    protected void _ebean_set_firstbeginX(int newValue) {
        _ebean_intercept.preSetter(true, 13, _ebean_get_firstbeginX(), newValue);
        this.firstbeginX = newValue;
    }

    protected int _ebean_getni_firstbeginX() {
        return firstbeginX;
    }

    protected void _ebean_setni_firstbeginX(int _newValue) {
        firstbeginX = _newValue;
        _ebean_intercept.setLoadedProperty(13);
    }

    protected int _ebean_get_firstbeginY() {
        _ebean_intercept.preGetter(14);
        return firstbeginY;
    }

    protected void _ebean_set_firstbeginY(int newValue) {
        _ebean_intercept.preSetter(true, 14, _ebean_get_firstbeginY(), newValue);
        this.firstbeginY = newValue;
    }

    protected int _ebean_getni_firstbeginY() {
        return firstbeginY;
    }

    protected void _ebean_setni_firstbeginY(int _newValue) {
        firstbeginY = _newValue;
        _ebean_intercept.setLoadedProperty(14);
    }

    /**
     * midfile is index 15; the mid slot then takes 16-20 in the same height, width, scale, X, Y
     * order as the first slot.
     */
    protected StoredFile _ebean_get_midfile() {
        _ebean_intercept.preGetter(15);
        return this.midfile;
    }

    protected void _ebean_set_midfile(StoredFile newValue) {
        _ebean_intercept.preSetter(true, 15, _ebean_get_midfile(), newValue);
        this.midfile = newValue;
    }

    protected StoredFile _ebean_getni_midfile() {
        return midfile;
    }

    protected void _ebean_setni_midfile(StoredFile _newValue) {
        midfile = _newValue;
        _ebean_intercept.setLoadedProperty(15);
    }

    protected int _ebean_get_midheight() {
        _ebean_intercept.preGetter(16);
        return midheight;
    }

    protected void _ebean_set_midheight(int newValue) {
        _ebean_intercept.preSetter(true, 16, _ebean_get_midheight(), newValue);
        this.midheight = newValue;
    }

    protected int _ebean_getni_midheight() {
        return midheight;
    }

    protected void _ebean_setni_midheight(int _newValue) {
        midheight = _newValue;
        _ebean_intercept.setLoadedProperty(16);
    }

    protected int _ebean_get_midwidth() {
        _ebean_intercept.preGetter(17);
        return midwidth;
    }

    protected void _ebean_set_midwidth(int newValue) {
        _ebean_intercept.preSetter(true, 17, _ebean_get_midwidth(), newValue);
        this.midwidth = newValue;
    }

    protected int _ebean_getni_midwidth() {
        return midwidth;
    }

    protected void _ebean_setni_midwidth(int _newValue) {
        midwidth = _newValue;
        _ebean_intercept.setLoadedProperty(17);
    }

    /**
     * midscale is index 18 and is the mid slot's only double.
     */
    protected double _ebean_get_midscale() {
        _ebean_intercept.preGetter(18);
        return midscale;
    }

    protected void _ebean_set_midscale(double newValue) {
        _ebean_intercept.preSetter(true, 18, _ebean_get_midscale(), newValue);
        this.midscale = newValue;
    }

    protected double _ebean_getni_midscale() {
        return midscale;
    }

    protected void _ebean_setni_midscale(double _newValue) {
        midscale = _newValue;
        _ebean_intercept.setLoadedProperty(18);
    }

    protected int _ebean_get_midbeginX() {
        _ebean_intercept.preGetter(19);
        return midbeginX;
    }

    protected void _ebean_set_midbeginX(int newValue) {
        _ebean_intercept.preSetter(true, 19, _ebean_get_midbeginX(), newValue);
        this.midbeginX = newValue;
    }

    protected int _ebean_getni_midbeginX() {
        return midbeginX;
    }

    protected void _ebean_setni_midbeginX(int _newValue) {
        midbeginX = _newValue;
        _ebean_intercept.setLoadedProperty(19);
    }

    protected int _ebean_get_midbeginY() {
        _ebean_intercept.preGetter(20);
        return midbeginY;
    }

    protected void _ebean_set_midbeginY(int newValue) {
        _ebean_intercept.preSetter(true, 20, _ebean_get_midbeginY(), newValue);
        this.midbeginY = newValue;
    }

    protected int _ebean_getni_midbeginY() {
        return midbeginY;
    }

    protected void _ebean_setni_midbeginY(int _newValue) {
        midbeginY = _newValue;
        _ebean_intercept.setLoadedProperty(20);
    }

    /**
     * lastfile is index 21 and the last slot's remaining fields take 22-26.
     */
    protected StoredFile _ebean_get_lastfile() {
        _ebean_intercept.preGetter(21);
        return this.lastfile;
    }

    protected void _ebean_set_lastfile(StoredFile newValue) {
        _ebean_intercept.preSetter(true, 21, _ebean_get_lastfile(), newValue);
        this.lastfile = newValue;
    }

    protected StoredFile _ebean_getni_lastfile() {
        return lastfile;
    }

    protected void _ebean_setni_lastfile(StoredFile _newValue) {
        lastfile = _newValue;
        _ebean_intercept.setLoadedProperty(21);
    }

    protected int _ebean_get_lastheight() {
        _ebean_intercept.preGetter(22);
        return lastheight;
    }

    protected void _ebean_set_lastheight(int newValue) {
        _ebean_intercept.preSetter(true, 22, _ebean_get_lastheight(), newValue);
        this.lastheight = newValue;
    }

    protected int _ebean_getni_lastheight() {
        return lastheight;
    }

    protected void _ebean_setni_lastheight(int _newValue) {
        lastheight = _newValue;
        _ebean_intercept.setLoadedProperty(22);
    }

    protected int _ebean_get_lastwidth() {
        _ebean_intercept.preGetter(23);
        return lastwidth;
    }

    protected void _ebean_set_lastwidth(int newValue) {
        _ebean_intercept.preSetter(true, 23, _ebean_get_lastwidth(), newValue);
        this.lastwidth = newValue;
    }

    protected int _ebean_getni_lastwidth() {
        return lastwidth;
    }

    protected void _ebean_setni_lastwidth(int _newValue) {
        lastwidth = _newValue;
        _ebean_intercept.setLoadedProperty(23);
    }

    /**
     * lastscale is index 24.
     */
    protected double _ebean_get_lastscale() {
        _ebean_intercept.preGetter(24);
        return lastscale;
    }

    protected void _ebean_set_lastscale(double newValue) {
        _ebean_intercept.preSetter(true, 24, _ebean_get_lastscale(), newValue);
        this.lastscale = newValue;
    }

    protected double _ebean_getni_lastscale() {
        return lastscale;
    }

    protected void _ebean_setni_lastscale(double _newValue) {
        lastscale = _newValue;
        _ebean_intercept.setLoadedProperty(24);
    }

    protected int _ebean_get_lastbeginX() {
        _ebean_intercept.preGetter(25);
        return lastbeginX;
    }

    protected void _ebean_set_lastbeginX(int newValue) {
        _ebean_intercept.preSetter(true, 25, _ebean_get_lastbeginX(), newValue);
        this.lastbeginX = newValue;
    }

    protected int _ebean_getni_lastbeginX() {
        return lastbeginX;
    }

    protected void _ebean_setni_lastbeginX(int _newValue) {
        lastbeginX = _newValue;
        _ebean_intercept.setLoadedProperty(25);
    }

    protected int _ebean_get_lastbeginY() {
        _ebean_intercept.preGetter(26);
        return lastbeginY;
    }

    protected void _ebean_set_lastbeginY(int newValue) {
        _ebean_intercept.preSetter(true, 26, _ebean_get_lastbeginY(), newValue);
        this.lastbeginY = newValue;
    }

    protected int _ebean_getni_lastbeginY() {
        return lastbeginY;
    }

    protected void _ebean_setni_lastbeginY(int _newValue) {
        lastbeginY = _newValue;
        _ebean_intercept.setLoadedProperty(26);
    }

    /**
     * otherfile is index 27 and the other slot's remaining fields take 28-32.
     */
    protected StoredFile _ebean_get_otherfile() {
        _ebean_intercept.preGetter(27);
        return this.otherfile;
    }

    protected void _ebean_set_otherfile(StoredFile newValue) {
        _ebean_intercept.preSetter(true, 27, _ebean_get_otherfile(), newValue);
        this.otherfile = newValue;
    }

    protected StoredFile _ebean_getni_otherfile() {
        return otherfile;
    }

    protected void _ebean_setni_otherfile(StoredFile _newValue) {
        otherfile = _newValue;
        _ebean_intercept.setLoadedProperty(27);
    }

    protected int _ebean_get_otherheight() {
        _ebean_intercept.preGetter(28);
        return otherheight;
    }

    protected void _ebean_set_otherheight(int newValue) {
        _ebean_intercept.preSetter(true, 28, _ebean_get_otherheight(), newValue);
        this.otherheight = newValue;
    }

    protected int _ebean_getni_otherheight() {
        return otherheight;
    }

    protected void _ebean_setni_otherheight(int _newValue) {
        otherheight = _newValue;
        _ebean_intercept.setLoadedProperty(28);
    }

    protected int _ebean_get_otherwidth() {
        _ebean_intercept.preGetter(29);
        return otherwidth;
    }

    protected void _ebean_set_otherwidth(int newValue) {
        _ebean_intercept.preSetter(true, 29, _ebean_get_otherwidth(), newValue);
        this.otherwidth = newValue;
    }

    protected int _ebean_getni_otherwidth() {
        return otherwidth;
    }

    protected void _ebean_setni_otherwidth(int _newValue) {
        otherwidth = _newValue;
        _ebean_intercept.setLoadedProperty(29);
    }

    /**
     * otherscale is index 30.
     */
    protected double _ebean_get_otherscale() {
        _ebean_intercept.preGetter(30);
        return otherscale;
    }

    protected void _ebean_set_otherscale(double newValue) {
        _ebean_intercept.preSetter(true, 30, _ebean_get_otherscale(), newValue);
        this.otherscale = newValue;
    }

    protected double _ebean_getni_otherscale() {
        return otherscale;
    }

    protected void _ebean_setni_otherscale(double _newValue) {
        otherscale = _newValue;
        _ebean_intercept.setLoadedProperty(30);
    }

    protected int _ebean_get_otherbeginX() {
        _ebean_intercept.preGetter(31);
        return otherbeginX;
    }

    protected void _ebean_set_otherbeginX(int newValue) {
        _ebean_intercept.preSetter(true, 31, _ebean_get_otherbeginX(), newValue);
        this.otherbeginX = newValue;
    }

    protected int _ebean_getni_otherbeginX() {
        return otherbeginX;
    }

    protected void _ebean_setni_otherbeginX(int _newValue) {
        otherbeginX = _newValue;
        _ebean_intercept.setLoadedProperty(31);
    }

    protected int _ebean_get_otherbeginY() {
        _ebean_intercept.preGetter(32);
        return otherbeginY;
    }

    protected void _ebean_set_otherbeginY(int newValue) {
        _ebean_intercept.preSetter(true, 32, _ebean_get_otherbeginY(), newValue);
        this.otherbeginY = newValue;
    }

    protected int _ebean_getni_otherbeginY() {
        return otherbeginY;
    }

    protected void _ebean_setni_otherbeginY(int _newValue) {
        otherbeginY = _newValue;
        _ebean_intercept.setLoadedProperty(32);
    }

    /**
     * UseOnOnePage is index 33. The field starts with a capital letter, so the accessor names and
     * the _ebean_props entry keep that spelling.
     */
    protected String _ebean_get_UseOnOnePage() {
        _ebean_intercept.preGetter(33);
        return this.UseOnOnePage;
    }

    protected void _ebean_set_UseOnOnePage(String newValue) {
        _ebean_intercept.preSetter(true, 33, _ebean_get_UseOnOnePage(), newValue);
        this.UseOnOnePage = newValue;
    }

    protected String _ebean_getni_UseOnOnePage() {
        return UseOnOnePage;
    }

    protected void _ebean_setni_UseOnOnePage(String _newValue) {
        UseOnOnePage = _newValue;
        _ebean_intercept.setLoadedProperty(33);
    }

    /**
     * useLastBg is index 34.
     */
    protected boolean _ebean_get_useLastBg() {
        _ebean_intercept.preGetter(34);
        return useLastBg;
    }

    protected void _ebean_set_useLastBg(boolean newValue) {
        _ebean_intercept.preSetter(true, 34, _ebean_get_useLastBg(), newValue);
        this.useLastBg = newValue;
    }

    protected boolean _ebean_getni_useLastBg() {
        return useLastBg;
    }

    protected void _ebean_setni_useLastBg(boolean _newValue) {
        useLastBg = _newValue;
        _ebean_intercept.setLoadedProperty(34);
    }

    /**
     * virtual is index 35.
     */
    protected boolean _ebean_get_virtual() {
        _ebean_intercept.preGetter(35);
        return virtual;
    }

    protected void _ebean_set_virtual(boolean newValue) {
        _ebean_intercept.preSetter(true, 35, _ebean_get_virtual(), newValue);
        this.virtual = newValue;
    }

    protected boolean _ebean_getni_virtual() {
        return virtual;
    }

    protected void _ebean_setni_virtual(boolean _newValue) {
        virtual = _newValue;
        _ebean_intercept.setLoadedProperty(35);
    }

    /**
     * createdby is index 36; for JSON it is read through getCreatedNameBy rather than serialized
     * as a User.
     */
    protected User _ebean_get_createdby() {
        _ebean_intercept.preGetter(36);
        return createdby;
    }

    protected void _ebean_set_createdby(User newValue) {
        _ebean_intercept.preSetter(true, 36, _ebean_get_createdby(), newValue);
        this.createdby = newValue;
    }

    protected User _ebean_getni_createdby() {
        return createdby;
    }

    protected void _ebean_setni_createdby(User _newValue) {
        createdby = _newValue;
        _ebean_intercept.setLoadedProperty(36);
    }

    /**
     * deleted is index 37, read by the finders' deleted filter and set by deleteBackground.
     */
    protected boolean _ebean_get_deleted() {
        _ebean_intercept.preGetter(37);
        return deleted;
    }

    protected void _ebean_set_deleted(boolean newValue) {
        _ebean_intercept.preSetter(true, 37, _ebean_get_deleted(), newValue);
        this.deleted = newValue;
    }

    protected boolean _ebean_getni_deleted() {
        return deleted;
    }

    protected void _ebean_setni_deleted(boolean _newValue) {
        deleted = _newValue;
        _ebean_intercept.setLoadedProperty(37);
    }

    /**
     * updated is index 38, the version and last-modified timestamp.
     */
    protected Timestamp _ebean_get_updated() {
        _ebean_intercept.preGetter(38);
        return updated;
    }

    protected void _ebean_set_updated(Timestamp newValue) {
        _ebean_intercept.preSetter(true, 38, _ebean_get_updated(), newValue);
        this.updated = newValue;
    }

    protected Timestamp _ebean_getni_updated() {
        return updated;
    }

    protected void _ebean_setni_updated(Timestamp _newValue) {
        updated = _newValue;
        _ebean_intercept.setLoadedProperty(38);
    }

    /**
     * created is index 39, the last index; the switches below throw for anything above it.
     */
    protected Timestamp _ebean_get_created() {
        _ebean_intercept.preGetter(39);
        return created;
    }

    protected void _ebean_set_created(Timestamp newValue) {
        _ebean_intercept.preSetter(true, 39, _ebean_get_created(), newValue);
        this.created = newValue;
    }

    protected Timestamp _ebean_getni_created() {
        return created;
    }

    protected void _ebean_setni_created(Timestamp _newValue) {
        created = _newValue;
        _ebean_intercept.setLoadedProperty(39);
    }


    /**
     * Empty because none of the mapped fields is embedded, which is also why
     * _ebean_isEmbeddedNewOrDirty reports false.
     */
    @Override
    public void _ebean_setEmbeddedLoaded() {
    }

    @Override
    public boolean _ebean_isEmbeddedNewOrDirty() {
        return false;
    }

    /**
     * Raw read by index without interception; primitive fields come back boxed, so index 12
     * returns firstscale as a Double. Indexes 0-5 use the inherited ACL accessors, and any index
     * outside 0-39 throws a RuntimeException naming it.
     */
    @Override
    public Object _ebean_getField(int i) {
        switch (i) {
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
            // From 6 on, each case returns the field itself, matching the order of _ebean_props.
            case 6:
                return this.id;
            case 7:
                return this.name;
            case 8:
                return this.source;
            case 9:
                return this.firstfile;
            case 10:
                return this.firstheight;
            case 11:
                return this.firstwidth;
            case 12:
                return this.firstscale;
            case 13:
                return this.firstbeginX;
            case 14:
                return this.firstbeginY;
            case 15:
                return this.midfile;
            case 16:
                return this.midheight;
            case 17:
                return this.midwidth;
            case 18:
                return this.midscale;
            case 19:
                return this.midbeginX;
            case 20:
                return this.midbeginY;
            case 21:
                return this.lastfile;
            case 22:
                return this.lastheight;
            case 23:
                return this.lastwidth;
            case 24:
                return this.lastscale;
            case 25:
                return this.lastbeginX;
            case 26:
                return this.lastbeginY;
            case 27:
                return this.otherfile;
            case 28:
                return this.otherheight;
            case 29:
                return this.otherwidth;
            case 30:
                return this.otherscale;
            case 31:
                return this.otherbeginX;
            case 32:
                return this.otherbeginY;
            case 33:
                return this.UseOnOnePage;
            case 34:
                return this.useLastBg;
            case 35:
                return this.virtual;
            case 36:
                return this.createdby;
            case 37:
                return this.deleted;
            case 38:
                return this.updated;
            case 39:
                return this.created;
            // Reached for a negative index or one above 39.
            default:
                throw new RuntimeException("Invalid index " + i);
        }
    }

    /**
     * Same index mapping as _ebean_getField, but through the intercepting getters, so each read is
     * reported via preGetter or preGetId.
     */
    @Override
    public Object _ebean_getFieldIntercept(int i) {
        switch (i) {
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
                return _ebean_get_id();
            case 7:
                return _ebean_get_name();
            case 8:
                return _ebean_get_source();
            case 9:
                return _ebean_get_firstfile();
            case 10:
                return _ebean_get_firstheight();
            case 11:
                return _ebean_get_firstwidth();
            case 12:
                return _ebean_get_firstscale();
            case 13:
                return _ebean_get_firstbeginX();
            case 14:
                return _ebean_get_firstbeginY();
            case 15:
                return _ebean_get_midfile();
            case 16:
                return _ebean_get_midheight();
            case 17:
                return _ebean_get_midwidth();
            case 18:
                return _ebean_get_midscale();
            case 19:
                return _ebean_get_midbeginX();
            case 20:
                return _ebean_get_midbeginY();
            case 21:
                return _ebean_get_lastfile();
            case 22:
                return _ebean_get_lastheight();
            case 23:
                return _ebean_get_lastwidth();
            case 24:
                return _ebean_get_lastscale();
            case 25:
                return _ebean_get_lastbeginX();
            case 26:
                return _ebean_get_lastbeginY();
            case 27:
                return _ebean_get_otherfile();
            case 28:
                return _ebean_get_otherheight();
            case 29:
                return _ebean_get_otherwidth();
            case 30:
                return _ebean_get_otherscale();
            case 31:
                return _ebean_get_otherbeginX();
            case 32:
                return _ebean_get_otherbeginY();
            case 33:
                return _ebean_get_UseOnOnePage();
            case 34:
                return _ebean_get_useLastBg();
            case 35:
                return _ebean_get_virtual();
            case 36:
                return _ebean_get_createdby();
            case 37:
                return _ebean_get_deleted();
            case 38:
                return _ebean_get_updated();
            case 39:
                return _ebean_get_created();
            default:
                throw new RuntimeException("Invalid index " + i);
        }
    }

    /**
     * Raw write by index: the value is cast to the field's boxed type, stored, and the property is
     * marked loaded. A null for a primitive field such as index 10 (firstheight) fails on
     * unboxing, and a value of the wrong type fails the cast.
     */
    @Override
    public void _ebean_setField(int i, Object o) {
        switch (i) {
            case 0:
                _ebean_setni_acl((ACLContainer) o);
                break;
            case 1:
                _ebean_setni_aclRead((Boolean) o);
                break;
            case 2:
                _ebean_setni_aclMod((Boolean) o);
                break;
            case 3:
                _ebean_setni_aclChgPerm((Boolean) o);
                break;
            case 4:
                _ebean_setni_aclState((ACLState) o);
                break;
            case 5:
                _ebean_setni_currentUser((User) o);
                break;
            case 6:
                // Index 6 expects an Integer because id is an int.
                _ebean_setni_id((Integer) o);
                break;
            case 7:
                _ebean_setni_name((String) o);
                break;
            case 8:
                _ebean_setni_source((String) o);
                break;
            case 9:
                _ebean_setni_firstfile((StoredFile) o);
                break;
            case 10:
                _ebean_setni_firstheight((Integer) o);
                break;
            case 11:
                _ebean_setni_firstwidth((Integer) o);
                break;
            case 12:
                // The scale indexes 12, 18, 24 and 30 expect Double; an Integer here fails the
                // cast.
                _ebean_setni_firstscale((Double) o);
                break;
            case 13:
                _ebean_setni_firstbeginX((Integer) o);
                break;
            case 14:
                _ebean_setni_firstbeginY((Integer) o);
                break;
            case 15:
                _ebean_setni_midfile((StoredFile) o);
                break;
            case 16:
                _ebean_setni_midheight((Integer) o);
                break;
            case 17:
                _ebean_setni_midwidth((Integer) o);
                break;
            case 18:
                _ebean_setni_midscale((Double) o);
                break;
            case 19:
                _ebean_setni_midbeginX((Integer) o);
                break;
            case 20:
                _ebean_setni_midbeginY((Integer) o);
                break;
            case 21:
                _ebean_setni_lastfile((StoredFile) o);
                break;
            case 22:
                _ebean_setni_lastheight((Integer) o);
                break;
            case 23:
                _ebean_setni_lastwidth((Integer) o);
                break;
            case 24:
                _ebean_setni_lastscale((Double) o);
                break;
            case 25:
                _ebean_setni_lastbeginX((Integer) o);
                break;
            case 26:
                _ebean_setni_lastbeginY((Integer) o);
                break;
            case 27:
                _ebean_setni_otherfile((StoredFile) o);
                break;
            case 28:
                _ebean_setni_otherheight((Integer) o);
                break;
            case 29:
                _ebean_setni_otherwidth((Integer) o);
                break;
            case 30:
                _ebean_setni_otherscale((Double) o);
                break;
            case 31:
                _ebean_setni_otherbeginX((Integer) o);
                break;
            case 32:
                _ebean_setni_otherbeginY((Integer) o);
                break;
            case 33:
                _ebean_setni_UseOnOnePage((String) o);
                break;
            case 34:
                _ebean_setni_useLastBg((Boolean) o);
                break;
            case 35:
                _ebean_setni_virtual((Boolean) o);
                break;
            case 36:
                _ebean_setni_createdby((User) o);
                break;
            case 37:
                _ebean_setni_deleted((Boolean) o);
                break;
            case 38:
                _ebean_setni_updated((Timestamp) o);
                break;
            case 39:
                _ebean_setni_created((Timestamp) o);
                break;
            default:
                throw new RuntimeException("Invalid index " + i);
        }
    }

    /**
     * Same mapping as _ebean_setField but through the intercepting setters, so each write is
     * reported together with its old value.
     */
    @Override
    public void _ebean_setFieldIntercept(int i, Object o) {
        switch (i) {
            case 0:
                _ebean_set_acl((ACLContainer) o);
                break;
            case 1:
                _ebean_set_aclRead((Boolean) o);
                break;
            case 2:
                _ebean_set_aclMod((Boolean) o);
                break;
            case 3:
                _ebean_set_aclChgPerm((Boolean) o);
                break;
            case 4:
                _ebean_set_aclState((ACLState) o);
                break;
            case 5:
                _ebean_set_currentUser((User) o);
                break;
            case 6:
                _ebean_set_id((Integer) o);
                break;
            case 7:
                _ebean_set_name((String) o);
                break;
            case 8:
                _ebean_set_source((String) o);
                break;
            case 9:
                _ebean_set_firstfile((StoredFile) o);
                break;
            case 10:
                _ebean_set_firstheight((Integer) o);
                break;
            case 11:
                _ebean_set_firstwidth((Integer) o);
                break;
            case 12:
                _ebean_set_firstscale((Double) o);
                break;
            case 13:
                _ebean_set_firstbeginX((Integer) o);
                break;
            case 14:
                _ebean_set_firstbeginY((Integer) o);
                break;
            case 15:
                _ebean_set_midfile((StoredFile) o);
                break;
            case 16:
                _ebean_set_midheight((Integer) o);
                break;
            case 17:
                _ebean_set_midwidth((Integer) o);
                break;
            case 18:
                _ebean_set_midscale((Double) o);
                break;
            case 19:
                _ebean_set_midbeginX((Integer) o);
                break;
            case 20:
                _ebean_set_midbeginY((Integer) o);
                break;
            case 21:
                _ebean_set_lastfile((StoredFile) o);
                break;
            case 22:
                _ebean_set_lastheight((Integer) o);
                break;
            case 23:
                _ebean_set_lastwidth((Integer) o);
                break;
            case 24:
                _ebean_set_lastscale((Double) o);
                break;
            case 25:
                _ebean_set_lastbeginX((Integer) o);
                break;
            case 26:
                _ebean_set_lastbeginY((Integer) o);
                break;
            case 27:
                _ebean_set_otherfile((StoredFile) o);
                break;
            case 28:
                _ebean_set_otherheight((Integer) o);
                break;
            case 29:
                _ebean_set_otherwidth((Integer) o);
                break;
            case 30:
                _ebean_set_otherscale((Double) o);
                break;
            case 31:
                _ebean_set_otherbeginX((Integer) o);
                break;
            case 32:
                _ebean_set_otherbeginY((Integer) o);
                break;
            case 33:
                _ebean_set_UseOnOnePage((String) o);
                break;
            case 34:
                _ebean_set_useLastBg((Boolean) o);
                break;
            case 35:
                _ebean_set_virtual((Boolean) o);
                break;
            case 36:
                _ebean_set_createdby((User) o);
                break;
            case 37:
                _ebean_set_deleted((Boolean) o);
                break;
            case 38:
                _ebean_set_updated((Timestamp) o);
                break;
            case 39:
                _ebean_set_created((Timestamp) o);
                break;
            default:
                throw new RuntimeException("Invalid index " + i);
        }
    }

    /**
     * Computes the identity once and caches it in _ebean_identity under the bean's lock: the id
     * when it is non-zero, otherwise a new Object unique to this bean. The cache is never reset,
     * so a bean hashed before it gets an id keeps that Object identity and does not equal a
     * separately loaded bean with the same id.
     */
    private Object _ebean_getIdentity() {
        synchronized (this) {
            if (_ebean_identity != null) {
                return _ebean_identity;
            }
            // 0 is the int default, so it counts as no id yet.
            if (_ebean_get_id() != 0) {
                _ebean_identity = _ebean_get_id();
            } else {
                _ebean_identity = new Object();
            }
            return _ebean_identity;
        }
    }

    /**
     * Beans of exactly the same class are equal when their identities match; two loaded instances
     * of row 5 both have identity 5. A subclass instance never equals a Background because the
     * classes are compared, not assignability.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!getClass().equals(obj.getClass()))
            return false;
        if (obj == this)
            return true;
        return _ebean_getIdentity().equals(((Background)obj)._ebean_getIdentity());
    }

    /**
     * Uses the same cached identity as equals, so equal beans share a hash code and the value does
     * not change once computed.
     */
    @Override
    public int hashCode() {
        return _ebean_getIdentity().hashCode();
    }

    /**
     * Builds new beans through the no-argument constructor, so they start with its defaults.
     */
    @Override
    public Object _ebean_newInstance() {
        return new Background();
    }
}
