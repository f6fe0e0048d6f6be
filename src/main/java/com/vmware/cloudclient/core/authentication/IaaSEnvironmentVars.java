package com.vmware.cloudclient.core.authentication;

/**
 * Names of the settings used for logging in to the Windows IaaS machines and for the related
 * custom values.
 */
public class IaaSEnvironmentVars {
    /**
     * Server that be used to login to the Windows Iaas machines.
     */
    public static final String Server = "IaaS.Server";

    /**
     * User that be used to login to the Windows Iaas machines.
     */
    public static final String User = "IaaS.User";

    /**
     * Password that be used to login to the Windows Iaas machines.
     */
    public static final String Pass = "IaaS.Pass";

    /**
     * key file that be used to login to the Windows Iaas machines.
     */
    public static final String Keyfile = "IaaS.Keyfile";

    /**
     * Domain that needs to be specified to login to the Windows Iaas machines.
     */
    public static final String Domain = "IaaS.Domain";

    /**
     * These two keys are lowercase and lack the "IaaS." prefix, so lookups must match this exact
     * spelling.
     */
    public static final String Custom_RepoUrl = "vcac_iaas_repositoryurl";
    public static final String Custom_WapiUrl = "vcac_iaas_wapiurl";

    /**
     * Custom variable to prompt for IaaS credentials.
     */
    public static final String Prompt_For_Iaas_Credentails = "Iaas.PromptForIaasCredentials";
}
