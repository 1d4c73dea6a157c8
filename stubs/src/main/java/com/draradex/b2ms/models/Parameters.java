// Stand-in for the parameters part of the separate Excel/Word library's input model (b2ms-2.0.jar),
// which no registry serves. B2msExe fills it; the writers in this package read it.
package com.draradex.b2ms.models;

import com.draradex.b2ms.tabular.TableAction;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.Getter;
import lombok.Setter;

/**
 * File names are absolute. Sizes, margins and logo distances are in points; logo scales in percent
 * (0 = as given); orientation is "L" or "P"; format is "RTF" or "PlainText" (Word .docx).
 */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
public class Parameters {
    private String inputFilename;
    private String outputFilename;
    private String excelEncoding;
    private String inputPath;
    private int fontsize;
    private String fontType;
    private String orientation;
    private String format;
    private int pageLength;
    private int leftMargin;
    private int topMargin;
    private int paperTypeWidth;
    private int paperTypeHeight;

    private String templateFilePath;
    private String templateSheet;
    private boolean keepSheet;
    private TableAction tableAction;
    private String tableName;

    private String headLogo;
    private double headScale;
    private String headJust;
    private int headDist;
    private int headHeight;
    private int headWidth;
    private String footLogo;
    private double footScale;
    private String footJust;
    private int footDist;
    private int footHeight;
    private int footWidth;
}
