package com.vmware.cloudclient.core.utils;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.startup.CloudClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.shell.Bootstrap;
import org.springframework.shell.core.CommandResult;
import org.springframework.shell.core.JLineShellComponent;

/**
 * Runs CloudClient commands from code: the same Spring Shell beans and shell as the interactive
 * start, in this process and without a console. Each command prints its result as it does in the
 * shell.
 * <p>
 * It is a start like CloudClient's, so it needs the license agreement accepted there (EULA=true in
 * the config file under the user's home); it never accepts it itself.
 */
public class CloudClientLauncher {

    private final Bootstrap bootstrap;
    private final JLineShellComponent shell;

    public CloudClientLauncher() throws IOException, ConfigurationException {
        if (!isEulaAccepted()) {
            throw new CloudClientException("cloudclient.launcher.eula.not.accepted");
        }
        bootstrap = new Bootstrap(new String[0]);
        shell = bootstrap.getJLineShellComponent();
    }

    /**
     * Runs one command line, e.g. "vra content list --format JSON".
     */
    public CommandResult executeCommand(String command) {
        return shell.executeCommand(command);
    }

    /**
     * Closes the shell's beans; the launcher cannot be used afterwards.
     */
    public void Dispose() {
        ((ConfigurableApplicationContext) bootstrap.getApplicationContext()).close();
    }

    /**
     * Reads the config file that CloudClient's start writes when the user accepts the license.
     */
    private static boolean isEulaAccepted() throws IOException, ConfigurationException {
        PropertiesConfiguration projectConfig = new PropertiesConfiguration();
        try (InputStream inputStream = CloudClient.class.getResourceAsStream("/project.properties")) {
            projectConfig.load(inputStream);
        }
        Path cloudClientConfigFile = Paths.get(System.getProperty("user.home"),
                projectConfig.getString("cloudclient.config.directory.name"),
                projectConfig.getString("cloudclient.config.file"));
        if (!Files.exists(cloudClientConfigFile)) {
            return false;
        }
        PropertiesConfiguration cloudClientConfig = new PropertiesConfiguration(cloudClientConfigFile.toFile());
        return Boolean.TRUE.toString().equals(cloudClientConfig.getString(CloudClient.EULA_AGREED));
    }
}
