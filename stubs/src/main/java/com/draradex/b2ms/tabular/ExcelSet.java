// Stand-in for the Excel writer of the separate Excel/Word library (b2ms-2.0.jar), which no
// registry serves. It writes the .xlsx that a B2msInput names from its .new file (Apache POI).
package com.draradex.b2ms.tabular;

import com.draradex.b2ms.models.B2msInput;
import com.draradex.b2ms.models.Parameters;
import com.draradex.b2ms.models.conv.ColumnData;
import com.draradex.b2ms.models.conv.ConvFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTable;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;

/**
 * Without a template the workbook has one sheet with a bold title row and the rows below it. With
 * Parameters.templateFilePath the template is filled: the sheet named templateSheet (else the first
 * one), and with tableName and a REPLACE or APPEND tableAction that named table, whose area is
 * resized to the rows. keepSheet keeps the template's other sheets; otherwise they are removed.
 * Cell types come from each column's detected type, else its data type (number, date, text,
 * general, or a formula column); numbers and dates are read in the ConvFile's separators and order.
 */
public class ExcelSet {

    /** The data style of each column by 0-based index; -1 is the general style. */
    public Map<Integer, CellStyle> dataFormat4Cast = new HashMap<>();

    private final Map<Integer, String> castTypes = new HashMap<>();
    private CellStyle headerStyle;

    public void NewImportFile(B2msInput in, Logger log) throws Exception {
        Parameters params = in.getParams();
        b2msModel model = convReaderHelper.init(in);
        try (XSSFWorkbook wb = openWorkbook(params)) {
            convReaderHelper.readSortData(in, model);
            createStyles(wb, in);
            convReaderHelper.readHeader(in, model, dataFormat4Cast);

            List<String[]> rows = new ArrayList<>();
            String line;
            while ((line = model.getBr().readLine()) != null) {
                rows.add(line.split(model.getDelim(), -1));
            }
            model.getBr().close();
            sortRows(rows, model.getSortKeys(), in.getConvfile());

            XSSFSheet sheet = targetSheet(wb, params);
            XSSFTable table = targetTable(sheet, params);
            if (table == null) {
                int start = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
                writeHeader(sheet.createRow(start), model.getHeaderData());
                writeRows(sheet, start + 1, rows, model, in.getConvfile());
                if (start == 0) {
                    sheet.createFreezePane(0, 1);
                }
                for (int col = 0; col < model.getHeaderData().size(); col++) {
                    sheet.autoSizeColumn(col);
                }
            } else {
                CellReference first = table.getStartCellReference();
                int start = table.getEndCellReference().getRow() + 1;
                if (params.getTableAction() == TableAction.REPLACE) {
                    for (int r = first.getRow() + 1; r <= table.getEndCellReference().getRow(); r++) {
                        if (sheet.getRow(r) != null) {
                            sheet.removeRow(sheet.getRow(r));
                        }
                    }
                    start = first.getRow() + 1;
                }
                writeRows(sheet, start, rows, model, in.getConvfile(), first.getCol());
                int last = Math.max(start + rows.size() - 1, first.getRow() + 1);
                table.setArea(new AreaReference(first,
                        new CellReference(last, table.getEndCellReference().getCol()), SpreadsheetVersion.EXCEL2007));
            }
            sheet.getPrintSetup().setLandscape("L".equals(params.getOrientation()));

            File out = new File(params.getOutputFilename());
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (OutputStream os = new FileOutputStream(out)) {
                wb.write(os);
            }
            if (log != null) {
                log.info("b2ms - wrote {} rows to {}", rows.size(), out.getAbsolutePath());
            }
        } finally {
            model.getBr().close();
        }
    }

    /**
     * Makes the title style and one data style per described column in wb, in the font of the
     * parameters (fontType, fontsize).
     */
    public void createStyles(XSSFWorkbook wb, B2msInput in) {
        XSSFFont font = wb.createFont();
        XSSFFont bold = wb.createFont();
        for (XSSFFont f : new XSSFFont[]{font, bold}) {
            if (in.getParams().getFontType() != null && !in.getParams().getFontType().isEmpty()) {
                f.setFontName(in.getParams().getFontType());
            }
            if (in.getParams().getFontsize() > 0) {
                f.setFontHeightInPoints((short) in.getParams().getFontsize());
            }
        }
        bold.setBold(true);
        headerStyle = wb.createCellStyle();
        headerStyle.setFont(bold);
        headerStyle.setWrapText(true);

        dataFormat4Cast.clear();
        castTypes.clear();
        dataFormat4Cast.put(-1, style(wb, font, "General"));
        ConvFile conv = in.getConvfile();
        for (int col = 0; col < conv.getNumofCols(); col++) {
            ColumnData data = conv.getColbyID(col);
            String type = data == null ? "general" : castType(data);
            String format = data == null ? null : data.getDetectedDataTypeFormat();
            if (format == null || format.isEmpty()) {
                format = type.equals("number") ? "General" : type.equals("date") ? dateFormat(conv.getDateOrder())
                        : type.equals("text") ? "@" : "General";
            }
            castTypes.put(col, type);
            dataFormat4Cast.put(col, style(wb, font, format));
        }
    }

