package models.acl;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.Query;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import models.AddressBook;
import models.Background;
import models.Company;
import models.Group;
import models.Logo;
import models.acl.defines.ACLObjectType;
import models.acl.defines.ACLSubject;
import models.reports.LangMessage;
import models.reports.Report;
import models.reports.cnfrun.ConfiguredRun;
import models.reports.configs.items.Design;
import models.reports.configs.items.Macro;
import models.system.InputServer;
import models.system.db.DBConnection;
import models.system.db.DBSchema;
import models.users.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the ACL-protected entities: each object points at the ACL container that holds its
 * permissions, either its own or the one it inherits from its parent object.
 * <p>
 * The Ebean plumbing is written out by hand, as Ebean's enhancer would write it, because Logo,
 * Background and Design are enhanced by hand and call it: properties 0 to 5 of every subclass are
 * acl, aclRead, aclMod, aclChgPerm, aclState and currentUser. Subclasses enhanced by the build
 * call the same methods and share the intercept and identity fields.
 */
@MappedSuperclass
public abstract class ACLMapper<T> extends Model implements EntityBean {

    private static final Logger log = LoggerFactory.getLogger(ACLMapper.class);

    /**
     * The object type of the container that each class makes for itself.
     */
    private static final Map<Class<?>, ACLObjectType> OWN_TYPES = new HashMap<>();
    static {
        OWN_TYPES.put(Report.class, ACLObjectType.B2OUTPUT);
        OWN_TYPES.put(InputServer.class, ACLObjectType.INPUTSERVER);
        OWN_TYPES.put(Company.class, ACLObjectType.COMPANY);
        OWN_TYPES.put(DBConnection.class, ACLObjectType.DB);
        OWN_TYPES.put(DBSchema.class, ACLObjectType.DBSCHEMA);
        OWN_TYPES.put(AddressBook.class, ACLObjectType.ADDRESSBOOK);
        OWN_TYPES.put(Group.class, ACLObjectType.GROUP);
        OWN_TYPES.put(Logo.class, ACLObjectType.LOGO);
        OWN_TYPES.put(Background.class, ACLObjectType.BACKGROUND);
        OWN_TYPES.put(Macro.class, ACLObjectType.MACRO);
        OWN_TYPES.put(ConfiguredRun.class, ACLObjectType.CONFIGURERUN);
        OWN_TYPES.put(Design.class, ACLObjectType.DESIGN);
        OWN_TYPES.put(LangMessage.class, ACLObjectType.MESSAGE);
    }

    @ManyToOne
    @JoinColumn(name = "aclid", referencedColumnName = "id")
    private ACLContainer acl;

    @Transient
    private boolean aclRead;

    @Transient
    private boolean aclMod;

    @Transient
    private boolean aclChgPerm;

    @Transient
    private ACLState aclState;

    @Transient
    private User currentUser;

    /**
     * The id stored as the objectId of the container made for this object.
     */
    public abstract int getCurrentObjectId();

    public ACLContainer getAcl() {
        return _ebean_get_acl();
    }

    public void setAcl(ACLContainer acl) {
        _ebean_set_acl(acl);
    }

    /**
     * A null container allows nothing.
     */
    public boolean isAllowed(User user, ACLSubject subject) {
        ACLContainer container = getAcl();
        return container != null && container.isAllowed(user, subject);
    }

    /**
     * Deletes the container only when it was made for this object; a container inherited from the
     * parent object stays.
     */
    public void deleteAclIfUnInherited() {
        ACLContainer container = getAcl();
        if (container != null && container.getObjectId() == getCurrentObjectId()
                && container.getType() == OWN_TYPES.get(getClass())) {
            log.info("Deleting the ACL {} of {} #{}", container.getId(), getClass().getSimpleName(), getCurrentObjectId());
            container.deleteContainer();
        }
    }

    /**
     * A query of the objects whose container allows the subject to the user. As in
     * ACLContainer.getUserPermissionCache, the cached entry with the lowest idx decides for each
     * container, and a container with no entry allows nothing.
     */
    public static <T> Query<T> createACLQuery(Class<T> beanType, User user, ACLSubject subject) {
        List<ACLPermCache> perms = DB.find(ACLPermCache.class)
            .where()
            .eq("user", user)
            .eq("subject", subject)
            .orderBy().asc("index")
            .findList();

        Set<UUID> decided = new HashSet<>();
        List<UUID> allowed = new ArrayList<>();
        for (ACLPermCache perm : perms) {
            UUID containerId = perm.getParent().getId();
            if (decided.add(containerId) && perm.isAllow()) {
                allowed.add(containerId);
            }
        }

        Query<T> query = DB.createQuery(beanType);
        query.where().in("acl.id", allowed);
        return query;
    }

