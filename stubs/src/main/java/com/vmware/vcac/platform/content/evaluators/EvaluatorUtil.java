/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.evaluators;

public final class EvaluatorUtil {
    private EvaluatorUtil() {
    }

    /** Whether the server must be asked for the evaluator's value. */
    public static boolean isCallback(Evaluator evaluator) {
        return evaluator instanceof CallbackEvaluator;
    }
}