    private static CellStyle style(XSSFWorkbook wb, XSSFFont font, String format) {
        CellStyle style = wb.createCellStyle();
        style.setFont(font);
        style.setDataFormat(wb.createDataFormat().getFormat(format));
        return style;
    }

    private static String castType(ColumnData data) {
        if (data.isFormula()) {
            return "formula";
        }
        String type = data.getDetectedDataType();
        if (type == null || type.isEmpty()) {
            type = data.getDataType();
        }
        type = type == null ? "" : type.trim().toLowerCase();
        if (type.startsWith("num") || type.startsWith("dec") || type.startsWith("int") || type.startsWith("amount")) {
            return "number";
        }
        if (type.startsWith("date")) {
            return "date";
        }
        if (type.startsWith("text") || type.startsWith("str") || type.startsWith("alpha")) {
            return "text";
        }
        return "general";
    }

    private XSSFWorkbook openWorkbook(Parameters params) throws IOException {
        String template = params.getTemplateFilePath();
        if (template == null || template.isEmpty()) {
            return new XSSFWorkbook();
        }
        try (InputStream is = new FileInputStream(template)) {
            return new XSSFWorkbook(is);
        }
    }

    private XSSFSheet targetSheet(XSSFWorkbook wb, Parameters params) {
        if (wb.getNumberOfSheets() == 0) {
            return wb.createSheet("Sheet1");
        }
        XSSFSheet sheet = null;
        if (params.getTemplateSheet() != null && !params.getTemplateSheet().isEmpty()) {
            sheet = wb.getSheet(params.getTemplateSheet());
        }
        if (sheet == null) {
            sheet = wb.getSheetAt(0);
        }
        if (!params.isKeepSheet()) {
            for (int i = wb.getNumberOfSheets() - 1; i >= 0; i--) {
                if (wb.getSheetAt(i) != sheet) {
                    wb.removeSheetAt(i);
                }
            }
        }
        wb.setActiveSheet(wb.getSheetIndex(sheet));
        return sheet;
    }

    private static XSSFTable targetTable(XSSFSheet sheet, Parameters params) throws IOException {
        if (params.getTableAction() == null || params.getTableAction() == TableAction.BLANK
                || params.getTableName() == null || params.getTableName().isEmpty()) {
            return null;
        }
        for (XSSFTable table : sheet.getTables()) {
            if (params.getTableName().equalsIgnoreCase(table.getName())
                    || params.getTableName().equalsIgnoreCase(table.getDisplayName())) {
                return table;
            }
        }
        throw new IOException("The table " + params.getTableName() + " is not in sheet " + sheet.getSheetName());
    }

    private void writeHeader(Row row, List<String> header) {
        for (int col = 0; col < header.size(); col++) {
            Cell cell = row.createCell(col);
            cell.setCellValue(header.get(col).replace("~", "\n"));
            cell.setCellStyle(headerStyle);
        }
    }

    private void writeRows(XSSFSheet sheet, int start, List<String[]> rows, b2msModel model, ConvFile conv) {
        writeRows(sheet, start, rows, model, conv, 0);
    }

    private void writeRows(XSSFSheet sheet, int start, List<String[]> rows, b2msModel model, ConvFile conv,
            int firstCol) {
        for (int r = 0; r < rows.size(); r++) {
            Row row = sheet.getRow(start + r);
            if (row == null) {
                row = sheet.createRow(start + r);
            }
            String[] fields = rows.get(r);
            for (int col = 0; col < fields.length; col++) {
                String value = fields[col].trim();
                if (value.isEmpty()) {
                    continue;
                }
                Cell cell = row.createCell(firstCol + col);
                CellStyle style = model.getColStyles().getOrDefault(col, dataFormat4Cast.get(-1));
                if (style != null) {
                    cell.setCellStyle(style);
                }
                setValue(cell, value, castTypes.getOrDefault(col, "general"), conv);
            }
        }
    }

