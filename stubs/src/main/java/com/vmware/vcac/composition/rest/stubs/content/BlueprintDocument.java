/*
 * Stand-in for the automation server's REST client library (not available here): a composite
 * blueprint document of the composition service.
 */
package com.vmware.vcac.composition.rest.stubs.content;

import java.util.LinkedHashMap;
import java.util.Map;

import com.vmware.vcac.composition.rest.stubs.CompositionPublishStatus;
import com.vmware.vcac.platform.rest.data.OtherFields;

/**
 * A blueprint of the composition service as one document (JSON or YAML): its components by name;
 * other fields are kept as read.
 */
public class BlueprintDocument extends OtherFields {
    private String id;
    private String name;
    private String description;
    private CompositionPublishStatus status;
    private Map<String, ComponentInfo> components = new LinkedHashMap<String, ComponentInfo>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CompositionPublishStatus getStatus() {
        return status;
    }

    public void setStatus(CompositionPublishStatus status) {
        this.status = status;
    }

    public Map<String, ComponentInfo> getComponents() {
        return components;
    }

    public void setComponents(Map<String, ComponentInfo> components) {
        this.components = components;
    }
}
