/*
 * Persists one report-wizard session in the wizard_inputs table and prepares the text files the
 * wizard works from. createInput and createInputB2W save a new row twice around getWorkingDir,
 * whose path is built from the creation week and the id and is created on each call; the per-input
 * log file also lives there. initB2w then runs prepareFiles, which reads the input file once,
 * writes review.txt and review_no_cover.txt, and measures leading empty lines, dash header rows
 * and page counts. prepareFiles also creates or widens the WizardB2W layout, and for formats other
 * than xml initB2w next writes review_g.txt. displayPages later splits review.txt into pages of
 * pageLength lines, and deleteInput removes the directory, the stored files, the b2w if unused and
 * the row.
 */
package models.wizard;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.defines.Views;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.core.logger.LogEntity;
import com.draradex.core.logger.NewFileLogger;
import com.draradex.gen.wizard.models.instances.GraphicalDocument;
import com.draradex.wizard.models.configuration.Detail;
import com.draradex.wizard.models.configuration.ReportLayout;
import com.draradex.wizard.models.xml.XMLSettings;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.UpdatedTimestamp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import models.Background;
import models.Logo;
import models.reports.Report;
import models.reports.configs.items.Design;
import models.system.SettingProperty;
import models.system.StoredFile;

/**
 * Ebean entity mapped to wizard_inputs; unannotated fields map to columns by Ebean's naming rules,
 * while the Transient fields hold only in-memory review state.
 */
@Entity
@Table(name = "wizard_inputs")

public class WizardInput extends Model {

    /**
     * Class-wide Play logger; logger() falls back to it to report its own failure, and deleteInput
     * and displayPages write to it instead of the per-input log file.
     */
    final private static play.Logger.ALogger logger = play.Logger.of(WizardInput.class);

    @Id
    @Column(name = "id")
    private long id;
    /**
     * Set by prepareFiles when the dash-line header rows do not fit the regular pattern it checks.
     */
    private boolean irregularRep;
    /**
     * True when prepareFiles read to the end of the input within its review line limit, so the
     * review holds the last page.
     */
    private boolean revIncludeLastPage;
    /**
     * One more than the last row number prepareFiles read into the review; leading empty rows are
     * counted too.
     */
    private int numOfRevLines;
    /**
     * Count of empty lines before the first non-empty input line; prepareGraphicalReview skips
     * this many first-page lines and the header positions given to a new b2w are reduced by it.
     */
    private int numOfEmptyLines;
    /**
     * Lines per input page; prepareFiles and displayPages use it as a modulo divisor, so it must
     * be positive before either runs.
     */
    private int pageLength;
    private int numOfGraphicPages;
    /**
     * Page count of the whole input, set by prepareFiles after counting every remaining line, not
     * only the review.
     */
    private int numOfPages;

    @ManyToOne
    @JoinColumn(name = "reportid")
    private Report report; //Report object which is being designed
    @OneToOne
    @JoinColumn(name = "input_file_fileid", referencedColumnName = "fileid")
    private StoredFile inputFile; //Input file stored file object
    @OneToOne
    @JoinColumn(name = "input_bpffile_fileid", referencedColumnName = "fileid")
    private StoredFile inputBPFFile; //Input BPF file stored file object
    private String reviewFilename; //File name of the review text
    private String encoding;
    @ManyToOne(optional = true)
    @JoinColumn(name = "b2w", referencedColumnName = "b2wid")
    private WizardB2W b2w;
    @ManyToOne(optional = true)
    @JoinColumn(name = "logo", referencedColumnName = "logoid")
    private Logo logo; //Report logo
    @ManyToOne(optional = true)
    @JoinColumn(name = "background", referencedColumnName = "bgid")
    private Background background; //Report Background

    @Column(length = 16)
    private String orientation;

    @Deprecated
    @Column(length = 3)
    private String thouSepInput; //The char that used for thousands separator // deprecated

    @Column(length = 20)
    private String dateOrder;
    @Column(length = 8)
    private String langId;
    private int fontSize;
    @JsonIgnore
    private String unixFonts;
    @JsonIgnore
    private String additionalFonts;
    private boolean allowBidi;
    private boolean allowArabic;

    private boolean wizDevice;

    /**
     * Stored as a JSONB column and serialized only in the EXPORT view; initPatternMarking reads
     * its loaded flag.
     */
    @JsonView(Views.EXPORT.class)
    @DbJsonB
    @Column(name = "data")
    private WizardInputData data;

