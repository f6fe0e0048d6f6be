/*
 * Wraps one logged-in session against the catalog, authentication, authorization, notification,
 * approval, work-item, composition and component-registry REST services, plus the IaaS WAPI, which
 * is reached over HTTP through RestHelper. An instance is kept in SessionInfo and fetched by
 * GetCafeInterface, and the AuthenticateUser overloads store the OAuth2 token in auth and record
 * the user name as a session property. Most service methods get a fresh RestClient from
 * getClientByEndpointType, which checks the certificate of the session's server first, then wrap
 * it in a service stub for a single call. WAPI and repository base URLs are taken from the
 * constructor or derived lazily from the IaaS endpoint in the component registry. Several lookups
 * fetch a maximum-sized page and filter it in memory.
 */
package com.vmware.cloudclient.plugins.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.jayway.jsonpath.JsonPath;
import com.vmware.cafe.consumer.ConsumerService;
import com.vmware.cloudclient.core.authentication.PersistedVraCloudClientSession;
import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.core.output.IgnorableWapiPropertiesMixin;
import com.vmware.cloudclient.domain.Action;
import com.vmware.cloudclient.domain.AddRemove;
import com.vmware.cloudclient.domain.ApproveReject;
import com.vmware.cloudclient.domain.BlueprintView;
import com.vmware.cloudclient.domain.CatalogProperty;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.domain.Roles;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.exception.VcacRestServiceException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.vcac.approvals.rest.stubs.ApprovalPolicy;
import com.vmware.vcac.approvals.rest.stubs.ApprovalPolicyState;
import com.vmware.vcac.authentication.rest.client.service.IdentityStoreClientService;
import com.vmware.vcac.authentication.rest.client.service.SubtenantService;
import com.vmware.vcac.authentication.rest.client.service.TenantService;
import com.vmware.vcac.authentication.rest.client.service.impl.IdentityStoreClientServiceImpl;
import com.vmware.vcac.authentication.rest.stubs.IdentityStore;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.authentication.rest.stubs.SubtenantRole;
import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.authorization.rest.client.service.PrincipalService;
import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.catalog.provider.rest.client.service.impl.IconService;
import com.vmware.vcac.catalog.provider.rest.client.service.impl.ResourceService;
import com.vmware.vcac.catalog.provider.rest.client.service.impl.ServiceService;
import com.vmware.vcac.catalog.rest.client.service.impl.AdminCatalogItemService;
import com.vmware.vcac.catalog.rest.client.service.impl.AdminResourceOperationService;
import com.vmware.vcac.catalog.rest.client.service.impl.ConsumerCatalogItemService;
import com.vmware.vcac.catalog.rest.client.service.impl.ConsumerEntitledCatalogItemService;
import com.vmware.vcac.catalog.rest.client.service.impl.ConsumerRequestService;
import com.vmware.vcac.catalog.rest.client.service.impl.ConsumerResourceService;
import com.vmware.vcac.catalog.rest.client.service.impl.EntitlementService;
import com.vmware.vcac.catalog.rest.stubs.CatalogItem;
import com.vmware.vcac.catalog.rest.stubs.CatalogOrganizationReference;
import com.vmware.vcac.catalog.rest.stubs.CatalogPrincipal;
import com.vmware.vcac.catalog.rest.stubs.ConsumerEntitledCatalogItem;
import com.vmware.vcac.catalog.rest.stubs.Entitlement;
import com.vmware.vcac.catalog.rest.stubs.ProviderResource;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.catalog.rest.stubs.ResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.Service;
import com.vmware.vcac.catalog.rest.stubs.Status;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.composition.rest.client.service.CompositeBlueprintService;
import com.vmware.vcac.composition.rest.stubs.CompositeBlueprint;
import com.vmware.vcac.core.approvals.rest.client.service.impl.ApprovalPolicyServiceImpl;
import com.vmware.vcac.core.componentregistry.rest.client.RestClientEndPointFactory;
import com.vmware.vcac.core.componentregistry.rest.client.service.EndpointService;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceLookup;
import com.vmware.vcac.core.workitem.rest.client.service.WorkItemService;
import com.vmware.vcac.notification.rest.client.service.NotificationProviderService;
import com.vmware.vcac.notification.rest.client.service.impl.NotificationProviderServiceImpl;
import com.vmware.vcac.notification.rest.stubs.EmailNotificationProvider;
import com.vmware.vcac.notification.rest.stubs.NotificationProvider;
import com.vmware.vcac.platform.content.facets.Constraint;
import com.vmware.vcac.platform.content.facets.MandatoryConstraint;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.fields.PermissibleValue;
import com.vmware.vcac.platform.content.fields.PermissibleValueList;
import com.vmware.vcac.platform.content.fields.StaticPermissibleValueList;
import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.content.layout.LayoutCell;
import com.vmware.vcac.platform.content.layout.LayoutPage;
import com.vmware.vcac.platform.content.layout.LayoutRow;
import com.vmware.vcac.platform.content.layout.LayoutSection;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.content.literals.LiteralUtil;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.authentication.oauth2.OAuth2AccessTokenAuthentication;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.rest.data.PrincipalId;
import com.vmware.vcac.platform.rest.data.PrincipalType;
import com.vmware.vcac.platform.rest.jackson.jaxb.JsonHelper;
import com.vmware.vcac.platform.security.SslCertificateTrust;
import com.vmware.vcac.workitem.rest.stubs.WorkItem;
import com.vmware.vcac.workitem.rest.stubs.WorkItemAction;
import com.vmware.vcac.workitem.rest.stubs.WorkItemActionComplete;

import dynamicops.api.model.CustomPropertyInputModel;
import dynamicops.api.model.DiskViewModel;
import dynamicops.api.model.NetworkViewModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.util.Assert;

/**
 * Helper for calling the vRealize Automation CAFE services and the IaaS WAPI.
 */
public class CafeEndpointHelper {
    private static final Logger logger = LoggerFactory.getLogger(CafeEndpointHelper.class);

    /**
     * Shared Jackson mapper for WAPI JSON, set up once by the static block below and used by
     * getVMFromJson to turn WAPI machine records into CloudMachineView objects.
     */
    public static final ObjectMapper WAPI_MAPPER = new ObjectMapper();

    static {
        // Writes dates as text rather than numeric epoch timestamps when this mapper serializes.
        WAPI_MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // Maps Java property names to PascalCase JSON names in both directions, so a bean property
        // name pairs with the JSON key Name.
        WAPI_MAPPER.setPropertyNamingStrategy(PropertyNamingStrategy.PascalCaseStrategy.PASCAL_CASE_TO_CAMEL_CASE);
        // The mixin is attached to each of the three WAPI view models, so whatever it declares
        // about which properties to ignore applies to disks, networks and custom property inputs
        // alike.
        WAPI_MAPPER.addMixInAnnotations(DiskViewModel.class, IgnorableWapiPropertiesMixin.class);
        WAPI_MAPPER.addMixInAnnotations(NetworkViewModel.class, IgnorableWapiPropertiesMixin.class);
        WAPI_MAPPER.addMixInAnnotations(CustomPropertyInputModel.class, IgnorableWapiPropertiesMixin.class);
    }

    /**
     * Catalog item type labels matched case-insensitively by the Is*CatalogItem checks against
     * getCatalogItemTypeRef().getLabel().
     */
    public static final String CATALOG_TYPE_APPD = "DEPLOYMENT_PROFILE";
    public static final String CATALOG_TYPE_XAAS = "Advanced Service Blueprint";
    public static final String CATALOG_TYPE_IAAS_VIRTUAL = "Virtual Machine";
    public static final String CATALOG_TYPE_IAAS_CLOUD = "Cloud Machine";
    public static final String CATALOG_TYPE_IAAS_MULTIMACHINE = "Multi-Machine Service";
    public static final String CATALOG_TYPE_COMPOSITE_BLUEPRINT = "Composite Blueprint";
    /**
     * Resource type label matched by IsIaasItem against a resource's type reference.
     */
    public static final String ITEM_TYPE_IAAS = "Infrastructure.Virtual";
    /**
     * Shortcut property keys; each is a plain string constant, and several of them are gathered in
     * INTEGER_PROPERTIES below.
     */
    public static final String SHORTCUT_MEMORY = "MemoryMb";
    public static final String SHORTCUT_CPU = "Cpu";
    public static final String SHORTCUT_LEASE_DAYS = "LeaseDays";
    public static final String SHORTCUT_DESCRIPTION = "Description";
    public static final String SHORTCUT_DISK_GB = "DiskGb";
    public static final String SHORTCUT_MACHINE_NUMBER = "Number";
    public static final String SHORTCUT_ASSIGN_TO_USER = "AssignToUser";
    public static final String SHORTCUT_REASON = "Reason";
    public static final String SHORTCUT_BLUEPRINT_ID = "BlueprintId";
    public static final String SHORTCUT_TOTAL_STORAGE = "TotalStorageSize";
    public static final String SHORTCUT_NUMBER_OF_INSTANCES = "NumberOfInstances";
    /**
     * Groups seven of the shortcut keys above into one array; no method in this class reads it.
     */
    public static final String[] INTEGER_PROPERTIES = new String[]{SHORTCUT_MEMORY,
                                                                   SHORTCUT_CPU,
                                                                   SHORTCUT_DISK_GB,
                                                                   SHORTCUT_LEASE_DAYS,
                                                                   SHORTCUT_MACHINE_NUMBER,
                                                                   SHORTCUT_TOTAL_STORAGE,
                                                                   SHORTCUT_NUMBER_OF_INSTANCES};

