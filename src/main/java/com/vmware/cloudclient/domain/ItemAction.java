package com.vmware.cloudclient.domain;

import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.platform.content.forms.Form;

/**
 * A Resource Action contains a resource operation and an associated Form for configuring that Resource Action Request
 */
public class ItemAction {
    /**
     * Fields are capitalised. The form is exposed through the bean property operationDetail, not
     * as form.
     */
    private ConsumerResourceOperation ConsumerResourceOperation;
    private Form Form;

    public ConsumerResourceOperation getConsumerResourceOperation() {
        return ConsumerResourceOperation;
    }

    public void setConsumerResourceOperation(ConsumerResourceOperation resourceAction) {
        this.ConsumerResourceOperation = resourceAction;
    }

    public Form getOperationDetail() {
        return Form;
    }

    public void setOperationDetail(Form operationDetail) {
        this.Form = operationDetail;
    }
}
