package com.draradex.core.variables;

import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.dbcon.DBConnectionExecutor;
import com.draradex.noms.app.dbcon.DBConnectionLoader;
import com.draradex.noms.scripting.ScriptActionType;
import com.draradex.noms.scripting.ScriptFile;
import com.draradex.noms.scripting.ScriptResult;
import com.draradex.noms.scripting.ScriptingEngine;
import com.draradex.noms.scripting.ScriptsDepot;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.Company;
import models.contacts.Contact;
import models.reports.Report;
import models.reports.Variable;
import models.reports.configs.ReportDefault;
import models.reports.configs.items.KeyMarkPosition;
import models.reports.run.ReportRun;
import models.reports.run.RunItem;
import models.system.db.DBConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;

public class VariablesHandler {

  private static final Logger log = LoggerFactory.getLogger(VariablesHandler.class);

  public static String MODE_RUN = "run";
  public static String MODE_FILENAME = "filename";
  public static String DEBUG = "debug";
  public static String INFO = "info";
  public static String ERROR = "error";
  public static String PARAMPREFIX = "BPARAM_";

  private final DBConnectionLoader dbLoader;
  private RunItem runItem;
  private ReportDefault defObj;
  private Report report;
  private Date currDate = new Date();
  private String mode;
  private HashMap<String, Variable> qVarsMap = new HashMap<>();

  public VariablesHandler(DBConnectionLoader dbLoader, RunItem runItem, ReportDefault defObj, Report report, String mode) {
    this.dbLoader = dbLoader;
    this.setDefObj(defObj);
    this.setMode(mode);
    this.setReport(report);
    this.setRunItem(runItem);

    this.setQVarsMapConfigs(report);
  }

  private void setQVarsMapConfigs(Report report) {
    List<Variable> vars = Variable.getReportVars(report);
    if (report != null) {
      vars.addAll(Variable.getReportVars(null));
    }
    for (Variable _var : vars) {
      getqVarsMap().put(_var.getName().toUpperCase(), _var);
    }
  }

  private void log(String msg, String status) {
    if (getRunItem() == null) {
      log.debug(msg);
    } else if (status.equals(INFO)) {
      getRunItem().logger().info(msg);
    } else if (status.equals(DEBUG)) {
      getRunItem().logger().debug(msg);
    } else if (status.equals(ERROR)) {
      getRunItem().logger().error(msg);
    }
  }

  public String compileVars(String text) throws Exception {
    if (text == null) {
      return "";
    }
    return compileVarsSafe(text, null, 0);
  }

  public String compileVarsWithParams(String text, List<String> params) throws Exception {
    if (text == null) {
      return "";
    }
    return compileVarsSafe(text, params, 0);
  }

  private String compileVarsSafe(String text, List<String> params, int depth) throws Exception {
    if (text == null) {
      return text;
    }
    if (depth > 6) {
      throw new Exception("A Variable circle detected with 6 depth recursive!");
    }
    Pattern p = Pattern.compile("<(\\w+)>",java.util.regex.Pattern.CASE_INSENSITIVE);
    Matcher matcher = p.matcher(text);
    if (matcher.find()) {
      String theVar;
      String theVarValue;

      String outputText = text;
      do {
        theVar = matcher.group(0);
        String theVarName = matcher.group(1).toUpperCase();

        if (params != null && theVarName.startsWith(PARAMPREFIX)) {

          theVarValue = getParamValue(params, theVarName);

        } else {
          if (getqVarsMap().containsKey(theVarName)) {
            if (getRunItem() != null) {

              theVarValue = getQVarValue(dbLoader, theVarName, params, depth);

            } else {
              theVarValue = theVar;
            }
          } else {
            ScriptFile scriptFile = null;
            if (getReport() != null) {
              scriptFile = ScriptsDepot.getScript(ScriptActionType.VARIABLE, getReport().getReport(), theVarName);
            } else {
              scriptFile = ScriptsDepot.getScript(ScriptActionType.VARIABLE, "", theVarName);
            }
            if (scriptFile != null) {
              theVarValue = getScriptVariable(scriptFile, theVarName, theVar, params);
            } else {
              theVarValue = getSysVarValue(theVarName);
            }
          }
        }
        theVarValue = TextHelper.fixDollarSign(theVarValue);
        outputText = outputText.replaceAll(theVar, theVarValue);
      } while (matcher.find());
      return outputText;
    } else {
      return text;
    }
  }

