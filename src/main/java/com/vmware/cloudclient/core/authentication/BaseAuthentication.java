/*
 * Serves as the shared base for shell command classes. As a Spring Shell ExecutionProcessor it
 * wraps each command: beforeInvocation stores the parse result, quiets JDK logging and stops the
 * command when the subclass reports no login. The two after hooks then format and print the result
 * or the error. Both after hooks call LoadContextArguments, which reads the saved context and
 * resets the static format and fileName fields, so beforeInvocation must have stored a context
 * first. Rendering helpers hand everything to the injected UserIO, session summaries read
 * SessionInfo, and subclasses supply login, logout and the authentication check.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.output.UserIO;
import com.vmware.cloudclient.core.service.CloudClientSessionService;
import com.vmware.cloudclient.core.service.VersionService;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.Helper;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.exception.AuthenticationException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CredentialEncrypt;
import com.vmware.cloudclient.plugins.utils.JsonResponse;
import com.vmware.cloudclient.plugins.utils.PropertiesReader;
import com.vmware.vcac.platform.rest.client.error.RestException;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.ExecutionProcessor;
import org.springframework.shell.core.JLineShellComponent;
import org.springframework.shell.core.SimpleExecutionStrategy;
import org.springframework.shell.event.ParseResult;
import org.springframework.shell.support.logging.HandlerUtils;

public abstract class BaseAuthentication implements ExecutionProcessor {

    private static final Logger logger = LoggerFactory.getLogger(BaseAuthentication.class);
    public static final String DEFAULT_PERSISTED_SESSION_KEY = "default";

    /* Constants for basic operations - select, order, filter, pagination and format */
    protected static final String OPT_COLUMNS = "columns";
    protected static final String OPT_COLUMNS_HELP = "Customized columns to include in TABLE or CSV rendering. "
                                                    + "Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4";

    /* Constants for basic operations on response. */
    protected static final String OPT_FORMAT = "format";
    protected static final String OPT_FORMAT_HELP = "Supported formats include: TABLE, JSON, CSV";
    protected static final String OPT_FORMAT_JSON = "JSON";
    protected static final String OPT_FORMAT_TABLE = "TABLE";

    /* Constants for basic operations on export file. */
    protected static final String OPT_EXPORT = "export";
    protected static final String OPT_EXPORT_HELP = "Provide a file to export all results";

    /* Constants for basic operations - select, order, filter, pagination and format */
    protected static final String OPT_PAGE_NUMBER = "Enter page number to display in pagination (default 1)";
    /**
     * Like OPT_PAGE_NUMBER above, this holds user-facing help text rather than an option name.
     */
    protected static final String OPT_PAGE_SIZE = "Enter page size to display in pagination (default 25)";

    /* Variables to export result */
    static OutputFormat format = null;
    /**
     * Together with format above, this is static, so one value is shared by every subclass
     * instance. LoadContextArguments clears both and refills them from the saved command each time
     * a result or error is printed.
     */
    static String fileName = null;

    @Autowired
    protected CredentialEncrypt credentialEncrypt;
    @Autowired
    protected CloudClientSessionService cloudClientSessionService;

    @Autowired
    protected VersionService versionService;
    /**
     * Handles user interaction, prompts and output rendering
     */
    @Autowired
    protected UserIO userIO;

    //Last invocation context, read for its argument values
    ParseResult savedContext;

    /**
     * Subclasses implement this as their startup login step. The annotation asks the container to
     * call it once the injected fields above are set, so it may use them.
     */
    @PostConstruct
    public abstract void ReadSessionOrPropertiesAndLogin();

    /**
     * Prompts the user for a value if none was provided.
     * 
     * @param providedValue value already given, if any
     * @param prompt text shown to the user
     * @return the provided or entered value
     */
    public String promptForValueIfNotProvided(String providedValue, String prompt) {
        return userIO.promptForValueIfNotProvided(providedValue, prompt);
    }

    public String securePromptForValueIfNotProvided(String providedValue, String prompt) {
        return userIO.securePromptForValueIfNotProvided(providedValue, prompt);

    }

    private String promptForValueIfNotProvided(String providedValue, String prompt, boolean secure) {
        return userIO.promptForValueIfNotProvided(providedValue, prompt, secure);
    }

    /**
     * Mask password
     */
    protected static String maskPassword(String password) {
        // Gives null for a null or empty password and otherwise a fixed eight asterisks, so "abc"
        // and a 30-character password both print as ********, hiding the length.
        return StringUtils.isEmpty(password) ? null : "********";
    }

    /**
     * @param response: Actual response from server
     * @param responseFormat: output format of the response
     * @param includeList: user provided columns separated by comma
     * @param file: file to write the response to
     * @return the rendered output
     */
    public String prepareOutputString(Object response, ResponseFormat responseFormat, String includeList, File file) {
        return userIO.prepareOutputString(response, responseFormat, includeList, file);
    }

    /**
     * Overload prepareOutputString to pass to flag to process the JSON response
     */
    public String prepareOutputString(Object response, ResponseFormat responseFormat, String includeList, File file,
            Boolean processJson) {
        // processJson is unboxed here, so callers must pass a non-null Boolean.
        return userIO.prepareOutputString(response, responseFormat, includeList, file,
                processJson.booleanValue());
    }

    /**
     * Overload method for customized pagination.
     */
    protected String prepareOutputString(Object response, Collection<?> nextPage, Pageable pageable,
            ResponseFormat responseFormat, String includeList, File file) {
        return userIO.prepareOutputString(response, nextPage, pageable, responseFormat,
                includeList, file);
    }

    /**
     * Overload method for customized pagination and json processing.
     */
    protected String prepareOutputString(Object response, Collection<?> nextPage, Pageable pageable,
            ResponseFormat responseFormat, String includeList, File file, Boolean processJson) {
        return userIO.prepareOutputString(response, nextPage, pageable, responseFormat,
                includeList, file, processJson.booleanValue());
    }

    /**
     * Render Csv String to File
     */
    protected String prepareOutputString(String response, File file) {
        return userIO.prepareOutputString(response, file);
    }

    @Override
    public void afterReturningInvocation(ParseResult invocationContext, Object result) {
        try {
            // Must run first so the export file and format of this command, not an earlier one,
            // drive the steps below.
            LoadContextArguments();

            // JSON conversion happens before the export step, so a file written below gets the
            // JSON text as well.
            if (format != null) {
                if (format == OutputFormat.JSON) {
                    result = JsonResponse.ToJson(result);
                }
            }
            // Commands without a result show a success message
            if (result == null) {
                result = Message.Instance.get("success");
            }

            // With an export file, the whole result goes to the file and the console shows only
            // the success message in its place.
            if(fileName != null) {
                Helper.WriteFile(fileName, result.toString());
                result = Message.Instance.get("success");
            }

            // A command that returned an empty string, or an object whose toString is empty,
            // prints the no-data message instead of a blank line.
            if(null != result && StringUtils.isEmpty(result.toString())) {
                result = Message.Instance.get("vra.no.data.found");
            }

            System.out.println(result);

        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public void afterThrowingInvocation(ParseResult invocationContext, Throwable thrown) {


        String error;

        // The exact class is compared, so only a direct UndeclaredThrowableException is unwrapped.
        // Java proxies use it to carry a checked exception, and the inner exception's message is
        // the useful one.
        if (thrown.getClass().equals(UndeclaredThrowableException.class)) {
            UndeclaredThrowableException udre = (UndeclaredThrowableException) thrown;
            error = udre.getUndeclaredThrowable().getMessage();
        } else {
            error = thrown.getMessage();
        }

        // Runs outside any try block, so a failure while reading the arguments escapes this hook
        // before anything is printed.
        LoadContextArguments();

        // For REST failures the message chosen above is replaced by one built from the system
        // message, status code and status text.
        if (thrown instanceof RestException) {
            RestException re = (RestException) thrown;
            logger.error(re.getMessage(), re);
            error = Message.Instance.get("rest.exception", re.getSystemMessage(), re.getStatusCode(), re.getStatusText());
        }

        // A missing message, or one starting with "403" or "null", becomes the forbidden message.
        // For example, "403 Forbidden" prints the http.forbidden text.
        if(error == null || error.startsWith("403") || error.startsWith("null")) {
            error = Message.Instance.get("http.forbidden");
        }

        // The error label is added only when it is not already at the start, so a message that
        // already begins with it is not prefixed twice.
        if (!error.startsWith(Message.Instance.get("error"))){
            error = Message.Instance.get("error") + error;
        }

        // The JSON wrapping comes last, so it encloses the full labelled message.
        if (format != null) {
            if (format == OutputFormat.JSON) {
                error = JsonResponse.ToJson(error, false);
            }
        }

        logger.error(thrown.getMessage(), thrown);

        System.out.println(error);

    }

    @Override
    public ParseResult beforeInvocation(ParseResult invocationContext) {

        // A null context keeps the previous one, so the after hooks then read the arguments of the
        // last non-null command.
        if(invocationContext != null) {
            savedContext = invocationContext;
        }

        // These logger levels are reapplied on every command. The JLine shell and
        // execution-strategy loggers are turned off, the root logger goes through a deferred
        // handler at FINE, and the Spring and Spring Shell loggers are set to FINE.
        java.util.logging.Logger abstractLogger = java.util.logging.Logger.getLogger(JLineShellComponent.class.getName());
        abstractLogger.setLevel(Level.OFF);

        java.util.logging.Logger rootLogger = java.util.logging.Logger.getLogger("");
        HandlerUtils.wrapWithDeferredLogHandler(rootLogger, Level.FINE);

        java.util.logging.Logger springexecuteLogger = java.util.logging.Logger.getLogger(SimpleExecutionStrategy.class.getName());
        springexecuteLogger.setLevel(Level.OFF);

        java.util.logging.Logger sfwLogger = java.util.logging.Logger.getLogger("org.springframework");
        sfwLogger.setLevel(Level.FINE);

        java.util.logging.Logger rooLogger = java.util.logging.Logger.getLogger("org.springframework.shell");
        rooLogger.setLevel(Level.FINE);

        Method method = invocationContext.getMethod();

        // Commands whose method name contains "ignoresso" or "noauth" skip the authentication check
        if(StringUtils.containsIgnoreCase(method.getName(), "ignoresso") || StringUtils.containsIgnoreCase(method.getName(), "noauth")) {
            // The context is returned unchanged, so the command runs without IsAuthenticated being
            // called.
            return invocationContext;
        }

        if (!IsAuthenticated()) {
            // If not authenticated output message, don't evoke command we return a new ParseResult
            // without a method to stop the command from being executed.
            System.out.println(getNotAuthenticatedMessage());
            // A null method leaves Spring Shell nothing to invoke. The exception class object
            // fills the instance slot, and there are no arguments.
            ParseResult pr = new ParseResult(null, AuthenticationException.class, null);
            return pr;
        }

        return invocationContext;
    }

    /**
     * Matches argument classes exactly, so subclasses of ExportFile or OutputFormat are ignored.
     * If one type appears twice, the later argument wins. For example, arguments [null, JSON,
     * ExportFile("out.json")] set format to JSON and fileName to "out.json".
     */
    void LoadContextArguments() {
        format = null;
        fileName = null;

        if (savedContext.getArguments() != null) {
            for (Object obj : savedContext.getArguments()) {
                if (obj != null) {
                    if (obj.getClass() == ExportFile.class) {
                        fileName = ((ExportFile) obj).getValue();
                    } else if (obj.getClass() == OutputFormat.class) {
                        format = (OutputFormat) obj;
                    }
                }
            }
        }
    }

    public abstract void Logout();

    public abstract String Login(String server, String username, String password, String tenant, Boolean forceAuthentication, Properties props, String persistedSessionKey) throws Exception;

    /**
     * Login with an IaaS server given by the user: it is kept as "IaaS.Server", then the
     * seven-argument Login runs.
     */
    public String Login(String server, String username, String password, String tenant, Boolean forceAuthentication, Properties props, String persistedSessionKey, String iaasServer) throws Exception {
        // A null or empty iaasServer leaves any earlier "IaaS.Server" session value in place
        // before the seven-argument Login runs.
        if (!StringUtils.isEmpty(iaasServer)) {
            SessionInfo.SetSessionProperty("IaaS.Server", iaasServer);
        }
        return Login(server, username, password, tenant, forceAuthentication, props, persistedSessionKey);
    }

    /**
     * Tells the user how the automatic login is done: with the persisted session or with the
     * CloudClient.properties file.
     */
    public void printLoginSource(String productName, boolean fromSession) {
        System.out.println("\nCloudClient is logging in " + productName + " with "
                + (fromSession ? "persisted session" : "CloudClient.properties file"));
    }

    public void printSessionLoginError(String productName, String sessionKey) {
        System.out.println("Unable to login to " + productName + " using sessionKey '" + sessionKey
                + "'. Will automatically try to log in by other means (if available)...");
    }

    public abstract Boolean IsAuthenticated();

    public abstract String getNotAuthenticatedMessage();

    /**
     * If loading fails for any reason, the message is logged at info level and the empty
     * Properties created first is returned.
     */
    public static Properties ReadCloudClientPropertiesFile() {
        Properties props = new Properties();
        String cloudClientPropFile = GetCloudClientFileLocation();
        try{
            logger.debug("Reading CloudClient.properties from: {}", cloudClientPropFile);
            props = PropertiesReader.loadPropertiesFile(cloudClientPropFile);
        }
        catch (Exception e)
        {
            //not really and error - this installation might not have created a config file...
            logger.info(String.format("Problem reading CloudClient.properties [file=%s] [error=%s]. It probably just doesn't exist.", cloudClientPropFile, e.getLocalizedMessage()));
        }

        logger.debug("CloudClient.properties initialized: {}", props);

        return props;
    }

    public static String GetCloudClientFileLocation() {
        // Builds the path from the app.home system property and the platform separator. For
        // example, app.home=/opt/cc on Unix gives /opt/cc/CloudClient.properties.
        String cloudClientFile = System.getProperty("app.home") + SystemUtils.FILE_SEPARATOR + "CloudClient.properties";

        return cloudClientFile;
    }

    /**
     * Joins the vRA line and the IaaS line with a newline.
     */
    public String printLoginAndSessionInfo() {
     //printCafeSessionInfo + printIaasSessionInfo
         return printCafeSessionInfo()  + "\n" + printIaasSessionInfo();
    }

    /**
     * sessionId names the session property holding the key. Any non-empty value counts as active;
     * for example, the value "dev" gives ", session: [ACTIVE], sessionKey=[dev]", while an empty
     * value gives ", session: [INACTIVE]".
     */
    public String getSessionDetails(String sessionId) {
        String sessionKey = SessionInfo.GetSessionProperty(sessionId);
        Boolean isLoggedInUsingSession = StringUtils.isEmpty(sessionKey) ? false : true;
        String session = String.format(", session: [%s]", isLoggedInUsingSession ? "ACTIVE" : "INACTIVE");
        if (isLoggedInUsingSession) {
            session += ", sessionKey=[" + sessionKey + "]";
        }
        return session;
    }

    public String printCafeSessionInfo() {
        Boolean isCafeAuthenticated = SessionInfo.getIsAuthenticated("CafeSSOSession");
        String result = "";
        if (isCafeAuthenticated) {
            // The version service is asked only when the vRA login is active.
            String vraVersion = versionService.getCafeVersion();
            result += "vRA " + vraVersion + " login: [ACTIVE]";
            result += getSessionDetails("cloudclientSessionKey");
            String cafeUser = SessionInfo.GetSessionProperty("Cafe.User");
            String cafeServer = SessionInfo.GetSessionProperty("Cafe.Server");
            String cafeTenant = SessionInfo.GetSessionProperty("Cafe.Tenant");
            result += ", user=[" + cafeUser + "], server=[" + cafeServer + "], tenant=[" + cafeTenant + "]";

        } else {
            // When inactive, the line carries no version, session or user details.
            result += "vRA login: [INACTIVE]";
        }

        return result;
    }

    public String printIaasSessionInfo() {
        Boolean isIaasAuthenticated = SessionInfo.getIsAuthenticated("ODataIaaSSession");
        // The IaaS line always starts with the same label, which carries no version. When active,
        // it adds session, user and server details but no tenant.
        String result = "IaaS Model Manager login: [" + ((isIaasAuthenticated == Boolean.TRUE) ? "ACTIVE" : "INACTIVE") + "]";
        if (isIaasAuthenticated) {
            result += getSessionDetails("cloudclientSessionKey");
            String iaasUser = SessionInfo.GetSessionProperty("IaaS.User");
            String iaasServer = SessionInfo.GetSessionProperty("IaaS.Server");
            result += ", user=[" + iaasUser + "], server=[" + iaasServer + "]";
        }
        return result;
    }

}
