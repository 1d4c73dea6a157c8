/*
 * Ebean entity for the currencies table, keyed by a three-character code and carrying an indexed
 * erpcode. Lookups go through the default DB: getbyid by primary key, getbyCode by code and then
 * by erpcode, and findCurrency by a LIKE match on either column. createUpdateCurrency applies
 * non-null JSON fields onto a new or loaded row and saves it. listAll reuses the name-ordered
 * getList query.
 */
package models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import io.ebean.DB;
import io.ebean.ExpressionList;
import io.ebean.Model;
import io.ebean.annotation.Index;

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

import play.Logger;

@Entity
@Table(name = "currencies")
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
@EqualsAndHashCode(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency extends Model {

  /**
   * Only createUpdateCurrency writes to this logger.
   */
  private static final Logger.ALogger logger = Logger.of(Currency.class);

  @Id
  @Column(length = 3, unique = true)
  String code;

  @Column(length = 64)
  String name;

  @Index
  @Column(length = 8)
  String erpcode;

  /**
   * Arguments come as code, name, erpcode, while addCurrency takes name, code, erpcode and
   * reorders them when it calls this.
   */
  public Currency(String code, String name, String erpcode) {
    this.setName(name);
    this.setCode(code);
    this.setErpcode(erpcode);
  }

  public Currency() {
  }

  /**
   * Primary-key lookup that returns null when no row has this code.
   */
  public static Currency getbyid(String code) {
    return DB.find(Currency.class, code);
  }

  public static Currency getbyCode(String code) {
    Currency curr = DB.find(Currency.class)
            .where()
            .eq("code", code)
            .findOne();
    // The fallback runs only when no row matches on code, so an input equal only to some row's
    // erpcode still finds that row.
    if (curr == null) {
      curr = DB.find(Currency.class)
              .where()
              .eq("erpcode", code)
              .findOne();
    }
    return curr;
  }

  /**
   * The disjunction accepts a match on either column, and because the value is passed straight to
   * LIKE, any % or _ in it acts as a wildcard.
   */
  public static Currency findCurrency(String code) {
    return DB.find(Currency.class)
            .where()
            .disjunction()
            .like("code", code)
            .like("erpcode", code)
            .findOne();
  }

  public static Currency addCurrency(String name, String code, String erpcode) {
    Currency newCurrency = new Currency(code, name, erpcode);
    newCurrency.save();
    return newCurrency;
  }

  public static Map<String, String> listAll() {
    Map<String, String> currencies = new HashMap<>();
    List<Currency> allQuery = Currency.getList();
    for (int i = 0; i < allQuery.size(); i++) {
      currencies.put(allQuery.get(i).getCode(), allQuery.get(i).getName());
    }
    return currencies;
  }

  /**
   * Returns true when the count of rows with this code is zero.
   */
  public static boolean is_code_available(String code) {
    ExpressionList<Currency> query = DB.find(Currency.class)
            .where()
            .eq("code", code);

    if (query.findCount() > 0) {
      return false;
    }

    return true;
  }

  /**
   * An empty code creates a new currency, otherwise the stored row is loaded. Errors inside the
   * try are logged, not rethrown, and null is returned.
   */
  public static Currency createUpdateCurrency(String code, JsonNode data) {
    logger.info("Settings - Updating Currency: " + code + " ...");
    // A non-empty code with no stored row leaves dbcur null, so the first setter or save inside
    // the try throws; the catch logs it and the method returns null.
    Currency dbcur = null;
    if (code.isEmpty())
      dbcur = new Currency();
    else
      dbcur = Currency.getbyid(code);

    try {

      // Only fields present and non-null are applied, and each is trimmed. Absent fields keep
      // their stored values.
      if (data.hasNonNull("code"))
        dbcur.setCode(data.get("code").asText().trim());
      if (data.hasNonNull("name"))
        dbcur.setName(data.get("name").asText().trim());
      if (data.hasNonNull("erpcode"))
        dbcur.setErpcode(data.get("erpcode").asText().trim());
      // Ebean's save inserts a new instance or updates a loaded one.
      dbcur.save();
    } catch (Exception e) {
      logger.error("Settings - Exception while updating Currency: " + code + ".", e);
      return null;
    }
    return dbcur;
  }

  public static List<Currency> getList() {
    List<Currency> currencies = DB.find(Currency.class)
            .order("name asc")
            .findList();
    return currencies;
  }

  public static int getTotal() {
    int total = DB.find(Currency.class).findCount();
    return total;
  }

  /**
   * Reads the same field as Lombok's getErpcode, only under a different capitalization.
   */
  public String getErpCode() {
    return erpcode;
  }

}
