/*
 * Holds one variant's SQL texts for reading tables, fields, enums, domains and companies, each
 * empty by default.
 */
package com.draradex.noms.app.dbcon.sync.baanln;

import lombok.Data;

@Data
public class DDBaanConfig {

    private String ddTableSQL = "";
    private String ddFieldsSQL = "";
    private String ddFieldsSQL2 = "";
    private String ddEnumSQL = "";
    private String ddDomainSQL = "";
    private String ddCompaniesSQL = "";
}
