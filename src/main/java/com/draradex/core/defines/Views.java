package com.draradex.core.defines;

/**
 * Jackson view markers for @JsonView. Properties without a view are written in every view.
 */
public class Views {
    /** Export/import of objects to JSON files. */
    public static class EXPORT {
    }

    /** Properties shown to any caller. */
    public static class Public {
    }

    /** Properties the web UI needs. */
    public static class UI {
    }

    /** Internal documents written by the server itself. */
    public static class Internal {
    }
}
