package com.vmware.cloudclient;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest {
    @Test
    public void logInShowsTheSessionAndTheVersion() {
        String shown = StandIn.login();
        assertTrue(shown, shown.contains("login: [ACTIVE]"));
        assertTrue(StandIn.run("vra version").contains("7.0.1"));
    }
}
