/*
 * Resolves an action name or id into a ConsumerResourceOperation for a provisioned item named
 * elsewhere. The field provisionedItemInput links the steps. Completion fills it from the --id or
 * --itemid option, and package code can also set it. getConverterObjects then lists that item's
 * actions: it first treats the item as a catalog resource (deployment), and if that conversion
 * throws, as a machine. Matching ignores case. It compares ids when the input looks like a UUID
 * and names otherwise, and it rejects several matches. With no actions, the input itself becomes a
 * dummy operation, and id lookup always returns one.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.iaas.DeploymentService;
import com.vmware.cloudclient.vcac.service.iaas.MachineService;
import com.vmware.cloudclient.vcac.service.iaas.ProvisionedItemService;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;

/**
 * ConsumerResourceOperation converter for getting the actual
 * ConsumerResourceOperation object from user's input
 * 
 */
@Component
public class ConsumerResourceOperationConverter extends
	ExceptionTolerantBaseCliConverter<ConsumerResourceOperation> {
    private static final Logger logger = LoggerFactory
	    .getLogger(ConsumerResourceOperationConverter.class);

    @Autowired
    private MachineService machineService;
    
    @Autowired
    private DeploymentService deploymentService;

    @Autowired
    private ProvisionedItemService provisionedItemService;

    /**
     * These converters resolve the provisioned item text using their own candidate lists.
     */
    @Autowired
    private CloudMachineViewConverter cloudMachineViewConverter;
    
    @Autowired
    private CatalogResourceConverter catalogResourceConverter;
    
    /**
     * State shared between completion and getConverterObjects. Empty means no item is known. The
     * field belongs to a singleton Spring component, so its value persists across calls until it
     * is reset.
     */
    private String provisionedItemInput = "";

    @Override
    public Class<ConsumerResourceOperation> getMyType() {
	return ConsumerResourceOperation.class;
    }

    @Override
    public String getObjectName(
	    ConsumerResourceOperation consumerResourceOperation) {
	return consumerResourceOperation.getName();
    }

    @Override
    public String getObjectId(
	    ConsumerResourceOperation consumerResourceOperation) {
	return consumerResourceOperation.getId();
    }

    /**
     * Fetches all actions that the provisioned item given in
     * provisionedItemInput supports
     */
    @Override
    public Collection<ConsumerResourceOperation> getConverterObjects() {
	Collection<ConsumerResourceOperation> consumerResourceOperations = new ArrayList<ConsumerResourceOperation>();

	CloudMachineView provisionedItem = null;
	CatalogResource catalogResource = null;
	// With null or empty item text the list stays empty, and getConverterObjectFromInput then
	// turns the input into a dummy.
	if (!StringUtils.isEmpty(provisionedItemInput)) {
	    try {  
	    	// Tries the item as a catalog resource first; its actions come from DeploymentService.
	    	catalogResource = catalogResourceConverter
			.convertFromText(provisionedItemInput, CatalogResource.class,
				null);
		// A null conversion result leaves the list empty without trying the machine path.
		if (catalogResource != null) {
			consumerResourceOperations = deploymentService
						.getResourceActions(catalogResource.getId(),PaginationHelper.getMaxPageable());
		}
	    }catch (CloudClientException cce) {
		// Only a CloudClientException from the first conversion leads here. The same text is then
		// retried as a machine, whose actions are looked up by its catalog resource id. An
		// exception thrown here propagates.
		provisionedItem = cloudMachineViewConverter
			.convertFromText(provisionedItemInput,
				CloudMachineView.class, null);
		if (provisionedItem != null) {
			consumerResourceOperations = machineService
						.getResourceActions(provisionedItem.getCatalogResource().getId(), PaginationHelper.getMaxPageable());
		}
	    }
	}
	
	logger.debug(
		"Returning {} ConsumerResourceOperation for provisioned item {}",
		consumerResourceOperations.size(), provisionedItemInput);
	return consumerResourceOperations;
    }

    @Override
    protected ConsumerResourceOperation getConverterObjectFromInput(
	    String value, Class<?> targetType, String optionContext) {
	ConsumerResourceOperation item = null;
	ConsumerResourceOperation checkConsumerResourceOperation = null;
	int objectCount = 0;
	// checkIsUUID, which is inherited, chooses the comparison key: the id for UUID-shaped input,
	// the name otherwise.
	boolean isUUID = checkIsUUID(value);
	Collection<ConsumerResourceOperation> consumerResourceOperations = getConverterObjects();
	// With no item known, or no actions for it, the raw value is accepted as a dummy operation
	// instead of failing.
	if (consumerResourceOperations.isEmpty()) {
	    return createDummyObject(value);
	}
	// Every operation is checked, not only the first hit, so that duplicates are counted. item
	// ends up as the last match. For example, two actions named "Reboot" and input "reboot" give
	// objectCount 2 and the error below.
	for (ConsumerResourceOperation obj : consumerResourceOperations) {
	    if (isUUID) {
		checkConsumerResourceOperation = StringUtils.equalsIgnoreCase(
			value, getObjectId(obj)) ? obj : null;
	    } else {
		checkConsumerResourceOperation = StringUtils.equalsIgnoreCase(
			value, getObjectName(obj)) ? obj : null;
	    }
	    if (checkConsumerResourceOperation != null) {
		logger.debug("Obtained {} with name or ID {}",
			targetType.getSimpleName(), value);
		item = checkConsumerResourceOperation;
		objectCount++;
	    }
	}
	if (objectCount > 1) {
	    throw new CloudClientException("vra.multiple.converter.object.found", 
		    new String[] {targetType.getSimpleName(), value});
	}
	// Returns null when a non-empty action list has no match. Unlike the empty case, no dummy is
	// made.
	return item;
    }

    protected static final String OPT_COLUMNS_DEFAULT_ACTION_LIST = "id,name,description";

    @Override
    public String getColumns() {
	return OPT_COLUMNS_DEFAULT_ACTION_LIST;
    }

    /**
     * Filtering of all actions based on the action parent.
     */
    @Override
    protected Collection<ConsumerResourceOperation> getValuesForCompletionList(
	    List<Completion> completions, Class<?> targetType,
	    String existingData, String optionContext, MethodTarget target) {

	// Reset first so that a value from an earlier completion is not reused when the buffer names
	// no item.
	provisionedItemInput = "";
	String parameters = target.getRemainingBuffer();
	String parentParam = "";
	// contains is a plain substring test. When both options are present, --id wins.
	if (parameters.contains("--id")) {
	    parentParam = "id";
	} else if (parameters.contains("--itemid")) {
	    parentParam = "itemid";
	}

	// When neither option is present, parentParam is empty when it is passed to the inherited
	// fetchParentParameter.
	provisionedItemInput = fetchParentParameter(
		target.getRemainingBuffer(), parentParam);
	logger.debug("Provisioned item {} found for parameter {}",
		provisionedItemInput, parentParam);
	// The field is set before the base completion runs, so any candidate listing it does through
	// getConverterObjects sees this item.
	Collection<ConsumerResourceOperation> relevantConsumerResourceOperations = super
		.getValuesForCompletionList(completions, targetType,
			existingData, optionContext, target);
	logger.debug(
		"Returning {} ConsumerResourceOperations for provisioned item {}",
		relevantConsumerResourceOperations.size(), provisionedItemInput);
	return relevantConsumerResourceOperations;
    }

    /**
     * Creates a dummy consumer resource operation object that uses the given
     * value as both id and name.
     * 
     * @param value
     *            consumer resource operation id to put into dummy object
     * @return ConsumerResourceOperation object with the id set
     */
    @Override
    public ConsumerResourceOperation createDummyObject(String value) {
	// Setting both fields makes getObjectId and getObjectName both return the user's text.
	ConsumerResourceOperation operation = new ConsumerResourceOperation();
	operation.setId(value);
	operation.setName(value);
	return operation;
    }

    /**
     * Sets provisioned item input to be used for filtering operations on
     * completion
     * 
     * @param newInput
     *            provisioned item name for filter
     */
    void setProvisionedItemInput(String newInput) {
	// Lets package code choose the item outside completion. A null or empty value turns off action
	// listing.
	provisionedItemInput = newInput;
    }

    @Override
    public ConsumerResourceOperation getVraObjectById(String id) {
	// No lookup is made; any id is accepted and wrapped as a dummy operation.
	return createDummyObject(id);
    }
}
