package com.vmware.cloudclient.vcac.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a validation result of an import.
 */
@XmlRootElement(name = "ImportValidationData")
@XmlAccessorType(XmlAccessType.FIELD)
public class AsdImportValidationData extends AsdImportData {

	/**
	 * Default no-arg constructor.
	 */
	public AsdImportValidationData() {
		// JAXB needs a no-arg constructor to create instances when unmarshalling.
		super();
	}

	/**
	 * All arguments go to the parent unchanged. validationMessageKey becomes the parent's message
	 * key, which getValidationMessageKey reads back.
	 */
	public AsdImportValidationData(AsdImportLogLevel logLevel,
			Class<?> entityType, String entityId, String entityName,
			String validationMessageKey, String validationMessage) {
		super(logLevel, entityType, entityId, entityName, validationMessageKey,
				validationMessage);
	}

	// convenient method that returns the messageKey of the super class.
	public String getValidationMessageKey() {
		return super.getMessageKey();
	}

	// convenient method that sets the messageKey on top of the super class.
	public void setValidationMessageKey(String validationMessageKey) {
		super.setMessageKey(validationMessageKey);
	}
}