  private String getQVarValue(DBConnectionLoader dbLoader, String theVarName, List<String> params, int depth) throws Exception {
    String varValue;

    boolean hasParams = params != null;

    if (!hasParams) {
      if (getRunItem().getExtra().getqVarsValuesMap().containsKey(theVarName)) {
        return getRunItem().getExtra().getqVarsValuesMap().get(theVarName);
      }
    }
    Variable var = getqVarsMap().get(theVarName);
    String query = var.getData().getQuery();
    varValue = "";
    if (query == null || query.isEmpty()) {
      throw new Exception("No query for variable: " + var.getName() + ", Should it be a pre-defined (System) variable?");
    }

    depth++;

    // A variable that stands as a value, alone or as a whole quoted literal, is bound as a parameter
    List<Object> values = new ArrayList<>();
    Matcher matcher = Pattern.compile("'<\\w+>'|(?<![\\w'])<\\w+>(?![\\w'])").matcher(query);
    StringBuffer boundQuery = new StringBuffer();
    while (matcher.find()) {
      String value = compileVarsSafe(matcher.group().replace("'", ""), params, depth);
      values.add(matcher.group().startsWith("'") || !value.matches("-?\\d+(\\.\\d+)?") ? value : new BigDecimal(value));
      matcher.appendReplacement(boundQuery, "?");
    }
    query = compileVarsSafe(matcher.appendTail(boundQuery).toString(), params, depth);

    DBConnection db = DBConnection.getbyid(var.getData().getDbId());
    DBConnectionExecutor dbExecutor = new DBConnectionExecutor(dbLoader, db, null, null);
    varValue = dbExecutor.getValueFromQuery(query, values);

    if (!hasParams) {
      getRunItem().getExtra().getqVarsValuesMap().put(theVarName, varValue);
    }
    return varValue;
  }

