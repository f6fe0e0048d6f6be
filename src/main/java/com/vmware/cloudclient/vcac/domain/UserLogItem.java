package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;

/**
 * One entry of the IaaS user log (recent events).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLogItem extends WapiErrorHandlingSupport {

	@JsonProperty("LogType")
	private LogType logType;

	/**
	 * Kept as the text the server sends.
	 */
	@JsonProperty("LogDate")
	private String logDate;

	@JsonProperty("UserName")
	private String userName;

	@JsonProperty("Message")
	private String message;

	public LogType getLogType() {
		return logType;
	}

	public String getLogDate() {
		return logDate;
	}

	public String getUserName() {
		return userName;
	}

	public String getMessage() {
		return message;
	}
}
