/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Named literals, written in JSON as {"entries": [{"key", "value"}]}. */
public class LiteralMap implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Literal> map = new LinkedHashMap<String, Literal>();

    public LiteralMap() {
    }

    public LiteralMap(Map<String, ? extends Literal> values) {
        if (values != null) {
            map.putAll(values);
        }
    }

    public void put(String key, Literal value) {
        map.put(key, value);
    }

    public Literal get(String key) {
        return map.get(key);
    }

    public Literal remove(String key) {
        return map.remove(key);
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /** A read-only view of the entries. */
    public Map<String, Literal> asMap() {
        return Collections.unmodifiableMap(map);
    }

    /** Adds (replacing) every entry of the other map. */
    public void mergeFrom(LiteralMap other) {
        if (other != null) {
            map.putAll(other.map);
        }
    }

    @JsonProperty("entries")
    public List<Entry> getEntries() {
        List<Entry> entries = new ArrayList<Entry>();
        for (Map.Entry<String, Literal> entry : map.entrySet()) {
            entries.add(new Entry(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    @JsonProperty("entries")
    private void setEntries(List<Entry> entries) {
        map.clear();
        for (Entry entry : entries) {
            map.put(entry.key, entry.value);
        }
    }

    @Override
    public String toString() {
        return map.toString();
    }

    /** One entry in JSON. */
    public static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;

        @JsonProperty
        private String key;
        @JsonProperty
        private Literal value;

        private Entry() {
        }

        Entry(String key, Literal value) {
            this.key = key;
            this.value = value;
        }
    }
}
