/*
 * Ebean entity for the countries table, keyed by a code of up to three characters. Static helpers
 * query, count and insert rows through the default DB. listAll builds on getList, so both read
 * rows ordered by name, and addCountry writes at once through save.
 */
package models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.ebean.DB;
import io.ebean.Model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.FieldDefaults;

@Entity
@Table(name = "countries")
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
@EqualsAndHashCode(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Country extends Model {

  @Id
  @Column(length = 3, unique = true)
  @JsonProperty("code")
  String code;

  @Column(length = 64)
  String name;

  /**
   * Arguments come as name then code, which is the reverse of the Currency constructor.
   */
  public Country(String name, String code) {
    this.setName(name);
    this.setCode(code);
  }

  /**
   * Jackson and the persistence layer use this no-argument constructor to create instances.
   */
  public Country() {
  }

  /**
   * Queries the code column rather than loading by id; findOne gives null when no row matches.
   */
  public static Country getbyid(String code) {
    return DB.find(Country.class)
            .where()
            .eq("code", code)
            .findOne();
  }

  public static void addCountry(String name, String code) {
    Country newCountry = new Country(name, code);
    newCountry.save();
  }

  /**
   * Maps each code to its name. Codes are the id, so no key repeats, but the HashMap drops the
   * name order that getList provides.
   */
  public static Map<String, String> listAll() {
    Map<String, String> countries = new HashMap<>();
    List<Country> allQuery = Country.getList();
    for (int i = 0; i < allQuery.size(); i++) {
      countries.put(allQuery.get(i).getCode(), allQuery.get(i).getName());
    }
    return countries;
  }

  public static List<Country> getList() {
    List<Country> countries = DB.find(Country.class)
            .order("name asc")
            .findList();
    return countries;
  }

  public static int getTotal() {
    // Runs a count query instead of loading the rows.
    int total = DB.find(Country.class).findCount();
    return total;
  }

}
