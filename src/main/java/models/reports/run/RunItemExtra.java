/*
 * Carries the output details of one run item as a JSON-mapped object: the output file name parts
 * and extension, the generated document files, attachments, print distribution entries, PDF
 * permission flags and password, concatenation files, variable value maps and address book errors.
 * The constructor gives txtDocFile, bpfDocFile, the attachment container and the three lists
 * non-null starting values. The concatenation files, outputFileWithoutImages, bp and mainAddBook
 * start as null. Three methods exist only to add derived JSON properties, filename, icon and
 * bptitle, and each is computed from the stored fields on every serialization.
 */
package models.reports.run;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.draradex.core.defines.Views;
import com.draradex.core.helpers.JsonMappedObject;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.AddressBookError;
import com.draradex.noms.app.helpers.NOMSFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.AddressBook;
import models.bps.BP;
import models.reports.configs.BDistributePrint;
import models.system.StoredFile;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RunItemExtra extends JsonMappedObject<RunItemExtra> {

    private boolean downloadFile;
    @JsonProperty("attachments")
    private AttachmentsContainer attachContainer;

    @JsonView(Views.EXPORT.class)
    private List<BDistributePrint> uiPrintList;
    
    @JsonView(Views.EXPORT.class)
    private BP bp = null;
    
    @JsonView(Views.EXPORT.class)
    private AddressBook mainAddBook = null;
    
    private boolean noRecipientFound;
    
    private String cleanOutFileName;
    private String legalOutFileName;
        
    private String outFileExtension;
    
    @JsonView(Views.EXPORT.class)
    private NOMSFile txtDocFile;
    @JsonView(Views.EXPORT.class)
    private NOMSFile bpfDocFile;
    
    /**
     * Stays null until set, unlike the document files the constructor fills, so anyone reading it
     * must check for null.
     */
    private StoredFile outputFileWithoutImages = null;
    
    private int macroId = -1;
    private List<NOMSFile> additionalFiles;
    
    private List<AddressBookError> abkErrors;
    
    private int docPageNo = 0;
    
    private boolean allowCopy = true; 
    private boolean allowPrinting = true; 
    private boolean allowEditing = true; 
    
    private String pdfPassword = "";
    
    private String designJsonPath = "";
    
    private String pdfBackName = "";
    
    private String pdfLogoName = "";
    
    /**
     * Unlike txtDocFile and bpfDocFile, these three start null because the constructor leaves them
     * unset.
     */
    private NOMSFile concatAtBegin;
    private NOMSFile concatAtEnd;
    private NOMSFile concatAfterEachPage;
    
    /**
     * Both maps start empty rather than null, but their setters accept any reference, including
     * null. The getters hand out the live map, so a caller's puts change this object.
     */
    private HashMap<String, String> qVarsValuesMap = new HashMap<>();
    
    private HashMap<String, String> scriptVarsValuesMap = new HashMap<>();
    
    private String googleDriveLink = "";
    
    /**
     * Goes through the setters, so setAttachContainer receives this fresh container and stores yet
     * another new one built from it.
     */
    public RunItemExtra() {
        setTxtDocFile(new NOMSFile());
        setBpfDocFile(new NOMSFile());
        
        setAttachContainer(new AttachmentsContainer());
        
        setUiPrintList(new ArrayList<>());
        
        setNoRecipientFound(false);
        
        setAdditionalFiles(new ArrayList<>());
        
        setAbkErrors(new ArrayList<>());
    }

    public boolean isDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(boolean downloadFile) {
        this.downloadFile = downloadFile;
    }

    public BP getBp() {
        return bp;
    }

    public void setBp(BP bp) {
        this.bp = bp;
    }
    
    /**
     * Joins the two parts with no separator, so the extension must carry its dot: legal name
     * Invoice_12 and extension .pdf give Invoice_12.pdf. A null part becomes the text null through
     * string concatenation.
     */
    @JsonProperty("filename")
    public String getFileName() {
        return getLegalOutFileName() + getOutFileExtension();
    }
    
    @JsonProperty("icon")
    public String icon() {
        if (getOutFileExtension() != null)
            return TextHelper.getFileIcon(getOutFileExtension().replace(".", ""));
        else
            return "fa-file-code-o";
    }
      
    /**
     * Joins code and name with one space, so code 100 and name Widgets give 100 Widgets. With no
     * bp set, the property is an empty string, not null.
     */
    @JsonProperty("bptitle")
    public String getBpTitle() {
        if (getBp() != null) {
            return getBp().getCode() + " " + getBp().getName();
        }
        return "";
    }

    public AddressBook getMainAddBook() {
        return mainAddBook;
    }

    public void setMainAddBook(AddressBook mainAddBook) {
        this.mainAddBook = mainAddBook;
    }

    public AttachmentsContainer getAttachContainer() {
        return attachContainer;
    }
    
    /**
     * Stores a new AttachmentsContainer constructed from the argument rather than the argument
     * reference, so the object passed in is not the one getAttachContainer later returns.
     */
    public void setAttachContainer(AttachmentsContainer attachContainer) {
        this.attachContainer = new AttachmentsContainer(attachContainer);
    }

    public String getOutFileExtension() {
        return outFileExtension;
    }

    /**
     * Include the leading dot here, since getFileName appends this value directly and icon strips
     * dots from it.
     */
    public void setOutFileExtension(String outFileExtension) {
        this.outFileExtension = outFileExtension;
    }

    public void setNoRecipientFound(boolean noRecipientFound) {
        this.noRecipientFound = noRecipientFound;
    }

    public boolean isNoRecipientFound() {
        return noRecipientFound;
    }

    public StoredFile getOutputFileWithoutImages() {
        return outputFileWithoutImages;
    }

    public void setOutputFileWithoutImages(StoredFile outputFileWithoutImages) {
        this.outputFileWithoutImages = outputFileWithoutImages;
    }

    public int getMacroId() {
        return macroId;
    }

    public void setMacroId(int macroId) {
        this.macroId = macroId;
    }

    public List<NOMSFile> getAdditionalFiles() {
        return additionalFiles;
    }

    public void setAdditionalFiles(List<NOMSFile> additionalFiles) {
        this.additionalFiles = additionalFiles;
    }

    public List<BDistributePrint> getUiPrintList() {
        return uiPrintList;
    }

    public void setUiPrintList(List<BDistributePrint> uiPrintList) {
        this.uiPrintList = uiPrintList;
    }

    public NOMSFile getTxtDocFile() {
        return txtDocFile;
    }

    public void setTxtDocFile(NOMSFile txtDocFile) {
        this.txtDocFile = txtDocFile;
    }

    public NOMSFile getBpfDocFile() {
        return bpfDocFile;
    }

    public void setBpfDocFile(NOMSFile bpfDocFile) {
        this.bpfDocFile = bpfDocFile;
    }

    public List<AddressBookError> getAbkErrors() {
        return abkErrors;
    }

    public void setAbkErrors(List<AddressBookError> abkErrors) {
        this.abkErrors = abkErrors;
    }

    public int getDocPageNo() {
        return docPageNo;
    }

    public void setDocPageNo(int docPageNo) {
        this.docPageNo = docPageNo;
    }

    public String getPdfPassword() {
        return pdfPassword;
    }

    public void setPdfPassword(String pdfPassword) {
        this.pdfPassword = pdfPassword;
    }

    public String getDesignJsonPath() {
        return designJsonPath;
    }

    public void setDesignJsonPath(String designJsonPath) {
        this.designJsonPath = designJsonPath;
    }

    public boolean isAllowPrinting() {
        return allowPrinting;
    }

    public void setAllowPrinting(boolean allowPrinting) {
        this.allowPrinting = allowPrinting;
    }

    public boolean isAllowCopy() {
        return allowCopy;
    }

    public void setAllowCopy(boolean allowCopy) {
        this.allowCopy = allowCopy;
    }

    public boolean isAllowEditing() {
        return allowEditing;
    }

    public void setAllowEditing(boolean allowEditing) {
        this.allowEditing = allowEditing;
    }

    public String getPdfBackName() {
        return pdfBackName;
    }

    public void setPdfBackName(String pdfBackName) {
        this.pdfBackName = pdfBackName;
    }

    public String getCleanOutFileName() {
        return cleanOutFileName;
    }

    public void setCleanOutFileName(String cleanOutFileName) {
        this.cleanOutFileName = cleanOutFileName;
    }

    public String getLegalOutFileName() {
        return legalOutFileName;
    }

    public void setLegalOutFileName(String legalOutFileName) {
        this.legalOutFileName = legalOutFileName;
    }

    public NOMSFile getConcatAtBegin() {
        return concatAtBegin;
    }

    public void setConcatAtBegin(NOMSFile concatAtBegin) {
        this.concatAtBegin = concatAtBegin;
    }

    public NOMSFile getConcatAtEnd() {
        return concatAtEnd;
    }

    public void setConcatAtEnd(NOMSFile concatAtEnd) {
        this.concatAtEnd = concatAtEnd;
    }

    public NOMSFile getConcatAfterEachPage() {
        return concatAfterEachPage;
    }

    public void setConcatAfterEachPage(NOMSFile concatAfterEachPage) {
        this.concatAfterEachPage = concatAfterEachPage;
    }

    /**
     * The getter has a lowercase q after get; Jackson's default naming derives the property name
     * qVarsValuesMap from it.
     */
    public HashMap<String, String> getqVarsValuesMap() {
        return qVarsValuesMap;
    }

    public void setqVarsValuesMap(HashMap<String, String> qVarsValuesMap) {
        this.qVarsValuesMap = qVarsValuesMap;
    }

    public HashMap<String, String> getScriptVarsValuesMap() {
        return scriptVarsValuesMap;
    }

    public void setScriptVarsValuesMap(HashMap<String, String> scriptVarsValuesMap) {
        this.scriptVarsValuesMap = scriptVarsValuesMap;
    }

    public String getGoogleDriveLink() {
        return googleDriveLink;
    }

    public void setGoogleDriveLink(String googleDriveLink) {
        this.googleDriveLink = googleDriveLink;
    }
    
    public String getPdfLogoName() {
        return pdfLogoName;
    }

    public void setPdfLogoName(String pdfLogoName) {
        this.pdfLogoName = pdfLogoName;
    }

}
