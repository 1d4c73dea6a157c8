package models.reports.configs.items;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A position on a page (x, y), e.g. where an approval signature goes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class XYCoordinates {

  private int x;
  private int y;

  public XYCoordinates() {}

  public int getX() {
    return x;
  }

  public void setX(int x) {
    this.x = x;
  }

  public int getY() {
    return y;
  }

  public void setY(int y) {
    this.y = y;
  }
}
