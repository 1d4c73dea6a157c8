/*
 * Holds a set of named switch values, each as a plain String, which callers fill through setters
 * and read back through getters. Most setters store the argument unchanged. The two archive
 * setters store the result of FileHelper.fixPathSlashes instead, and setAttach adds to the stored
 * value rather than replacing it, joining successive values with commas. No value is parsed or
 * validated here, so numeric-looking settings such as margins, line spacing or priority stay text
 * until a reader converts them. Because setAttach depends on earlier calls, reusing one instance
 * carries earlier attachments forward.
 */
package com.draradex.noms.app.switches;

import com.draradex.core.helpers.FileHelper;

/**
 * No constructor is declared, so a new instance starts with every field null and each getter
 * returns null until its setter has run.
 */
public class SwitchesValues {
// @formatter:off

    private String to;
    /**
     * Every value here is kept as raw text, including flag-like switches such as nocopy, noedit or
     * noprint; this class performs no conversion, defaulting or range checking on any of them.
     */
    private String cc;
    private String bcc;
    private String launch;
    private String format;
    private String b2w;
    private String fax;

    private String logo;
    private String sign;
    private String zip;
    private String paper;
    private String print;
    private String uxprint;
    private String archive;
    private String sarchive;

    private String signpos;
    private String download;
    private String sdownload;
    private String noaction;
    private String receipt;

    private String priority;
    private String nocopy;
    private String noedit;
    private String noprint;
    private String password;

    private String subject;
    private String filename;
    private String attach;

    private String font;
    private String orient;
    private String lineSpacing;
    private String verticalFont;
    private String horizontalFont;
    private String background;

    private String mode;

    private String macro;
    private String serverMode;
    private String leftMargin;
    private String topMargin;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getLaunch() {
        return launch;
    }

    public void setLaunch(String launch) {
        this.launch = launch;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPaper() {
        return paper;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    public String getPrint() {
        return print;
    }

    public void setPrint(String print) {
        this.print = print;
    }

    public String getUxprint() {
        return uxprint;
    }

    public void setUxprint(String uxprint) {
        this.uxprint = uxprint;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        // Stores what FileHelper.fixPathSlashes returns rather than the argument itself, so
        // getArchive may differ from the text that was passed in.
        this.archive = FileHelper.fixPathSlashes(archive);
    }

    public String getSarchive() {
        return sarchive;
    }

    public void setSarchive(String sarchive) {
        // Handled like archive; download and sdownload, by contrast, are stored unchanged.
        this.sarchive = FileHelper.fixPathSlashes(sarchive);
    }

    public String getSignpos() {
        return signpos;
    }

    public void setSignpos(String signpos) {
        this.signpos = signpos;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getNocopy() {
        return nocopy;
    }

    public void setNocopy(String nocopy) {
        this.nocopy = nocopy;
    }

    public String getNoedit() {
        return noedit;
    }

    public void setNoedit(String noedit) {
        this.noedit = noedit;
    }

    public String getNoprint() {
        return noprint;
    }

    public void setNoprint(String noprint) {
        this.noprint = noprint;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        // Unlike the other setters, this one accumulates: with a non-empty value already stored,
        // each call appends a comma and the new argument, so setAttach("a.pdf") followed by
        // setAttach("b.pdf") leaves "a.pdf,b.pdf".
        if (this.attach != null && !this.attach.isEmpty()) {
            this.attach = this.attach + "," + attach;
        } else {
            // When nothing is stored yet (null or empty), the argument replaces it as given, a
            // null argument included.
            this.attach = attach;
        }
    }


    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getOrient() {
        return orient;
    }

    public void setOrient(String orient) {
        this.orient = orient;
    }

    public String getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(String lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public String getVerticalFont() {
        return verticalFont;
    }

    public void setVerticalFont(String verticalFont) {
        this.verticalFont = verticalFont;
    }

    public String getHorizontalFont() {
        return horizontalFont;
    }

    public void setHorizontalFont(String horizontalFont) {
        this.horizontalFont = horizontalFont;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMacro() {
        return macro;
    }

    public void setMacro(String macro) {
        this.macro = macro;
    }

    public String getServerMode() {
        return serverMode;
    }

    public void setServerMode(String serverMode) {
        this.serverMode = serverMode;
    }

    public String getB2w() {
        return b2w;
    }

    public void setB2w(String b2w) {
        this.b2w = b2w;
    }

    public String getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(String leftMargin) {
        this.leftMargin = leftMargin;
    }

    public String getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(String topMargin) {
        this.topMargin = topMargin;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getSdownload() {
        return sdownload;
    }

    public void setSdownload(String sdownload) {
        this.sdownload = sdownload;
    }

    public String getNoaction() {
        return noaction;
    }

    public void setNoaction(String noaction) {
        this.noaction = noaction;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }
}
// @formatter:on
