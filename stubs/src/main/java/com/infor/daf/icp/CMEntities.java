// Stand-in for CMEntities of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;

/**
 * The entities of the IDM service by name.
 */
public class CMEntities extends LinkedHashMap<String, CMEntity> {

    public static CMEntities getEntities(Connection connection) throws CMException {
        JsonNode answer = connection.call("GET", "/api/datamodel/entities", null);
        CMEntities entities = new CMEntities();
        for (JsonNode e : answer.path("entities")) {
            CMEntity entity = new CMEntity();
            entity.setName(e.path("name").asText());
            entity.setDescription(e.path("desc").asText(""));
            for (JsonNode a : e.path("attrs")) {
                entity.getAttributes().add(new CMAttribute(a.path("name").asText(), null));
            }
            entities.put(entity.getName(), entity);
        }
        return entities;
    }
}
