/*
 * Stores exchange rates per company, currency and base currency as rows in currencies_rates, and
 * answers rate lookups by reusing the newest row or fetching a fresh value through
 * CurrencyRateAPI. getUpdatedRate is the entry point. It asks getLastRate for the row with the
 * latest updated timestamp. When the API is enabled and that row is older than the configured
 * interval, it calls the private updateCurrencyRate overload to fetch and store a rate. Both
 * updateCurrencyRate overloads either touch the existing row when the rate is unchanged or insert
 * a new one, so the newest updated timestamp marks the last check. The lower half routes property
 * reads and writes through an EntityBeanIntercept so Ebean can load lazily and track changes.
 */
package models.data;

import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.app.apis.CurrencyRateAPI;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.Company;

import play.Logger;

@Entity
@Table(name = "currencies_rates")
public class CurrencyRate extends Model implements EntityBean {

    private static final Logger.ALogger logger = Logger.of(CurrencyRate.class);

    // <editor-fold desc="Properties">
    @Id
    @Column(name = "id")
    private long id;

    /**
     * Required owner of the rate, joined on the company's companyid column; getLastRate filters on
     * it, so each company keeps its own rates.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "company", referencedColumnName = "companyid")
    private Company company;

    /**
     * Joined on Currency.code and passed upper-cased as the first argument to
     * CurrencyRateAPI.getRate.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "currency", referencedColumnName = "code")
    private Currency currency;

    /**
     * Joined on Currency.code and passed upper-cased as the second argument to
     * CurrencyRateAPI.getRate; a currency equal to its base never reaches the API.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "base", referencedColumnName = "code")
    private Currency base;

    @Column
    private double rate;

    /**
     * Serves as both the optimistic-lock version and the last-modified time. Ebean sets it on
     * insert and update, getLastRate orders by it, and getUpdatedRate compares it with the refresh
     * cutoff.
     */
    @Index
    @Version
    @UpdatedTimestamp
    private Timestamp updated;

    /**
     * Set by Ebean on insert; unlike updated, it does not move when an unchanged rate is touched
     * again.
     */
    @CreatedTimestamp
    private Timestamp created;
    // </editor-fold>

    public CurrencyRate(Company company, Currency currency, Currency base, double rate) {
        // Goes through the intercepting setters, so the new bean records these properties as set
        // before save.
        this.setCompany(company);
        this.setCurrency(currency);
        this.setBase(base);
        this.setRate(rate);
    }

    /**
     * Primary-key lookup; DB.find returns null when no row matches.
     */
    public static CurrencyRate getbyid(String code) {
        return DB.find(CurrencyRate.class, code);
    }

    /**
     * Returns the rate of currency against base for the company. Equal codes give 1 without
     * touching the database or the API. With the API enabled, a missing or stale row triggers a
     * fetch. With it disabled, the newest stored row is returned however old it is, and an
     * Exception is thrown if there is none. Exceptions from CurrencyRateAPI propagate to the
     * caller.
     */
    public static double getUpdatedRate(Company company, Currency currency, Currency base) throws Exception {
        if (currency.getCode().equals(base.getCode())) {
            return 1;
        }

        CurrencyRate lastRate = CurrencyRate.getLastRate(company, currency, base);

        if (AppConfig.currency_api_enabled) {
            if (lastRate != null) {
                //Check If we need to update the currency or not
                Date beforeThisDate = new Date(new Date().getTime() - TimeUnit.MINUTES.toMillis(AppConfig.currency_update_interval));

                // With an interval of 60 minutes, a row updated 90 minutes ago falls before the
                // cutoff and is refreshed, while one updated 30 minutes ago is returned unchanged.
                if (lastRate.getUpdated().before(beforeThisDate)) {
                    //Last time we update data was more then interval, so we have to 
                    //query the rate again.
                    lastRate = CurrencyRate.updateCurrencyRate(
                            company, currency, base, lastRate
                    );
                }
                // After a refresh, lastRate holds the touched or newly inserted row, so the
                // freshly fetched value is returned.
                return lastRate.getRate();
            } else {
                // The null literal selects the private overload taking a CurrencyRate, since null
                // cannot convert to double; it fetches from the API and inserts a new row.
                CurrencyRate newRate = CurrencyRate.updateCurrencyRate(company, currency, base, null);
                return newRate.getRate();
            }

        } else {
            //Currency API is disabled, so we have to go from latest rate inside DB
            if (lastRate == null) {
                // Without the API there is no other source, so a pair with no stored row cannot be
                // priced.
                throw new Exception("No currency rate exists in DB");
            }
            return lastRate.getRate();
        }
    }

