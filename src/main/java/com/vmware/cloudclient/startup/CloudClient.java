/*
 * Starts the command-line client. main picks the message language from the arguments, reads
 * project.properties from the classpath to find the config directory and file under the user's
 * home, and creates the directory if needed. When the config file exists and records an accepted
 * licence, its settings are applied, the stored app.home is refreshed and CloudClientBootstrap is
 * started; otherwise displayEULA pages the licence, asks for Y or N and, on acceptance, writes the
 * config file before starting. loadAcceptedConfig offers the same config reading without any
 * prompt. The two configurations and the three flags are static state, so the getters report their
 * initial values until applySettings has run.
 */
package com.vmware.cloudclient.startup;

import com.vmware.cloudclient.core.commands.CoreCommandConstants;
import com.vmware.cloudclient.messages.Message;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.Bootstrap;
import org.springframework.stereotype.Component;

/**
 * CLI Entry point
 */

@Component
public class CloudClient {
    private static final Logger logger = LoggerFactory.getLogger(
            CloudClient.class);
    /**
     * Looked up in the directory named by the app.home system property.
     */
    private static final String eulaFileName = "EULA.txt";
    /**
     * keys used for interaction with properties files
     */
    public static final String EULA_AGREED = "EULA";
    /**
     * System property whose value is the parent of the config directory.
     */
    private static final String USER_HOME = "user.home";
    /**
     * Used both as a system property name and as a key in the config file, where the current value
     * is stored.
     */
    public static final String APP_HOME = "app.home";
    /**
     * The config value is either "all" in any case, giving Integer.MAX_VALUE, or a positive
     * integer; see applySettings.
     */
    private static final String DEFAULT_PAGE_SIZE_KEY = "default.page.size";

    private static final String MORE_COMMAND = "more";
    private static final String WINDOWS_COMMAND_PROMPT = "cmd";

    /**
     * Filled from /project.properties on the classpath; supplies the config directory name and
     * file name.
     */
    private static final PropertiesConfiguration projectConfig = new PropertiesConfiguration();
    /**
     * The user's config file: loaded by main or loadAcceptedConfig, extended and saved by
     * displayEULA, and saved again by updateCloudClientHome.
     */
    private static final PropertiesConfiguration cloudClientConfig = new PropertiesConfiguration();

    /**
     * Set only by applySettings; when true, main skips printing the Java version.
     */
    private static boolean suppressStatusMessages = false;
    private static final String SUPPRESS_STATUS_MESSAGES_KEY = "suppress.status.messages";
    public static boolean isSuppressStatusMessages() {
        return CloudClient.suppressStatusMessages;
    }

    private static boolean autoCompletionEnable = false;
    private static final String AUTO_COMPLETION_KEY = "auto.completion.enable";
    /**
     * Whether option values may be given by name and completed from the server (config key
     * auto.completion.enable=true); otherwise ids are expected.
     */
    public static boolean isAutoCompletionEnable() {
        return CloudClient.autoCompletionEnable;
    }

    /**
     * Starts true, but applySettings sets it from persist.session, so an accepted config without
     * that key turns it off.
     */
    private static boolean persistSession = true;
    private static final String PERSIST_SESSION_KEY = "persist.session";

    /**
     * Platform line separator, read once when the class loads.
     */
    public static String NEWLINE_CHAR = System.getProperty("line.separator");

    public static boolean isSessionPersistenceAllowed() {
        return CloudClient.persistSession;
    }

