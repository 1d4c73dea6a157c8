package com.draradex.core.helpers;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.net.InetAddresses;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class TextHelper {

    /** Physical Baan/LN table: the logical table name followed by the 3-digit company number. */
    private static final Pattern BAAN_TABLE = Pattern.compile("^(t\\w+)(\\d{3})$", Pattern.CASE_INSENSITIVE);

    /**
     * Stopwatch start, in epoch milliseconds.
     */
    public static long startTime() {
        return System.currentTimeMillis();
    }

    public static long endTimeMillis(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * The time since startTime as text, e.g. "850 ms", "2.315 sec" or "3 min 4.500 sec".
     */
    public static String endTime(long startTime) {
        long millis = endTimeMillis(startTime);
        if (millis < 1000) {
            return millis + " ms";
        }
        if (millis < 60_000) {
            return String.format(Locale.ROOT, "%.3f sec", millis / 1000.0);
        }
        return String.format(Locale.ROOT, "%d min %.3f sec", millis / 60_000, (millis % 60_000) / 1000.0);
    }

    public static boolean isUTF8(String encoding) {
        String enc = encoding.trim();
        return enc.equalsIgnoreCase("utf-8") || enc.equalsIgnoreCase("utf8");
    }

    /**
     * Text taken from input in the given encoding, as a string fit to be written as UTF-8. The
     * readers have already decoded it with that encoding, so it is kept as it is, except for
     * characters the encoding cannot hold (such as undecodable bytes), which become '?'. An empty
     * or unknown encoding leaves the text unchanged.
     */
    public static String convertToUTF8(String text, String encoding) {
        if (text == null || encoding == null || encoding.trim().isEmpty() || !Charset.isSupported(encoding.trim())) {
            return text;
        }
        Charset charset = Charset.forName(encoding.trim());
        return new String(text.getBytes(charset), charset);
    }

    /**
     * Equal text, whatever Unicode normal form (composed or decomposed accents) each side uses.
     */
    public static boolean equalUTF8(String text1, String text2) {
        return Normalizer.normalize(text1, Normalizer.Form.NFC)
                .equals(Normalizer.normalize(text2, Normalizer.Form.NFC));
    }

    public static JsonNode content2JsonNode(String content) throws IOException {
        return JsonMappedObject.getMapper().readTree(content);
    }

    public static void convertFileEncoding(File src, String srcEncoding, File dst, String dstEncoding) throws IOException {
        try (Reader reader = new BufferedReader(Files.newBufferedReader(src.toPath(), Charset.forName(srcEncoding)));
             Writer writer = new BufferedWriter(Files.newBufferedWriter(dst.toPath(), Charset.forName(dstEncoding)))) {
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, read);
            }
        }
    }

    /**
     * Makes a value safe as the replacement of replaceAll: '$' and '\' are taken literally.
     */
    public static String fixDollarSign(String value) {
        return value == null ? "" : Matcher.quoteReplacement(value);
    }

    public static double formatDouble(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The Font Awesome 4 icon class for a file extension (without the dot).
     */
    public static String getFileIcon(String ext) {
        switch (ext == null ? "" : ext.toLowerCase(Locale.ROOT)) {
            case "pdf":
                return "fa-file-pdf-o";
            case "xls": case "xlsx": case "xlsm": case "csv":
                return "fa-file-excel-o";
            case "doc": case "docx": case "rtf":
                return "fa-file-word-o";
            case "ppt": case "pptx":
                return "fa-file-powerpoint-o";
            case "png": case "jpg": case "jpeg": case "gif": case "bmp": case "tif": case "tiff": case "svg":
                return "fa-file-image-o";
            case "zip": case "rar": case "7z": case "gz": case "tar":
                return "fa-file-archive-o";
            case "txt": case "log": case "bpf":
                return "fa-file-text-o";
            case "xml": case "html": case "htm": case "json": case "js":
                return "fa-file-code-o";
            case "mp3": case "wav":
                return "fa-file-audio-o";
            case "mp4": case "avi": case "mov":
                return "fa-file-video-o";
            default:
                return "fa-file-o";
        }
    }

    /**
     * True when the text is a whole number that fits an int.
     */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for an IPv4 or IPv6 literal (no name lookup).
     */
    public static boolean validIP(String ip) {
        return ip != null && InetAddresses.isInetAddress(ip);
    }

    /**
     * True for a single plain address such as a@b.com (no display name).
     */
    public static boolean isValidEmailAddress(String email) {
        if (email == null || !email.contains("@")) {
            return false;
        }
        try {
            InternetAddress address = new InternetAddress(email, true);
            address.validate();
            return address.getPersonal() == null;
        } catch (AddressException e) {
            return false;
        }
    }

    /**
     * The code after the current one: "" gives "1", "41" gives "42".
     */
    public static String getNextUniqueCode(String currentCode) {
        String code = currentCode == null ? "" : currentCode.trim();
        if (code.isEmpty()) {
            return "1";
        }
        return new BigInteger(code).add(BigInteger.ONE).toString();
    }

    /**
     * The Baan/LN table name without its company number, e.g. "ttccom001100" gives "ttccom001" and
     * "ttadv100" gives "ttadv".
     */
    public static String parseTableWithoutCompanyFromTableName(String tableName) {
        Matcher matcher = tableName == null ? null : BAAN_TABLE.matcher(tableName.trim());
        if (matcher == null || !matcher.matches()) {
            throw new IllegalArgumentException("Can't parse the company from the table name: " + tableName);
        }
        return matcher.group(1);
    }
}