    /**
     * Returns the newest row for the exact company, currency and base, ordered by updated
     * descending and capped at one row, or null when the pair was never stored. Unchanged rates
     * touch the existing row instead of inserting, so this row is also the one last confirmed.
     */
    private static CurrencyRate getLastRate(Company company, Currency currency, Currency base) {
        return DB
                .find(CurrencyRate.class)
                .where()
                .eq("company", company)
                .eq("currency", currency)
                .eq("base", base)
                .order("updated DESC")
                .setMaxRows(1)
                .findOne();
    }

    /**
     * Stores a rate supplied by the caller rather than fetched. Unlike the private overload, it
     * looks up the newest row itself, so it needs no prior read.
     */
    public static CurrencyRate updateCurrencyRate(Company company, Currency currency, Currency base, double rate) {

        CurrencyRate foundRate = CurrencyRate.getLastRate(company, currency, base);

        //if Old and new rate same, then will update the row to show that it had been still checked
        if (foundRate != null && foundRate.getRate() == rate) {
            // markAsDirty makes save issue an update even though no value changed. That moves
            // updated forward and resets the staleness check in getUpdatedRate.
            foundRate.markAsDirty();
            foundRate.save();
        } else {
            // A differing rate, or no prior row, adds a new row instead of overwriting, so older
            // rates remain as history. The comparison is exact double equality: 1.25 against
            // 1.2500001 counts as a change.
            foundRate = new CurrencyRate(company, currency, base, rate);
            foundRate.save();
            logger.debug("New rate #" + foundRate.getId() + ", Currency: " + currency.getCode() + ", Base: " + base.getCode() + ", Rate: " + rate);
        }

        return foundRate;
    }

    /**
     * Fetches the rate for the upper-cased codes and stores it against foundRate, which the caller
     * supplies from getLastRate or as null. An API failure propagates before anything is saved.
     */
    private static CurrencyRate updateCurrencyRate(Company company, Currency currency, Currency base, CurrencyRate foundRate) throws Exception {
        double rate = CurrencyRateAPI.getRate(currency.getCode().toUpperCase(), base.getCode().toUpperCase());
        //if Old and new rate same, then will update the row to show that it had been still checked
        if (foundRate != null && foundRate.getRate() == rate) {
            foundRate.markAsDirty();
            foundRate.save();
        } else {
            foundRate = new CurrencyRate(company, currency, base, rate);
            foundRate.save();
            logger.debug("New rate #" + foundRate.getId() + ", Currency: " + currency.getCode() + ", Base: " + base.getCode() + ", Rate: " + rate);
        }

        return foundRate;
    }

    // <editor-fold desc="Getters/Setters" defaultstate="collapsed">
    public long getId() {
        // Each accessor delegates to its _ebean_get_ or _ebean_set_ method, so reads can trigger
        // lazy loading and writes are recorded as changes. Touching the fields directly would
        // bypass both.
        return _ebean_get_id();
    }

    public void setId(long id) {
        this._ebean_set_id(id);
    }

    public Company getCompany() {
        return _ebean_get_company();
    }

    public void setCompany(Company company) {
        this._ebean_set_company(company);
    }

    public Currency getCurrency() {
        return _ebean_get_currency();
    }

    public void setCurrency(Currency currency) {
        this._ebean_set_currency(currency);
    }

    public double getRate() {
        return _ebean_get_rate();
    }

    public void setRate(double rate) {
        this._ebean_set_rate(rate);
    }

    public Timestamp getCreated() {
        return _ebean_get_created();
    }

    public void setCreated(Timestamp created) {
        this._ebean_set_created(created);
    }

    public Timestamp getUpdated() {
        return _ebean_get_updated();
    }

    public void setUpdated(Timestamp updated) {
        this._ebean_set_updated(updated);
    }

    public Currency getBase() {
        return _ebean_get_base();
    }

    public void setBase(Currency base) {
        this._ebean_set_base(base);
    }
    // </editor-fold>

    public CurrencyRate() {
    }

    // <editor-fold desc="Ebean Stuff">
    public static String _ebean_props[] = {
        "id",
        "company",
        "currency",
        "base",
        "rate",
        "updated",
        "created"
    };