    public static void main(String[] args) {
        // With no arguments the locale is en-US; otherwise args[0] is the language and args[1],
        // when given, the country.
        String language = null, country = null;

        // load message language bundles
        if (args.length == 0) {
            // default to "en-US" if not specified by user
            language = "en";
            country = "US";
        } else {
            // args[0] - language
            // args[1] - country
            language = args[0];
            // Example: the argument "fr" gives language fr with an empty country, and "de DE"
            // gives de and DE. Any further arguments are not read here but are still passed on to
            // the bootstrap.
            country = args.length > 1 ? args[1] : "";
        }

        // Set before anything else so that every later message, including the Java version line,
        // uses the chosen bundle.
        Message.Instance.setBundle(language, country);

        try {
            // load project properties
            InputStream inputStream = CloudClient.class.getResourceAsStream(
                    "/project.properties");

            // The stream is closed in finally, so it is released even if parsing fails.
            try {
                projectConfig.load(inputStream);
            } finally {
                inputStream.close();
            }

            // set the right config file to create and look for
            Path cloudClientConfigDirectory = Paths.get(System.getProperty(
                    USER_HOME), projectConfig.getString(
                            "cloudclient.config.directory.name"));

            // create the CloudClient config folder
            createCloudClientConfigFolder(cloudClientConfigDirectory);
            Path cloudClientConfigFile = Paths.get(System.getProperty(
                    USER_HOME), projectConfig.getString(
                            "cloudclient.config.directory.name"),
                            projectConfig.getString(
                                    "cloudclient.config.file"));

            // A missing file means the licence has never been accepted here; displayEULA creates
            // the file on acceptance.
            if (!(Files.exists(cloudClientConfigFile))) {
                // display EULA if the file doesn't exist
                displayEULA(args);
            } else {
                logger.info("CloudClient Config file {} exists.",
                        cloudClientConfigFile.toFile().getCanonicalPath());
                // The same variable is reused for the user's config file, which is again closed in
                // finally.
                inputStream = new FileInputStream(cloudClientConfigFile.toFile()
                        .getCanonicalPath());

                try {
                    cloudClientConfig.load(inputStream);
                } finally {
                    inputStream.close();
                }

                // if EULA value is null or false, then
                // display EULA
                if (cloudClientConfig.containsKey(EULA_AGREED)
                        && cloudClientConfig.getString(
                                EULA_AGREED).equals(Boolean.TRUE.toString())) {
                    // therefore, start CloudClient

                    applySettings(cloudClientConfigFile);
                    // applySettings has just run, so this reflects the config's
                    // suppress.status.messages value.
                    if (!suppressStatusMessages)
                        displayJavaVersion();
                    logger.info("EULA Accepted: {}", cloudClientConfig.getString(
                            EULA_AGREED));

                    // update the app.home with the directory where the jar was deployed
                    updateCloudClientHome(cloudClientConfigFile);

                    // Receives the original arguments, language and country included.
                    CloudClientBootstrap.main(args);
                } else {
                    // Reached when EULA is missing or not exactly "true". The test is
                    // case-sensitive, so "TRUE" brings the licence up again, unlike the
                    // case-insensitive flags in applySettings.
                    displayEULA(args);
                }
            }
        } catch (IOException e) {
            // Failures while reading properties, creating the directory or reading the config end
            // main without starting the shell; each is reported both to the log and to standard
            // error.
            logger.error("IOException: {}", e);
            System.err.format("%nIOException: %s%n", e);
        } catch (ConfigurationException ce) {
            logger.error("ConfigurationException: {}", ce);
            System.err.format("%nConfigurationException: %s%n", ce);
        }
    }

    /**
     * Takes the settings of the loaded config file, whose EULA is accepted.
     */
    private static void applySettings(Path cloudClientConfigFile) {
        // Each flag becomes true only for "true" in any case; a missing key gives null, which
        // equalsIgnoreCase treats as false.
        suppressStatusMessages = "true".equalsIgnoreCase(
                cloudClientConfig.getString(SUPPRESS_STATUS_MESSAGES_KEY));
        autoCompletionEnable = "true".equalsIgnoreCase(
                cloudClientConfig.getString(AUTO_COMPLETION_KEY));
        persistSession = "true".equalsIgnoreCase(cloudClientConfig
                .getString(PERSIST_SESSION_KEY));
        // Example: "all" or "ALL" gives Integer.MAX_VALUE and "50" gives 50, while "0" or "-5"
        // leave the current default and "abc" is only logged. Without the key the default stays.
        if (cloudClientConfig.containsKey(DEFAULT_PAGE_SIZE_KEY)) {
            String defaultPageSize = cloudClientConfig.getString(DEFAULT_PAGE_SIZE_KEY);
            if (defaultPageSize.equalsIgnoreCase("all")) {
                CoreCommandConstants.DEFAULT_PAGE_SIZE = Integer.MAX_VALUE;
            } else {
                try {
                    int defaultPageSizeInt = Integer.parseInt(defaultPageSize);
                    if (defaultPageSizeInt > 0) {
                        CoreCommandConstants.DEFAULT_PAGE_SIZE = defaultPageSizeInt;
                    }
                } catch(NumberFormatException nfe) {
                    logger.error("Invalid value of 'default.page.size' specified in cloudclient config file: " + cloudClientConfigFile.toFile().getAbsolutePath());
                }
            }
        }
    }

