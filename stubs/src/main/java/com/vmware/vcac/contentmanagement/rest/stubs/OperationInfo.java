/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.contentmanagement.rest.stubs;

import java.util.ArrayList;
import java.util.List;

/** The outcome of an import, an export or their dry runs: overall and per item. */
public class OperationInfo {
    private OperationType operationType;
    private OperationStatus operationStatus;
    private List<OperationResult> operationResults = new ArrayList<OperationResult>();

    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public OperationStatus getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(OperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    public List<OperationResult> getOperationResults() {
        return operationResults;
    }

    public void setOperationResults(List<OperationResult> operationResults) {
        this.operationResults = operationResults;
    }
}
