/*
 * Stand-in for the Unity engine and the device: the program's start. It starts the SDK server
 * stand-in, launches the app under Robolectric (see Device), then plays the engine's part: it reads
 * Unity's calls, one per line, from standard input or the file named as its argument, calls
 * HgSdkAgent's static method of that name on the main thread (a JSON argument whole; two arguments
 * split at spaces), lets the looper and background work run, and prints each UnitySendMessage (see
 * UnityPlayer), each toast and each return value. Lines that start with ':' act on the screen:
 *   :screen                 print the texts and id names of the windows on screen
 *   :press <text or id>     press a view
 *   :type <text, hint or id>=<text>   type into a field
 *   :back                   press Back
 *   :wait <ms>              let that much time pass
 *   :register <email> <password>   give the SDK server stand-in an email account
 * Lines starting with '#' are comments.
 */
package stub.runner;

import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;

import stub.server.SdkServer;

public class Runner {

    public static void main(String[] args) {
        System.setProperty("runner.input", args.length > 0 ? args[0] : "-");
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("runner stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            SdkServer.start();
            Device device = Device.launch();
            System.out.println("app started: " + device.top());
            String input = System.getProperty("runner.input", "-");
            try (BufferedReader reader = new BufferedReader("-".equals(input)
                    ? new InputStreamReader(System.in) : new FileReader(input))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    System.out.println("> " + line);
                    execute(device, line);
                }
            }
        }
    }

    static void execute(Device device, String line) throws Exception {
        String name = line.split("\\s+", 2)[0];
        String rest = line.length() > name.length() ? line.substring(name.length()).trim() : "";
        switch (name) {
            case ":screen":
                System.out.print(device.screen());
                return;
            case ":press":
                if (!device.press(rest)) {
                    System.out.println("no view '" + rest + "' on screen");
                }
                return;
            case ":type":
                int eq = rest.indexOf('=');
                if (eq < 0 || !device.type(rest.substring(0, eq), rest.substring(eq + 1))) {
                    System.out.println("no field for '" + rest + "'");
                }
                return;
            case ":back":
                device.back();
                return;
            case ":wait":
                device.advance(Duration.ofMillis(Long.parseLong(rest)));
                return;
            case ":register":
                String[] account = rest.split("\\s+");
                SdkServer.get().sdk().registerEmail(account[0], account[1]);
                return;
            default:
                call(device, name, rest);
        }
    }

    /** Calls HgSdkAgent.name as Unity does and prints what it returns. */
    static Object call(Device device, String name, String rest) throws Exception {
        Method method = null;
        for (Method candidate : HgSdkAgent.class.getMethods()) {
            if (candidate.getName().equals(name) && Modifier.isStatic(candidate.getModifiers())) {
                method = candidate;
            }
        }
        if (method == null) {
            System.out.println("HgSdkAgent has no static method " + name);
            return null;
        }
        Object[] args;
        int count = method.getParameterCount();
        if (count == 0) {
            args = new Object[0];
        } else if (count == 1) {
            args = new Object[]{rest};
        } else {
            args = rest.split("\\s+", count);
        }
        Object value = null;
        try {
            value = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("returned: " + value);
            }
        } catch (InvocationTargetException e) {
            System.out.println("threw: " + e.getCause());
        }
        device.settle();
        return value;
    }
}
