/*
 * Holds the distribution settings of a report: an on/off switch for each delivery channel (launch,
 * email, archive, print, DMS, efax, download, server download, script, no action), the settings
 * object or list for each channel, the key positions and the send options. The copy constructor
 * rebuilds the send, keys and script settings through their own copy constructors and rebuilds the
 * three target lists entry by entry through copyPrints, copyArchives and copyDmsArchives. Some
 * other members are shared with the source rather than copied. Jackson reads and writes the
 * object, and the annotated getters add keyvalue, amount and currency values looked up in the keys
 * object. Those getters and the copy constructor need keys to be non-null, and the no-argument
 * constructor fills it in.
 */
package models.reports.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.helpers.JsonMappedObject;
import com.draradex.noms.app.helpers.NOMSFile;

import java.util.ArrayList;
import java.util.List;

import models.reports.configs.archives.ClientArchive;
import models.reports.configs.archives.FTPServer;
import models.reports.configs.archives.GSuiteDrive;
import models.reports.configs.archives.IDM;
import models.reports.configs.archives.OnServer;
import models.reports.configs.archives.SFTPServer;
import models.reports.configs.archives.SharePoint;
import models.reports.configs.archives.WindowsShare;
import models.reports.configs.file.OutputFile;

/**
 * Unknown JSON properties are ignored on read, so stored configurations with extra fields still
 * load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BDistribute extends JsonMappedObject<BDistribute> {

    /**
     * Returned by switchesDownloadAction when only the server download switch is on.
     */
    public static final String DOWNLOAD_SERVER = "sdownload";
    /**
     * Returned by switchesDownloadAction whenever the download switch is on, whatever the server
     * download switch says.
     */
    public static final String DOWNLOAD_OPENLINK = "openlink";

    //Email, Print, Attach, efax, download
    private boolean launch = false;
    /**
     * All channel switches default to false until a setter or the JSON input turns them on.
     */
    private boolean email = false;
    private boolean archive = false;
    private boolean print = false;
    private boolean dms = false;
    private boolean efax = false;
    private boolean download = false;
    /**
     * Read by switchesDownloadAction only when download is false.
     */
    private boolean sDownload = false;
    private boolean runScript = false;
    private boolean noAction = false;

    /**
     * Desktop launch is used when the JSON input gives no launch type.
     */
    private LaunchType launchType = LaunchType.DESKTOP;

    //Settings for each one
    private List<BDistributePrint> prints = new ArrayList<>();
    /**
     * archives holds file-location targets and dmsList document-management targets; copyArchives
     * and copyDmsArchives each accept a different set of type strings for them.
     */
    private List<BDistributeArchive> archives = new ArrayList<>();
    private List<BDistributeArchive> dmsList = new ArrayList<>();

    private BDistributeSend sendSet = new BDistributeSend();
    private BDistributeScript scriptSet = new BDistributeScript();

    /**
     * Left null by the initialiser; the no-argument constructor replaces it, and the copy
     * constructor builds a fresh copy from the source's keys.
     */
    private BDistributeKeys keys = null;
    private List<NOMSFile> attachments = new ArrayList<>();

    /**
     * testMode, sendLog and sendWarnings have no initialiser, so they start false.
     */
    private boolean testMode;
    private boolean noReportAttached = false;
    private boolean sendLog;
    private boolean sendWarnings;
    private OutputFile outputFile = new OutputFile("<DOCUMENT>");
    /**
     * Compared as an exact, case-sensitive string by isModeAuto and isModeOneByOne; any other text
     * makes both return false.
     */
    private String sendMode = "One By One";
    private boolean updateDocTable = true;

    private String resVarAMap = "";
    private String resVarBMap = "";
    private String resVarCMap = "";
    private String resVarDMap = "";

    /**
     * approval defaults to off, while approvalSet starts with both notify flags on through its own
     * constructor.
     */
    private boolean approval = false;
    private BDistributeApprove approvalSet = new BDistributeApprove();

    /**
     * Declared to throw because copyArchives and copyDmsArchives are; the source must be non-null
     * and fully built.
     */
    public BDistribute(BDistribute bDist) throws Exception {
        this.setLaunch(bDist.isLaunch());
        this.setLaunchType(bDist.getLaunchType());
        this.setDownload(bDist.isDownload());
        this.setsDownload(bDist.issDownload());
        this.setEmail(bDist.isEmail());
        this.setArchive(bDist.isArchive());
        this.setPrint(bDist.isPrint());
        this.setEfax(bDist.isEfax());
        this.setNoAction(bDist.isNoAction());
        this.setLaunchType(bDist.getLaunchType());

        this.setNoReportAttached(bDist.isNoReportAttached());
        this.setSendSet(new BDistributeSend(bDist.getSendSet()));

        // The attachments list, output file and approval settings (set further down) are the
        // source's own objects, so later changes to them show in both instances.
        this.setAttachments(bDist.getAttachments());
        this.setOutputFile(bDist.getOutputFile());
        this.setDms(bDist.isDms());
        // A source archive or DMS entry whose type the matching copy method does not handle is
        // left out of the copy.
        this.copyDmsArchives(bDist.getDmsList());

        // The source's keys must be non-null, since the BDistributeKeys copy constructor calls
        // getByName on it.
        this.setKeys(new BDistributeKeys(bDist.getKeys()));
        this.setTestMode(bDist.isTestMode());
        this.setSendLog(bDist.isSendLog());
        this.setSendWarnings(bDist.isSendWarnings());
        this.setSendMode(bDist.getSendMode());

        this.copyPrints(bDist.getPrints());
        this.copyArchives(bDist.getArchives());
        this.setApproval(bDist.isApproval());
        this.setApprovalSet(bDist.getApprovalSet());

        this.setUpdateDocTable(bDist.isUpdateDocTable());

        this.setResVarAMap(bDist.getResVarAMap());
        this.setResVarBMap(bDist.getResVarBMap());
        this.setResVarCMap(bDist.getResVarCMap());
        this.setResVarDMap(bDist.getResVarDMap());

        this.setScriptSet(new BDistributeScript(bDist.getScriptSet()));
        this.setRunScript(bDist.isRunScript());
    }

    /**
     * Creates the keys object with its eight preset names; sendMode and testMode are set to the
     * same values their initialisers already give.
     */
    public BDistribute() {
        this.keys = new BDistributeKeys();
        this.setSendMode("One By One");
        this.setTestMode(false);
    }

    /**
     * Picks one download action, and download wins over sDownload: download=true with
     * sDownload=true gives openlink, false with true gives sdownload, and both false give an empty
     * string.
     */
    public String switchesDownloadAction() {
        String downloadAction = (isDownload()) ? DOWNLOAD_OPENLINK : "";
        if (downloadAction.isEmpty()) {
            downloadAction = (issDownload()) ? DOWNLOAD_SERVER : "";
        }
        return downloadAction;
    }

    /**
     * Appends to the list currently held. If that list came from another instance through
     * setAttachments or the copy constructor, that instance sees the new files too. A null
     * argument throws from addAll.
     */
    public void addAttachmentsList(List<NOMSFile> attachs) {
        this.getAttachments().addAll(attachs);
    }

    /**
     * A null sendMode gives false rather than throwing.
     */
    public boolean isModeAuto() {
        return (this.getSendMode() != null && this.getSendMode().equals("Auto"));
    }

    public boolean isModeOneByOne() {
        return (this.getSendMode() != null && this.getSendMode().equals("One By One"));
    }

    public BDistributeSend getSendSet() {
        return sendSet;
    }

    public void setSendSet(BDistributeSend sendSet) {
        this.sendSet = sendSet;
    }

    public OutputFile getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(OutputFile outputFile) {
        this.outputFile = outputFile;
    }

    public boolean isLaunch() {
        return launch;
    }

    public void setLaunch(boolean launch) {
        this.launch = launch;
    }

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public boolean isPrint() {
        return print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public List<BDistributeArchive> getArchives() {
        return archives;
    }


    public void setArchives(List<BDistributeArchive> archives) {
        this.archives = archives;
    }

    public List<BDistributePrint> getPrints() {
        return prints;
    }

    public void setPrints(List<BDistributePrint> prints) {
        this.prints = prints;
    }

    public BDistributeKeys getKeys() {
        return keys;
    }

    public void setKeys(BDistributeKeys keys) {
        this.keys = keys;
    }

    public boolean isSendLog() {
        return sendLog;
    }

    public void setSendLog(boolean sendLog) {
        this.sendLog = sendLog;
    }

    public boolean isSendWarnings() {
        return sendWarnings;
    }

    public void setSendWarnings(boolean sendWarnings) {
        this.sendWarnings = sendWarnings;
    }

    public String getSendMode() {
        return sendMode;
    }

    public void setSendMode(String sendMode) {
        this.sendMode = sendMode;
    }

    public List<NOMSFile> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<NOMSFile> attachments) {
        this.attachments = attachments;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public List<BDistributeArchive> getDmsList() {
        return dmsList;
    }

    public void setDmsList(List<BDistributeArchive> dmsList) {
        this.dmsList = dmsList;
    }

    public boolean isDms() {
        return dms;
    }

    public void setDms(boolean dms) {
        this.dms = dms;
    }

    public boolean isEfax() {
        return efax;
    }

    public void setEfax(boolean efax) {
        this.efax = efax;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    /**
     * Replaces archives with a new list and copies each entry through the copy constructor picked
     * by its getType string. Only client, ftp, server, sftp and winshare entries are kept; any
     * other type, such as a DMS type, is skipped without error. An entry whose type string does
     * not match its class fails the cast with ClassCastException, and a null list throws.
     */
    public void copyArchives(List<BDistributeArchive> archs) throws Exception {
        this.archives = new ArrayList<>();
        for (int i = 0; i < archs.size(); i++) {
            switch (archs.get(i).getType()) {
                case "client":
                    this.archives.add(new ClientArchive((ClientArchive) archs.get(i)));
                    break;
                case "ftp":
                    this.archives.add(new FTPServer((FTPServer) archs.get(i)));
                    break;
                case "server":
                    this.archives.add(new OnServer((OnServer) archs.get(i)));
                    break;
                case "sftp":
                    this.archives.add(new SFTPServer((SFTPServer) archs.get(i)));
                    break;
                case "winshare":
                    this.archives.add(new WindowsShare((WindowsShare) archs.get(i)));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same pattern as copyArchives for the DMS list: only sharepoint, gsuitedrive and idm entries
     * are copied, and every other type is dropped.
     */
    public void copyDmsArchives(List<BDistributeArchive> dmL) throws Exception {
        this.dmsList = new ArrayList<>();
        for (int i = 0; i < dmL.size(); i++) {
            switch (dmL.get(i).getType()) {
                case "sharepoint":
                    this.dmsList.add(new SharePoint((SharePoint) dmL.get(i)));
                    break;
                case "gsuitedrive":
                    this.dmsList.add(new GSuiteDrive((GSuiteDrive) dmL.get(i)));
                    break;
                case "idm":
                    this.dmsList.add(new IDM((IDM) dmL.get(i)));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds prints with a new BDistributePrint for each entry, and each copy still points at
     * the source's printer object.
     */
    public void copyPrints(List<BDistributePrint> prints) {
        this.prints = new ArrayList<>();
        for (int i = 0; i < prints.size(); i++) {
            this.prints.add(new BDistributePrint(prints.get(i)));
        }
    }

    /**
     * Written to JSON as keyvalue: the value of the firstpagekey entry, or an empty string when
     * that entry is absent; a null keys object throws.
     */
    @JsonProperty("keyvalue")
    public String getKeyValue() {
        if (getKeys().getByName("firstpagekey") != null)
            return getKeys().getByName("firstpagekey").getValue();
        else
            return "";
    }

    /**
     * Same lookup as getKeyValue for the amount entry, written as amount.
     */
    @JsonProperty("amount")
    public String getAmount() {
        if (getKeys().getByName("amount") != null)
            return getKeys().getByName("amount").getValue();
        else
            return "";
    }

    /**
     * Same lookup as getKeyValue for the currency entry, written as currency.
     */
    @JsonProperty("currency")
    public String getCurrency() {
        if (getKeys().getByName("currency") != null)
            return getKeys().getByName("currency").getValue();
        else
            return "";
    }

    public boolean isApproval() {
        return approval;
    }

    public void setApproval(boolean approval) {
        this.approval = approval;
    }

    public BDistributeApprove getApprovalSet() {
        return approvalSet;
    }

    public void setApprovalSet(BDistributeApprove approvalSet) {
        this.approvalSet = approvalSet;
    }

    public boolean isNoReportAttached() {
        return noReportAttached;
    }

    public void setNoReportAttached(boolean noReportAttached) {
        this.noReportAttached = noReportAttached;
    }

    public boolean isUpdateDocTable() {
        return updateDocTable;
    }

    public void setUpdateDocTable(boolean updateDocTable) {
        this.updateDocTable = updateDocTable;
    }

    public String getResVarAMap() {
        return resVarAMap;
    }

    public void setResVarAMap(String resVarAMap) {
        this.resVarAMap = resVarAMap;
    }

    public String getResVarCMap() {
        return resVarCMap;
    }

    public void setResVarCMap(String resVarCMap) {
        this.resVarCMap = resVarCMap;
    }

    public String getResVarBMap() {
        return resVarBMap;
    }

    public void setResVarBMap(String resVarBMap) {
        this.resVarBMap = resVarBMap;
    }

    public String getResVarDMap() {
        return resVarDMap;
    }

    public void setResVarDMap(String resVarDMap) {
        this.resVarDMap = resVarDMap;
    }

    public boolean isRunScript() {
        return runScript;
    }

    public void setRunScript(boolean runScript) {
        this.runScript = runScript;
    }

    public BDistributeScript getScriptSet() {
        return scriptSet;
    }

    public void setScriptSet(BDistributeScript scriptSet) {
        this.scriptSet = scriptSet;
    }

    public boolean issDownload() {
        return sDownload;
    }

    public void setsDownload(boolean sDownload) {
        this.sDownload = sDownload;
    }

    public boolean isNoAction() {
        return noAction;
    }

    public void setNoAction(boolean noAction) {
        this.noAction = noAction;
    }

    public LaunchType getLaunchType() {
        return launchType;
    }

    public void setLaunchType(LaunchType launchType) {
        this.launchType = launchType;
    }
}