    /**
     * WAPI base URL; null until GetWapiBaseUrl derives it from the IaaS host, unless the
     * constructor or setIaasWapiUrl supplied one.
     */
    private String iaasWapiUrl;
    /**
     * IaaS repository base URL; null until GetIaaSRepositoryUrl derives it, unless the constructor
     * supplied it.
     */
    private String iaasRepositoryUrl;
    /**
     * Endpoint type id that getIaasEndpoint looks for among the IaaS service endpoints in the
     * component registry.
     */
    private final String WAPI_ENDPOINT_TYPE = "com.vmware.csp.iaas.api";

    /**
     * Returns the instance stored in the session under CafeSSOSession; the cast means whatever
     * sits under that key must be this type or null.
     */
    public static CafeEndpointHelper GetCafeInterface() {
        return (CafeEndpointHelper) SessionInfo.GetSessionObject("CafeSSOSession");
    }

    public OAuth2AccessTokenAuthentication getAuth() {
        return auth;
    }

    /**
     * Reads the IaaS helper from the session under ODataIaaSSession rather than keeping a field,
     * so it reflects whatever the session holds at call time.
     */
    public IaaSHelper getIaasHelper() {
        return (IaaSHelper) SessionInfo.GetSessionObject("ODataIaaSSession");
    }

    public String cafeUrl;
    /**
     * OAuth2 token set by either AuthenticateUser overload; null until one of them succeeds.
     */
    private OAuth2AccessTokenAuthentication auth;
    /**
     * Client for the server that hands out RestClients and endpoint factories; every service call
     * in this class goes through it.
     */
    public ConsumerService consumerService;
    /**
     * HTTP helper used for the raw WAPI GET calls that return JSON strings.
     */
    public RestHelper restHelper;

    /**
     * Package-private no-argument constructor leaves every field null; paired with setIaasWapiUrl
     * it builds an instance without contacting the server or touching the truststore.
     */
    CafeEndpointHelper() {
        
    }
    
    /**
     * Lets package code preset the WAPI base URL so GetWapiBaseUrl skips the endpoint lookup.
     */
    void setIaasWapiUrl(String url) {
        iaasWapiUrl = url;
    }
    
    /**
     * Decides the certificate trust mode, normalizes the server URL to https and builds the
     * consumer service and RestHelper; the URL arguments may be null, in which case they are
     * derived later from the IaaS host.
     */
    public CafeEndpointHelper(String cafeServer, String iaasRepositoryUrl, String wapiUrl) {
        logger.debug("Authenticating with CafeEndpointHelper: [server={}]", cafeServer);

        // Self-signed certificates are rejected by default; the mode is only relaxed if the check
        // below succeeds.
        SslCertificateTrust trust = SslCertificateTrust.REJECT_SELF_SIGNED_CERTS;
        String host = SSLCertificateService.getDomain(cafeServer);
        logger.debug("[Domain name: {}]", host);
        // When checkAndAddSSLCertificate returns true for the host on port 443, the certificate is
        // counted as accepted and added to the truststore, and the consumer service is told to
        // always trust.
        if (SSLCertificateService.checkAndAddSSLCertificate("vRealize Automation", host, 443, true)) {
            logger.debug("Certificate is trusted, accepted by user and added to truststore");
            trust = SslCertificateTrust.ALWAYS_TRUST;
        }
        cafeUrl = cafeServer.startsWith("https://") ? cafeServer : "https://" + cafeServer;
        this.iaasWapiUrl = wapiUrl;
        this.iaasRepositoryUrl = iaasRepositoryUrl;
        // The consumer service gets the trust mode decided above, so the certificate check must
        // come before this line.
        this.consumerService = new ConsumerService(cafeUrl, trust);
        this.restHelper = new RestHelper();
    }

    /**
     * Shortcut for the catalog service client, which most catalog, request, resource and
     * entitlement methods use.
     */
    public RestClient getCatalogService() {
        return getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
    }

    /**
     * Builds a RestClient for one registry service type; the certificate check runs on every call,
     * so each service method pays it once per RestClient it creates.
     */
    public RestClient getClientByEndpointType(RegistryCatalog endpointType) {
        // The host checked here comes from the session property Cafe.Server, not from cafeUrl.
        String server = SessionInfo.GetSessionProperty("Cafe.Server");

        // Checks that the server on port 443 is certified before any client is handed out; the
        // debug line after it is reached only if this call returns normally.
        SSLCertificateService.isServerNotCertifiedException("vRealize Automation", server, 443, false);
        logger.debug("CafeEndpointHelper getClientByEndpointType: [Host {} is trusted, success!]", server);

        return this.consumerService.getRestClientByEndPointType(endpointType);
    }

    /**
     * Restores a login from a persisted session token; every failure, including an invalid token,
     * comes out as a login-failed CloudClientException naming the server, tenant and user.
     */
    public void AuthenticateUser(PersistedVraCloudClientSession session) throws MalformedURLException, CloudClientException {
        // Authenticate with the persisted access token
        try {
            // The cast assumes the consumer service returns OAuth2 token authentication for a
            // token login; if it does not, the ClassCastException is caught below and reported as
            // a login failure.
            this.auth = (OAuth2AccessTokenAuthentication) this.consumerService.authenticateWithToken(session.getCafeAccessToken());

            //Adding User Name to the session Properties
            SessionInfo.SetSessionProperty("Cafe.User", session.getCafeUser());

            // A token that was accepted but is no longer valid is rejected; the exception thrown
            // for it is caught by the handler below and wrapped as the login-failed message with
            // the session key as its cause.
            boolean isAuthValid = this.auth.isValid();
            logger.info("Created auth from persisted session [auth={}] [isValid={}]", this.auth, isAuthValid);
            if (!isAuthValid) {
                logger.warn(Message.Instance.get("session.invalid"));
                throw new CloudClientException("session.invalid");
            }
        } catch (Exception e) {
            String msg = Message.Instance.get("vra.login.failed", session.getVraServer(), session.getTenant(), session.getCafeUser());
            throw new CloudClientException(msg, e);
        }

    }

    /**
     * Logs in with tenant, user and password and keeps the OAuth2 token; only OAuth2 access token
     * authentication is accepted.
     */
    public void AuthenticateUser(String tenant, String user, String password) throws MalformedURLException, CloudClientException {
        // A null or empty tenant falls back to vsphere.local, and that default also appears in the
        // failure message.
        if (tenant == null || tenant.length() == 0) {
            tenant = "vsphere.local";
        }
        try {


            // Any exception from the login call itself is reported below as vra.login.failed with
            // the server, tenant and user.
            Authentication authentication = this.consumerService.authenticate(tenant, user, password);
            if (!(authentication instanceof OAuth2AccessTokenAuthentication)) {
                // only OAuth2 access token authentication is supported
                throw new CloudClientException("vra.login.auth.method.unsupported");
            }

            this.auth = (OAuth2AccessTokenAuthentication) authentication;

            //Adding User Name to the session Properties
            SessionInfo.SetSessionProperty("Cafe.User", user);

        } catch (CloudClientException cce) {
            // CloudClientException is rethrown unchanged so the unsupported-method key is not
            // replaced by the generic login failure.
            throw cce;
        } catch (Exception ex) {
            // The server in the message is read from the Cafe.Server session property, not from
            // cafeUrl.
            String msg = Message.Instance.get("vra.login.failed", SessionInfo.GetSessionProperty("Cafe.Server"), tenant, user);
            throw new CloudClientException(msg, ex);
        }
    }

