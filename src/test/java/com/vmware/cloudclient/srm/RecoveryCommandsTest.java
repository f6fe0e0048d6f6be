package com.vmware.cloudclient.srm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.vmware.cloudclient.StandIn;

/**
 * The srm commands against the stand-in's SRM server and IaaS server (stubs/data/srm.json): a
 * protected site (Cluster-Protected) and a recovery site (Cluster-Recovery) of one group with a
 * reservation at each, and the recovery plans Web Tier (an IaaS machine, a XaaS machine and one
 * IaaS does not know), Tools (only that one) and Empty Plan.
 */
public class RecoveryCommandsTest {
    private static final String ODATA = "/Repository/Data/ManagementModelEntities.svc/";
    private static final String WEB = "5e0a0000-0000-4000-8000-000000000051";
    private static final String APP_1 = "5e0a0000-0000-4000-8000-000000000053";
    private static final String APP_2 = "5e0a0000-0000-4000-8000-000000000054";
    private static final String RECOVERY_RESERVATION = "5e0a0000-0000-4000-8000-000000000033";
    private static final String STOP = "srm protected vra vms stop datacollection --srmserver " + StandIn.HOST
            + " --srmuser " + StandIn.USER + " --srmpassword ";

    @BeforeClass
    public static void logIn() {
        StandIn.run(StandIn.LOGIN + " --iaasUser " + StandIn.USER + " --iaasPassword " + StandIn.PASSWORD);
    }

