/*
 * Creates, looks up, deletes and publishes composition blueprints that hold exactly one vSphere
 * machine component. It combines composition-service calls made through the Cafe session with
 * reads of machine templates and provisioning workflows from the IaaS client.
 * createVsphereBlueprint is the main path: it checks that the name/id pair is unused and reads a
 * YAML blueprint from a file. It then edits the component's data map for workflow, clone source,
 * cpu, memory, storage and reservation policy before saving. Publishing waits for the catalog item
 * of that name and assigns it to a service, and importAllTemplates runs this path once for each
 * vSphere machine template.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.cloudclient.plugins.utils.FileHelper;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.MachineTemplateItem;
import com.vmware.cloudclient.vcac.domain.MediaType;
import com.vmware.cloudclient.vcac.domain.ProvisioningWorkflowItem;
import com.vmware.cloudclient.vcac.service.cafe.ReservationPolicyService;
import com.vmware.cloudclient.vcac.service.cafe.blueprint.BlueprintDocumentService;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;
import com.vmware.vcac.catalog.rest.stubs.CatalogItem;
import com.vmware.vcac.composition.rest.stubs.CompositionPublishStatus;
import com.vmware.vcac.composition.rest.stubs.content.BlueprintDocument;
import com.vmware.vcac.composition.rest.stubs.content.ComponentInfo;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.rest.data.LabelledReference;
import com.vmware.vcac.platform.rest.jackson.jaxb.YamlHelper;
import com.vmware.vcac.reservation.rest.stubs.ReservationPolicy;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

@Service
public class BlueprintService extends AbstractWapiService {

	private static final Logger logger = LoggerFactory.getLogger(BlueprintService.class);
	/**
	 * Keys of the component data map edited below; most entries are themselves maps keyed by
	 * fixed, min, max, default, id or label.
	 */
	public static final String RESERVATION_POLICY_FIELD = "reservation_policy";
	public static final String CPU_FIELD = "cpu";
	public static final String MEMORY_FIELD = "memory";
	public static final String PROVISIONING_WORKFLOW_FIELD = "provisioning_workflow";
	public static final String SOURCE_MACHINE_NAME_FIELD = "source_machine_name";
	public static final String DISKS_FIELD = "disks";
	public static final String CAPACITY_FIELD = "capacity";
	public static final String STORAGE_FIELD = "storage";
	public static final String ACTION_FIELD = "action";
	public static final String NO_RES_POLICY_VALUE = "None";
	public static final String VSPHERE_COMPONENT_TYPE = "Infrastructure.CatalogItem.Machine.Virtual.vSphere";
	public static final String CLONE_ACTION_VALUE = "FullClone";
	public static final String FIXED_FIELD = "fixed";
	public static final String MIN_FIELD = "min";
	public static final String MAX_FIELD = "max";
	public static final String DEFAULT_FIELD = "default";
	public static final String ID_FIELD = "id";
	public static final String LABEL_FIELD = "label";
	/**
	 * Used as both the id and the label of the fixed workflow when cloning, and later checked
	 * against the IaaS workflow names.
	 */
	public static final String CLONE_WORKFLOW_NAME = "CloneWorkflow";
	public static final String RES_POLICY_NAME_ODATA_FIELD = "name";
	/**
	 * Key names inside the IaaS machine-template and workflow JSON replies, not the blueprint data
	 * map.
	 */
	public static final String MACHINE_TEMPLATE_NAME = "Name";
	public static final String MACHINE_TEMPLATE_TOTAL_STORAGE_GB = "TotalStorageGB";
	public static final String IAAS_WORKFLOW_NAME_FIELD = "Name";
	public static final String IAAS_WORKFLOW_LIST_ITEMS_FIELD = "Items";
	/**
	 * This class uses its own injected client, separate from the private one declared in
	 * AbstractWapiService.
	 */
	@Autowired
	public VcacIaasInterface vcacClient;
	@Autowired
	private ReservationPolicyService reservationPolicyService;

    /**
     * Reads the Cafe helper from the shared session store on each call, so it reflects whatever
     * session is current.
     */
    public CafeEndpointHelper GetCafeInterface() {
	return (CafeEndpointHelper) SessionInfo
		.GetSessionObject("CafeSSOSession");
    }

    /**
     * A new BlueprintDocumentService is built on every call, bound to the composition-service
     * client of the current Cafe session.
     */
    public BlueprintDocumentService getBlueprintDocumentService() {
		CafeEndpointHelper helper = GetCafeInterface();
		
		RestClient restClient = helper.getClientByEndpointType(RegistryCatalog.COMPOSITION_SERVICE);
		return new BlueprintDocumentService(restClient);
    }

    /**
     * Returns only the content of the requested page and drops its paging metadata.
     */
    public Collection<BlueprintDocument> list(Pageable pageable) {
		return getBlueprintDocumentService().list(pageable).getContent();
    }

    /**
     * Page number and size go straight to the IaaS GET of the MachineTemplates set; a JSON parse
     * failure raises vra.list.error with the set name as its parameter.
     */
    public WapiPage<MachineTemplateItem> listMachineTemplates(Pageable pageable) {
		String json = vcacClient.Get("MachineTemplates",
			pageable.getPageNumber(), pageable.getPageSize());
	
		WapiPage<MachineTemplateItem> machineTemplates = jsonToWapiPage(json,
			MachineTemplateItem.class, "vra.list.error",
			"MachineTemplates");
		return machineTemplates;
    }

    public WapiPage<ProvisioningWorkflowItem> listProvisioningWorkflows(
    	Pageable pageable) {
		// Same flow as listMachineTemplates, but for the ProvisioningWorkflows set and its item
		// type.
		String json = vcacClient.Get("ProvisioningWorkflows",
			pageable.getPageNumber(), pageable.getPageSize());
	
		WapiPage<ProvisioningWorkflowItem> provisioningWorkflows = jsonToWapiPage(
			json, ProvisioningWorkflowItem.class, "vra.list.error",
			"ProvisioningWorkflows");
		return provisioningWorkflows;
    }
    
    
    /**
     * Reads the Items array from the IaaS machine-template reply, and malformed JSON becomes
     * vra.no.templates.found. Both the bulk import and the clone-source lookup use this.
     */
    private JSONArray getAllMachineTemplates() {
	
		try{
		    String templates = vcacClient.GetMachineTemplatesJsonData();
		    JSONArray templatesArray = JSONArray.fromObject(JSONObject.fromObject(templates).get(IAAS_WORKFLOW_LIST_ITEMS_FIELD));
		    return templatesArray;
		}catch(JSONException je){
		    throw new CloudClientException("vra.no.templates.found", je);
		}
    }

    /**
     * For each template whose InterfaceType equals vSphere ignoring case, it creates a published
     * blueprint named after the template. That blueprint clones from the same template, uses its
     * CPU count and memory, and gets a fresh random id. When both an image and a service id are
     * given, the image is uploaded as the icon of the returned catalog item, with MIME type image/
     * followed by media's text form.
     */
    public void importAllTemplates(String serviceid, File inputfile,
    	File image, MediaType media) {

		JSONArray templatesArray = getAllMachineTemplates();
	
		for (int x = 0; x < templatesArray.size(); x++) {
		    JSONObject template = templatesArray.getJSONObject(x);
		    String interfaceType = MachineTemplateFields.InterfaceType
			    .getString(template);
	
		    if (interfaceType.equalsIgnoreCase("vSphere")) {
	
				String name = MachineTemplateFields.Name.getString(template);
				Integer cpu = MachineTemplateFields.CpuCount.getInt(template);
				Integer mem = MachineTemplateFields.MemoryMB.getInt(template);
		
				System.out.println("Importing " + name);
				logger.debug(
					"Importing template [name={}] [cpu={}] [memory={}]", name,
					cpu, mem);
		
				// Nothing here catches exceptions, so a failure on one template ends the import
				// and leaves any later templates unprocessed.
				String catalogId = createVsphereBlueprint(name, UUID.randomUUID()
					.toString(), inputfile, name, mem, cpu, serviceid, null,
					true);
		
				// The icon step needs a service id because only then is the returned value a
				// catalog item id; without one, createVsphereBlueprint returns the blueprint id.
				if (image != null) {
				    if (serviceid != null) {
	
					// The item is fetched through the static helper and the icon is uploaded
					// through the session helper; tenant and subtenant come from the item's
					// organization.
					CafeEndpointHelper helper = CafeEndpointHelper
						.GetCafeInterface();
					CatalogItem catalogItem = helper.GetCatalogItemById(
							catalogId, "");
		
					logger.debug("Catalog Item {} found for id {}",
							catalogItem, catalogId);
		
					GetCafeInterface().UploadIcon(
							catalogItem,
							image.getAbsolutePath(),
							String.format("image/%s", media),
							catalogItem.getOrganization().getTenantRef(),
							catalogItem.getOrganization().getSubtenantRef());
				    }
				}
		    }
		}

    }

    /**
     * Asks the composition service for the stored blueprint's YAML by id, rather than serializing
     * the given object locally.
     */
    public String getAsYaml(BlueprintDocument blueprintDocument) {
	return getBlueprintDocumentService().getAsYaml(blueprintDocument.getId());
    }

    /**
     * Looks up by id when one is given, otherwise by a case-insensitive name match, and returns
     * null when nothing is found. If both are given, the blueprint found by id must also carry the
     * name, ignoring case. For example, get("web", "42") finding id 42 named db throws the
     * mismatch error.
     */
    public BlueprintDocument get(String name, String id) {
	if (StringUtils.isEmpty(name) && StringUtils.isEmpty(id)) {
	    logger.error(Message.Instance
		    .get("vra.iaas.blueprint.name.or.id.required"));
	    throw new CloudClientException(
		    "vra.iaas.blueprint.name.or.id.required");
	}

	BlueprintDocument blueprint = null;

	if (! StringUtils.isEmpty(id)) {
	    logger.debug("Requesting details for BlueprintDocument ID {}", id);
	    try {
		blueprint = getBlueprintDocumentService().get(id);
	    }catch (HttpClientErrorException e) {
		// A missing blueprint is reported as 404; treat it as not found.
		if (HttpStatus.NOT_FOUND.equals(e.getStatusCode())) {
		    return null;
		}else {
		    throw e;
		}
	    }

	} else if (! StringUtils.isEmpty(name)) {
	    // Scans the single page returned at the maximum page size, and the first case-insensitive
	    // name match wins.
	    Collection<BlueprintDocument> blueprintDocuments = this.list(PaginationHelper.getMaxPageable());
	    logger.debug("Obtained {} BlueprintDocuments", blueprintDocuments.size());
	    for (BlueprintDocument blueprintDocument : blueprintDocuments) {
		if (blueprintDocument.getName().equalsIgnoreCase(name)) {
		    logger.debug("BlueprintDocument found for [name: {}]", name);
		    blueprint = blueprintDocument;
		    break;
		}
	    }
	}

	// Only reached with a result; an empty but non-null name or id still enters this comparison as
	// given.
	if (blueprint != null
		&& id != null
		&& name != null
		&& (! (blueprint.getId().equals(id) && blueprint.getName().equalsIgnoreCase(
			name)))) {
	    throw new CloudClientException("vra.blueprint.name.id.mismatch");
	}
	return blueprint;

    }

    /**
     * Deletes by the document's id only; the name appears just in the log line.
     */
    public void delete(BlueprintDocument blueprintDocument) {
	logger.debug(
		"Obtained BlueprintDocument {} for the given [name: {}] [id: {}]",
		blueprintDocument.getName(), blueprintDocument.getId());
	getBlueprintDocumentService().delete(blueprintDocument.getId());
    }

    /**
     * Returns the new blueprint id, or the catalog item id when publishing to a service. Any
     * failure, including the already-exists check, is rethrown as one CloudClientException. Its
     * text is the add-vSphere error message followed by the cause's message.
     */
    public String createVsphereBlueprint(String name, String blueprintId,
	    File inputfile, String clonefrom, Integer memory, Integer cpu,
	    String serviceid, String description, Boolean publish) {
	try {

	    // Runs before an id is generated, so a blank blueprintId makes this a name-only search.
	    // From importAllTemplates the id is a fresh UUID, so a 404 turns the lookup into null.
	    if (get(name, blueprintId) != null) {
		logger.error(
			"Blueprint with id [{}] and name [{}] already exists",
			blueprintId, name);
		throw new CloudClientException(
			"vra.iaas.blueprint.already.exists", name, blueprintId);
	    }

	    logger.debug("Reading input file into BlueprintDocument");
	    String bpYaml = FileHelper.readAllLines(inputfile);
	    // The YAML file supplies every field not overwritten below; later steps edit the data map
	    // obtained from its vSphere component.
	    BlueprintDocument bp = YamlHelper.getObject(
		    bpYaml, BlueprintDocument.class);
	    logger.debug("Finished unmarshalling input file into BlueprintDocument");

	    ComponentInfo componentInfo = verifyOnlyOneVsphereComponent(bp);

	    /*
	     * Generate an id if none was provided
	     */
	    String id = blueprintId;
	    // isBlank also replaces whitespace-only ids, which get treated as present.
	    if(StringUtils.isBlank(id)){
		id = UUID.randomUUID().toString();
	    }
	    bp.setId(id);
	    bp.setName(name);
	    // Always overwritten, so a null description clears any description that came from the
	    // file.
	    bp.setDescription(description);

	    Map<String, Object> data = componentInfo.getData();

	    // Runs first and can throw before anything is saved. When cloning, it also sets the
	    // action, source machine, storage and first disk.
	    updateWorkflowProperties(bp, data, clonefrom);

	    // A null cpu or memory leaves the file's limits unchanged; the cast assumes each entry is
	    // a map of integers.
	    updateMinMaxField((Map<String, Integer>) data.get(CPU_FIELD), cpu);

	    updateMinMaxField((Map<String, Integer>) data.get(MEMORY_FIELD),
		    memory);

	    // May remove the reservation policy entry instead of failing when no single exact-name
	    // policy exists.
	    validateReservationPolicy(bp, data);

	    // Status is set before the save, and catalog assignment happens only after the save
	    // returns.
	    if (publish) {
	    bp.setStatus(CompositionPublishStatus.PUBLISHED);
	    }
	    getBlueprintDocumentService().createOrUpdate(bp);

	    String result = bp.getId();
	    // With a null serviceid, publishBlueprint just returns this id with any double quotes
	    // removed.
	    if (publish) {
	    result = publishBlueprint(bp.getId(), name, serviceid);
	    }

	    return result;
	} catch (Exception ex) {
	    // A CloudClientException raised above is also caught here and wrapped again with the
	    // prefixed message.
	    String result = String.format("%s %s",
		    Message.Instance.get("vra.iaas.blueprint.add.vsphere.error"),
		    ex.getLocalizedMessage());
	    throw new CloudClientException(result, ex);
	}
    }

    /**
     * With no max, the value becomes fixed: min and fixed are set and default is removed. With a
     * max, the value becomes min and default, and max is raised if it is lower. For example,
     * {min:1,max:4,default:2} with 8 gives {min:8,max:8,default:8}, and with 2 gives
     * {min:2,max:4,default:2}. A null map with a non-null value throws NullPointerException at
     * field.get.
     */
    private void updateMinMaxField(Map<String, Integer> field, Integer min) {
	if (min == null) {
	    return;
	}

	Integer max = field.get(MAX_FIELD);
	if (max == null) {
	    field.put(MIN_FIELD, min);
	    field.put(FIXED_FIELD, min);
	    if (field.containsKey(DEFAULT_FIELD)) {
	    field.remove(DEFAULT_FIELD);
	    }
	} else {
		// Raise max so that it is never below min.
	    if (max < min) {
		field.put(MAX_FIELD, min);
	    }

	    field.put(MIN_FIELD, min);
	    field.put(DEFAULT_FIELD, min);
	}

    }

    /**
     * Requires data.provisioning_workflow.fixed.id; each missing level raises the same
     * workflow.required error. The chosen workflow id, original or CloneWorkflow, must then match
     * a name in the IaaS workflow list, ignoring case.
     */
    private void updateWorkflowProperties(BlueprintDocument bp,
	    Map<String, Object> data, String clonefrom) {

	logger.debug("Update workflow properties for blueprint [{}]",
		bp.getName());

	Map<String, Map<String, String>> provisioningWorkflow = (Map<String, Map<String, String>>) data
		.get(PROVISIONING_WORKFLOW_FIELD);

	if (provisioningWorkflow == null) {
	    logger.error("Provision workflow not found on blueprint [{}]",
		    bp.getName());
	    throw new CloudClientException("vra.iaas.blueprint.workflow.required",
		    bp.getName());
	}

	Map<String, String> fixed = provisioningWorkflow.get(FIXED_FIELD);
	if (fixed == null) {
	    logger.error(
		    "Fixed provisioning workflow not found on blueprint [{}]",
		    bp.getName());
	    throw new CloudClientException("vra.iaas.blueprint.workflow.required",
		    bp.getName());
	}

	String workflowId = fixed.get(ID_FIELD);
	if (workflowId == null) {
	    logger.error(
		    "Workflow id not found for provisioning workflow on blueprint [{}]",
		    bp.getName());
	    throw new CloudClientException("vra.iaas.blueprint.workflow.required",
		    bp.getName());
	}

	// Workflow and action are switched even when no template matches; storage, disks and source
	// machine then keep the file's values.
	if (!StringUtils.isBlank(clonefrom)) {
	    logger.debug("Adding cloneFrom [{}] for blueprint [{}]", clonefrom, bp.getName());

	    JSONArray machineTemplateArray = getAllMachineTemplates();
	    if(logger.isDebugEnabled()) {
		logger.debug("Got machine templates {}", machineTemplateArray.toString());
	    }

	    workflowId = CLONE_WORKFLOW_NAME;
	    String workflowLabel = CLONE_WORKFLOW_NAME;

	    fixed.put(ID_FIELD, workflowId);
	    fixed.put(LABEL_FIELD, workflowLabel);

	    data.put(ACTION_FIELD, Collections.singletonMap(FIXED_FIELD,
		    CLONE_ACTION_VALUE));

	    for (int i = 0; i < machineTemplateArray.size(); i++) {

		JSONObject template = machineTemplateArray.getJSONObject(i);
		// trimToNull turns a blank template name into null, which never equals a non-blank
		// clonefrom; the match ignores case and surrounding spaces.
		String templateName = StringUtils.trimToNull(template.get(
			MACHINE_TEMPLATE_NAME).toString());
		if (StringUtils.equalsIgnoreCase(templateName, clonefrom)) {
		    data.put(SOURCE_MACHINE_NAME_FIELD,
			    Collections.singletonMap(FIXED_FIELD,
				    templateName));

		    /*
		     * Use the source machine template's storage size for the
		     * storage field and the first disk.
		     */
		    Integer storageMin = (Integer) template.get(MACHINE_TEMPLATE_TOTAL_STORAGE_GB);

		    updateMinMaxField(
			    (Map<String, Integer>) data.get(STORAGE_FIELD),
			    storageMin);

		    // A blueprint cloned from a found template must have at least one disk; only the first
		    // disk's capacity is set.
		    List<Map<String, Object>> disks = (List<Map<String, Object>>) data
			    .get(DISKS_FIELD);

		    if (disks != null && !disks.isEmpty()) {
			disks.get(0).put(CAPACITY_FIELD, storageMin);
		    } else {
			throw new CloudClientException(
				"vra.iaas.blueprint.no.disks.error");
		    }

		    break;
		}

	    }

	}

	// This runs for every blueprint, cloned or not, so the file's own workflow id is also checked
	// against IaaS.
	String provisioningWflows = vcacClient.GetProvisioningWorkflowJsonData();
	logger.debug("Got provisioning workflows from IaaS: {}", provisioningWflows);

	Boolean wflowIdExists = false;
	JSONObject wflowData = JSONObject.fromObject(provisioningWflows);
	JSONArray wflowArray = JSONArray.fromObject(wflowData.get(IAAS_WORKFLOW_LIST_ITEMS_FIELD));


	for(Integer i = 0; i < wflowArray.size(); i++) {


			JSONObject wflow = wflowArray.getJSONObject(i);
			String wn = (String) wflow.get(IAAS_WORKFLOW_NAME_FIELD);
			// workflowId is non-null here, so an entry without a Name value never matches.
			if (StringUtils.equalsIgnoreCase(wn, workflowId)) {
				wflowIdExists = true;
				break;
			}
	}

	if (!wflowIdExists) {
	    logger.error("Workflow [{}] does not exists", workflowId);
	    throw new CloudClientException("vra.iaas.blueprint.workflow.invalid");
	}

	logger.debug("Finished updating workflow properties for blueprint [{}]",
		bp.getName());
    }


	/**
	 * Returns the one component whose type equals the vSphere machine type exactly; other types
	 * are skipped. A second vSphere component raises the multiple-components error as soon as it
	 * is met, and finding none raises not-found.
	 */
	public ComponentInfo verifyOnlyOneVsphereComponent(BlueprintDocument blueprintDocument) {

	boolean isVsphere = false;
	ComponentInfo info = null;

	Map<String, ComponentInfo> components = blueprintDocument.getComponents();
	for (String key : components.keySet()) {
	    ComponentInfo componentInfo = components.get(key);

	    if (componentInfo.getType().equals(VSPHERE_COMPONENT_TYPE)) {
		if (isVsphere) {
		    logger.error("Multiple vSphere machine component [{}] found on blueprint [{}]",
			    key, blueprintDocument.getName());
		    throw new CloudClientException("vra.blueprint.multiple.vsphere.components", key,
			    blueprintDocument.getId());
		} else {
		    isVsphere = true;
		    info = componentInfo;
		    logger.debug("Found a vSphere machine component: {}", key);
		    continue;
		}
	    }

	}

	if (!isVsphere) {
	    logger.error("vSphere machine component not found on the blueprint [{}]",
		    blueprintDocument.getName());
	    throw new CloudClientException("vra.blueprint.vsphere.component.not.found",
		    blueprintDocument.getName());
	}

	return info;

    }

    /**
     * Keeps the entry when its id value is absent, equals None in any case, or names exactly one
     * policy whose name matches exactly, case included. Otherwise the whole entry is removed. For
     * example, id web is dropped if the query returns one policy named Web.
     */
    private void validateReservationPolicy(BlueprintDocument bp,
	    Map<String, Object> data) {

	logger.debug("Validating reservation policy for blueprint [{}]",
		bp.getName());
	Map<String, String> reservationPolicy = (Map<String, String>) data
		.get(RESERVATION_POLICY_FIELD);

	if (reservationPolicy == null) {
	    return;
	}

	// The id entry holds the policy name, which is what the OData filter searches on.
	String policyName = reservationPolicy.get(ID_FIELD);
	if (policyName == null || policyName.equalsIgnoreCase(NO_RES_POLICY_VALUE)) {
	    return;
	}

	OdataQuery query = new OdataQuery();
	query.addFilter(FilterParam.equal(RES_POLICY_NAME_ODATA_FIELD,
		FilterParam.string(policyName)));
	// Only the default page is fetched, and the check below needs exactly one result on it.
	PageRequest page = PaginationHelper.getDefaultPageable();


	PageOdataRequest pagingInfo = PageOdataRequest.page(page.getPageNumber(), page.getPageSize(), query);
	Collection<ReservationPolicy> policies = reservationPolicyService.list(pagingInfo);

	logger.info("Found [{}] reservation policies with name [{}]",
		policies.size(), policyName);

	if (policies.size() == 1) {
	    if (policies.iterator().next().getName().equals(policyName)) {
		return;
	    }
	}

	logger.info(
		"Removing reservation policy field from blueprint [{}].",
		bp.getName());
	data.remove(RESERVATION_POLICY_FIELD);
    }

    /**
     * Each constant's name is the exact JSON key it reads, so renaming a constant changes the key
     * it reads.
     */
    public enum MachineTemplateFields {
	InterfaceType, Name, CpuCount, MemoryMB;

	String getString(JSONObject machineTemplateJson) {
	    return machineTemplateJson.getString(name());
	}

	Integer getInt(JSONObject machineTemplateJson) {
	    return machineTemplateJson.getInt(name());
	}
    }

    /**
     * With no service id, it returns the given id. Otherwise it waits for an unassigned catalog
     * item with the blueprint's name and points it at the service parsed from serviceId. It saves
     * the item and returns the item's id. A serviceId that is not UUID text makes UUID.fromString
     * throw IllegalArgumentException.
     */
    public String publishBlueprint(String bpResponse, String name, String serviceId) {
	String result;
	if (serviceId == null) {
	    result = bpResponse;
	} else {
	    // The stop test in CatalogItemExists is equality with 10, so the counter must start at or
	    // below 10 for the wait to end.
	    catalogItemRetries = 0;
	    CatalogItem catalog = CatalogItemExists(name);
	    if (catalog != null) {
		com.vmware.vcac.catalog.rest.stubs.Service svc = null;

		UUID uuid = UUID.fromString(serviceId);
		svc = GetCafeInterface().getService(uuid);
		if (svc == null) {
		    throw new CloudClientException("vra.service.not.found");
		}

		logger.debug("Service obtained {} for id {}", svc.getName(),
			serviceId);

		// Only the service reference changes; the update sends the rest of the item back as
		// fetched.
		catalog.setServiceRef(new LabelledReference(svc.getId()));

		// Assign the service
		GetCafeInterface().UpdateCatalogItem(catalog);

		// return the catalog item id
		result = catalog.getId();
	    } else {
		throw new CloudClientException("vra.iaas.blueprint.catalog.not.found",
			name);
	    }

	}
	// Strips every double quote from the result, whichever branch produced it.
	result = result.replaceAll("\"", "");
	return result;
    }

    /**
     * Counts catalog item retries for this instance; each publish starts it again from 0.
     */
    int catalogItemRetries = 0;

    /**
     * Searches unassigned catalog items by name in any case. While not found, it sleeps 5 s and
     * retries until catalogItemRetries reaches 10. Starting from catalogItemRetries = 0, that is
     * at most 10 × 5 s = 50 s of waiting.
     */
    CatalogItem CatalogItemExists(String name) throws CloudClientException {
	// Each attempt fetches unassigned items anew, so an item already assigned to a service is
	// never found here.
	Collection<CatalogItem> catalogItems = GetCafeInterface()
		.getUnassignedCatalogs(RestClient.MAX_PAGE);
	CatalogItem catalog = null;
	for (CatalogItem ci : catalogItems) {
	    if (ci.getName().equalsIgnoreCase(name)) {
		catalog = ci;
		break;
	    }
	}

	if (catalog != null) {
	    return catalog;
	}

	if (catalogItemRetries == 10) {
	    return null; // avoid an infinite recursion
	}

	logger.info("Checking if catalog item [{}] exists", name);
	catalogItemRetries++;
	try {
	    Thread.sleep(5000);
	    // Each retry adds a stack frame, and the cap of 10 keeps that depth small.
	    return CatalogItemExists(name);
	} catch (InterruptedException e) {
	    logger.error("Thread was interrupted");
	    // The interrupt flag is restored and null is returned at once, so publishBlueprint reports
	    // the item as not found.
	    Thread.currentThread().interrupt();
	}
	return catalog;
    }
}