    /**
     * Ebean optimistic-locking version, increased on each update.
     */
    @JsonIgnore
    @Version
    private long ver;

    /**
     * getOldInputs selects rows by this timestamp.
     */
    @UpdatedTimestamp
    private Timestamp updated;
    /**
     * Filled on first insert; getWorkingDir formats it, so the working directory can only be built
     * after the row is saved.
     */
    @CreatedTimestamp
    private Timestamp created;
    @JsonIgnore
    private String b2wFile; // The Json B2W file content in case not saved to the database

    /**
     * Rebuilt by displayPages on each call.
     */
    @JsonIgnore
    @Transient
    private ArrayList<String> reviewFilePages; //Review page pagenation for displaying
    @Transient
    @JsonIgnore
    private String reviewNewFilename; //Display Review file filename (without path)
    @Transient
    @JsonIgnore
    private String strSuffix;
    /**
     * displayPages reads the review file only while this is false.
     */
    @Transient
    @JsonIgnore
    private boolean isPageLoaded; // Has pages related data loaded already
    
    //Constructor
    public WizardInput() {
        // Defaults for a new input; creating the data object here keeps getData() non-null for
        // initPatternMarking.
        this.setWizDevice(false);
        this.isPageLoaded = false;
        this.setReviewFilePages(new ArrayList<>());
        this.setReviewFilename("review.txt");
        this.setReviewNewFilename("review.new");
        this.setAllowArabic(false);
        this.setAllowBidi(false);
        this.setData(new WizardInputData());
    }

    /**
     * Saves the new row first so the id and created timestamp exist, since getWorkingDir builds
     * its path from both; that call then creates the directory and the row is saved again. The
     * input keeps the objects createCopy returns under the WIZINPUT label, and deleteInput later
     * deletes those; a null BPF file is simply not linked.
     */
    private static WizardInput createInputObject(
            final Report reportObj,
            final StoredFile inputFile,
            final StoredFile inputBPFFile,
            final String format
    ) throws Exception {

        WizardInput newDBInput = new WizardInput();

        newDBInput.setReport(reportObj);
        newDBInput.setInputFile(inputFile.createCopy(StoredFileLabel.WIZINPUT));
        if (inputBPFFile != null) {
            newDBInput.setInputBPFFile(inputBPFFile.createCopy(StoredFileLabel.WIZINPUT));
        }

        newDBInput.save();

        newDBInput.getWorkingDir();
        newDBInput.save();

        return newDBInput;
    }

    /**
     * prepareFiles must run first: it creates or updates the b2w and sets numOfEmptyLines, both
     * read afterwards. The type is excel or xml for exactly those formats and pdf for anything
     * else, such as "csv"; format must be non-null because equals is called on it. Only the b2w is
     * saved here, so the counts prepareFiles set on this input stay in memory until the input
     * itself is saved.
     */
    public WizardB2W initB2w(final String format) throws Exception {

        this.prepareFiles(format);
        String type = "pdf";
        logger().debug("INIT: " + format);
        if (format.equals("excel")) {
            type = "excel";
        }
        if (format.equals("xml")) {
            type = "xml";
            if (this.getWizB2W().getXmlSettings() == null) {
                this.getWizB2W().setXmlSettings(new XMLSettings());
            }
        } else {
            logger().debug("CREATING REVIEW_G");
            this.prepareGraphicalReview();
        }

        this.getWizB2W().setType(type);
        this.getWizB2W().save();

        logger().debug("New b2w object saved with id " + this.getWizB2W().getId());

        return this.getWizB2W();
    }

    /**
     * Creates and saves an input without a b2w; the log call also opens the per-input log file
     * inside the working directory.
     */
    public static WizardInput createInput(
            final Report reportObj,
            final StoredFile inputFile,
            final StoredFile inputBPFFile,
            final String format
    ) throws Exception {

        WizardInput newDBInput = createInputObject(reportObj, inputFile, inputBPFFile, format);

        final String workdir = newDBInput.getWorkingDir();
        newDBInput.logger().info("WizardInput - Created new input #" + newDBInput.getId() + " - " +
                "Directory: " + workdir + ".");
        return newDBInput;
    }

