/*
 * Stand-in for the automation server's REST client library (not available here): the request
 * for the facet values (metadata) of a form's elements that only the server can give, and the
 * answer.
 */
package com.vmware.vcac.platform.content.forms.comms;

import java.util.List;

import com.vmware.vcac.platform.content.literals.LiteralMap;

/** Asks for the facet values of the named elements, given the values of the form's other fields. */
public class ElementMetadataRequest {
    private final LiteralMap dataValues;
    private final String contextId;
    private final List<String> elementIds;

    public ElementMetadataRequest(LiteralMap dataValues, String contextId, List<String> elementIds) {
        this.dataValues = dataValues;
        this.contextId = contextId;
        this.elementIds = elementIds;
    }

    public LiteralMap getDataValues() {
        return dataValues;
    }

    public String getContextId() {
        return contextId;
    }

    public List<String> getElementIds() {
        return elementIds;
    }
}
