// Stand-in for the Word (.docx) writer of the separate Excel/Word library (b2ms-2.0.jar), which no
// registry serves. It writes the .docx that a B2msInput names from the input text (docx4j).
package com.draradex.b2ms.word;

import com.draradex.b2ms.models.B2msInput;
import com.draradex.b2ms.models.Parameters;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.jaxb.Context;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.JaxbXmlPart;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.openpackaging.parts.WordprocessingML.FooterPart;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.Br;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.FooterReference;
import org.docx4j.wml.Ftr;
import org.docx4j.wml.HdrFtrRef;
import org.docx4j.wml.Hdr;
import org.docx4j.wml.HeaderReference;
import org.docx4j.wml.HpsMeasure;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.R;
import org.docx4j.wml.RFonts;
import org.docx4j.wml.RPr;
import org.docx4j.wml.STBrType;
import org.docx4j.wml.STPageOrientation;
import org.docx4j.wml.SectPr;
import org.docx4j.wml.Text;
import org.slf4j.Logger;

/**
 * One paragraph per text line in a fixed-width font (fontType, else Courier New, at fontsize), a
 * page break per text page (form feed or pageLength lines), on the paper size, orientation and
 * margins of the parameters, with the header and footer logos (PNG or JPEG).
 */
public class Docx4j2MS {

    private static final ObjectFactory WML = Context.getWmlObjectFactory();

    public void createWordDoc(B2msInput in, Logger log) throws Docx4JException {
        Parameters params = in.getParams();
        try {
            WordprocessingMLPackage pkg = WordprocessingMLPackage.createPackage();
            MainDocumentPart main = pkg.getMainDocumentPart();
            SectPr sectPr = pkg.getDocumentModel().getSections().get(0).getSectPr();
            int[] size = TextPages.pageSize(params);
            sectPr.getPgSz().setW(BigInteger.valueOf(size[0] * 20L));
            sectPr.getPgSz().setH(BigInteger.valueOf(size[1] * 20L));
            sectPr.getPgSz().setOrient("L".equals(params.getOrientation()) ? STPageOrientation.LANDSCAPE
                    : STPageOrientation.PORTRAIT);
            sectPr.getPgMar().setLeft(BigInteger.valueOf(params.getLeftMargin() * 20L));
            sectPr.getPgMar().setRight(BigInteger.valueOf(params.getLeftMargin() * 20L));
            sectPr.getPgMar().setTop(BigInteger.valueOf(params.getTopMargin() * 20L));
            sectPr.getPgMar().setBottom(BigInteger.valueOf(params.getTopMargin() * 20L));

            TextPages.Logo head = TextPages.logo(params.getHeadLogo(), params.getHeadScale(), params.getHeadWidth(),
                    params.getHeadHeight(), params.getHeadJust());
            if (head != null) {
                HeaderPart part = new HeaderPart();
                Hdr hdr = WML.createHdr();
                part.setJaxbElement(hdr);
                Relationship rel = main.addTargetPart(part);
                hdr.getContent().add(logoParagraph(pkg, part, head));
                HeaderReference ref = WML.createHeaderReference();
                ref.setId(rel.getId());
                ref.setType(HdrFtrRef.DEFAULT);
                sectPr.getEGHdrFtrReferences().add(ref);
                sectPr.getPgMar().setHeader(BigInteger.valueOf(Math.max(params.getHeadDist(), 0) * 20L));
            }
            TextPages.Logo foot = TextPages.logo(params.getFootLogo(), params.getFootScale(), params.getFootWidth(),
                    params.getFootHeight(), params.getFootJust());
            if (foot != null) {
                FooterPart part = new FooterPart();
                Ftr ftr = WML.createFtr();
                part.setJaxbElement(ftr);
                Relationship rel = main.addTargetPart(part);
                ftr.getContent().add(logoParagraph(pkg, part, foot));
                FooterReference ref = WML.createFooterReference();
                ref.setId(rel.getId());
                ref.setType(HdrFtrRef.DEFAULT);
                sectPr.getEGHdrFtrReferences().add(ref);
                sectPr.getPgMar().setFooter(BigInteger.valueOf(Math.max(params.getFootDist(), 0) * 20L));
            }

            List<List<String>> pages = TextPages.read(params);
            for (int p = 0; p < pages.size(); p++) {
                List<String> lines = pages.get(p);
                for (int i = 0; i < lines.size(); i++) {
                    P para = textParagraph(lines.get(i), params);
                    if (p > 0 && i == 0) {
                        Br br = WML.createBr();
                        br.setType(STBrType.PAGE);
                        R breakRun = WML.createR();
                        breakRun.getContent().add(br);
                        para.getContent().add(0, breakRun);
                    }
                    main.getContent().add(para);
                }
            }
            File out = new File(params.getOutputFilename());
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            pkg.save(out);
            if (log != null) {
                log.info("b2ms - wrote {} pages to {}", pages.size(), out.getAbsolutePath());
            }
        } catch (Docx4JException e) {
            throw e;
        } catch (Exception e) {
            throw new Docx4JException("Can't write " + params.getOutputFilename() + ": " + e.getMessage(), e);
        }
    }

    private static P textParagraph(String line, Parameters params) {
        P para = WML.createP();
        PPr pPr = WML.createPPr();
        PPrBase.Spacing spacing = WML.createPPrBaseSpacing();
        spacing.setBefore(BigInteger.ZERO);
        spacing.setAfter(BigInteger.ZERO);
        pPr.setSpacing(spacing);
        para.setPPr(pPr);
        R run = WML.createR();
        RPr rPr = WML.createRPr();
        RFonts fonts = WML.createRFonts();
        fonts.setAscii(TextPages.font(params));
        fonts.setHAnsi(TextPages.font(params));
        fonts.setCs(TextPages.font(params));
        rPr.setRFonts(fonts);
        HpsMeasure fontSize = WML.createHpsMeasure();
        fontSize.setVal(BigInteger.valueOf(TextPages.fontSize(params) * 2L));
        rPr.setSz(fontSize);
        run.setRPr(rPr);
        Text text = WML.createText();
        text.setValue(line.replaceAll("[\\x00-\\x08\\x0B-\\x1F]", ""));
        text.setSpace("preserve");
        run.getContent().add(text);
        para.getContent().add(run);
        return para;
    }

    private static P logoParagraph(WordprocessingMLPackage pkg, JaxbXmlPart<? extends ContentAccessor> part,
            TextPages.Logo logo) throws Exception {
        BinaryPartAbstractImage image = BinaryPartAbstractImage.createImagePart(pkg, part, logo.data);
        Inline inline = image.createImageInline("logo", "logo", 1, 2, logo.widthPt * 12700L, logo.heightPt * 12700L,
                false);
        Drawing drawing = WML.createDrawing();
        drawing.getAnchorOrInline().add(inline);
        R run = WML.createR();
        run.getContent().add(drawing);
        P para = WML.createP();
        PPr pPr = WML.createPPr();
        org.docx4j.wml.Jc jc = WML.createJc();
        jc.setVal(logo.just.startsWith("c") ? JcEnumeration.CENTER
                : logo.just.startsWith("r") ? JcEnumeration.RIGHT : JcEnumeration.LEFT);
        pPr.setJc(jc);
        para.setPPr(pPr);
        para.getContent().add(run);
        return para;
    }
}