    /**
     * The given b2w is attached after createInputObject's saves, so the link exists only in memory
     * until this input is saved again.
     */
    public static WizardInput createInputB2W(
            final Report reportObj,
            final StoredFile inputFile,
            final StoredFile inputBPFFile,
            final String format,
            final WizardB2W wizB2W
    ) throws Exception {
        WizardInput newDBInput = createInputObject(reportObj, inputFile, inputBPFFile, format);

        final String workdir = newDBInput.getWorkingDir();
        newDBInput.setWizB2W(wizB2W);
        newDBInput.logger().info("WizardInput - Created new input #" + newDBInput.getId() + " for B2W: " + wizB2W.getId() + " - " +
                "Directory: " + workdir + ".");

        return newDBInput;
    }

    //Getbyid of the input
    public static WizardInput getbyid(final long inputId) {
        WizardInput inputDB = DB.find(WizardInput.class, inputId);
        return inputDB;
    }

    /**
     * Builds temp/wizard/<year><week>/input_<id> and creates it on every call; "yyyyw" writes the
     * week-of-year unpadded, so week 3 and week 30 give folder names of different length. The
     * review paths and the log file all go through here, so each of them creates the directory as
     * a side effect.
     */
    @JsonIgnore
    public String getWorkingDir() {
        final String datestr = new SimpleDateFormat("yyyyw").format(this.getCreated());
        final String wizardTempDir = FileHelper.combine(FileHelper.getTempDir(), "wizard");
        String workDir = FileHelper.combine(wizardTempDir, datestr);
        workDir = FileHelper.combine(workDir, "input_" + this.getId());
        FileHelper.createDir(workDir);
        return workDir;
    }

    /**
     * Removes the working directory recursively and, only if that succeeds, the week directory
     * above it when it is left empty; a failed delete is logged and the remaining steps still run.
     * The stored input files are deleted next, then the b2w goes to deleteIfNotUsed, and the row
     * itself is deleted last.
     */
    public void deleteInput() {
        final String runWorkDir = getWorkingDir();
        if (!runWorkDir.isEmpty()) {
            final File workingDir = new File(runWorkDir);
            if (FileHelper.deleteDirectory(workingDir, true)) {
                logger.info("Cleaning input #" + this.getId() + " - Directory: " + runWorkDir + " deleted.");
                FileHelper.deleteIfEmptyDir(workingDir.getParent());
            } else {
                logger.error("Cleaning input #" + this.getId() + " - Failed to delete Directory: " + runWorkDir + "!");
            }

        }
        if (this.getInputFile() != null)
            this.getInputFile().deleteFile();
        if (this.getInputBPFFile() != null)
            this.getInputBPFFile().deleteFile();
        if (this.getWizB2W() != null) {
            this.getWizB2W().deleteIfNotUsed();
        }
        this.delete();
    }

    /**
     * Returns rows whose updated time is strictly earlier than now minus olderThan days; 30
     * selects rows untouched for more than 30 days, and 0 selects every row updated before this
     * moment.
     */
    public static List<WizardInput> getOldInputs(final int olderThan) {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -olderThan);
        long daysBeforeTimestamp = cal.getTimeInMillis();
        Timestamp timestampDate = new Timestamp(daysBeforeTimestamp);

