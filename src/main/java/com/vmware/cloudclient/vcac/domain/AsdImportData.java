package com.vmware.cloudclient.vcac.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One entry of an advanced service import report: how serious it is, which entity it is about,
 * and the message (with its key).
 */
@XmlRootElement(name = "ImportData")
@XmlAccessorType(XmlAccessType.FIELD)
public class AsdImportData {

	private AsdImportLogLevel logLevel;

	/**
	 * The name of the entity's class.
	 */
	private String entityType;

	private String entityId;

	private String entityName;

	private String messageKey;

	private String message;

	public AsdImportData() {
	}

	public AsdImportData(AsdImportLogLevel logLevel, Class<?> entityType,
			String entityId, String entityName, String messageKey,
			String message) {
		this.logLevel = logLevel;
		this.entityType = entityType == null ? null : entityType.getName();
		this.entityId = entityId;
		this.entityName = entityName;
		this.messageKey = messageKey;
		this.message = message;
	}

	public AsdImportLogLevel getLogLevel() {
		return logLevel;
	}

	public String getMessage() {
		return message;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
}
