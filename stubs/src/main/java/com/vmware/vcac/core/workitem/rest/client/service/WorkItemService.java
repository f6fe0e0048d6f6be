/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.core.workitem.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.workitem.rest.stubs.WorkItem;
import com.vmware.vcac.workitem.rest.stubs.WorkItemActionComplete;

/** The signed-in user's work items (approvals and other tasks). */
public class WorkItemService extends AbstractService {
    private static final String WORK_ITEMS = "api/workitems";

    public WorkItemService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<WorkItem> getAllWorkItems(Pageable pageable) {
        return get(WORK_ITEMS, pageable, new ParameterizedTypeReference<PagedResources<WorkItem>>() {
        });
    }

    /** Completes the work item with the chosen action and form data. */
    public void completeWorkItem(WorkItemActionComplete actionComplete) {
        post(WORK_ITEMS + "/{id}/actions/{actionId}", actionComplete, actionComplete.getWorkItemId(),
                actionComplete.getWorkItemActionId());
    }
}
