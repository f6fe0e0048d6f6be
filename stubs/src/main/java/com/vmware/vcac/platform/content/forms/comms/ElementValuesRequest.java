/*
 * Stand-in for the automation server's REST client library (not available here): the request
 * for the values of a field and the answer.
 */
package com.vmware.vcac.platform.content.forms.comms;

import java.util.Map;

import com.vmware.vcac.platform.content.literals.Literal;

/** Asks for the values of a field, given the values of other fields (dataValues). */
public class ElementValuesRequest {
    private final String elementType;
    private final String contextId;
    private final Map<String, Literal> dataValues;
    private final String filter;

    public ElementValuesRequest(String elementType, String contextId, Map<String, Literal> dataValues,
            String filter) {
        this.elementType = elementType;
        this.contextId = contextId;
        this.dataValues = dataValues;
        this.filter = filter;
    }

    public String getElementType() {
        return elementType;
    }

    public String getContextId() {
        return contextId;
    }

    public Map<String, Literal> getDataValues() {
        return dataValues;
    }

    public String getFilter() {
        return filter;
    }
}
