// Stand-in for CMItem of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * A document of IDM: entity, id, attributes and resources. The service gives it its pid when it is
 * added; a stored item is changed by checkOut, update and checkIn.
 */
public class CMItem {
    private String entityName;
    private String id;
    private String pid;
    private boolean checkedOut;
    private CMAttributes attributes = new CMAttributes();
    private CMResources resources = new CMResources();

    CMItem(String entityName) {
        this.entityName = entityName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public boolean isCheckedOut() {
        return checkedOut;
    }

    public CMAttributes getAttributes() {
        return attributes;
    }

    public CMResources getResources() {
        return resources;
    }

    /**
     * The first item that a query finds, trying the queries in order; null when none finds one.
     */
    public static CMItem search(Connection connection, SearchQueries queries) throws CMException {
        for (SearchQuery query : queries.getQueries()) {
            ObjectNode body = Connection.json().createObjectNode().put("query", query.getQuery());
            JsonNode items = connection.call("POST", "/api/items/search", body).path("items");
            if (items.size() > 0) {
                CMItem item = new CMItem(null);
                item.read(items.get(0));
                return item;
            }
        }
        return null;
    }

    public void add(Connection connection) throws CMException {
        read(connection.call("POST", "/api/items", toJson()));
    }

    public void checkOut(Connection connection) throws CMException {
        read(connection.call("POST", "/api/items/" + enc(pid) + "/checkout", null));
    }

    /**
     * Sends the attributes and resources; resources without data keep the stored file.
     */
    public void update(Connection connection) throws CMException {
        read(connection.call("PUT", "/api/items/" + enc(pid), toJson()));
    }

    public void checkIn(Connection connection) throws CMException {
        read(connection.call("POST", "/api/items/" + enc(pid) + "/checkin", null));
    }

    /**
     * Gives up the check-out without a new version.
     */
    public void undoCheckOut(Connection connection) throws CMException {
        read(connection.call("POST", "/api/items/" + enc(pid) + "/undocheckout", null));
    }

    private ObjectNode toJson() {
        ObjectNode item = Connection.json().createObjectNode();
        item.put("entity", entityName);
        item.put("id", id);
        ObjectNode attrs = item.putObject("attrs");
        for (CMAttribute attribute : attributes.values()) {
            attrs.put(attribute.getName(), attribute.getValue());
        }
        ArrayNode res = item.putArray("resources");
        for (CMResource resource : resources.values()) {
            ObjectNode r = res.addObject().put("name", resource.getName()).put("filename", resource.getFilename());
            if (resource.getData() != null) {
                r.put("base64", Base64.getEncoder().encodeToString(resource.getData()));
            }
        }
        return item;
    }

    private void read(JsonNode item) throws CMException {
        entityName = item.path("entity").asText();
        id = item.path("id").asText(null);
        pid = item.path("pid").asText();
        checkedOut = item.path("checkedOut").asBoolean();
        attributes = new CMAttributes();
        for (Map.Entry<String, JsonNode> attr : (Iterable<Map.Entry<String, JsonNode>>) () -> item.path("attrs").fields()) {
            attributes.add(new CMAttribute(attr.getKey(), attr.getValue().asText()));
        }
        resources = new CMResources();
        for (JsonNode r : item.path("resources")) {
            CMResource resource = new CMResource(r.path("filename").asText(), null);
            resource.setName(r.path("name").asText(""));
            try {
                resource.setUrl(new URL(r.path("url").asText()));
            } catch (MalformedURLException e) {
                throw new CMException("IDM sent a bad resource URL " + r.path("url").asText(), e);
            }
            resources.add(resource);
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
