package com.draradex.core.helpers;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.Serializable;

/**
 * Base of the value objects kept in JSON columns. It adds no JSON state of its own. Instances of
 * the same class are equal here, so subclasses with their own equals (Lombok callSuper) compare
 * only their fields.
 */
public class JsonMappedObject<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Configured like the Ebean JSON mapper; fields without a view stay in every view.
     */
    private static final ObjectMapper mapper = JsonMapper.builder()
            .addModules(new Jdk8Module(), new JavaTimeModule())
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    public JsonMappedObject() {
    }

    public static ObjectMapper getMapper() {
        return mapper;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
