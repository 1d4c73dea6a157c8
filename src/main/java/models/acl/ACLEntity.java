package models.acl;

import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

/**
 * A user or group as shown in a permission list. UserCard is read through Ebean and enhanced by
 * hand; it gets its intercept from here. This class has no properties of its own.
 */
public abstract class ACLEntity implements EntityBean {

    public abstract String getType();

    public abstract String getThumbUrl();

    public abstract boolean isSystemPerm();

    /*
     *** Ebean Intercept
     */
    private static final String[] _ebean_props = {};

    /**
     * Subclasses with properties return their own names.
     */
    public String[] _ebean_getPropertyNames() {
        return _ebean_props;
    }

    protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);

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
}
