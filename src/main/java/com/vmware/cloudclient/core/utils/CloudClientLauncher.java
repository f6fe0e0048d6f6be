package com.vmware.cloudclient.core.utils;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.startup.CloudClient;

import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.shell.Bootstrap;
import org.springframework.shell.core.CommandResult;
import org.springframework.shell.core.JLineShellComponent;

/**
 * Runs CloudClient commands from code: the same Spring Shell beans and shell as the interactive
 * start, in this process and without a console. Each command prints its result as it does in the
 * shell.
 * <p>
 * It is a start like CloudClient's: it takes the settings of the config file under the user's
 * home, and only when that file says the license agreement was accepted there (EULA=true); it
 * never accepts it itself.
 */
public class CloudClientLauncher {

    private final Bootstrap bootstrap;
    private final JLineShellComponent shell;

    public CloudClientLauncher() throws IOException, ConfigurationException {
        if (!CloudClient.loadAcceptedConfig()) {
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
}
