/*
 * Runs the program's main class in a separate java process under the script command, so the
 * program sees a terminal, and lets a test read what it prints and type into it. A daemon thread
 * copies all output into the screen buffer. expect consumes that buffer up to a wanted text, type
 * writes to the process input, waitForEnd waits for exit, and close kills the process. Calls
 * follow a conversation: expect a prompt, then type the answer.
 */
package com.vmware.cloudclient.startup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs CloudClient.main in its own JVM on a pseudo terminal (util-linux script), as a user runs it,
 * and lets a test wait for text and type answers.
 */
public class Console implements AutoCloseable {
    private final Process process;
    /**
     * StringBuffer is synchronized, so the reader thread can append while the test thread searches
     * and deletes.
     */
    private final StringBuffer screen = new StringBuffer();
    private final OutputStream keyboard;

    public Console(File userHome, String... args) throws IOException {
        this(userHome, new File("dist"), args);
    }

    public Console(File userHome, File appHome, String... args) throws IOException {
        // Under Surefire the test class path is in surefire.test.class.path; otherwise the JVM's
        // own class path is used.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // exec makes the java process replace the shell that script starts. Arguments are appended
        // unquoted, so an argument holding spaces would split into several words.
        StringBuilder command = new StringBuilder("exec java -Duser.home=" + userHome + " -Dapp.home=" + appHome.getAbsolutePath()
                + " -cp " + classPath + " " + CloudClient.class.getName());
        for (String arg : args) {
            command.append(' ').append(arg);
        }
        List<String> script = new ArrayList<String>();
        script.add("script");
        // -q silences script's own messages, -e passes on the child's exit code and -c names the
        // command. The typescript file is /dev/null because output is read from the pipe.
        script.add("-qec");
        script.add(command.toString());
        script.add("/dev/null");
        // Error output is merged in, so stack traces also reach the screen buffer.
        ProcessBuilder builder = new ProcessBuilder(script).redirectErrorStream(true);
        builder.environment().put("TERM", "xterm");
        process = builder.start();
        keyboard = process.getOutputStream();
        final InputStream output = process.getInputStream();
        Thread reader = new Thread() {
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    // The loop reads until end of stream. The IOException that a closed stream
                    // throws ends the thread quietly.
                    for (int n; (n = output.read(buffer)) > 0;) {
                        screen.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                    }
                } catch (IOException closed) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits until the text has been shown since the last call, and returns all shown up to it. */
    public String expect(String text) throws InterruptedException {
        // Polls every 50 ms for up to 60 seconds. Deleting the matched prefix means the next call
        // sees only later output, so the same text can be expected again, for example a second
        // shell> after a typed command.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            int at = screen.indexOf(text);
            if (at >= 0) {
                String shown = screen.substring(0, at + text.length());
                screen.delete(0, at + text.length());
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Not shown: " + text + "\n---\n" + screen);
    }

    public void type(String keys) throws IOException {
        keyboard.write(keys.getBytes(StandardCharsets.UTF_8));
        keyboard.flush();
    }

    /** Waits for the program to end and returns the rest of what it showed. */
    public String waitForEnd() throws InterruptedException {
        // Fails if the process has not exited within 60 seconds.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            throw new AssertionError("Still running:\n" + screen);
        }
        // The pause gives the reader thread time to append what the process printed just before it
        // exited.
        Thread.sleep(200);
        return screen.toString();
    }

    @Override
    public void close() {
        // Kills the process even if it has already ended, so a failing test does not leave it
        // running.
        process.destroyForcibly();
    }
}
