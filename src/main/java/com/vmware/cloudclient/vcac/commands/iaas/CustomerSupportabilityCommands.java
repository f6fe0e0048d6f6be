/*
 * Backs three support commands with the injected CustomerSupportabilityService:
 * force-unregistering a machine by name, and listing or removing compute resources. The two
 * compute resource commands take no options and print the service's returned string unchanged.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.authentication.ODataNtlmAuthCommand;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.vcac.service.iaas.CustomerSupportabilityService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

/**
 * Support commands for unregistering machines and cleaning up inactive compute resources.
 */
@Component
public class CustomerSupportabilityCommands extends ODataNtlmAuthCommand {

   @Autowired
   private CustomerSupportabilityService service;

   @CliCommand(value = "vra machines forceunregister", help = "Unregisters an existing machine from vRA management/inventory (but doesn't destroy the machine on the vSphere endpoint)")
   public String unregisterMachine(
           @CliOption(key = { "name" }, mandatory = true, help = "The *name* of the machine to unregister") final String machineName) {
      // The machine is identified only by its name, and the service call must return normally
      // before the success message is built.
      service.unregisterMachine(machineName);
      // The machine name fills the message template stored under this key, so the output echoes
      // which machine was unregistered.
      return Message.Instance.get("vra.iaas.machines.unregister.success", machineName);
   }

   @CliCommand(value = "vra computeresource inactive list", help = "Lists all compute resources (aka: hosts) that have no active reservations against them")
   public String listInactiveHosts() {
      String response = service.listInactiveHosts();
      return response;
   }

   @CliCommand(value = "vra computeresource inactive remove", help = "Removes compute resources (aka: hosts) that have no active reservations against them")
   public String removeInactiveHosts() {
      String response = service.removeInactiveHosts();
      return response;
   }

}
