package com.draradex.wizard.models.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.Test;

import play.libs.Json;

/**
 * The registered XML schemas, read from conf/xsds, and wizard XML settings brought up to date
 * with them.
 */
public class XMLSchemaTest {

    private static final String PROGRESSIVO = "/FatturaElettronicaHeader/DatiTrasmissione/ProgressivoInvio";

    @Test
    public void schemaElementsAndEnums() throws Exception {
        XMLSchemaType schema = XMLSchemaList.getSchemaByFileName(XMLSchemaList.IT_INVOICE_1_1);
        assertEquals("FatturaPA (Italy)", schema.getName());
        assertTrue(schema.getSchemaLastUpdated() > 0);

        List<XMLPropertyConfig> elements = schema.getSchemaElements();
        XMLPropertyConfig format = elements.stream()
                .filter(e -> e.getPath().endsWith("/DatiTrasmissione/FormatoTrasmissione")).findFirst().get();
        assertEquals(XMLDataTypes.ENUM, format.getDatatype());
        JsonNode values = schema.getSchemaEnums().get(format.getEnumdatatype());
        assertEquals("SDI11", values.get(0).get("value").asText());
    }

    @Test
    public void settingsUpdatedToTheSchema() throws Exception {
        XMLSettings settings = XMLSettings.importFromJson(Json.parse("{\"schema\":{\"fileName\":\"" + XMLSchemaList.IT_INVOICE_1_1
                + "\",\"schemaLastUpdated\":1},\"maps\":[{\"valueId\":\"2001\",\"visible\":true,"
                + "\"mapTo\":{\"id\":\"old\",\"title\":\"Old title\",\"path\":\"" + PROGRESSIVO + "\"}}]}"));

        settings.updateSchema();
        XMLSchemaType schema = XMLSchemaList.getSchemaByFileName(XMLSchemaList.IT_INVOICE_1_1);
        assertEquals(schema.getSchemaElements().size(), settings.getMaps().size());
        XMLPropertyMap kept = settings.getMaps().get(0);
        assertEquals("2001", kept.getValueId());
        assertEquals("ProgressivoInvio", kept.getMapTo().getTitle());
        assertEquals(schema.getSchemaLastUpdated(), settings.getSchema().getSchemaLastUpdated());
    }
}
