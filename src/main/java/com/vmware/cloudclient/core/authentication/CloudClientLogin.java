package com.vmware.cloudclient.core.authentication;

import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;

import java.io.File;

/**
 * Login contract for a plugin: password, password with tenant, or key file, plus a status check.
 * Every method takes an export file and an output format for its result. The status check is
 * documented as not requiring authentication and returns error text instead of throwing.
 */
public interface CloudClientLogin {

    /**
     * Plugin authentication via user credentials
     *
     * @param server (IP or URL) where the endpoint is located
     * @param user used to connect to the endpoint
     * @param password to connect to the endpoint as plain text, otherwise the user will be prompted interactively for the password
     * @throws Exception (e.g., authentication fails, endpoint is unreachable)
     */
    void loginUserPass_noauth(String server, String user, String password, ExportFile exportFile, OutputFormat format) throws Exception;

    /**
     * Plugin authentication via user credentials
     *
     * @param server (IP or URL) where the endpoint is located
     * @param user used to connect to the endpoint
     * @param tenant for authentication
     * @param password to connect to the endpoint as plain text, otherwise the user will be prompted interactively for the password
     * @throws Exception if the authentication fails or the endpoint is unreachable
     */
    void loginUserPass_noauth(String server, String user, String password, String tenant, ExportFile exportFile, OutputFormat format) throws Exception;

    /**
     * Endpoint authentication via a secure key file
     *
     * @param server (IP or URL) where the endpoint is located
     * @param user used to connect to the endpoint
     * @param keyfile that contains the encrypted password for authentication
     */
    void loginKeyFile_noauth(String server, String user, File keyfile, ExportFile exportFile, OutputFormat format) throws Exception;

    /**
     * Verify if the plugin is authenticated
     *
     * This method does not require authentication.
     *
     * @return <code>true</code> if the plugin is authenticated,
     *         error code and message otherwise
     */
    String isPluginAuthenticated_noauth(ExportFile exportFile, OutputFormat format);

}
