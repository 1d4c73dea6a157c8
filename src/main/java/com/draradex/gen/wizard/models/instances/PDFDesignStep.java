/*
 * Prepares the text blocks shown in the wizard's PDF design step. prepareData stamps a time
 * suffix, exports the B2W definition to JSON and runs conv on a review text file. It then grows
 * the layout's multi-line settings to the count conv reports, loads blocks<suffix>.b2w and fills
 * its blocks with text. wizInput must be set through the constructor or the setter first, since
 * every step reads it; mutliLineUpdated tells the caller whether settings were added.
 */
package com.draradex.gen.wizard.models.instances;

import com.draradex.core.helpers.FileHelper;
import com.draradex.gen.GenParams;
import com.draradex.gen.conv.ConvExe;
import com.draradex.gen.models.ConvOutputB2W;
import com.draradex.gen.msoffice.B2msExe;
import com.draradex.wizard.models.configuration.Detail;
import com.draradex.wizard.models.configuration.MultiLineSettings;
import com.draradex.wizard.models.configuration.ReportLayout;

import java.io.File;
import java.util.Date;
import java.util.List;

import models.system.SettingProperty;
import models.wizard.WizardB2W;
import models.wizard.WizardInput;

public class PDFDesignStep {

    private WizardInput wizInput;
    /**
     * Set on each fixMultiLine call; true only when that call appended settings.
     */
    private boolean mutliLineUpdated = false;

    public PDFDesignStep() {

    }

    public PDFDesignStep(WizardInput inWizInput) {
        this.setWizInput(inWizInput);
    }

    public ConvOutputB2W prepareData() throws Exception {
        GenParams convParams = new GenParams();
        ConvOutputB2W cob = new ConvOutputB2W();
        File blocksB2wFile;
        wizInput.logger().info("PDF Prepare Data");
        // The suffix is copied into the conv params, and the blocks file name below is built from
        // it, so the loaded .b2w file must carry this run's suffix.
        wizInput.setStrSuffix(String.valueOf(new Date().getTime()));
        File blocksJson = new File(wizInput.getWorkingDir(), "blocks_" + wizInput.getStrSuffix() + ".json");
        File jsonFile = new File(wizInput.getWorkingDir(), "ireport.b2w" + wizInput.getStrSuffix() + ".json");
        this.getWizInput().getWizB2W().exportJson(jsonFile.getAbsolutePath(), wizInput.getEncoding(), wizInput.logger());
        // The JSON path must be recorded before conv runs, because executeConvforWizard reads it
        // from wizInput.
        this.getWizInput().setB2wFile(jsonFile.getAbsolutePath());

        wizInput.logger().info("Running Conv");
        convParams = executeConvforWizard();

        // conv may report more multi-line records than the layout defines; add the missing multi-line settings
        fixMultiLine(convParams);

        blocksB2wFile = new File(this.getWizInput().getWorkingDir(), "blocks" + convParams.getStrSuffix() + ".b2w");

        cob = ConvOutputB2W.loadFromXML(blocksB2wFile);
        wizInput.logger().info("Filling blocks with text");
        cob.fillBlocksWithText(this.getWizInput(), convParams);

        // dump the blocks when report-run debugging is enabled
        if (SettingProperty.getSettingsBoolean("ReportRunDebug")) {
            cob.exportXML(blocksJson.getAbsolutePath());
        }
        return cob;
    }

    /**
     * Reads the highest multi-line count from the conv XML and appends settings until the layout's
     * list is that long, numbering each new one 3001 plus its index; a list that is already long
     * enough is left unchanged. Example: 2 settings and a maximum of 4 add settings 3003 and 3004.
     * The edited list and its layout are then stored back on the wizard.
     */
    private void fixMultiLine(GenParams convParams) throws Exception {
        B2msExe convFixedXML = readConvXML(convParams);
        // get the max number of multi-lines from the conv file
        int maxNumofML = convFixedXML.getExcelIn().getConvfile().getMaxNumOfMultiLines();
        List<MultiLineSettings> multiSet = this.getWizInput().getWizB2W().getRepLayout().getDetail().getMultiSet();

        WizardB2W b2w = this.getWizInput().getWizB2W();
        ReportLayout rl = b2w.getRepLayout();
        Detail d = rl.getDetail();

        this.setMutliLineUpdated(false);
        if (maxNumofML > multiSet.size()) {
            this.setMutliLineUpdated(true);
        }

        for (int i = multiSet.size(); i < maxNumofML; i++) {
            multiSet.add(new MultiLineSettings((3001 + i)));
        }
        d.setMultiSet(multiSet);
        rl.setDetail(d);
        b2w.setRepLayout(rl);
        this.getWizInput().setWizB2W(b2w);
    }