    /**
     * Expands each entitled catalog item into one CatalogItem per entitled organization, so an
     * item entitled to two business groups yields two items that differ only in subtenant label
     * and ref.
     */
    public Collection<CatalogItem> getCatalogItems(Pageable pageable) {

        Collection<ConsumerEntitledCatalogItem> entitledCatalogItems = getConsumerEntitledCatalogItems(pageable);
        Collection<CatalogItem> allCatalogItems = new ArrayList<>(entitledCatalogItems.size());
        for (ConsumerEntitledCatalogItem eci : entitledCatalogItems) {
            CatalogItem catalogItem = eci.getCatalogItem();
            CatalogOrganizationReference catalogOrgRef = catalogItem.getOrganization();
            List<CatalogOrganizationReference> entitledOrgs = eci.getEntitledOrganizations();
            // An entitled item with an empty entitled-organizations list contributes nothing to
            // the result.
            for (CatalogOrganizationReference entitledOrg : entitledOrgs) {
                CatalogItem newCatalogItem = new CatalogItem();
                CatalogOrganizationReference newCatalogOrgRef = new CatalogOrganizationReference();
                try {
                    // BeanUtils copies property values into the fresh objects, so each copy can
                    // get its own organization without changing the item returned by the service.
                    BeanUtils.copyProperties(newCatalogItem, catalogItem);
                    BeanUtils.copyProperties(newCatalogOrgRef, catalogOrgRef);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    logger.error("Error in collecting entitled catalog items:" + e.getMessage());
                    throw new IllegalStateException(Message.Instance.get("vra.unexpected.exception"), e);
                }
                // Only the subtenant label and ref are taken from the entitled organization; the
                // tenant and the other organization fields stay as copied from the item's own
                // organization.
                newCatalogOrgRef.setSubtenantLabel(entitledOrg.getSubtenantLabel());
                newCatalogOrgRef.setSubtenantRef(entitledOrg.getSubtenantRef());
                newCatalogItem.setOrganization(newCatalogOrgRef);
                allCatalogItems.add(newCatalogItem);
            }
        }
        return allCatalogItems;
    }

    /**
     * Returns only the content of the one page requested; items on other pages are not fetched.
     */
    public Collection<ConsumerEntitledCatalogItem> getConsumerEntitledCatalogItems(Pageable pageable) {
        ConsumerEntitledCatalogItemService entitledCatalogItemService = new ConsumerEntitledCatalogItemService(getCatalogService());
        PagedResources<ConsumerEntitledCatalogItem> pagedEntitledCatalogItems = entitledCatalogItemService.getEntitledCatalogItems(pageable);
        return pagedEntitledCatalogItems.getContent();
    }

    /**
     * Admin query for catalog items not associated with any service, one page only.
     */
    public Collection<CatalogItem> getUnassignedCatalogs(Pageable pageable) {
        final RestClient restClient = this.getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        final AdminCatalogItemService adminCatalogItemService = new AdminCatalogItemService(restClient);
        return adminCatalogItemService.getCatalogItemsNotAssociatedWithAnyService(pageable).getContent();
    }

    /**
     * Fetches the request form for an item in the context of its organization's subtenant, so the
     * item must carry an organization.
     */
    public Form GetXaasRequestForm(CatalogItem catalogItem) {

        ConsumerCatalogItemService catalogItemService = new ConsumerCatalogItemService(getCatalogService());
        Form form = catalogItemService.getRequestFormForCatalogItem(catalogItem.getId(), catalogItem.getOrganization().getSubtenantRef());

        return form;
    }

    /**
     * Queries WAPI Machines by specificId and returns the raw JSON body from RestHelper, which
     * getVMFromID hands to getVMFromJson.
     */
    public String GetMachineFromWapi(String MachineId) {
        String wapiUrl = String.format("%s/Machines/?specificId=%s", GetWapiBaseUrl(), MachineId);
        return this.restHelper.SSOHttpClient(wapiUrl, "GET", null);
    }

    /**
     * Finds a machine by exact name through a WAPI OData filter and maps the first hit to
     * CloudMachineView.
     */
    public CloudMachineView getVMFromName(String machineName) {

        // The name is inserted between single quotes into the filter, so machine name m yields
        // $filter=Name+eq+'m' on the Machines path.
        String wapiUrl = String.format("%s/Machines/?$filter=Name+eq+'%s'", GetWapiBaseUrl(), machineName);
        CloudMachineView vm = null;
   
        try {
            String json = this.restHelper.SSOHttpClient(wapiUrl, "GET", null);
            // Takes only the first element of Items; when several machines share the name the rest
            // are ignored, and when none match the failure is caught below.
            Map<?, ?> machineMap = JsonPath.read(json, "$.Items[0]");
            String machineJson = JsonHelper.getJson(machineMap);
            vm = getVMFromJson(machineName, machineJson);
        } catch (Exception ex) {
            logger.error("Error trying to get CloudMachineView for name: " + machineName, ex);
            // Any failure in the request, JSON path read or mapping becomes vra.machine.not.found;
            // the original exception is logged but not chained.
            throw new CloudClientException("vra.machine.not.found");
        }

           return vm;
    }
    
    /**
     * Maps one machine JSON object with WAPI_MAPPER; empty input or the literal text null means
     * the machine is gone and yields null instead of an error.
     */
    private CloudMachineView getVMFromJson(String idOrName, String machineJson) {
        // Both cases return null here, so callers of getVMFromID must handle null.
        if (StringUtils.isEmpty(machineJson) || "null".equals(machineJson)) {
            logger.debug("Machine with ID or Name {} is no more available, may be recently deleted", idOrName);
            return null;
        }
        CloudMachineView vm = null;
        try {
            vm = WAPI_MAPPER.readValue(machineJson, CloudMachineView.class);
        }
        catch (IOException e) {
            logger.error("Error reading CloudMachineView JSON. machineJson:\n" + machineJson, e);
            throw new CloudClientException("vra.iaas.error.getting.vm", e, idOrName);
        }
        
        return vm;
    }
    
    /**
     * Looks a machine up by its WAPI id; returns null when WAPI sends back an empty body or null.
     */
    public CloudMachineView getVMFromID(String machineID) {
        String machineJson = GetMachineFromWapi(machineID);
        return getVMFromJson(machineID, machineJson);
    }

    /**
     * Reads the IaaS blueprint behind a catalog item from WAPI; the item's provider binding id is
     * used as the blueprint id in the path.
     */
    public BlueprintView GetIaaSBlueprint(CatalogItem catalogItem) {
        String blueprintId = catalogItem.getProviderBinding().getBindingId();
        String wapiUrl = String.format("%s/Blueprints/%s", GetWapiBaseUrl(), blueprintId);
        String jsonResult = this.restHelper.SSOHttpClient(wapiUrl, "GET", null);
        // A null or empty WAPI reply is reported with the IaaS host name, which triggers another
        // endpoint lookup through GetIaaSHost.
        if (jsonResult == null || jsonResult.isEmpty())
            throw new VcacRestServiceException("vra.login.invalid.iaas.response", GetIaaSHost());
        
        JsonResponse jsonHelper = new JsonResponse();
        return jsonHelper.GetBlueprint(jsonResult);
    }

