package com.vmware.cloudclient.core.utils;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudClientAssert {

    private static final Logger logger = LoggerFactory.getLogger(CloudClientAssert.class);

    /**
     * When the condition holds, logs the message of the key (filled with the arguments) and throws
     * it as a CloudClientException.
     */
    public static void assertConditionAndLog(boolean failIfTrue, String key, Object... arguments) {
        if (failIfTrue) {
            String[] texts = new String[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                texts[i] = String.valueOf(arguments[i]);
            }
            logger.error(Message.Instance.get(key, (Object[]) texts));
            throw new CloudClientException(key, texts);
        }
    }
}
