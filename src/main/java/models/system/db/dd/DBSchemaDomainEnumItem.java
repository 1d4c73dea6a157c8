/*
 * One named and described integer value of a domain enum in one language, stored in
 * DBSchemaDomain's JSONB item map and sortable by value.
 */
package models.system.db.dd;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class DBSchemaDomainEnumItem implements Comparable<DBSchemaDomainEnumItem>, Serializable {
  private static final long serialVersionUID = 1L;

  private String langId;
  private String name;
  private String description;
  private int value;

  public DBSchemaDomainEnumItem(String langId, String name, String description, int value) {
    this.setLangId(langId);
    this.setName(name);
    this.setDescription(description);
    this.setValue(value);
  }

  // Orders by value, highest first
  @Override
  public int compareTo(DBSchemaDomainEnumItem compareWith) {
    // With values 5 and 3, the 5 item returns -1 and sorts first; equal values return 0 whatever
    // their names.
    if (this.getValue() > compareWith.getValue()) return -1;
    if (this.getValue() < compareWith.getValue()) return 1;
    return 0;
  }

  /**
   * No-arg constructor, which Jackson uses when reading items back from JSON.
   */
  public DBSchemaDomainEnumItem() {}

}
