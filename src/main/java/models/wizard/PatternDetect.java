/*
 * Runs the external conv tool over a report's review text to find where each pattern of a wizard
 * layout occurs, then writes those positions back onto the layout's patterns. fillWizardB2W drives
 * it. runConv stamps a time-based suffix onto the wizard input, executeConvforWizard exports the
 * layout as JSON and runs conv with that suffix, and the resulting pattern<suffix>.json is parsed
 * into a header and a map from pattern id to its occurrence. The suffix stored on wizInput is
 * shared state: the layout file, the conv outputs and the file read back must all use the same
 * value.
 */
package models.wizard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.helpers.FileHelper;
import com.draradex.gen.GenParams;
import com.draradex.gen.conv.ConvExe;
import com.draradex.wizard.models.patterns.Pattern;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import play.libs.Json;

public class PatternDetect {

    /**
     * Builds the conv parameters from the wizard input and runs conv synchronously. conv reports
     * failure as a non-empty error string, which is turned into an exception. The returned
     * parameters carry the suffix used for the output names.
     */
    private GenParams executeConvforWizard(WizardInput wizInput, WizardB2W wizB2W) throws Exception {
        ConvExe convRun = new ConvExe();
        GenParams convParams = new GenParams();
        String errStr = "";
        // When the layout ignores the first page, the cover-less text is fed to conv instead of
        // the full review text; both are expected in the working directory.
        if (wizB2W.getRepLayout().isIgnoreFirstPage()) {
            convParams.setInputTxtFile(new File(wizInput.getWorkingDir(), "review_no_cover.txt").getAbsolutePath());
        } else {
            convParams.setInputTxtFile(new File(wizInput.getWorkingDir(), "review.txt").getAbsolutePath());
        }
        // The layout JSON name includes the suffix, so suffix 123 gives ireport.b2w123.json. This
        // lets runs in the same directory keep apart.
        File jsonFile = new File(wizInput.getWorkingDir(), "ireport.b2w" + wizInput.getStrSuffix() + ".json");
        wizB2W.exportJson(jsonFile.getAbsolutePath(), wizInput.getEncoding(), wizInput.logger());
        convParams.setWorkingDir(wizInput.getWorkingDir());
        convParams.setStrSuffix(wizInput.getStrSuffix());
        convParams.setOutputFile("review" + convParams.getStrSuffix());
        convParams.setXmlOutput("conv" + convParams.getStrSuffix() + ".xml");
        convParams.setConvBlocksB2WSyntax("xml");
        convParams.setPageLength(wizInput.getPageLength());
        convParams.setGenMode("WIZARD_INIT");
        convParams.setLinesInResult("ALL");
        convParams.setB2wFile(jsonFile.getAbsolutePath());
        convParams.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
        convParams.setNumOfEmptyLines(wizInput.getNumOfEmptyLines());
        // review.txt is written in UTF-8
        convParams.setEncoding("utf8");
        convParams.setGenLogger(wizInput.logger());
        errStr = convRun.runConv(convParams);
        if (!errStr.isEmpty()) {
            throw new Exception("Conv Error: " + errStr);
        }
        return convParams;
    }

    /**
     * The suffix must be set before executeConvforWizard runs, because that method reads it for
     * every file name. The returned path is only where conv should have written its pattern
     * output; the caller checks whether it exists.
     */
    private File runConv(WizardInput wizInput, WizardB2W wizB2W) throws Exception {

        GenParams convParams = new GenParams();

        wizInput.logger().info("PDF Prepare Data");


        // Milliseconds since the epoch give each run a distinct suffix, unless two runs start in
        // the same millisecond.
        wizInput.setStrSuffix(String.valueOf(new Date().getTime()));
        wizInput.logger().info("Running Conv");
        convParams = executeConvforWizard(wizInput, wizB2W);
        return new File(wizInput.getWorkingDir(), "pattern" + convParams.getStrSuffix() + ".json");
    }

    /**
     * Parses the whole file into a JSON tree and throws FileNotFoundException when the file is
     * missing.
     */
    private JsonNode openJsonFile(File patternOutput) throws FileNotFoundException {
        return Json.parse(new FileInputStream(patternOutput.getAbsolutePath()));
    }

