/*
 * Holds wizard input settings: a default id, a loaded flag, and the thousands and decimal
 * separator strings typed as input, as a plain bean extending JsonMappedObject on its own type.
 */
package models.wizard;

import com.draradex.core.helpers.JsonMappedObject;

public class WizardInputData extends JsonMappedObject<WizardInputData> {

    private long defaultId = 0l;
    private boolean loaded = false;
    private String thouSepInput;
    private String decimalSepInput;

    /**
     * The separators start as empty strings rather than null, so their getters return non-null
     * values until a setter is passed null.
     */
    public WizardInputData() {
        setDefaultId(0l);
        setLoaded(false);
        setDecimalSepInput("");
        setThouSepInput("");
    }

    public long getDefaultId() {
        return defaultId;
    }

    public void setDefaultId(long defaultId) {
        this.defaultId = defaultId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getThouSepInput() {
        return thouSepInput;
    }

    public void setThouSepInput(String thouSepInput) {
        this.thouSepInput = thouSepInput;
    }

    public String getDecimalSepInput() {
        return decimalSepInput;
    }

    public void setDecimalSepInput(String decimalSepInput) {
        this.decimalSepInput = decimalSepInput;
    }

}
