package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.domain.CafeFormView;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.domain.PowerActionSelector;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.plugins.utils.actions.ActionRequestContext;
import com.vmware.cloudclient.plugins.utils.actions.ActionRequestMapperProxy;
import com.vmware.cloudclient.plugins.utils.forms.CafeFormProcessor;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;
import com.vmware.vcac.catalog.rest.client.service.impl.AdminResourceOperationService;
import com.vmware.vcac.catalog.rest.client.service.impl.ConsumerRequestService;
import com.vmware.vcac.catalog.rest.client.service.impl.ConsumerResourceService;
import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.catalog.rest.stubs.RequestState;
import com.vmware.vcac.catalog.rest.stubs.ResourceActionRequest;
import com.vmware.vcac.catalog.rest.stubs.ResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;
import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataResponse;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.error.RestException;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.rest.data.LabelledReference;
import com.vmware.vcac.platform.rest.jackson.jaxb.JsonHelper;

import java.net.URI;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

@Service
public class ProvisionedItemService extends AbstractCafeService {

    private Logger logger = LoggerFactory.getLogger(ProvisionedItemService.class);

    @Autowired
    public VcacIaasInterface vcacClient;

    @Autowired
    private ActionRequestMapperProxy actionRequestMapper;

    /**
     * Get the ConsumerResourceService object based on credentials stored in
     * CafeAuthentication object.
     * 
     * @return ConsumerResourceService object based on credentials stored in
     *         CafeAuthentication
     */
    private ConsumerResourceService getCafeResourceService() {
        ConsumerResourceService service =
            cafeAuthentication.getService(RegistryCatalog.CATALOG_SERVICE,
                ConsumerResourceService.class);
        return service;
    }

    /**
     * Get the ConsumerRequestService object based on credentials stored in
     * CafeAuthentication object.
     * 
     * @return ConsumerRequestService object based on credentials stored in
     *         CafeAuthentication
     */
    private ConsumerRequestService getCafeRequestService() {
        ConsumerRequestService service =
            cafeAuthentication.getService(RegistryCatalog.CATALOG_SERVICE,
                ConsumerRequestService.class);
        return service;
    }

    /**
     * Get AdminResourceOperationService service from the discovered Cafe
     * services.
     */
    private AdminResourceOperationService getAdminResourceOperationService() {
        AdminResourceOperationService service =
            cafeAuthentication.getService(RegistryCatalog.CATALOG_SERVICE,
                AdminResourceOperationService.class);
        return service;
    }

    /**
     * At most one filter may be given: a non-null allvms (false counts too), a request, or a
     * non-empty businessGroupId. Any two together throw, so createFilteredOdataQuery never has to
     * pick among competing filters.
     */
    private void checkForMultipleFilters(Boolean allvms, Request request, String businessGroupId) {
        if ((allvms != null && request != null)
            || (allvms != null && !StringUtils.isEmpty(businessGroupId))
            || (request != null && !StringUtils.isEmpty(businessGroupId))) {
            throw new CloudClientException("vra.multiple.filter.not.supported");
        }

    }

    /**
     * Builds the catalog query. The request filter wins over businessGroupId, which wins over the
     * owner filter. The resource type filter is added in every case.
     */
    protected OdataQuery createFilteredOdataQuery(Boolean allVMs, Request request,
        String businessGroupId, String type) {
        OdataQuery query = new OdataQuery();
        // A null allVMs is read as false, so the default is the current user's machines only.
        allVMs = (null == allVMs) ? false : allVMs;
        // the request filter takes precedence over the default filtering of the
        // request service
        if (null != request) {
            query.addFilter(FilterParam.equal("request/id",
                FilterParam.string(request.getId())));
            logger
                .debug(
                    "Added request filter to query to fetch catalog resources, query {}",
                    query.toString());
        }
        else if (!StringUtils.isEmpty(businessGroupId)) {
            query.addFilter(FilterParam.equal("organization/subTenant/id",
                FilterParam.string(businessGroupId)));
            logger
                .debug(
                    "Added businessGroupId to query to fetch catalog resources, query {}",
                    query.toString());
        }
        else {
            // Owners are matched by prefix against the lowercased session user. If the "Cafe.User"
            // session property is missing, toLowerCase throws NullPointerException.
            if (!allVMs) { // add user filter when no request is given and only
                // the user's own vms are required
                query.addFilter(FilterParam.startsWith("owners/ref", FilterParam
                    .string(SessionInfo.GetSessionProperty("Cafe.User")
                        .toLowerCase())));
                logger
                    .debug("Added owners ref to query to fetch catalog resources, query {}",
                        query.toString());
            }
        }

        // Added after every branch, so results are always limited to this one resource type, even
        // with allVMs true.
        query.addFilter(FilterParam.equal("resourceType/id", FilterParam.string(type)));
        logger.debug("Added resource type to query to fetch catalog resources, query {}",
            query.toString());

        return query;
    }

