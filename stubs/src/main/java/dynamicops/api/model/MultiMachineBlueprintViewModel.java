/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A multi-machine blueprint of the IaaS server: its workflow and its component blueprints. */
public class MultiMachineBlueprintViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private UUID id;
    private String name;
    private String description;
    private String workflowId;
    private List<MultiMachineComponentViewModel> components = new ArrayList<MultiMachineComponentViewModel>();

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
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

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public List<MultiMachineComponentViewModel> getComponents() {
        return components;
    }

    public void setComponents(List<MultiMachineComponentViewModel> components) {
        this.components = components;
    }
}
