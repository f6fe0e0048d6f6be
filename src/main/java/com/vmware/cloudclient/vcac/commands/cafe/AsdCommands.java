/*
 * Shell commands that hand a user-supplied ASD zip file to AsdService, either to validate its
 * content or to import it, and return the service's result text as the command output.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.vcac.service.cafe.AsdService;

import java.io.File;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class AsdCommands extends CafeSSOCommand {

	@Autowired
	AsdService asdService;
	
	@CliCommand(value = "vra asd validate", help = "Validate Advanced Service Items from a zip file")
	public String validateZip(
			@CliOption(key = "importFile", mandatory = true, help = "Provide a file to validate ASD content and display its results")
			final File importFile) {
		// Validation declares no checked exception, while import declares IOException.
		return asdService.validate(importFile);
	}
	
	@CliCommand(value = "vra asd import", help = "Import Advanced Service Items from a zip file")
	public String importZip(
			@CliOption(key = "importFile", mandatory = true, help = "Provide a file to import ASD content")
			final File importFile) throws IOException  {
		// An IOException raised by the service is not caught here and propagates out of the
		// command.
		return asdService.importZip(importFile);
	}

}
