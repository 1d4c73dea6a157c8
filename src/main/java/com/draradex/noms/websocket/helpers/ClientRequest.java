/*
 * Carries one message exchanged with a websocket client in either direction. importFrom parses
 * incoming JSON into an instance, and toJson and toJsonString serialize one through Play's Json
 * mapper. The public constructors stamp a random reqid and set token, method and status.
 * Parameters are kept as raw JsonNode values, and the static *2JsonNode helpers build such values
 * for outgoing requests.
 */
package com.draradex.noms.websocket.helpers;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.core.helpers.NSystem;
import com.draradex.noms.websocket.ClientLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import play.libs.Json;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Private but exposed through getClientid, so it appears in toJson output. importFrom sets it
	 * only when the clientid key exists; otherwise it stays 0.
	 */
	private int clientid = 0;
	
	public int reqid;
	public String agent = "";
	public String token;
	public String method;
	public String status;
	public String message;
	public boolean retry = false;
	public Map<String,JsonNode> parameters = new HashMap<>();
	public List<String> warnings = new ArrayList<>();
	
	/**
	 * For reading back a stored request (UserClientCmd.request).
	 */
	private ClientRequest() {
	}

	public ClientRequest(String _token) {
        // The bounds passed to randInt give a seven-digit id. importFrom overwrites it with the
        // sender's reqid.
        this.reqid = NSystem.randInt(1000000, 9999999);
		token = _token;
	}

	public ClientRequest(String method, String status) {
		// Delegates with an empty token, so a reqid is still generated.
		this("");

		this.method = method;
		this.status = status;
	}
	
	public ClientRequest(String _token, String method, String status) {
		this(_token);

		this.method = method;
		this.status = status;
	}
	
	/**
	 * Returns null and prints the stack trace when the text is not valid JSON. Otherwise the
	 * JsonNode overload decides the result, and it can also return null.
	 */
	public static ClientRequest importFrom(String nodestr) {
		try {			
			ObjectMapper mapper = Json.mapper();
			JsonNode actualObj = mapper.readTree(nodestr);
			return ClientRequest.importFrom(actualObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Nullable
	public static ClientRequest importFrom(JsonNode node) {
		try {
			ClientRequest request = new ClientRequest(node.get("token").asText());
			
			if (node.has("clientid"))
				request.clientid = node.get("clientid").asInt();
			
			request.reqid = node.get("reqid").asInt();
			request.agent = node.get("agent").asText();
			request.method = node.get("method").asText();
			request.status = node.get("status").asText();
			request.message = node.get("message").asText();
			request.retry = (node.hasNonNull("retry") && node.get("retry").asBoolean());

			// Copies each top-level field of the parameters object unchanged. A parameters value
			// that is not an object yields no fields.
			final Iterator<Map.Entry<String, JsonNode>> fields = node.get("parameters").fields();

			while (fields.hasNext()) {
				final Map.Entry<String, JsonNode> field = fields.next();
				request.parameters.put(field.getKey(), field.getValue());
			}

			JsonNode warningsJson = node.get("warnings");
			if (warningsJson != null && warningsJson.isArray()) {

				for (final JsonNode item : warningsJson) {
					request.warnings.add(item.asText());
					ClientLogger.logger.debug("- ClientRequest Warning: " + item);
				}
			}

			return request;
		} catch (Exception e) {			
			ClientLogger.logger.error(
				"ClientRequest failed to parse json from client, Error: " + e.getMessage() + "!", e
			);
		}
		return null;
	}
	
	public boolean isPing() {
		// A status that was never set reads as not a ping instead of failing.
		return (status != null && status.equals(ServerDefines.STATUS_PING));
	}

	@JsonIgnore
	public boolean isSucess() {
		// @JsonIgnore keeps this getter-style method out of toJson output.
		return (status.equals(ServerDefines.STATUS_SUCCESS));
	}
	
	public boolean hasWarnings() {
		return (!warnings.isEmpty());
	}

	public int getClientid() {
		return clientid;
	}

	public void setClientid(int clientid) {
		this.clientid = clientid;
	}

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder("Client: " + clientid + ", Method: " + method + ", ReqId: " + reqid +
            ", Status: " + status + ", Msg: " + message);
        // Pairs are appended as (key = value) in HashMap iteration order, which is unspecified.
        if (!parameters.isEmpty()) {
            str.append(", Params: ");
            for(Map.Entry<String,JsonNode> entry : parameters.entrySet()) {
                str.append("(").append(entry.getKey()).append(" = ").append(entry.getValue()).append(")");
            }
        }
        return str.toString();
    }

	public JsonNode toJson() {
		// The field names match the keys importFrom reads, so toJsonString output can be parsed
		// back by importFrom.
		return Json.toJson(this);
	}
	public String toJsonString() {
		return Json.stringify(toJson());
	}
	
	/**
	 * Each helper converts a Java value to its JsonNode form (text, number, array of text,
	 * boolean) for storing in parameters.
	 */
	public static JsonNode String2JsonNode(String str) {
		ObjectMapper objectMapper = Json.mapper();
		return objectMapper.convertValue(str, JsonNode.class);
	}
	public static JsonNode Integer2JsonNode(int num) {
		ObjectMapper objectMapper = Json.mapper();
		return objectMapper.convertValue(num, JsonNode.class);
	}
	public static JsonNode ListArray2JsonNode(List<String> array) {
		ObjectMapper objectMapper = Json.mapper();
		return objectMapper.convertValue(array, JsonNode.class);
	}
	public static JsonNode Boolean2JsonNode(boolean value) {
		ObjectMapper objectMapper = Json.mapper();
		return objectMapper.convertValue(value, JsonNode.class);
	}
    
}
