package models.system.db.dd;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A field that other tables zoom to. Equal by name only, so a list lookup with an empty
 * description finds the stored entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "name")
public class ZoomToField implements Serializable {
  private static final long serialVersionUID = 1L;

  private String name;
  private String description;

  public ZoomToField(String name, String description) {
    this.setName(name);
    this.setDescription(description);
  }
}