  /**
   * Resolves the value of a built-in (system) variable.
   */
  public String getSysVarValue(String varName) {
    ReportRun repRun = null;
    if (getRunItem() != null) {
      if (varName.equals("VAR1")) {
        return getRunItem().getBDist().getKeys().getByName("var1").getValue();
      } else if (varName.equals("VAR2")) {
        return getRunItem().getBDist().getKeys().getByName("var2").getValue();
      } else if (varName.equals("VAR3")) {
        return getRunItem().getBDist().getKeys().getByName("var3").getValue();
      } else if (varName.equals("AMOUNT")) {
        return getRunItem().getBDist().getKeys().getByName("amount").getValue();
      } else if (varName.equals("CURRENCY")) {
        return getRunItem().getBDist().getKeys().getByName("currency").getValue();
      } else if (getRunItem().getExtra().getBp() != null) {
        if (varName.equals("BP_NUM")) {
          return getRunItem().getExtra().getBp().getCode();
        } else if (varName.equals("BP_NAME") || varName.equals("BP_ADDRESS") || varName.equals("BP_LANG")) {
          Contact mainCont = null;
          if (runItem.getExtra().getMainAddBook() != null) {
            mainCont = getRunItem().getExtra().getBp()
                .getPrimaryContactByAddressBook(runItem.getExtra().getMainAddBook().getId());
          }
          if (mainCont != null) {
            if (varName.equals("BP_NAME") && mainCont.getName() != null && !mainCont.getName().isEmpty()) {
              return mainCont.getName();
            }
            if (varName.equals("BP_ADDRESS") && mainCont.getAddress() != null && !mainCont.getAddress().isEmpty()) {
              return mainCont.getAddress();
            }
            if (varName.equals("BP_LANG") && mainCont.getLanguage() != null && !mainCont.getLanguage().getCode().isEmpty()) {
              return mainCont.getLanguage().getCode();
            }
          }
          if (varName.equals("BP_NAME")) {
            return getRunItem().getExtra().getBp().getName();
          } else if (varName.equals("BP_ADDRESS") && getRunItem().getExtra().getBp().getAddress() != null) {
            return getRunItem().getExtra().getBp().getAddress();
          } else if (varName.equals("BP_LANG") && getRunItem().getExtra().getBp().getLanguage() != null) {
            return getRunItem().getExtra().getBp().getLanguage().getCode();
          } else {
            return "";
          }
        }
      } else if (varName.equals("BP_NUM") || varName.equals("BP_NAME")
          || varName.equals("BP_ADDRESS") || varName.equals("BP_LANG")) {
        return "";
      }
      if (varName.equals("DOCUMENT") && getRunItem().getBDist().getKeys().getByName("firstpagekey") != null) {
        return getRunItem().getBDist().getKeys().getByName("firstpagekey").getValue();
      } else if (varName.equals("FILE_NAME")) {
        return getRunItem().getExtra().getFileName();
      }

      KeyMarkPosition varMark = getRunItem().getBDist().getKeys().getCustomVars().get(varName);
      if (varMark != null) {
        return varMark.getValue();
      }

      if (varName.equals("DOCTYPE")) {
        if (getDefObj() != null && getDefObj().getReportType() != null
            && !getDefObj().getReportType().getName().isEmpty()) {
          return getDefObj().getReportType().getName();
        } else if (getReport() != null && getReport().getName() != null) {
          return getReport().getName();
        } else {
          return "";
        }
      } else if (varName.equals("YEAR")) {
        return new SimpleDateFormat("yyyy").format(getCurrDate());
      } else if (varName.equals("MONTH")) {
        return new SimpleDateFormat("MM").format(getCurrDate());
      } else if (varName.equals("DAY")) {
        return new SimpleDateFormat("dd").format(getCurrDate());
      } else if (varName.equals("HOUR")) {
        return new SimpleDateFormat("HH").format(getCurrDate());
      } else if (varName.equals("MINUTE")) {
        return new SimpleDateFormat("mm").format(getCurrDate());
      } else if (varName.equals("SECOND")) {
        return new SimpleDateFormat("ss").format(getCurrDate());
      } else if (varName.equals("DATE")) {
        return new SimpleDateFormat("yyyyMMdd").format(currDate);
      } else if (varName.equals("TIME")) {
        return new SimpleDateFormat("HHmmss").format(currDate);
      } else if (varName.equals("REPORT_DESC")) {
        if (getReport() != null && getReport().getName() != null) {
          return getReport().getName();
        } else {
          return "";
        }
      } else if (varName.equals("COMPANY_NO") || varName.equals("COMPANY_DESC") || varName.equals("COMPNO_STR")) {
        Company currComp = null;
        if (runItem != null) {
          repRun = runItem.getReportRun();
          currComp = repRun.getCompanyObject();
        } else {
          currComp = defObj.getCompany();
        }
        if (currComp == null) {
          return "";
        }
        if (varName.equals("COMPANY_NO")) {
          return currComp.getCode();
        }
        if (varName.equals("COMPANY_DESC")) {
          return currComp.getName();
        }
        if (varName.equals("COMPNO_STR")) {
          String comp = currComp.getCode();
          int len = comp.length();
          if (len == 1) {
            comp = "00" + comp;
          } else if (len == 2) {
            comp = "0" + comp;
          }
          return comp;
        }
      }
      if (varName.equals("USER")) {
        if (getRunItem() != null) {
          return getRunItem().getExecutedby().getDisplayName();
        } else if (getDefObj() != null && getDefObj().getUser() != null) {
          return getDefObj().getUser().getDisplayName();
        } else if (getMode().equals(MODE_FILENAME)) {
          return varName;
        }
      }
      if (varName.equals("USERID")) {
        if (getRunItem() != null) {
          return getRunItem().getExecutedby().getUsername();
        } else if (getDefObj() != null && getDefObj().getUser() != null) {
          return getDefObj().getUser().getUsername();
        } else if (getMode().equals(MODE_FILENAME)) {
          return varName;
        }
      }
      return "<" + varName + ">";
    }
    return varName;
  }