        return DB.find(WizardInput.class)
                .where()
                .lt("updated", timestampDate)
                .findList();
    }


    /**
     * Return full path of the review file in the working directory
     *
     * @return
     */
    @JsonIgnore
    public String getFullReviewFilePath() {
        File revFile = new File(this.getWorkingDir(), this.getReviewFilename());
        return revFile.getAbsolutePath();
    }

    /**
     * Return full path of the new review file in the working directory
     *
     * @return
     */
    @JsonIgnore
    public String getFullNewReviewFilePath() {
        File revFile = new File(this.getWorkingDir(), this.getReviewNewFilename());
        return revFile.getAbsolutePath();
    }

    public boolean isIrregularRep() {
        return irregularRep;
    }

    public void setIrregularRep(boolean irregularRep) {
        this.irregularRep = irregularRep;
    }

    public boolean isRevIncludeLastPage() {
        return revIncludeLastPage;
    }

    public void setRevIncludeLastPage(boolean revIncludeLastPage) {
        this.revIncludeLastPage = revIncludeLastPage;
    }

    public int getNumOfRevLines() {
        return numOfRevLines;
    }

    public void setNumOfRevLines(int numOfRevLines) {
        this.numOfRevLines = numOfRevLines;
    }

    public int getNumOfEmptyLines() {
        return numOfEmptyLines;
    }

    public void setNumOfEmptyLines(int numOfEmptyLines) {
        this.numOfEmptyLines = numOfEmptyLines;
    }

    public int getPageLength() {
        return pageLength;
    }

    public void setPageLength(int inPageLength) {
        this.pageLength = inPageLength;
    }

    public int getNumOfGraphicPages() {
        return numOfGraphicPages;
    }

    public void setNumOfGraphicPages(int numOfGraphicPages) {
        this.numOfGraphicPages = numOfGraphicPages;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public StoredFile getInputFile() {
        return inputFile;
    }

    public void setInputFile(StoredFile inputFile) {
        this.inputFile = inputFile;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }

    public boolean isWizDevice() {
        return wizDevice;
    }

    public void setWizDevice(boolean wizDevice) {
        this.wizDevice = wizDevice;
    }

    /**
     * Splits the review file into strings of pageLength lines, each line ending in a newline. With
     * no encoding set the file is read with the platform default charset; otherwise it is read as
     * UTF-8 and, when TextHelper says the stored encoding is not UTF-8, each line also goes
     * through convertToUTF8.
     */
    @JsonProperty("pages")
    public ArrayList<String> displayPages() throws Exception {
        String line = "";
        int currLineNum;
        StringBuilder currPage = new StringBuilder();
        reviewFilePages = new ArrayList<>();
        currLineNum = 1; // Start page with line number 1

        if (!this.isPageLoaded) {
            String encoding = this.getEncoding();
            BufferedReader br;
            logger.debug("Review filename: " + this.getFullReviewFilePath());
            try {
                if (encoding == null || encoding.isEmpty()) {
                    // Cleared to null so the per-line conversion below is skipped.
                    encoding = null;
                    br = new BufferedReader(new FileReader(this.getFullReviewFilePath()));
                } else {
                    // prepareFiles writes the review in UTF-8, whatever the input's encoding.
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(this.getFullReviewFilePath()), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                logException(e);
                throw new Exception("Error: Could not open the input file: " + this.getFullReviewFilePath() + ", " + e.getMessage());
            }

            while ((line = br.readLine()) != null) {
                if (encoding != null && !TextHelper.isUTF8(encoding)) {
                    line = TextHelper.convertToUTF8(line, encoding);
                }
                currPage.append(line).append("\n");
                // modValue = lineNumber % pageLength == 0
                if (currLineNum % this.getPageLength() == 0) {
                    this.reviewFilePages = addPageConverted(reviewFilePages, currPage.toString());
                    currPage = new StringBuilder();
                }
                currLineNum++;
            }

            // Catching when last page is less than page length lines
            if (currPage.length() > 0) {
                this.reviewFilePages = addPageConverted(reviewFilePages, currPage.toString());
            }
            br.close();
            this.setReviewFilePages(reviewFilePages);
        }

        return reviewFilePages;
    }


    /**
     * Runs PatternDetect only when the data is not yet loaded, the b2w is designed for text or
     * XML, and the layout has patterns or a header set to "different positioning"; the detected
     * patterns and header from and to lines then replace those in the layout. A detection failure
     * is logged as a warning and the b2w is still returned. When the data is not loaded a b2w must
     * be set, since its flags are read next.
     */
    @JsonIgnore
    public WizardB2W initPatternMarking() {
        WizardB2W wizB2W = this.getWizB2W();
        if (
                !this.getData().isLoaded() &&
                        (wizB2W.isDesigned() || wizB2W.isXMLDesigned()) &&
                        (
                                !wizB2W.getRepLayout().getPatternList().isEmpty() ||
                                        wizB2W.getRepLayout().getHeader().getAppearance().equals("different positioning")
                        )
        ) {
            // Detect on report content the pattern lines and the header lines
            try {
                PatternDetect detector = new PatternDetect();
                ConvOutputModel convOutput = detector.fillWizardB2W(this, wizB2W);
                wizB2W.getRepLayout().setPatternList(convOutput.getPatterns());
                wizB2W.getRepLayout().getHeader().setFromLine(convOutput.getHeader().getFrom());
                wizB2W.getRepLayout().getHeader().setToLine(convOutput.getHeader().getTo());
            } catch (Exception ex) {
                logger().warn("PatternDetect - Failed to detect pattern actual lines: " + ex.getMessage());
                logException(ex);
            }

        }
        return wizB2W;
    }

    /**
     * Case-insensitive match on "utf-8" only, so "UTF8" without the hyphen gives false; the
     * encoding must be non-null.
     */
    @JsonIgnore
    public boolean isUTF8() {
        return this.getEncoding().equalsIgnoreCase("utf-8");
    }

    /**
     * Appends to and returns the same list it was given; the text is not converted here.
     */
    private ArrayList<String> addPageConverted(ArrayList<String> reviewFilePages, String pageText) {
        reviewFilePages.add(pageText);
        return reviewFilePages;
    }

    /**
     * Gets the logback logger for this input from NewFileLogger.openLogs, keyed by the name
     * "Wizard-" plus the id and by wizard.log in the working directory. On failure the error goes
     * to the class logger and null is returned.
     */
    public ch.qos.logback.classic.Logger logger() {
        try {
            return (ch.qos.logback.classic.Logger) NewFileLogger.openLogs.get(
                    LogEntity.builder()
                            .name("Wizard-" + this.getId())
                            .filePath(getLogFile())
                            .build());
        } catch (Exception e) {
            logger.error("Failed to init logger for wizard input #" + this.getId(), e);
            return null;
        }
    }

    public void logException(final Exception e) {
        logger().error("Throw an exception:", e);
    }

    /**
     * Looks the logger up again by the same key and hands it to NewFileLogger.closeLogger.
     */
    public void closeLogger() {
        NewFileLogger.closeLogger(this.logger());
    }

    private String getLogFile() {
        return FileHelper.combine(this.getWorkingDir(), "wizard.log");
    }


    public void setReviewFilePages(ArrayList<String> reviewFilePages) {
        this.reviewFilePages = reviewFilePages;
    }

    public ArrayList<String> getReviewFilePages() {
        return reviewFilePages;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Logo getLogo() {
        return logo;
    }

    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public String getReviewFilename() {
        return reviewFilename;
    }

    public void setReviewFilename(final String reviewFilename) {
        this.reviewFilename = reviewFilename;
    }

    /**
     * Serialized as b2w; null on inputs made by createInput until prepareFiles creates one.
     */
    @JsonProperty("b2w")
    public WizardB2W getWizB2W() {
        return this.b2w;
    }

    /**
     * Read from the Multiple_Custom setting on each call rather than stored on the row; exposed to
     * JSON as multicustom.
     */
    @JsonProperty("multicustom")
    public boolean isMultiCustoms() {
        return SettingProperty.getSettingsBoolean("Multiple_Custom");
    }

    @JsonProperty("perlang")
    public boolean isPerLang() {
        return SettingProperty.getSettingsBoolean("Design_Per_Language");
    }

    /**
     * Designs of this report for this input's language when the Multiple_Custom setting is on,
     * otherwise an empty list.
     */
    @JsonProperty("designs")
    public List<Design> getDesigns() {
        if (isMultiCustoms()) {
            return Design.getReportDesignsByLang(this.getReport(), this.getLangId());
        } else {
            return new ArrayList<>();
        }
    }


    public void setWizB2W(final WizardB2W wizB2W) {
        this.b2w = wizB2W;
    }

    /**
     * True when the b2w's tab settings hold at least one column; a b2w must be set.
     */
    public boolean isColumnsFilled() {
        return !this.getWizB2W().getTabSettings().getColumns().isEmpty();
    }

    /**
     * Builds a GraphicalDocument from the input file with the stored encoding and pageLength, then
     * writes its first, middle and last page lines, in that order, to review_g.txt in UTF-8. It
     * reads numOfEmptyLines, so initB2w runs it after prepareFiles has set that count.
     */
    public void prepareGraphicalReview() throws Exception {
        String inputFilePath = "";
        int pageLength = 0;
        String workingPath = "";

        inputFilePath = this.getInputFile().getFileFullPath();
        pageLength = this.getPageLength();
        workingPath = this.getWorkingDir();
        boolean first = true;

        logger().info("Wiz Input: Prepare " + "Graphical Review");
        final GraphicalDocument gDoc = new GraphicalDocument();
        gDoc.fillDoc(inputFilePath, this.getEncoding(), pageLength, 0);

        File revFile = new File(workingPath, "review_g.txt");
        PrintWriter writer = new PrintWriter(revFile.getAbsolutePath(), StandardCharsets.UTF_8);

        // Leading empty lines of the first page are skipped
        if (gDoc.getFirstPage().size() > 0) {
            // Index i is printed once it reaches getNumOfEmptyLines(), after which first stays
            // false, so exactly the first numOfEmptyLines entries are dropped; with 2 leading
            // empty lines, entries 0 and 1 are skipped.
            for (int i = 0; i < gDoc.getFirstPage().size(); i++) {
                if (!first || i >= this.getNumOfEmptyLines()) {
                    writer.println(gDoc.getFirstPage().get(i));
                    first = false;
                }
            }
        }

        if (gDoc.getMidPage().size() > 0) {
            for (int i = 0; i < gDoc.getMidPage().size(); i++)
                writer.println(gDoc.getMidPage().get(i));

        }

        if (gDoc.getLastPage().size() > 0) {
            for (int i = 0; i < gDoc.getLastPage().size(); i++)
                writer.println(gDoc.getLastPage().get(i));
        }

        writer.close();
    }

    /**
     * Reads the input once from its first line. Up to revMaxLine rows go into the review file,
     * with leading empty lines left out and shorter lines padded; rows after the first page also
     * go into the no-cover file, and lines past the limit are only counted. Along the way it takes
     * the first two dash rows as header bounds, collects the header rows of pages one and two to
     * compare them, and decides whether the report is irregular; at the end it stores these
     * results on this input and on the b2w.
     */
    private void prepareFiles(final String format) throws Exception {

        String line = "";
        String workingPath = "";
        BufferedReader br;
        String inputFilePath = this.getInputFile().getFileFullPath();
        final ArrayList<String> headerPageOne = new ArrayList<>();
        final ArrayList<String> headerPageTwo = new ArrayList<>();
        boolean equalHeadPos = false;
        File file = new File(inputFilePath);

        boolean reachedLastLine = false;
        boolean firsTime = true;
        boolean irregularRep = false;
        int revMaxLine = 0;
        int currRowNum = 0;
        int numOfEmptyLines = 0;
        int maxLineLen = 0;
        int headFrom = 0;
        int headTo = 0;
        int numOfDashLines = 0;
        int rowNumConv = 0;
        int pageNum = 1;

        logger().info("Wiz Input: Prepare " + "files");
        workingPath = this.getWorkingDir();

        // Only an empty path falls back to the input file's folder.
        if (workingPath != null && workingPath.isEmpty()) {
            workingPath = file.getParent();
        }

        try {
            if (this.getEncoding() == null || this.getEncoding().isEmpty()) {
                br = new BufferedReader(new FileReader(inputFilePath));
            } else {
                // Decoded with the stored charset name; the outputs below are always written in
                // UTF-8.
                br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFilePath), this.getEncoding()));
            }
        } catch (Exception e) {
            logException(e);
            throw new Exception("Error: Could not open the input file: " + inputFilePath + ", " + e.getMessage());
        }

        // Limit the number of lines written to the review file
        revMaxLine = getPageLength() * 6;
        // Examples: pageLength 66 gives 396 lines; 120 gives 720, then 480; 200 gives 1200, then
        // 800, then the cap of 400.
        if (revMaxLine > 600) {
            revMaxLine = getPageLength() * 4;
        }
        if (revMaxLine > 600) {
            revMaxLine = 400;
        }
        File revFile = new File(this.getFullReviewFilePath());
        File revNoCoverFile = new File(workingPath, "review_no_cover.txt");
        // Both outputs are UTF-8 whatever the input charset, which displayPages relies on when an
        // encoding is set.
        PrintWriter writer = new PrintWriter(revFile.getAbsolutePath(), StandardCharsets.UTF_8);
        PrintWriter writerCover = new PrintWriter(revNoCoverFile.getAbsolutePath(), StandardCharsets.UTF_8);
        currRowNum = 1; // Start page with line number 1


        // currRowNum counts every line read, leading empty ones included, and pageNum advances
        // when the next row number is a multiple of pageLength: with pageLength 10, rows 1 to 9
        // are page 1 and row 10 starts page 2.
        while (currRowNum <= revMaxLine) {
            line = br.readLine();
            if (line == null) {
                // Only a null read marks the end; stopping at revMaxLine leaves this false even if
                // no lines remain.
                reachedLastLine = true;
                break;
            }

            // Empty lines before the first non-empty one are counted but written to neither
            // output; later empty lines are kept.
            if (line.isEmpty() && firsTime) {
                numOfEmptyLines++;
            } else {
                firsTime = false;
                if (maxLineLen < line.length()) {
                    maxLineLen = line.length();
                }

                // Check if need to dynamically detect header lines
                if (isDashLine(line)) {
                    // Only the first two dash rows set the bounds, and row numbers include leading
                    // empty lines: 2 empty lines followed by a dash row as the fourth line give
                    // headFrom 4.
                    if (headFrom == 0) {
                        headFrom = currRowNum;
                    } else if (headTo == 0) {
                        headTo = currRowNum;
                    }

                    // We might have a line with '-' inside page
                    if (currRowNum + numOfEmptyLines < (int) (this.getPageLength() * 0.6)) {
                        // Counts dash rows in the top 60% of a page, with the empty-line count
                        // added again; for pageLength 66 the bound is 39, so with no leading
                        // empties rows up to 38 count.
                        ++numOfDashLines;
                    }

                }

                // Write proper header line related only to first page
                if (headFrom > 0 && currRowNum >= headFrom && (headTo == 0 || headTo == currRowNum) && pageNum == 1) {
                    // Collects page-one rows from the first dash row through the second one
                    // inclusive, or to the end of page one if no second dash row appears there.
                    headerPageOne.add(line);
                }

                if (pageNum == 2 && (currRowNum - this.getPageLength()) >= headFrom && (currRowNum - this.getPageLength()) <= headTo) {
                    // Collects page-two rows lying one pageLength below headFrom to headTo; with
                    // pageLength 10 and a header on rows 3 to 5, rows 13 to 15 are taken.
                    headerPageTwo.add(line);
                }

                if (currRowNum + numOfEmptyLines < (int) (this.getPageLength() * 0.6) && headFrom != 0 && headTo == 0 && headFrom != currRowNum) {
                    // Any row after the first dash row, before a second one appears and within the
                    // 60% bound, that lacks a '|' marks the report irregular.
                    if (!line.contains("|")) {
                        irregularRep = true;
                    }
                }

                if (maxLineLen > line.length() && line.length() > 0) {
                    // Pads with spaces up to the widest line seen so far: a 10-character line
                    // after a 15-character one formats " " with "%1$5s", adding 5 spaces. Earlier
                    // lines are not padded again and empty lines stay empty.
                    line += String.format("%1$" + (maxLineLen - line.length()) + "s", " ");
                }

                writer.println(line);
                // Handle new file with no cover
                if (currRowNum > this.getPageLength()) {
                    // Rows numbered above pageLength go to the no-cover file; empty ones are
                    // dropped until the first non-empty one is written.
                    if (rowNumConv > 0 || !line.isEmpty()) {
                        writerCover.println(line);
                        rowNumConv++;
                    }
                }
            }
            currRowNum++;

            if ((currRowNum % this.getPageLength()) == 0) {
                pageNum++;
            }
        }

        // Compare two header pages to check if they are equal or not (inner lines only)
        // When there is no header lines, It will be considered as same header, as there is nothing to change
        if (equalLists(headerPageOne, headerPageTwo) && headerPageOne != null) {
            // Header rows match when both pages hold the same rows in any order.
            equalHeadPos = true;
        }
        if (headerPageTwo == null || headerPageTwo.isEmpty()) {
            equalHeadPos = true;
        }
        //Complete write only the no cover file.
        int currRowNum4page = currRowNum;
        // This continues the no-cover file past the review limit, up to revMaxLine plus one
        // written lines. It still counts every remaining line, so numOfPages (set below) covers
        // the full input and not only the review.
        while ((line = br.readLine()) != null) {
            if (rowNumConv <= revMaxLine) {
                writerCover.println(line);
                rowNumConv++;
            }
            currRowNum4page++;
        }


        writerCover.close();

        writer.close();
        br.close();

        // Second way to check for irregularRep
        // If there are not 2 groups of '-' OR there are more then 3 lines space between them
        if ((headTo - headFrom - 1) > 3 || ((headFrom + numOfEmptyLines) > (int) (this.getPageLength() * 0.6))
                || ((headTo + numOfEmptyLines) > (int) (this.getPageLength() * 0.6))
                || headFrom == 0
                || headTo == 0
                || numOfDashLines != 2


        ) {
            // Either dash row lying beyond the 60% bound also counts; headFrom 4 and headTo 9
            // leave 4 rows between them, more than 3, so that report is irregular.
            irregularRep = true;
        }

        if (this.getWizB2W() == null || this.getWizB2W().getRepLayout().getDetail().getMaxLineWidth() == 0) {
            // A new layout gets header rows shifted past the leading empty lines, so headFrom 5
            // with 2 leading empty lines is passed as 3, along with the widest line length and the
            // page comparison result.
            this.setWizB2W(new WizardB2W(headFrom - numOfEmptyLines, headTo - numOfEmptyLines, maxLineLen, equalHeadPos));
        } else {
            // Existing layout: only widen the stored max line width
            final WizardB2W b2w = this.getWizB2W();
            final ReportLayout rl = b2w.getRepLayout();
            final Detail curDetail = rl.getDetail();
            if (maxLineLen > curDetail.getMaxLineWidth()) {
                curDetail.setMaxLineWidth(maxLineLen);
                rl.setDetail(curDetail);
                b2w.setRepLayout(rl);
                this.setWizB2W(b2w);
            }
        }


        this.setIrregularRep(irregularRep);
        this.setRevIncludeLastPage(reachedLastLine);
        // For a 47-line input read to the end this is 48; when the limit stops the loop it is
        // revMaxLine + 1. An empty input leaves it at 1, and the page formula below then gives 1
        // page, since (1 - 2) / pageLength truncates to 0.
        this.setNumOfRevLines(currRowNum);
        this.setNumOfEmptyLines(numOfEmptyLines);
        this.setPageLength(this.getPageLength());
        // The pages of the whole input, a last partial page included: 47 lines of 20 give 3.
        this.setNumOfPages((currRowNum4page - 2) / this.getPageLength() + 1);

    }

    /**
     * Compares as multisets, sorting copies so the callers' lists keep their order: ["b","a"]
     * equals ["a","b"], but ["a","a"] does not equal ["a","b"]. Two nulls are equal, and a single
     * null is not.
     */
    private boolean equalLists(List<String> one, List<String> two) {
        if (one == null && two == null) {
            return true;
        }

        if ((one == null && two != null)
                || one != null && two == null
                || one.size() != two.size()) {
            return false;
        }

        //to avoid messing the order of the lists we will use a copy
        one = new ArrayList<String>(one);
        two = new ArrayList<String>(two);

        Collections.sort(one);
        Collections.sort(two);
        return one.equals(two);
    }

    /**
     * A row qualifies only with more than five '-' and nothing but '-', '+', '|' and spaces:
     * "+------+" qualifies, "-----" has only five dashes, and "-- 12 ------" fails on the digits.
     */
    private boolean isDashLine(final String line) {
        if (countChar(line, '-') > 5) {
            Pattern pattern = Pattern.compile("[-+| ]+");
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    private int countChar(final String str, final char c) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    public String getB2wFile() {
        return b2wFile;
    }

    public void setB2wFile(final String b2wFile) {
        this.b2wFile = b2wFile;
    }

    public String getReviewNewFilename() {
        return reviewNewFilename;
    }

    public void setReviewNewFilename(final String reviewNewFilename) {
        this.reviewNewFilename = reviewNewFilename;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public void setDateOrder(String dateOrder) {
        this.dateOrder = dateOrder;
    }

    public String getLangId() {
        return langId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public StoredFile getInputBPFFile() {
        return inputBPFFile;
    }

    public void setInputBPFFile(StoredFile inputBPFFile) {
        this.inputBPFFile = inputBPFFile;
    }

    public String getUnixFonts() {
        return unixFonts;
    }

    public void setUnixFonts(String unixFonts) {
        this.unixFonts = unixFonts;
    }

    public String getAdditionalFonts() {
        return additionalFonts;
    }

    public void setAdditionalFonts(String additionalFonts) {
        this.additionalFonts = additionalFonts;
    }

    public boolean isAllowBidi() {
        return allowBidi;
    }

    public void setAllowBidi(boolean allowBidi) {
        this.allowBidi = allowBidi;
    }

    public boolean isAllowArabic() {
        return allowArabic;
    }

    public void setAllowArabic(boolean allowArabic) {
        this.allowArabic = allowArabic;
    }

    public long getVer() {
        return ver;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    @JsonIgnore
    public String getStrSuffix() {
        return strSuffix;
    }

    public void setStrSuffix(String strSuffix) {
        this.strSuffix = strSuffix;
    }

    /**
     * 0 on a new object until prepareFiles runs.
     */
    public int getNumOfPages() {
        return numOfPages;
    }

    public void setNumOfPages(int numOfPages) {
        this.numOfPages = numOfPages;
    }

    public WizardInputData getData() {
        return data;
    }

    public void setData(WizardInputData data) {
        this.data = data;
    }


}
