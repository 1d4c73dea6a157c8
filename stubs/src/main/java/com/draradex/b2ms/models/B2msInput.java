// Stand-in for the B2msInput model of the separate Excel/Word library (b2ms-2.0.jar), which no
// registry serves: the job description that the Excel and Word writers of this package read.
package com.draradex.b2ms.models;

import com.draradex.b2ms.models.conv.ConvFile;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The XML file read and written here (fixed_conv<sfx>.xml, b2ms<sfx>.xml, pre_extra<sfx>.xml):
 * <pre>
 * &lt;ExcelInput&gt;
 *   &lt;ConvFile&gt;                           written by conv as conv&lt;sfx&gt;.xml, copied in by B2msExe
 *     &lt;NumOfPivotCols&gt;0&lt;/NumOfPivotCols&gt;    the first n columns are pivot (block) columns
 *     &lt;NumOfHeadLines&gt;1&lt;/NumOfHeadLines&gt;    header lines at the top of the .new file
 *     &lt;Delimiter&gt;|&lt;/Delimiter&gt;              field separator of the .new file (a literal)
 *     &lt;MaxNumOfMultiLines&gt;0&lt;/MaxNumOfMultiLines&gt;
 *     &lt;NumOfBlocks&gt;0&lt;/NumOfBlocks&gt;
 *     &lt;ThousandSeparator&gt;,&lt;/ThousandSeparator&gt; "," or "." in the values; the decimal one is the other
 *     &lt;DateOrder&gt;dmy&lt;/DateOrder&gt;             order of day, month, year in date values ("DMY", "mmddyyyy"...)
 *     &lt;Column&gt;                               one per column of the .new, in file order
 *       &lt;HeaderName&gt;Amount~EUR&lt;/HeaderName&gt;   "~" breaks the title into lines
 *       &lt;DataType&gt;General&lt;/DataType&gt;         the wizard's column type
 *       &lt;FromPos&gt;41&lt;/FromPos&gt;&lt;ToPos&gt;52&lt;/ToPos&gt;  1-based character positions in the report line
 *       &lt;DetectedDataType&gt;number&lt;/DetectedDataType&gt;   number, date, text or general (may be empty)
 *       &lt;DetectedDataTypeFormat&gt;#,##0.00&lt;/DetectedDataTypeFormat&gt;  Excel format (may be empty)
 *       &lt;Formula&gt;false&lt;/Formula&gt;           true: the values are Excel formulas
 *     &lt;/Column&gt;
 *     &lt;SortBy column="2" descending="false"/&gt;  optional, 0-based column, in key order
 *   &lt;/ConvFile&gt;
 *   &lt;Parameters&gt;...&lt;/Parameters&gt;            filled by B2msExe (see Parameters)
 * &lt;/ExcelInput&gt;
 * </pre>
 * conv&lt;sfx&gt;.xml holds the ConvFile element alone, with no XML declaration, since B2msExe copies its
 * lines into ExcelInput (read as UTF-8). Every element is optional. The .new file (Parameters.inputFilename, in Parameters.excelEncoding,
 * UTF-8 when empty) holds NumOfHeadLines header lines, then one data row per line; both are split at
 * the delimiter into one field per Column. Values are the report's text (numbers in the input's
 * separators, dates in DateOrder); they are typed when the workbook is written.
 */
@XmlRootElement(name = "ExcelInput")
@XmlAccessorType(XmlAccessType.FIELD)
public class B2msInput {

    @XmlElement(name = "ConvFile")
    private ConvFile convfile = new ConvFile();

    @XmlElement(name = "Parameters")
    private Parameters params = new Parameters();

    public B2msInput() {
    }

    /**
     * Loads the ExcelInput file at xmlPath.
     */
    public B2msInput(String xmlPath) throws JAXBException {
        B2msInput read = (B2msInput) JAXBContext.newInstance(B2msInput.class).createUnmarshaller()
                .unmarshal(new File(xmlPath));
        if (read.convfile != null) {
            this.convfile = read.convfile;
        }
        if (read.params != null) {
            this.params = read.params;
        }
    }

    public void saveXml(String path) throws JAXBException, IOException {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new IOException("Can't create the folder of " + path);
        }
        Marshaller marshaller = JAXBContext.newInstance(B2msInput.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.marshal(this, file);
    }

    public ConvFile getConvfile() {
        return convfile;
    }

    public Parameters getParams() {
        return params;
    }
}