    /**
     * For a start without a console (CloudClientLauncher): reads the config file and takes its
     * settings as main does, but only when it says the licence was accepted; it never asks.
     * @return whether the licence was accepted
     */
    public static boolean loadAcceptedConfig() throws IOException, ConfigurationException {
        // Unlike main, this does not create the config directory, show the Java version or update
        // the stored app.home.
        try (InputStream inputStream = CloudClient.class.getResourceAsStream("/project.properties")) {
            // Both configurations are cleared before loading, so values from an earlier load in
            // this process are not carried over.
            projectConfig.clear();
            projectConfig.load(inputStream);
        }
        Path cloudClientConfigFile = Paths.get(System.getProperty(USER_HOME),
                projectConfig.getString("cloudclient.config.directory.name"),
                projectConfig.getString("cloudclient.config.file"));
        // No config file means no recorded acceptance, so false is returned without asking.
        if (!Files.exists(cloudClientConfigFile)) {
            return false;
        }
        cloudClientConfig.clear();
        cloudClientConfig.load(cloudClientConfigFile.toFile());
        // Same case-sensitive test as main: only the exact value "true" counts.
        if (!Boolean.TRUE.toString().equals(cloudClientConfig.getString(EULA_AGREED))) {
            return false;
        }
        applySettings(cloudClientConfigFile);
        return true;
    }

    private static void displayJavaVersion() {
        String version = System.getProperty("java.version");

        Message.Instance.show("java.version", version);
    }

