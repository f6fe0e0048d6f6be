/*
 * Exposes one shell command that returns the vRA version string obtained from VersionService,
 * adding no formatting of its own.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.service.VersionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.stereotype.Component;

@Component
public class CafeVersionCommands extends CafeSSOCommand {

    @Autowired
    private VersionService versionService;

    @CliCommand(value = "vra version", help = "Returns version of vRA")
    public String getVersion() {
        return versionService.getCafeVersion();
    }

}
