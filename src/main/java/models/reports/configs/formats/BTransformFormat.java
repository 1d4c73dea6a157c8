/*
 * Declares the accessors that every report format's settings class must provide: the conversion
 * mode, the design name, the design name with variables, and the designWithVar flag.
 */
package models.reports.configs.formats;

public abstract class BTransformFormat {

    public abstract String getConvMode();

    public abstract void setConvMode(String convMode);
    
    public abstract String getDesignName();
    
    public abstract void setDesignName(String designName);
    
    public abstract String getDesignNameWithVar();

    public abstract void setDesignNameWithVar(String designNameWithVar);
    
    /**
     * The is prefix matches what Lombok generates for a plain boolean field, so subclasses can
     * satisfy this method without writing it.
     */
    public abstract boolean isDesignWithVar();
    
    public abstract void setDesignWithVar(boolean designWithVar);

}