    /**
     * When allvms is null and no filter is specified, fetches the user's own
     * machines. Only one of allVMs, request and businessGroupId may be given.
     * 
     * @param allVMs
     * @param request
     *            to obtain the relevant resources of the catalog.
     */
    protected Collection<CatalogResource> getCatalogResources(Boolean allVMs, Request request,
        String businessGroupId, String type, Pageable pageable) {
        // pageable must be non-null. It is dereferenced here, before any filter validation.
        logger
            .debug(
                "Fetching CatalogResources based on [allVMs: {}] [request: {}] [businessgroupId] [type] [pageNumber] [pageSize]",
                allVMs, request != null ? request.getId() : null, businessGroupId, type, pageable
                    .getPageNumber(), pageable.getPageSize());
        // Validation runs before the query is built, so conflicting filters fail before any remote
        // call.
        checkForMultipleFilters(allVMs, request, businessGroupId);
        logger.debug("Multiple filters are not present");
        OdataQuery query = createFilteredOdataQuery(allVMs, request, businessGroupId, type);

        PageOdataRequest pagingInfo =
            PageOdataRequest.page(pageable.getPageNumber(), pageable.getPageSize(), query);
        Collection<CatalogResource> allVMCollection = getCafeInterface().GetItems(pagingInfo);
        // GetItems may return null. The log reports 0, but callers get the null unchanged.
        logger.debug("Found {} catalog resources.",
            (allVMCollection != null) ? allVMCollection.size() : 0);
        return allVMCollection;
    }

    /**
     * Retrieve a page of the resource operations available for a provisioned
     * item.
     * 
     * @param id
     *            - Id of the CatalogResource
     * @param pageable
     *            - pagination controller
     */
    public Collection<ConsumerResourceOperation> getResourceActions(String id, Pageable pageable) {
        ConsumerResourceService service = getCafeResourceService();
        Collection<ConsumerResourceOperation> actions = null;
        try {
            // The service returns every available operation for the item. Paging is applied
            // locally by PaginationHelper afterwards.
            actions = service.getAvailableOperations(id);
        }
        catch (RestException re) {
            logger.error("Couldn't find available operations for id: " + id, re);
            throw new CloudClientException("vra.machine.not.found");
        }
        return PaginationHelper.getPage(actions, pageable.getPageNumber(), pageable.getPageSize());
    }

    /**
     * Loads the request form for an action on a resource and fills in element metadata. Null
     * checks come first, so a missing resource or action never reaches the catalog service.
     */
    private CafeFormView getCafeFormView(ConsumerResourceOperation action,
        CatalogResource resource, CafeFormView.FormOptions options) {
        if (resource == null) {
            throw new CloudClientException("vra.machine.not.found");
        }
        if (action == null) {
            throw new CloudClientException("vra.action.not.found");
        }
        ConsumerResourceService service = getCafeResourceService();
        String itemId = resource.getId();
        String actionId = action.getId();

        Form actionForm;
        try {
            actionForm = service.getRequestForm(itemId, actionId);
        }
        catch (HttpClientErrorException hceEx) {
            logger.error("Action cannot be performed from CloudClient: {}",
                hceEx.getLocalizedMessage());
            throw new CloudClientException("vra.machine.action.404.error", action.getName());
        }
        CafeFormProcessor formProcessor = new CafeFormProcessor(actionForm);
        ElementMetadataRequest metadataRequest = formProcessor.createMetadataRequest();

        // Metadata is fetched only when the form asks for it. Hidden fields are removed only in
        // this branch, so a form without a metadata request keeps its hidden fields even with
        // REMOVE_HIDDEN_FIELDS.
        if (metadataRequest != null) {
            ElementMetadataResponse metadataResponse =
                service.getRequestFormElementMetadata(itemId, actionId, metadataRequest);
            formProcessor.updateRequestForm(metadataResponse);
            if (options == CafeFormView.FormOptions.REMOVE_HIDDEN_FIELDS) {
                formProcessor.removeHiddenFields();
            }
        }
        return formProcessor.getFormView();
    }

