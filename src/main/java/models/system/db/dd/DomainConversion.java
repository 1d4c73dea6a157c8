/*
 * Gives each case conversion option a short string code that Ebean stores as VARCHAR, and turns
 * codes back into constants through a lookup map built once when the enum loads.
 */
package models.system.db.dd;

import io.ebean.annotation.DbEnumType;
import io.ebean.annotation.DbEnumValue;

import java.util.HashMap;
import java.util.Map;

public enum DomainConversion {

    N_A("00"),
    NONE("01"),
    LOWWER("02"),
    UPPER("03"),
    ERROR("E");

    final String strValue;

    DomainConversion(String strValue) {
        this.strValue = strValue;
    }

    // Enable instant access during read operations
    private static final Map<String, DomainConversion> strToTypeMap = new HashMap<>();

    static {
        for (DomainConversion type : DomainConversion.values()) {
            strToTypeMap.put(type.getValue(), type);
        }
    }

    @DbEnumValue(storage = DbEnumType.VARCHAR)
    public String getValue() {
        return strValue;
    }

    public static DomainConversion fromStr(String str)
    {
        // String.valueOf turns null into "null", which matches no code, so a null or an unknown
        // code both yield ERROR and never throw.
        final DomainConversion type = strToTypeMap.get(String.valueOf(str));
        if (type == null) return ERROR;
        return type;
    }

}
