/*
 * Format settings for a domain: a length plus alignment and conversion values, stored as JSONB on
 * DBSchemaDomain. It extends JsonMappedObject, and its no-arg constructor leaves length 0 and both
 * settings null.
 */
package models.system.db.dd;

import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;
import com.draradex.core.helpers.JsonMappedObject;

import lombok.Getter;
import lombok.Setter;

@JsonSchemaTitle("DBSchemaDomainData")
@JsonSchemaDescription("DBSchemaDomainData Object")
public class DBSchemaDomainData extends JsonMappedObject<DBSchemaDomainData> {

  @Getter
  @Setter
  private int length;
  @Getter
  @Setter
  private DomainAlignment alignment;
  @Getter
  @Setter
  private DomainConversion conversion;

  public DBSchemaDomainData() {
  }
  public DBSchemaDomainData(int length, DomainAlignment align, DomainConversion conv) {       
    this.setLength(length);
    this.setAlignment(align);
    this.setConversion(conv);
  }

}
