/*
 * Writes data-dictionary details into a stored schema model: domains and their enum items, table
 * descriptions, field metadata and zoom links to related tables. Each public method trims its
 * inputs, looks up the existing record by schema and key, and creates one when a domain or table
 * metadata record is missing. Most writes happen only when a value differs, so repeated runs with
 * the same input save less. updateTablesField first makes sure the related table's metadata lists
 * the related field as a zoom field, then links the matching fields to that metadata and to the
 * domain. updateRelatedTableFieldsDescription is a separate pass that fills empty zoom-field
 * descriptions from stored field descriptions.
 */
package com.draradex.noms.app.dbcon.sync.baanln;

import java.util.List;

import models.system.db.DBSchema;
import models.system.db.DBSchemaTable;
import models.system.db.DBSchemaTableField;
import models.system.db.dd.DBSchemaDomain;
import models.system.db.dd.DBSchemaDomainData;
import models.system.db.dd.DBSchemaDomainEnumItem;
import models.system.db.dd.DBSchemaTableMetaData;
import models.system.db.dd.ZoomToField;

import org.slf4j.Logger;

public class DBUpdateDataDictionary {

    /**
     * Supplied by the caller and used only for trace and warning messages.
     */
    private final Logger logger;

    public DBUpdateDataDictionary(Logger logger) {
        this.logger = logger;
    }

    /**
     * The trimmed domain name is the lookup key, and a missing domain is created. The data is
     * replaced and saved on every call, even when nothing differs.
     */
    public void createUpdateDomain(DBSchema schema, String domain, DBSchemaDomainData domainData) {
        domain = domain.trim();

        DBSchemaDomain dbDomain = DBSchemaDomain.getByDomain(schema, domain);

        if (dbDomain == null) {
            dbDomain = new DBSchemaDomain(schema, domain);
        }

        dbDomain.setData(domainData);
        dbDomain.save();

        logger.trace("Updating Domain Data in Schema: {}, Domain: {}", schema.getName(), domain);
    }

    public void createUpdateEnum(
            DBSchema schema, String domain, String name,
            String description, int value) {

        // Decides whether a save happens, so an existing item with the same description and value
        // causes no write.
        boolean hasChanged = false;

        domain = domain.trim();
        name = name.trim();
        description = description.trim();

        DBSchemaDomain dbEnum = DBSchemaDomain.getByDomain(schema, domain);

        if (dbEnum == null) {
            dbEnum = new DBSchemaDomain(schema, domain);
            hasChanged = true;
        }

        DBSchemaDomainEnumItem item = dbEnum.getItemByName(name);

        if (item == null) {
            dbEnum.addEnumItem("2", name, description, value);
            hasChanged = true;
        } else if (item.getDescription() == null
                || !item.getDescription().equals(description)
                || item.getValue() != value) {
            item.setDescription(description);
            item.setValue(value);
            hasChanged = true;
        }

        if (hasChanged) {
            dbEnum.save();
            logger.trace("Updating Enum in Schema: {}, Domain: {}, name: {}", schema.getName(), domain, name);
        }
    }

    /**
     * The company code is appended to the trimmed table name, for example "abc" plus "100" gives
     * "abc100". Every table whose name starts with that text gets the new description. Returns
     * true when at least one table matched.
     */
    public boolean updateTables(DBSchema schema, String table, String description,
            String companyCode) {

        description = description.trim();
        table = table.trim() + companyCode;

        List<DBSchemaTable> tables = DBSchemaTable.getByStartName(schema, table, 0);

        for (DBSchemaTable tableRow : tables) {
            tableRow.setDescription(description);
            tableRow.save();
            logger.trace("Updating Schema: {}, Table: {}, Description: {}", schema.getName(), table, description);
        }

        return !tables.isEmpty();
    }