    /**
     * Points every object of the class that uses one container at another one.
     *
     * @return the number of objects changed.
     */
    public static int updateAllACL(Class<? extends ACLMapper> beanType, ACLContainer from, ACLContainer to) {
        int count = DB.update(beanType)
            .set("acl", to.getId())
            .where().eq("acl", from)
            .update();
        log.info("{}: {} objects moved from ACL {} to {}", beanType.getSimpleName(), count, from.getId(), to.getId());
        return count;
    }

    /*
     *** Ebean Intercept
     */
    protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);

    protected transient Object _ebean_identity;

    public EntityBeanIntercept _ebean_getIntercept() {
        return _ebean_intercept;
    }

    /**
     * Recreates the intercept if it is null, for example after deserialization.
     */
    public EntityBeanIntercept _ebean_intercept() {
        if (_ebean_intercept == null) {
            _ebean_intercept = new EntityBeanIntercept(this);
        }
        return _ebean_intercept;
    }

    protected ACLContainer _ebean_get_acl() {
        _ebean_intercept.preGetter(0);
        return acl;
    }

    protected void _ebean_set_acl(ACLContainer newValue) {
        _ebean_intercept.preSetter(true, 0, _ebean_get_acl(), newValue);
        acl = newValue;
    }

    protected ACLContainer _ebean_getni_acl() {
        return acl;
    }

    protected void _ebean_setni_acl(ACLContainer newValue) {
        acl = newValue;
        _ebean_intercept.setLoadedProperty(0);
    }

    /*
     * Properties 1 to 5 are transient: their getters do not load and their changes are not
     * tracked as dirty.
     */
    protected boolean _ebean_get_aclRead() {
        return aclRead;
    }

    protected void _ebean_set_aclRead(boolean newValue) {
        _ebean_intercept.preSetter(false, 1, _ebean_get_aclRead(), newValue);
        aclRead = newValue;
    }

    protected boolean _ebean_getni_aclRead() {
        return aclRead;
    }

    protected void _ebean_setni_aclRead(boolean newValue) {
        aclRead = newValue;
        _ebean_intercept.setLoadedProperty(1);
    }

    protected boolean _ebean_get_aclMod() {
        return aclMod;
    }

    protected void _ebean_set_aclMod(boolean newValue) {
        _ebean_intercept.preSetter(false, 2, _ebean_get_aclMod(), newValue);
        aclMod = newValue;
    }

    protected boolean _ebean_getni_aclMod() {
        return aclMod;
    }

    protected void _ebean_setni_aclMod(boolean newValue) {
        aclMod = newValue;
        _ebean_intercept.setLoadedProperty(2);
    }

    protected boolean _ebean_get_aclChgPerm() {
        return aclChgPerm;
    }

    protected void _ebean_set_aclChgPerm(boolean newValue) {
        _ebean_intercept.preSetter(false, 3, _ebean_get_aclChgPerm(), newValue);
        aclChgPerm = newValue;
    }

    protected boolean _ebean_getni_aclChgPerm() {
        return aclChgPerm;
    }

    protected void _ebean_setni_aclChgPerm(boolean newValue) {
        aclChgPerm = newValue;
        _ebean_intercept.setLoadedProperty(3);
    }

    protected ACLState _ebean_get_aclState() {
        return aclState;
    }

    protected void _ebean_set_aclState(ACLState newValue) {
        _ebean_intercept.preSetter(false, 4, _ebean_get_aclState(), newValue);
        aclState = newValue;
    }

    protected ACLState _ebean_getni_aclState() {
        return aclState;
    }

    protected void _ebean_setni_aclState(ACLState newValue) {
        aclState = newValue;
        _ebean_intercept.setLoadedProperty(4);
    }

    protected User _ebean_get_currentUser() {
        return currentUser;
    }

    protected void _ebean_set_currentUser(User newValue) {
        _ebean_intercept.preSetter(false, 5, _ebean_get_currentUser(), newValue);
        currentUser = newValue;
    }

    protected User _ebean_getni_currentUser() {
        return currentUser;
    }

    protected void _ebean_setni_currentUser(User newValue) {
        currentUser = newValue;
        _ebean_intercept.setLoadedProperty(5);
    }
}
