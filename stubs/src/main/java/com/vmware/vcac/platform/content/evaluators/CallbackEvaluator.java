/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.evaluators;

/**
 * A facet value that only the server can give: the client asks for it with the form's element
 * metadata request.
 */
public class CallbackEvaluator extends Evaluator {
}
