/*
 * Decides whether a user holds an ACL subject on a container, reading results through a Guava
 * LoadingCache keyed by container, user and subject. permCheck gets an ACLPermCache from
 * getPermCached and returns true on allow; otherwise it returns false in silent mode or logs and
 * throws ACLNoPermissionException. A cache miss calls the container's getUserPermissionCache, and
 * any load failure becomes a null permission, treated as no access. cleanUp empties this cache,
 * resets the system container and clears the Ebean caches for users, groups and permissions, so it
 * must run after permissions change.
 */
package com.draradex.noms.acls;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;

import io.ebean.DB;
import io.ebean.cache.ServerCacheManager;

import java.util.concurrent.TimeUnit;

import models.acl.ACLContainer;
import models.acl.ACLMapper;
import models.acl.ACLPermCache;
import models.acl.ACLPermission;
import models.acl.UserGroup;
import models.acl.defines.ACLObjectType;
import models.acl.defines.ACLSubject;
import models.users.User;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import play.Logger;
import play.libs.Json;

public class ACLPermissionCheck {
  private final static play.Logger.ALogger logger = Logger.of(ACLPermissionCheck.class);
  
  /**
   * Static and shared by every caller; permSystemCheck loads it lazily, and cleanUp sets it back
   * to null so the next system check reloads it.
   */
  private static ACLContainer systemContainer = null;

  @NotNull
  private static String originCode() {
    // Frame 0 is getStackTrace, 1 is originCode, and 2 is the five-argument permCheck, so 3 is
    // whatever called permCheck. When the call comes through permSystemCheck or the ACLMapper
    // overload, frame 3 is that wrapper, not its caller.
    StackTraceElement stackTrace = Thread.currentThread().getStackTrace()[3];
    String fullClassName = stackTrace.getClassName();
    // Keeps the simple class name, so "a.b.Foo" becomes "Foo". A name with no dot gives
    // lastIndexOf -1, plus 1 is 0, and the whole name is kept.
    String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
    String methodName = stackTrace.getMethodName();
    return className + "." + methodName + "()";
  }

  @NotNull
  public static String displayPermissionLine(@NotNull ACLContainer aclContainer, @NotNull ACLSubject subject) {
    return  aclContainer.getType() + " #" + aclContainer.getObjectId()
        + " -> " + subject.getValue();
  }

  public static boolean permSystemCheck(User user, ACLSubject subject, boolean silent) throws ACLNoPermissionException {
    if (systemContainer == null) {
      systemContainer = ACLContainer.getSystemDefault();
    }
    return permCheck(systemContainer, systemContainer.getClass().getName(), user, subject, silent);
  }

  public static boolean permCheck(@NotNull ACLMapper<?> object, User user, @NotNull ACLSubject subject) throws ACLNoPermissionException {

    // SYSTEM subjects are only granted on the system container, so checking one against a specific
    // object is rejected outright.
    if (subject.getObjectType().equals(ACLObjectType.SYSTEM)) {
      throw new ACLNoPermissionException(subject + " a SYSTEM permission, can't be checked with a specific object, use permSystemCheck() instead.");
    }

    return permCheck(object.getAcl(), object.getClass().getName(), user, subject, false);
  }

