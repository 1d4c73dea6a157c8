/*
 * Rebuilds the stored permission cache for one container, optionally limited to one group, as a
 * unit of work run by ACLRebuildCacheExecutor. It expands each permission into per-user cache
 * entries. It then drops entries hidden by a deny on a parent subject and allow entries whose
 * dependencies are missing. The rest are saved as new rows or update existing rows in one batched
 * transaction. Afterwards deleteUnUpdatedBefore is called with the container, the group and a
 * timestamp taken just before the writes.
 */
package com.draradex.noms.acls;

import com.draradex.core.helpers.TextHelper;

import io.ebean.DB;
import io.ebean.Transaction;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.acl.ACLContainer;
import models.acl.ACLPermCache;
import models.acl.ACLPermission;
import models.acl.UserGroup;
import models.acl.defines.ACLPermType;
import models.acl.defines.ACLSubject;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;

public class ACLRebuildCacheThread extends Thread implements Runnable{
    
    private final static Logger log = LoggerFactory.getLogger(ACLRebuildCacheThread.class);
    private final int index;
    private final int total;
    private final ACLContainer container;
    private final UserGroup withGroup;
    
    public ACLRebuildCacheThread(int index, int total, @NotNull ACLContainer container, UserGroup withGroup) {
        this.index = index;
        this.total = total;
        this.container = container;
        this.withGroup = withGroup;
        // The name applies only if this object is started as its own thread. When an executor runs
        // it, run() executes on a pool worker that keeps the worker's own name.
        this.setName("ACLRebuild-Container-" + container.getDisplay() + "-" + container.getId());
    }
            
    @Override
    public void run() {
        reBuildCache(container, withGroup);
    }


