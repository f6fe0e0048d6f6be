/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.model;

import java.io.Serializable;

/** One component of a multi-machine blueprint: a blueprint and its place in the start-up order. */
public class MultiMachineComponentViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String blueprintId;
    private String componentName;
    private String description;
    private Integer minimum;
    private Integer startupSequence;
    private Integer shutdownSequence;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBlueprintId() {
        return blueprintId;
    }

    public void setBlueprintId(String blueprintId) {
        this.blueprintId = blueprintId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getMinimum() {
        return minimum;
    }

    public void setMinimum(Integer minimum) {
        this.minimum = minimum;
    }

    public Integer getStartupSequence() {
        return startupSequence;
    }

    public void setStartupSequence(Integer startupSequence) {
        this.startupSequence = startupSequence;
    }

    public Integer getShutdownSequence() {
        return shutdownSequence;
    }

    public void setShutdownSequence(Integer shutdownSequence) {
        this.shutdownSequence = shutdownSequence;
    }
}
