/*
 * Defines the placeholder variable names that appear as "<NAME>" tokens, plus date and time
 * pattern strings, and builds three views of those names: a plain string list, a JSON array of
 * name/src/value objects, and a name-to-description map. filenameArray and list choose which names
 * to include from boolean flags, and both keep a fixed order. setVars and getVar wrap a name in
 * angle brackets the same way. The description map is a static field filled once when the class
 * loads, so every caller reads the same instance.
 */
package com.draradex.noms.app.helpers;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import play.libs.Json;

public class VariablesList {


    /**
     * The string value of each constant is the token name itself, so getVar(DATE) gives "<DATE>"
     * and the descriptions in varsList are keyed by these same strings.
     */
    public static final String DATE = "DATE";
    public static final String YEAR = "YEAR";
    public static final String MONTH = "MONTH";
    public static final String DAY = "DAY";

    public static final String TIME = "TIME";
    public static final String HOUR = "HOUR";
    public static final String MINUTE = "MINUTE";
    public static final String SECOND = "SECOND";

    public static final String FILE_NAME = "FILE_NAME";
    public static final String VAR1 = "VAR1";
    public static final String VAR2 = "VAR2";
    public static final String VAR3 = "VAR3";
    public static final String AMOUNT = "AMOUNT";
    public static final String CURRENCY = "CURRENCY";
    public static final String USER = "USER";
    public static final String USERID = "USERID";

    public static final String BP_NUM = "BP_NUM";
    public static final String BP_NAME = "BP_NAME";
    public static final String BP_ADDRESS = "BP_ADDRESS";
    public static final String BP_LANG = "BP_LANG";

    public static final String DOCUMENT = "DOCUMENT";
    public static final String DOCTYPE = "DOCTYPE";

    public static final String REPORT_DESC = "REPORT_DESC";

    public static final String COMPANY_NO = "COMPANY_NO";
    public static final String COMPANY_DESC = "COMPANY_DESC";
    public static final String COMPNO_STR = "COMPNO_STR";

    /**
     * The constant is named FREETEXT but its value is FREE_TEXT, so the underscored spelling is
     * what appears in lists and in a "<FREE_TEXT>" token.
     */
    public static final String FREETEXT = "FREE_TEXT";

    /**
     * Sixteen time patterns using Java date-format letters, where hh is the 12-hour and HH the
     * 24-hour hour; each separator style (dash, dot, underscore, none) comes in a with-seconds and
     * a without-seconds form.
     */
    public static final String[] VALUE_TIME = new String[]{
            "hh-mm-ss",
            "hh-mm",

            "hh.mm.ss",
            "hh.mm",

            "hh_mm_ss",
            "hh_mm",

            "hhmmss",
            "hhmm",

            "HH-mm-ss",
            "HH-mm",

            "HH.mm.ss",
            "HH.mm",

            "HH_mm_ss",
            "HH_mm",

            "HHmmss",
            "HHmm",
    };

    /**
     * Twenty-eight date patterns grouped by separator, mixing year-first, month-first and
     * day-first orders with two- or four-digit years.
     */
    public static final String[] VALUE_DATE = new String[]{

            "yyyy-MM-dd",
            "yy-MM-dd",
            "yyyy-MM",
            "yy-MM",
            "MM-dd-yyyy",
            "MM-dd-yy",
            "dd-MM-yyyy",
            "dd-MM-yy",

            "yyyy.MM.dd",
            "yy.MM.dd",
            "yyyy.MM",
            "yy.MM",
            "MM.dd.yyyy",
            "MM.dd.yy",
            "dd.MM.yyyy",
            "dd.MM.yy",

            "yyyy_MM_dd",
            "yy_MM_dd",
            "yyyy_MM",
            "MM_dd_yyyy",
            "yy_MM",
            "MM_dd_yy",
            "dd_MM_yyyy",
            "dd_MM_yy",

            "yyyyMMdd",
            "yyMMdd",
            "ddMMyyyy",
            "MMddyyyy",
    };


    /**
     * Builds the token by string concatenation, so a null argument gives "<null>" rather than
     * throwing.
     */
    public static String getVar(String var) {
        return "<" + var + ">";
    }

    public static final String SYSTEM_UNIQUE_CODE = "SYSTEM_UNIQUE_CODE";

