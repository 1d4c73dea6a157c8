package com.draradex.wizard.models.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.wizard.models.pdf.BlockFormat;
import com.draradex.wizard.models.tabular.DataType;

import java.util.ArrayList;

import play.Logger;
import play.libs.Json;

/**
 * Unknown JSON properties are ignored. Absent ones keep the defaults from the no-arg constructor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubBlock extends ParentBlock {
	/**
	 * Stays 0 unless set. indexOfBlock matches on this value.
	 */
	private int id;
	private final static Logger.ALogger logger = Logger.of(SubBlock.class);

	private int fromPattern;
	private int fromValue;
	private int toValue;
	private int lineNumber;
	private int numValueLines;
	private int convLineNumber;
	private int deltLine;
	private int priority;
	private int order;
	private boolean repeatedLabel;

	private String pattern;
	private String patternOrig;
	private String description;
	private String dataType;
	private String action;
	private String antiCondition;
	private String area;
	private String page;
	private boolean removeLeadingSpaces;
	private boolean removeTrailingSpaces;
	private String op;
	private boolean fixed;
	private BlockFormat labelFormat;
	private BlockFormat valueFormat;
	private DataType dataTypeObj;

	/**
	 * Reads a block from JSON. convLineNumber is lineNumber shifted by emptyLineNum, e.g. line 12
	 * with 3 empty lines gives 15. After this, valueFormat is never null.
	 */
	public static SubBlock importFromJson(JsonNode jsonData, int emptyLineNum) throws Exception {
		try {
			ObjectMapper objectMapper = play.libs.Json.mapper();
			SubBlock subBlockObj = objectMapper.treeToValue(jsonData, SubBlock.class);
			subBlockObj.setConvLineNumber(subBlockObj.getLineNumber() + emptyLineNum);

			// A fixed block always gets the pattern " *Fixed*", which replaces any pattern read
			// from JSON. Only its value format is filled in, so its label format stays as read and
			// may be null.
			if (subBlockObj.isFixed()) {
				subBlockObj.setPattern(" *Fixed*");
				// Null only when the JSON sets it to null explicitly, because an absent property
				// keeps the constructor default.
				if (subBlockObj.getValueFormat() == null)
					subBlockObj.setValueFormat(new BlockFormat());
			} else {
				if (subBlockObj.getValueFormat() == null)
					subBlockObj.setValueFormat(new BlockFormat());
				if (subBlockObj.getLabelFormat() == null)
					subBlockObj.setLabelFormat(new BlockFormat());
			}
			return subBlockObj;
		} catch (Exception e) {
			// Logged here, then rethrown unchanged.
			logger.error("SubBlock - Failed to serialize the Json Object, Error: " + e.getMessage() + "!");
			throw e;
		}
	}

	/**
	 * Linear search by id. When ids repeat, the first match wins. Returns -1 when no block has the
	 * id, including for an empty list.
	 */
	public static int indexOfBlock(ArrayList<SubBlock> subBlocks, int blockid) {
		for (int i = 0; i < subBlocks.size(); i++) {
			if (subBlocks.get(i).getId() == blockid) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Defaults for a new block and for properties missing from JSON. Priority and order start at
	 * -1, and one value line is expected. patternOrig and dataTypeObj stay null.
	 */
	public SubBlock() {
		setValueFormat(new BlockFormat());
		setLabelFormat(new BlockFormat());
		setPattern("");
		setAntiCondition("None");
		setDescription("");
		setAction("Keep");
		setArea("All");
		setPage("All");
		setRemoveLeadingSpaces(false);
		setRemoveTrailingSpaces(false);
		setPriority(-1);
		setOrder(-1);
		setOp("none");
		setFixed(false);
		setNumValueLines(1);
		setRepeatedLabel(false);
		setDisplay("");
		setDataType("General");
	}

	/**
	 * @return the valueFormat
	 */
	public BlockFormat getValueFormat() {
		return valueFormat;
	}

	/**
	 * @param valueFormat
	 *            the valueFormat to set
	 */
	public void setValueFormat(BlockFormat valueFormat) {
		this.valueFormat = valueFormat;
	}

	/**
	 * @return the labelFormat
	 */
	public BlockFormat getLabelFormat() {
		return labelFormat;
	}

	/**
	 * @param labelFormat
	 *            the labelFormat to set
	 */
	public void setLabelFormat(BlockFormat labelFormat) {
		this.labelFormat = labelFormat;
	}

	/**
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * @param pattern
	 *            the pattern to set
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the antiCondition
	 */
	public String getAntiCondition() {
		return antiCondition;
	}

	/**
	 * @param antiCondition
	 *            the antiCondition to set
	 */
	public void setAntiCondition(String antiCondition) {
		this.antiCondition = antiCondition;
	}

	/**
	 * @return the area
	 */
	public String getArea() {
		return area;
	}

	/**
	 * @param area
	 *            the area to set
	 */
	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * @return the page
	 */
	public String getPage() {
		return page;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(String page) {
		this.page = page;
	}

	/**
	 * @return the removeLeadingSpaces
	 */
	public boolean isRemoveLeadingSpaces() {
		return removeLeadingSpaces;
	}

	/**
	 * @param remLeadingS
	 *            the remLeadingS to set
	 */
	public void setRemoveLeadingSpaces(boolean remLeadingS) {
		this.removeLeadingSpaces = remLeadingS;
	}

	/**
	 * @return the removeTrailingSpaces
	 */
	public boolean isRemoveTrailingSpaces() {
		return removeTrailingSpaces;
	}

	/**
	 * @param remTrailingS
	 *            the remTrailingS to set
	 */
	public void setRemoveTrailingSpaces(boolean remTrailingS) {
		this.removeTrailingSpaces = remTrailingS;
	}

	/**
	 * @return the fromPattern
	 */
	public int getFromPattern() {
		return fromPattern;
	}

	/**
	 * @param fromPattern
	 *            the fromPattern to set
	 */
	public void setFromPattern(int fromPattern) {
		this.fromPattern = fromPattern;
	}

	/**
	 * @return the fromValue
	 */
	public int getFromValue() {
		return fromValue;
	}

	/**
	 * @param fromValue
	 *            the fromValue to set
	 */
	public void setFromValue(int fromValue) {
		this.fromValue = fromValue;
	}

	/**
	 * @return the toValue
	 */
	public int getToValue() {
		return toValue;
	}

	/**
	 * @param toValue
	 *            the toValue to set
	 */
	public void setToValue(int toValue) {
		this.toValue = toValue;
	}

	/**
	 * @return the lineNumber
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * @param lineNumber
	 *            the lineNumber to set
	 */
	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	/**
	 * @return the convLineNumber
	 */
	public int getConvLineNumber() {
		return convLineNumber;
	}

	/**
	 * @param convLineNumber
	 *            the convLineNumber to set
	 */
	public void setConvLineNumber(int convLineNumber) {
		this.convLineNumber = convLineNumber;
	}

	/**
	 * @return the numValueLines
	 */
	public int getNumValueLines() {
		return numValueLines;
	}

	/**
	 * @param numValueLines
	 *            the numValueLines to set
	 */
	public void setNumValueLines(int numValueLines) {
		this.numValueLines = numValueLines;
	}

	/**
	 * @return the deltLine
	 */
	public int getDeltLine() {
		return deltLine;
	}

	/**
	 * @param deltLine
	 *            the deltLine to set
	 */
	public void setDeltLine(int deltLine) {
		this.deltLine = deltLine;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * @return the order
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * @param order
	 *            the order to set
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * @return the repeatedLabel
	 */
	public boolean isRepeatedLabel() {
		return repeatedLabel;
	}

	/**
	 * @param repeatedLabel
	 *            the repeatedLabel to set
	 */
	public void setRepeatedLabel(boolean repeatedLabel) {
		this.repeatedLabel = repeatedLabel;
	}

	/**
	 * @return the op
	 */
	public String getOp() {
		return op;
	}

	/**
	 * @param op
	 *            the op to set
	 */
	public void setOp(String op) {
		this.op = op;
	}

	/**
	 * @param fixed
	 *            the fixed to set
	 */
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * @return the fixed
	 */
	public boolean isFixed() {
		return fixed;
	}

	/**
	 * @return the dataType
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 *            the dataType to set
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return the dataTypeObj
	 */
	public DataType getDataTypeObj() {
		return dataTypeObj;
	}

	/**
	 * @param dataTypeObj
	 *            the dataTypeObj to set
	 */
	public void setDataTypeObj(DataType dataTypeObj) {
		this.dataTypeObj = dataTypeObj;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the patternOrig
	 */
	public String getPatternOrig() {
		return patternOrig;
	}

	/**
	 * @param patternOrig
	 *            the patternOrig to set
	 */
	public void setPatternOrig(String patternOrig) {
		this.patternOrig = patternOrig;
	}
}
