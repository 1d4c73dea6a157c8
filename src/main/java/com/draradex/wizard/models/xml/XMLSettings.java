/*
 * Holds a saved XML mapping setup: a schema reference, property maps that each point at a schema
 * element, and family map items. Instances are built from JSON through Jackson, ignoring unknown
 * fields, and updateSchema later reconciles the property maps with the latest schema found by file
 * name, matching elements by path.
 */
package com.draradex.wizard.models.xml;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.core.exceptions.NomsException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import play.Logger;
import play.libs.Json;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XMLSettings {

    private static final Logger.ALogger logger = Logger.of(XMLSettings.class);

    private XMLSchemaType schema;
    private List<XMLPropertyMap> maps;
    private List<XMLFamilyMapItem> families;

    /**
     * Starts with empty lists, so a freshly built object, or one read from JSON lacking these
     * fields, can have maps appended without a null check.
     */
    public XMLSettings() {
        this.setMaps(new ArrayList<XMLPropertyMap>());
        this.setFamilies(new ArrayList<XMLFamilyMapItem>());
    }

    /**
     * Converts the tree with Play's shared mapper; any failure is logged with its message and
     * rethrown unchanged.
     */
    public static XMLSettings importFromJson(JsonNode jsonData) throws Exception {
        try {
            ObjectMapper objectMapper = Json.mapper();
            return objectMapper.treeToValue(jsonData, XMLSettings.class);
        } catch (Exception e) {
            logger.error("XMLSettings - Failed to serialize the Json Object, Error: " + e.getMessage() + "!", e);
            throw e;
        }
    }

    /**
     * Does nothing without a schema, or when the stored last-updated value matches the one looked
     * up by file name. Otherwise it edits the existing maps list in place: maps whose path is in
     * the schema get the fresh config, schema paths not yet mapped are appended, and maps whose
     * path left the schema are kept. Example: maps at paths a and b with a schema holding b and c
     * give a, b with its new config, then c.
     */
    @JsonIgnore
    public void updateSchema() throws FileNotFoundException, JsonProcessingException, NomsException {
        if (this.getSchema() != null) {
            XMLSchemaType updatedSchema = XMLSchemaList.getSchemaByFileName(this.getSchema().getFileName());
            logger.info("XMLSettings - Check schema update: " + this.getSchema().getFileName() + " ...");

            if (updatedSchema.getSchemaLastUpdated() != this.getSchema().getSchemaLastUpdated()) {

                List<XMLPropertyMap> newMaps = this.getMaps();
                List<XMLPropertyConfig> schemaElements = updatedSchema.getSchemaElements();

                logger.info("XMLSettings - Updating schema to version: " + updatedSchema.getSchemaLastUpdated() + ", Old Version: " + this.getSchema().getSchemaLastUpdated() + " ...");

                //Update the ones already exists
                logger.info("XMLSettings - Updating the one already added");
                for (int i = 0; i < newMaps.size(); i++) {

                    String _path = newMaps.get(i).getMapTo().getPath();

                    for (XMLPropertyConfig config : schemaElements) {
                        if (config.getPath().equals(_path)) {
                            newMaps.get(i).setMapTo(config);
                            break;
                        }
                    }
                }

                //Add News
                for (XMLPropertyConfig config: schemaElements) {
                    
                    boolean isExists = false;
                    // A path listed twice in the schema is appended only once, since the first
                    // append is already in newMaps when the second is checked.
                    for (int i = 0; i < newMaps.size(); i++) {
                        String _path = newMaps.get(i).getMapTo().getPath();
                        if (config.getPath().equals(_path)) {
                            isExists = true;
                            break;
                        }
                    }                    
                    
                    if (! isExists) {
                        XMLPropertyMap propMap = new XMLPropertyMap();
                        propMap.setMapTo(config);
                        // New maps take their visibility from the schema element's setting.
                        propMap.setVisible(config.isVisible());
                        newMaps.add(propMap);                        
                    }
                }
                
                this.setMaps(newMaps);
                this.setSchema(updatedSchema);
                logger.info("XMLSettings - Finished Updating schema.");
            }

        }
    }

    public XMLSchemaType getSchema() {
        return schema;
    }

    public void setSchema(XMLSchemaType schema) {
        this.schema = schema;
    }

    public List<XMLPropertyMap> getMaps() {
        return maps;
    }

    public void setMaps(List<XMLPropertyMap> maps) {
        this.maps = maps;
    }

    public List<XMLFamilyMapItem> getFamilies() {
        return families;
    }

    public void setFamilies(List<XMLFamilyMapItem> families) {
        this.families = families;
    }
}