    /**
     * One interceptor per bean instance; it holds the loaded and dirty state that the accessors
     * below consult.
     */
    protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);

    public String[] _ebean_getPropertyNames() {
        return _ebean_props;
    }

    /**
     * pos follows the order of _ebean_props (0 id through 6 created), which every index switch
     * below shares; a pos outside that range throws ArrayIndexOutOfBoundsException.
     */
    public String _ebean_getPropertyName(int pos) {
        return _ebean_props[pos];
    }

    public void _ebean_setEmbeddedLoaded() {
    }

    public EntityBeanIntercept _ebean_getIntercept() {
        return this._ebean_intercept;
    }

    public boolean _ebean_isEmbeddedNewOrDirty() {
        return false;
    }

    /**
     * Unlike _ebean_getIntercept, this recreates the interceptor if the field is null before
     * returning it.
     */
    public EntityBeanIntercept _ebean_intercept() {
        if (this._ebean_intercept == null) {
            this._ebean_intercept = new EntityBeanIntercept(this);
        }
        return this._ebean_intercept;
    }

    /**
     * Cached result of _ebean_getIdentity for equals and hashCode; being transient, it is not
     * serialized.
     */
    protected transient Object _ebean_identity;

    protected long _ebean_get_id() {
        this._ebean_intercept.preGetId();
        return this.id;
    }

    protected void _ebean_set_id(long newValue) {
        this._ebean_intercept.preSetter(false, 0, this.id, newValue);
        this.id = newValue;
    }

    /**
     * The getni and setni pairs skip the interceptor checks. getni reads the raw field, and setni
     * writes it and only marks the property loaded without recording a change; _ebean_setField
     * uses them.
     */
    protected long _ebean_getni_id() {
        return this.id;
    }

    protected void _ebean_setni_id(long _newValue) {
        this.id = _newValue;
        this._ebean_intercept.setLoadedProperty(0);
    }

    protected Company _ebean_get_company() {
        this._ebean_intercept.preGetter(1);
        return this.company;
    }

    protected void _ebean_set_company(Company newValue) {
        // The old value is read through the intercepting getter, so setting a property on a partly
        // loaded bean can first load it; preSetter receives old and new values to track the
        // change.
        this._ebean_intercept.preSetter(true, 1, this._ebean_get_company(), newValue);
        this.company = newValue;
    }

    protected Company _ebean_getni_company() {
        return this.company;
    }

    protected void _ebean_setni_company(Company _newValue) {
        this.company = _newValue;
        this._ebean_intercept.setLoadedProperty(1);
    }

    protected Currency _ebean_get_currency() {
        this._ebean_intercept.preGetter(2);
        return this.currency;
    }

    protected void _ebean_set_currency(Currency newValue) {
        this._ebean_intercept.preSetter(true, 2, this._ebean_get_currency(), newValue);
        this.currency = newValue;
    }

    protected Currency _ebean_getni_currency() {
        return this.currency;
    }

    protected void _ebean_setni_currency(Currency _newValue) {
        this.currency = _newValue;
        this._ebean_intercept.setLoadedProperty(2);
    }

    protected Currency _ebean_get_base() {
        this._ebean_intercept.preGetter(3);
        return this.base;
    }

    protected void _ebean_set_base(Currency newValue) {
        this._ebean_intercept.preSetter(true, 3, this._ebean_get_base(), newValue);
        this.base = newValue;
    }

    protected Currency _ebean_getni_base() {
        return this.base;
    }

    protected void _ebean_setni_base(Currency _newValue) {
        this.base = _newValue;
        this._ebean_intercept.setLoadedProperty(3);
    }

    protected double _ebean_get_rate() {
        this._ebean_intercept.preGetter(4);
        return this.rate;
    }

    protected void _ebean_set_rate(double newValue) {
        this._ebean_intercept.preSetter(true, 4, this._ebean_get_rate(), newValue);
        this.rate = newValue;
    }

    protected double _ebean_getni_rate() {
        return this.rate;
    }

    protected void _ebean_setni_rate(double _newValue) {
        this.rate = _newValue;
        this._ebean_intercept.setLoadedProperty(4);
    }

    protected Timestamp _ebean_get_updated() {
        this._ebean_intercept.preGetter(5);
        return this.updated;
    }

    protected void _ebean_set_updated(Timestamp newValue) {
        this._ebean_intercept.preSetter(true, 5, this._ebean_get_updated(), newValue);
        this.updated = newValue;
    }

    protected Timestamp _ebean_getni_updated() {
        return this.updated;
    }

    protected void _ebean_setni_updated(Timestamp _newValue) {
        this.updated = _newValue;
        this._ebean_intercept.setLoadedProperty(5);
    }

    protected Timestamp _ebean_get_created() {
        this._ebean_intercept.preGetter(6);
        return this.created;
    }

    protected void _ebean_set_created(Timestamp newValue) {
        this._ebean_intercept.preSetter(true, 6, this._ebean_get_created(), newValue);
        this.created = newValue;
    }

    protected Timestamp _ebean_getni_created() {
        return this.created;
    }

    protected void _ebean_setni_created(Timestamp _newValue) {
        this.created = _newValue;
        this._ebean_intercept.setLoadedProperty(6);
    }

    /**
     * Raw read by index with no loading. Primitives come back boxed, so index 0 yields a Long and
     * index 4 a Double.
     */
    public Object _ebean_getField(int index) {
        switch (index) {
            case 0:
                return (this.id);
            case 1:
                return (this.company);
            case 2:
                return (this.currency);
            case 3:
                return (this.base);
            case 4:
                return (this.rate);
            case 5:
                return (this.updated);
            case 6:
                return (this.created);
            default:
                throw new RuntimeException(new StringBuilder().append("Invalid index ").append(index).toString());
        }
    }

    /**
     * Uses the same index map as _ebean_getField but goes through the intercepting getters, so an
     * unloaded property may be loaded first.
     */
    public Object _ebean_getFieldIntercept(int index) {
        switch (index) {
            case 0:
                return (this._ebean_get_id());
            case 1:
                return (this._ebean_get_company());
            case 2:
                return (this._ebean_get_currency());
            case 3:
                return (this._ebean_get_base());
            case 4:
                return (this._ebean_get_rate());
            case 5:
                return (this._ebean_get_updated());
            case 6:
                return (this._ebean_get_created());
            default:
                throw new RuntimeException(new StringBuilder().append("Invalid index ").append(index).toString());
        }
    }

    /**
     * Writes without change tracking. Primitive slots need the exact boxed type: null or an
     * Integer at index 0 fails with NullPointerException or ClassCastException.
     */
    public void _ebean_setField(int index, Object value) {
        switch (index) {
            case 0:
                this._ebean_setni_id(((Long) value).longValue());
                return;
            case 1:
                this._ebean_setni_company((models.Company) value);
                return;
            case 2:
                this._ebean_setni_currency((models.data.Currency) value);
                return;
            case 3:
                this._ebean_setni_base((models.data.Currency) value);
                return;
            case 4:
                this._ebean_setni_rate(((Double) value).doubleValue());
                return;
            case 5:
                this._ebean_setni_updated((java.sql.Timestamp) value);
                return;
            case 6:
                this._ebean_setni_created((java.sql.Timestamp) value);
                return;
            default:
                throw new RuntimeException(new StringBuilder().append("Invalid index ").append(index).toString());
        }
    }

    /**
     * Tracked counterpart of _ebean_setField, with the same casts, but each write passes through
     * preSetter.
     */
    public void _ebean_setFieldIntercept(int index, Object value) {
        switch (index) {
            case 0:
                this._ebean_set_id(((Long) value).longValue());
                return;
            case 1:
                this._ebean_set_company((models.Company) value);
                return;
            case 2:
                this._ebean_set_currency((models.data.Currency) value);
                return;
            case 3:
                this._ebean_set_base((models.data.Currency) value);
                return;
            case 4:
                this._ebean_set_rate(((Double) value).doubleValue());
                return;
            case 5:
                this._ebean_set_updated((java.sql.Timestamp) value);
                return;
            case 6:
                this._ebean_set_created((java.sql.Timestamp) value);
                return;
            default:
                throw new RuntimeException(new StringBuilder().append("Invalid index ").append(index).toString());
        }
    }

    /**
     * Computed once per instance under the bean's lock, then reused. A saved bean with id 42 gets
     * Long 42, so two instances loaded for that row are equal. A bean with id 0 gets a fresh
     * Object and equals only itself. It keeps that identity even after save assigns an id, which
     * keeps hashCode stable inside hash collections.
     */
    private Object _ebean_getIdentity() {
        synchronized (this) {
            if (this._ebean_identity != null) {
                return this._ebean_identity;
            }
            if (this._ebean_get_id() != 0L) {
                this._ebean_identity = new Long(this._ebean_get_id());
            } else {
                this._ebean_identity = new Object();
            }
            return this._ebean_identity;
        }
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a CurrencyRate.
        if (!(getClass().equals(obj.getClass()))) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        return this._ebean_getIdentity().equals(((CurrencyRate) obj)._ebean_getIdentity());
    }

    public int hashCode() {
        return this._ebean_getIdentity().hashCode();
    }

    public Object _ebean_newInstance() {
        return new CurrencyRate();
    }
    //</editor-fold>

}