    /**
     * Rebuilds the permission cache of the container, optionally limited to one group.
     *
     * @param container
     * @param withGroup
     */
    private void reBuildCache(ACLContainer container, UserGroup withGroup) {
        try {
            final long startTime = TextHelper.startTime();
            log.info("({}/{}) - Rebuilding cache for ACL: {}, Group: {}", index, total, container, (withGroup!=null?withGroup.toString():""));
            List<ACLPermission> permissions = container.getPermissionsQuery(withGroup);
            HashMap<Integer, ACLPermCache> cachedPermsToInsert = new HashMap<>();
            // This local counter shadows the index field and numbers each cache entry built. The
            // final progress log uses this.index, and the catch block, where the local is out of
            // scope, uses the field.
            int index = 0;
            // A group permission becomes one entry per group member, tagged with the group name; a
            // user permission becomes one entry with an empty group name. Entries are keyed by
            // hashCode and the first entry for a key wins, so later duplicates are dropped.
            for (ACLPermission permItem : permissions) {
                if (permItem.getGroup() != null) {
                    UserGroup group = permItem.getGroup();
                    try {
                        for (User groupUser : group.getUsers()) {
                            ACLPermCache newCachePerm = new ACLPermCache(container, index++, 
                                    group.getName(), groupUser, permItem );
                            if (!cachedPermsToInsert.containsKey(newCachePerm.hashCode())) {
                                cachedPermsToInsert.put(newCachePerm.hashCode(), newCachePerm);
                            }
                        }
                    } catch (Exception e) {
                        // A failure while reading a group's users is logged and the loop moves on,
                        // keeping any members already added.
                        log.error("Failed to build cache for group {}", group, e);
                    }
                } else {
                    ACLPermCache newCachePerm = new ACLPermCache(container, index++, "", permItem.getUser(), permItem);
                    if (!cachedPermsToInsert.containsKey(newCachePerm.hashCode())) {
                        cachedPermsToInsert.put(newCachePerm.hashCode(), newCachePerm);
                    }
                }
            }

            // Filled only after the map is complete, so dependency lookups see every built entry.
            List<Integer> tobeRemoved = new ArrayList();

            for (ACLPermCache perm : cachedPermsToInsert.values()) {
                // For a main admin, a deny entry skips this branch and goes to the admin and
                // dependency checks instead.
                if (perm.getType().equals(ACLPermType.DENY) && !perm.getUser().isMainAdmin()) {
                    /**
                     * Deny, Remove all the children from cache
                     */
                    List<ACLSubject> permSubjectsDependentOn = perm.getSubject().getChildren();
                    for (ACLSubject subjectDep : permSubjectsDependentOn) {
                        // The removal hash combines the entry's parent, the child subject, the
                        // user and the entry's regex. It therefore matches only child entries
                        // built with those same values.
                        int createHash = ACLPermCache.calcHash(perm.getParent() , subjectDep, perm.getUser(), perm.getRegEx());
                        tobeRemoved.add(createHash);
                        log.debug("Removing User: {}, Subject: {} since it's parent subject {} is denied", perm.getUser(), subjectDep, perm);
                    }
                } else if (perm.getGroupName() != null 
                        && perm.getGroupName().equals("Administrators") 
                        || perm.getUser().inAdminGroup()) {
                    /**
                     * Special Cases
                     * - ADMIN / ROOT in administrator group
                     */

                } else {
                    /**
                     * Allow, Check if all the SubjectDependencies are available
                     */
                    
                    List<ACLSubject> permSubjectsDeps = perm.getSubject().getDependencies();
                    List<ACLSubject> missing = new ArrayList<>();
                    for (ACLSubject subjectDep : permSubjectsDeps) {
                        // Dependencies the container type lacks are ignored. A present one counts
                        // only when an ALLOW entry exists for this container, user and subject
                        // with a null regex. For example, an entry depending on subjects A and B,
                        // where B has only a DENY entry, is removed.
                        if (container.getType().hasSubject(subjectDep)) {
                            int subjectDepHashId = ACLPermCache.calcHash(container, subjectDep, perm.getUser(), null);
                            ACLPermCache foundPerm = cachedPermsToInsert.get(subjectDepHashId);
                            if (foundPerm == null || !foundPerm.getType().equals(ACLPermType.ALLOW)) {
                                missing.add(subjectDep);
                            }
                        } else {
                            log.trace("Container type {} doesn't have the subject {} skipping removal.", 
                                    container.getType(), 
                                    subjectDep);
                        }
                    }
                    if (! missing.isEmpty()) {
                        tobeRemoved.add(perm.hashCode());
                        log.warn("Removing ObjectType: {}, {} Missing deps: ({})", 
                                container.getType(), perm, Json.stringify(Json.toJson(missing)));
                    }
                }
            }


            // Taken one second before now and before any write; the same cutoff is passed to
            // deleteUnUpdatedBefore after commit.
            final Timestamp lastUpdated = Timestamp.from(Instant.now().minusSeconds(1));
            int newAdded = 0;
            try (Transaction transaction = DB.beginTransaction()) {
                // Batching 50 statements and skipping generated keys cuts database round trips for
                // large containers.
                transaction.setBatchMode(true);
                transaction.setBatchSize(50);
                transaction.setGetGeneratedKeys(false);
                    
                for (ACLPermCache perm : cachedPermsToInsert.values()) {
                    if (!tobeRemoved.contains(perm.hashCode())) {
                        ACLPermCache dbPermCache = ACLPermCache.getPermCache(perm);
                        if (dbPermCache != null) {
                            try {
                                /**
                                 * Update
                                 */
                                dbPermCache.markAsDirty();
                                if (withGroup != null) {
                                    /**
                                     * If with group, change it's "last updated" so we will be able to check later if it need to be removed
                                     */
                                    dbPermCache.setGroupName(withGroup.getName());
                                }

                                dbPermCache.update();
                            } catch (Exception e) {
                                // A failed row update is logged, and the loop continues with the
                                // next entry.
                                log.error("Failed to update the cache: {}, Error: {}", dbPermCache, e.getMessage(), e);
                            }
                        } else {
                            dbPermCache = perm;
                            // New rows are saved inside the same transaction and counted for the
                            // summary log.
                            dbPermCache.save();
                            newAdded++;
                        }
                    }
                }
                
                
                transaction.commit();
            }

            // Runs after commit, outside the transaction, so the saved and updated rows are
            // already written.
            int removed = ACLPermCache.deleteUnUpdatedBefore(lastUpdated, container, withGroup);
            
            ACLPermissionCheck.cleanUp();
            
            log.info("({}/{}) - Rebuild {}, Group:{} Finished, Cached:{}, Added:{}, Removed:{} (In:{}).", 
                    this.index, total, 
                    container,
                    (withGroup!=null? withGroup.toString(): ""), 
                    cachedPermsToInsert.size(),
                    newAdded,
                    removed,
                    TextHelper.endTime(startTime));
            cachedPermsToInsert.clear();
        } catch (Exception e) {
            // Any failure in the run is logged here and not rethrown, so the executor never sees
            // it and the next queued job still runs.
            log.error("({}/{}) - Rebuilding cache for ACL: {}, Group: {} failed, Error: {}", index, total, container, (withGroup!=null?withGroup.toString():""), e.getMessage(), e);
        }
    }

}
