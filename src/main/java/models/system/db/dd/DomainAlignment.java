/*
 * Gives each alignment option a short string code that Ebean stores as VARCHAR, and turns codes
 * back into constants through a lookup map built once when the enum loads.
 */
package models.system.db.dd;

import io.ebean.annotation.DbEnumType;
import io.ebean.annotation.DbEnumValue;

import java.util.HashMap;
import java.util.Map;

public enum DomainAlignment {

    N_A("00"),
    NONE("01"),
    LEFT("02"),
    RIGHT("03"),
    CENTER("04"),
    ERROR("E");

    final String strValue;

    DomainAlignment(String strValue) {
        this.strValue = strValue;
    }

    // Enable instant access during read operations
    private static final Map<String, DomainAlignment> strToTypeMap = new HashMap<>();

    static {
        for (DomainAlignment type : DomainAlignment.values()) {
            strToTypeMap.put(type.getValue(), type);
        }
    }

    @DbEnumValue(storage = DbEnumType.VARCHAR)
    public String getValue() {
        return strValue;
    }

    public static DomainAlignment fromStr(String str)
    {
        // String.valueOf turns null into "null", which matches no code, so a null or an unknown
        // code both yield ERROR and never throw.
        final DomainAlignment type = strToTypeMap.get(String.valueOf(str));
        if (type == null) return ERROR;
        return type;
    }

}
