/*
 * Persists user accounts through Ebean and gathers the account workflows around them: creation
 * from plain arguments or from a JSON object, partial updates from JSON, soft deletion, paged
 * search, counting, and lookups by username, id or API key. Creation compares the number of
 * activated users with the numOfUsers system property before anything is built. It then saves the
 * row, adds the user to fixed default groups and records a USR_CREATED activity, which needs the
 * saved id. The JSON create, update and delete workflows clear the User and UserGroup server
 * caches on success, because the lookups read through the query cache. Settings and defaults live
 * in JSONB columns that Jackson maps to objects.
 */
package models.users;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.JsonMappedObject;
import com.draradex.core.helpers.NSystem;
import com.draradex.core.helpers.TextHelper;
import com.draradex.core.security.Passwords;
import com.draradex.noms.acls.ACLPermissionCheck;
import com.draradex.noms.acls.ACLRebuildCacheExecutor;
import com.draradex.noms.app.auth.GlobalController;
import com.draradex.noms.app.helpers.ImageHelper;
import com.draradex.noms.app.helpers.NOMSContact;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.ExpressionList;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.RawSql;
import io.ebean.RawSqlBuilder;
import io.ebean.annotation.Cache;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;
import io.ebean.cache.ServerCacheManager;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.acl.UserGroup;
import models.acl.UserGroupCard;
import models.acl.defines.ACLSubject;
import models.system.Activity;
import models.system.SettingProperty;
import models.system.StoredFile;
import models.users.defaults.UserDefaults;

import org.jetbrains.annotations.NotNull;

import play.Logger;
import play.data.validation.Constraints;

