package com.draradex.noms.scripting;

import com.draradex.core.helpers.TextHelper;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import play.Logger;

public class ScriptingEngine {

    private static final Logger.ALogger logger = Logger.of(ScriptingEngine.class);

    private static final NashornScriptEngineFactory factory = new NashornScriptEngineFactory();

    private final ScriptEngine engine = factory.getScriptEngine();

    public void addToScope(String propertyName, Object obj) {
        engine.put(propertyName, obj);
    }

    public void addLogger(org.slf4j.Logger logger) {
        // Scripts see this logger under the scope name "log".
        addToScope("log", logger);
    }

    /**
     * Runs the script (JavaScript), then its function main(); the value is what main returns.
     * A script error gives an unsuccessful result with the error as message; a script without
     * main throws NoSuchMethodException.
     */
    public ScriptResult exec(ScriptFile script) throws NoSuchMethodException {
        long startTime = TextHelper.startTime();

        ScriptResult result = new ScriptResult();
        try {
            engine.eval(script.getScriptContent());
            Invocable invocable = (Invocable) engine;
            Object value = invocable.invokeFunction("main");
            // JavaScript's own String() gives "42" for the number 42 (not "42.0").
            result.setValue(value == null ? null : String.valueOf(invocable.invokeFunction("String", value)));
            result.setSuccess(true);
        } catch (ScriptException e) {
            logger.error("Script " + script.getName() + " failed: " + e.getMessage());
            result.setMessage(e.getMessage());
        }
        result.setTimeTook(TextHelper.endTime(startTime));
        return result;
    }

}
