// Stand-in for the reading state of the separate Excel/Word library (b2ms-2.0.jar), which no
// registry serves: the open .new file, its delimiter, header titles, sort keys and column styles.
package com.draradex.b2ms.tabular;

import com.draradex.b2ms.models.conv.ConvFile;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class b2msModel {
    /** The .new file, positioned on the data rows once readHeader has run. */
    private BufferedReader br;
    /** The delimiter as a regular expression for String.split. */
    private String delim;
    /** One title per column; "~" separates the lines of a title. */
    private List<String> headerData = new ArrayList<>();
    private List<ConvFile.SortKey> sortKeys = new ArrayList<>();
    /** The data style of each column (see ExcelSet.dataFormat4Cast). */
    private Map<Integer, CellStyle> colStyles = new HashMap<>();
}
