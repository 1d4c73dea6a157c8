/*
 * Holds one report's layout settings as a JSON-mapped object: delimiter, margins, scales, paper
 * type, the header, detail and title blocks, sub-blocks, transpose groups, patterns and a list of
 * extra objects. Both constructors fill the same defaults, and the four-argument one also sizes
 * the header and detail and picks A4 paper. setLogo walks the extras list, refreshes every entry
 * of type "logo" through setlogoData, then appends a header or footer logo entry for whichever
 * side it did not find. removeLogo drops all logo entries, and the list getters return the stored
 * lists themselves.
 */
package com.draradex.wizard.models.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.JsonMappedObject;
import com.draradex.core.helpers.NSystem;
import com.draradex.wizard.models.patterns.Pattern;
import com.draradex.wizard.models.pdf.BlockFormat;
import com.draradex.wizard.models.pdf.extras.ExtraObject;
import com.draradex.wizard.models.pdf.extras.ExtraObjectLogo;

import java.util.ArrayList;
import java.util.List;

import models.Logo;
import models.data.PaperType;

import play.Logger;
import play.libs.Json;

/**
 * Unknown JSON properties are skipped when binding, so stored layouts carrying extra keys still
 * load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportLayout extends JsonMappedObject<ReportLayout> {

	/**
	 * Shared by every instance, it logs each logo being added and any failure while converting a
	 * logo entry.
	 */
	private final static Logger.ALogger logger = Logger.of(ReportLayout.class);

	private String delimiter;
	private boolean keepTextBeforeHeader;
	private boolean enablePriority;
	private boolean enablePatternPriority;
	private boolean keepRestofFloating;

	/**
	 * Kept apart from the boolean ignoreFirstPage below; nothing in this class links the two.
	 */
	private int ignoreFirstPages;

	private Header header;
	private Detail detail;

	private MainBlock title;

	private ArrayList<SubBlock> subBlocks;
	private ArrayList<ExtraObject> extras;
	/**
	 * Starts at 1 here, and both constructors set 1 again.
	 */
	private int blockcount = 1;
	private int topMargin;
	private int leftMargin;
	private double globalVerticalScale;
	private double globalHorizontalScale;
	private double globalLineSapcing;
	private boolean landscape;
	private boolean removeBoxes;
	private boolean ignoreFirstPage;
	private boolean bglocked;

	/**
	 * Only the four-argument constructor assigns it (A4), so the no-argument constructor leaves it
	 * null.
	 */
	private PaperType paperType;
	private String thouSepInput;
	private String decimalSepInput;

	/**
	 * No constructor assigns it, so it stays null until setDefaultFormat is called.
	 */
	private BlockFormat defaultFormat = null;

	//Transpose properties
	private boolean transpose;
	/**
	 * Not touched by either constructor, so it is 0 and transpose is false until set.
	 */
	private int transposeStartLine;
	private ArrayList<TransposeColumnGroup> transposeGroups;

	private List<com.draradex.wizard.models.patterns.Pattern> patternList;

	/**
	 * Gives Jackson a no-argument constructor to bind into, with defaults such as top margin 60,
	 * left margin 18, both global scales 10.0 and line spacing 1.0.
	 */
	public ReportLayout() {
		setHeader(new Header());
		setDetail(new Detail());
		setTitle(new MainBlock());
		setSubBlocks(new ArrayList<SubBlock>());
		setExtras(new ArrayList<ExtraObject>());
		setBlockcount(1);
		setTransposeGroups(new ArrayList<>());
		setDelimiter("|");
		setKeepTextBeforeHeader(false);
		setEnablePriority(false);
		setTopMargin(60);
		setLeftMargin(18);
		setGlobalVerticalScale(10.0);
		setGlobalHorizontalScale(10.0);
		setGlobalLineSapcing(1.0);
		setLandscape(false);
		setRemoveBoxes(false);
		setBglocked(false);
		setPatternList(new ArrayList<>());
		setDecimalSepInput("");
		setThouSepInput("");
	}

	/**
	 * Same defaults as the no-argument constructor, plus a header built from headFrom, headTo and
	 * equalHeadPos, a detail built from maxLineLen, and A4 paper; bglocked is not set here and
	 * keeps its field default, false.
	 */
	public ReportLayout(int headFrom, int headTo, int maxLineLen,
			boolean equalHeadPos) {
		setHeader(new Header());
		setDetail(new Detail());
		setTitle(new MainBlock());
		setSubBlocks(new ArrayList<SubBlock>());
		setExtras(new ArrayList<ExtraObject>());
		setBlockcount(1);
		setTransposeGroups(new ArrayList<>());

		// Replaces the plain header and detail created a few lines above, so those first objects
		// are discarded.
		setHeader(new Header(headFrom, headTo, equalHeadPos));
		setDetail(new Detail(maxLineLen));

		setDelimiter("|");
		setKeepTextBeforeHeader(false);
		setEnablePriority(false);
		setTopMargin(60);
		setLeftMargin(18);
		setGlobalVerticalScale(10.0);
		setGlobalHorizontalScale(10.0);
		setGlobalLineSapcing(1.0);
		setLandscape(false);
		setRemoveBoxes(false);
		setPaperType(PaperType.getbyname("A4"));
		setPatternList(new ArrayList<>());
		setDecimalSepInput("");
		setThouSepInput("");
	}

	/**
	 * A null logo changes nothing. Example: extras hold one logo entry whose stored type is
	 * "header"; it is refreshed, hasHeader becomes true, and only a new footer entry is appended.
	 * Any logo entry whose type is not "header" counts as the footer, and parsing errors
	 * propagate.
	 */
	public void setLogo(Logo logo) throws Exception {
		if (logo != null) {
			boolean hasHeader = false;
			boolean hasFooter = false;
			logger.debug("ReportLayout - Adding logo: " + logo.getName());
			for (ExtraObject extraObject : getExtras()) {
				if (extraObject.getType().equals("logo")) {
					// An empty type tells setlogoData to keep the type already stored in the
					// entry.
					String createdType = setlogoData(logo, extraObject, "");
					if (createdType.equals("header")) {
						hasHeader = true;
					} else {
						hasFooter = true;
					}
				}
			}
			// Passing a null entry makes setlogoData build a new extra and append it to the list.
			if (!hasHeader) {
				setlogoData(logo, null, "header");
			}
			if (!hasFooter) {
				setlogoData(logo, null, "footer");
			}
		}
	}

	/**
	 * Removes every extra of type "logo", header and footer alike, and leaves other extras in
	 * place.
	 */
	public void removeLogo() {
		getExtras().removeIf(extraObject -> extraObject.getType().equals("logo"));
	}

	/**
	 * Parses the entry's value into an ExtraObjectLogo, or starts a blank one, then fills it from
	 * the logo's header or footer fields. It writes the result back as JSON and returns the type
	 * used, which setLogo uses to tell which sides exist.
	 */
	private String setlogoData(Logo logo, ExtraObject extraObject, String type) throws Exception {
		try {
			String fullImagePath = "";
			ExtraObjectLogo extraObjectLogo = null;
			// A missing entry or one with no value starts from a blank ExtraObjectLogo instead of
			// parsing.
			if (extraObject != null && extraObject.getValue() != null) {
				ObjectMapper objectMapper = Json.mapper();
				extraObjectLogo = objectMapper.treeToValue(extraObject.getValue(), ExtraObjectLogo.class);
			} else {
				extraObjectLogo = new ExtraObjectLogo();
			}
			// An empty type keeps the type stored in the existing logo object
			if (type.isEmpty()) {
				type = extraObjectLogo.getType();
			}
			// Every type other than "header", "footer" included, takes the footer branch.
			if (type.equals("header")) {
				if (logo.getHeaderFile() != null) {
					fullImagePath = logo.getHeaderFile().getFileFullPath();
					// The stored path is made relative with FileHelper.getRelativePath, while the
					// url holds the file's thumbnail.
					extraObjectLogo.setPath(FileHelper.getRelativePath(fullImagePath));
					extraObjectLogo.setWidth(logo.getHeaderWidth());
					extraObjectLogo.setHeight(logo.getHeaderHeight());
					extraObjectLogo.setScale(logo.getHeaderscale());
					extraObjectLogo.setJustify(logo.getHeaderjustify());
					extraObjectLogo.setUrl(logo.getHeaderFile().thumbnail());
				} else {
					extraObjectLogo.setPath("");
					extraObjectLogo.setUrl("");
				}
			} else {
				if (logo.getFooterFile() != null) {
					fullImagePath = logo.getFooterFile().getFileFullPath();
					extraObjectLogo.setPath(FileHelper.getRelativePath(fullImagePath));
					extraObjectLogo.setWidth(logo.getFooterWidth());
					extraObjectLogo.setHeight(logo.getFooterHeight());
					extraObjectLogo.setScale(logo.getFooterscale());
					extraObjectLogo.setJustify(logo.getFooterjustify());
					extraObjectLogo.setUrl(logo.getFooterFile().thumbnail());
				} else {
					extraObjectLogo.setPath("");
					extraObjectLogo.setUrl("");
				}
			}
			extraObjectLogo.setType(type);
			// A new entry is typed "logo", gets an identifier from NSystem.getRandomIdentifier(5),
			// shows the logo's name, is locked, and is appended to extras.
			if (extraObject == null) {
				extraObject = new ExtraObject("logo");
				extraObject.setId(NSystem.getRandomIdentifier(5));
				extraObject.setValue(Json.toJson(extraObjectLogo));
				extraObject.setDisplay(logo.getName());
				extraObject.setLocked(true);
				getExtras().add(extraObject);
			} else {
				// An existing entry is updated in place, so its id, display text and locked flag
				// stay as they were.
				extraObject.setValue(Json.toJson(extraObjectLogo));
			}
			return type;
		} catch (Exception e) {
			logger.error("setlogoData - Failed to serialize the Json Object, Error: " + e.getMessage() + "!");
			throw e;
		}
	}

	/**
	 * @return the subBlocks
	 */
	public ArrayList<SubBlock> getSubBlocks() {
		// Returns the stored list itself, so changes by callers affect this layout.
		return subBlocks;
	}

	/**
	 * @param subBlocks
	 *            the subBlocks to set
	 */
	public void setSubBlocks(ArrayList<SubBlock> subBlocks) {
		this.subBlocks = subBlocks;
	}

	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @param delimiter
	 *            the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * @return the transpose
	 */

	public boolean isTranspose() {
		return transpose;
	}

	/**
	 * @param transpose
	 *            the transpose to set
	 */
	public void setTranspose(boolean transpose) {
		this.transpose = transpose;
	}

	/**
	 * @return the keepTextBeforeHeader
	 */
	public boolean isKeepTextBeforeHeader() {
		return keepTextBeforeHeader;
	}

	/**
	 * @param keepTextBeforeHeader
	 *            the keepTextBeforeHeader to set
	 */
	public void setKeepTextBeforeHeader(boolean keepTextBeforeHeader) {
		this.keepTextBeforeHeader = keepTextBeforeHeader;
	}

	/**
	 * @return the enablePriority
	 */
	public boolean isEnablePriority() {
		return enablePriority;
	}

	/**
	 * @param enablePriority
	 *            the enablePriority to set
	 */
	public void setEnablePriority(boolean enablePriority) {
		this.enablePriority = enablePriority;
	}

	/**
	 * @return the keepRestofFloating
	 */
	public boolean isKeepRestofFloating() {
		return keepRestofFloating;
	}

	/**
	 * @param keepRestofFloating
	 *            the keepRestofFloating to set
	 */
	public void setKeepRestofFloating(boolean keepRestofFloating) {
		this.keepRestofFloating = keepRestofFloating;
	}

	/**
	 * @return the header
	 */
	public Header getHeader() {
		return header;
	}

	/**
	 * @param header
	 *            the header to set
	 */
	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * @return the detail
	 */
	public Detail getDetail() {
		return detail;
	}

	/**
	 * @param detail
	 *            the detail to set
	 */
	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	/**
	 * @return the title
	 */
	public MainBlock getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(MainBlock title) {
		this.title = title;
	}

	/**
	 * @return the topMargin
	 */
	public int getTopMargin() {
		return topMargin;
	}

	/**
	 * @param topMargine
	 *            the topMargin to set
	 */
	public void setTopMargin(int topMargine) {
		this.topMargin = topMargine;
	}

	/**
	 * @return the leftMargin
	 */
	public int getLeftMargin() {
		return leftMargin;
	}

	/**
	 * @param leftMargin
	 *            the leftMargin to set
	 */
	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	/**
	 * @return the globalVerticalScale
	 */
	public double getGlobalVerticalScale() {
		return globalVerticalScale;
	}

	/**
	 * @param globalVerticalScale
	 *            the globalVerticalScale to set
	 */
	public void setGlobalVerticalScale(double globalVerticalScale) {
		this.globalVerticalScale = globalVerticalScale;
	}

	/**
	 * @return the globalHorizontalScale
	 */
	public double getGlobalHorizontalScale() {
		return globalHorizontalScale;
	}

	/**
	 * @param globalHorizontalScale
	 *            the globalHorizontalScale to set
	 */
	public void setGlobalHorizontalScale(double globalHorizontalScale) {
		this.globalHorizontalScale = globalHorizontalScale;
	}

	/**
	 * @return the globalLineSapcing
	 */
	public double getGlobalLineSapcing() {
		return globalLineSapcing;
	}

	/**
	 * @param globalLineSapcing
	 *            the globalLineSapcing to set
	 */
	public void setGlobalLineSapcing(double globalLineSapcing) {
		this.globalLineSapcing = globalLineSapcing;
	}

	/**
	 * @return the landscape
	 */
	public boolean isLandscape() {
		return landscape;
	}

	/**
	 * @param landscape
	 *            the landscape to set
	 */
	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	/**
	 * @return the removeBoxes
	 */
	public boolean isRemoveBoxes() {
		return removeBoxes;
	}

	/**
	 * @param removeBoxes
	 *            the removeBoxes to set
	 */
	public void setRemoveBoxes(boolean removeBoxes) {
		this.removeBoxes = removeBoxes;
	}

	/**
	 * @return the transposeStartLine
	 */
	public int getTransposeStartLine() {
		return transposeStartLine;
	}

	/**
	 * @param transposeStartLine
	 *            the transposeStartLine to set
	 */
	public void setTransposeStartLine(int transposeStartLine) {
		this.transposeStartLine = transposeStartLine;
	}

	/**
	 * @return the transposeGroups
	 */
	public ArrayList<TransposeColumnGroup> getTransposeGroups() {
		// Returns the stored list; both constructors start it empty.
		return transposeGroups;
	}

	/**
	 * @param transposeGroups
	 *            the transposeGroups to set
	 */
	public void setTransposeGroups(ArrayList<TransposeColumnGroup> transposeGroups) {
		this.transposeGroups = transposeGroups;
	}

	/**
	 * @return the ignoreFirstPages
	 */
	public int getIgnoreFirstPages() {
		return ignoreFirstPages;
	}

	/**
	 * @param ignoreFirstPages
	 *            the ignoreFirstPages to set
	 */
	public void setIgnoreFirstPages(int ignoreFirstPages) {
		this.ignoreFirstPages = ignoreFirstPages;
	}

	/**
	 * @return the blockcount
	 */
	public int getBlockcount() {
		// Both constructors set 1; nothing in this class keeps it in step with the size of
		// subBlocks.
		return blockcount;
	}

	/**
	 * @param blockcount
	 *            the blockcount to set
	 */
	public void setBlockcount(int blockcount) {
		this.blockcount = blockcount;
	}

	public PaperType getPaperType() {
		return paperType;
	}

	public void setPaperType(PaperType paperType) {
		this.paperType = paperType;
	}

	public boolean isIgnoreFirstPage() {
		return ignoreFirstPage;
	}

	public void setIgnoreFirstPage(boolean ignoreFirstPage) {
		this.ignoreFirstPage = ignoreFirstPage;
	}

	/**
	 * setLogo and removeLogo change this same list in place.
	 */
	public ArrayList<ExtraObject> getExtras() {
		return extras;
	}

	public void setExtras(ArrayList<ExtraObject> extras) {
		this.extras = extras;
	}

	public boolean isBglocked() {
		return bglocked;
	}

	public void setBglocked(boolean bglocked) {
		this.bglocked = bglocked;
	}

	/**
	 * Both constructors start it as an empty list.
	 */
	public List<com.draradex.wizard.models.patterns.Pattern> getPatternList() {
		return patternList;
	}

	public void setPatternList(List<com.draradex.wizard.models.patterns.Pattern> patternList) {
		this.patternList = patternList;
	}

	public boolean isEnablePatternPriority() {
		return enablePatternPriority;
	}

	public void setEnablePatternPriority(boolean enablePatternPriority) {
		this.enablePatternPriority = enablePatternPriority;
	}

	/**
	 * @return the defaultFormat
	 */
	public BlockFormat getDefaultFormat() {
		// Null unless set, since no constructor assigns a format.
		return defaultFormat;
	}

	/**
	 * @param defaultFormat
	 *            the defaultFormat to set
	 */
	public void setDefaultFormat(BlockFormat defaultFormat) {
		this.defaultFormat = defaultFormat;
	}

	/**
	 * Both constructors start it as an empty string rather than null.
	 */
	public String getThouSepInput() {
		return thouSepInput;
	}

	public void setThouSepInput(String thouSepInput) {
		this.thouSepInput = thouSepInput;
	}

	/**
	 * Both constructors start it as an empty string rather than null.
	 */
	public String getDecimalSepInput() {
		return decimalSepInput;
	}

	public void setDecimalSepInput(String decimalSepInput) {
		this.decimalSepInput = decimalSepInput;
	}
}
