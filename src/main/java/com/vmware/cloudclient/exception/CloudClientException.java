/*
 * An unchecked exception whose message is looked up in Message.Instance by property key, so
 * callers such as Roles.ALL can throw it without declaring it.
 */
package com.vmware.cloudclient.exception;

import com.vmware.cloudclient.messages.Message;

public class CloudClientException extends RuntimeException {

    private static final long serialVersionUID = -902127803547123472L;

    public CloudClientException(String propertyKey, String... arguments) {
        // The cast hands the strings over as the varargs array, one per message argument.
        super(Message.Instance.get(propertyKey, (Object[]) arguments));
    }

    public CloudClientException(String propertyKey, Throwable cause) {
        super(Message.Instance.get(propertyKey), cause);
    }

    public CloudClientException(String propertyKey, Throwable cause,
            String... arguments) {
        super(Message.Instance.get(propertyKey, (Object[]) arguments), cause);
    }

}
