/*
 * Root of the blocks converter output, which Jackson maps to and from XML as a list of pages, each
 * holding blocks. After loading, readAndFillAllConvBlocks or fillBlocksWithText cut each block's
 * text out of page-split text files using the block's line and column bounds, converting lines to
 * UTF-8 when a non-UTF-8 encoding is set. The lookup methods scan every page and block in list
 * order to fetch text by id and type, or to find the largest pattern sequences.
 */
package com.draradex.gen.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.gen.GenParams;
import com.draradex.gen.wizard.models.instances.GraphicalDocument;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.wizard.WizardInput;

import play.Logger;

@JsonRootName("BlocksB2W")
public class ConvOutputB2W {
    private static final Logger.ALogger logger = Logger.of(ConvOutputB2W.class); 
    
    private List<ConvPage>  pages;

    public ConvOutputB2W() {
        setPage(new ArrayList<>());
    }
    
    /**
     * Without wrapping, each page is written as a repeated "page" element directly under the root,
     * not inside a container element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    public List<ConvPage> getPage() {
        return pages;
    }

    public void setPage(List<ConvPage> pages) {
        this.pages = pages;
    }
    
    // Loads Blocks converter output (B2W)
    @JsonIgnore
    public static ConvOutputB2W loadFromXML(File filePath) {
        try {
            XmlMapper xmlMapper = new XmlMapper();
            return xmlMapper.readValue(filePath, ConvOutputB2W.class);
        } catch(Exception e) {
            logger.error("WizardB2W - Failed to serialize the blocks.b2w Object, Error: " + e.getMessage() + "!");
            return null;
        }
    }

        
    @JsonIgnore
    public void exportXML(String filePath) throws IOException {
        try {
            XmlMapper xmlMapper = new XmlMapper();
            xmlMapper.enable(SerializationFeature.INDENT_OUTPUT);
            String jsonStr = xmlMapper.writeValueAsString(this);
            // Try-with-resources closes the writer even if the write fails; FileWriter uses the
            // platform default charset.
            try  ( FileWriter file = new FileWriter(filePath)) {
                file.write(jsonStr);
                logger.info("Exported, to file: " + filePath);
            }

        } catch (JsonProcessingException e) {
            logger.error("Failed to export, Error: " + e.getMessage(), e);
        } 
    }

    @JsonIgnore
    public String geBlockByID(int fbid, String bType) {
        List<ConvPage> cPages = getPage();
        for ( ConvPage cPage : cPages) {
            List<ConvBlock> pblocks = cPage.getBlock();
            for ( ConvBlock cblock : pblocks ) {
                if (cblock.getId() == fbid && cblock.getType().equals(bType)) { 
                    return String.join(" ", cblock.getText());
                }
            }
        }
        return "";
    }
    
    @JsonIgnore
    public int getMaxPatternSize() {
        int maxSeq = 0;
        List<ConvPage> cPages = getPage();
        for ( ConvPage cPage : cPages) {
            List<ConvBlock> pblocks = cPage.getBlock();
            for ( ConvBlock cblock : pblocks ) {
                if (cblock.getType().equals("pattern")) { 
                    int cmSeq = cblock.getPatternSequence();
                    if ( cmSeq > maxSeq) {
                        maxSeq = cmSeq;
                    }
                } 
            }
        }
        return maxSeq;
    }
    
    @JsonIgnore
    public Map<String, Integer> getPatternFamilyMaxSeq() {
        List<ConvPage> cPages = getPage();
        Map<String, Integer> maxFamSeq = new HashMap<>();
        for ( ConvPage cPage : cPages) {
            List<ConvBlock> pblocks = cPage.getBlock();
            for ( ConvBlock cblock : pblocks ) {
                if (cblock.getType().equals("pattern")) { 
                    int cmSeq = cblock.getPatternSequence();
                    String cmFam = cblock.getPatternFamily();
                    if (cmFam == null) {
                        cmFam = "";
                    }
                    if (maxFamSeq.containsKey(cmFam)) {
                        if (cmSeq > maxFamSeq.get(cmFam)) {
                            maxFamSeq.put(cmFam, cmSeq);
                        }
                    } else {
                        maxFamSeq.put(cmFam, cmSeq);
                    }
                } 
            }
        }
        return maxFamSeq;
    }    

    @JsonIgnore
    public List<ConvMultiValue> geBlockListByID(int fbid, String bType) {
        List<ConvPage> cPages = getPage();
        List<ConvMultiValue> convMV = new ArrayList<>();
        for ( ConvPage cPage : cPages) {
            List<ConvBlock> pblocks = cPage.getBlock();
            for ( ConvBlock cblock : pblocks ) {
                if (cblock.getId() == fbid && cblock.getType().equals(bType)) { 
                    convMV.add(new ConvMultiValue(String.join(" ", cblock.getText()), cblock.getPatternSequence()-1));
                }
            }
        }
        return convMV;
    }

    @JsonIgnore
    public List<ConvMultiValue> getMultiBlock() {
        return null;
    }
    
    //Fills the text of all non-main blocks from the input text file
    @JsonIgnore
    public void readAndFillAllConvBlocks(GenParams convParams) throws Exception {   
       ConvBlock cblock = new ConvBlock();
       ConvPage cPage = new ConvPage();       
       String encoding = convParams.getEncoding();
       File newFile = new File(convParams.getInputTxtFile());
       int numOfPages = getPage().size();
       ConvNewTextFile cNewTextFile = new ConvNewTextFile();
       cNewTextFile.fillDoc(newFile.getAbsolutePath(), encoding, convParams.getPageLength());                     
       for (int pageInd = 1; pageInd <= numOfPages; pageInd++) {
           if (getPage().size() > pageInd -1) {
           cPage = getPage().get(pageInd-1);
           if (cPage != null) {
                int blocksNum = cPage.getBlock().size();
                for (int blockInd = 0; blockInd < blocksNum; blockInd++) {
                    //filling text of blocks
                    cblock = getPage().get(pageInd-1).getBlock().get(blockInd);
                    if (!BlockID.isMainBlock(cblock.getId())) {

                        ArrayList<String> linesArray = cNewTextFile.getBlock(cblock.getStartColumn(), cblock.getEndColumn(), cblock.getStartLine(), cblock.getEndLine(), pageInd);
                        // When the encoding is set and is not UTF-8, each extracted line is
                        // converted through TextHelper.convertToUTF8 into a fresh list; otherwise
                        // the extracted list is stored as it is.
                        if (!encoding.isEmpty() && !TextHelper.isUTF8(encoding)) {
                            cblock.setText(new ArrayList<>());
                            for (int i = 0; i < linesArray.size(); i++) {
                                cblock.getText().add(TextHelper.convertToUTF8(linesArray.get(i), encoding));

                            }
                        } else {
                            cblock.setText(linesArray);
                        }    
                    }                    
                }
            }
           }
        }
    }
   
    /**
     * Returns the first block in list order with the same id and type and a smaller blockCounter;
     * null means checkBlock is the earliest of its kind.
     */
    private ConvBlock getFirstBlock(ConvPage cPage, ConvBlock checkBlock) {
        for (ConvBlock block : cPage.getBlock()) {
            if ((block.getId() == checkBlock.getId()) && block.getType().equals(checkBlock.getType()) 
                    && (block.getBlockCounter() < checkBlock.getBlockCounter())) {
                return block;
            }
        }
        return null;
    }
                    
