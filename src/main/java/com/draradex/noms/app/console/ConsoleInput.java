/*
 * Turns a report-run HTTP request into one mutable set of public fields. The request can be a form
 * post (fillFromFormData) or a JSON body (fillFromJson). Each fill method copies the fields that
 * are present, then resolves the report files into StoredFile objects, then calls init. The files
 * come from a stored-file id, a base64 string or a multipart upload, and bpf can optionally be
 * converted to txt. init normalizes encoding and run mode, applies the command-switch and add-on
 * checks, and requires at least a txt or bpf file. cleanReportFiles lets a caller delete the
 * stored report files when a run or the parsing itself fails.
 */
package com.draradex.noms.app.console;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.NSystem;
import com.draradex.core.helpers.TextHelper;
import com.draradex.core.helpers.ZipHelper;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.app.switches.HandleSwitches;
import com.draradex.noms.app.system.FileSystemSecurity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import models.reports.run.ReportRunInputData;
import models.reports.run.ReportRunSrc;
import models.system.InputServerSystemTypes;
import models.system.StoredFile;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.DynamicForm;
import play.libs.Json;
import play.mvc.Http;

/**
 * One instance holds the state of one request: construct it with the user, call exactly one fill
 * method, then read the public fields.
 */
public class ConsoleInput {

    private final static Logger log = LoggerFactory.getLogger(ConsoleInput.class);

    public Map<String, String> params = new HashMap<String, String>();

    /**
     * Defaults to "b2win"; init moves "designer" or "customizer" into wizardRunMode and resets
     * this field back to "b2win".
     */
    public String runmode = "b2win";
    public String wizardRunMode = "";
    public String login = "";
    public String cmd = "";
    public String license = "";
    public String hostname = "";
    public String agent = "";
    public InputServerSystemTypes system = InputServerSystemTypes.INFOR_LN;
    public String encoding = "";
    public String encodingOrig = null;
    /**
     * When true, init leaves description as received instead of re-decoding it to UTF-8.
     */
    public boolean converted = false;
    public String description = "";
    public String langid = "";
    public String company = "";
    /**
     * When true, txtFile is produced from bpfFile through ConsoleHelp.runbpf2txt, replacing any
     * txt supplied with the request.
     */
    public boolean runbpf2txt = false;
    public String action = "run";
    
    /**
     * After init an xml file also becomes txtFile, so both fields then refer to the same
     * StoredFile.
     */
    public StoredFile bpfFile = null;
    public StoredFile txtFile = null;
    public StoredFile rtfFile = null;
    public StoredFile xmlFile = null;
    
    public String report = "";
    /**
     * Default of 66 is kept only when no pagelength is sent; a sent value must parse as an integer
     * or the fill method throws.
     */
    public int pagelength = 66;
    public String devicetemplate = "";

    /**
     * Starts as the constructor's user and is replaced by an auto-created user in init whenever
     * login is non-empty.
     */
    public User executedBy = null;
    
    /**
     * At most one of these two flags ends up true: a cmd starting with "-" sets isAutoMode unless
     * HandleSwitches reports auto-with-no-action, which sets isAutoNoAction instead.
     */
    public boolean isAutoMode = false;
    public boolean isAutoNoAction = false;

    /**
     * Raw JSON text; init parses it into input and falls back to an empty ReportRunInputData when
     * parsing fails.
     */
    private String client = "";
    /**
     * These two flags are read only from a JSON body and are copied into input there.
     */
    private boolean mingle = false;
    private boolean cronjobmode = false;

    public ReportRunSrc source = ReportRunSrc.ERP;
    /**
     * The JSON path always creates this before init; the form path leaves it null unless a
     * non-blank client value was posted.
     */
    public ReportRunInputData input = null;
    
    public ConsoleInput(User _executedBy) {
        executedBy = _executedBy;
    }

