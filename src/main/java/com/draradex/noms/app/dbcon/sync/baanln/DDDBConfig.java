/*
 * Groups three query sets with table and field prefixes and a field mid character. The constructor
 * gives each variant an empty query set, so none of them starts as null.
 */
package com.draradex.noms.app.dbcon.sync.baanln;

import lombok.Data;

@Data
public class DDDBConfig {

    private DDBaanConfig baanIV;
    private DDBaanConfig baanV;
    private DDBaanConfig inforLN;
    private String tablePrefix;
    private String fieldPrefix;

    private String fieldMidChar;

    public DDDBConfig() {
        this.setBaanIV(new DDBaanConfig());
        this.setBaanV(new DDBaanConfig());
        this.setInforLN(new DDBaanConfig());
    }
}