    /**
     * Takes the params returned by executeConvforWizard, so fixMultiLine calls it only after conv
     * has run.
     */
    private B2msExe readConvXML(GenParams convParams) throws Exception {
        B2msExe convFixedXML = new B2msExe();
        convFixedXML.setWorkingPath(this.getWizInput().getWorkingDir());
        convFixedXML.fixAndReadConvXML(convParams);
        return convFixedXML;
    }

    /**
     * Builds a fresh GenParams for conv in WIZARD_DESIGN mode and returns it, so later steps reuse
     * its suffix and file names. The input is review_no_cover.txt when the layout ignores the
     * first page and review_g.txt otherwise, both in the working directory, and conv reads either
     * one as utf8. wizInput's suffix and B2W path must already be set.
     */
    public GenParams executeConvforWizard() throws Exception {
        ConvExe convRun = new ConvExe();
        GenParams convParams = new GenParams();
        String errStr = "";

        if (wizInput.getWizB2W().getRepLayout().isIgnoreFirstPage()) {
            convParams.setInputTxtFile(new File(wizInput.getWorkingDir(), "review_no_cover.txt").getAbsolutePath());
        } else {
            convParams.setInputTxtFile(new File(this.getWizInput().getWorkingDir(), "review_g.txt").getAbsolutePath());
        }
        convParams.setWorkingDir(this.getWizInput().getWorkingDir());
        convParams.setStrSuffix(this.getWizInput().getStrSuffix());
        // The output and conv XML names carry the run's suffix, unlike the fixed name the XML
        // preview uses.
        convParams.setOutputFile("review" + convParams.getStrSuffix());
        convParams.setXmlOutput("conv" + convParams.getStrSuffix() + ".xml");
        convParams.setConvBlocksB2WSyntax("xml");
        convParams.setB2wFile(this.getWizInput().getB2wFile());
        convParams.setPageLength(this.getWizInput().getPageLength());
        convParams.setGenMode("WIZARD_DESIGN");
        convParams.setLinesInResult("ALL");
        convParams.setB2wFile(this.getWizInput().getB2wFile());
        convParams.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
        convParams.setNumOfEmptyLines(this.getWizInput().getNumOfEmptyLines());
        // review_g.txt is written in UTF-8
        convParams.setEncoding("utf8");
        convParams.setGenLogger(wizInput.logger());

        // runConv reports failure as a message; an empty string means success, and anything else
        // becomes an exception.
        errStr = convRun.runConv(convParams);

        if (!errStr.isEmpty()) {
            throw new Exception("Conv Error: " + errStr);
        }
        return convParams;
    }

    /**
     * @return the wizInput
     */
    public WizardInput getWizInput() {
        return wizInput;
    }

    /**
     * @param wizInput the wizInput to set
     */
    public void setWizInput(WizardInput wizInput) {
        this.wizInput = wizInput;
    }

    /**
     * After prepareData, this list includes any settings that fixMultiLine appended.
     */
    public List<MultiLineSettings> getMultiLineSet() throws Exception {
        return this.getWizInput().getWizB2W().getRepLayout().getDetail().getMultiSet();
    }

    /**
     * @return the mutliLineUpdated
     */
    public boolean isMutliLineUpdated() {
        return mutliLineUpdated;
    }

    /**
     * @param mutliLineUpdated the mutliLineUpdated to set
     */
    public void setMutliLineUpdated(boolean mutliLineUpdated) {
        this.mutliLineUpdated = mutliLineUpdated;
    }

}