@Entity
@Table(name = "users")
@Cache(naturalKey="userid", enableQueryCache=true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends Model {

    private static final Logger.ALogger logger = Logger.of(User.class);
    
    /**
     * Stays 0 until the first save assigns a value. addActivity refuses any user whose id is not
     * positive.
     */
    private @Id @Column(name = "userid") int id;

    /**
     * Still mapped to its column, and createUser sets it from a roleid field in the incoming JSON.
     */
    @Deprecated
    private @Column(name = "roleid") @JsonProperty("roleid") int roleid;

    /**
     * Nullable. create, createUser and updateUser store it lowercased, and the username lookups
     * lowercase their argument, so both sides of a comparison match.
     */
    @Index
    private @Column(length = 64, nullable = true) String username;

    @Index
    private @Column(length = 64, nullable = false) @Constraints.Required @Constraints.Email @JsonProperty("email") String email;

    private @Column(length = 30) @JsonProperty("phone") String phone;

    /**
     * Holds whatever Passwords.createPassword returns for the given text; setPassword is the only
     * way to assign it.
     */
    @JsonIgnore
    private @Column(length = 128) @Constraints.Required @Constraints.MinLength(6) @Constraints.MaxLength(64) String password;

    private @Column(length = 64) String firstname;
    private @Column(length = 64) String lastname;

    private @Column(name = "cmnt", length = 512) String comment;

    private @OneToOne @JoinColumn(name = "profilepic_fileid", referencedColumnName = "fileid") StoredFile profilepic;

    private @Column(length = 2) String lang;

    private @Column boolean apiEnabled;

    /**
     * Indexed because getuserbyAPIKey filters on it.
     */
    private @Index @Column(name = "apikey", length = 64) @JsonIgnore String apikey;

    private @Column(name = "secretSignKey", length = 80) @JsonIgnore String secretSignKey;

    /**
     * Raw text copied unchanged from the ipwhitelist field in updateUser.
     */
    @Lob
    private @Column(name = "ipwhitelist") @JsonIgnore String ipwhitelist;

    /**
     * Cleared by createUser, and by updateUser whenever a non-null password field is sent.
     */
    @Column
    @JsonIgnore
    private boolean needConfig;

    /**
     * Counts against the licence limit: getTotalLicensedUsers counts users that are activated and
     * not deleted.
     */
    @Column(name = "activated")
    private boolean activated;

    /**
     * Soft-delete flag. Most queries filter on deleted=false, but getuserbyid and
     * getAllUsersInSystem do not, so a deleted user can still be loaded by id.
     */
    @JsonIgnore
    @Column(name = "deleted")
    private boolean deleted;

    @JsonIgnore
    @Column(name = "blocked")
    private boolean blocked;

    /**
     * When updateUser receives this exact value as the password, it treats it like an empty
     * password and keeps the stored one.
     */
    public static final String EMPTY_PASSWORD = "e-m-p-t-ypass";
    /**
     * isMainAdmin compares against this ignoring case.
     */
    public static final String ADMIN_USERNAME = "admin";

    /**
     * Written together with newpasskeydate by generateNewPassKey.
     */
    private @Column(length = 128) @JsonIgnore String newpasskey;

    @JsonIgnore
    private Timestamp newpasskeydate;

    private @Column(length = 64) String lastip;

    /**
     * JSONB column mapped to UserSettings. updateUser replaces it wholesale when the calling user
     * has USER_SETTINGS_MOD.
     */
    @DbJsonB
    private @Column(name = "settings") @JsonProperty(value = "settings") UserSettings settings;
    
    @DbJsonB
    private @Column(name = "defaults") UserDefaults defaults;

    @JsonIgnore
    private Timestamp lastlogin;

    /**
     * Group membership. deleteUser walks this list to remove each membership, and groups() turns
     * it into cards.
     */
    @ManyToMany
    @JsonIgnore
    private List<UserGroup> groups;

    /**
     * JPA optimistic-locking version, bumped by each save of the row.
     */
    @JsonIgnore
    private @Version long version;

    @JsonIgnore
    private @WhenModified Timestamp updated;

    @JsonIgnore
    private @WhenCreated Timestamp created;

    /**
     * Sets every flag to false and gives settings, defaults and groups empty objects, so a fresh
     * instance never returns null from those getters.
     */
    public User() {
        this.setApiEnabled(false);
        this.setNeedConfig(false);
        this.setActivated(false);
        this.setDeleted(false);
        this.setBlocked(false);
        this.setSettings(new UserSettings());
        this.setDefaults(new UserDefaults());
        this.setGroups(new ArrayList<>());
    }

    /**
     * Convenience form that records the activity with group id 0.
     */
    public void addActivity(final ActivityAction act, final long toid, final String... params) {
        this.addActivity(act, 0, toid, params);
    }

    /**
     * Builds an Activity from this user, the action's group and target types, and the given ids,
     * then saves it. Throws IllegalArgumentException when id is 0 or negative, which means the
     * user has not been saved yet.
     */
    public void addActivity(final ActivityAction act, final long groupId, final long toid, final String... params) {
        if (this.getId() > 0) {
            Activity activtyObj = new Activity();
            activtyObj.setActtype(act);
            activtyObj.setUser(this);
            activtyObj.setGroupType(act.groupType);
            activtyObj.setGroupId(groupId);
            activtyObj.setToType(act.totype);
            activtyObj.setToid(toid);
            // A null array leaves params unset. A call with no varargs passes an empty array,
            // which stores an empty list.
            if (params != null) {
                ArrayList<String> savedParams = new ArrayList<>();
                Collections.addAll(savedParams, params);
                activtyObj.setParams(savedParams);
            }
            // Logging after save reads the username back through the Activity's user reference.
            activtyObj.save();
            logger.info("Adding activity for: {}, {}:{}", activtyObj.getUser().getUsername(), activtyObj.getActtype(), activtyObj.getParams());
        } else {
            throw new IllegalArgumentException("You can't add activity to unsaved user!");
        }
    }

    /**
     * Returns the non-deleted user whose username equals the lowercased argument, or null when
     * none matches. A null argument throws NullPointerException.
     */
    public static User getuserbyusername(@NotNull String username) {
        return DB.find(User.class).setUseQueryCache(true).where().eq("deleted", false).eq("username", username.toLowerCase()).findOne();
    }

    /**
     * No deleted filter, so soft-deleted users are returned too. updateUser and deleteUser both
     * load through this method.
     */
    public static User getuserbyid(long userid) {
        return DB.find(User.class).setUseQueryCache(true).where().eq("userid", userid).findOne();
    }

    /**
     * Skips deleted users. A user whose keys were regenerated by generateNewApiKeys no longer
     * matches the previous key.
     */
    public static User getuserbyAPIKey(String apikey) {
        return DB.find(User.class).setUseQueryCache(true).where().eq("deleted", false).eq("apikey", apikey).findOne();
    }

    /**
     * Adds default.jpg from the configuration directory as a StoredFile labelled PROFILEIMAGE. It
     * is called each time a user needs the default picture.
     */
    @NotNull
    private static StoredFile createDefaultPorfile() throws Exception {
        File fileObj = new File(FileHelper.combine(FileHelper.getConfDir(), "default.jpg"));
        return StoredFile.addFile(fileObj, "default.jpg", StoredFileLabel.PROFILEIMAGE, "Default Image", false);
    }

    /**
     * Throws when the activated, non-deleted count has reached the limit. With numOfUsers=10, ten
     * activated users throw and nine pass. Integer.parseInt throws NumberFormatException when the
     * property is absent or not numeric.
     */
    private static void checkLicense() throws Exception {
        int numOfUsers = Integer.parseInt(System.getProperty("numOfUsers"));
        if (User.getTotalLicensedUsers() >= numOfUsers) {
            throw new Exception("You can't create new user, since you don't have enough licenses (Licenses for users: "
                    + numOfUsers + ") contact Example Corp for help!");
        }
    }
    /**
     * The same comparison, inverted: true while the count is below the limit. It ignores this
     * instance's own state, so updateUser calls it only for users who are not yet activated.
     */
    public boolean canActivate() {
        int numOfUsers = Integer.parseInt(System.getProperty("numOfUsers"));
        return !(User.getTotalLicensedUsers() >= numOfUsers);
    }

    /**
     * Lowercases username and email, so a null in either throws NullPointerException. It checks
     * the licence, then saves the user with language en and with the given picture or a default
     * one. The user is left inactive. After the default groups are added, the user is reloaded by
     * id, and the creation activity is recorded last because it needs the saved id.
     */
    @NotNull
    public static User create(String username, String email, String password,
                              String firstname, String lastname, String phone,
                              StoredFile profile, String comment, boolean rebuildACL) throws Exception {
        email = email.toLowerCase();
        username = username.toLowerCase();
        logger.info("Creating a new user {} email: {}", username, email);
        checkLicense();

        User user = new models.users.User();
        user.setUsername(username);
        user.setEmail(email);
        user.setPassword(password);
        user.setFirstname(firstname);
        user.setLastname(lastname);
        user.setPhone(phone);
        user.setLang("en");
        user.setComment(comment);
        // With a null profile a default picture is created, because setProfilepic needs a non-null
        // file.
        if (profile == null) {
            user.setProfilepic(createDefaultPorfile());
        } else {
            user.setProfilepic(profile);
        }
        user.setSettings(new UserSettings());
        user.setDefaults(new UserDefaults());
        // Must come before addUserToDefaultGroups and addActivity, which both need the generated
        // id.
        user.save();
        addUserToDefaultGroups(user, rebuildACL);
        user = User.getuserbyid(user.getId());
        user.addActivity(ActivityAction.USR_CREATED, 0, user.getId());
        logger.info("Finished creating user.");
        return user;
    }

    /**
     * Adds the user to fixed groups by name. The B2Output group is added only while
     * GlobalController.hasb2Win() is true. rebuildACL is passed to every addUserToGroup call; when
     * it is false, rebuildUserToDefaultGroupsACL rebuilds the cache for the same groups.
     */
    public static void addUserToDefaultGroups(User user, boolean rebuildACL) {
        UserGroup.addUserToGroup("All Users", user, rebuildACL);
        if (GlobalController.hasb2Win())
            UserGroup.addUserToGroup("B2Output - Base", user, rebuildACL);
        UserGroup.addUserToGroup("B2Data Reports - Print", user, rebuildACL);
    }
    
    /**
     * Must list the same groups, under the same hasb2Win condition, as addUserToDefaultGroups for
     * its rebuild to cover every group a user was added to.
     */
    public static void rebuildUserToDefaultGroupsACL() {
        ACLRebuildCacheExecutor.rebuildCacheForGroupByName("All Users");
        if (GlobalController.hasb2Win())
            ACLRebuildCacheExecutor.rebuildCacheForGroupByName("B2Output - Base");
        ACLRebuildCacheExecutor.rebuildCacheForGroupByName("B2Data Reports - Print");
    }
    
    /**
     * True when no non-deleted user has the lowercased name, so a soft-deleted user's name can be
     * taken again.
     */
    public static boolean is_username_available(String username){
        ExpressionList<User> query = DB.find(User.class).where().eq("deleted", false).eq("username", username.toLowerCase());
        return !(query.findCount() > 0);
    }


    public Timestamp getNewpasskeydate() {
        return newpasskeydate;
    }

    public void setNewpasskeydate(Timestamp newpasskeydate) {
        this.newpasskeydate = newpasskeydate;
    }

    /**
     * Builds a user from JSON and sets only the fields that are present and non-null; lang
     * defaults to en. A missing, null or empty password throws before anything is saved. After the
     * save, the listed groups and the default groups are added with an ACL rebuild, then the
     * creation activity is logged. Any exception is logged and rethrown, which skips the cache
     * clearing at the end.
     */
    @NotNull
    public static User createUser(ObjectNode userObj) throws Exception {
        logger.info("Creating new user ...");
        // Runs before any field is read, so the call fails once the limit is reached, even if the
        // JSON would leave the new user inactive.
        checkLicense();

        User newUser = new User();
        try {
            /* General Details */
            if (userObj.hasNonNull("username")) {
                newUser.setUsername(userObj.get("username").asText().toLowerCase());
            }
            if (userObj.hasNonNull("firstname")) {
                newUser.setFirstname(userObj.get("firstname").asText());
            }
            if (userObj.hasNonNull("lastname")) {
                newUser.setLastname(userObj.get("lastname").asText());
            }
            if (userObj.hasNonNull("phone")) {
                newUser.setPhone(userObj.get("phone").asText());
            }
            if (userObj.hasNonNull("email")) {
                String email = userObj.get("email").asText().toLowerCase();
                newUser.setEmail(email);
            }
            if (userObj.hasNonNull("roleid")) {
                newUser.setRoleid(userObj.get("roleid").asInt());
            }
            if (userObj.hasNonNull("lang")) {
                newUser.setLang(userObj.get("lang").asText());
            } else {
                newUser.setLang("en");
            }

            /* Profile Image */
            if (userObj.hasNonNull("profilepic")) {
                if (userObj.get("profilepic").hasNonNull("id")) {
                    long fileid = userObj.get("profilepic").get("id").asLong();
                    StoredFile storedFile = StoredFile.getbyid(fileid);
                    if (storedFile != null) {
                        newUser.setProfilepic(storedFile);
                        logger.info("Profile - file was updated successfully, fileid: " + fileid);
                    } else {
                        newUser.setProfilepic(createDefaultPorfile());
                    }
                } else {
                    logger.error("Profile file is invalid!!");
                }
            } else {
                newUser.setProfilepic(createDefaultPorfile());
            }

            // Activating needs a free licence. When the field is absent, the user stays inactive
            // from the constructor default.
            if (userObj.hasNonNull("activated")) {
                if (userObj.get("activated").asBoolean()){
                   if (!newUser.canActivate()) {
                       throw new Exception("You can't activate this user, you don't have any licenses.");
                   }
                   newUser.setActivated(true);
                } else {
                    newUser.setActivated(false);
                }
            }
            
            if (userObj.hasNonNull("blocked")) {
                newUser.setBlocked(userObj.get("blocked").asBoolean());
            }
            /* Comment */
            if (userObj.hasNonNull("comment")) {
                newUser.setComment(userObj.get("comment").asText());
            }

            /* Password */
            if (userObj.hasNonNull("password")) {
                String newPassword = userObj.get("password").asText();
                if (!newPassword.isEmpty()) {
                    newUser.setPassword(newPassword);
                } else {
                    throw new Exception("Password empty");
                }
            } else {
                throw new Exception("Password empty");
            }

            newUser.setNeedConfig(false);
            // This save supplies the id that group membership and the activity need.
            newUser.save();

            // Each element is expected to be an object whose id names a UserGroup. The group is
            // looked up by that id and joined by name with an ACL rebuild.
            if (userObj.hasNonNull("groups")){
                JsonNode groupsIDs = userObj.get("groups");
                for(JsonNode groupObject : groupsIDs){
                    String groupID = groupObject.hasNonNull("id") ? groupObject.get("id").asText() : null;
                    UserGroup group = UserGroup.getbyid(groupID);
                    UserGroup.addUserToGroup(group.getName(), newUser, true);
                }
            }
            
            addUserToDefaultGroups(newUser, true);

            newUser.addActivity(ActivityAction.USR_CREATED, 0, newUser.getId());
            logger.info("Finished Creating user, id: '" + newUser.getId() + "'.");
        } catch (Exception e) {
            logger.error("Exception while creating user: " + e.getMessage(), e);
            throw e;
        }
        // Reached only on success, because the catch block rethrows.
        User.clearCaches();
        return newUser;
    }

    /**
     * Applies a partial update from JSON to the stored user with the given id; fields that are
     * absent or null keep their values. runUser is used only for the permission checks on settings
     * and defaults. All changes are written by one save near the end, except in the branch that
     * resets the picture.
     */
    public static User updateUser(User runUser, int userid, JsonNode userObj) throws Exception {
        logger.info("Updating user: " + userid + " ...");

        User dbUser = User.getuserbyid(userid);
        /* Updating Details */
        try {
            /* General Details */
            if (userObj.hasNonNull("username")) {
                // The new name is lowercased and set without checking whether it is available.
                dbUser.setUsername(userObj.get("username").asText().toLowerCase());
            }
            if (userObj.hasNonNull("firstname")) {
                dbUser.setFirstname(userObj.get("firstname").asText());
            }
            if (userObj.hasNonNull("lastname")) {
                dbUser.setLastname(userObj.get("lastname").asText());
            }
            if (userObj.hasNonNull("email")) {
                String email = userObj.get("email").asText().toLowerCase();
                dbUser.setEmail(email);
            }
            if (userObj.hasNonNull("phone")) {
                dbUser.setPhone(userObj.get("phone").asText());
            }
            if (userObj.hasNonNull("lang")) {
                dbUser.setLang(userObj.get("lang").asText());
            }
            
            if (userObj.hasNonNull("activated")) {
                if (userObj.get("activated").asBoolean()){
                   // Only a user who is not yet activated needs a new licence, so re-sending
                   // activated=true for an active user never fails here.
                   if (!dbUser.isActivated() && !dbUser.canActivate()) {
                       throw new Exception("You can't activate this user, you don't have any licenses.");
                   }
                   dbUser.setActivated(true);
                } else {
                    dbUser.setActivated(false);
                }
            }
            if (userObj.hasNonNull("blocked")) {
                dbUser.setBlocked(userObj.get("blocked").asBoolean());
            }
            /* Comment */
            if (userObj.hasNonNull("comment")) {
                dbUser.setComment(userObj.get("comment").asText());
            }

            // Kept so the replaced file can be deleted after the new reference has been saved.
            StoredFile OldProfileFile = dbUser.getProfilepic();
            boolean profileReplaced = false;
            /* Profile Image */
            if (userObj.hasNonNull("profilepic")) {
                if (userObj.get("profilepic").hasNonNull("id")) {
                    long fileid = userObj.get("profilepic").get("id").asLong();
                    // Sending the current picture's id changes nothing. A different file must have
                    // an image extension, or the update throws before anything is saved.
                    if (OldProfileFile == null || fileid != OldProfileFile.getId()) {
                        StoredFile storedFile = StoredFile.getbyid(fileid);
                        if (!ImageHelper.isImageFromExt(storedFile.getExt())) {
                            throw new Exception("Image Extinsion '" + storedFile.getExt() + "' is not supported!");
                        }
                        dbUser.setProfilepic(storedFile);
                        profileReplaced = true;
                        logger.info("Profile - file was updated successfully, fileid: " + fileid);
                    }
                } else {
                    logger.error("Profile file is invalid!!");
                }
            } else if (userObj.has("profilepic")) {
                if (OldProfileFile != null) {
                    dbUser.setProfilepic(User.createDefaultPorfile());
                    dbUser.save();
                    OldProfileFile.deleteFile();
                    logger.info("Profile file has been deleted!");
                }
            }

            /* Password */
            if (userObj.hasNonNull("password")) {
                dbUser.setNeedConfig(false);
                String newPassword = userObj.get("password").asText();
                if (!newPassword.isEmpty() && !newPassword.equals(EMPTY_PASSWORD)) {
                    logger.info("Changing password for: " + userid + " ...");
                    dbUser.setPassword(newPassword);
                }
            }

            if (userObj.hasNonNull("ipwhitelist")) {
                dbUser.setIpwhitelist(userObj.get("ipwhitelist").asText());
            }

            // Enabling API access also marks the user activated. Disabling it leaves activated
            // unchanged.
            if (userObj.hasNonNull("apiEnabled")) {
                dbUser.setApiEnabled(userObj.get("apiEnabled").asBoolean());
                if (dbUser.isApiEnabled()) {
                    dbUser.setActivated(true);
                }
            }

            // Without the permission, settings are left exactly as stored. With it, a settings
            // node replaces the object and then initData is called with the same node; a missing
            // node only fills in a null settings object.
            if (ACLPermissionCheck.permSystemCheck(runUser, ACLSubject.USER_SETTINGS_MOD, true)) {
                if (userObj.hasNonNull("settings")) {
                    dbUser.setSettingsJson(userObj.get("settings"));
                    dbUser.getSettings().initData(userObj.get("settings"));
                } else {
                    if (dbUser.getSettings() == null)
                        dbUser.setSettings(new UserSettings());
                }
            }

            // Works like the settings block under USER_DEFAULTS_MOD, but defaults get no initData
            // call after mapping.
            if (ACLPermissionCheck.permSystemCheck(runUser, ACLSubject.USER_DEFAULTS_MOD, true)) {
                if (userObj.hasNonNull("defaults")) {
                    dbUser.setDefaultsJson(userObj.get("defaults"));
                } else {
                    if (dbUser.getDefaults() == null)
                        dbUser.setDefaults(new UserDefaults());
                }
            }
            
            dbUser.save();
            // The old file is deleted only after save, so a failed save leaves the previous
            // picture in place.
            if (profileReplaced && OldProfileFile != null) {
                OldProfileFile.deleteFile();
            }

            logger.info("Finished Updating user: " + userid + ".");
        } catch (Exception e) {
            logger.error("Exception while updating user: " + userid + ": " + e.getMessage(), e);
            throw e;
        }
        User.clearCaches();
        return dbUser;
    }

    /**
     * Soft delete: removes each group membership, sets deleted, saves and clears the caches. The
     * row remains and can still be loaded with getuserbyid. The user no longer counts toward
     * licences, because the count skips deleted users.
     */
    public static void deleteUser(int userid) {
        logger.info("Deleting user: " + userid + " ...");
        User user = User.getuserbyid(userid);
        for (UserGroup group : user.getGroups()){
            UserGroup.deleteUserFromGroup(user, group);
        }
        user.setDeleted(true);
        user.save();
        User.clearCaches();
        logger.info("Finished Deleting user: " + userid + ".");

    }

    /**
     * Joins the first and last name with a space. Java string concatenation turns a null part into
     * the text null.
     */
    @JsonProperty("displayName")
    public String getDisplayName() {
        return this.getFirstname() + " " + this.getLastname();
    }

    /**
     * Uses the picture's thumbnail, or AppConfig.defaultImage when no picture is linked.
     */
    @JsonProperty("profileThumbnail")
    public String getProfileThumbnail() {
        if (this.getProfilepic() != null) {
            return this.getProfilepic().thumbnail();
        } else {
            return AppConfig.defaultImage;
        }
    }

    /**
     * Returns a page of non-deleted users; search and sortBy must be non-null. A non-empty search
     * matches case-insensitive substrings of username, first name, last name or email, plus an
     * exact userid when the text is an integer. Pages start at 1: page 3 with pagelimit 20 starts
     * at row 40.
     */
    public static PagedList<User> getPage(String search, int page, int pagelimit, String sortBy, OrderDir orderDir) {
        Query<User> q = DB.createQuery(User.class);
        Junction<User> junction = q.where().conjunction();
        junction.add(Expr.eq("deleted", false));
        if (!search.isEmpty()) {
            // The disjunction sits inside the conjunction, so a row needs deleted=false and at
            // least one search match.
            Junction<User> searchJunction = junction.disjunction();
            if (TextHelper.isInteger(search)) {
                searchJunction.add(Expr.eq("userid", search));
            }
            searchJunction.add(Expr.icontains("username", search));
            searchJunction.add(Expr.icontains("firstname", search));
            searchJunction.add(Expr.icontains("lastname", search));
            searchJunction.add(Expr.icontains("email", search));
        }
        // Any sortBy other than userid is used as the order property. userid adds no explicit
        // order.
        if (!sortBy.equals("userid")) {
            if (orderDir.equals(OrderDir.ASC)) {
                q.order().asc(sortBy);
            } else {
                q.order().desc(sortBy);
            }
        }
        return q.setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit).findPagedList();
    }

    /**
     * Same paging as getPage, but returns UserCard rows from raw SQL: id, username, full name and
     * picture file id. The search does not match userid. fromGroup keeps only members of that
     * group id and excludeGroup removes them; both can apply at once. sortBy is prefixed with u.
     * and used as a column name.
     */
    public static PagedList<UserCard> getPageGroup(String search, int page, int pagelimit, String sortBy, OrderDir orderDir, String fromGroup, String excludeGroup) {
        String sql = ""
                + " SELECT u.userid AS id, u.username AS userName, concat(u.firstname, ' ', u.lastname) AS name, u.profilepic_fileid AS profileImgId "
                + " FROM users AS u";
        // The raw SELECT column aliases are what RawSqlBuilder maps onto UserCard properties.
        RawSql rawSql = RawSqlBuilder.parse(sql).create();
        Query<UserCard> query = DB.find(UserCard.class);
        Junction<UserCard> junction = query.setRawSql(rawSql).where().conjunction();
        junction.add(Expr.eq("u.deleted", false));
        if (fromGroup != null) {
            junction.add(Expr.raw("u.userid IN (SELECT users_userid FROM users_user_groups WHERE user_groups_id = ?)", fromGroup));
        }
        if (excludeGroup != null) {
            junction.add(Expr.raw("u.userid NOT IN (SELECT users_userid FROM users_user_groups WHERE user_groups_id = ?)", excludeGroup));
        }
        if (!search.isEmpty()) {
            Junction<UserCard> searchJunction = junction.disjunction();
            searchJunction.add(Expr.icontains("u.username", search));
            searchJunction.add(Expr.icontains("u.firstname", search));
            searchJunction.add(Expr.icontains("u.lastname", search));
            searchJunction.add(Expr.icontains("u.email", search));
        }
        if (!sortBy.equals("userid")) {
            if (orderDir.equals(OrderDir.ASC)) {
                query.order().asc("u." + sortBy);
            } else {
                query.order().desc("u." + sortBy);
            }
        }
        return query.setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit).findPagedList();
    }

    /**
     * Excludes deleted users, while getAllUsersInSystem below returns every row.
     */
    public static List<User> allUsers() {
        return DB.find(User.class).where().eq("deleted", false).findList();
    }

    public static List<User> getAllUsersInSystem() {
        return DB.find(User.class).findList();
    }

    /**
     * Returns at most 50 activated, non-deleted users, with the earliest lastlogin first.
     */
    public static List<User> getActivatedLastLogin() {
        return DB.find(User.class).where().eq("deleted", false).eq("activated", true)
                .order("lastlogin ASC")
                .setFirstRow(0)
                .setMaxRows(50)
                .findPagedList().getList();
    }

    public static int getTotalUsers() {
        return DB.find(User.class).where().eq("deleted", false).findCount();
    }
    /**
     * This is the count that checkLicense and canActivate compare with numOfUsers.
     */
    public static int getTotalLicensedUsers() {
        return DB.find(User.class).where().eq("deleted", false).eq("activated", true).findCount();
    }

    /**
     * Passes sortBy id, which is not userid, so getPage orders by id ascending. Each user becomes
     * a contact of type user.
     */
    public static List<NOMSContact> getContactsList(int page, int limit, String searchStr) {
        List<NOMSContact> returnList = new ArrayList<>();
        PagedList<User> contacts = User.getPage(searchStr, page, limit, "id", OrderDir.ASC);
        List<User> listall = contacts.getList();
        for (User user : listall) {
            returnList.add(User.ObjectToContact(user));
        }
        return returnList;
    }

    public static NOMSContact ObjectToContact(User contact) {
        return new NOMSContact(contact.getId(), contact.getDisplayName(), "user", contact.getEmail());
    }

    /**
     * Same fields as ObjectToContact but typed custom.
     */
    @JsonIgnore
    public NOMSContact getCustomContact() {
        return new NOMSContact(this.getId(), this.getDisplayName(), "custom", this.getEmail());
    }

    /**
     * On any exception it prints the stack trace and returns an empty string instead of throwing,
     * so generateNewApiKeys can store an empty key.
     */
    @JsonIgnore
    public static String generateNewSecretKey() {
        try {
            return NSystem.getRandomIdentifier(64);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @JsonIgnore
    public static String generateNewApiKey() {
        try {
            return NSystem.getRandomIdentifier(32);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first online client, or null when the user has none.
     */
    @JsonIgnore
    public UserClient getOnlineClient() {
        List<UserClient> clients = UserClient.getUserOnlineClients(getId());
        return !clients.isEmpty() ? clients.get(0) : null;
    }

    @JsonIgnore
    public List<UserClient> getClients() {
        return UserClient.getUserClients(getId());
    }

    /**
     * Membership is checked by the group's fixed name, so renaming that group changes the result.
     */
    @JsonIgnore
    public boolean inAdminGroup() {
        return UserGroup.userInGroup("Administrators", this);
    }
    
    @JsonIgnore
    public boolean inDemoGroup() {
        return UserGroup.userInGroup("Demo Developers", this);
    }

    @JsonIgnore
    public boolean isDeveloper() {
        return UserGroup.userInGroup("B2Data - Developers", this);
    }

    @JsonIgnore
    public List<UserGroupCard> groups() {
        return this.getGroups().stream()
                .map(group -> new UserGroupCard(group, group.isSystem()))
                .collect(Collectors.toList());
    }

    /**
     * A null or empty username logs a warning and returns false instead of throwing.
     */
    @JsonIgnore
    public boolean isMainAdmin() {
        String userName = this.getUsername();
        if (userName != null && !userName.isEmpty()) {
            return userName.equalsIgnoreCase(User.ADMIN_USERNAME);
        }
        logger.warn("User {}, has an empty userName", this.getId());
        return false;
    }

    public UserSettings getSettings() {
        return settings;
    }

    public void setSettings(UserSettings settingsObj) {
        this.settings = settingsObj;
    }

    /**
     * Replaces settings with a new object built from the JSON tree. A JsonProcessingException
     * propagates to updateUser and fails the whole update before save.
     */
    private void setSettingsJson(JsonNode settingsObj) throws JsonProcessingException {
        UserSettings settingsObject = JsonMappedObject.getMapper().treeToValue(settingsObj, UserSettings.class);
        this.setSettings(settingsObject);
    }

    private void setDefaultsJson(JsonNode defaultsJson) throws JsonProcessingException {
        UserDefaults defaultsObject = JsonMappedObject.getMapper().treeToValue(defaultsJson, UserDefaults.class);
        this.setDefaults(defaultsObject);
    }

    /**
     * When Passwords.createPassword throws, the error is only logged and the field keeps its
     * previous value, so the caller is not told that the password did not change.
     */
    public void setPassword(String password) {

        try {
            this.password = Passwords.createPassword(password);
        } catch (Exception ex) {
            logger.error("User setPassword() - " + ex.getMessage());
        }

    }

    /**
     * Sets a new reset key and the current time, saves both, and returns the key. Any exception
     * returns an empty string; if save was the step that failed, the fields are set but not
     * persisted.
     */
    public String generateNewPassKey() {
        try {
            Date date = new Date();
            String hash = NSystem.getRandomIdentifier(128);

            this.setNewpasskey(hash);
            this.setNewpasskeydate(new Timestamp(date.getTime()));
            this.save();
            return hash;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Enables API access and replaces both keys, saving at once. This method does not change
     * activated.
     */
    public void generateNewApiKeys() {
        String secretKey = generateNewSecretKey();
        String apikey = generateNewApiKey();
        this.setApiEnabled(true);
        this.setSecretSignKey(secretKey);
        this.setApikey(apikey);
        this.save();
        logger.info("User - " + this.username + " Generated a new apikeys.");
    }

    /**
     * A user value of default defers to the SendMode setting when it exists and has a value;
     * otherwise the user's own value is returned. For example, default with no SendMode setting
     * stays default. settings must be non-null.
     */
    public String getSendType() {
        String sendType = this.settings.getSendType();
        if (sendType.equals("default") && 
            SettingProperty.getSettingsObject("SendMode") != null &&
            SettingProperty.getSettingsObject("SendMode").getValue() != null
            ) {
            sendType = SettingProperty.getSettingsObject("SendMode").getValue();
        }
        return sendType;
    }

    /**
     * A user send type of default defers to the SendClientOpen setting and returns false when it
     * is absent. Any other send type uses the user's mailClientOpen flag.
     */
    public boolean getMailClientMode() {
        if (this.getSettings().getSendType().equals("default")) {
            if (SettingProperty.getSettingsObject("SendClientOpen") != null) {
                return SettingProperty.getSettingsBoolean("SendClientOpen");
            } else {
                return false;
            }
        } else {
            return this.getSettings().isMailClientOpen();
        }
    }

    /**
     * Clears every cache Ebean keeps for User and UserGroup, so later lookups, which use the query
     * cache, read fresh rows.
     */
    public static void clearCaches() {
        ServerCacheManager serverCacheManager = DB.cacheManager();
        serverCacheManager.clear(User.class);
        serverCacheManager.clear(UserGroup.class);
    }

    @Override
    public String toString() {
        return "{ID: " + this.getId() + ", Username: " + this.getUsername() + "}";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Deprecated
    public int getRoleid() {
        return roleid;
    }

    @Deprecated
    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public boolean isNeedConfig() {
        return needConfig;
    }

    public void setNeedConfig(boolean needConfig) {
        this.needConfig = needConfig;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getNewpasskey() {
        return newpasskey;
    }

    public void setNewpasskey(String newpasskey) {
        this.newpasskey = newpasskey;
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

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLastip() {
        return lastip;
    }

    public void setLastip(String lastip) {
        this.lastip = lastip;
    }

    public Timestamp getLastlogin() {
        return lastlogin;
    }

    public void setLastlogin(Timestamp lastlogin) {
        this.lastlogin = lastlogin;
    }

    public StoredFile getProfilepic() {
        return profilepic;
    }

    /**
     * Labels the file PROFILEIMAGE and saves it before linking it. The argument must be non-null,
     * otherwise setLabel throws NullPointerException.
     */
    public void setProfilepic(StoredFile profilepic) {
        profilepic.setLabel(StoredFileLabel.PROFILEIMAGE);
        profilepic.save();
        this.profilepic = profilepic;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getSecretSignKey() {
        return secretSignKey;
    }

    public void setSecretSignKey(String secretSignKey) {
        this.secretSignKey = secretSignKey;
    }

    public String getIpwhitelist() {
        return ipwhitelist;
    }

    public void setIpwhitelist(String ipwhitelist) {
        this.ipwhitelist = ipwhitelist;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isApiEnabled() {
        return apiEnabled;
    }

    public void setApiEnabled(boolean apiEnabled) {
        this.apiEnabled = apiEnabled;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Returns the live membership list. create, createUser and deleteUser change membership
     * through UserGroup methods rather than through this list.
     */
    public List<UserGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<UserGroup> groups) {
        this.groups = groups;
    }

    public UserDefaults getDefaults() {
        return defaults;
    }

    public void setDefaults(UserDefaults defaults) {
        this.defaults = defaults;
    }
    
    
}