    /* Fills main blocks with text from the review .new file and all other blocks with text from the review_g.txt file */
    
    @JsonIgnore
    public void fillBlocksWithText(WizardInput wizInput, GenParams convParams) throws Exception {
        // Main blocks take their text from review<suffix>.new, and all other blocks from
        // review_g.txt. In the files, the same block bounds and 1-based page number select the
        // text.
        String encoding = wizInput.getEncoding();
        int pageLength = wizInput.getPageLength();
        String workingPath = wizInput.getWorkingDir();
       ConvBlock cblock = new ConvBlock();
       ConvPage cPage = new ConvPage();
       File revOrgFile = new File(workingPath, "review_g.txt");
       File revNewFile = new File(workingPath, "review" + convParams.getStrSuffix() + ".new");
       GraphicalDocument reviewOrg = new GraphicalDocument();
       // Non-main blocks read from review_g.txt with the configured number of empty lines; main
       // blocks read from review<suffix>.new with none. Both are UTF-8 (WizardInput writes
       // review_g.txt in UTF-8, and conv keeps it).
       reviewOrg.fillDoc(revOrgFile.getAbsolutePath(), "UTF-8", pageLength, wizInput.getNumOfEmptyLines());
       GraphicalDocument reviewNew = new GraphicalDocument();
       reviewNew.fillDoc(revNewFile.getAbsolutePath(), "UTF-8", pageLength,0);
       ArrayList<String> linesArray;
       // Only the first three pages are processed; later pages keep whatever text they already
       // had.
       for (int pageInd = 1; pageInd <= 3; pageInd++) {
           if (getPage().size() > pageInd -1) {
           cPage = getPage().get(pageInd-1);
           if (cPage != null) {
                int blocksNum = cPage.getBlock().size();
                for (int blockInd = 0; blockInd < blocksNum; blockInd++) {
                    //filling text of blocks
                    cblock = getPage().get(pageInd-1).getBlock().get(blockInd);
                    //main blocks are filled from the new review file
                    if (BlockID.isMainBlock(cblock.getId())) { 
                        linesArray = reviewNew.getBlock(cblock.getStartColumn(), cblock.getEndColumn(), cblock.getStartLine(), cblock.getEndLine(), pageInd);
                    } else {
                        linesArray = reviewOrg.getBlock(cblock.getStartColumn(), cblock.getEndColumn(), cblock.getStartLine(), cblock.getEndLine(), pageInd);
                    }
                    // Conversion depends on the wizard's encoding setting: if it is non-empty and
                    // not UTF-8, each line goes through TextHelper.convertToUTF8 with it.
                    if (!encoding.isEmpty() && !TextHelper.isUTF8(encoding)) {
                        cblock.setText(new ArrayList<>());
                        for (int i = 0; i < linesArray.size(); i++) {
                            cblock.getText().add(TextHelper.convertToUTF8(linesArray.get(i), encoding));
                            
                        }
                    } else {
                        cblock.setText(linesArray);
                    }        
                    // The first-block markers are set before the page is sorted, so the block
                    // list's order as loaded decides which earlier block is found.
                    ConvBlock firstBlock = getFirstBlock(cPage, cblock);
                    if (firstBlock == null) {
                        cblock.setFirst(true);
                    } else {
                        cblock.setFirstStartLine(firstBlock.getStartLine());
                    }
                  }
                // The sort runs after all of the page's blocks are filled, since reordering inside
                // the loop would shift the indexes being walked; it moves main blocks ahead of the
                // rest.
                cPage.sortBlocks();
            }
           }
       }
    }
  
}
