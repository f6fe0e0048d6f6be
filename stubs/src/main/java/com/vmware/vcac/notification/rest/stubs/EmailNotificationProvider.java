/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.notification.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** An email server that the server sends mail through (outbound) or reads mail from (inbound). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailNotificationProvider extends NotificationProvider {
    private ProviderDirection providerDirection;
    private String emailAddress;
    private String serverName;
    private EmailProtocol protocol;
    private Integer port;
    private Boolean authenticationRequired;
    private String username;
    private String password;
    private Boolean selfSignedCertificateAccepted;
    private String folder;
    private Boolean deleteMessagesAfterRead;

    public ProviderDirection getProviderDirection() {
        return providerDirection;
    }

    public void setProviderDirection(ProviderDirection providerDirection) {
        this.providerDirection = providerDirection;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public EmailProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(EmailProtocol protocol) {
        this.protocol = protocol;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Boolean getAuthenticationRequired() {
        return authenticationRequired;
    }

    public void setAuthenticationRequired(Boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getSelfSignedCertificateAccepted() {
        return selfSignedCertificateAccepted;
    }

    public void setSelfSignedCertificateAccepted(Boolean selfSignedCertificateAccepted) {
        this.selfSignedCertificateAccepted = selfSignedCertificateAccepted;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public Boolean getDeleteMessagesAfterRead() {
        return deleteMessagesAfterRead;
    }

    public void setDeleteMessagesAfterRead(Boolean deleteMessagesAfterRead) {
        this.deleteMessagesAfterRead = deleteMessagesAfterRead;
    }
}
