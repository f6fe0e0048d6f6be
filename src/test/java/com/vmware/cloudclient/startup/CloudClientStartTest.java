/*
 * Starts the program the way a user does, through Console, and checks the licence question, the
 * settings written once the licence is accepted, and that later starts skip the question. A second
 * test checks which converters take array options. The first test's three consoles share one
 * temporary home, so each start depends on the files the start before it left there.
 */
package com.vmware.cloudclient.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.shell.core.Converter;
import org.springframework.shell.core.JLineShellComponent;

import com.vmware.cloudclient.StandIn;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.vcac.commands.converter.BaseCliArrayConverter;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;
import com.vmware.vcac.catalog.rest.stubs.Request;

public class CloudClientStartTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void licenceDeclinedThenAcceptedThenShellStartsWithoutQuestion() throws Exception {
        // The config file is written only once the licence is accepted, so its absence after the
        // refusal shows nothing was saved.
        File config = new File(home.getRoot(), ".cloudclient/cloudclient.config");
        try (Console console = new Console(home.getRoot())) {
            console.expect("licence agreement");
            console.type("q");
            console.expect("(Y)es/(N)o:");
            console.type("N\n");
            assertTrue(console.waitForEnd().contains("You have to accept the terms of license agreement"));
        }
        assertFalse(config.exists());

        // The extra arguments go to the program as command-line words: en and US here, only the
        // language at the third start.
        try (Console console = new Console(home.getRoot(), "en", "US")) {
            console.expect("licence agreement");
            console.type("q");
            console.expect("(Y)es/(N)o:");
            console.type("y\n");
            console.expect("shell>");
            console.type("quit\n");
            console.waitForEnd();
        }
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(config)) {
            saved.load(in);
        }
        assertEquals("true", saved.getProperty("EULA"));
        // Accepting the licence also writes default settings: session persistence on and a page
        // size of 25.
        assertEquals("true", saved.getProperty("persist.session"));
        assertEquals("25", saved.getProperty("default.page.size"));

        // the language alone, without a country
        try (Console console = new Console(home.getRoot(), "en")) {
            String shown = console.expect("shell>");
            assertFalse(shown.contains("(Y)es/(N)o"));
            // The text printed before the prompt includes the running Java version.
            assertTrue(shown.contains(System.getProperty("java.version")));
            console.type("help\n");
            assertTrue(console.expect("shell>").contains("quit - Exits the shell"));
            console.type("quit\n");
            console.waitForEnd();
        }
    }

    @Test
    public void arrayOptionsAreTakenOnlyByTheProgramsArrayConverters() {
        // For each array type an option can take, any converter of the shell's parser that claims
        // to support it must be a BaseCliArrayConverter, so no other converter handles these
        // arrays.
        for (Class<?> type : new Class<?>[] {CloudMachineView[].class, Request[].class, ComputeResourceItem[].class}) {
            for (Converter<?> converter : StandIn.bean(JLineShellComponent.class).getSimpleParser().getConverters()) {
                if (converter.supports(type, "")) {
                    assertTrue(type + ": " + converter, converter instanceof BaseCliArrayConverter);
                }
            }
        }
    }
}