    /**
     * Retrieve the details of an CafeResourceAction including metadata
     * 
     * @param action
     *            - CafeResourceOperation
     * @param resource
     *            - represents the CloudMachine on which necessary actions need
     *            to be taken
     */
    public CafeFormView getResourceAction(ConsumerResourceOperation action,
        CatalogResource resource) {
        // Hidden fields are dropped for display. executeAction uses DEFAULT instead, so hidden
        // fields stay in the literal map it submits.
        return getCafeFormView(action, resource, CafeFormView.FormOptions.REMOVE_HIDDEN_FIELDS);
    }

    /**
     * Helper method to get ConsumerResourceOperation object based on id/name of
     * resource and action.
     * 
     * @param catalogResourceId
     *            - Id of the CatalogResource on which the action will execute
     * @param catalogResourceActionId
     *            - Id of the ConsumerResourceOperation
     * @param catalogResourceActionName
     *            - Name of the ConsumerResourceOperation
     * @return the matching operation, or null if none matches
     */
    public ConsumerResourceOperation getActionByIdOrNameBasedOnCatalogResourceId(
        String catalogResourceId, String catalogResourceActionId, String catalogResourceActionName) {
        ConsumerResourceService service = getCafeResourceService();

        // Unlike getResourceActions, a RestException here is not translated and reaches the
        // caller.
        Collection<ConsumerResourceOperation> operations =
            service.getAvailableOperations(catalogResourceId);
        ConsumerResourceOperation consumerResourceOperation = null;

        // The first operation matching either test wins. A case-insensitive name match on an
        // earlier operation beats an exact id match on a later one.
        for (ConsumerResourceOperation operation : operations) {
            if (StringUtils.equalsIgnoreCase(catalogResourceActionName, operation.getName())
                || StringUtils.equals(catalogResourceActionId, operation.getId())) {
                consumerResourceOperation = operation;
                break;
            }
            logger.debug("Action {} != {}", catalogResourceActionName, operation.getName());

        }

        return consumerResourceOperation;
    }

