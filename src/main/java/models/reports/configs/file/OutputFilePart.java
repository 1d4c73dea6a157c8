/*
 * One piece of an OutputFile template: option names the kind of part ("FREE_TEXT", "DATE", "TIME"
 * or a placeholder name) and name holds the free text or the date or time format. The deprecated
 * constants list type labels and pattern choices; OutputFile compares options against literal
 * strings, not these constants.
 */
package models.reports.configs.file;

public class OutputFilePart {

    @Deprecated
    public static final String TYPE_FREETEXT = "Free Text";
    @Deprecated
    public static final String TYPE_USER = "USER";
    @Deprecated
    public static final String TYPE_REPORTDESC = "REPORT DESC.";
    @Deprecated
    public static final String TYPE_COMPANYNO = "COMPANY NO.";
    @Deprecated
    public static final String TYPE_COMPANDESC = "COMPANY DESC.";
    @Deprecated
    public static final String TYPE_TIME = "TIME";
    @Deprecated
    public static final String TYPE_DATE = "DATE";
    @Deprecated
    public static final String[] VALUE_TIME = {"hh-mm-ss", "hh-mm", "hh.mm.ss", "hh.mm", "hh_mm_ss", "hh_mm", "hhmmss",
            "hhmm"};
    @Deprecated
    public static final String[] VALUE_DATE = {"yyyy-MM-dd", "yy-MM-dd", "yyyy-MM", "yy-MM", "MM-dd-yyyy", "MM-dd-yy",
            "dd-MM-yyyy", "dd-MM-yy", "yyyy.MM.dd", "yy.MM.dd", "yyyy.MM", "yy.MM", "MM.dd.yyyy", "MM.dd.yy",
            "dd.MM.yyyy", "dd.MM.yy", "yyyy_MM_dd", "yy_MM_dd", "yyyy_MM", "MM_dd_yyyy", "yy_MM", "MM_dd_yy",
            "dd_MM_yyyy", "dd_MM_yy", "yyyyMMdd", "yyMMdd", "ddMMyyyy"};

    /**
     * Both start as empty strings, so a part from the no-argument constructor passes getFileName's
     * equals and isEmpty checks without a null.
     */
    private String name = "";
    private String option = "";

    public OutputFilePart() {
    }

    /**
     * Takes option first, then name; OutputFile relies on this order when it passes "FREE_TEXT"
     * before the text.
     */
    public OutputFilePart(String option, String name) {
        this.setName(name);
        this.setOption(option);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }


}
