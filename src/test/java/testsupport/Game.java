package testsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a job test's program as a user does, in this JVM: the stand-in server (stubs/), then the
 * MIDlet in MicroEmulator as org.microemu.app.Headless does (240x320, records in memory), with the
 * CMWAP gateway pointed at the stand-in. The test classes go on the MIDlet class path as well, so
 * that a test's script ({@link #run}) runs in the MIDlet class loader beside the game's classes and
 * calls them directly; {@link Play} is its side.
 */
public final class Game {

    private static Process server;
    private static MIDlet midlet;

    private Game() {
    }

    /** The stand-in and the MIDlet, up to the title menu 109. */
    public static synchronized void start() throws Exception {
        if (midlet != null)
            return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/StandInServer.java", "--http-port", "0", "--socket-port", "0",
                "--replies", "stubs/replies.txt").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String line = out.readLine();
        if (line == null || !line.startsWith("listening http "))
            throw new IOException("stand-in did not start: " + line);
        // The stand-in's log, one line per request, for Play.request; a JDK queue that both class
        // loaders see.
        final LinkedBlockingQueue<String> log = new LinkedBlockingQueue<String>();
        System.getProperties().put("standin.log", log);
        Thread drain = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null)
                    log.add(l);
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        System.setProperty("gateway", "http://127.0.0.1:" + line.split(" ")[2]);
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclasspath", new File("target/classes").getAbsolutePath(),
                "--appclasspath", new File("target/test-classes").getAbsolutePath(),
                "--resizableDevice", "240", "320", "work.main.MyMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null && System.currentTimeMillis() < end)
            Thread.sleep(100);
        if (midlet == null)
            throw new IllegalStateException("the MIDlet did not start");
        // The device's input as the emulator hands it to the canvas. The emulator's classes that a
        // script sees are copies of the MIDlet class loader's own, so the input goes over as a JDK type.
        final DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        BiConsumer<String, int[]> input = (kind, v) -> {
            if (kind.equals("key")) {
                display.keyPressed(v[0]);
                display.keyReleased(v[0]);
            } else {
                display.pointerPressed(v[0], v[1]);
                display.pointerReleased(v[0], v[1]);
            }
        };
        System.getProperties().put("midlet.input", input);
        run(Play.class, "waitForTitle");
    }

    /** Ends the game loop and the stand-in. */
    public static synchronized void stop() {
        try {
            if (midlet != null)
                midlet.getClass().getMethod("exit", boolean.class).invoke(midlet, Boolean.TRUE);
        } catch (Exception ignored) {
        }
        midlet = null;
        if (server != null)
            server.destroy();
    }

    /** Runs {@code public static void method()} of {@code script} in the MIDlet class loader. */
    public static void run(Class<?> script, String method) throws Exception {
        Class<?> c = Class.forName(script.getName(), true, midlet.getClass().getClassLoader());
        try {
            c.getMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }
}