    /**
     * Builds the names offered for file naming, always in the same order. With both flags false it
     * returns ten names; ismm adds seven and isfilelist adds four, so with both true it returns
     * twenty-one.
     */
    public static ArrayList<String> filenameArray(boolean ismm, boolean isfilelist) {
        ArrayList<String> names = new ArrayList<String>();

        // FREE_TEXT is added first so that it heads the list whenever isfilelist is set.
        if (isfilelist) {
            names.add(FREETEXT);
        }
        names.add(USER);
        names.add(USERID);

        names.add(REPORT_DESC);

        names.add(COMPANY_DESC);
        names.add(COMPANY_NO);

        // COMPNO_STR, TIME and DATE only appear with isfilelist; the separate YEAR to SECOND parts
        // are never part of this list.
        if (isfilelist) {
            names.add(COMPNO_STR);
            names.add(TIME);
            names.add(DATE);
        }

            names.add(VAR1);
            names.add(VAR2);
            names.add(VAR3);
            names.add(AMOUNT);
            names.add(CURRENCY);

        // Only this branch adds SYSTEM_UNIQUE_CODE, which list never includes.
        if (ismm){
            names.add(BP_NUM);
            names.add(BP_NAME);
            names.add(BP_ADDRESS);
            names.add(BP_LANG);

            names.add(DOCUMENT);
            names.add(DOCTYPE);

            names.add(SYSTEM_UNIQUE_CODE);
        }

        return names;
    }

    /**
     * Returns eighteen entries, or twenty-four when ismm is true, each built by setVars with src
     * "Global".
     */
    public static ArrayNode list(boolean ismm){
        ArrayNode names = Json.newArray();

        names.add(setVars(USER, "Global"));
        names.add(setVars(USERID, "Global"));

        names.add(setVars(REPORT_DESC, "Global"));

        names.add(setVars(COMPANY_DESC, "Global"));
        names.add(setVars(COMPANY_NO, "Global"));


        // Unlike filenameArray, this list always carries TIME and DATE together with their year,
        // month, day, hour, minute and second parts.
        names.add(setVars(TIME, "Global"));
        names.add(setVars(DATE, "Global"));
        names.add(setVars(YEAR, "Global"));
        names.add(setVars(MONTH, "Global"));
        names.add(setVars(DAY, "Global"));
        names.add(setVars(HOUR, "Global"));
        names.add(setVars(MINUTE, "Global"));
        names.add(setVars(SECOND, "Global"));

        names.add(setVars(VAR1, "Global"));
        names.add(setVars(VAR2, "Global"));
        names.add(setVars(VAR3, "Global"));

        names.add(setVars(AMOUNT, "Global"));
        names.add(setVars(CURRENCY, "Global"));

        if (ismm){
            names.add(setVars(BP_NUM, "Global"));
            names.add(setVars(BP_NAME, "Global"));
            names.add(setVars(BP_ADDRESS, "Global"));
            names.add(setVars(BP_LANG, "Global"));

            names.add(setVars(DOCUMENT, "Global"));
            names.add(setVars(DOCTYPE, "Global"));
        }
        return names;
    }

    /**
     * For setVars("AMOUNT", "Global") the result is
     * {"name":"AMOUNT","src":"Global","value":"<AMOUNT>"}; the value uses the same bracket form as
     * getVar.
     */
    public static ObjectNode setVars(String name, String src){
        ObjectNode obj = Json.newObject();
        obj.put("name", name);
        obj.put("src", src);
        obj.put("value", "<" + name + ">");
        return obj;
    }

    /**
     * A LinkedHashMap keeps insertion order, so iteration starts at AMOUNT and follows the order
     * of the put calls in the static block.
     */
    public final static LinkedHashMap<String, String> varsList = new LinkedHashMap<>();

    static {
        varsList.put(AMOUNT, "Amount of the document");
        varsList.put(CURRENCY, "Amount currency of the document");
        varsList.put(BP_NUM, "Business partner ");
        varsList.put(BP_NAME, "Business partner name");
        varsList.put(BP_ADDRESS, "Business partner address");
        varsList.put(BP_LANG, "Business partner language");
        varsList.put(DATE, "Date of the run");
        varsList.put(YEAR, "Year of the run");
        varsList.put(MONTH, "Month of the run");
        varsList.put(DAY, "Day of the run");
        varsList.put(TIME, "Time of the run");
        varsList.put(HOUR, "Hour of the time of the run");
        varsList.put(MINUTE, "Minute of the time of the run");
        varsList.put(SECOND, "Second of the time of the run");
        varsList.put(USER, "User full name for the user who executed the report run");
        varsList.put(USERID, "User login name for the user who executed the report run");
        varsList.put(DOCUMENT, "The main key value");
        varsList.put(DOCTYPE, "The report type");
        varsList.put(FILE_NAME, "The file name of the document");
        varsList.put(VAR1, "Customized variable 1");
        varsList.put(VAR2, "Customized variable 2");
        varsList.put(VAR3, "Customized variable 3");
        // These four names map to an empty description rather than being absent, so a lookup on
        // them gives "" and not null.
        varsList.put(REPORT_DESC, "");
        varsList.put(COMPANY_NO, "");
        varsList.put(COMPANY_DESC, "");
        varsList.put(COMPNO_STR, "");
    }

}
