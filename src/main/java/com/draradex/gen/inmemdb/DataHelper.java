package com.draradex.gen.inmemdb;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the Excel type and format of an extra column from sample values. Types are "number",
 * "date" and "general"; formats are Excel number formats ("0", "#,##0.00", "dd/mm/yyyy"...).
 */
public class DataHelper {

    private static final Pattern DATE = Pattern.compile("(\\d{1,4})([./-])(\\d{1,2})\\2(\\d{1,4})");

    private final String thousandSep;
    private final String decimalSep;
    private final String dateOrder;
    private String detectedType = "general";
    private String detectedformat = "General";

    /**
     * inputThousandSep is "," or "." (the decimal separator is the other one); dateOrder names
     * the order of day, month and year, e.g. "ddmmyyyy" or "YMD".
     */
    public DataHelper(String inputThousandSep, String dateOrder) {
        this.thousandSep = inputThousandSep == null ? "" : inputThousandSep;
        this.decimalSep = ".".equals(this.thousandSep) ? "," : ".";
        this.dateOrder = dateOrder == null || dateOrder.isEmpty() ? "dmy" : dateOrder.toLowerCase();
    }

    /**
     * requestedType "general" lets the samples decide; "number" or "date" only looks for the
     * format; any other type is kept as text. Empty samples are skipped.
     */
    public void detectTypeAndFormat(List<String> samples, String requestedType) {
        String requested = requestedType == null ? "general" : requestedType.trim().toLowerCase();
        detectedType = "general";
        detectedformat = "General";
        boolean anyValue = false;
        boolean allNumbers = true;
        boolean allDates = true;
        boolean thousands = false;
        int decimals = 0;
        String dateFormat = null;

        for (String sample : samples) {
            String value = sample == null ? "" : sample.trim();
            if (value.isEmpty()) {
                continue;
            }
            anyValue = true;
            String number = thousandSep.isEmpty() ? value : value.replace(thousandSep, "");
            thousands |= number.length() != value.length();
            number = number.replace(decimalSep, ".");
            if (allNumbers && number.matches("[-+]?\\d+(\\.\\d+)?-?")) {
                int dot = number.indexOf('.');
                if (dot >= 0) {
                    decimals = Math.max(decimals, number.substring(dot + 1).replace("-", "").length());
                }
            } else {
                allNumbers = false;
            }
            String format = allDates ? dateFormat(value) : null;
            if (format == null || (dateFormat != null && !dateFormat.equals(format))) {
                allDates = false;
            } else {
                dateFormat = format;
            }
        }

        if (requested.equals("number") || (requested.equals("general") && anyValue && allNumbers && !allDates)) {
            detectedType = "number";
            detectedformat = (thousands ? "#,##0" : "0") + (decimals > 0 ? "." + "0".repeat(decimals) : "");
        } else if (requested.equals("date") || (requested.equals("general") && anyValue && allDates)) {
            detectedType = "date";
            if (dateFormat == null) {
                char[] order = fieldOrder();
                dateFormat = String.join("/", fieldFormat(order[0], 4), fieldFormat(order[1], 4), fieldFormat(order[2], 4));
            }
            detectedformat = dateFormat;
        } else if (!requested.equals("general")) {
            detectedType = "text";
            detectedformat = "@";
        }
    }

    /**
     * The Excel format of a date written in the input's day/month/year order, or null when the
     * value is no such date. "31.12.23" with order dmy gives "dd.mm.yy".
     */
    private String dateFormat(String value) {
        Matcher m = DATE.matcher(value);
        if (!m.matches()) {
            return null;
        }
        char[] order = fieldOrder();
        String[] parts = {m.group(1), m.group(3), m.group(4)};
        StringBuilder format = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            int n = Integer.parseInt(parts[i]);
            if ((order[i] == 'd' && (n < 1 || n > 31 || parts[i].length() > 2))
                    || (order[i] == 'm' && (n < 1 || n > 12 || parts[i].length() > 2))
                    || (order[i] == 'y' && parts[i].length() != 2 && parts[i].length() != 4)) {
                return null;
            }
            if (i > 0) {
                format.append(m.group(2));
            }
            format.append(fieldFormat(order[i], parts[i].length()));
        }
        return format.toString();
    }

    /**
     * d, m and y in the order dateOrder first names them.
     */
    private char[] fieldOrder() {
        Character[] fields = {'d', 'm', 'y'};
        java.util.Arrays.sort(fields, (a, b) -> Integer.compare(position(a), position(b)));
        return new char[]{fields[0], fields[1], fields[2]};
    }

    private static String fieldFormat(char field, int yearDigits) {
        return String.valueOf(field).repeat(field == 'y' ? yearDigits : 2);
    }

    private int position(char field) {
        int at = dateOrder.indexOf(field);
        return at < 0 ? "dmy".indexOf(field) : at;
    }

    public String getDetectedType() {
        return detectedType;
    }

    public String getDetectedformat() {
        return detectedformat;
    }
}
