package com.vmware.cloudclient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.context.ApplicationContext;
import org.springframework.shell.Bootstrap;
import org.springframework.shell.core.JLineShellComponent;

import stubserver.StubServer;

/**
 * The program's shell, in this JVM, against the stand-in server on port 443 of a loopback address (data from
 * stubs/data), for the tests of the commands. The user home is a fresh folder whose config file
 * says the licence was accepted, and whose trust store holds the stand-in's certificate, as after
 * a user answered Y to both questions.
 */
public final class StandIn {
    public static final String USER = "admin@vsphere.local";
    public static final String PASSWORD = "Admin!23";
    /** The loopback address the stand-in listens on (system property standin.address), and the host name for it. */
    public static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");
    public static final String HOST = ADDRESS.equals("127.0.0.1") ? "localhost" : ADDRESS;
    public static final String LOGIN = "vra login userpass --server " + HOST + " --tenant vsphere.local --user " + USER + " --password " + PASSWORD;

    public static final File HOME;
    public static final StubServer SERVER;
    private static final JLineShellComponent SHELL;
    private static final ApplicationContext CONTEXT;

    static {
        try {
            HOME = Files.createTempDirectory("cloudclient-home").toFile();
            File app = new File(HOME, "app");
            File config = new File(HOME, ".cloudclient");
            app.mkdirs();
            config.mkdirs();
            System.setProperty("user.home", HOME.getPath());
            System.setProperty("app.home", app.getPath());
            Files.write(new File(config, "cloudclient.config").toPath(),
                    ("EULA = true\ndefault.page.size = 25\napp.home = " + app + "\npersist.session = true\n").getBytes(StandardCharsets.UTF_8));
            SERVER = new StubServer(StubServer.readData(new File("stubs/data")));
            SERVER.start(ADDRESS, 443);
            trust(new File(config, "cloudclient.truststore"), "vRealizeAutomation", "IaaS", "vRealizeOrchestrator", "SiteRecoveryManager");
            Bootstrap bootstrap = new Bootstrap(new String[0]);
            SHELL = bootstrap.getJLineShellComponent();
            CONTEXT = bootstrap.getApplicationContext();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private StandIn() {
    }

    /** Runs one command line as typed at the prompt and returns what it printed. */
    public static synchronized String run(String command) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeStream(printed, console), true));
        try {
            SHELL.executeCommand(command);
        } finally {
            System.setOut(console);
        }
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Runs one command line and returns what the shell logged meanwhile: the result of a command
     * that is no ExecutionProcessor, and an option value the parser could not convert.
     */
    public static String logged(String command) {
        final StringBuilder logged = new StringBuilder();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.append(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("").addHandler(handler);
        try {
            run(command);
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        return logged.toString();
    }

    /** The program's bean of this type, as the shell wired it. */
    public static <T> T bean(Class<T> type) {
        return CONTEXT.getBean(type);
    }

    /** Logs in as the stand-in's administrator and returns what the log-in printed. */
    public static String login() {
        return run(LOGIN);
    }

    /** The stand-in's certificate stored under each host type, as the certificate question does. */
    private static void trust(File trustStore, String... hostTypes) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        final X509Certificate[][] chain = new X509Certificate[1][];
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] certificates, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] certificates, String authType) {
                chain[0] = certificates;
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(ADDRESS, 443)) {
            socket.startHandshake();
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        for (String hostType : hostTypes) {
            store.setCertificateEntry(hostType + ":" + HOST, (Certificate) chain[0][0]);
        }
        try (OutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, "changeit".toCharArray());
        }
    }

    private static class TeeStream extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        TeeStream(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            first.write(b);
            second.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            first.write(b, off, len);
            second.write(b, off, len);
        }
    }
}