    /** The answer of the stand-in at this path, with the administrator's Basic authentication. */
    private static String http(String method, String path) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + StandIn.ADDRESS + path).openConnection();
        connection.setSSLSocketFactory(context.getSocketFactory());
        connection.setHostnameVerifier((host, session) -> true);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((StandIn.USER + ":" + StandIn.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        assertTrue(path, connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The IaaS entities of the set that the OData filter selects. */
    private static String entities(String set, String filter) throws Exception {
        return http("GET", ODATA + set + "?$filter=" + URLEncoder.encode(filter, "UTF-8").replace("+", "%20"));
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** The value of the entity's property (the first one in the feed). */
    private static String property(String feed, String name) {
        Matcher matcher = Pattern.compile("<d:" + name + "[^>]*>([^<]*)<").matcher(feed);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String markings(String plan) throws Exception {
        return entities("VirtualMachineProperties", "PropertyName eq 'vcac.srm.groupname' and PropertyValue eq '" + plan + "'");
    }

    private static String registrations(String machineId) throws Exception {
        return http("GET", ODATA + "WorkflowOperations?$expand=WorkflowOperationArguments&$filter="
                + URLEncoder.encode("OperationName eq 'Register' and WorkflowOperationArguments/any(a:a/Value eq '"
                        + machineId + "')", "UTF-8").replace("+", "%20"));
    }

    @Test
    public void testConnection() {
        String shown = StandIn.run("srm test connection --server " + StandIn.HOST + " --user " + StandIn.USER
                + " --password " + StandIn.PASSWORD);
        assertTrue(shown, shown.contains("Success"));
        shown = StandIn.run("srm test connection --server " + StandIn.HOST + " --user " + StandIn.USER + " --password wrong");
        assertTrue(shown, shown.contains("The request to the Site Recovery Manager server " + StandIn.HOST + " as user "
                + StandIn.USER + " failed: Not authenticated."));
    }

    /**
     * Stop before the plan's recovery, the recovery on the SRM server, start after it: the machines
     * are found again under their new references, the XaaS resource follows its machine and the IaaS
     * machine gets the recovery site's reservation. Started again in another mode, nothing is
     * registered and nothing is waited for.
     */
    @Test(timeout = 600000)
    public void stopRecoverAndStartDataCollection() throws Exception {
        String shown = StandIn.run(STOP + StandIn.PASSWORD + " --recoveryplan \"Web Tier\" --recoverymode recovery");
        assertTrue(shown, shown.contains("Success"));
        assertEquals(2, count(markings("Web Tier"), "<entry"));
        assertEquals("vm-4101", property(entities("VirtualMachineProperties",
                "PropertyName eq 'vcac.srm.externalid' and VirtualMachine/VirtualMachineID eq guid'" + WEB + "'"), "PropertyValue"));
        assertEquals("false", property(entities("VirtualMachineProperties",
                "PropertyName eq 'vcac.srm.isiaasvm' and VirtualMachine/VirtualMachineName eq 'srm-db-01'"), "PropertyValue"));
        // the XaaS machine's host is in the protected cluster: the cluster is stopped, once
        assertEquals("false", property(entities("Hosts", "HostName eq 'Cluster-Protected'"), "IsVRMManaged"));
        assertEquals("true", property(entities("Hosts", "HostName eq 'esx-protected-01.corp.local'"), "IsVRMManaged"));

        http("POST", "/srm/api/recoveryplans/Web%20Tier/recovery");
        shown = StandIn.run("srm protected vra vms start datacollection --recoveryplan \"Web Tier\" --recoverymode recovery"
                + " --vcenterinfo vc-recovery.corp.local");
        assertTrue(shown, shown.contains("Success"));
        String web = entities("VirtualMachines", "VirtualMachineID eq guid'" + WEB + "'");
        assertEquals("vm-8101", property(web, "ExternalReferenceId"));
        assertEquals(RECOVERY_RESERVATION, property(web, "HostReservationID"));
        assertTrue(http("GET", "/advanced-designer-service/resourceUpdate").contains("\"vcoId\":\"vc-recovery.corp.local/vm-8102\""));
        assertEquals("true", property(entities("Hosts", "HostName eq 'Cluster-Recovery'"), "IsVRMManaged"));

        shown = StandIn.run("srm protected vra vms start datacollection --recoveryplan \"Web Tier\" --recoverymode reprotect"
                + " --vcenterinfo vc-recovery.corp.local");
        assertTrue(shown, shown.contains("Success"));
        assertEquals(1, count(registrations(WEB), "<d:OperationName>Register<"));
    }

    @Test
    public void registerThePlansMachines() throws Exception {
        String shown = StandIn.run("srm protected vra vms register --recoveryplan \"App Tier\"");
        assertTrue(shown, shown.contains("Success"));
        String registration = registrations(APP_1);
        assertEquals(1, count(registration, "<d:OperationName>Register<"));
        assertTrue(registration, registration.contains(RECOVERY_RESERVATION));
    }

    @Test
    public void failoverMachine() throws Exception {
        String shown = StandIn.run("srm vra failover machine --name srm-app-02 --moRef vm-8202");
        assertTrue(shown, shown.contains("Machine srm-app-02 was registered."));
        assertEquals(RECOVERY_RESERVATION, property(entities("VirtualMachines", "VirtualMachineID eq guid'" + APP_2 + "'"),
                "HostReservationID"));
        shown = StandIn.run("srm vra failover machine --name srm-app-02 --moRef vm-0000");
        assertTrue(shown, shown.contains("The virtual machine was not found in IaaS."));
    }

    /** An empty plan stops nothing and keeps the markings of machines it no longer holds. */
    @Test
    public void aPlanWithNoMachines() throws Exception {
        String shown = StandIn.run(STOP + StandIn.PASSWORD + " --recoveryplan \"Empty Plan\" --recoverymode recovery");
        assertTrue(shown, shown.contains("Success"));
        assertEquals(1, count(markings("Empty Plan"), "<entry"));
    }

    /** A machine that IaaS knows neither as its own nor as a XaaS machine is passed over: nothing is marked. */
    @Test
    public void aMachineNeitherIaasNorXaas() throws Exception {
        String shown = StandIn.run(STOP + StandIn.PASSWORD + " --recoveryplan Tools --recoverymode recovery");
        assertTrue(shown, shown.contains("Success"));
        assertEquals(0, count(markings("Tools"), "<entry"));
    }

    /** In test mode the commands answer at once, without the SRM server (a wrong password is not even sent). */
    @Test
    public void testModeTouchesNothing() throws Exception {
        assertTrue(StandIn.run(STOP + "wrong --recoveryplan Tools --recoverymode test").contains("Success"));
        assertTrue(StandIn.run("srm protected vra vms start datacollection --recoveryplan Tools --recoverymode test"
                + " --vcenterinfo nowhere").contains("Success"));
    }
}
