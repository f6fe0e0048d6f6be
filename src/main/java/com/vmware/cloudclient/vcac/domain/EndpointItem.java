/*
 * Jackson-bound record of one endpoint from a JSON response, inheriting error-handling support
 * from its superclass. Each public field maps one capitalised key: name, id, href, addresses,
 * credential names and ids, flavor, platform type and a nested properties list. Unknown keys are
 * ignored on read. Unlike the other item classes here, it has no JsonInclude setting, so how nulls
 * are written depends on the mapper's defaults. The getters and setters only read and write the
 * fields.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;

import java.util.List;

/**
 * Only unknown-key tolerance is declared, so new keys added to the response do not break
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndpointItem extends WapiErrorHandlingSupport {

	/**
	 * All fields are public, so code can bypass the accessors. Any value set directly is still
	 * serialized under the annotated key.
	 */
	@JsonProperty("Name")
	public String name;

	@JsonProperty("Id")
	public String id;

	@JsonProperty("Href")
	public String href;

	@JsonProperty("Description")
	public String description;

	@JsonProperty("CredentialName")
	public String credentialName;

	/**
	 * This text name arrives alongside the numeric PlatformType code. Both are taken from the
	 * response as given and are never cross-checked.
	 */
	@JsonProperty("PlatformTypeName")
	public String platformTypeName;

	@JsonProperty("ExternalReferenceId")
	public String externalReferenceId;

	/**
	 * The VCNS keys are all capitals while the Java names use mixed case, so the JsonProperty
	 * value, not the field name, sets the JSON key.
	 */
	@JsonProperty("VCNSAddress")
	public String vcnsAddress;

	@JsonProperty("VCNSCredentialName")
	public String vcnsCredentialName;

	@JsonProperty("VCNSCredentialId")
	public String vcnsCredentialId;

	@JsonProperty("Address")
	public String address;

	@JsonProperty("Organization")
	public String organization;

	@JsonProperty("CredentialId")
	public String credentialId;

	@JsonProperty("Flavor")
	public String flavor;

	/**
	 * Numeric platform code stored as an Integer, so it is null when the PlatformType key is
	 * missing.
	 */
	@JsonProperty("PlatformType")
	public Integer platFormType;

	/**
	 * A nested list of property items, left null if the response has no Properties key.
	 */
	@JsonProperty("Properties")
	public List<PropertiesItem> properties;

	public List<PropertiesItem> getProperties() {
		return properties;
	}

	public void setProperties(List<PropertiesItem> properties) {
		this.properties = properties;
	}

	public Integer getPlatFormType() {
		return platFormType;
	}

	public void setPlatFormType(Integer platFormType) {
		this.platFormType = platFormType;
	}

	public String getFlavor() {
		return flavor;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public String getCredentialId() {
		return credentialId;
	}

	public void setCredentialId(String credentialId) {
		this.credentialId = credentialId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getVcnsCredentialId() {
		return vcnsCredentialId;
	}

	public void setVcnsCredentialId(String vcnsCredentialId) {
		this.vcnsCredentialId = vcnsCredentialId;
	}

	public String getVcnsCredentialName() {
		return vcnsCredentialName;
	}

	public void setVcnsCredentialName(String vcnsCredentialName) {
		this.vcnsCredentialName = vcnsCredentialName;
	}

	public String getVcnsAddress() {
		return vcnsAddress;
	}

	public void setVcnsAddress(String vcnsAddress) {
		this.vcnsAddress = vcnsAddress;
	}

	public String getExternalReferenceId() {
		return externalReferenceId;
	}

	public void setExternalReferenceId(String externalReferenceId) {
		this.externalReferenceId = externalReferenceId;
	}

	public String getPlatformTypeName() {
		return platformTypeName;
	}

	public void setPlatformTypeName(String platformTypeName) {
		this.platformTypeName = platformTypeName;
	}

	public String getCredentialName() {
		return credentialName;
	}

	public void setCredentialName(String credentialName) {
		this.credentialName = credentialName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
