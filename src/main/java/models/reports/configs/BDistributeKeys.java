/*
 * Holds where each key value is read from: a map of named KeyMarkPosition entries, a second map
 * for custom entries, and the source, variable and type settings of the bp key. The no-argument
 * constructor seeds the map with eight fixed names. BDistribute's keyvalue, amount and currency
 * getters and this class's copy constructor look up those names.
 */
package models.reports.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

import models.reports.Variable;
import models.reports.configs.items.KeyMarkPosition;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BDistributeKeys {

    /**
     * Values for bpKeyFrom; mark is the default, and the no-argument constructor sets it again.
     */
    public static final String BPKEY_FROMMARK = "mark";
    public static final String BPKEY_FROMVAR = "var";

    /**
     * Keyed by entry name; setKeyByName relies on each entry's own name matching its key.
     */
    private Map<String, KeyMarkPosition> vars = new HashMap<>();
    private String bpKeyFrom = BPKEY_FROMMARK;
    private Variable bpKeyVar = null;
    private String bpKeyType = "bp";

    /**
     * Starts empty; no constructor adds entries to it.
     */
    private Map<String, KeyMarkPosition> customVars = new HashMap<>();

    public BDistributeKeys() {
        this.vars.put("firstpagekey", new KeyMarkPosition("firstpagekey"));
        this.vars.put("otherpagekey", new KeyMarkPosition("otherpagekey"));
        this.vars.put("bpkey", new KeyMarkPosition("bpkey"));
        this.vars.put("var1", new KeyMarkPosition("var1"));
        this.vars.put("var2", new KeyMarkPosition("var2"));
        this.vars.put("var3", new KeyMarkPosition("var3"));
        this.vars.put("amount", new KeyMarkPosition("amount"));
        this.vars.put("currency", new KeyMarkPosition("currency"));
        this.setBpKeyFrom(BPKEY_FROMMARK);
    }

    /**
     * Copies only the eight preset names, each into a new KeyMarkPosition built from the source
     * entry, so any other entry in the source's vars is dropped. bpKeyType and bpKeyFrom are
     * copied, but bpKeyVar and the customVars map are the source's own objects, so edits to them
     * show in both instances.
     */
    public BDistributeKeys(BDistributeKeys newVars) {
        this.vars.put("firstpagekey", new KeyMarkPosition(newVars.getByName("firstpagekey")));
        this.vars.put("otherpagekey", new KeyMarkPosition(newVars.getByName("otherpagekey")));
        this.vars.put("bpkey", new KeyMarkPosition(newVars.getByName("bpkey")));
        this.vars.put("var1", new KeyMarkPosition(newVars.getByName("var1")));
        this.vars.put("var2", new KeyMarkPosition(newVars.getByName("var2")));
        this.vars.put("var3", new KeyMarkPosition(newVars.getByName("var3")));
        this.vars.put("amount", new KeyMarkPosition(newVars.getByName("amount")));
        this.vars.put("currency", new KeyMarkPosition(newVars.getByName("currency")));
        this.setBpKeyType(newVars.getBpKeyType());
        this.setBpKeyFrom(newVars.getBpKeyFrom());
        this.setBpKeyVar(newVars.getBpKeyVar());
        this.setCustomVars(newVars.getCustomVars());
    }

    /**
     * Returns null for a name not in vars; getVar does the same lookup.
     */
    public KeyMarkPosition getByName(String name) {
        return vars.get(name);
    }
    /**
     * Stores the entry under its own name and replaces any earlier entry with that name.
     */
    public void setKeyByName(KeyMarkPosition keyMarkPosition) {
        vars.put(keyMarkPosition.getName(), keyMarkPosition);
    }

    public Map<String, KeyMarkPosition> getVars() {
        return vars;
    }

    public void setVars(Map<String, KeyMarkPosition> vars) {
        this.vars = vars;
    }

    public KeyMarkPosition getVar(String varName) {
        return this.vars.get(varName);
    }

    public String getBpKeyType() {
        return bpKeyType;
    }

    public void setBpKeyType(String bpKeyType) {
        this.bpKeyType = bpKeyType;
    }

    public Variable getBpKeyVar() {
        return bpKeyVar;
    }

    public void setBpKeyVar(Variable bpKeyVar) {
        this.bpKeyVar = bpKeyVar;
    }

    public String getBpKeyFrom() {
        return bpKeyFrom;
    }

    public void setBpKeyFrom(String bpKeyFrom) {
        this.bpKeyFrom = bpKeyFrom;
    }

    public Map<String, KeyMarkPosition> getCustomVars() {
        return customVars;
    }

    public void setCustomVars(Map<String, KeyMarkPosition> customVars) {
        this.customVars = customVars;
    }
}