    /**
     * Executes the provided operation on the given machine.
     * 
     * @param vm
     * @param catalogResource
     * @param consumerResourceOperation
     * @param description
     * @param reason
     * @param properties
     * @param powerActionSelector
     * @return the Request ID of the executed request
     */
    public String executeAction(CloudMachineView vm, CatalogResource catalogResource,
        ConsumerResourceOperation consumerResourceOperation, String description, String reason,
        String properties, PowerActionSelector powerActionSelector) {
        // Order matters: inputs are validated, the action is resolved against the resource's live
        // operations, the form is loaded, request data is populated, then the request is
        // submitted.
        if (logger.isDebugEnabled()) {
            logger.debug("Entering executeAction");
            logger.debug("vm: {}", vm);
            logger.debug("catalogResource: {}", catalogResource);
            logger.debug("consumerResourceOperation: {}", consumerResourceOperation);
            logger.debug("description: {}", description);
            logger.debug("reason: {}", reason);
            logger.debug("properties: {}", properties);
            logger.debug("powerActionSelector: {}", powerActionSelector);
        }

        if (catalogResource == null) {
            throw new CloudClientException("vra.machine.not.found");
        }
        if (consumerResourceOperation == null) {
            throw new CloudClientException("vra.action.not.found");
        }
        // A missing vm is built from the catalog resource, so the mapper context always receives a
        // non-null machine view.
        if (vm == null) {
            vm = new CloudMachineView();
            vm.setCatalogResource(catalogResource);
        }
        String catalogResourceId = catalogResource.getId();
        String catalogResourceActionId = consumerResourceOperation.getId();
        String catalogResourceActionName = consumerResourceOperation.getName();

        // The caller's action is matched again, by id or name, against the operations currently
        // available on the resource. Only that resolved action's id is submitted.
        ConsumerResourceOperation actionToExecute =
            getActionByIdOrNameBasedOnCatalogResourceId(catalogResourceId, catalogResourceActionId,
                catalogResourceActionName);

        if (actionToExecute == null) {
            throw new CloudClientException(Message.Instance.get("vra.action.not.found",
                new Object[] {catalogResourceActionName}));
        }
        // Rejected by exact, case-sensitive name of the resolved action (the given one may carry
        // only the typed ID), before its form is fetched.
        if (actionToExecute.getName().equals("Change Security")) {
            throw new CloudClientException("vra.deployment.action.unsupported",
                actionToExecute.getName());
        }

        // literalMap comes from this form view and is the map submitted in the request. The mapper
        // receives the same formView through its context.
        CafeFormView formView =
            getCafeFormView(actionToExecute, catalogResource, CafeFormView.FormOptions.DEFAULT);
        LiteralMap literalMap = formView.getLiteralMap();

        logger.debug("Populating request data...");
        // Scale In and Scale Out need properties. The check runs after the form fetch, and names
        // of the resolved action are compared exactly.
        if ((actionToExecute.getName().equals("Scale In") || actionToExecute
            .getName().equals("Scale Out")) && (properties == null)) {
            throw new CloudClientException("vra.invalid.property");
        }

        // if the actionRequestMapper can handle this operation, have it populate
        // the literal map
        if (actionRequestMapper.canMapAction(actionToExecute)) {
            ActionRequestContext context =
                new ActionRequestContext(actionToExecute, vm, properties, reason,
                    powerActionSelector, formView);
            actionRequestMapper.populateActionDataMap(context);
        }

        logger.debug("Populated request data. Now Creating resource action request..");

        // Now create the ResourceActionRequest
        ResourceActionRequest actionRequest = new ResourceActionRequest();
        actionRequest.setResourceRef(new LabelledReference(catalogResourceId));
        actionRequest.setResourceActionRef(new LabelledReference(actionToExecute.getId()));
        actionRequest.setOrganization(catalogResource.getOrganization());
        actionRequest.setReasons(reason);
        actionRequest.setDescription(description);
        actionRequest.setState(RequestState.SUBMITTED);
        actionRequest.setRequestData(literalMap);

        // A JSON conversion failure is only logged. It never stops the submission.
        if (logger.isDebugEnabled()) {
            try {
                logger.debug("actionRequest={}", JsonHelper.getJson(actionRequest));
            }
            catch (Exception ignore) {
                logger.warn("Error converting actionRequest to JSON", ignore);
            }
        }
        // createRequest returns only the request URI. A second call fetches the request to read
        // its id.
        ConsumerRequestService requestService = getCafeRequestService();
        URI actionRequestURI = requestService.createRequest(actionRequest);

        logger.debug("Submitted the request: {}. Exiting executeAction", actionRequestURI);

        // Now return the request id
        Request submittedRequest = requestService.getRequest(actionRequestURI);
        String methodOutput = submittedRequest.getId();

        return methodOutput;
    }

    /**
     * Paging is passed to the admin operation service, not applied locally.
     */
    public Collection<ResourceOperation> getResourceOperations(Pageable pageable) {
        AdminResourceOperationService adminActionService = getAdminResourceOperationService();
        Collection<ResourceOperation> operations =
            adminActionService.findResourceOperations(pageable);
        return operations;
    }

    /**
     * When the action's id equals its name, looks the action up again among the
     * operations available for the item; otherwise returns the action as is.
     * 
     * @param action
     * @param item
     * @return the resolved action
     */
    public ConsumerResourceOperation validateAndReturnAction(ConsumerResourceOperation action,
        CatalogResource item) {
        // An action whose id equals its name (case-insensitive) is looked up again by id or name
        // on the item. The result is null if nothing matches. A null action or item throws here.
        String actionName = action.getName();
        String actionId = action.getId();
        action =
            StringUtils.equalsIgnoreCase(actionId, actionName) ? getActionByIdOrNameBasedOnCatalogResourceId(
                item.getId(), actionId, actionName) : action;

        return action;
    }
}
