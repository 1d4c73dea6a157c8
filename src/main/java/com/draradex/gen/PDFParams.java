/*
 * Carries PDF-specific options: scaling, line spacing, fonts, bidi and Arabic flags, document
 * metadata, permission flags and password, concatenation settings and pagination. GenParams
 * creates one in its constructor and returns it from getPdf, and callers set values through plain
 * setters with no range or null checks.
 */
package com.draradex.gen;

public class PDFParams {
	
    private String concateFirst;
	private String concateLast;
	private String concateAfterEachPage;
	
	private String additionalFonts;
	private String uxFonts;
	/**
	 * allowBidi and allowArabic are independent flags; setting one does not change the other.
	 */
	private boolean allowBidi;
	private boolean allowArabic;
	
	/**
	 * Scale fields start at 0.0 because no constructor or initializer sets them; GenLocTestRun
	 * sets both to 0.8 and the line spacing to 1.0.
	 */
	private double horizontalScale;
    private double verticalScale;
	
	private double lineSpacing;
	private String fontTabPath;
	private int numOfBlocks;
	/**
	 * useOnOnePage and extraParamsFile are the only fields with an initial value, here "first" and
	 * ""; the others begin as null, false or zero.
	 */
	private String useOnOnePage = "first";

	/**
	 * Metadata fields start as null; each setter stores its argument unchanged.
	 */
	private String PDFAuthor;
	private String PDFKeyWords;
	private String PDFTitle;
	private String PDFSubject;
	private String PDFAttach;

	/**
	 * Starts as an empty string rather than null, so callers can test it with isEmpty without a
	 * null check.
	 */
	private String extraParamsFile = "";
	/**
	 * Pagination is off unless setPaginationEnabled(true) is called.
	 */
	private boolean paginationEnabled;

    public String getPDFAuthor() {
        return PDFAuthor;
    }

    public void setPDFAuthor(String pDFAuthor) {
        PDFAuthor = pDFAuthor;
    }

    public String getPDFKeyWords() {
        return PDFKeyWords;
    }

    public void setPDFKeyWords(String pDFKeyWords) {
        PDFKeyWords = pDFKeyWords;
    }

    public String getPDFTitle() {
        return PDFTitle;
    }

    public void setPDFTitle(String pDFTitle) {
        PDFTitle = pDFTitle;
    }

    public String getPDFSubject() {
        return PDFSubject;
    }

    public void setPDFSubject(String pDFSubject) {
        PDFSubject = pDFSubject;
    }

    public String getPDFAttach() {
        return PDFAttach;
    }

    public void setPDFAttach(String pDFAttach) {
        PDFAttach = pDFAttach;
    }

	/**
	 * The permission flags default to false, so a caller that sets none gets all three false.
	 */
	private boolean allowEdit;
	private boolean allowPrint;
	private boolean allowCopy;
	/**
	 * The password is kept as a plain String and returned as is by getPassword.
	 */
	private String password;	
	public boolean isAllowEdit() {
		return allowEdit;
	}
	
	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}
	
	public boolean isAllowPrint() {
		return allowPrint;
	}
	
	public void setAllowPrint(boolean allowPrint) {
		this.allowPrint = allowPrint;
	}
	
	public boolean isAllowCopy() {
		return allowCopy;
	}
	
	public void setAllowCopy(boolean allowCopy) {
		this.allowCopy = allowCopy;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * getHorizontalScale sits apart from setHorizontalScale further down; both use the same field.
	 */
	public double getHorizontalScale() {
		return horizontalScale;
	}
	
    public String getConcateFirst() {
		return concateFirst;
	}

	public void setConcateFirst(String concateFirst) {
		this.concateFirst = concateFirst;
	}

	public String getConcateLast() {
		return concateLast;
	}
	
	public void setConcateLast(String concateLast) {
		this.concateLast = concateLast;
	}

	public String getConcateAfterEachPage() {
		return concateAfterEachPage;
	}

	public void setConcateAfterEachPage(String concateAfterEachPage) {
		this.concateAfterEachPage = concateAfterEachPage;
	}
	
	/**
	 * Returns "first" until changed; the setter accepts any string, including null.
	 */
	public String getUseOnOnePage() {
		return useOnOnePage;
	}

	public void setUseOnOnePage(String useOnOnePageP) {
		this.useOnOnePage = useOnOnePageP;
	}

	public void setHorizontalScale(double horizontalScale) {
		this.horizontalScale = horizontalScale;
	}

	public double getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(double lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public double getVerticalScale() {
		return verticalScale;
	}

	public void setVerticalScale(double verticalScale) {
		this.verticalScale = verticalScale;
	}

	public String getAdditionalFonts() {
		return additionalFonts;
	}

	public void setAdditionalFonts(String additionalFonts) {
		this.additionalFonts = additionalFonts;
	}

	public String getUxFonts() {
		return uxFonts;
	}

	public void setUxFonts(String uxFonts) {
		this.uxFonts = uxFonts;
	}

	public boolean isAllowArabic() {
		return allowArabic;
	}

	public void setAllowArabic(boolean allowArabic) {
		this.allowArabic = allowArabic;
	}

	public boolean isAllowBidi() {
		return allowBidi;
	}

	public void setAllowBidi(boolean allowBidi) {
		this.allowBidi = allowBidi;
	}
	
	public String getFontTabPath() {
		return fontTabPath;
	}

	public void setFontTabPath(String fontTabPath) {
		this.fontTabPath = fontTabPath;
	}

	public int getNumOfBlocks() {
		return numOfBlocks;
	}

	public void setNumOfBlocks(int numOfBlocks) {
		this.numOfBlocks = numOfBlocks;
	}

	public String getExtraParamsFile() {
		return extraParamsFile;
	}

	public void setExtraParamsFile(String extraParamsFile) {
		this.extraParamsFile = extraParamsFile;
	}

	public boolean isPaginationEnabled() {
		return paginationEnabled;
	}

	public void setPaginationEnabled(boolean paginationEnabled) {
		this.paginationEnabled = paginationEnabled;
	}

}
