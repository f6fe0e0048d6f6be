/*
 * Manages IaaS credentials. Listing, creation and deletion are JSON calls on VcacIaasInterface,
 * while update loads the credential as an OData entity and writes it back through the helper
 * client inherited from AbstractWapiService. Update merges the caller's values with the stored
 * ones, so all four properties are written on each update.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.vcac.domain.CredentialItem;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;

import net.sf.json.JSONObject;

import org.odata4j.core.Guid;
import org.odata4j.core.OEntity;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Service for Credential data.
 * 
 */
@Service
public class CredentialService extends AbstractWapiService {

	private static final Logger logger = LoggerFactory.getLogger(CredentialService.class);
	
    @Autowired
    private VcacIaasInterface vcacClient;

	/**
	 * Method to get the list of all credentials.
	 * 
	 * @return
	 */
	public WapiPage<CredentialItem> getCredentials(Pageable pageable) {
    	// Page number and size go straight to the client, and conversion and error reporting are
    	// left to jsonToWapiPage with the vra.list.error key.
    	String json = vcacClient.Get("Credentials", pageable.getPageNumber(), pageable.getPageSize());
		return jsonToWapiPage(json, CredentialItem.class, "vra.list.error", "Credentials");
    }
	
	  /**
     * Method to create a credential item
     * @param name
     * @param username
     * @param password
     * @param description
     * @return
     */
    public String create(String name, String username, String password, String description) {
    	String result = "";
    	// Names must be unique: if a credential with this name already exists, creation stops
    	// before any request is built.
    	boolean exists = vcacClient.doesCredentailExistAlready(name);
    	if(true == exists) {
    		throw new CloudClientException("vra.credential.already.exists", new String[] {name});
    	}
    	JSONObject json = new JSONObject();
    	// The id is generated on the client as a random GUID and sent as part of the new
    	// credential.
    	String id = Guid.randomGuid().toString();
    	json.put("Id", id);
    	json.put("Name", name);
    	json.put("UserName", username);
    	json.put("Password", password);
    	// The description is left out entirely when null or empty, rather than being sent blank.
    	if (null != description && 0 < description.length()) {
    		json.put("Description", description);
    	}
    	// The response comes back as a quoted string; removing every double quote turns "1234"
    	// into 1234.
    	result = vcacClient.createCredential(json.toString());
    	//We need to strip the quotes
    	result = result.replaceAll("\"", "");
    	return result;
    }
    
    public void update(String id, String credentialName, String username, String password, String description){
    	
    	// At least one of the four fields must be non-empty; when all four are null or empty,
    	// nothing is fetched and an exception is raised.
    	if(StringUtils.isEmpty(credentialName) && StringUtils.isEmpty(username) && StringUtils.isEmpty(password) &&
				StringUtils.isEmpty(description) ) {
    		
    		//lets quit as there is nothing to update
    		throw new CloudClientException("vra.credential.update.error", new String[] {id});
    	}
    	
    	OEntity credentialItemEntity = getIaasHelper().getCredentialItemById(id);
    	logger.debug("Credential OEntity obtained with name {} for id {}", credentialItemEntity.getProperty("CredentialName").getValue(), id);
    	OProperty<?> usernameProperty = credentialItemEntity.getProperty("UserName");
    	OProperty<?> passwordProperty = credentialItemEntity.getProperty("Password");
    	OProperty<?> credentialNameProperty = credentialItemEntity.getProperty("CredentialName");
    	OProperty<?> descriptionProperty = credentialItemEntity.getProperty("CredentialDescription");


		// Blank arguments are filled from the stored entity because the update below always writes
		// all four properties. For example, passing only a new password keeps the stored user
		// name, credential name and description. A blank argument whose stored value is null stays
		// blank.
		if (StringUtils.isEmpty(username) && usernameProperty.getValue() != null) {
			username = usernameProperty.getValue().toString();
		}

		if (StringUtils.isEmpty(password) && passwordProperty.getValue() != null) {
			password = passwordProperty.getValue().toString();
		}

		if (StringUtils.isEmpty(credentialName) && credentialNameProperty.getValue() != null) {
			credentialName = credentialNameProperty.getValue().toString();
		}

		if (StringUtils.isEmpty(description) && descriptionProperty.getValue() != null) {
			description = descriptionProperty.getValue().toString();
		}

    	logger.debug("Sending credential update request for id {}", id);
		// The merged values are sent as one update of the fetched entity through the helper's
		// OData client.
		getIaasHelper()
				.client.updateEntity(credentialItemEntity)
				.properties(
						new OProperty[] {
								OProperties.string("UserName", username),
								OProperties.string("Password", password),
								OProperties.string("CredentialName", credentialName),
								OProperties.string("CredentialDescription", description) }).execute();	
    }
    

	/**
	 * Method to delete a credential item
	 * @param id
	 */
    public String delete(String id) {
    	String response = vcacClient.deleteCredential(id);
    	String result;
    	// An empty response body counts as success and yields the localized success text; any
    	// other body is passed to GetErrorMessage, whose result is returned.
    	if(StringUtils.isEmpty(response)){
    		result = Message.Instance.get("success");
    	} else {
    		result = vcacClient.GetErrorMessage(response);
    	}
    	return result;
    }
    
    /**
     * Get the credential complete JSON
     * @param credentialItemId
     * @return
     */
    public JSONObject getCredentialItemById(String credentialItemId){
    	// The lookup accepts either a credential name or an id.
    	return vcacClient.getCredentialObjectFromNameOrID(credentialItemId);
}
    
}