    /**
     * Scalar fields are read first and license and hostname are required, so a missing one fails
     * before any file is stored. After that bpf, txt and rtf are resolved and init runs last.
     */
    public void fillFromFormData(
            Http.Request req,
            @NotNull DynamicForm postData
    ) throws Exception {
        
        log.debug("Parsing request as Form Data ...");
        
        if(postData.get("mode") != null)
            runmode = postData.get("mode").trim();
        if(postData.get("login") != null)
            login = postData.get("login").trim().toLowerCase();
        if(postData.get("cmd") != null){
            cmd = postData.get("cmd").trim();
            log.debug("Output Command: " + cmd);
        }
        if(postData.get("license") != null)
            license = postData.get("license").trim();
        else throw new Exception("No license was specified!");
        if(postData.get("hostname") != null)
            hostname = postData.get("hostname").trim();
        else throw new Exception("No hostname was specified!");
        if(postData.get("agent") != null){
            agent = postData.get("agent").trim();
        }
        // Form posts accept three display aliases: "infor" maps to BAAN_IV, "infor LN" to INFOR_LN
        // and "infor V" to BAAN_V. Any other text must match an enum constant name exactly, or
        // valueOf throws IllegalArgumentException.
        if(postData.get("system") != null){
            String enumAsString = postData.get("system").trim();

            if(enumAsString.equals("infor")){
                system = InputServerSystemTypes.BAAN_IV;
            }else if(enumAsString.equals("infor LN")){
                system = InputServerSystemTypes.INFOR_LN;
            }else if(enumAsString.equals("infor V")){
                system = InputServerSystemTypes.BAAN_V;
            }else{
                system = InputServerSystemTypes.valueOf(enumAsString);
            }
        }
        if(postData.get("encoding") != null)
            encoding = postData.get("encoding").trim().toLowerCase();

        if(postData.get("devicetemplate") != null)
            devicetemplate = postData.get("devicetemplate").trim();
        
        // The empty check keeps parseInt from throwing on an empty field; "1" gives true and any
        // other integer gives false.
        if(postData.get("converted") != null && !postData.get("converted").isEmpty()){
            converted = Integer.parseInt(postData.get("converted").trim()) == 1;
        }
        if(postData.get("description") != null){
            description = postData.get("description").trim();
        }
        if(postData.get("langid") != null){
            langid = postData.get("langid").trim();
        }
        if(postData.get("company") != null){
            company = postData.get("company").trim();
        }
        if(postData.get("runbpf2txt") != null && !postData.get("runbpf2txt").isEmpty()){
            runbpf2txt = Integer.parseInt(postData.get("runbpf2txt").trim()) == 1;
        }
        if(postData.get("action") != null){
            action = postData.get("action").trim();
        }
        
        // Unlike converted and runbpf2txt, an empty pagelength is not skipped, so parseInt throws
        // on it.
        if(postData.get("pagelength") != null){
            pagelength = Integer.parseInt(postData.get("pagelength").trim());
        }
        if(postData.get("report") != null){
            report = postData.get("report").trim();
        }
        
        // Only a non-blank value is kept, so init's client.isEmpty() check skips parsing for blank
        // input.
        if(postData.get("client") != null && !postData.get("client").trim().isEmpty()){
            client = postData.get("client").trim();
        }

        // bpf is resolved before txt because bpf2txt conversion reads it.
        bpfFile = getFileFromPost(req, postData, "bpf");
        if(runbpf2txt){
            try {
                // The assert runs only when the JVM has assertions enabled.
                assert bpfFile != null;
                txtFile = ConsoleHelp.runbpf2txt(bpfFile);
            } catch (Exception ex){
                // Deletes the files stored so far before rethrowing; rtfFile is still null at this
                // point, so only bpf and txt can be removed.
                cleanReportFiles();
                throw ex;
            }
        }else {
            txtFile = getFileFromPost(req, postData, "txt");
        }
        // rtf is optional: getFileFromPost returns null when no rtf is sent.
        rtfFile = getFileFromPost(req, postData, "rtf");
        
        init();
    }

