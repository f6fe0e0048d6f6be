/*
 * Single-value counterpart of the array converter: it converts one command-line value to T and
 * completes it with object names. With autocompletion on, the value is matched against the full
 * listing by UUID or name, and a missing match throws. With it off, the value must be a UUID and
 * is fetched directly. Completion filters the listing by the typed prefix through the shared base.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.startup.CloudClient;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.Converter;
import org.springframework.shell.core.MethodTarget;

/**
 * Base class for CLI Converter Classes
 * <P>
 * Provides Common methods the need to be shared between converter classes.
 * 
 * Also implements vCAC CLI Converter interface {@link Converter}
 *
 * @param <T>
 *           type of converter
 */
public abstract class BaseCliConverter<T> extends BaseConverter<T> implements Converter<T> {
    private static final Logger logger = LoggerFactory.getLogger(BaseCliConverter.class);

    @Override
    public T convertFromText(String value, Class<?> targetType, String optionContext) {
        logger.debug("convertFromText(). [targetType={}] [value={}]", targetType.getSimpleName(), value);

        // Authentication is checked first, before any server call.
        if (!vcacClient.isUserAuthenticated()) {
            throw new CloudClientException("not.authenticated");
        }

        T item;
        if (CloudClient.isAutoCompletionEnable()) {
            logger.debug("Autocompletion is enabled. Performing convertFromText for the value: {}", value);
            item = getConverterObjectFromInput(value, targetType, optionContext);
            // Null means no object matched. This also happens when listing failed, because that
            // failure is shown as a message and leaves an empty collection. Both cases become the
            // not-found error.
            if (item == null) {
                throw new CloudClientException("vra.converter.object.not.found", targetType.getSimpleName(), value);
            }
        } else {
            // Only this branch sets the helper here; on the other branch
            // getConverterObjectsAndHandleExceptions sets it.
            setClientCafeHelper();
            logger.debug("Autocompletion is disabled. Will try and return object for value {}", value);
            item = createVraObjectById(value);
        }
        logger.debug("Returning {} with name or ID {}", targetType.getSimpleName(), value);
        return item;
    }

    /**
     * Gets object from CLI converter with the given {@code nameOrId} entry for given {@code targetType}.
     * 
     * @param nameOrId
     *           Name or ID of the object.
     * @param targetType
     *           Type of the object requested
     * @param optionContext
     *           Not used
     * @return converter Object
     */
    protected T getConverterObjectFromInput(String nameOrId, Class<?> targetType, String optionContext) {
        // The whole listing is scanned instead of stopping at the first hit, so duplicates can be
        // detected. Two objects both named "test" give objectCount 2 and the conflict error. A
        // UUID input is compared, ignoring case, with getObjectId instead.
        T item = null;
        int objectCount = 0;
        boolean isUUID = checkIsUUID(nameOrId);
        for (T obj : getConverterObjectsAndHandleExceptions()) {
            T checkItem = null;
            if (isUUID) {
                checkItem = StringUtils.equalsIgnoreCase(nameOrId, getObjectId(obj)) ? obj : null;
            } else {
                checkItem = StringUtils.equalsIgnoreCase(nameOrId, getObjectName(obj)) ? obj : null;
            }
            if (checkItem != null) {
                logger.debug("Obtained {} with name or ID {}", targetType.getSimpleName(), nameOrId);
                item = checkItem;
                objectCount++;
            }
        }
        // Unlike the array converter, the count is checked after the loop. With exactly one match,
        // that object is returned.
        if (objectCount > 1) {
            throw new CloudClientException(getConflictExceptionMessage(), targetType.getSimpleName(), nameOrId);
        }
        return item;
    }


    /**
     * This message key is shared by the conflict error; being static, it is the same for every
     * subclass.
     */
    protected static final String getConflictExceptionMessage() {
        return "vra.multiple.converter.object.found";
    }

    @Override
    public boolean getAllPossibleValues(List<Completion> completions, Class<?> targetType, String existingData,
            String optionContext, MethodTarget target) {
        logger.debug("getAllPossibleValues(). [targetType={}] [existingData={}]", targetType.getSimpleName(),
                existingData);

        if (!vcacClient.isUserAuthenticated()) {
            Message.Instance.show(
                    "\n" + Message.Instance.get("not.authenticated") + " "
                            + Message.Instance.get("auto.completion.abort.command"));
            return false;
        }

        if (CloudClient.isAutoCompletionEnable()) {
            logger.debug("Autocompletion is enabled. Performing autocompletion for the request");
            Collection<T> relevantValues = getValuesForCompletionList(completions, targetType, existingData,
                    optionContext, target);
            for (T t : relevantValues) {
                completions.add(new Completion(getObjectName(t)));
            }
            logger.debug("Returning {} completions", completions.size());
            // Returns true when exactly one completion is present, counting any already in the
            // list.
            return completions.size() == 1;
        }
        logger.debug("Autocompletion is disabled. Will return false as autocompletion is not performed");
        return false;
    }

    @Override
    public boolean supports(Class<?> type, String optionContext) {
        // Accepts the type and its subtypes; an array of T is not assignable to T and is left to
        // the array converter.
        return getMyType().isAssignableFrom(type);
    }

    public abstract T getVraObjectById(String id);

    /**
     * Create VRA objects object by ID
     * <P>
     * Also validates that the requested ID is a valid UUID.
     */
    public T createVraObjectById(String value) {
        // Names cannot be resolved without the listing, so only UUID input is accepted on this
        // path.
        logger.debug("Checking if {} a valid UUID", value);
        if (!checkIsUUID(value)) {
            throw new CloudClientException("vra.converter.auto.completion.disabled.error");
        }
        logger.debug("{} is indeed a valid UUID", value);
        return getVraObjectById(value);
    }
}
