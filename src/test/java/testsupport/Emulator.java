package testsupport;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

/**
 * Runs game code in-process the way the emulator runs a MIDlet, without a window.
 *
 * <p>Two things are needed. A device, for javax.microedition.lcdui (Image, Font): a J2SEDevice
 * initialised with a context that gives only a display and a font manager. And the emulator's
 * MIDlet class loader: it rewrites getResourceAsStream calls, so the game's
 * {@code new Object().getClass().getResourceAsStream("/res/...")} finds the resources on Java 9+
 * too (the plain call looks in java.base and finds nothing). A class loaded through
 * {@link #load} sees the build output of main and test code through that loader.
 */
public final class Emulator {

    private static MIDletClassLoader loader;

    private Emulator() {
    }

    public static synchronized Class<?> load(String className) throws Exception {
        if (loader == null) {
            final DeviceDisplay[] display = new DeviceDisplay[1];
            final FontManager fonts = new J2SEFontManager();
            EmulatorContext context = new EmulatorContext() {
                public DisplayComponent getDisplayComponent() {
                    return null;
                }

                public InputMethod getDeviceInputMethod() {
                    return null;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return display[0];
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return null;
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            display[0] = new J2SEDeviceDisplay(context);
            J2SEDevice device = new J2SEDevice();
            device.init(context);
            DeviceFactory.setDevice(device);

            loader = new MIDletClassLoader(Emulator.class.getClassLoader());
            loader.addURL(location(Emulator.class));
            loader.addURL(location(Class.forName("work.constants.GameText")));
            // The rewritten calls go to this class; it must come from the emulator itself.
            loader.disableClassPreporcessing("org.microemu.Injected");
            // So are the classes the rewritten thread and timer calls go to.
            loader.disableClassPreporcessing("org.microemu.app.util.MIDletThread");
            loader.disableClassPreporcessing("org.microemu.app.util.MIDletTimer");
            loader.disableClassPreporcessing("org.microemu.app.util.MIDletTimerTask");
            MIDletResourceLoader.classLoader = loader;
        }
        return loader.loadClass(className);
    }

    /** Calls the static method {@code name} of {@code owner}, loaded through the MIDlet class loader. */
    public static Object call(Class<?> owner, String name, Object... args) throws Exception {
        Class<?> c = load(owner.getName());
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static URL location(Class<?> c) {
        return c.getProtectionDomain().getCodeSource().getLocation();
    }
}