    /**
     * Builds the same config path as main, because the file may not exist yet and is created here
     * on acceptance.
     */
    private static void displayEULA(String[] args) {
        // set the right config file to create and look for
        Path cloudClientConfigFile = Paths.get(System.getProperty(USER_HOME),
                projectConfig.getString("cloudclient.config.directory.name"),
                projectConfig.getString("cloudclient.config.file"));
        // read EULA, display it, and ask the user to accept it
        Path eulaFile = Paths.get(System.getProperty(APP_HOME), eulaFileName);
        try {
            Scanner inputReader = new Scanner(System.in);

            try { // close reader when done
                String fileArgument = eulaFile.toFile().getCanonicalPath();
                Process process = null;
                ProcessBuilder processBuilder = null;

                logger.info("Displaying End User License Agreement (EULA) to user");
                // display file content
                if (SystemUtils.IS_OS_WINDOWS) {
                    processBuilder = new ProcessBuilder(
                            WINDOWS_COMMAND_PROMPT, "/c", MORE_COMMAND,
                            fileArgument);
                } else {
                    processBuilder = new ProcessBuilder(MORE_COMMAND,
                            fileArgument);
                }
                // The pager shares the client's console for input and output, with its errors
                // merged in, so the user scrolls the licence directly.
                processBuilder.redirectErrorStream(true);
                processBuilder.redirectInput(ProcessBuilder.Redirect.INHERIT);
                processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);

                // run the pager on the console
                process = processBuilder.start();

                // block till the program is done
                if (process != null) {
                    // Waiting keeps the question below from appearing before the pager is closed.
                    process.waitFor();
                }

                System.out.format("%n%n%s",
                        "Do you accept the terms of license agreement? (Y)es/(N)o:");

                // Only the first character of the next whitespace-separated token counts, so "yes"
                // or "Yep" accept and "no", "x" or "N" refuse.
                char userInput = inputReader.next()
                        .trim().charAt(0);

                logger.info("Customer response to EULA: {}", userInput);
                // valid options: Y or y
                switch (userInput) {
                case 'Y':
                case 'y':
                    // main created the directory before this runs, so only the file is made here.
                    if (!(Files.exists(cloudClientConfigFile))) {
                        logger.debug("Created {}.", cloudClientConfigFile.toFile()
                                .getCanonicalPath());
                        Files.createFile(cloudClientConfigFile);
                    }

                    // Loading the existing file first keeps any keys it already has when it is
                    // saved below.
                    InputStream inputStream = new FileInputStream(
                            cloudClientConfigFile.toFile().getCanonicalPath());

                    cloudClientConfig.load(inputStream);

                    // set EULA to Accepted
                    cloudClientConfig.setProperty(EULA_AGREED, Boolean.TRUE.toString());

                    // save app home (i.e. install/deploy directory where jar was extracted)
                    cloudClientConfig.setProperty(DEFAULT_PAGE_SIZE_KEY, CoreCommandConstants.DEFAULT_PAGE_SIZE.toString());
                    // Written together with the EULA flag, the current default page size and
                    // persist.session=true, then saved in one go.
                    cloudClientConfig.setProperty(APP_HOME, System.getProperty(APP_HOME));

                    // set persist sessions default to true
                    cloudClientConfig.setProperty(PERSIST_SESSION_KEY, Boolean.TRUE.toString());

                    // save contents to file
                    // after setting this value, start CLI
                    cloudClientConfig.save(cloudClientConfigFile.toFile());

                    // applySettings is not called on this path, so for this run the flags keep
                    // their initial values: status messages shown, auto-completion off, session
                    // persistence on.
                    CloudClientBootstrap.main(args);
                    break;
                // Nothing is written, so the next start asks again.
                default:
                    logger.error("Exiting from CloudClient program as the user hasn't accepted End User License Agreement(EULA).");
                    System.out.format("%n%s%n%s%n",
                            "You have to accept the terms of license agreement to use CloudClient.",
                            "You may accept the license agreement by pressing either 'Y' or 'y'.");
                }
            } finally {
                if (inputReader != null) {
                    inputReader.close();
                }
            }
        } catch (IOException e) {
            logger.error("IOException: {}", e);
            System.err.format("%nIOException: %s%n", e);
        } catch (InterruptedException e) {
            logger.error("InterruptedException: {}", e);
            System.err.format("%nInterruptedException: %s%n", e);
        } catch (ConfigurationException ce) {
            logger.error("ConfigurationException: {}", ce);
            System.err.format("%nConfigurationException: %s%n", ce);
        }
    }

    /**
     * mkdir creates only the last directory level under user.home. On Windows the new directory is
     * then marked hidden through the dos:hidden attribute. An existing directory is left as it is.
     */
    private static void createCloudClientConfigFolder(Path cloudClientConfigDirectory) throws IOException {
        if (!(Files.exists(cloudClientConfigDirectory))) {
            logger.info("CloudClient config directory doesn't exist. Creating one: " + cloudClientConfigDirectory.toFile().getCanonicalPath());

            cloudClientConfigDirectory.toFile().mkdir();

            if (SystemUtils.IS_OS_WINDOWS) {
                Files.setAttribute(cloudClientConfigDirectory, "dos:hidden", true);
            }
        }
    }

    /**
     * Rewrites the config file only when app.home is absent or differs from the current system
     * property, for example after the client was unpacked to a new directory.
     */
    private static void updateCloudClientHome(Path cloudClientConfigFile) throws IOException, ConfigurationException {
        // save app home (i.e. install/deploy directory where jar was extracted)
        if (!cloudClientConfig.containsKey(APP_HOME)
                || !cloudClientConfig.getString(APP_HOME).equals(
                        System.getProperty(APP_HOME))) {
            cloudClientConfig.setProperty(APP_HOME, System.getProperty(APP_HOME));
            cloudClientConfig.save(cloudClientConfigFile.toFile());
        }
    }
}
