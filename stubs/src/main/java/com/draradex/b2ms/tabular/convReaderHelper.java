// Stand-in for the .new reader of the separate Excel/Word library (b2ms-2.0.jar), which no registry
// serves. It opens the .new file that a B2msInput names and reads its header (format in B2msInput).
package com.draradex.b2ms.tabular;

import com.draradex.b2ms.models.B2msInput;
import com.draradex.b2ms.models.conv.ColumnData;
import com.draradex.b2ms.models.conv.ConvFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.CellStyle;

public class convReaderHelper {

    /**
     * Opens the .new file (Parameters.inputFilename) in Parameters.excelEncoding.
     */
    public static b2msModel init(B2msInput in) throws IOException {
        b2msModel model = new b2msModel();
        String delimiter = in.getConvfile().getDelimiter();
        model.setDelim(Pattern.quote(delimiter == null || delimiter.isEmpty() ? "|" : delimiter));
        model.setBr(new BufferedReader(new InputStreamReader(
                new FileInputStream(in.getParams().getInputFilename()), charset(in.getParams().getExcelEncoding()))));
        return model;
    }

    /**
     * Takes the sort keys of the input; keys on columns the input doesn't have are dropped.
     */
    public static b2msModel readSortData(B2msInput in, b2msModel model) {
        List<ConvFile.SortKey> keys = new ArrayList<>();
        for (ConvFile.SortKey key : in.getConvfile().getSortBy()) {
            if (key.getColumn() >= 0 && key.getColumn() < in.getConvfile().getNumofCols()) {
                keys.add(key);
            }
        }
        model.setSortKeys(keys);
        return model;
    }

    /**
     * Reads the NumOfHeadLines header lines. A column's title joins its non-empty parts with "~";
     * with no header lines, or no part, it is the column's HeaderName. Columns the header adds
     * beyond the described ones get the general data style (key -1 of dataFormat4Cast).
     */
    public static b2msModel readHeader(B2msInput in, b2msModel model, Map<Integer, CellStyle> dataFormat4Cast)
            throws IOException {
        List<List<String>> parts = new ArrayList<>();
        for (int i = 0; i < in.getConvfile().getNumOfHeadLines(); i++) {
            String line = model.getBr().readLine();
            if (line == null) {
                break;
            }
            String[] fields = line.split(model.getDelim(), -1);
            for (int col = 0; col < fields.length; col++) {
                while (parts.size() <= col) {
                    parts.add(new ArrayList<>());
                }
                if (!fields[col].trim().isEmpty()) {
                    parts.get(col).add(fields[col].trim());
                }
            }
        }
        List<String> header = new ArrayList<>();
        int numOfCols = Math.max(parts.size(), in.getConvfile().getNumofCols());
        for (int col = 0; col < numOfCols; col++) {
            if (col < parts.size() && !parts.get(col).isEmpty()) {
                header.add(String.join("~", parts.get(col)));
            } else if (col < in.getConvfile().getNumofCols()) {
                ColumnData data = in.getConvfile().getColbyID(col);
                header.add(data == null || data.getHeaderName() == null ? "" : data.getHeaderName());
            } else {
                header.add("");
            }
            if (dataFormat4Cast != null && !dataFormat4Cast.containsKey(col) && dataFormat4Cast.containsKey(-1)) {
                dataFormat4Cast.put(col, dataFormat4Cast.get(-1));
            }
        }
        model.setHeaderData(header);
        if (dataFormat4Cast != null) {
            model.setColStyles(dataFormat4Cast);
        }
        return model;
    }

    static Charset charset(String encoding) {
        try {
            return encoding == null || encoding.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }
}
