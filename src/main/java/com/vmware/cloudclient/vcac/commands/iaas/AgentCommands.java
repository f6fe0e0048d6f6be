package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.authentication.ODataNtlmAuthCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.odata4j.core.OEntity;
import org.odata4j.core.OProperty;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class AgentCommands extends ODataNtlmAuthCommand {
   
   /**
    * Bound to the DEM agent list command. The agents are returned rendered in the given format,
    * one row of their properties each.
    */
   @CliCommand(value = "vra iaas agents dem list", help = "List Dem Agents")
   public String listDemAgents(
         @CliOption(key = { "export" }, mandatory = false, help = "Export to File") final ExportFile export,
         @CliOption(key = { "format" }, mandatory = false, help = "Format", unspecifiedDefaultValue = "TABLE") final OutputFormat format
         ) throws Exception {
      List<Map<String, Object>> agents = new ArrayList<Map<String, Object>>();
      for (OEntity agent : GetOdataInterface().getDemAgents()) {
         Map<String, Object> row = new LinkedHashMap<String, Object>();
         for (OProperty<?> property : agent.getProperties()) {
            row.put(property.getName(), property.getValue() == null ? null : property.getValue().toString());
         }
         agents.add(row);
      }
      // The export file is written with the result after it returns (afterReturningInvocation).
      return prepareOutputString(agents, ResponseFormat.valueOf(format.name()), null, null);
   }
}
