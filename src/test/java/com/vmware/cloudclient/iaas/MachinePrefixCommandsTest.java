/*
 * Runs the machine prefix commands through the CLI and checks each change in the CSV list. It also
 * checks that the server's refusal text is printed and that nothing was stored.
 */
package com.vmware.cloudclient.iaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * vra machineprefix list, add, update and remove.
 */
public class MachinePrefixCommandsTest {

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    @Test
    public void prefixesAreAddedListedUpdatedAndRemoved() {
        String id = Wapi.printedId(StandIn.run("vra machineprefix add --prefix jobs- --numberOfDigits 3 --nextNumber 1"));
        // CSV rows read id, prefix, number of digits and next number.
        assertTrue(StandIn.run("vra machineprefix list --format CSV").contains(id + ",jobs-,3,1"));

        // Only the next number changes, so the prefix and the digit count stay as added.
        StandIn.run("vra machineprefix update --id " + id + " --nextNumber 42");
        assertTrue(StandIn.run("vra machineprefix list --format CSV").contains(id + ",jobs-,3,42"));

        assertEquals("Success", StandIn.run("vra machineprefix remove --id " + id).trim());
        assertNull(Wapi.stored("NamingPolicies", id));
    }

    @Test
    public void theServersReasonIsShownWhenItRefusesAPrefix() {
        // A digit count that is not a number is refused by the server, whose message is printed
        // after "Error: ".
        String printed = StandIn.run("vra machineprefix add --prefix bad- --numberOfDigits three --nextNumber 1");
        assertTrue(printed, printed.contains("Error: NumberOfDigits must be a whole number, not three."));
        assertTrue(StandIn.SERVER.collection("/WAPI/api/NamingPolicies").find("Prefix eq 'bad-'").isEmpty());
    }
}
