/*
 * Creates and maintains ACL permissions. createSystemPermission builds the system container and
 * grants an admin group every SYSTEM subject except B2DATA_DEV. createInputServerPermission and
 * createReportPermission build per-object containers by copying matching permissions from the
 * system container or the report's input-server container, then covering the creating user.
 * addNewPermissionSubject and addPermissionToAType add a subject to every container of a type,
 * optionally its parent types as well, and rebuildMissing does this for all non-deprecated types
 * and then clears the caches. After saving, each path asks ACLRebuildCacheExecutor to rebuild the
 * caches of the containers it touched.
 */
package com.draradex.noms.acls;

import com.draradex.core.helpers.TextHelper;

import java.util.ArrayList;
import java.util.List;

import models.Company;
import models.acl.ACLContainer;
import models.acl.ACLMapper;
import models.acl.ACLPermission;
import models.acl.UserGroup;
import models.acl.defines.ACLObjectType;
import models.acl.defines.ACLPermType;
import models.acl.defines.ACLSubject;
import models.reports.Report;
import models.system.InputServer;
import models.system.db.DBConnection;
import models.system.db.DBSchema;
import models.users.User;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACLPermissionCreator {
  private final static Logger log = LoggerFactory.getLogger(ACLPermissionCreator.class);

  /**
   * With reBuild false, nothing is created or rebuilt.
   */
  public static void createSystemPermission(User user, UserGroup adminGroup, boolean reBuild) {
    ACLObjectType objectType = ACLObjectType.SYSTEM;
    ACLContainer newACL = ACLContainer.getSystemDefault();
    if (reBuild) {
      log.info("ACLContainer - Creating system default permissions ...");
      
      // An existing system container is reused; the loop below saves new permissions into it in
      // either case.
      if (newACL == null) {
        // Object id 0 is the same id createInputServerPermission uses to look up the SYSTEM
        // container.
        newACL = new ACLContainer(user, objectType, 0, "System Permission");
        newACL.setCreatedBy(user);
        newACL.save();

        log.info("Created system ACL: {}", newACL);
      }

      List<ACLSubject> subjectsAll = objectType.getSubjects(true, true);
      for (ACLSubject subject : subjectsAll) {
        // B2DATA_DEV is never granted to the admin group here, and rebuildMissing skips it too.
        if (!subject.equals(ACLSubject.B2DATA_DEV)) {
          ACLPermission newPermission = new ACLPermission(newACL, adminGroup, subject, ACLPermType.ALLOW, true);
          newPermission.save();
          log.debug("- Created perm: {}", newPermission);
        }
      }
      newACL.save();

      log.info("Finished creating system default permissions: {}.", newACL);
      // The container is reloaded from the database before its cache is rebuilt.
      newACL.refresh();

      ///Rebuild Cache ...
      ACLRebuildCacheExecutor.reBuildCache(
              1, 1, newACL, null, null);
    }
    
  }
  
  public static void rebuildMissing(UserGroup adminGroup) throws InterruptedException {
    long startTime = TextHelper.startTime();
    log.info("Rebuilding missing subjects ...");

    // Each addPermissionToAType call passes buildCache false, so no container is rebuilt one at a
    // time; a single rebuildAllCached follows.
    for (ACLObjectType objectType : ACLObjectType.nonDeprecatedValues()) {
      for (ACLSubject subject : objectType.getSubjects(false, true)) {
        if (!subject.equals(ACLSubject.B2DATA_DEV))
          ACLPermissionCreator.addPermissionToAType(objectType, subject, adminGroup, true, false);
      }
    }
    
    // Cached rows are rebuilt first, then the in-memory check cache and Ebean caches are cleared,
    // so later checks load the new permissions.
    ACLRebuildCacheExecutor.rebuildAllCached();
    ACLPermissionCheck.cleanUp();

    log.info("Finished rebuilding. (Took: {}).", TextHelper.endTime(startTime));
  }

  /**
   * Creates a new ACL container copying the permissions of the given container,
   * and grants the user access to every subject not already covered.
   */
  @NotNull
  private static ACLContainer createInheritedFrom(
      ACLContainer inheritFrom,
      @NotNull ACLObjectType newObjectType, int objectId, String display, User user) {

    log.info("Creating ACL for type {} ObjectId {}, Inherit from: {} ...", 
          newObjectType.getValue(),
          objectId, inheritFrom
    );


    // The container is saved first so the permissions created below can refer to it.
    ACLContainer newACL = new ACLContainer(user, newObjectType, objectId, display);
    newACL.setCreatedBy(user);
    newACL.save();

    List<ACLSubject> subjectsAll = newObjectType.getSubjects(true, true);
    for (ACLSubject subject : subjectsAll) {
      boolean userIsAdded = false;
      // For each subject of the new type, every source permission is scanned and each one on that
      // subject is copied, so the work grows as subjects times source permissions.
      for (ACLPermission permission : inheritFrom.getPermissions()
      ) {
        if (permission.getSubject().equals(subject)) {
          ACLPermission newPerm = new ACLPermission(newACL, permission);
          newPerm.save();

            if (newPerm.getUser() != null && newPerm.getUser().getId() == user.getId()) {
              userIsAdded = true;
            }
            // An inherited admin-group permission counts as covering the user only when the user
            // is in the admin group.
            if (newPerm.getGroup() != null && newPerm.getGroup().isAdmin()) {
              if (user.inAdminGroup()) {
                userIsAdded = true;
                log.debug("- Skipping adding admin to {} ", newPerm);
              }
            }
          newACL.getPermissions().add(newPerm);
          log.debug("- Adding subject {} ", permission);
        }
      }
      // When no copied permission covers the user, the user gets a direct ALLOW. For example, if
      // only a non-admin group's permission was copied for a subject, the user receives a personal
      // ALLOW on it.
      if (!userIsAdded) {
        ACLPermission newPerm = new ACLPermission(newACL, user, subject, ACLPermType.ALLOW);
        newPerm.save();
        newACL.getPermissions().add(newPerm);
        log.debug("- Adding subject {} ", newPerm);
      }
    }

    newACL.save();
    log.info("Finished Created ACL {}", newACL.getId());
    return newACL;
  }


  public static boolean addNewPermissionSubject(ACLObjectType toType, ACLSubject subject, UserGroup userGroup, boolean addToParent) {
    if (addToParent && toType.getParent() != null) {
      // Parent types are handled first and recursively; their result does not affect this method's
      // return value.
      addNewPermissionSubject(toType.getParent(), subject, userGroup, true);
    }

    List<ACLContainer> aclContainers = ACLContainer.getAllByType(toType);
    int total = 0;

    int index = 0;
    for (ACLContainer aclContainer : aclContainers
    ) {
      List<ACLPermission> permissionsFound = aclContainer.getPermissionsBySubject(subject);
      // A permission is added only to containers with no permission at all on the subject.
      // addPermissionToAType instead checks for this particular group.
      if (permissionsFound.size() == 0) {
        // The index counts only containers that receive a permission, and it is passed to
        // reBuildCache along with the full container count.
        index++;
        ///Doesn't find permissions let's add ...
        ACLPermission newPerm = new ACLPermission(aclContainer, userGroup, subject, ACLPermType.ALLOW, true);
        newPerm.save();
        aclContainer.getPermissions().add(newPerm);

        ///Rebuild Cache ...
        ACLRebuildCacheExecutor.reBuildCache(index, aclContainers.size(), aclContainer, null, null);

        log.info("AddNewPermission {}.{} To: {} finished.", toType.getValue(), subject.getValue(), aclContainer);
        total++;
      }
    }

    log.info("Finished checking Subject {}.{}, (Total Added: {}).",
        toType.getValue(), subject, total);
    return total > 0;
  }

  public static boolean addPermissionToAType(ACLObjectType toType, ACLSubject subject, UserGroup userGroup,
                                             boolean addToParent, boolean buildCache) {
    int total = 0;

    if (addToParent && toType.getParent() != null) {
      // Parent types add at most 1 to total, so the method returns true when this type or any
      // parent type gained a permission.
      total += addPermissionToAType(toType.getParent(), subject, userGroup, true, buildCache) ? 1 : 0;
    }
    List<ACLContainer> aclContainers = ACLContainer.getAllByType(toType);
    for (ACLContainer aclContainer : aclContainers
         ) {
      boolean permAlreadyExists = false;
      List<ACLPermission> permisionsFound = aclContainer.getPermissionsBySubject(subject);
      for (ACLPermission permission : permisionsFound
           ) {
        // Only a permission for the same group, matched by id, counts as existing. User
        // permissions or another group's permission on the subject still lead to a new group
        // permission.
        if (permission.getGroup() != null &&
            permission.getGroup().getId().equals(userGroup.getId())) {
          permAlreadyExists = true;
          break;
        }
      }

      if (!permAlreadyExists) {
        ///Doesn't find permissions let's add ...
        ACLPermission newPerm = new ACLPermission(aclContainer, userGroup, subject, ACLPermType.ALLOW, true);
        newPerm.save();
        aclContainer.getPermissions().add(newPerm);

        // Passing buildCache false lets callers batch the rebuild, as rebuildMissing does.
        if (buildCache) {
          ///Rebuild Cache ...
          ACLRebuildCacheExecutor.reBuildCache(1, 1, aclContainer, null, null);
        }

        log.debug("addPermissionToAType {}.{} To: {} finished.", toType.getValue(), subject.getValue(), aclContainer);
        total++;
      }
    }

    if (total > 0) {
      log.debug("Finished addPermissionToAType Subject {}.{}, (Total Added: {}).",
          toType.getValue(), subject, total);
      return true;
    } else return false;
  }

  /**
   * When a new InputServer Created, this function will create the default
   * permission for it (ACL) and read the defaults from SYSTEM
   * @param inputServer InputServer object that have SYSTEM ACL
   */
  public static InputServer createInputServerPermission(@NotNull InputServer inputServer, User activatedUser) {
    ACLContainer systemACLContainer = ACLContainer.getACLContainer(ACLObjectType.SYSTEM, 0);
    
    ACLContainer inputServerACL = inputServer.getAcl();
    // An input server that already has an ACL is returned unchanged, with no container created and
    // no cache rebuilt.
    if (inputServerACL == null) {
      log.info("Creating ACL for input Server {} ...", inputServer.getHostname());

      inputServerACL = createInheritedFrom(systemACLContainer, ACLObjectType.INPUTSERVER,
          inputServer.getCurrentObjectId(), inputServer.getName(), activatedUser);
      inputServer.setAcl(inputServerACL);
      inputServer.save();

      ///Cache rebuilding
      ACLRebuildCacheExecutor.reBuildCache(1, 1, inputServerACL, null, null);

      log.info("Finished Creating ACL for input Server {}, ACL: {} ...",
          inputServer.getHostname(), inputServerACL.getId());
    }

    return inputServer;
  }

  /**
   * Creating ACL for new Report ...
   */
  @NotNull
  @Contract("_, _, _ -> param1")
  public static Report createReportPermission(@NotNull Report report,
                                              User user, boolean demoUser) {
    ACLContainer reportACL;

    log.info("Creating ACL for report {} ...", report.getName());

    // The report's input server and its ACL are dereferenced without checks, so both must exist.
    reportACL = createInheritedFrom(
            report.getInputServer().getAcl(),
            ACLObjectType.B2OUTPUT,
            report.getCurrentObjectId(),
            report.getName(), user);

    // In demo mode, admin-group permissions are kept and demo-group permissions become direct
    // permissions for this user. User permissions survive only for the main admin, and all others
    // are deleted. So the direct ALLOW that createInheritedFrom gave a demo user is removed unless
    // that user is the main admin.
    if (demoUser) {
      List<ACLPermission> newPerms = new ArrayList<>();
      List<ACLPermission> permissions = reportACL.getPermissions();
      for (ACLPermission perm : permissions
      ) {
        if (perm.getGroup() != null) {
          if (perm.getGroup().isAdmin()) {
            newPerms.add(perm);
          } else if (perm.getGroup().isDemoGroup()) {
            perm.setGroup(null);
            perm.setUser(user);
            perm.save();
            newPerms.add(perm);
          } else perm.delete();
        } else {
          if (perm.getUser() != null && perm.getUser().isMainAdmin())
            newPerms.add(perm);
          else perm.delete();
        }
      }
      // The container's list is replaced with the kept permissions, dropping the deleted ones.
      reportACL.setPermissions(newPerms);
      reportACL.save();
      log.info("Saving acl container {} for report {}, with the demo permissions only",
          reportACL.getId(), report.getName());
    }

    report.setAcl(reportACL);
    report.save();

    ///Cache rebuilding
    ACLRebuildCacheExecutor.reBuildCache(1, 1, reportACL, null,null);
    // Blocks until active rebuilds finish, so the report is returned only after its cache rebuild
    // has completed.
    ACLRebuildCacheExecutor.waitForActiveFinish();

    log.info("Finished Creating ACL for report {}, ACL: {} ...", report.getName(), reportACL.getId());
    return report;
  }

  public static void rebuildChildren(
      ACLObjectType fromType, int objectId, @NotNull ACLContainer fromContainer, @NotNull ACLContainer toContainer) {

    int total = 0;
    long startTime = TextHelper.startTime();

    log.info("Rebuilding the children of {} {}, From ACL: {} To: {}, Started ..." ,
        fromType, objectId, fromContainer.getId(), toContainer.getId()
    );

    List<ACLObjectType> childTypes = fromType.getChildTypes(true);
    for (ACLObjectType childType : childTypes) {
      // The total is the sum of the counts returned by updateAllACL for each child type.
      total += updateForSpecificType(childType, fromContainer, toContainer);
    }

    log.info("Rebuilding the children of {} {}, From ACL: {} To: {}, Finished (Total: {}, Took: {})" ,
        fromType, objectId, fromContainer.getId(), toContainer.getId(),
        total, TextHelper.endTime(startTime)
    );

  }

  /**
   * Maps each supported child object type to its entity class for ACLMapper.updateAllACL. Any
   * other type logs an error and counts as 0 updated.
   */
  private static int updateForSpecificType(
      @NotNull ACLObjectType type, ACLContainer fromContainer, ACLContainer toContainer) {

    if (type.equals(ACLObjectType.B2OUTPUT)) {
      return ACLMapper.updateAllACL(Report.class, fromContainer, toContainer);
    }
    if (type.equals(ACLObjectType.COMPANY)) {
      return ACLMapper.updateAllACL(Company.class, fromContainer, toContainer);
    }
    if (type.equals(ACLObjectType.DB)) {
      return ACLMapper.updateAllACL(DBConnection.class, fromContainer, toContainer);
    }
    if (type.equals(ACLObjectType.DBSCHEMA)) {
      return ACLMapper.updateAllACL(DBSchema.class, fromContainer, toContainer);
    }


    log.error("Missing type: " + type.getValue());
    return 0;
  }

}