  private String scriptVarCacheKey(String theVarName, List<String> args) {
    StringBuilder cachedHashKey = new StringBuilder(theVarName);
    if (args != null && !args.isEmpty()) {
      for (String arg : args) {
        cachedHashKey.append("-").append(arg);
      }
    }
    return cachedHashKey.toString();
  }

  private String getScriptVariable(ScriptFile scriptFile, String theVarName, String theVar, List<String> args) {
    String theVarValue;
    String scriptVarCacheKey = scriptVarCacheKey(theVarName, args);
    
    if (getRunItem() == null) {
      // Not in run mode yet, return the variable name
      return theVarName;
    } else {
      if (getRunItem().getExtra().getScriptVarsValuesMap().containsKey(scriptVarCacheKey)) {
        theVarValue = getRunItem().getExtra().getScriptVarsValuesMap().get(scriptVarCacheKey);
      } else {
        try {
          log.debug("Params: " + Json.stringify(Json.toJson(args)));

          ScriptingEngine engine = new ScriptingEngine();
          engine.addLogger(getRunItem().logger());

          engine.addToScope("runItem", getRunItem());
          engine.addToScope("args", args);

          ScriptResult returnValue = engine.exec(scriptFile);
          theVarValue = returnValue.getValue();
          if (theVarValue == null) {
            log.error("Got a null value from variable: " + theVarName);
          } else {
            log.debug("Variable " + theVarName + ", Value is: '" + theVarValue + "'");
          }
        } catch (Exception e) {
          java.io.StringWriter errors = new java.io.StringWriter();
          e.printStackTrace(new java.io.PrintWriter(errors));
          log("Failed to get the value of the script variable " + theVar + ", " + errors.toString(), ERROR);
          theVarValue = theVar;
        }
        getRunItem().getExtra().getScriptVarsValuesMap().put(scriptVarCacheKey, theVarValue);
      }
    }
    return theVarValue;
  }

  private String getParamValue(List<String> params, String theVarName) throws Exception {
    int index = Integer.parseInt(theVarName.replace(PARAMPREFIX, "")) - 1;

    if (index < 0 || params.size() <= index) {
      throw new Exception("You didn't specify a parameter value for the parameter: " + theVarName);
    }

    if (params.get(index) != null) {
      return params.get(index);
    } else {
      throw new Exception("Can't get the index from: " + index);
    }
  }

  public RunItem getRunItem() {
    return runItem;
  }

  public void setRunItem(RunItem runItem) {
    this.runItem = runItem;
  }

  public ReportDefault getDefObj() {
    return defObj;
  }

  public void setDefObj(ReportDefault defObj) {
    this.defObj = defObj;
  }

  public Report getReport() {
    return report;
  }

  public void setReport(Report report) {
    this.report = report;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public HashMap<String, Variable> getqVarsMap() {
    return qVarsMap;
  }

  public void setqVarsMap(HashMap<String, Variable> qVarsMap) {
    this.qVarsMap = qVarsMap;
  }

  public Date getCurrDate() {
    return currDate;
  }

  public void setCurrDate(Date currDate) {
    this.currDate = currDate;
  }
}
