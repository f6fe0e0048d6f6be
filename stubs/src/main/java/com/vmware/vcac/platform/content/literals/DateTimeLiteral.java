/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DateTimeLiteral extends Literal {
    private static final long serialVersionUID = 1L;

    private final Date value;

    @JsonCreator
    public DateTimeLiteral(@JsonProperty("value") Date value) {
        this.value = value;
    }

    public Date getValue() {
        return value;
    }
}
