package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.authentication.ODataNtlmAuthCommand;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;

import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class AgentCommands extends ODataNtlmAuthCommand {
   
   /**
    * Bound to the DEM agent list command even though the method name differs. The method returns
    * nothing, so the shell prints no result for it.
    */
   @CliCommand(value = "vra iaas agents dem list", help = "List Dem Agents")
   public void startDataCollectionOnEndpoint(
         @CliOption(key = { "export" }, mandatory = false, help = "Export to File") final ExportFile export,
         @CliOption(key = { "format" }, mandatory = false, help = "Format") final OutputFormat format
         ) throws Exception {
      // Only obtains the OData interface from the base class. The export and format options are
      // not read here.
      GetOdataInterface();
   }
}