    /**
     * Groups the entries of the "patterns" array by id. Example: ids 5, 5, 7 give {5: first entry
     * with marks [copy of entry 1, copy of entry 2], 7: entry with no marks}. An id seen only once
     * gets no "marks" field. A missing or null "patterns" yields an empty map, and a non-array
     * value throws IOException.
     */
    private Map<Integer, ObjectNode> parsePatternFromOutput(JsonNode jsonConvOutput) throws IOException {
        Map<Integer, ArrayNode> marks = new HashMap();
        Map<Integer, ObjectNode> outputMap = new HashMap();
        
        if (jsonConvOutput.hasNonNull("patterns")) {
            JsonNode jsonInputArray = jsonConvOutput.get("patterns");
            if (!jsonInputArray.isArray()) {
                throw new IOException("No patterns has been found in the file!");
            } else {
                for (JsonNode patternJson : jsonInputArray) {
                    int patternId = patternJson.get("id").asInt();
                    
                    if (!outputMap.containsKey(patternId)){
                        // The copy is taken before any "marks" is set on the original, so the
                        // first mark never contains the marks array itself.
                        JsonNode mainPattern = patternJson.deepCopy();
                        
                        marks.put(patternId, Json.newArray().add(mainPattern));
                        outputMap.put(patternId,(ObjectNode) patternJson);

                    } else {
                        marks.get(patternId).add(patternJson.deepCopy());
                        
                        ObjectNode patternData = outputMap.get(patternId);
                        patternData.set("marks", marks.get(patternId));

                        outputMap.put(patternId, patternData);
                    }
                }
            }
        }
        return outputMap;
    }

    @NotNull
    private ConvOutputHeader parseHeaderFromOutput(JsonNode jsonConvOutput) {
        ConvOutputHeader header = new ConvOutputHeader();
        if (jsonConvOutput.hasNonNull("header")) {
            JsonNode jsonInputArray = jsonConvOutput.get("header");
            header.setFrom(jsonInputArray.get("from").asInt());
            header.setTo(jsonInputArray.get("to").asInt());
        }
        return header;
    }
    
    /**
     * Changes the layout's Pattern objects in place and adds every one, found or not, to the
     * model, so the model lists the layout's patterns in layout order. A found pattern gets its
     * page, line number and line sample, plus marks only when conv reported it more than once.
     */
    public ConvOutputModel fillWizardB2W(@NotNull WizardInput wizInput, @NotNull WizardB2W wizB2W) throws Exception {

        ConvOutputModel convModel = new ConvOutputModel();
        List<Pattern> inputPatterns = wizB2W.getRepLayout().getPatternList();

        wizInput.logger().info("PatternDetect - Detecting patterns using conv ...");
        
        File patternOutput = runConv(wizInput, wizB2W);

        // A missing output file means conv wrote nothing for this run's suffix, so there is
        // nothing to fill in.
        if (!patternOutput.exists()) {
            throw new Exception("Conv failed to run no: " + patternOutput.getAbsolutePath() + " exists!");
        } else {
            
            wizInput.logger().info("PatternDetect - Getting pattern from JSON file: " + patternOutput.getAbsolutePath());
            
            JsonNode outputJson = openJsonFile(patternOutput);
            
            convModel.setHeader(parseHeaderFromOutput(outputJson));
            
            Map<Integer, ObjectNode> convPatternsMap = parsePatternFromOutput(outputJson);
            
            wizInput.logger().info("- Read a total Instances: " + convPatternsMap.size());
            
            for (Pattern _pattern : inputPatterns) {
                if (convPatternsMap.containsKey(_pattern.getId())) {
                    JsonNode patternJson = convPatternsMap.get(_pattern.getId());

                    _pattern.setPageNumber(patternJson.get("page").asInt());
                    _pattern.setLineNumber(patternJson.get("lineNumber").asInt());
                    _pattern.setLineSample(patternJson.get("lineSample").asText());

                    if (patternJson.hasNonNull("marks")) {
                        _pattern.setMarks(patternJson.get("marks"));
                    }
                    _pattern.setVisible(true);

                } else {//If not found, we make not visible
                    // Patterns that conv did not find stay in the result but are hidden rather
                    // than dropped.
                    _pattern.setVisible(false);
                    wizInput.logger().warn("PatternDetect - Pattern not detected in this report id: " + _pattern.getId() + ":" + _pattern.getDisplay() + ", Visible: false");
                }
                convModel.getPatterns().add(_pattern);
            }
            
            wizInput.logger().info("PatternDetect - Finished filling patterns, Total Patterns: " + convPatternsMap.size() + ", Total Instances: " + convModel.getPatterns().size());
            
            return convModel;
        }
    }
}