    /**
     * Load the Request data from the JSON body
     * @param _request
     */
    public void fillFromJson(
            Http.Request _request
    ) throws Exception {
        // asJson gives null when the body is not JSON, which leads to the exception at the end of
        // this method.
        JsonNode bodyJson = _request.body().asJson();
        
        if(bodyJson != null) {
            log.debug("ConsoleInput - Parsing request as JSON Body ...");

            if (bodyJson.hasNonNull("mode"))
                runmode = bodyJson.get("mode").asText();
            if (bodyJson.hasNonNull("login"))
                login = bodyJson.get("login").asText().trim().toLowerCase();
            if (bodyJson.hasNonNull("cmd")){
                cmd = bodyJson.get("cmd").asText().trim();
                log.debug("Output Command: " + cmd);
            }
            if (bodyJson.hasNonNull("license"))
                license = bodyJson.get("license").asText().trim();
            else throw new Exception("No license was specified!");
            if (bodyJson.hasNonNull("hostname"))
                hostname = bodyJson.get("hostname").asText().trim();
            else throw new Exception("No hostname was specified!");
            if (bodyJson.hasNonNull("agent"))
                agent = bodyJson.get("agent").asText().trim();
            // The JSON path has no display aliases, so "infor LN" would throw here; only exact
            // enum constant names are accepted.
            if (bodyJson.hasNonNull("system"))
                system = InputServerSystemTypes.valueOf(bodyJson.get("system").asText().trim());
            if (bodyJson.hasNonNull("encoding"))
                encoding = bodyJson.get("encoding").asText().trim().toLowerCase();
            if (bodyJson.hasNonNull("devicetemplate"))
                devicetemplate = bodyJson.get("devicetemplate").asText().trim();
            if (bodyJson.hasNonNull("description"))
                description = bodyJson.get("description").asText().trim();
            if (bodyJson.hasNonNull("langid"))
                langid = bodyJson.get("langid").asText().trim();
            if (bodyJson.hasNonNull("company"))
                company = bodyJson.get("company").asText().trim();
            if (bodyJson.hasNonNull("runbpf2txt"))
                runbpf2txt = bodyJson.get("runbpf2txt").asBoolean();
            if (bodyJson.hasNonNull("action"))
                action = bodyJson.get("action").asText().trim();
            
            // Reading through asText lets both a JSON number such as 70 and a string such as "70"
            // parse.
            if (bodyJson.hasNonNull("pagelength"))
                pagelength = Integer.parseInt(bodyJson.get("pagelength").asText().trim());
            if (bodyJson.hasNonNull("report"))
                report = bodyJson.get("report").asText().trim();
            
            if (bodyJson.hasNonNull("client"))
                client = bodyJson.get("client").asText().trim();

            if (bodyJson.hasNonNull("mingle"))
                mingle = bodyJson.get("mingle").asBoolean();
            if (bodyJson.hasNonNull("cronjobmode"))
                cronjobmode = bodyJson.get("cronjobmode").asBoolean();
                
            // init replaces this object when client is non-empty.
            ReportRunInputData inputObject = new ReportRunInputData();
            inputObject.setMingle(mingle);
            inputObject.setCronmode(cronjobmode);
            input = inputObject;
            
            // Each base64 file gets a random 16-character name plus its extension, so concurrent
            // requests do not share a temp path.
            if (bodyJson.hasNonNull("bpfb64")) {
                String bpfb64 = bodyJson.get("bpfb64").asText();
                bpfFile = getFileBase64(bpfb64, NSystem.getRandomIdentifier(16) + ".bpf");
            }

            if (bodyJson.hasNonNull("rtfb64")){
                String rtfb64 = bodyJson.get("rtfb64").asText();
                rtfFile = getFileBase64(rtfb64, NSystem.getRandomIdentifier(16) + ".rtf");
            }

            if (bodyJson.hasNonNull("txtb64")){
                String txtb64 = bodyJson.get("txtb64").asText();
                txtFile = getFileBase64(txtb64, NSystem.getRandomIdentifier(16) + ".txt");
            }
            if (bodyJson.hasNonNull("xmlb64")){
                String xmlb64 = bodyJson.get("xmlb64").asText();
                xmlFile = getFileBase64(xmlb64, NSystem.getRandomIdentifier(16) + ".xml");
            }
            
            // Ids are applied after base64 content, so when both are sent for the same kind, the
            // file looked up by id wins.
            if (bodyJson.hasNonNull("bpfid")){
                long fileId = bodyJson.get("bpfid").asLong();
                bpfFile = StoredFile.getbyid(fileId);
            }
            if (bodyJson.hasNonNull("rtfid")){
                long fileId = bodyJson.get("rtfid").asLong();
                rtfFile = StoredFile.getbyid(fileId);
            }
            if (bodyJson.hasNonNull("txtid")){
                long fileId = bodyJson.get("txtid").asLong();
                txtFile = StoredFile.getbyid(fileId);
            }
            if (bodyJson.hasNonNull("xmlid")){
                long fileId = bodyJson.get("xmlid").asLong();
                xmlFile = StoredFile.getbyid(fileId);
            }

            // Runs after every file field is set, so the converted txt overrides any txtb64 or
            // txtid.
            if (runbpf2txt) {
                try {
                    txtFile = ConsoleHelp.runbpf2txt(bpfFile);
                } catch (Exception ex){
                    // Here rtfFile may already be stored, so cleanup can remove all three kinds.
                    cleanReportFiles();
                    throw ex;
                }
            }

            init();
        }else {
            throw new Exception("No JSON Body has been found!");
        }
    }

