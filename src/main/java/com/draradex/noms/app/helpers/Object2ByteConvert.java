/*
 * Converts between JSON byte arrays and lists of contacts or stored files, and turns users or
 * arbitrary objects into Jackson trees. Serializing goes through Play's shared mapper. Reading
 * parses the bytes into a tree and maps each element; stored files are re-fetched by their id
 * instead of being rebuilt from the JSON. User2ObjectNode and convertWithView use the mapper from
 * JsonMappedObject instead.
 */
package com.draradex.noms.app.helpers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.helpers.JsonMappedObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.system.StoredFile;
import models.users.User;

import org.jetbrains.annotations.Nullable;

import play.Logger;
import play.libs.Json;

public class Object2ByteConvert {

    private final static Logger.ALogger logger = Logger.of(Object2ByteConvert.class);

    /**
     * A non-array node is logged and gives null rather than an exception; a null argument fails on
     * the isArray call.
     */
    public static byte[] convertFromArray(JsonNode array) throws IOException {

        if (array.isArray()) {

            ObjectMapper mapper = Json.mapper();
            return mapper.writeValueAsBytes(array);
        } else {
            logger.error("convertFromArray - Items should be an array!");
            return null;
        }
    }

    public static byte[] convertListToBytesContacts(List<NOMSContact> contacts) throws JsonProcessingException {
        ObjectMapper mapper = Json.mapper();
        return mapper.writeValueAsBytes(contacts);
    }

    public static byte[] convertListToBytesFiles(List<StoredFile> files) throws JsonProcessingException {
        ObjectMapper mapper = Json.mapper();
        return mapper.writeValueAsBytes(files);
    }

    /**
     * Null data yields null, which the list readers turn into an empty list.
     */
    private static JsonNode convertData2JsonNode(byte[] data) throws IOException {
        if (data != null) {

            ObjectMapper jsonMapper = Json.mapper();
            JsonNode jsonArray = jsonMapper.readTree(data);

            return jsonArray;

        }

        return null;

    }

    /**
     * Never returns null: null data gives an empty list. Iterating a JsonNode yields array
     * elements, the field values of an object, and nothing for a scalar.
     */
    public static List<NOMSContact> convertBytesToListContact(byte[] data) throws IOException {

        JsonNode jsonArray = convertData2JsonNode(data);

        if (jsonArray != null) {

            List<NOMSContact> contactsArray = new ArrayList<>();

            for (JsonNode con : jsonArray) {
                contactsArray.add(NOMSContact.JsonNode2Object(con));
            }

            return contactsArray;

        }

        return new ArrayList<>();

    }

    /**
     * Each element is resolved through JsonNode2StoredFile, so the result holds the current
     * records for the listed ids, not the serialized field values.
     */
    public static List<StoredFile> convertBytesToListFile(byte[] data) throws IOException {
        JsonNode jsonArray = convertData2JsonNode(data);
        if (jsonArray != null) {

            List<StoredFile> contactsArray = new ArrayList<>();

            for (JsonNode con : jsonArray) {
                contactsArray.add(JsonNode2StoredFile(con));
            }

            return contactsArray;

        }

        return new ArrayList<>();
    }

    /**
     * Only "id" is read; when it is missing, get returns null and asLong throws a
     * NullPointerException.
     */
    public static StoredFile JsonNode2StoredFile(JsonNode con) {
        long id = con.get("id").asLong();
        return StoredFile.getbyid(id);
    }

    /**
     * Returns the tree only when the user serializes to a JSON object; any other node type gives
     * null.
     */
    @Nullable
    public static ObjectNode User2ObjectNode(User user) {
        ObjectMapper mapper = JsonMappedObject.getMapper();
        JsonNode jsonNode = mapper.valueToTree(user);

        if (jsonNode.isObject()) {
            return (ObjectNode) jsonNode;
        } else {
            return null;
        }

    }

    /**
     * Writes with the given Jackson view active, so properties limited to other views are left
     * out, then parses the string back into a tree with Play's Json.
     */
    public static JsonNode convertWithView(Object obj, Class<?> view) throws JsonProcessingException {

        ObjectMapper mapper = JsonMappedObject.getMapper();

        return Json.parse(mapper.writerWithView(view).writeValueAsString(obj));
  
    }
    
    

}
