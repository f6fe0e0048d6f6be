/*
 * An unchecked exception built the same way as CloudClientException: its message comes from
 * Message.Instance by property key, with optional string arguments and an optional cause.
 */
package com.vmware.cloudclient.exception;

import com.vmware.cloudclient.messages.Message;

public class VcacRestServiceException extends RuntimeException {

    private static final long serialVersionUID = 2059689351734982836L;

    public VcacRestServiceException(String propertyKey, String... arguments) {
        super(Message.Instance.get(propertyKey, (Object[]) arguments));
    }

    public VcacRestServiceException(String propertyKey, Throwable cause) {
        super(Message.Instance.get(propertyKey), cause);
    }

    /**
     * This form keeps the underlying cause while still filling in the message arguments.
     */
    public VcacRestServiceException(String propertyKey, Throwable cause,
            String... arguments) {
        super(Message.Instance.get(propertyKey, (Object[]) arguments), cause);
    }

}
