/*
 * Finds script definitions under the scripts folder of the NOMS home directory and keeps them in a
 * static map from action type to ScriptFile lists, which the lookup methods search. initScripts
 * walks every .conf file in that tree, and readConfFile parses each one, finds the script beside
 * it with the same base name (.bsx when encrypted, .js otherwise) and registers it. Outside
 * production, encryptFile then minifies and encrypts each plain script into its .bsx sibling; in
 * production only encrypted scripts are accepted. The map and counter are static and shared, so
 * each successful directory scan replaces what later lookups see.
 */
package com.draradex.noms.scripting;

import com.googlecode.htmlcompressor.compressor.HtmlCompressor;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.security.EncryptAES;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import play.Logger;

public class ScriptsDepot {

  private static final Logger.ALogger logger = Logger.of(ScriptsDepot.class);

  /**
   * The static block fills in an empty list for every type, but initScripts clears the map, after
   * which only types with a loaded script have an entry; this is why lookups check for null.
   */
  private static final Map<ScriptActionType, List<ScriptFile>> scripts = new HashMap<>();
  /**
   * Counts only scripts that were registered, unlike the total in the initScripts log line.
   */
  private static int numberOfScripts = 0;

  static {
    for (ScriptActionType value : ScriptActionType.values()) {
      scripts.put(value, new ArrayList<>());
    }
  }

  public static String getScriptsDir() {
    return FileHelper.combine(FileHelper.getNOMSHomeDir(), "scripts");
  }

  public static int scriptsCount() {
    return numberOfScripts;
  }

  public static void initScripts() throws IOException {

    File dir = new File(getScriptsDir());
    Path dirPath = Paths.get(dir.getAbsolutePath());

    // When the directory is absent, nothing is reset: the previous map and count stay as they
    // were.
    if (Files.isDirectory(dirPath)) {
      scripts.clear();
      numberOfScripts = 0;

      String[] extensions = new String[]{"conf"};
      logger.debug("Getting all .conf files in " + dir.getCanonicalPath()
              + " including those in subdirectories ...");
      List<File> files = (List<File>) FileUtils.listFiles(dir, extensions, true);

      for (File file : files) {
        readConfFile(file);
      }

      // files.size() counts every .conf file found, including those whose load failed.
      logger.info("Init scripts finished (Total: {})", files.size());
    }

  }

  /**
   * Each config must supply encrypted, type, name, description and report, because getBoolean and
   * getString throw on a missing key. Any failure is logged and only this file is skipped, so the
   * other files still load.
   */
  private static void readConfFile(File configFile) {
    try {
      Config configs = readConfigFile(configFile);
      boolean encrypted = configs.getBoolean("encrypted");
      ScriptActionType type = ScriptActionType.fromString(configs.getString("type"));

      // In production a plain .js script is refused; the exception goes to the catch below.
      if (AppConfig.isProd && !encrypted) {
        throw new Exception("The script file '" + configFile
                + "' failed to be loaded, only encrypted files can be loaded!");
      }

      // For example, sales.conf with encrypted true points to sales.bsx in the same folder, and
      // with false to sales.js.
      File scriptFile = getScriptPath(configFile, encrypted);
      if (!scriptFile.exists()) {
        throw new Exception("The script file: " + scriptFile.getAbsolutePath() + ", is missing!");
      }

      ScriptFile newScript = new ScriptFile(type, scriptFile, configs);
      newScript.setName(configs.getString("name"));
      newScript.setDescription(configs.getString("description"));
      newScript.setReport(configs.getString("report"));
      newScript.setEncrypted(encrypted);

      // Needed because the clear in initScripts also removed the pre-filled empty lists.
      if (!scripts.containsKey(type)) {
        scripts.put(type, new ArrayList<>());
      }

      scripts.get(type).add(newScript);

      // Runs after registration and reads the plain .js content through newScript.
      encryptFile(configFile, scriptFile, newScript);

      numberOfScripts++;

    } catch (Exception e) {
      logger.error("Failed to read config file: " + configFile, e);
    }
  }

