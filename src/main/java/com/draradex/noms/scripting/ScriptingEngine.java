package com.draradex.noms.scripting;

import com.draradex.core.helpers.TextHelper;

import play.Logger;

public class ScriptingEngine {

    private static final Logger.ALogger logger = Logger.of(ScriptingEngine.class);

    public void addToScope(String propertyName, Object obj) {

    }

    public void addLogger(org.slf4j.Logger logger) {
        // Scripts see this logger under the scope name "log".
        addToScope("log", logger);
    }

    public ScriptResult exec(ScriptFile script) throws NoSuchMethodException {
        TextHelper.startTime();

        return null;
    }

}
