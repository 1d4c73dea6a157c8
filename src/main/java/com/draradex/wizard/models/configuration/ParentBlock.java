package com.draradex.wizard.models.configuration;

/**
 * Common base of the layout's blocks: the name shown in the wizard and the locked flag.
 * Subclasses may keep these in their own fields by overriding the accessors.
 */
public class ParentBlock {

    private String display;
    private boolean locked;

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