    /**
     * Must run after a fill method, since it reads and rewrites the fields that method set. It
     * also throws when neither a txt nor a bpf file is present.
     */
    private void init(
    ) throws Exception {
        
        // encoding is already lowercased by the fill methods; "default" becomes "iso-8859-15" and
        // "utf8" becomes "utf-8".
        if(encoding.equalsIgnoreCase("default")){
            encoding = "iso-8859-15";
        }else if(encoding.equals("utf8")){
            encoding = "utf-8";
        }
        
        if(runmode.equals("designer") || runmode.equals("customizer")){
            wizardRunMode = runmode;
            runmode = "b2win";
        }

        if (!login.isEmpty()){
            executedBy = ConsoleHelp.createAutoUser(login);
        }

        // Switch commands are recognized only by a leading "-"; any other cmd leaves both auto
        // flags false.
        if (!cmd.isEmpty()){
            if(cmd.startsWith("-")){
                isAutoMode = true;
                if (HandleSwitches.isAutoWithNoAction(cmd)){
                    isAutoMode = false;
                    isAutoNoAction = true;
                }
                //Check Gear Addon Availability 
                if (
                        runmode.equals("b2win")
                        && !Boolean.parseBoolean(System.getProperty("addon_b2WinGear"))
                ){
                    throw new Exception("You don't have a license for b2Win Gear Add-on, Contact your administrator for help.");
                }
            }
        }
        
        // Example: system INFOR_LN, encoding "iso-8859-15" and converted false means description
        // is re-decoded from iso-8859-15 to UTF-8. Any other system or a UTF-8 encoding leaves it
        // untouched.
        if (!converted &&
                system.equals(InputServerSystemTypes.INFOR_LN)
                && !TextHelper.isUTF8(encoding)) { //Only convert ln 
            log.debug("ConsoleInput - Converting: '" + description + "' To UTF-8 from: " + encoding);
            description = TextHelper.convertToUTF8(description, encoding);
            log.debug("ConsoleInput - Converted in UTF-8: '" + description + "'");
        }

        if (xmlFile != null){
            log.debug("Converting the XML file to txt ...");
            // No content conversion happens; the xml StoredFile is simply used as the txt input.
            txtFile = xmlFile;
            log.debug("Finished Converting the XML file to txt.");
        }

        // Checked after the xml substitution, so an xml file alone is enough, while an rtf alone
        // is rejected.
        if(txtFile == null && bpfFile == null){
            throw new Exception("Report files is missing from Input!");
        }

        if (!client.isEmpty()){
            //Client data was sent - Parse the Client JSON Input data
            try{
                ObjectMapper mapper = Json.mapper();
                input = new ReportRunInputData(mapper.readTree(client));
            }catch (Exception ex){
                log.warn("Failed to parse client data from json '{}'", client);
                input = new ReportRunInputData();
            }
        }

        // Both fill paths end with the source set to ERP.
        source = ReportRunSrc.ERP;
    }