    private static void setValue(Cell cell, String value, String type, ConvFile conv) {
        switch (type) {
            case "formula":
                try {
                    cell.setCellFormula(value.startsWith("=") ? value.substring(1) : value);
                } catch (RuntimeException e) {
                    cell.setCellValue(value);
                }
                return;
            case "date":
                Date date = parseDate(value, conv.getDateOrder());
                if (date != null) {
                    cell.setCellValue(date);
                } else {
                    cell.setCellValue(value);
                }
                return;
            case "text":
                cell.setCellValue(value);
                return;
            default:
                Double number = parseNumber(value, conv.getThousandSeparator());
                boolean leadingZero = value.length() > 1 && value.startsWith("0") && Character.isDigit(value.charAt(1));
                if (number != null && (type.equals("number") || !leadingZero)) {
                    cell.setCellValue(number);
                } else {
                    cell.setCellValue(value);
                }
        }
    }

    /**
     * A number in the given thousand separator ("," or "."; the decimal one is the other), with a
     * leading or trailing minus or in parentheses; null when the text is no number.
     */
    static Double parseNumber(String value, String thousandSep) {
        String sep = ".".equals(thousandSep) ? "." : ",";
        String dec = sep.equals(".") ? "," : ".";
        String text = value.replace(" ", "");
        boolean negative = false;
        if (text.startsWith("(") && text.endsWith(")")) {
            negative = true;
            text = text.substring(1, text.length() - 1);
        }
        if (text.endsWith("-")) {
            negative = true;
            text = text.substring(0, text.length() - 1);
        } else if (text.startsWith("-")) {
            negative = true;
            text = text.substring(1);
        } else if (text.startsWith("+")) {
            text = text.substring(1);
        }
        text = text.replace(sep, "").replace(dec, ".");
        if (!text.matches("\\d+(\\.\\d*)?|\\.\\d+")) {
            return null;
        }
        double number = Double.parseDouble(text);
        return negative ? -number : number;
    }

    /**
     * A date of three numbers in the given order of d, m and y (first letters that dateOrder names);
     * two-digit years are 20yy below 70, else 19yy. Null when the text is no such date.
     */
    static Date parseDate(String value, String dateOrder) {
        String[] parts = value.trim().split("[^0-9]+");
        if (parts.length < 3 || parts[0].isEmpty()) {
            return null;
        }
        char[] order = order(dateOrder);
        int day = 0;
        int month = 0;
        int year = 0;
        for (int i = 0; i < 3; i++) {
            int n = Integer.parseInt(parts[i]);
            if (order[i] == 'd') {
                day = n;
            } else if (order[i] == 'm') {
                month = n;
            } else {
                year = parts[i].length() <= 2 ? (n < 70 ? 2000 + n : 1900 + n) : n;
            }
        }
        if (day < 1 || day > 31 || month < 1 || month > 12) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setLenient(false);
        cal.set(year, month - 1, day);
        try {
            return cal.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static char[] order(String dateOrder) {
        String text = dateOrder == null ? "" : dateOrder.toLowerCase();
        List<Character> fields = new ArrayList<>(List.of('d', 'm', 'y'));
        fields.sort(Comparator.comparingInt(f -> text.indexOf(f) < 0 ? 10 + "dmy".indexOf(f) : text.indexOf(f)));
        return new char[]{fields.get(0), fields.get(1), fields.get(2)};
    }

    private static String dateFormat(String dateOrder) {
        char[] order = order(dateOrder);
        StringBuilder format = new StringBuilder();
        for (char f : order) {
            format.append(format.length() > 0 ? "/" : "").append(f == 'y' ? "yyyy" : String.valueOf(f).repeat(2));
        }
        return format.toString();
    }

    private void sortRows(List<String[]> rows, List<ConvFile.SortKey> keys, ConvFile conv) {
        if (keys.isEmpty()) {
            return;
        }
        Comparator<String[]> comparator = null;
        for (ConvFile.SortKey key : keys) {
            int col = key.getColumn();
            String type = castTypes.getOrDefault(col, "general");
            Comparator<String[]> byKey = (a, b) -> compare(field(a, col), field(b, col), type, conv);
            if (key.isDescending()) {
                byKey = byKey.reversed();
            }
            comparator = comparator == null ? byKey : comparator.thenComparing(byKey);
        }
        rows.sort(comparator);
    }

    private static String field(String[] row, int col) {
        return col < row.length ? row[col].trim() : "";
    }

    private static int compare(String a, String b, String type, ConvFile conv) {
        if (type.equals("date")) {
            Date da = parseDate(a, conv.getDateOrder());
            Date db = parseDate(b, conv.getDateOrder());
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        } else if (!type.equals("text")) {
            Double na = parseNumber(a, conv.getThousandSeparator());
            Double nb = parseNumber(b, conv.getThousandSeparator());
            if (na != null && nb != null) {
                return na.compareTo(nb);
            }
        }
        return a.compareTo(b);
    }
}
