/*
 * Holds one named position in a report's text: a line, a from/to range, a raw from/to range, a
 * page tag, an extracted value and a custom flag. The string constants supply names and page tags
 * for callers, but nothing in the class checks the name or page against them. Jackson can fill it
 * from JSON and skips unknown keys.
 */
package models.reports.configs.items;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyMarkPosition {

  public static final String REPORT = "report";
  public static final String FIRSTPKEY = "firstpagekey";
  public static final String OTHERPKEY = "otherpagekey";
  public static final String BPKEY = "bpkey";
  public static final String VAR1 = "var1";
  public static final String VAR2 = "var2";
  public static final String VAR3 = "var3";
  public static final String AMOUNT = "amount";
  public static final String CURRENCY = "currency";

  public static final String PAGEFIRST = "first";
  public static final String PAGEMID = "mid";
  public static final String PAGELAST = "last";

  private String name = "";
  private int line = 0;
  private int from = 0;
  private int to = 0;
  private String page = "";
  private String value = "";
  private int rawfrom = 0;
  private int rawto = 0;
  private boolean custom = false;

  /**
   * The custom field is already false from its initializer. Each constructor except the copy
   * constructor sets it to false again, so a new position never starts as custom.
   */
  public KeyMarkPosition() {
    setCustom(false);
  }

  public KeyMarkPosition(String name) {
    setName(name);
    setCustom(false);
  }

  /**
   * Sets the located range only. The value field stays an empty string, and rawfrom and rawto stay
   * 0.
   */
  public KeyMarkPosition(String name, int line, int from, int to, String page) {
    setName(name);
    setLine(line);
    setFrom(from);
    setTo(to);
    setPage(page);
    setCustom(false);
  }

  /**
   * Copies all nine fields, including value, the raw range and the custom flag, so changes to the
   * copy's fields leave the source as it was.
   */
  public KeyMarkPosition(KeyMarkPosition keyMarkPos) {
    setFrom(keyMarkPos.getFrom());
    setLine(keyMarkPos.getLine());
    setName(keyMarkPos.getName());
    setPage(keyMarkPos.getPage());
    setRawfrom(keyMarkPos.getRawfrom());
    setRawto(keyMarkPos.getRawto());
    setTo(keyMarkPos.getTo());
    setValue(keyMarkPos.getValue());
    setCustom(keyMarkPos.isCustom());
  }

  public boolean isUsed() {
    if (getLine() > 0) {
      return true;
    }
    return false;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getLine() {
    return this.line;
  }

  public void setLine(int line) {
    this.line = line;
  }

  public int getFrom() {
    return this.from;
  }

  public void setFrom(int from) {
    this.from = from;
  }

  public int getTo() {
    return this.to;
  }

  public void setTo(int to) {
    this.to = to;
  }

  public String getPage() {
    return this.page;
  }

  public void setPage(String page) {
    this.page = page;
  }

  public int getRawfrom() {
    return this.rawfrom;
  }

  public void setRawfrom(int rawfrom) {
    this.rawfrom = rawfrom;
  }

  public int getRawto() {
    return this.rawto;
  }

  public void setRawto(int rawto) {
    this.rawto = rawto;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public boolean isCustom() {
    return custom;
  }

  public void setCustom(boolean custom) {
    this.custom = custom;
  }

}