  private static void encryptFile(File configFile, File scriptFile, ScriptFile newScript) throws IOException {
    if (!AppConfig.isProd && !newScript.isEncrypted()) {
      boolean encryptTheFile = false;
      File encryptedFile = getScriptPath(configFile, true);

      // The .bsx file is rebuilt only when it is missing or the .js is more than a second newer.
      // With the .js at 10500 ms and the .bsx at 9000, 9000 + 1000 < 10500, so it is rebuilt; with
      // the .bsx at 9600, 10600 is not below 10500, so it is kept.
      if (
              !encryptedFile.exists()
                      || encryptedFile.lastModified() + 1000 < scriptFile.lastModified()
              ) {
        encryptTheFile = true;
      }

      if (encryptTheFile) {
        /* *** MINIFY... *** */
        HtmlCompressor compressor = new HtmlCompressor();
        compressor.setCompressJavaScript(true);
        compressor.setRemoveComments(true);
        // Kept line breaks stop a // comment from swallowing the lines after it.
        compressor.setPreserveLineBreaks(true);
        // With encrypted false, getScriptContent returns the plain .js text without decrypting it.
        String compressedContent = compressor.compress(newScript.getScriptContent());
        logger.debug(compressedContent);

        String encryptedContent = EncryptAES.encrypt(compressedContent);
        // Writing through PrintWriter replaces any earlier .bsx content.
        PrintWriter writer = new PrintWriter(encryptedFile, StandardCharsets.UTF_8);
        writer.println(encryptedContent);
        writer.close();
        logger.debug("Encrypt the file: " + scriptFile + ", to file: " + encryptedFile
                + " Finished");
      }
    }
  }

  private static File getScriptPath(File configFile, boolean encrypted) {
    String fileName = FileHelper.getFilenameWithoutExt(configFile.getName());
    String extension = encrypted ? "bsx" : "js";
    return new File(
            FileHelper.combine(configFile.getParent(), fileName + "." + extension)
    );
  }

  public static Config readConfigFile(File configFile) throws IOException {

    if (configFile.exists()) {
      // Typesafe Config's caches are cleared before parsing, and resolve() substitutes references
      // inside the file, throwing if one cannot be resolved.
      ConfigFactory.invalidateCaches();
      return ConfigFactory.parseFile(configFile).resolve();
    } else {
      throw new IOException("Missing config file: " + configFile.getAbsolutePath());
    }

  }

  public static ScriptFile getScript(ScriptActionType type, String reportCode, String var) {

    List<ScriptFile> varScripts = getScripts().get(type);

    if (varScripts == null) {
      return null;
    }

    // Names match case-insensitively and the first match in list order wins. A script with no
    // report serves any reportCode, while one with a report needs an equal code. For var total and
    // reportCode R1, scripts with report "" or r1 match, but R2 does not.
    for (ScriptFile script : varScripts) {
      if (script.getName().toUpperCase().equals(var.toUpperCase())) {
        if (script.getReport() == null || script.getReport().isEmpty()) {
          return script;
        } else if (!reportCode.isEmpty()
                && script.getReport().toUpperCase().equals(reportCode.toUpperCase())) {
          return script;
        }
      }
    }

    return null;
  }

  public static List<String> getScriptVariables() {

    List<String> scriptVarsList = new ArrayList<>();

    List<ScriptFile> varScripts = getScripts().get(ScriptActionType.VARIABLE);
    // Returns null when no VARIABLE script is loaded, whereas getScriptsByType gives an empty list
    // in the same case.
    if (varScripts == null) {
      return null;
    }

    for (ScriptFile script : varScripts) {
      scriptVarsList.add(script.getName().toUpperCase());
    }

    return scriptVarsList;
  }

  public static List<String> getScriptsByType(ScriptActionType type) {

    List<String> scriptVarsList = new ArrayList<>();

    List<ScriptFile> varScripts = getScripts().get(type);
    if (varScripts == null) {
      return scriptVarsList;
    }

    for (ScriptFile script : varScripts) {
      scriptVarsList.add(script.getName().toUpperCase());
    }

    return scriptVarsList;
  }

  public static ScriptFile getScriptByName(String name) {

    name = name.toLowerCase();
    Collection<List<ScriptFile>> listTypes = getScripts().values();

    // The search spans all types in HashMap order, so when two types hold the same name, which one
    // is returned is not defined.
    for (List<ScriptFile> list : listTypes) {
      for (ScriptFile script : list) {
        if (script.getName().toLowerCase().equals(name)) {
          return script;
        }
      }
    }

    return null;
  }

  /**
   * Returns the live map, not a copy, so changes a caller makes alter the depot itself.
   */
  public static Map<ScriptActionType, List<ScriptFile>> getScripts() {
    return scripts;
  }

}
