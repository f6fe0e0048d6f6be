/*
 * Converts a comma-separated command-line value into an array of T and offers completion for each
 * entry in it. Completion splits off the entries already typed and filters candidates by the last,
 * partial entry through the shared base. Each suggestion is then prefixed with the earlier
 * entries, so that it stands for the whole option value. With autocompletion on, conversion
 * matches each entry against the full listing by name or UUID. With it off, each entry must be a
 * UUID and is fetched directly. Subclasses supply the single-object lookup and the array creation.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.startup.CloudClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.Converter;
import org.springframework.shell.core.MethodTarget;

/**
 * Base Converter for classes, which may need to act as array of objects.
 * <p>
 * To get Completion for individual objects, use {@link BaseCliConverter}
 * 
 * @param <T>
 *           type of array
 */
public abstract class BaseCliArrayConverter<T> extends BaseConverter<T> implements Converter<T[]> {
    private static final Logger logger = LoggerFactory.getLogger(BaseCliArrayConverter.class);

    /**
     * This is the element type of the arrays handled here, compared with the parameter's component
     * type in supports.
     */
    private Class<T> clazz;

    public BaseCliArrayConverter(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public boolean supports(Class<?> type, String optionContext) {
        // Only array parameters qualify; a BlueprintDocument[] option suits a BlueprintDocument
        // converter, but a plain BlueprintDocument option does not.
        if (type.isArray()) {
            return clazz.isAssignableFrom(type.getComponentType());
        } else {
            return false;
        }
    }

    @Override
    public boolean getAllPossibleValues(List<Completion> completions, Class<?> targetType, String existingData,
            String optionContext, MethodTarget target) {
        logger.debug("getAllPossibleValues(). [targetType={}] [existingData={}]", targetType.getSimpleName(),
                existingData);

        // Without an authenticated user nothing can be listed, so the user is told and no
        // completion is offered.
        if (!vcacClient.isUserAuthenticated()) {
            Message.Instance.show(
                    "\n" + Message.Instance.get("not.authenticated") + " "
                            + Message.Instance.get("auto.completion.abort.command"));
            return false;
        }

        if (CloudClient.isAutoCompletionEnable()) {
            logger.debug("Autocompletion for array is enabled. Performing autocompletion for the request");
            String prevData = null;
            String input[] = null;
            // Process comma separated entries
            if (existingData.contains(",")) {
                // For existingData "a,b,c", prevData becomes "a,b," (the trailing comma is kept so
                // it can prefix suggestions), input becomes ["a","b"] and existingData becomes the
                // partial "c".
                prevData = existingData.substring(0, existingData.lastIndexOf(",") + 1).trim();
                input = prevData.split(",");
                existingData = existingData.substring(existingData.lastIndexOf(",") + 1, existingData.length()).trim();
            }

            Set<String> prevDataSet = new HashSet<>();
            if (input != null) {
                for (String in : input) {
                    // Empty pieces, such as the middle one in "a,,b,", are skipped so they never
                    // enter the set of names already used.
                    if (StringUtils.isEmpty(in)) {
                        continue;
                    }
                    prevDataSet.add(in);
                }
            }

            // Get all the auto-complete values
            Collection<T> relevantValues = getValuesForCompletionList(completions, targetType, existingData,
                    optionContext, target);
            for (T t : relevantValues) {
                String objName = getObjectName(t);
                // With no earlier entries, suggestions are plain names. Otherwise each suggestion
                // is the full value "a,b,<name>", and names already entered are left out so the
                // same object is not offered twice.
                if (StringUtils.isEmpty(prevData)) {
                    completions.add(new Completion(objName));
                } else {
                    if (!prevDataSet.contains(objName)) {
                        completions.add(new Completion(prevData + objName));
                    }
                }
            }
            logger.debug("Returning {} completions", completions.size());
            // Returns true only when the list holds exactly one completion, counting any the
            // caller had already placed in it.
            return completions.size() == 1;
        }
        logger.debug("Autocompletion for array is disabled. Will return false as autocompletion is not performed");
        return false;
    }

    @Override
    public T[] convertFromText(String value, Class<?> targetType, String optionContext) {
        logger.debug("convertFromText(). [targetType={}] [value={}]", targetType.getSimpleName(), value);
        // Conversion must yield a value or fail the command, so it throws here rather than showing
        // a message.
        if (!vcacClient.isUserAuthenticated()) {
            throw new CloudClientException("not.authenticated");
        }

        // Makes sure the client has a Cafe helper before either branch calls the server.
        setClientCafeHelper();
        Collection<T> inputCollection;
        if (CloudClient.isAutoCompletionEnable()) {
            logger.debug("Autocompletion for array is enabled. Performing convertFromText for the value: {}", value);
            inputCollection = getConvertFromTextConverterObjects(value, targetType, optionContext);
        } else {
            logger.debug("Autocompletion for array is disabled. Will try and return object for value {}", value);
            inputCollection = getVraObjectArrayByIds(value);
        }
        return getConverterObjectArray(inputCollection);
    }

    /**
     * Every comma-separated entry must match exactly one listed object, ignoring case: by ID if it
     * parses as a UUID, by name otherwise. No match or a second match throws. The result follows
     * the order of the entries and keeps duplicates. The listing is fetched once through
     * getConverterObjects directly, so a failure there propagates instead of being shown as a
     * message.
     */
    protected Collection<T> getConvertFromTextConverterObjects(String value, Class<?> targetType, String optionContext) {
        Collection<T> inputCollection = new ArrayList<T>();
        ArrayList<String> inputList = new ArrayList<>();
        if (value.contains(",")) {
            for (String input : value.split(",")) {
                inputList.add(input);
            }
        } else {
            inputList.add(value);
        }
        Collection<T> tCollection = getConverterObjects();
        Iterator itr = inputList.iterator();
        while (itr.hasNext()) {
            String in = itr.next().toString();
            T item = null;
            int objectCount = 0;
            boolean isUUID = checkIsUUID(in);
            for (T obj : tCollection) {
                T checkItem = null;
                if (isUUID) {
                    checkItem = StringUtils.equalsIgnoreCase(in, getObjectId(obj)) ? obj : null;
                } else {
                    checkItem = StringUtils.equalsIgnoreCase(in, getObjectName(obj)) ? obj : null;
                }
                if (checkItem != null) {
                    logger.debug("Obtained {} with name or ID {}", targetType.getSimpleName(), in);
                    item = checkItem;
                    objectCount++;
                }
                // This check sits inside the loop, so the error is thrown as soon as a second
                // match is seen.
                if (objectCount > 1) {
                    throw new CloudClientException("vra.multiple.converter.object.found", targetType.getSimpleName(),
                            in);
                }
            }
            // An entry that matched nothing stops the whole conversion; no partial array is
            // returned.
            if (item == null) {
                throw new CloudClientException("vra.converter.object.not.found", targetType.getSimpleName(), in);
            }
            logger.debug("Adding {} to collection with name or ID {}", targetType.getSimpleName(), value);
            inputCollection.add(item);
        }
        logger.debug("Returning converter array of size {}", inputCollection.size());
        return inputCollection;
    }

    /**
     * Convert the the objects collection to objects array
     * 
     * @param objects
     * @return the array of the converted objects
     */
    public abstract T[] getConverterObjectArray(Collection<T> objects);

    /**
     * Subclasses fetch one object by ID here; the autocompletion-off path calls it for each entry.
     */
    public abstract T getVraObjectById(String id);

    /**
     * Returns array of VRA objects with given IDs
     * 
     * @param value
     * @return array of VRA objects with given IDs
     */
    public Collection<T> getVraObjectArrayByIds(String value) {
        logger.debug("Values fetched to convert to object array: {}", value);

        List<T> objectList = new ArrayList<>();
        // An empty or null value yields an empty collection. Otherwise each entry must parse as a
        // UUID or the autocompletion-disabled error is thrown; "id1,id2" yields two lookups in
        // that order.
        if (!StringUtils.isEmpty(value)) {
            String[] values = value.split(",");
            logger.debug("{} values received for conversion", values.length);
            for (String id : values) {
                logger.debug("Checking in array if {} a valid UUID", id);
                if (!checkIsUUID(id)) {
                    throw new CloudClientException("vra.converter.auto.completion.disabled.error");
                }
                logger.debug("{} in array is indeed a valid UUID", id);
                T obj = getVraObjectById(id);
                objectList.add(obj);
            }
        }
        logger.debug("{} objects added to returning list from array converter", objectList.size());
        return objectList;
    }
}