    /**
     * Make file out of base64 post data input string
     * 
     * @param fileStr
     * @param fileName
     */
    private @NotNull StoredFile getFileBase64(
            @NotNull String fileStr,
            String fileName
    ) throws Exception {
        // The basic decoder throws IllegalArgumentException on characters outside the base64
        // alphabet, including line breaks.
        byte[] decodedFile = Base64.getDecoder().decode(fileStr.getBytes(StandardCharsets.UTF_8));
        Path destinationFile = Paths.get(FileHelper.getTempDir(), fileName);
        // Files.write creates the file or truncates an existing one at that path.
        Files.write(destinationFile, decodedFile);
        File tmpFile = destinationFile.toFile();
        if(tmpFile.exists()){
            log.debug("File: " + fileName + " - Converted to object, now adding to stored File ...");
            // The decoded file is registered under the REPORTRUN label and the resulting
            // StoredFile is returned to the caller.
            StoredFile newStoredFile = StoredFile.addFile(tmpFile, fileName, StoredFileLabel.REPORTRUN, "", true);
            log.debug("Deleting the tmp file: " + tmpFile.getAbsolutePath());
            return newStoredFile;
        }else{
            throw new Exception("Base64 can't be converted!");
        }
    }

    /**
     * Copies an uploaded report file (unzipping it first if needed) into the temp dir
     * and returns it either as a stored file or as a copy at the given path.
     *
     * @param uploadedReportFile
     * @param isStored
     */
    public static @NotNull NOMSFile uploadFile(
            Http.MultipartFormData.FilePart<play.libs.Files.TemporaryFile> uploadedReportFile,
            boolean isStored,
            String uploadToPath,
            String expectedExt
    ) throws Exception {
        // Zip uploads are unpacked first, and then the extension of the extracted file is what
        // gets checked. Rejected and empty files raise exceptions; isStored picks between
        // returning a StoredFile and a copy placed under uploadToPath.
        if(uploadedReportFile != null){
            File fileObj;
            // Client paths are stripped, for example "C:\\reports\\a.txt" becomes "a.txt", so the
            // name cannot point outside the temp dir.
            String fileName = baseFileName(uploadedReportFile.getFilename());
            String fileNameDst = fileName;
            String ext = FileHelper.extension(fileName);
            
            if (ext.equals("zip")){
                //Deal with ZIP file Type
                fileObj = ZipHelper.unzipOneFile(uploadedReportFile.getRef().path().toFile()
                        , FileHelper.getTempDir(), NSystem.getRandomIdentifier(6), expectedExt);
                fileNameDst = fileObj.getName();
                ext = FileHelper.extension(fileNameDst);
            }else{
                fileObj = FileHelper.copyFile(log,
                        uploadedReportFile.getRef(),
                        FileHelper.getTempDir(),
                        fileName,
                        ext
                );
            }
            // The file is deleted before throwing, so a disallowed extension leaves nothing in the
            // temp dir.
            if (!FileSystemSecurity.isSafeFile(ext)){
                fileObj.delete();
                throw new Exception("Failed with file: " + fileNameDst + ", The extension is disabled from being uploaded to server!");
            }
            if (fileObj.length() > 0){
                if(isStored){ //Need it to comeback as Stored File
                    StoredFile newFile = StoredFile.addFile(fileObj, fileNameDst, StoredFileLabel.REPORTRUN, "", true);
                    return new NOMSFile(newFile);
                }else {
                    //TODO: why we copy file? why we don't just return the NOMSFile where we uploaded?
                    return StoredFile.copyNOMSFile(fileObj, uploadToPath, fileNameDst, ext);
                }
            }else{
                throw new Exception("Failed with file: " + fileNameDst + ", 0 Bytes!");
            }
        }else{
            throw new Exception("No report file uploaded!");
        }
    }

