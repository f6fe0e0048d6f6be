/*
 * Wraps an NTLM-authenticated OData client for an IaaS repository service, giving lookups, creates
 * and updates for machines, templates, hosts, storage, reservations, data collection statuses and
 * workflow operations. The constructor only normalizes the server address into repositoryBaseUrl.
 * Authenticate must run before any query or update, since it builds the shared client field those
 * methods use. Most methods reach that client through getODataConsumerClient, which first runs a
 * certificate check for the session's IaaS server on port 443, while a few read the field
 * directly. Filters are built by string concatenation, with each caller value passed through
 * escapeLiteral. Errors are handled per method: either logged and turned into null, an empty
 * string or a user message, or rethrown as CloudClientException.
 */
package com.vmware.cloudclient.plugins.utils;

import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.core.authentication.odata.ntlm.CustomODataConsumer;
import com.vmware.cloudclient.core.authentication.odata.ntlm.NtlmAuthentication;
import com.vmware.cloudclient.domain.VSphereReservation;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.core4j.Enumerable;
import org.joda.time.DateTime;
import org.odata4j.consumer.ODataConsumer;
import org.odata4j.consumer.behaviors.OClientBehavior;
import org.odata4j.core.OCreateRequest;
import org.odata4j.core.OEntities;
import org.odata4j.core.OEntity;
import org.odata4j.core.OLink;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.core.OQueryRequest;
import org.odata4j.core.ORelatedEntityLink;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.edm.EdmSimpleType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IaaSHelper {
	
	private static final Logger logger = 	LoggerFactory.getLogger(IaaSHelper.class);
	
	/**
	 * Repository root that the two model URL getters append their service paths to. It is set only
	 * through setRepositoryBaseUrl, so it ends in /Repository unless building the longer URI
	 * failed.
	 */
	URI repositoryBaseUrl;
	
	public URI getRepositoryBaseUrl() {
		return repositoryBaseUrl;
	}

	public void setRepositoryBaseUrl(URI repositoryBaseUrl) {
		
		// append repository if needed
		if(!repositoryBaseUrl.toString().endsWith("/Repository")){
			try {
				this.repositoryBaseUrl = new URI(repositoryBaseUrl + "/Repository");
				// Returning here keeps the assignment below from overwriting the extended URI.
				return;
			} catch (URISyntaxException e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
		this.repositoryBaseUrl = repositoryBaseUrl;
	}

	public URI getManagementModelUrl(){
		
		URI uri = null;
		
		try {
			uri = new URI(repositoryBaseUrl + "/Data/ManagementModelEntities.svc");
		} catch (URISyntaxException e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		
		return uri;
	}
	
	/**
	 * Same as getManagementModelUrl but for the MetaModel service path; null on a syntax error.
	 */
	public URI getMetaModelUrl(){

		URI uri = null;

		try {
			uri = new URI(repositoryBaseUrl + 
					"/Data/MetaModel.svc");
		} catch (URISyntaxException e) {
			logger.error(e.getLocalizedMessage(), e);
		}

		return uri;
	}
	
	/**
	 * Credentials built by the latest Authenticate call.
	 */
	NtlmAuthentication ntlmAuth = null;
	
	/**
	 * Shared OData client: null until Authenticate runs, and replaced on each call to it. It is
	 * public, and several methods below reassign it from getODataConsumerClient, which returns
	 * this same reference.
	 */
	public ODataConsumer client;

	public IaaSHelper(String IaaSServer) throws CloudClientException {
		
		if (!IaaSServer.toLowerCase().startsWith("http")) {
			IaaSServer = String.format("https://%s", IaaSServer);
		}
		
		try {
			setRepositoryBaseUrl(new URI(IaaSServer));
		} catch (URISyntaxException uriEx) {
			// Wraps the syntax error with the message key and the address as rewritten above.
			throw new CloudClientException("vra.iaas.uri.invalid", uriEx, IaaSServer);
		}
		
	}

	public Boolean Authenticate(String url, String username, String password, String domain) {

		ntlmAuth = new NtlmAuthentication("Shared Session", username, password, "127.0.0.1", domain);

		OClientBehavior ntlmBehavior = ntlmAuth.makeCredentials();
		
		client = CustomODataConsumer.newBuilder(url)
				.setClientBehaviors(ntlmBehavior).build();

		/* need to try connection */
		return TestAuthenticate();
	}
	
	/**
	 * Runs SSLCertificateService.isServerNotCertifiedException for the server stored in the
	 * session under IaaS.Server, on port 443, before handing out the client. Its boolean result is
	 * ignored, so only an exception from that call stops the client being returned. Returns the
	 * field as it is, which is null if Authenticate has not run.
	 */
	public ODataConsumer getODataConsumerClient() {	
	
			String server = SessionInfo.GetSessionProperty("IaaS.Server");

			SSLCertificateService.isServerNotCertifiedException("IaaS", server, 443, false);

			logger.debug("ODataConsumer getODataConsumerClient: [Host {} is trusted, success!]", server);
			
			return client;
	}

	/**
	 * Probes the connection by listing ProvisioningGroups. Any exception, whether from
	 * authentication, the certificate check or the query, is logged and gives false.
	 */
	private Boolean TestAuthenticate() {
		try {			
			getODataConsumerClient().getEntities("ProvisioningGroups").execute();
			return true;
		} catch (Exception re) {
			logger.error(re.getLocalizedMessage(), re);
			return false;
		}

	}
	
	/**
	 * Creates one WorkflowOperations entity named operationName, with each map entry inlined as a
	 * WorkflowOperationArguments child carrying Name and Value; all are sent in the single execute
	 * call at the end. An empty map creates the operation with no arguments. RegisterMachine uses
	 * this to start the Register workflow.
	 */
	public void InsertWorkflowOperationAndArgs(String operationName, Map<String, String> arguments){
		
		EdmEntitySet wfa = null;
		
		client = getODataConsumerClient();
		
		// The entity set metadata is needed to build each argument as a standalone create-request
		// entity for inlining.
		wfa = client.getMetadata().findEdmEntitySet("WorkflowOperationArguments");
		
		OCreateRequest<?> create = client.createEntity("WorkflowOperations");

		List<OProperty<?>> opProps = new ArrayList<OProperty<?>>();
		
		OProperty<String> opNameProp = OProperties.string("OperationName", operationName);	
		opProps.add(opNameProp);
		
		create.properties(opProps);
		
		// Each pair becomes its own inline entity attached under WorkflowOperationArguments on the
		// same request.
		for (Map.Entry<String,String> entry : arguments.entrySet()){
			
			List<OProperty<?>> props = new ArrayList<OProperty<?>>();						
			
			OProperty<String> nameProp = OProperties.string("Name", entry.getKey());
			OProperty<String> valueProp = OProperties.string("Value", entry.getValue());
			props.add(nameProp);
			props.add(valueProp);						
			

			OEntity entity = OEntities.createRequest(wfa, props, null);
				
			create.inline("WorkflowOperationArguments", entity);						
		}
		
		// Nothing reaches the server until this call; an exception here propagates to the caller.
		create.execute();
				
	}
	
	/**
	 * Deletes from the named entity set the entity identified by obj, which is passed through as
	 * the key; failures propagate.
	 */
	public void DeleteEntity(String entity, Object obj){
		getODataConsumerClient().deleteEntity(entity, obj).execute();
	}

	/**
	 * Deletes a workflow operation by key, such as one created by InsertWorkflowOperationAndArgs.
	 */
	public void DeleteWorkflowOperation(Object obj) {
		DeleteEntity("WorkflowOperations", obj);
	}

	/**
	 * Accepts only the canonical 36-character form: the string is parsed and printed back, and
	 * must equal the printout ignoring case. So 1-2-3-4-5, which UUID.fromString parses, prints as
	 * 00000001-0002-0003-0004-000000000005 and is rejected. Null gives false, and an unparsable
	 * string is logged and gives false.
	 */
	private boolean isValid(String uuid)
	{
		if (uuid == null)
		{
			return false;
		}
		try
		{
			UUID fromStringUUID = UUID.fromString(uuid);
			String toStringUUID = fromStringUUID.toString();
			return toStringUUID.equalsIgnoreCase(uuid);
		}
		catch (IllegalArgumentException e)
		{
			logger.error(e.getLocalizedMessage(), e);
			return false;
		}
	}

	/**
	 * Returns the VirtualMachines entity whose VirtualMachineID matches vmID, or null. The id must
	 * pass isValid first. That rejection, like any query failure, is caught below, logged and
	 * shown to the user as a message, so callers see only the null.
	 */
	public OEntity getVMEntityByID(String vmID)	
	{
		OEntity vm = null;
		try
		{								
			if (!isValid(vmID))
				throw new CloudClientException(Message.Instance.get("vra.iaas.invalid.guid", vmID));
			
			OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("VirtualMachines").filter("(VirtualMachineID eq guid'" + escapeLiteral(vmID) + "')").top(1);
			vm = request.execute().first();
		}
		catch (Exception ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
			Message.Instance.show("vra.iaas.error.getting.vm", vmID);
		} 			
		return vm;
	}

	/**
	 * The template with this id, or null when there is none.
	 */
	public OEntity getVirtualMachineTemplateItemById(String templateId) {
		// No catch here, so query failures reach the caller; only an empty result gives null
		// through firstOrNull.
		return getODataConsumerClient().getEntities("VirtualMachineTemplates")
				.filter("(VirtualMachineTemplateID eq guid'" + escapeLiteral(templateId) + "')").top(1).execute().firstOrNull();
	}

	/**
	 * The first template with this name, or null when there is none.
	 */
	public OEntity getVirtualMachineTemplateItemByName(String templateName) {
		return getODataConsumerClient().getEntities("VirtualMachineTemplates")
				.filter("(VirtualMachineTemplateName eq '" + escapeLiteral(templateName) + "')").top(1).execute().firstOrNull();
	}

	/**
	 * The credential with this id, or null when there is none.
	 */
	public OEntity getCredentialItemById(String credentialId) {
		return getODataConsumerClient().getEntities("Credentials")
				.filter("(CredentialID eq guid'" + escapeLiteral(credentialId) + "')").top(1).execute().firstOrNull();
	}

	/**
	 * Lists all VirtualMachineTemplates entities, passing the result through distinct().
	 */
	public Enumerable<OEntity> getVirtualMachineTemplates() {
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("VirtualMachineTemplates");
		Enumerable<OEntity> vmTemplates = request.execute().distinct();
		return vmTemplates;
	}
	
	/**
	 * The IaaS-managed machine with this external id, with its properties, or null when there is
	 * none.
	 */
	public OEntity getIaasManagedVmAndPropsByExternalId(String externalID){
		
		OEntity vm = null;
		try
		{
			// IsManaged eq true is what separates this from getXaasVmByExternalId, which asks for
			// the same id with IsManaged eq false. Both expand VirtualMachineProperties so the
			// properties arrive with the machine.
			OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("VirtualMachines").expand("VirtualMachineProperties").filter("(ExternalReferenceId eq '" + escapeLiteral(externalID) + "' and IsManaged eq true)").top(1);
			vm = request.execute().firstOrNull();
		}
		catch (Exception ex)
		{
			// Failures are logged and reported as a message; the caller still gets null.
			logger.error(ex.getLocalizedMessage(), ex);
			Message.Instance.show("vra.iaas.error.getting.vmprops", externalID);
		} 			
		return vm;			
	}
	
	
	/**
	 * The machine with this external id that IaaS does not manage (one managed through XaaS), with
	 * its properties, or null when there is none.
	 */
	public OEntity getXaasVmByExternalId(String externalID){
		
		OEntity vm = null;
		try
		{
			OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("VirtualMachines").expand("VirtualMachineProperties").filter("(ExternalReferenceId eq '" + escapeLiteral(externalID) + "' and IsManaged eq false)").top(1);
			vm = request.execute().firstOrNull();
		}
		catch (Exception ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
			Message.Instance.show("vra.iaas.error.getting.vmprops", externalID);
		} 			
		return vm;			
	}
	
	/**
	 * Like getIaasManagedVmAndPropsByExternalId but without the expanded properties, and it
	 * reports errors under its own message key. A lookup failure leaves null.
	 */
	public OEntity getVMEntityByExternalID(String externalID){
		
		OEntity vm = null;
		try
		{
			OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("VirtualMachines").filter("(ExternalReferenceId eq '" + escapeLiteral(externalID) + "'  and IsManaged eq true)").top(1);
			vm = request.execute().first();
		}
		catch (Exception ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
			Message.Instance.show("vra.iaas.error.getting.vmentity", externalID);
		} 			
		return vm;			
	}
	
	/**
	 * Returns a HostToStorageID, not a StorageID. It finds every Storage row named storagePath,
	 * then, for each one, the HostToStorage row joining that storage to hostID; when several
	 * storages match, the last one with a join wins. Returns an empty string when nothing matches,
	 * and also on any failure, which is logged and shown as a message.
	 */
	public String getStorageIDFromVMStoragePath(String storagePath, String hostID) {
		String storageID = "";
		String hostToStorageID = "";
		try {
			logger.debug("Start getStorageIDFromVMStoragePath execution...");
			client = getODataConsumerClient();
			
			// step 1: get storage id in Storage table using storage path
			OQueryRequest<OEntity> request = client.getEntities("Storage")
				.filter("(StorageName eq '" + escapeLiteral(storagePath) + "')");
			
			Enumerable<OEntity> oEntities = request.execute();

			logger.debug("total oentities found: {}", oEntities.count());
			// Each Storage row overwrites storageID, and an empty id skips the join lookup.
			for (OEntity oEntity : oEntities) {
																
				
				logger.debug("is storage id property present: {}", oEntity.getProperties().contains("StorageID"));
				storageID = oEntity.getProperty("StorageID").getValue().toString();

				logger.debug("storage ID: {} ", storageID);				
				
				// Step 2: Using the storage id from Storage table, get the host2storage id 
				if(!StringUtils.isEmpty(storageID)) {
					logger.debug("storageID: {}: ", storageID);
					 request = client.getEntities("HostToStorage")
							 .expand("Storage")
							 .expand("Host")
							   .filter("(Storage/StorageID eq guid'" + escapeLiteral(storageID) + "' and "
							   			+ "Host/HostID eq guid'" + escapeLiteral(hostID) + "')");
							   
					Enumerable<OEntity> hostToStorages = request.execute();
					logger.debug("total vms found: {}", hostToStorages.count());
					
					// Only the first join row is read, so any further link between the same
					// storage and host is not looked at.
					for (OEntity hostToStorage : hostToStorages) {
						logger.debug("vm entity set name: {}", hostToStorage.getEntitySetName());
						logger.debug("vm entity set type: {}", hostToStorage.getEntityType().getName());
						hostToStorageID = hostToStorage.getProperty("HostToStorageID").getValue().toString();
						logger.debug("hostToStorageID obtained: {}", hostToStorageID);
						break;
					}
				}					
			}
			
			logger.debug("Exiting getStorageIDFromVMStoragePath.");
			
		} catch (Exception ex) {
			logger.error(ex.getLocalizedMessage(), ex);
			Message.Instance.show("vra.iaas.error.getting.storage.id");
		} 
		return hostToStorageID;
	}	

	/**
	 * Returns the first HostReservations entity for the host and provisioning group, with both
	 * related entities expanded. It reads the client field directly, so the certificate check in
	 * getODataConsumerClient does not run, and any failure propagates.
	 */
	public OEntity getHostRervationByHostIDandGroupID(String hostID, String groupID) throws Exception {
		OEntity reservation = null;
		OQueryRequest<OEntity> request = client.getEntities("HostReservations")
				.expand("ProvisioningGroup")
				.expand("Host")
				.filter("(Host/HostID eq guid'" + escapeLiteral(hostID) + "' and ProvisioningGroup/GroupID eq guid'" + escapeLiteral(groupID) + "')").top(1);
		
		reservation = request.execute().first();
		return reservation;
	}

	/**
	 * The reservation of the group on the host that reserves the storage with this path, or null
	 * when there is none. Any query failure propagates to the caller.
	 */
	public OEntity getHostReservationByHostIDGroupIDandStoragePath(String hostID, String groupID, String storagePath) throws Exception {
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("HostReservations")
				.expand("ProvisioningGroup")
				.filter("(Host/HostID eq guid'" + escapeLiteral(hostID) + "' and ProvisioningGroup/GroupID eq guid'" + escapeLiteral(groupID)
						+ "' and HostReservationToStorages/any(hrts:hrts/HostToStorage/StoragePath eq '" + escapeLiteral(storagePath) + "'))").top(1);
		return request.execute().firstOrNull();
	}

	/**
	 * Looks up one reservation by id with its ProvisioningGroup expanded. Every exception in the
	 * try, including the CloudClientException raised inside it, is logged and replaced by a
	 * CloudClientException carrying the id, so callers see only that one key.
	 */
	public OEntity getHostReservationByID(String hostReservationID)
	{
		OEntity reservation = null;
		try
		{
			OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("HostReservations").expand("ProvisioningGroup").filter("(HostReservationID eq guid'" + escapeLiteral(hostReservationID) + "')").top(1);
			
			if(null == request) {
				throw new CloudClientException("vra.host.reservation.does.not.exist");
			}
			
			reservation = request.execute().first();	
			return reservation;
		}
		catch (Exception ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
			throw new CloudClientException("vra.iaas.error.getting.host.reservation", hostReservationID);
		} 			
	}

	/**
	 * Lists reservations with ReservationMemorySizeMB above zero, with the group expanded, through
	 * the client field without the certificate check. A failure becomes a CloudClientException
	 * keyed as no reservations found.
	 */
	public Enumerable<OEntity> getAllReservations() {
		Enumerable<OEntity> reservations = null;
		try
		{
			OQueryRequest<OEntity> request = client.getEntities("HostReservations").expand("ProvisioningGroup")
					.filter("(ReservationMemorySizeMB gt 0)");
			
			reservations = request.execute();	
			return reservations;
		}
		catch (Exception ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
			throw new CloudClientException("vra.no.reservations.found");
		} 			
	}

	/**
	 * Name lookup over HostReservations. As in getHostReservationByID, any exception becomes a
	 * CloudClientException that carries the name.
	 */
	public OEntity getReservationByName(String reservationName) {
		OEntity reservation = null;
		try
		{
			OQueryRequest<OEntity> request = client.getEntities("HostReservations").expand("ProvisioningGroup")
					.filter("(HostReservationName eq '" + escapeLiteral(reservationName) + "')").top(1);
			
			if(null == request) {
				throw new CloudClientException("vra.host.reservation.does.not.exist");
			}
			
			reservation = request.execute().first();	
			return reservation;
		}
		catch (Exception ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
			throw new CloudClientException("vra.iaas.error.getting.reservation.by.name", reservationName);
		}
	}

	/**
	 * First HostToStorage entity with this StoragePath; there is no catch, so failures propagate.
	 */
	public OEntity getHostToStorageByStoragePath(String storagePath) {
		OEntity result = null;
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("HostToStorage").filter("StoragePath eq '" + escapeLiteral(storagePath) + "'").top(1);
		result = request.execute().first();
		return result;
	}

	/**
	 * Lists HostToStorage rows linked to at least one reservation of this name, using the OData
	 * any() lambda over HostReservationToStorages. Runs on the client field directly.
	 */
	public Enumerable<OEntity> getStoragesFromReservationName(String reservationName) {
		Enumerable<OEntity> results = null;
		
		OQueryRequest<OEntity> request = client.getEntities("HostToStorage")
				.filter("HostReservationToStorages/any(hrts:hrts/HostReservation/HostReservationName eq '" + escapeLiteral(reservationName) + "')");
		results = request.execute();
		
		return results;
	}

	
	/**
	 * Queries entityName with every criterion joined by and. Null or empty criteria mean no
	 * filter, so every entity of the set comes back. On failure the error is logged and shown, and
	 * null is returned rather than an empty result.
	 */
	public Enumerable<OEntity> searchEntityBySpecifiedFields(String entityName,
			List<ODataSearchCriteria> criteria) {
		
		String filter = "";
		Enumerable<OEntity> results = null;
		try
		{
			if (null != criteria && 0 < criteria.size()) {
				filter = "(" + buildSearchFilter(criteria) + ")";
			}
			
			OQueryRequest<OEntity> request = getODataConsumerClient().getEntities(
					entityName);
			if (null != filter && 0 < filter.length()) {
				request.filter(filter);
			}
			results = request.execute();
		} catch (Exception ex) {
			logger.error(ex.getLocalizedMessage(), ex);
			Message.Instance.show("vra.iaas.error.getting.entity", entityName);
		} 			
		return results;
	}

       /*******************************************************************************
         * Method: searchHostsByEndpoint
         * <p>Returns all hosts, restricted to the given endpointID when one is supplied.</p>
         * @return Enumerable of host entities
         ******************************************************************************/
        public Enumerable<OEntity> searchHostsByEndpoint(String endpointID) {
                String filter = "";
                Enumerable<OEntity> results = null;
                try
                {

                        OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("Hosts")
        			    .expand("ManagementEndpoint");

                        // A null or empty endpointID leaves the query unfiltered, so all hosts
                        // come back; failures give null after a message.
                        if (null != endpointID && 0 < endpointID.length()) {
                                filter = "ManagementEndpoint/ManagementEndpointID eq guid'" + escapeLiteral(endpointID) + "'";
                                request.filter(filter);
                        }
                        results = request.execute();
                } catch (Exception ex) {
                        logger.error(ex.getLocalizedMessage(), ex);
                        Message.Instance.show("vra.iaas.error.getting.host", endpointID);
                }
                return results;
        }

	/*******************************************************************************
	 * Method: buildSearchFilter
	 * <p>Transforms a list of ODataSearchCriteria instances into an ODATA compatible filter string.</p>
	 * @return String Search FIlter
	 ******************************************************************************/
	private String buildSearchFilter(List<ODataSearchCriteria> criteria) {

		StringBuilder sb = new StringBuilder();

		// isFirst keeps the separator off the first term, so a single criterion yields no and at
		// all.
		boolean isFirst = true;
		for (ODataSearchCriteria condition : criteria) {

			if (false == isFirst) {
				sb.append(" and ");
			}

			// Example: criteria HostName=h1 (not a guid) then HostID=abc (a guid) build HostName
			// eq 'h1' and HostID eq guid'abc', which the caller wraps in parentheses. The field
			// name is inserted as given; only the value is escaped.
			String filter = condition.searchField
					+ " eq "
					+ ((condition.isGuidValue) ? ("guid") : (""))
					+ "'"
					+ escapeLiteral(condition.searchValue)
					+ "'";

			isFirst = false;

			sb.append(filter);
		}

		return sb.toString();
	}	

	// Doubles single quotes so a value cannot terminate an OData string literal
	private static String escapeLiteral(String value) {
		// Null passes through and is later concatenated as the text null; it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the HostReservationToStorageID linking this HostToStorage id and this reservation.
	 * Any exception is logged and gives an empty string. Reads the client field directly.
	 */
	public String getHostStorageReservationForVM(String hostReservationID, String storageID) {
		String id = "";
		try
		{
			OQueryRequest<OEntity> request = client.getEntities("HostReservationToStorages")
					.filter("(HostToStorage/HostToStorageID eq guid'" + escapeLiteral(storageID) + "' and HostReservation/HostReservationID eq guid'" + escapeLiteral(hostReservationID) + "')").top(1);
			OEntity storageReservation = request.execute().first();
			id = storageReservation.getProperty("HostReservationToStorageID").getValue().toString();
		}
		catch (Exception ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
			id = "";
		} 			
		return id;
	}

	/**
	 * Lists HostReservationToStorages with HostReservation expanded, restricted to reservationId
	 * when it is non-empty. Failures become a CloudClientException with the id.
	 */
	public Enumerable<OEntity> getHostReservationToStorageUsingReservationId(String reservationId) {
		String filter = "";
		Enumerable<OEntity> results = null;
		try
		{
			OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("HostReservationToStorages").expand("HostReservation");

			String methodName = "getHostReservationToStorageUsingReservationId";
			logger.debug("methodName: {}, request: {}", methodName, request.toString());
			
			if (!StringUtils.isEmpty(reservationId)) {
				filter = "HostReservation/HostReservationID eq guid'" + escapeLiteral(reservationId) + "'";
				logger.debug("methodName: {}, filter: {}", methodName, filter);
				request.filter(filter);
			}						
			results = request.execute();
			return results;
		} catch (Exception ex) {
			logger.error(ex.getLocalizedMessage(), ex);
			throw new CloudClientException("vra.error.getting.reservation", reservationId);
		} 
		
	}

	/**
	 * Creates a HostReservationToStorages row linking the reservation to the HostToStorage row
	 * whose id is storageID, and returns the id generated for it here. Enabled and MaxCapacity are
	 * sent as the strings 1 and 0. If the HostToStorage row is missing, the method throws before
	 * execute, so nothing is created.
	 */
	public String createHostStorageReservationForVM(String hostReservationID, String storageID) throws Exception {
		String hostStorageReservationID = "";
		
		//Get the host reservation
		OEntity reservation = GetEntityByUniqueKey("HostReservations", "HostReservationID", hostReservationID);
		
		//Create the host storage reservation
		String newStorageResID = UUID.randomUUID().toString();
		// The id was chosen client side above, which lets the method return it without reading the
		// created entity back.
		List<OProperty<?>> props = new ArrayList<OProperty<?>>();

		OProperty<String> enabledProp = OProperties.string("Enabled", "1");	
		OProperty<String> maxCapacityProp = OProperties.string("MaxCapacity", "0");
		OProperty<String> idProp = OProperties.string("HostReservationToStorageID", newStorageResID);
		props.add(enabledProp);
		props.add(maxCapacityProp);
		props.add(idProp);
		
		OCreateRequest<?> newStorageRes = getODataConsumerClient().createEntity("HostReservationToStorages");
		newStorageRes.properties(props);
		newStorageRes.link("HostReservation", reservation);
		
		OEntity hostToStorageObj = getHostToStorageObject(storageID);
		
		if(null == hostToStorageObj) {
			throw new CloudClientException(Message.Instance.get("vra.iaas.error.getting.host.to.storage.object", storageID));
		}
		
		newStorageRes.link("HostToStorage", hostToStorageObj);
		
		// create the new reservation
		newStorageRes.execute();
		hostStorageReservationID = newStorageResID;		
		
		return hostStorageReservationID;
	}

	/**
	 * Host by id with ClusterHost expanded; failures propagate.
	 */
	public OEntity getHostEntity(String hostID) {
		OEntity host = null;
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("Hosts").expand("ClusterHost").filter("(HostID eq guid'" + escapeLiteral(hostID) + "')").top(1);			
		host = request.execute().first();
		return host;
	}

	/**
	 * storageID here is a HostToStorageID, matched by the same key that
	 * createHostStorageReservationForVM passes in.
	 */
	private OEntity getHostToStorageObject(String storageID) {
		OEntity nEntity;
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("HostToStorage").filter("(HostToStorageID eq guid'" + escapeLiteral(storageID) + "')").top(1);			
		nEntity = request.execute().first();
		return nEntity;
	}
	
	/**
	 * Registration without a composite blueprint: the three composite arguments are passed as
	 * null, so no composite workflow arguments are sent.
	 */
	public String RegisterMachine(String vmName, String vmId, String externalReferenceId, String blueprintId, String hostReservationId, String hostStorageReservationId, String owner, String requestingUser, WhatIf whatIf) {
		return RegisterMachine(vmName, vmId, externalReferenceId, blueprintId, null, null, null, hostReservationId, hostStorageReservationId, owner, requestingUser, whatIf);
	}

	/**
	 * As above; a composite blueprint, its component and a deployment name, where given, are
	 * passed on to the Register workflow as well.
	 */
	public String RegisterMachine(String vmName, String vmId, String externalReferenceId, String blueprintId, String compositeBlueprintId, String componentName, String deploymentName, String hostReservationId, String hostStorageReservationId, String owner, String requestingUser, WhatIf whatIf) {
		String methodName = "RegisterMachine";
		logger.info("methodName: {}, owner: {}", methodName, owner);
		// Validation failures come back as short fixed strings, not exceptions, checked in this
		// order: owner, requesting user, machine, template, host reservation, storage reservation.
		// Only success returns the localized message.
		if (StringUtils.isEmpty(owner))
			return "Invalid Owner";
		logger.info("methodName: {}, requestingUser: {}", methodName, requestingUser);
		if (StringUtils.isEmpty(requestingUser))
			return "Invalid RequestingUser";

		//find machine
		OEntity foundMachine = null;
		try {
			Enumerable<OEntity> machines = 
					getODataConsumerClient().getEntities("VirtualMachines")
					.expand("VirtualMachineTemplate,HostReservation/ProvisioningGroup")
					.filter("(VirtualMachineName eq '" + escapeLiteral(vmName) + "')").execute();
		
			//Get corresponding ID
			Boolean match = false;
			// A machine is accepted only when its name, VirtualMachineID and ExternalReferenceId
			// all equal the arguments ignoring case; the name is checked again here after the
			// server's eq filter. The first such machine is taken. For example, a matching name
			// with a different id leaves match false, and the loop goes on.
			for (OEntity machine : machines) {
				String virtualMachineName = machine.getProperty("VirtualMachineName").getValue().toString();
				logger.info("methodName: {}, virtualMachineName: {}", methodName, virtualMachineName);
				if (virtualMachineName.equalsIgnoreCase(vmName)) {
					match = true;
					String virtualMachineId = machine.getProperty("VirtualMachineID").getValue().toString();
					logger.info("methodName: {}, virtualMachineId: {}", methodName, virtualMachineId);
					if (StringUtils.equalsIgnoreCase(virtualMachineId, vmId))
						match = true;
					else
						match = false;
					String externalRefId = machine.getProperty("ExternalReferenceId").getValue().toString();
					logger.info("methodName: {}, externalRefId: {}", methodName, externalRefId);
					if (match && StringUtils.equalsIgnoreCase(externalRefId, externalReferenceId))
						match = true;
					else
						match = false;
				}
				else
					match = false;
				if (match) {
					foundMachine = machine;
					break;
				}
			}
		} catch(RuntimeException re) {
			logger.error(re.getLocalizedMessage(), re);
			throw re;
		}
		logger.info("methodName: {}, foundMachine: {}", methodName, foundMachine);
		if (foundMachine == null) 
			return "Invalid Machine";

		logger.info("methodName: {}, blueprintId: {}", methodName, blueprintId);
		// Each id must be non-empty and resolve through EntityExists; a lookup failure there
		// counts as not found.
		if (StringUtils.isEmpty(blueprintId) || 
				!EntityExists("VirtualMachineTemplates", "VirtualMachineTemplateID", blueprintId))
			return "Invalid TemplateId";
		logger.info("methodName: {}, hostReservationId: {}", methodName, hostReservationId);
		if (StringUtils.isEmpty(hostReservationId) ||
				!EntityExists("HostReservations", "HostReservationID", hostReservationId))
			return "Invalid HostReservationId";
		logger.info("methodName: {}, hostStorageReservationId: {}", methodName, hostStorageReservationId);
		if (StringUtils.isEmpty(hostStorageReservationId) ||
				!EntityExists("HostReservationToStorages", "HostReservationToStorageID", hostStorageReservationId))
			return "Invalid HostReservationToStorageID";
		
		// Any other WhatIf value performs only the checks above and still returns the success
		// message.
		if (whatIf == WhatIf.Execute) {
			//Execute Register (create entity with args)
			Map<String, String> workflowArgs = new HashMap<String, String>();
			workflowArgs.put("TemplateId", blueprintId);
			// The server's VirtualMachineID is sent; it matched vmId ignoring case above.
			String virtualMachineId = foundMachine.getProperty("VirtualMachineID").getValue().toString();
			workflowArgs.put("VirtualMachineId", virtualMachineId);
			workflowArgs.put("HostReservationId", hostReservationId);
			workflowArgs.put("HostStorageReservationId", hostStorageReservationId);
			workflowArgs.put("User", owner);
			workflowArgs.put("IdentityUser", requestingUser);
			// The composite arguments are added as a group, keyed off compositeBlueprintId alone,
			// so componentName and deploymentName may go into the map as null.
			if (compositeBlueprintId != null) {
				workflowArgs.put("CompositeBlueprintId", compositeBlueprintId);
				workflowArgs.put("ComponentId", componentName);
				workflowArgs.put("DeploymentName", deploymentName);
			}
			logger.debug("Creating a REGISTER workflow with parameters: TemplateId={}, VirtualMachineId={}, HostReservationId={}, HostStorageReservationId={}, User={}, IdentityUser={}", blueprintId, virtualMachineId, hostReservationId, hostStorageReservationId, owner, requestingUser);
			// Starts the Register workflow by creating its operation and argument rows in one
			// request.
			InsertWorkflowOperationAndArgs("Register", workflowArgs);
		}

		return Message.Instance.get("vra.register.machine.success", vmName);
	}
	
	/**
	 * True when GetEntityByUniqueKey finds a row. Since that method maps runtime failures to null,
	 * a failed query also reads as false.
	 */
	public Boolean EntityExists(String entity, String key, String id) {
		OEntity result = GetEntityByUniqueKey(entity, key, id);
		return (result != null);
	}
	
	/**
	 * Builds the filter (key eq guid'id') with the id escaped; for example HostReservations,
	 * HostReservationID, abc gives (HostReservationID eq guid'abc'). Any RuntimeException from
	 * building, running or reading the query yields null.
	 */
	public OEntity GetEntityByUniqueKey(String entity, String key, String id) {
		OEntity result = null;
		try {
			  String filter = String.format("(%s eq guid'%s')", key, escapeLiteral(id));
			  result = getODataConsumerClient().getEntities(entity)
					  .filter(filter)
					  .execute()
					  .first();
		} catch (RuntimeException re) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Reads a property as text; a null value makes toString throw NullPointerException.
	 */
	public String getPropertyValue(OEntity entity, String key) {
		return entity.getProperty(key).getValue().toString();
	}
	
	/**
	 * Appends a string property named key to opProps; callers pass that list to the request's
	 * properties() themselves.
	 */
	public void AddEntityProperty(OCreateRequest<?> createRequest, List<OProperty<?>> opProps, String key, String value) {
		OProperty<String> opNameProp = OProperties.string(key, value);
		opProps.add(opNameProp);
	}
	
	/**
	 * Sends updatedProperties as an update of entity, and does nothing for a null or empty list.
	 * Before sending, it appends every DATETIME property of the entity whose value text contains
	 * T, as a datetimeOffset parsed by Joda DateTime. This changes the caller's list.
	 */
	public void updateEntity(OEntity entity, List<OProperty<?>> updatedProperties) {
		
		if(updatedProperties == null || updatedProperties.size() == 0) {
			return;
		}
		
		for(OProperty<?> p : entity.getProperties()) {
			if(p.getType().equals(EdmSimpleType.DATETIME) && p.getValue() != null && p.getValue().toString().contains("T")) {
				DateTime dt = new DateTime(p.getValue().toString());
				updatedProperties.add(OProperties.datetimeOffset(p.getName(), dt));
			}
		}
			
		
		getODataConsumerClient().updateEntity(entity)
		.properties(updatedProperties)
		.execute();
	}

	/**
	 * Returns the UserName of the machine's Owner, expanded in the same query. An invalid id, a
	 * query failure or a missing owner is logged and shown, and gives an empty string.
	 */
	public String getOwnerNameForVirtualMachine(String vmID) {
		
		String username = "";
		try
		{
			if (!isValid(vmID))
				throw new CloudClientException(Message.Instance.get("vra.iaas.invalid.guid", vmID));			

			OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("VirtualMachines").expand("Owner").filter("(VirtualMachineID eq guid'" + escapeLiteral(vmID) + "')").top(1);
			OEntity vm = request.execute().first();
			
			OEntity owner = vm.getLink("Owner", ORelatedEntityLink.class).getRelatedEntity();
			username = owner.getProperty("UserName").getValue().toString();
			
		} catch (Exception ex)	{
			logger.error(ex.getLocalizedMessage(), ex);
			Message.Instance.show("vra.iaas.error.getting.owner.name", vmID);
		} 
		
		return username;
	}

	
	/**
	 * Host by id without expansions; failures propagate.
	 */
	private OEntity getHostById(String hostId){

		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("Hosts")
				.filter("(HostID eq guid'" + escapeLiteral(hostId) + "')").top(1);
		
		OEntity host = request.execute().first();

		return host;
	}

	
	/**
	 * Searches Hosts by HostName when a name is given and returns the first match, or null. hostId
	 * is used only when the name is null or empty, and is ignored whenever a name is present.
	 */
	public OEntity getHostFromHostName(String hostname, String hostId){
		
		if (hostname == null || hostname.length() == 0) {
			return getHostById(hostId);
		}

		ODataSearchCriteria crit1 = new ODataSearchCriteria("HostName", hostname, false);
		
		ODataSearchCriteria[] nlist = new ODataSearchCriteria[1];
		nlist[0] = crit1;
		OEntity host = null;
		Enumerable<OEntity> results = searchEntityBySpecifiedFields("Hosts", Arrays.asList(nlist));
		
		for (OEntity result : results) {
			host = result;
			break;
		}
		
		return host;			
	}

	/**
	 * Marks the host as not managed by setting IsVRMManaged to the string 0; failures propagate.
	 */
	public void stopDataCollectionOnHost(String name, String id) throws Exception	{
		//Get the host
		OEntity host = this.getHostFromHostName(name, id);
		
		//Set the host to not managed
		getODataConsumerClient().updateEntity(host).properties(OProperties.string("IsVRMManaged","0")).execute();
	}

	/**
	 * Marks the host managed, then clears LastCollectedTime on each enabled DataCollectionStatuses
	 * row of the host. It clears only rows whose filter-spec group name equals typeOfDC ignoring
	 * case, or every enabled row when typeOfDC is null or empty. isDataCollectionOnHostCompleted
	 * treats a cleared time as not complete, so polling it after this call reports false until
	 * each time is set again.
	 */
	public void startDataCollectionOnHost(String name, String id, String typeOfDC) throws Exception {
		//Get the host
		OEntity host = this.getHostFromHostName(name, id);
		
		//Set the host to managed
		client = getODataConsumerClient(); 
		client.updateEntity(host).properties(OProperties.string("IsVRMManaged","1")).execute();
		// The id is read from the entity fetched before the update.
		String hostID = host.getProperty("HostID").getValue().toString();
	
		//Get the enabled data collection statuses of the host
		OQueryRequest<OEntity> request = client.getEntities("DataCollectionStatuses")
			.expand("FilterSpec/FilterSpecGroup")
			.filter("(EntityID eq guid'" + escapeLiteral(hostID) + "' and IsDisabled eq false)");
		
		Enumerable<OEntity> results = request.execute();
		
		for (OEntity dc : results) {
			// Both links are expanded by the query, which makes the group name available to match
			// against typeOfDC.
			OEntity fs = dc.getLink("FilterSpec", ORelatedEntityLink.class).getRelatedEntity();
			OEntity fsGrp = fs.getLink("FilterSpecGroup", ORelatedEntityLink.class).getRelatedEntity();
			String foundType = fsGrp.getProperty("FilterSpecGroupName").getValue().toString();
			if (null == typeOfDC || typeOfDC.length() <= 0)	{					
				// go ahead with reloading data from all dc objects				
			} else if (!typeOfDC.equalsIgnoreCase(foundType)) {
				// in this case, we are interested only in a specific dc type, continue
				// if we don't find a match.										
				continue;
			}
			client.updateEntity(dc).properties(OProperties.string("LastCollectedTime", null)).execute();
		}
	}

	/**
	 * Finds the endpoint by ManagementEndpointName. A null or empty DataCollectionStatus counts as
	 * running, and any other text as finished. An unknown endpoint also returns true, through
	 * stillRunning. startDataCollectionOnEndpoint sets the status to null, so right after it this
	 * reports running.
	 */
	public boolean isDataCollectionOnEndpointRunning(String endpoint) throws Exception {
		ODataSearchCriteria crit1 = new ODataSearchCriteria("ManagementEndpointName", endpoint, false);
		
		ODataSearchCriteria[] nlist = new ODataSearchCriteria[1];
		nlist[0] = crit1;
		OEntity endpointObj = null;
		boolean stillRunning = true;
		Enumerable<OEntity> results = searchEntityBySpecifiedFields("ManagementEndpoints", Arrays.asList(nlist));
		
		for (OEntity result : results) {
			endpointObj = result;
			break;
		}
		
		if(null != endpointObj) {
			Object value = endpointObj.getProperty("DataCollectionStatus").getValue();
			if(null == value) {
				return true;
			} else if(((String)value).length() == 0) {
				return true;
			}
			
			return false;
		}
		
		return stillRunning;		
	}
	
	/**
	 * Checks the enabled DataCollectionStatuses of the host, narrowed by typeOfDC as in
	 * startDataCollectionOnHost. A row with a non-null ErrorCode throws at once with the host and
	 * status ids. A null or empty LastCollectedTime marks the result incomplete, but the loop
	 * continues, so a later error still throws. With no matching rows the result is true.
	 */
	public boolean isDataCollectionOnHostCompleted(String hostName, String hostId, String typeOfDC) throws Exception {

		 boolean isComplete = true;
		 
		//Get the host
		OEntity host = this.getHostFromHostName(hostName, hostId);
		
		//Get the enabled data collection statuses of the host
		String hostID = host.getProperty("HostID").getValue().toString();
		OQueryRequest<OEntity> request = 
				getODataConsumerClient().getEntities("DataCollectionStatuses")
				.expand("FilterSpec/FilterSpecGroup")
				.filter("(EntityID eq guid'" + escapeLiteral(hostID) + "' and IsDisabled eq false)");
		
		Enumerable<OEntity> results = request.execute();
		
		for (OEntity dc : results) {
			OEntity fs = dc.getLink("FilterSpec", ORelatedEntityLink.class).getRelatedEntity();
			OEntity fsGrp = fs.getLink("FilterSpecGroup", ORelatedEntityLink.class).getRelatedEntity();
			String foundType = fsGrp.getProperty("FilterSpecGroupName").getValue().toString();
			if (null == typeOfDC || typeOfDC.length() <= 0) {					
				// go ahead with checking all dc objects				
			} else if (!typeOfDC.equalsIgnoreCase(foundType)) {
				// in this case, we are interested only in a specific dc type, continue
				// if we don't find a match.										
				continue;
			}
			
			
			if(null != dc.getProperty("ErrorCode").getValue()) {					
				throw new CloudClientException("vra.iaas.failed.data.collection", hostID, dc.getProperty("DataCollectionStatusID").getValue().toString());				
			} else if (dc.getProperty("LastCollectedTime") == null || dc.getProperty("LastCollectedTime").getValue() == null)	{					
				isComplete = false;
				continue;
			}			

			String lastCollected = dc.getProperty("LastCollectedTime").getValue().toString();		
			if (0 == lastCollected.length()) {				
				isComplete = false;
			}
		}
		return isComplete;
	}

	/**
	 * Finds the endpoint by name, throwing when none exists, and sets its DataCollectionStatus to
	 * null, the value isDataCollectionOnEndpointRunning reads as still running.
	 */
	public void startDataCollectionOnEndpoint(String endpoint) throws Exception {

		ODataSearchCriteria crit1 = new ODataSearchCriteria("ManagementEndpointName", endpoint, false);
		
		ODataSearchCriteria[] nlist = new ODataSearchCriteria[1];
		nlist[0] = crit1;
		OEntity endpointObj = null;
		Enumerable<OEntity> results = searchEntityBySpecifiedFields("ManagementEndpoints", Arrays.asList(nlist));
		
		for (OEntity result : results) {
			endpointObj = result;
			break;
		}
		
		if(null == endpointObj) {
			throw new CloudClientException("vra.iaas.failed.to.find.endpoint", endpoint);
		}				
							
		//Set the DataCollectionStatus null 
		getODataConsumerClient().updateEntity(endpointObj).properties(OProperties.string("DataCollectionStatus",null)).execute();
		
	}

	/**
	 * Creates a VirtualMachineProperties row with the name and value, linked to vm; failures
	 * propagate.
	 */
	public void createCustomPropertyForVM(OEntity vm, String propertyname, String propertyvalue) {
		List<OProperty<?>> props = new ArrayList<OProperty<?>>();

		OProperty<String> propName = OProperties.string("PropertyName", propertyname);	
		OProperty<String> propValue = OProperties.string("PropertyValue", propertyvalue);
		props.add(propName);
		props.add(propValue);
		
		OCreateRequest<?> vmProp = getODataConsumerClient().createEntity("VirtualMachineProperties");
		vmProp.properties(props);
		vmProp.link("VirtualMachine", vm);	
		vmProp.execute();
	}

	/**
	 * Returns the matching property rows, not the machines. Each carries its VirtualMachine
	 * expanded, which isSRMDataCollectionComplete follows. Uses the client field directly.
	 */
	public Enumerable<OEntity> getVmsWithDefinedCustomProperty(String propertyname, String propertyvalue) {
			// find all VM properties with the given name and value
			OQueryRequest<OEntity> request = client.getEntities("VirtualMachineProperties")
					.expand("VirtualMachine")
					.filter("(PropertyName eq '" + escapeLiteral(propertyname) + "' and PropertyValue eq '" + escapeLiteral(propertyvalue) + "')");		
			
			Enumerable<OEntity> results = request.execute();		
			return results;
	}

	/**
	 * @param propertyName - The endpoint property name
	 * @param propertyValue - The endpoint property value
	 * @return the endpoint with the specified property name and value
	 * @throws Exception - Thrown any time there's an issue during the search
	 */
	public OEntity getEndpointWithMatchingCustomProperty(String propertyName, String propertyValue) throws Exception {
			// The result is the property entity; the endpoint is reached through its expanded
			// ManagementEndpoint link.
			OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("ManagementEndpointProperties")
					.expand("ManagementEndpoint")
					.filter("(Name eq '" + escapeLiteral(propertyName) + "' and Value eq '" + escapeLiteral(propertyValue) + "')").top(1);		
			
			OEntity result = request.execute().first();		
			return result;
	}

	/**
	 * Returns only the endpoint's cluster hosts (IsCluster eq true); reads the client field
	 * directly.
	 */
	public Enumerable<OEntity> getHostsForManagementEndpoint(String managementEndpointID) throws Exception {
		// find hosts for a particular management endpoint
		OQueryRequest<OEntity> request = client.getEntities("Hosts")
				.expand("ManagementEndpoint")
				.filter("(ManagementEndpoint/ManagementEndpointID  eq  guid'" + escapeLiteral(managementEndpointID) 
				+ "' and IsCluster eq true)");
		Enumerable<OEntity> results = request.execute();			
		return results;
	}

	/**
	 * Lists every Agent entity without filtering.
	 */
	public Enumerable<OEntity> getDemAgents() {
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("Agent");
		Enumerable<OEntity> agents = request.execute();
		return agents;
	}

	/**
	 * Returns reservations with MachineType 0, the value that getVSphereReservationFromODataEntity
	 * and createVsphereReservation use for vSphere, with Host and ProvisioningGroup expanded for
	 * the converter.
	 */
	public Enumerable<OEntity> getVsphereReservations() throws Exception {
		
		// find all vsphere reservations
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("HostReservations")
				.expand("Host")
				.expand("ProvisioningGroup")
				.filter("(MachineType eq 0)");		
		Enumerable<OEntity> results = request.execute();			
		return results;
	}
	
	/**
	 * Unlike getVsphereReservations, this expands only ProvisioningGroup and applies no
	 * MachineType filter.
	 */
	public OEntity getVsphereReservationById(String id) throws Exception {
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("HostReservations")
				.expand("ProvisioningGroup")				
				.filter("(HostReservationID eq guid'" + escapeLiteral(id) + "')").top(1);		
		
		OEntity reservation = request.execute().first();
		return reservation;
	}

	/**
	 * This lookup and the two below take the first match by name; none has a catch, so failures
	 * propagate.
	 */
	public OEntity getHostByName(String name) throws Exception {		
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("Hosts")
				.filter("(HostName eq '" + escapeLiteral(name) + "')").top(1);
		
		OEntity host = request.execute().first();		
		return host;
	}
	
	public OEntity getProvisioningGroupByName(String name) throws Exception {		
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("ProvisioningGroups")
				.filter("(GroupName eq '" + escapeLiteral(name) + "')").top(1);
		
		OEntity group = request.execute().first();		
		return group;
	}
	
	public OEntity getUserByName(String name) {		
		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("Users")
				.filter("(UserName eq '" + escapeLiteral(name) + "')").top(1);
		
		OEntity user = request.execute().first();		
		return user;
	}

	/**
	 * Copies a HostReservations entity into a VSphereReservation. Memory and storage sizes go
	 * through toString and Integer.parseInt. The max-VM counts are copied only when non-null,
	 * otherwise the object's defaults stay. Host and group fields are filled only when the related
	 * entities are present, as with the expansions in getVsphereReservations. machineType is
	 * always set to 0.
	 */
	public VSphereReservation getVSphereReservationFromODataEntity(OEntity reservation) throws Exception	{
		VSphereReservation nRes = new VSphereReservation();					
			nRes.id = reservation.getProperty("HostReservationID").getValue().toString();
			nRes.enabled = (Boolean)reservation.getProperty("Enabled").getValue();
			nRes.reservationName = reservation.getProperty("HostReservationName").getValue().toString();
			nRes.memorySizeMB = Integer.parseInt(reservation.getProperty("ReservationMemorySizeMB").getValue().toString());
			nRes.storageSizeGB = Integer.parseInt(reservation.getProperty("ReservationStorageSizeGB").getValue().toString());
			
			if (null != reservation.getProperty("MaxVMsPowerOn").getValue()) {
				nRes.maxPowerOn = (Integer)reservation.getProperty("MaxVMsPowerOn").getValue();
			}
			if (null != reservation.getProperty("MaxVMsCreate").getValue()) {
				nRes.maxCreate = (Integer)reservation.getProperty("MaxVMsCreate").getValue();
			}
			
			nRes.fileLevelCloningEnabled = (Boolean)reservation.getProperty("IsFileLevelCloningEnabled").getValue();
			
			nRes.machineType = 0; //vsphere
			nRes.priority = (Integer) reservation.getProperty("ReservationPriority").getValue();
			
			OEntity host = reservation.getLink("Host", ORelatedEntityLink.class).getRelatedEntity();
			if(null != host) {
				nRes.hostID = host.getProperty("HostID").getValue().toString();
				nRes.hostName = host.getProperty("HostName").getValue().toString();
			}
			
			OEntity group = reservation.getLink("ProvisioningGroup", ORelatedEntityLink.class).getRelatedEntity();			
			if(null != group) {
				nRes.groupID = group.getProperty("GroupID").getValue().toString();
				nRes.groupName = group.getProperty("GroupName").getValue().toString();				
			}
			
			
		return nRes;
	}
	
	
	/**
	 * Creates a HostReservations entity from nRes and returns nRes.id. It links the host found by
	 * nRes.hostID and the group found by nRes.groupName; groupID is not consulted. The id is sent
	 * exactly as the caller set it.
	 */
	public String createVsphereReservation(VSphereReservation nRes) throws Exception {
		List<OProperty<?>> props = new ArrayList<OProperty<?>>();

		OProperty<String> idProp = OProperties.string("HostReservationID", nRes.id);
		props.add(idProp);
		
		OProperty<Boolean> enabledProp = OProperties.boolean_("Enabled", nRes.enabled);
		props.add(enabledProp);
		
		OProperty<String> nameProp = OProperties.string("HostReservationName", nRes.reservationName);
		props.add(nameProp);
		
		OProperty<Integer> memoryProp = OProperties.int32("ReservationMemorySizeMB", nRes.memorySizeMB);
		props.add(memoryProp);
		
		OProperty<Integer> storageProp = OProperties.int32("ReservationStorageSizeGB", nRes.storageSizeGB);
		props.add(storageProp);
		
		OProperty<Integer> powerOnProp = OProperties.int32("MaxVMsPowerOn", nRes.maxPowerOn);
		props.add(powerOnProp);
		
		OProperty<Integer> maxCreateProp = OProperties.int32("MaxVMsCreate", nRes.maxCreate);
		props.add(maxCreateProp);
								
		OProperty<Boolean> cloningProp = OProperties.boolean_("IsFileLevelCloningEnabled", nRes.fileLevelCloningEnabled);
		props.add(cloningProp);								
		
		// MachineType is sent as an sbyte, matching the 0 used for vSphere in the converter above.
		OProperty<Byte> machineTypeProp = OProperties.sbyte_("MachineType", nRes.machineType);
		props.add(machineTypeProp);
						
		OProperty<Integer> priorityProp = OProperties.int32("ReservationPriority", nRes.priority);
		props.add(priorityProp);
		
		OCreateRequest<?> hostRes = getODataConsumerClient().createEntity("HostReservations");
		hostRes.properties(props);
		
		OEntity host = getHostById(nRes.hostID);
		hostRes.link("Host", host);
		
		OEntity group = getProvisioningGroupByName(nRes.groupName);
		hostRes.link("ProvisioningGroup", group);
		
		hostRes.execute();
		
		return nRes.id;
	}
	
	/**
	 * Checks that the template exists, throwing CloudClientException otherwise, then reads its
	 * GlobalProfiles. Returns their GlobalProfileID values as strings, skipping nulls; a template
	 * with no profiles gives an empty list.
	 */
	public List<String> getVirtualMachineTemplateBuildProfiles(String templateId) throws CloudClientException {
		List<String> result = new ArrayList<String>();
		
		if (false == EntityExists("VirtualMachineTemplates", "VirtualMachineTemplateID", templateId)) {
			throw new CloudClientException("vra.invalid.vm.template.id", templateId);
		}

		OQueryRequest<OEntity> request = getODataConsumerClient().getEntities("VirtualMachineTemplates")
				.expand("GlobalProfiles")
				.filter("(VirtualMachineTemplateID eq guid'" + escapeLiteral(templateId) + "')").top(1);		

		OEntity template = request.execute().first();		
		List<OEntity> profiles = template.getLink("GlobalProfiles", OLink.class).getRelatedEntities();
		
		for (OEntity oe : profiles) {
			Object bp = oe.getProperty("GlobalProfileID").getValue();
			if (bp != null)
				result.add(bp.toString());
		}
		
		return result;
	}

	/**
	 * Verifies the machine exists, throwing CloudClientException otherwise, then fetches it again
	 * and sets VirtualMachineName to newName.
	 */
	public void RenameMachine(String iaasMachineId, String newName) throws CloudClientException {
		if(!EntityExists("VirtualMachines", "VirtualMachineID", iaasMachineId)) {
			throw new CloudClientException("vra.invalid.vm.template.id", iaasMachineId);
		}
		
		OEntity vm = GetEntityByUniqueKey("VirtualMachines", "VirtualMachineID", iaasMachineId);
		getODataConsumerClient().updateEntity(vm).properties(OProperties.string("VirtualMachineName", newName)).execute();
	}

	/**
	 * Collects the ids of machines whose property customProperyNameForRecoveryPlan has the value
	 * recoveryPlanname, then reads each machine's customPropertyForMoeRef property. If any
	 * machine's ExternalReferenceId still equals that stored value, it returns false at once; it
	 * returns true only when every machine differs. With no such machines the result is false. For
	 * example, stored value vm-1 with current ExternalReferenceId vm-1 gives false, while vm-7
	 * lets the loop continue.
	 */
	public boolean isSRMDataCollectionComplete(String recoveryPlanname, String customProperyNameForRecoveryPlan, String customPropertyForMoeRef) throws Exception {
		boolean isCompleted = false;
		
		Enumerable<OEntity> propertyList = getVmsWithDefinedCustomProperty(customProperyNameForRecoveryPlan, recoveryPlanname);
		List<String> vmsToFetch = new ArrayList<String>();
		for (OEntity prop : propertyList) {
			OEntity vm = prop.getLink("VirtualMachine", ORelatedEntityLink.class).getRelatedEntity();
			String vmID = vm.getProperty("VirtualMachineID").getValue().toString();
			vmsToFetch.add(vmID);
		}
		
		// Each id runs its own query through the client field.
		for (String idStr : vmsToFetch) {
			OQueryRequest<OEntity> request = client.getEntities("VirtualMachineProperties").expand("VirtualMachine").filter("(PropertyName eq '" + escapeLiteral(customPropertyForMoeRef) + "' " +
						"and VirtualMachine/VirtualMachineID eq guid'" + escapeLiteral(idStr) + "')");		
						
			OEntity cpObj = request.execute().first();
			String storedValue = cpObj.getProperty("PropertyValue").getValue().toString();
			OEntity vmObj = cpObj.getLink("VirtualMachine", ORelatedEntityLink.class).getRelatedEntity();			
			String externalRefID = vmObj.getProperty("ExternalReferenceId").getValue().toString();
			
			if(externalRefID.equalsIgnoreCase(storedValue)) {
				logger.debug("The externalId or MoRef of the VM still matched the old value {} before failover.", storedValue);
				return false;
			}
			
			logger.debug("The externalId or MoRef of the VM was updated with a new value {}. The old value was {}", externalRefID, storedValue);
			isCompleted = true;
		}
		
		return isCompleted;
	}		

	
}
