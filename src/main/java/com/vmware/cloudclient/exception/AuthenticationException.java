/*
 * A checked exception whose message is looked up in Message.Instance by property key, optionally
 * filled with string arguments and wrapping a cause.
 */
package com.vmware.cloudclient.exception;

import com.vmware.cloudclient.messages.Message;

public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 2059689351734982836L;

    public AuthenticationException(String propertyKey, String... arguments) {
        // The Object[] cast passes the strings as the varargs array itself, so each one fills its
        // own message argument.
        super(Message.Instance.get(propertyKey, (Object[]) arguments));
    }

    public AuthenticationException(String propertyKey, Throwable cause) {
        super(Message.Instance.get(propertyKey), cause);
    }

    public AuthenticationException(String propertyKey, Throwable cause,
            String... arguments) {
        super(Message.Instance.get(propertyKey, (Object[]) arguments), cause);
    }

}