    public boolean updateTablesField(
            DBSchema schema,
            String table, String field,
            String description, String domain,
            String relatedTableName,
            String relatedFieldName, String fieldMidChar) {

        // Counts saved records, including the related table metadata, and decides the return
        // value.
        int updatedFields = 0;
        domain = domain.trim();
        description = description.trim();

        boolean relatedFieldExist = false;
        relatedTableName = relatedTableName.trim();
        relatedFieldName = relatedFieldName.trim();

        // Set when the related table's zoom fields are changed
        boolean hasChanged = false;

        // We validate that the related field exists in schema
        if (DBSchemaTableField.doesFieldExists(schema, relatedTableName, relatedFieldName)) {
            // A zoom field is added only when the related field really exists in the schema.
            relatedFieldExist = true;
        }

        DBSchemaTableMetaData relatedTable
                = DBSchemaTableMetaData.getByName(schema, relatedTableName);

        if (relatedTable == null) {
            // A new metadata record is saved only if a zoom field is added to it below. Its
            // description is copied from the first table whose name starts with the related name.
            relatedTable = new DBSchemaTableMetaData(schema, relatedTableName);

            DBSchemaTable dbSchematable = DBSchemaTable.getByStartNameOne(schema, relatedTableName);
            if (dbSchematable != null) {
                relatedTable.setDescription(dbSchematable.getDescription());
            }
        }

        ZoomToField relatedField = new ZoomToField(relatedFieldName, "");
        // The check relies on ZoomToField equality, so a field already listed is not added twice.
        if (!relatedTable.getProps().getZoomToFields().contains(relatedField) && relatedFieldExist) {

            relatedTable.getProps().getZoomToFields().add(relatedField);

            // The newly added zoom field also becomes the metadata's return field.
            String savedReturnedField = relatedTable.getProps().getReturnField();
            if (savedReturnedField == null || !savedReturnedField.equals(relatedField.getName())) {
                relatedTable.getProps().setReturnField(relatedField.getName());
            }

            hasChanged = true;
        }

        if (hasChanged) {
            relatedTable.save();
            logger.trace("Updating Schema: {}, Table: {} with id: {}, RelatedField: {}", schema.getName(), relatedTableName, relatedTable.getId(), relatedFieldName);
            updatedFields++;
        } else {
            // Reloaded so fields below are linked only to metadata that is already saved.
            relatedTable = DBSchemaTableMetaData.getByName(schema, relatedTableName);
        }

        DBSchemaDomain dbDomain = DBSchemaDomain.getByDomain(schema, domain);

        // A dot is replaced by fieldMidChar, for example "a.b" with "_" gives "a_b".
        if (field.contains(".")) {
            field = field.replace(".", fieldMidChar);
        }

        // try to update by exact fieldname
        List<DBSchemaTableField> fields = DBSchemaTableField.getFieldsByTableName(schema, table, field);

        // not found by exact name, search by approx startname
        if (fields.size() == 0) {
            // Prefix fallback: field "amnt" with "_" searches for names starting with "amnt_",
            // such as "amnt_1".
            fields = DBSchemaTableField.getFieldsByStartFieldName(schema, table, field + fieldMidChar);
        }

        for (DBSchemaTableField fieldRow : fields) {
            boolean updateField = false;

            // The domain link is set only when the domain exists and the field points to none or
            // to a different id.
            if (dbDomain != null
                    && (fieldRow.getDbDomain() == null
                    || fieldRow.getDbDomain().getId() != dbDomain.getId())) {
                fieldRow.setDbDomain(dbDomain);
                updateField = true;
            }

            if (toUpdate(fieldRow.getDomain(), domain)) {
                fieldRow.setDomain(domain);
                updateField = true;
            }

            // The text must differ after trimming and be longer than the stored one, so a shorter
            // description never overwrites a longer one.
            if (toUpdate(fieldRow.getDescription(), description)
                    && (fieldRow.getDescription() == null || (fieldRow.getDescription().length() < description.length()))) {
                fieldRow.setDescription(description);
                updateField = true;
            }

            // relatedTable is null here when no metadata was ever saved for the related name, so
            // no link is made. Only the field whose name equals the related field name is linked.
            if (relatedTable != null && field.equals(relatedFieldName)
                    && (fieldRow.getRelated() == null || fieldRow.getRelated().getId() != relatedTable.getId())) {
                fieldRow.setRelated(relatedTable);
                updateField = true;
            }

            if (updateField) {
                fieldRow.save();
                updatedFields++;
            }
        }

        if (updatedFields > 0) {
            logger.trace("Finished updating Table: {}, Field: {}, Total {}, Updated: {}", table, field, fields.size(), updatedFields);
        }
        // True when any record was saved, including the related metadata alone.
        return updatedFields > 0;
    }

    /**
     * A null on either side always counts as a change. Otherwise the values are compared after
     * trimming, so " x " and "x" need no update.
     */
    private boolean toUpdate(String oldValue, String newValue) {
        if (oldValue == null || newValue == null) {
            return true;
        } else {
            return !oldValue.trim().equals(newValue.trim());
        }

    }

    /**
     * Reads metadata in pages of 2000, starting at page 1. For each table, the first zoom field
     * with an empty description takes the description of the first matching stored field; the
     * table is then saved and the break skips that table's remaining zoom fields. Fields that
     * cannot be found are logged as warnings.
     */
    public void updateRelatedTableFieldsDescription(DBSchema schema) {

        List<DBSchemaTableMetaData> metaTables;
        boolean hasMore = true;
        int page = 1;

        do {
            metaTables = DBSchemaTableMetaData.getPage(schema, page++, 2000);

            // The loop ends only after an empty page has been fetched.
            if (metaTables.size() == 0) {
                hasMore = false;
            }

        for (DBSchemaTableMetaData table : metaTables) {

            List<ZoomToField> zoomFields = table.getProps().getZoomToFields();

            for (ZoomToField zoomField : zoomFields) {
                if (zoomField.getDescription() == null || zoomField.getDescription().isEmpty()) {

                    List<DBSchemaTableField> fields = DBSchemaTableField.getFieldsByTableName(schema, table.getTable(), zoomField.getName());

                    if (!fields.isEmpty()) {
                        zoomField.setDescription(fields.get(0).getDescription());
                        table.save();
                            break;
                        } else {
                            logger.warn("Didn't found any table {} with zoom field {}", table.getTable(), zoomField.getName());
                        }
                    }
                }
            }
        } while (hasMore);
    }

}