  public static boolean permCheck(ACLContainer aclContainer, String className, User user, ACLSubject subject, boolean silent) throws ACLNoPermissionException {
    String method = originCode();

    ACLNoPermissionException exception = null;
    if (subject == null) {
      if (!silent) {
        throw new ACLNoPermissionException("Subject is null!");
      } else return false;
    }
    if (aclContainer != null) {
      String displayPermission = displayPermissionLine(aclContainer, subject);
      // Unlike every other failure here, a missing user throws even in silent mode.
      if (user == null) {
        throw new ACLNoPermissionException("User not logged in.");
      }

      logger.trace(method + " Checking User {} permission {} (Current: {}) ...", new Object[]{
              user.getUsername(), displayPermission, className
      });

      // A null result covers both a missing permission row and a failed cache load.
      ACLPermCache perm = getPermCached(aclContainer, user, subject);
      if (perm != null) {
        if (perm.isAllow()) {
          logger.trace(method + " User {} access granted permission {}", new Object[]{
                  user.getUsername(), displayPermission
          });
          return true;
        } else {
          if (!silent) {
            exception = new ACLNoPermissionException(aclContainer, user, subject, perm);
            logger.warn(exception.getMessage());
            throw exception;
          }
        }
      } else {
				// The message lists the subject's dependencies as JSON when there are any.
				if (!silent) {
				  String exceptionMsg =
              "User " + user.getUsername() +
								" doesn't have access to " +
              aclContainer.getType() + "\\" + aclContainer.getObjectId() + "\\" + subject;
				  if (!subject.getDependencies().isEmpty()) {
				    String subjectDeps = Json.stringify(Json.toJson(subject.getDependencies()));
				    exceptionMsg += ", Or to: " + subjectDeps;
          }
					exception = new ACLNoPermissionException(exceptionMsg);
					logger.error(exception.getMessage() + ", Container: "+ aclContainer.getId());
					throw exception;
				}
      }
    } else {
      // The exception gets a null container, so its getMessage uses the retry-hint fallback.
      if (!silent) {
        exception = new ACLNoPermissionException(null, user, subject, null);
        logger.warn(method + " " + exception.getMessage() + ", Subject: " + subject);
        throw exception;
      }
    }

    // Reached only in silent mode, after a deny, a missing permission or a null container.
    return false;
  }

  @Nullable
  public static ACLPermCache getPermCached(ACLContainer aclContainer, User user, ACLSubject subject) {
    try {
      // Any failure, including the ExecutionException Guava wraps around the loader's
      // ACLUserPermNotFound, makes this return null.
      return cachedPermissions.get(new PermCheckCache(aclContainer, user, subject)).getPermCache();
    } catch (Exception e) {
      return null;
    }
  }

  public static boolean isAllowed(ACLContainer acl, User user, ACLSubject subject) {
    ACLPermCache perm = getPermCached(acl, user, subject);
    return (perm != null && perm.isAllow());
  }

  /**
   * Every loading error is turned into ACLUserPermNotFound. Guava does not cache a failed load, so
   * the same key is loaded again on the next lookup.
   */
  private final static CacheLoader<PermCheckCache, PermCheckResult> loader = new CacheLoader<PermCheckCache, PermCheckResult>() {

    @Override
    @NotNull
    @Contract("_ -> new")
    public PermCheckResult load(@NotNull PermCheckCache dbBundle) throws ACLUserPermNotFound {
      try {
        logger.trace("ACLPermCache - Loading up the cache: " + dbBundle);
        return new PermCheckResult(
                dbBundle.getAcl().getUserPermissionCache(
                        dbBundle.getSubject(), dbBundle.getUser()));
      } catch (Exception e) {
        throw new ACLUserPermNotFound(dbBundle + " not found!");
      }
    }
  };

  private final static RemovalListener<PermCheckCache, PermCheckResult> removalListener =
          (
                  removal -> logger.trace("ACLPermCache - Removing " + removal.getKey())
          );

  /**
   * It holds up to 5000 entries, each expiring three days after it is written. A permission change
   * is therefore not seen by checks until cleanUp runs or the entry expires.
   */
  private final static LoadingCache<PermCheckCache, PermCheckResult> cachedPermissions =
          CacheBuilder.newBuilder()
          .concurrencyLevel(4)
          .maximumSize(5000)
          .expireAfterWrite(3, TimeUnit.DAYS)
          .removalListener(removalListener)
          .build(loader);

  /**
   * Clean ACL Cache of Perms
   */
  public static void cleanUp() {
    long size = cachedPermissions.size();
    // An empty cache skips the invalidation and also leaves systemContainer as it is.
    if (size > 0) {
      cachedPermissions.invalidateAll();
      cachedPermissions.cleanUp();
      systemContainer = null;
      logger.info("ACLPermCache - Cleaning up all cached, Total: {} Items", new Object[]{size});
    }
    // The Ebean caches are cleared on every call, so cache loads after this read fresh rows from
    // the database.
    ServerCacheManager cacheManager = DB.cacheManager();
    cacheManager.clear(User.class);
    cacheManager.clear(UserGroup.class);
    cacheManager.clear(ACLPermission.class);
    cacheManager.clear(ACLPermCache.class);
  }

}