    /**
     * Direct admin lookup by id, with no entitlement or business group filtering.
     */
    public CatalogItem getCatalogItemById(String id) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);

        AdminCatalogItemService svc = new AdminCatalogItemService(restClient);
        return svc.getCatalogItem(id);
    }

    /**
     * Resolves an item by id or name among entitled items, optionally limited to a business group,
     * and falls back to an admin lookup by id.
     */
    public CatalogItem GetCatalogItemById(String id, String subTenantId) {
        // Uses the flattened list, so an item entitled to several business groups is checked once
        // per group.
        Collection<CatalogItem> catalogs = getCatalogItems(RestClient.MAX_PAGE);
        for (CatalogItem ci : catalogs) {
            // id matches either the item id or its name, ignoring case; when subTenantId is given
            // it must match the subtenant ref or label, also ignoring case, and the first hit is
            // returned.
            if (ci.getId().equalsIgnoreCase(id) || ci.getName().equalsIgnoreCase(id)) {
                if (subTenantId == null || subTenantId.length() == 0
                     || ci.getOrganization().getSubtenantRef().equalsIgnoreCase(subTenantId) 
                     || ci.getOrganization().getSubtenantLabel().equalsIgnoreCase(subTenantId)) {
                     return ci;
                }
            }
        }
        // Reached when no entitled copy matched; here id is treated only as an id, so a name that
        // had no entitled match is passed on to the admin lookup as an id.
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);

        AdminCatalogItemService svc = new AdminCatalogItemService(restClient);
        return svc.getCatalogItem(id);
    }

    /**
     * True only for the AppD type label; such items are also reported true by IsXaasCatalogItem.
     */
    public Boolean IsAppDCatalogItem(CatalogItem catalogItem) {
        return catalogItem.getCatalogItemTypeRef().getLabel().equalsIgnoreCase(CATALOG_TYPE_APPD);
    }

    /**
     * True for the XaaS label and for the AppD label alike.
     */
    public Boolean IsXaasCatalogItem(CatalogItem catalogItem) {
        return catalogItem.getCatalogItemTypeRef().getLabel().equalsIgnoreCase(CATALOG_TYPE_XAAS) ||
                catalogItem.getCatalogItemTypeRef().getLabel().equalsIgnoreCase(CATALOG_TYPE_APPD);
    }

    public Boolean IsCompositeBlueprintCatalogItem(CatalogItem catalogItem) {
        return catalogItem.getCatalogItemTypeRef().getLabel().equalsIgnoreCase(CATALOG_TYPE_COMPOSITE_BLUEPRINT);
    }

    /**
     * True for any of the three IaaS labels: virtual, cloud or multi-machine.
     */
    public Boolean IsIaasCatalogItem(CatalogItem catalogItem) {
        return catalogItem.getCatalogItemTypeRef().getLabel().equalsIgnoreCase(CATALOG_TYPE_IAAS_VIRTUAL) ||
                catalogItem.getCatalogItemTypeRef().getLabel().equalsIgnoreCase(CATALOG_TYPE_IAAS_CLOUD) ||
                catalogItem.getCatalogItemTypeRef().getLabel().equalsIgnoreCase(CATALOG_TYPE_IAAS_MULTIMACHINE);
    }

    /**
     * Checks the resource type label of a provisioned resource, not of a catalog item.
     */
    public Boolean IsIaasItem(CatalogResource item) {
        return item.getResourceTypeRef().getLabel().equalsIgnoreCase(ITEM_TYPE_IAAS);
    }


    /***
     * Retrieves all requests, optionally filtered by id, state and creation/completion dates.
     ***/
    public Collection<Request> GetRequestsByFilter(String id, String state, Date from, Date to) {
        // Starts from the id and state filtering of GetRequests, then applies the date window
        // below to each request.
        Collection<Request> requests = GetRequests(id, state);
        Collection<Request> result = new ArrayList<Request>();

        for (Request cir : requests) {

            // A request with no completion date is treated as completed at its creation date, and
            // the request object itself is changed so the to check has a date to compare.
            if (cir.getDateCompleted() == null)
                cir.setDateCompleted(cir.getDateCreated());

            // Without a from date every request is added first; with one, a request is added only
            // if created after from, so a request created exactly at from is left out.
            if (from == null && to == null)
                result.add(cir);
            else if (from == null)
                result.add(cir);

            if (from != null) {
                if (cir.getDateCreated().after(from))
                    result.add(cir);
            }

            // A request completed after to is then removed again; for example, created on the 2nd
            // and completed on the 5th, with from on the 1st and to on the 4th, it is added by the
            // from check and removed here.
            if (to != null) {
                if (cir.getDateCompleted().after(to))
                    result.remove(cir);
            }
        }

        return result;
    }

    /**
     * Filters the full request list first and then pages it in memory through PaginationHelper, so
     * page and pageSize apply to the filtered result, not to the server query.
     */
    public Collection<Request> GetRequestsByFilter(String id, String state, Date from, Date to, int page, int pageSize) {
        Collection<Request> requests = GetRequestsByFilter(id, state, from, to);
        Collection<Request> result = PaginationHelper.getPage(requests, page, pageSize);
 
        return result;
    }

    /**
     * Filters every request by state and id in memory; null state means any state and null id
     * means any id.
     */
    public Collection<Request> GetRequests(String id, String state) {

        // Turning null into an empty string lets the single isEmpty test below choose between the
        // two branches.
        state = (state == null) ? "" : state;
        Collection<Request> requests = GetRequests();
        Iterator<Request> allRequests = requests.iterator();
        Collection<Request> result = new ArrayList<Request>();

        while (allRequests.hasNext()) {
            Request r = allRequests.next();
            if (!state.isEmpty()) {
                // State is a case-insensitive substring test on the enum name, so a partial word
                // matches every state whose name contains it.
                if (StringUtils.containsIgnoreCase(r.getState().name(), state)) {
                    // Within a matching state, id must equal the request id ignoring case, or be
                    // null to accept all.
                    if (id != null && StringUtils.equalsIgnoreCase(r.getId(), id)) {
                        result.add(r);
                    } else if (id == null) {
                        result.add(r);
                    }
                }
            } else {
                // Same id rule when no state is given; the continue only skips to the next
                // request.
                if (id == null || StringUtils.equalsIgnoreCase(r.getId(), id)) {
                    result.add(r);
                } else {
                    continue;
                }
            }

        }

        return result;
    }

    /**
     * Fetches a single maximum-size page of requests; requests beyond that page are not seen by
     * the filters above.
     */
    public Collection<Request> GetRequests() {
        ConsumerRequestService requestService = new ConsumerRequestService(getCatalogService());
        return requestService.getRequests(RestClient.MAX_PAGE).getContent();
    }

    /**
     * Reads one request by id from the consumer request service.
     */
    public Request GetRequestById(String id) {
        ConsumerRequestService requestService = new ConsumerRequestService(getCatalogService());
        return requestService.getRequest(id);
    }


    /**
     * Admin listing of resource operations limited to a single maximum-size page; the overload
     * below takes the page from the caller.
     */
    public Collection<ResourceOperation> GetResourceOperations() {
        AdminResourceOperationService svc = new AdminResourceOperationService(getCatalogService());
        return svc.findResourceOperations(RestClient.MAX_PAGE);
    }

    public Collection<ResourceOperation> GetResourceOperations(Pageable pageable) {
        AdminResourceOperationService svc = new AdminResourceOperationService(getCatalogService());
        return svc.findResourceOperations(pageable);
    }

    /**
     * Reads a request through its URI instead of its id.
     */
    public Request GetRequestByUri(URI uri) {
        ConsumerRequestService requestService = new ConsumerRequestService(getCatalogService());
        return requestService.getRequest(uri);
    }

    /**
     * Lists consumer resources for one page; both boolean flags passed to getResourcesList are
     * false.
     */
    public Collection<CatalogResource> GetItems(Pageable pageable) {
        ConsumerResourceService resourceService = new ConsumerResourceService(getCatalogService());
        return resourceService.getResourcesList(false, false, pageable);
    }

    public Collection<CatalogResource> GetItems() {
        ConsumerResourceService resourceService = new ConsumerResourceService(getCatalogService());
        return resourceService.getResourcesList(false, false, RestClient.MAX_PAGE);
    }

    public CatalogResource getCatalogResource(String id) {
        ConsumerResourceService resourceService = new ConsumerResourceService(getCatalogService());
        return resourceService.getResource(id);
    }

    /**
     * Wraps the value in single quotes so it is sent as an OData string literal; key request/id
     * with value r gives an equality filter on 'r'.
     */
    public FilterParam createEqualFilter(String key, String value) {
        return FilterParam.equal(key, "'" + value + "'");
    }

    /**
     * Finds resources created by one request through an OData filter on request/id; surrounding
     * whitespace is trimmed from the id first.
     */
    public Collection<CatalogResource> getCatalogResourcesByRequestId(String requestId) {
        try {
            ConsumerResourceService resourceService = new ConsumerResourceService(getCatalogService());
            return resourceService.getResourcesList(
                    false,
                    false,
                    PageOdataRequest.page(
                            OdataQuery.query().addFilter(createEqualFilter("request/id", requestId.trim()))));
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            // The exception is logged and rethrown unchanged, so callers still see the original
            // type.
            throw e;
        }
    }

	/**
	 * Same filter pattern as above, on the business group id path organization/subTenant/id, with
	 * the id trimmed.
	 */
	public Collection<CatalogResource> getCatalogResourcesByBusinessGroupId(String businessGroupId) {
		ConsumerResourceService resourceService = new ConsumerResourceService(getCatalogService());
		return resourceService.getResourcesList(
				false, 
				false,
				PageOdataRequest.page(
						OdataQuery.query()
								  .addFilter(createEqualFilter("organization/subTenant/id", 
										  					   businessGroupId.trim()))));
	}

    /**
     * Returns every resource whose name or id contains the text, ignoring case.
     */
    public Collection<CatalogResource> GetItems(String name) {
        return GetItems(name, false);
    }

    /**
     * Returns the first resource whose name or id contains the text, or null when none does.
     */
    public CatalogResource GetItem(String name) {
        Collection<CatalogResource> crList = GetItems(name, true);
        Iterator<CatalogResource> it = crList.iterator();
        if (it.hasNext())
            return it.next();

        return null;
    }

    /**
     * Returns the first resource provisioned by the request at the URI, or null when it
     * provisioned none.
     */
    public CatalogResource GetItemByUri(URI requestURI) {
        ConsumerRequestService requestService = new ConsumerRequestService(getCatalogService());
        // Only one maximum-size page of provisioned resources is read, and only its first entry is
        // used.
        Page<CatalogResource> resourcesList = requestService.getResourcesProvisionedByRequest(requestURI, RestClient.MAX_PAGE);
        Iterator<CatalogResource> resource = resourcesList.getContent().iterator();
        if (resource.hasNext())
            return resource.next();

        return null;
    }

    /**
     * Sends the whole catalog item to the admin update, so every field on the object is written
     * back.
     */
    public void UpdateCatalogItem(CatalogItem cItem) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        AdminCatalogItemService svc = new AdminCatalogItemService(restClient);
        svc.updateCatalogItem(cItem);
    }

    /**
     * Works through the provider-side resource service, keyed by the resource id and its provider
     * binding id.
     */
    public void UpdateCatalogResourceName(CatalogResource resource) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        ResourceService resourceService = new ResourceService(restClient);
        // Reads the provider record for the resource and submits it through createOrUpdateResource
        // under the same binding id; the CatalogResource passed in supplies only these two ids.
        ProviderResource pr = resourceService.getResource(resource.getId(), resource.getProviderBinding().getBindingId());
        resourceService.createOrUpdateResource(resource.getProviderBinding().getBindingId(), pr);
    }

    /**
     * Uploads an image file as the item's icon, points the item's icon id at it and saves the
     * item.
     */
    public void UploadIcon(CatalogItem catalogItem, String fileName, String media, String tenant, String subTenant) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        IconService iconService = new IconService(restClient);
        // getIconFromFile returns null when the file is missing or unreadable, which becomes an
        // error naming the file.
        byte[] data = getIconFromFile(fileName);
        if (data == null) {
            throw new CloudClientException(Message.Instance.get("vra.failed.to.create.icon.instance.from.file") + " " + fileName);
        }
        iconService.createOrUpdateIcon(catalogItem.getId(), media, tenant, subTenant, data);
        // The icon is stored under the catalog item's own id, so the icon id is set to that same
        // id before the item update writes it.
        catalogItem.setIconId(catalogItem.getId());
        UpdateCatalogItem(catalogItem);
    }

    /**
     * Reads a whole file into memory; a missing or unreadable file is logged and yields null
     * rather than an exception.
     */
    public static byte[] getIconFromFile(String fileName) {
        byte[] data = null;
        try {
            InputStream imageInput;

            imageInput = new FileInputStream(fileName);
            // IOUtils reads the stream to the end; on success the stream is closed on the next
            // line.
            data = IOUtils.toByteArray(imageInput);
            imageInput.close();
        } catch (FileNotFoundException e) {
            logger.error(e.getLocalizedMessage(), e);
        } catch (IOException e) {
            logger.error(e.getLocalizedMessage(), e);
        }
        return data;
    }

    /**
     * Marked unused because no method in this class calls it.
     */
    @SuppressWarnings("unused")
    private void addDefaultRequestPropertyIfNotExist(Set<CatalogProperty> existingProps, String key, String value, String type) {
        CatalogProperty newProperty = new CatalogProperty();
        newProperty.key = key;
        newProperty.value = value;
        newProperty.dataType = type;

        // Relies on CatalogProperty equality and the set's own rules to decide whether an entry
        // with this key is already present.
        if (!existingProps.contains(newProperty)) {
            existingProps.add(newProperty);
        }
    }

    /**
     * Host name of the WAPI endpoint's URI; each call does a full component-registry lookup
     * through getIaasEndpoint.
     */
    public String GetIaaSHost() {
        EndPoint endpoint = getIaasEndpoint();
        return endpoint.getURI().getHost();
    }

    /**
     * Returns the configured WAPI base URL or derives https, the IaaS host and /WAPI/api once and
     * caches it in iaasWapiUrl.
     */
    public String GetWapiBaseUrl() {
        // Only a null field triggers the lookup, so a URL set by the constructor or setIaasWapiUrl
        // is never replaced.
        if (iaasWapiUrl == null) {
            iaasWapiUrl = String.format("https://%s/WAPI/api", GetIaaSHost());
        }

        return iaasWapiUrl;
    }

    /**
     * OData service URL built on the repository base URL, with /Data/ManagementModelEntities.svc
     * appended.
     */
    public String GetManagementModelEntitiesUrl() throws Exception {
        return String.format("%s/Data/ManagementModelEntities.svc", GetIaaSRepositoryUrl());
    }

    /**
     * Like GetWapiBaseUrl, derives https, the IaaS host and /Repository once when no repository
     * URL was supplied, then caches it.
     */
    public String GetIaaSRepositoryUrl() throws Exception {
        if (iaasRepositoryUrl == null) {
            iaasRepositoryUrl = String.format("https://%s/Repository", GetIaaSHost());
        }

        return iaasRepositoryUrl;
    }


    /**
     * Finds the active work item whose requestRef item data equals the request number, or returns
     * null.
     */
    public WorkItem GetActiveApprovalWorkitem(Request request) {
        RestClient workItemRestClient = getClientByEndpointType(RegistryCatalog.WORK_ITEM_SERVICE);
        WorkItemService workItemService = new WorkItemService(workItemRestClient);
        // Only one maximum-size page of work items is scanned.
        PagedResources<WorkItem> allWorkItems = workItemService.getAllWorkItems(RestClient.MAX_PAGE);
        Iterator<WorkItem> wIterator = allWorkItems.iterator();
        while (wIterator.hasNext()) {
            WorkItem wi = wIterator.next();
            // Status is compared to active ignoring case; items in any other status are skipped.
            if (wi.getStatus().equalsIgnoreCase("active")) {
                Literal requestNumber = wi.getWorkItemRequest().getItemData().get("requestRef");
                // The requestRef literal is converted to text and parsed as a long, so a
                // non-numeric value throws NumberFormatException; request number 42 matches a
                // requestRef of 42.
                if (Long.parseLong(requestNumber.getValue().toString()) == request.getRequestNumber())
                    return wi;
            }
        }

        return null;
    }

    /**
     * Completes a work item with its Approve or Reject action and sends the justification as form
     * data.
     */
    public void ApproveRejectWorkitem(ApproveReject decision,
    								  WorkItem workItem,
                                      String justification) {
        WorkItemService workItemService = new WorkItemService(getClientByEndpointType(RegistryCatalog.WORK_ITEM_SERVICE));
        WorkItemActionComplete actionComplete = new WorkItemActionComplete();
        actionComplete.setWorkItemId(workItem.getId());
        // Scans the work item type's actions for the one named Approve or Reject, ignoring case,
        // that matches the decision, and stops at the first match.
        Iterator<WorkItemAction> workItemActionIt = workItem.getWorkItemType().getActions().iterator();
        while (workItemActionIt.hasNext()) {
            WorkItemAction action = workItemActionIt.next();
            if (action.getName().equalsIgnoreCase("Approve") && decision == ApproveReject.Approved) {
                actionComplete.setWorkItemActionId(action.getId());
                break;
            } else if (action.getName().equalsIgnoreCase("Reject") && decision == ApproveReject.Rejected) {
                actionComplete.setWorkItemActionId(action.getId());
                break;
            }
        }
        // When no matching action exists nothing is sent and the method returns quietly.
        if (actionComplete.getWorkItemActionId() != null) {
            LiteralMap literalMap = new LiteralMap();
            // The justification goes under the key source-businessJustification as a constant
            // literal.
            literalMap.put("source-businessJustification", LiteralUtil.fromConstantValue(justification));
            actionComplete.setFormData(literalMap);
            workItemService.completeWorkItem(actionComplete);
        }
    }

    /**
     * Turns a XaaS item's request form into CatalogProperty entries by walking pages, sections,
     * rows, cells and fields, one entry per field.
     */
    public Collection<CatalogProperty> GetXaasCatalogProperties(CatalogItem item) throws VcacRestServiceException {
        Collection<CatalogProperty> properties = new ArrayList<CatalogProperty>();
        Form form = GetXaasRequestForm(item);
        // The form's layout must have pages; the Request Information page is skipped by label,
        // ignoring case.
        Iterator<LayoutPage> pages = form.getLayout().getPages().iterator();
        while (pages.hasNext()) {
            LayoutPage page = pages.next();
            //Skip the request information page
            if (page.getLabel().equalsIgnoreCase("Request Information")) continue;
            Iterator<LayoutSection> sections = page.getSections().iterator();
            while (sections.hasNext()) {
                LayoutSection section = sections.next();

                Iterator<LayoutRow> rows = section.getRows().iterator();
                while (rows.hasNext()) {

                    LayoutRow row = rows.next();
                    Iterator<LayoutCell> cells = row.getItems().iterator();

                    while (cells.hasNext()) {
                        LayoutCell cell = cells.next();
                        Iterator<FieldDefinition> definitions = cell.getFields().iterator();
                        while (definitions.hasNext()) {
                            FieldDefinition field = definitions.next();
                            // Each field becomes a property keyed by its field id, with its data
                            // type id as the data type.
                            CatalogProperty property = new CatalogProperty();
                            property.key = field.getId();
                            // Required starts as false and stays so unless a mandatory constraint
                            // supplies a constant value.
                            property.required = "false";
                            String type = field.getDataType().getTypeId().getId();
                            property.dataType = type;

                            try {
                                // A NullPointerException anywhere in reading the state, facets or
                                // the constraint's constant value is swallowed, leaving required
                                // at its current value.
                                Iterator<Constraint> contraints = field.getState().getFacets().iterator();
                                while (contraints.hasNext()) {
                                    Constraint constraint = contraints.next();
                                    // Only constraints whose class is exactly MandatoryConstraint
                                    // count; subclasses do not match this test.
                                    if (constraint.getClass() == MandatoryConstraint.class) {
                                        property.required = constraint.getValue().getConstantValue().getValue().toString();
                                    }
                                }
                            } catch (NullPointerException np) {
                            }

                            // For a static list of permissible values, the value becomes the
                            // prefix AllowedValues: followed by the values joined with commas, for
                            // example values a and b give AllowedValues:a,b.
                            PermissibleValueList pList = field.getPermissibleValues();
                            if (pList != null && pList.getClass() == StaticPermissibleValueList.class) {
                                Iterator<PermissibleValue> values = ((StaticPermissibleValueList) pList).getValues().iterator();
                                String allowedValues = "AllowedValues:";
                                while (values.hasNext()) {
                                    PermissibleValue pv = values.next();
                                    allowedValues += String.format("%s,", pv.getUnderlyingValue());
                                }
                                // Each value is appended with a trailing comma, and this substring
                                // drops the last character.
                                allowedValues = allowedValues.substring(0, allowedValues.length() - 1);
                                property.value = allowedValues;
                            }

                            // Fields without a static value list get their label as the value.
                            if (property.value == null) {
                                property.value = field.getLabel();
                            }

                            properties.add(property);
                        }
                    }
                }
            }
        }
        return properties;
    }

    private EntitlementService getEntitlementService() {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        EntitlementService entService = new EntitlementService(restClient);
        return entService;
    }

    /**
     * Lists entitlements of a tenant one page at a time.
     */
    public Collection<Entitlement> GetEntitlements(String tenant, Pageable pagebale) {
        return getEntitlementService().get(tenant, pagebale);
    }
    
    /**
     * Parses the id as a UUID first; an id that is not a UUID becomes vra.invalid.entitlement.id
     * carrying the id.
     */
    public Entitlement GetEntitlementById(String id) throws CloudClientException {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);

        EntitlementService entService = new EntitlementService(restClient);
        Entitlement entitlement = null;
        try {
            // Only the IllegalArgumentException from UUID.fromString is translated; errors from
            // the service call pass through.
            entitlement = entService.get(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            throw new CloudClientException("vra.invalid.entitlement.id", id);
        }

        return entitlement;
    }

    /**
     * Tenant stub bound to the authentication service client.
     */
    private TenantService getTenantService() {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.AUTHENTICATION_SERVICE);
        TenantService svc = new TenantService(restClient);
        return svc;
    }
    
    /**
     * Returns a single maximum-size page of tenants.
     */
    public Collection<Tenant> GetTenants() {
        return getTenantService().getTenants(RestClient.MAX_PAGE);
    }

    public Collection<Tenant> GetTenants(Pageable pageable) {
        return getTenantService().getTenants(pageable);
    }

    public Tenant getTenant(String tenantId) {
        return getTenantService().getTenant(tenantId);
    }

    /**
     * For each user name, adds or removes the role on the tenant through the authorization
     * service, one call per user.
     */
    @Deprecated
    public void UpdateTenantAdminsByRole(Tenant tenant, List<String> admins, String roleName, AddRemove addRemove) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.AUTHORIZATION_SERVICE);
        PrincipalService ps = new PrincipalService(restClient);
        // Any value other than Add, including null, takes the remove branch.
        if (addRemove == AddRemove.Add) {
            for (String user : admins) {
                ps.addRole(tenant.getId(), user, roleName);
            }
        } else {
            for (String user : admins) {
                ps.removeRole(tenant.getId(), user, roleName);
            }
        }
    }

    /**
     * Exposes a principal service on a fresh authorization client for callers outside this class.
     */
    public PrincipalService getPrincipalService() {

        RestClient restClient = getClientByEndpointType(RegistryCatalog.AUTHORIZATION_SERVICE);
        PrincipalService ps = new PrincipalService(restClient);
        return ps;
    }

    /**
     * Catalog service stub used by the service listing and lookup methods.
     */
    private ServiceService getServiceService() {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);

        ServiceService svc = new ServiceService(restClient);
        return svc;
    }

    public Collection<Service> GetServices(Pageable pageable) {
        return getServiceService().getServices(pageable);
    }


    public Collection<Service> GetServices() {
        return getServiceService().getServices(RestClient.MAX_PAGE);
    }

    public Service getService(UUID serviceId) {
        return getServiceService().getService(serviceId);
    }

    /**
     * Creates a catalog service and returns the URI the service reports for it.
     */
    public URI NewService(Service service) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);

        ServiceService svc = new ServiceService(restClient);
        return svc.createService(service);
    }

    /**
     * Soft-deletes the one service whose name matches, ignoring case, by setting its status to
     * DELETED and saving it.
     */
    public void deleteServiceByName(final String name) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);

        ServiceService service = new ServiceService(restClient);
        Service result = null;
        int serviceCount = 0;
        // Only one maximum-size page of services is searched, and all matches are counted.
        for (final Service svc : service.getServices(RestClient.MAX_PAGE)) {
            if (svc.getName().equalsIgnoreCase(name)) {
                result = svc;
                serviceCount++;
            }
        }

        // Two or more matches stop the deletion with vra.multiple.service.found; none gives
        // vra.service.not.found.
        if (serviceCount > 1) {
            throw new CloudClientException("vra.multiple.service.found");
        } else if (result != null) {
            // The service is not removed; the DELETED status is written through
            // createOrUpdateService.
            result.setStatus(Status.DELETED);
            service.createOrUpdateService(result);
        } else {
            throw new CloudClientException("vra.service.not.found");
        }
    }

    /**
     * Soft-deletes by id the same way; an id that is not a UUID throws IllegalArgumentException
     * from UUID.fromString.
     */
    public void deleteServiceById(final String id) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);

        ServiceService service = new ServiceService(restClient);
        // A null result from the service leads to vra.service.not.found below.
        Service resultService = service.getService(UUID.fromString(id));
        if (resultService != null) {
            resultService.setStatus(Status.DELETED);
            service.createOrUpdateService(resultService);
        } else {
            throw new CloudClientException("vra.service.not.found");
        }
    }

    /**
     * Identity store must not be null; Assert throws IllegalArgumentException with the localized
     * message before any client is built.
     */
    public void createOrUpdateIdentityStore(final Tenant tenant, final IdentityStore identityStore) {
        Assert.notNull(identityStore, Message.Instance.get("vra.identitystore.null"));
        RestClient restClient = getClientByEndpointType(RegistryCatalog.AUTHENTICATION_SERVICE);
        IdentityStoreClientService identityStoreService = new IdentityStoreClientServiceImpl(restClient);
        identityStoreService.createIdentityStore(tenant.getId(), identityStore);
    }

    /**
     * Sends the tenant to updateOrCreateTenant on the authentication service.
     */
    public void createOrUpdateTenant(final Tenant tenant) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.AUTHENTICATION_SERVICE);
        TenantService tenantService = new TenantService(restClient);
        tenantService.updateOrCreateTenant(tenant);
    }

    /**
     * Deletes the tenant's identity store when one is given, then the tenant itself when the flag
     * is true.
     */
    public void DeleteTenantAndIdentityStore(Boolean deleteTenant, final Tenant tenant, final IdentityStore store) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.AUTHENTICATION_SERVICE);

        TenantService svc = new TenantService(restClient);

        // The store is deleted by its domain under the tenant id, and this happens before the
        // tenant delete.
        if (store != null) {
            IdentityStoreClientService storeService = new IdentityStoreClientServiceImpl(restClient);
            storeService.deleteIdentityStore(tenant.getId(), store.getDomain());
        }

        // With the flag false only the identity store is removed and the tenant stays.
        if (deleteTenant == true)
            svc.deleteTenant(tenant.getId());
    }

    /**
     * Identity store stub bound to the authentication service client.
     */
    private IdentityStoreClientService getIdentityStoreClientService() {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.AUTHENTICATION_SERVICE);
        IdentityStoreClientService storeService = new IdentityStoreClientServiceImpl(restClient);
        return storeService;
    }

    /**
     * Returns an iterator over a single maximum-size page of the tenant's identity stores.
     */
    public Iterator<IdentityStore> GetTenantIdentityStores(String tenantId) {
        return getIdentityStoreClientService().getIdentityStores(tenantId, RestClient.MAX_PAGE).iterator();
    }

    public Collection<IdentityStore> GetTenantIdentityStores(String tenantId, Pageable pageable) {
        return getIdentityStoreClientService().getIdentityStores(tenantId, pageable);
    }

    /**
     * Builds an organization reference locally, without a service call, from a tenant and an
     * optional business group.
     */
    public CatalogOrganizationReference GetOrgReference(String tenant, String businessGroup) {
        CatalogOrganizationReference organization = new CatalogOrganizationReference();
        organization.setTenantRef(tenant);
        // A null or empty business group leaves the subtenant ref unset, so the reference covers
        // the tenant only.
        if (businessGroup == null || businessGroup.length() == 0) return organization;

        organization.setSubtenantRef(businessGroup);
        return organization;
    }

    /**
     * Creates an email notification provider, global when the tenant is blank, otherwise for that
     * tenant.
     */
    public NotificationProvider CreateEmailServer(String tenant, EmailNotificationProvider emailServer) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.NOTIFICATION_SERVICE);
        NotificationProviderService ns = new NotificationProviderServiceImpl(restClient);

        // A null email server makes no call and returns null.
        if(emailServer != null) {
            if (tenant == null || tenant.length() == 0)
                return ns.createGlobalNotificationProvider(emailServer);
            else
                return ns.createTenantNotificationProvider(tenant, emailServer);
        }
        return null;
    }

    /**
     * Notification provider stub bound to the notification service client.
     */
    private NotificationProviderService getNotificationProviderService() {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.NOTIFICATION_SERVICE);
        NotificationProviderService ns = new NotificationProviderServiceImpl(restClient);
        return ns;
    }

    /**
     * Lists global providers only, one page at a time.
     */
    public PagedResources<NotificationProvider> ListEmailServers(Pageable pageable) {
        return getNotificationProviderService().retrieveGlobalNotificationProviders(pageable);
    }

    /**
     * Lists the providers the tenant sees: the global ones and the tenant's own.
     */
    public PagedResources<NotificationProvider> ListEmailServers(String tenant, Pageable pageable) {
        return getNotificationProviderService().retrieveTenantNotificationProviders(tenant, pageable);
    }

    /**
     * Looks the id up among global providers only.
     */
    public NotificationProvider getNotificationProviderById(String id) {
        return getNotificationProviderService().retrieveGlobalNotificationProvider(id);
    }

    /**
     * Deletes through the global provider call, so the id is treated as a global provider.
     */
    public void DeleteEmailServer(String serverId) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.NOTIFICATION_SERVICE);
        NotificationProviderService ns = new NotificationProviderServiceImpl(restClient);
        ns.deleteGlobalNotificationProvider(serverId);
    }


    /**
     * Builds the principal object locally with name, tenant and type; nothing is sent to a server
     * here.
     */
    public CatalogPrincipal CreateCatalogPrincipal(String principalName, String tenant, PrincipalType principalType) {
        CatalogPrincipal cp = new CatalogPrincipal();
        cp.setRef(principalName);
        cp.setTenantName(tenant);
        cp.setType(principalType);
        return cp;
    }

    /**
     * Adds each comma-separated principal to the entitlement and saves it once after all are
     * added.
     */
    public void AddPrincipalsToEntitlement(Entitlement entitlement, String tenant, String principals, PrincipalType principalType) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        EntitlementService svc = new EntitlementService(restClient);
        // Entries are used exactly as split, without trimming, so a space after a comma stays in
        // the principal ref.
        for (String principal : principals.split(",")) {
            CatalogPrincipal cp = CreateCatalogPrincipal(principal, tenant, principalType);
            entitlement.getPrincipals().add(cp);
        }
        // A single update sends the entitlement with all additions, so the object passed in is
        // changed as well.
        svc.update(entitlement);

    }

    /**
     * Removes every principal whose ref is in the comma-separated list and then saves the
     * entitlement once.
     */
    public void RemovePrincipalsFromEntitlement(Entitlement entitlement, String tenant, String principals, PrincipalType principalType) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        EntitlementService svc = new EntitlementService(restClient);
        List<String> principalsToRemove = new ArrayList<String>();
        // Only the refs are kept for matching; the tenant and type passed in play no part in which
        // principals are removed.
        for (String principal : principals.split(",")) {
            CatalogPrincipal catalogPrincipal = CreateCatalogPrincipal(principal, tenant, principalType);
            principalsToRemove.add(catalogPrincipal.getRef());
        }
        List<CatalogPrincipal> cPrincipalsToRemove = new ArrayList<CatalogPrincipal>();
        // Matches collected first and removed afterwards, so the principal collection is not
        // changed while it is being iterated.
        for (CatalogPrincipal cp : entitlement.getPrincipals()) {
            if (principalsToRemove.contains(cp.getRef())) {
                cPrincipalsToRemove.add(cp);
            }
        }

        // The update is sent even when nothing matched.
        entitlement.getPrincipals().removeAll(cPrincipalsToRemove);
        svc.update(entitlement);

    }

    /**
     * A null entitlement is ignored; otherwise the principal is added and the entitlement saved.
     */
    public void AddPrincipalToEntitlement(Entitlement entitlement, CatalogPrincipal principal) {
        if(entitlement != null) {
            RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
            EntitlementService svc = new EntitlementService(restClient);
            entitlement.getPrincipals().add(principal);
            svc.update(entitlement);
        }
    }

    /**
     * Removes the first principal whose ref and tenant name both match ignoring case, and saves
     * only when one was found.
     */
    public void RemovePrincipalFromEntitlement(Entitlement entitlement, CatalogPrincipal principal) {
        if(entitlement != null) {
            RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
            EntitlementService svc = new EntitlementService(restClient);
            CatalogPrincipal cpToRemove = null;
            for (CatalogPrincipal cp : entitlement.getPrincipals()) {
                // Principal type is not compared, so the same ref and tenant under a different
                // type also matches.
                if ((cp.getRef().equalsIgnoreCase(principal.getRef()))
                        && (cp.getTenantName().equalsIgnoreCase(principal.getTenantName()))) {
                    cpToRemove = cp;
                    break;
                }
            }
            if (cpToRemove != null) {
                entitlement.getPrincipals().remove(cpToRemove);
                svc.update(entitlement);
            }
        }
    }

    /**
     * Creates the entitlement and returns the URI reported by the service.
     */
    public URI CreateEntitlement(Entitlement entitlement) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        EntitlementService svc = new EntitlementService(restClient);
        return svc.create(entitlement);
    }

    /**
     * Sends the whole entitlement object to the update call.
     */
    public void UpdateEntitlement(Entitlement entitlement) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        EntitlementService svc = new EntitlementService(restClient);
        svc.update(entitlement);
    }

    /**
     * Deletes by UUID; an id that is not a UUID throws IllegalArgumentException before the call.
     */
    public void DeleteEntitlement(String id) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.CATALOG_SERVICE);
        EntitlementService svc = new EntitlementService(restClient);
        svc.delete(UUID.fromString(id));
    }

    /**
     * Scans one maximum-size page of resources for a case-insensitive substring of the name or id;
     * getFirst stops at the first match and returns a one-element list.
     */
    public Collection<CatalogResource> GetItems(String name, Boolean getFirst) {
        Iterator<CatalogResource> it = GetItems().iterator();
        ArrayList<CatalogResource> result = new ArrayList<CatalogResource>();
        while (it.hasNext()) {
            CatalogResource item = it.next();
            // Substring matching means text a matches every resource whose name or id contains it.
            if (StringUtils.containsIgnoreCase(item.getName(), name)
                    || StringUtils.containsIgnoreCase(item.getId(), name)) {
                result.add(item);
                if (getFirst)
                    return result;
            }
        }

        return result;
    }

    /**
     * Finds the WAPI endpoint among the IaaS service endpoints in the component registry and
     * returns the full record fetched by its id.
     */
    public EndPoint getIaasEndpoint() {

        final RestClientEndPointFactory restClientEndPointFactory = consumerService.getRestClientEndPointFactory();
        // The lookup is authenticated with the consumer service's user authentication rather than
        // the auth field.
        final ServiceLookup serviceLookup = restClientEndPointFactory.getServiceLookup(consumerService.getUserAuthentication());

        //WAPI service
        final PagedResources<EndPoint> iaasEndpointTypes = serviceLookup
                .getAllEndPointsForServiceType(RestClient.MAX_PAGE,
                                               RegistryCatalog.IAAS_SERVICE.getServiceTypeId());

        EndPoint selectedEndPoint = null;
        // Only one maximum-size page of endpoints is scanned.
        for (EndPoint endPoint : iaasEndpointTypes) {
            // The break exits only the switch, so the loop goes on and the last endpoint with the
            // WAPI type id is kept.
            switch (endPoint.getEndPointType().getTypeId()) {
                case WAPI_ENDPOINT_TYPE:
                    selectedEndPoint = endPoint;
                    break;
            }
        }

        // The summary from the lookup is replaced by the full record from the endpoint service,
        // fetched by the selected id.
        EndpointService endPointService = restClientEndPointFactory.getEndPointService(consumerService.getUserAuthentication());
        return endPointService.getEndPoint(selectedEndPoint.getId());
    }

    /**
     * Endpoint service reached through the certificate-checked factory below.
     */
    private EndpointService getEndPointService() {
        final RestClientEndPointFactory restClientEndPointFactory = getRestClientEndPointFactory();
        final EndpointService endpointService = restClientEndPointFactory.getEndPointService(consumerService.getUserAuthentication());
        return endpointService;
    }

    /**
     * Runs the same certificate check on the Cafe.Server host as getClientByEndpointType before
     * handing out the consumer service's factory.
     */
    public RestClientEndPointFactory getRestClientEndPointFactory() {
        String server = SessionInfo.GetSessionProperty("Cafe.Server");

        SSLCertificateService.isServerNotCertifiedException("vRealize Automation", server, 443, false);
        logger.debug("CafeEndpointHelper getRestClientEndPointFactory: [Host {} is trusted, success!]", server);

        return this.consumerService.getRestClientEndPointFactory();
    }

    /**
     * Lists component-registry endpoints, one page at a time.
     */
    public PagedResources<EndPoint> GetComponentRegistryEndpoints(Pageable pageable) {
        return getEndPointService().getAllEndPoints(pageable);
    }

    /**
     * Changes the URL of the endpoint with the given id, ignoring case, and saves it; an unknown
     * id gives vra.endpoint.not.found.
     */
    public void UpdateEndpointURL(final String endpointId, final String url) throws CloudClientException {
        Boolean exists = false;
        final RestClientEndPointFactory restClientEndPointFactory = getRestClientEndPointFactory();
        final EndpointService endpointService = restClientEndPointFactory.getEndPointService(consumerService.getUserAuthentication());
        // Searches one maximum-size page of endpoints and stops at the first id match.
        for (EndPoint endpoint : GetComponentRegistryEndpoints(RestClient.MAX_PAGE).getContent()) {
            if (endpoint.getId().equalsIgnoreCase(endpointId)) {
                exists = true;
                endpoint.setUrl(url);
                endpointService.updateEndPoint(endpoint);
                break;
            }
        }
        if (!exists) {
            throw new CloudClientException("vra.endpoint.not.found");
        }
    }

    /**
     * Returns key's string form, or the default when key is null.
     */
    public String TryGetValue(Object key, String defaultValue) {
        Object result = defaultValue;

        try {
            result = (key == null) ? defaultValue : key;
        } catch (NullPointerException np) {
        }

        return result.toString();
    }

    /**
     * Creates the policy on the approval service and returns the object the service sends back.
     */
    public ApprovalPolicy CreateApprovalPolicy(ApprovalPolicy policySpec) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.APPROVAL_SERVICE);
        ApprovalPolicyServiceImpl approvalService = new ApprovalPolicyServiceImpl(restClient);
        return approvalService.createPolicy(policySpec);
    }

    /**
     * Changes published policies only; policies in other states are left untouched on the server.
     */
    public void DeleteApprovalPolicy(ApprovalPolicy policySpec) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.APPROVAL_SERVICE);
        ApprovalPolicyServiceImpl approvalService = new ApprovalPolicyServiceImpl(restClient);

        //Mark PUBLISHED policies as RETIRED instead of deleting them
        //Do nothing if the policy is in any other state
        if ((policySpec.getState() == ApprovalPolicyState.PUBLISHED)) {
            policySpec.setState(ApprovalPolicyState.RETIRED);
            approvalService.update(policySpec);

        }
    }

    /**
     * The state filter runs after the page is fetched, so a page can hold fewer policies than the
     * page size asked for.
     */
    public Collection<ApprovalPolicy> GetApprovalPolicies(Pageable pageable) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.APPROVAL_SERVICE);
        ApprovalPolicyServiceImpl approvalService = new ApprovalPolicyServiceImpl(restClient);
        //Only DRAFT and PUBLISHED policies are returned
        Collection<ApprovalPolicy> results = new ArrayList<ApprovalPolicy>();
        Collection<ApprovalPolicy> allPolcies = approvalService.retrieveApprovalPolicies(pageable).getContent();
        Iterator<ApprovalPolicy> policiesIt = allPolcies.iterator();

        while (policiesIt.hasNext()) {
            ApprovalPolicy ap = policiesIt.next();
            if ((ap.getState() == ApprovalPolicyState.DRAFT) ||
                    (ap.getState() == ApprovalPolicyState.PUBLISHED))
                results.add(ap);


        }

        return results;
    }

    /**
     * Reads one approval policy by id.
     */
    public ApprovalPolicy GetApprovalPolicy(String id) {
        RestClient restClient = getClientByEndpointType(RegistryCatalog.APPROVAL_SERVICE);
        ApprovalPolicyServiceImpl approvalService = new ApprovalPolicyServiceImpl(restClient);
        return approvalService.retrieveApprovalPolicy(id);
    }

    /**
     * Builds a fresh composition service client for each blueprint call.
     */
    private CompositeBlueprintService getCompositeBlueprintService() {
        logger.info("Creating RestClient based on COMPOSITION_SERVICE");

        RestClient restClient = getClientByEndpointType(RegistryCatalog.COMPOSITION_SERVICE);
        CompositeBlueprintService compositeBlueprintService = new CompositeBlueprintService(restClient);
        logger.debug("CompositeBlueprintService object using COMPOSITION_SERVICE RestClient is {}", compositeBlueprintService);
        return compositeBlueprintService;
    }

    /**
     * Returns blueprints with their content for one page.
     */
    public Collection<CompositeBlueprint> getCompositeBlueprints(Pageable pageable) {
        return getCompositeBlueprintService().getBlueprintsWithContent(pageable).getContent();
    }

    public CompositeBlueprint getCompositeBlueprint(String id) {
        return getCompositeBlueprintService().getBlueprint(id);
    }

    public void deleteCompositeBlueprint(String id) {
        getCompositeBlueprintService().deleteBlueprint(id);
    }

    /**
     * Delegates to the Roles object, which receives this helper for its own service calls.
     */
    public Collection<PrincipalExtension> getTenantRoles(Tenant tenant, Roles roleObj) {
        return roleObj.getUsers(this, tenant);
    }

    /**
     * Delegates the add or remove to the Roles object and returns the localized success text once
     * it completes without an exception.
     */
    public String updateTenantRoles(Tenant tenant, Roles roleObj, Action action, Collection<String> principals) {
        roleObj.updateUsers(this, tenant, action, principals);
        return Message.Instance.get("success");
    }
    
    /**
     * Subtenant stub on the authentication service; business groups in this class are subtenants,
     * and each method below makes one call on it.
     */
    private SubtenantService getSubtenantService() {
        return new SubtenantService(getClientByEndpointType(RegistryCatalog.AUTHENTICATION_SERVICE));
    }
    
    /**
     * Returns one page of a tenant's business groups as a set.
     */
    public Set<Subtenant> getBusinessGroups(String tenantId, Pageable pageable) {
        return getSubtenantService().getSubtenants(tenantId, pageable);
    }

    public Subtenant getBusinessGroup(String tenantId, String subtenantId) {
        return getSubtenantService().getSubtenant(tenantId, subtenantId);
    }
    
    public Subtenant addBusinessGroup(String tenantId, Subtenant subtenant) {
        return getSubtenantService().createSubtenant(tenantId, subtenant);
    }
    
    public void updateBusinessGroup(String tenantId, Subtenant subtenant) {
        getSubtenantService().updateSubtenant(tenantId, subtenant);
    }

    /**
     * Removes one principal from one role in a business group, keyed by tenant, subtenant, role
     * and principal ids.
     */
    public void deleteSubtenantRolePrincipal(String tenantId, String subtenantId, String roleRef, String principalId) {
        getSubtenantService().deleteSubtenantRolePrincipal(tenantId, subtenantId, roleRef, principalId);
    }

    public void deleteSubtenantRole(String tenantId, String subtenantId, String roleRef) {
        getSubtenantService().deleteSubtenantRole(tenantId, subtenantId, roleRef);
    }

    /**
     * Adds the listed principals to one role of the business group in a single call.
     */
    public void addSubtenantRolePrincipal(String tenantId, String subtenantId, String roleRef, List<PrincipalId> principals) {
        getSubtenantService().addPrincipals(tenantId, subtenantId, roleRef, principals);
    }

    public void addSubtenantRole(String tenantId, String subtenantId, List<SubtenantRole> subtenantRoles) {
        getSubtenantService().addRoles(tenantId, subtenantId, subtenantRoles);
    }

    public void deleteBusinessGroup(String tenantId, String subtenantId) {
        getSubtenantService().deleteSubtenant(tenantId, subtenantId);
    }
}
