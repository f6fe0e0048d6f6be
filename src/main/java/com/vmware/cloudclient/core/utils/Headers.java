package com.vmware.cloudclient.core.utils;

/**
 * Column headers of the results that commands build as rows of text (see ResponseFormatter).
 */
public class Headers {

    /** Requests approved or rejected: the request and the decision. */
    public static final String[] H7 = { "Id", "Status" };

    /** Input parameters of an orchestrator workflow. */
    public static final String[] H21 = { "Name", "Type", "Description" };
}