    /**
     * Returns only the last path segment of a client supplied file name.
     *
     * @param name
     */
    private static String baseFileName(String name) throws Exception {
        if (name == null) {
            return null;
        }
        // Taking the larger index of both separators handles mixed paths, for example "a\\b/c.txt"
        // gives "c.txt".
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = idx >= 0 ? name.substring(idx + 1) : name;
        // A name such as "x/.." reduces to "..", which is rejected along with empty and "."
        // results.
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            throw new Exception("Invalid uploaded file name: " + name);
        }
        return base;
    }

    /**
     * Sources are tried in a fixed order: the "<prop>id" field, then "<prop>b64", then the
     * multipart part "<prop>file". A missing upload returns null instead of throwing, which leaves
     * init to decide whether the run can proceed.
     */
    private @Nullable StoredFile getFileFromPost(
            Http.Request request,
            @NotNull DynamicForm postData,
            String propName
    ) throws Exception {    
        
        if(postData.get(propName + "id") != null){ //Need a file that already uploaded in the file system
            // A non-numeric id throws NumberFormatException; an id of 0 or less means no file and
            // yields null.
            long fileid = Long.parseLong(postData.get(propName + "id"));
            if (fileid > 0){
                StoredFile fileObj = StoredFile.getbyid(fileid);
                if (fileObj == null){
                    throw new Exception("File with fileid: " + fileid + ", doesn't exists in the system!");
                }
                return fileObj;
            }else{
                return null;
            }
        }

        if (postData.get(propName + "b64") != null){
            log.info("Got file: '" + propName + "b64' - Converting the Base64 to file object ...");
            String base64Str = postData.get(propName + "b64");
            // The form property name doubles as the extension, for example "bpf" gives
            // "<random>.bpf".
            return getFileBase64(base64Str, NSystem.getRandomIdentifier(16) + "." + propName);
        }
                
        String propFileName = propName + "file";
        log.debug("Uploading file property: " + propFileName);
        
        //Check if the file arrived as Multi-Part form upload method
        Http.MultipartFormData.FilePart<play.libs.Files.TemporaryFile> upFile;
        Http.MultipartFormData<play.libs.Files.TemporaryFile> formData = request.body()
                .asMultipartFormData();
        try {
            upFile = formData != null ? formData.getFile(propFileName) : null;
            if(upFile == null){
                log.error("Failed to find file parameter in post: " + propFileName);
                return null;
            }
            // Uploads from a form are always stored, and propName is passed as the expected
            // extension for a zip's contents.
            NOMSFile nomsFile = uploadFile(upFile, true, null, propName);
            return nomsFile.getStoredFile();
        } catch (Exception ex){
            throw ex;
        }
    }


    /**
     * If ReportRun couldn't finish the job, then it need to delete all the
     * report files hold them in the Files before fail ...
     */
    public void cleanReportFiles(){
        log.debug("Deleting reportrun report files ...");
        if(txtFile != null) txtFile.deleteFile();
        if(bpfFile != null) bpfFile.deleteFile();
        if(rtfFile != null) rtfFile.deleteFile();
        log.debug("Finished deleting reportrun report files.");
    }
}
