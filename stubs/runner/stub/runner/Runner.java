/*
 * Stand-in for the Unity engine and the device: the program's start. It starts the SDK server
 * stand-in, launches the app under Robolectric (see Device), then plays the engine's part: it reads
 * Unity's calls, one per line, from standard input or the file named as its argument, calls
 * HgSdkAgent's static method of that name on the main thread (a JSON argument whole; two arguments
 * split at spaces; "SDKActivity.<method>" calls the com.sdk plug-in host's), lets the looper and
 * background work run, and prints each UnitySendMessage (see UnityPlayer), each toast, each
 * notification and each return value (a model as its JSON). Lines that start with ':' act on the
 * screen:
 *   :screen                 print the texts and id names of the windows on screen
 *   :press <text or id>     press a view
 *   :type <text, hint or id>=<text>   type into a field
 *   :back                   press Back
 *   :wait <ms>              let that much time pass
 *   :register <email> <password>   give the SDK server stand-in an email account
 *   :code <code> <password>  give the SDK server stand-in a new account's transfer (preamble) code
 *   :install <package>      the device gets another app that takes shared pictures (a share target)
 *   :launch [link]          launch the app again, as a tap on its icon (or on the link) does
 *   :start <class>          start one of the app's activities, as Unity's player does (SDKActivity)
 *   :service <class>        start one of the app's services, as the system does for startService
 *   :load                   the web page on top has loaded (as the WebView engine reports it)
 *   :page <handler> [data]  the web page on top asks the SDK through its bridge, as its script does
 *   :log <tag>              print the app's log lines of that tag (logcat) since the last :log
 *   :setting <key> <json>   set a switch or value of the SDK server stand-in's replies (settings.json)
 *   :relaunch               the game starts logged out, as after a new launch (only the login
 *                           flag is cleared); what the app saved (settings, saved accounts) stays
 * A line "KrImp.<method> [args]" calls KrImp's method as the game's own Java code does: text
 * arguments split at spaces (a single one takes the rest; a model class is read from its JSON), a
 * Context is the activity on top, and a listener prints each call it hears. What the SDK hands a web
 * page is printed as "page got: <message>".
 * Lines starting with '#' are comments. A line's work settles until the app is quiet, or, when the
 * next line presses or types into a view not yet on screen, until that view shows (so a short-lived
 * one, such as the tip after a login, can be pressed); a view not on screen is looked for a moment.
 */
package stub.runner;

import android.net.Uri;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.kr.libcommon.api.KrImp;
import com.kr.sdk.tools.KRSDKManager;
import com.norvovex.hgsdk.HgSdkAgent;
import com.sdk.plugin.SDKActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
                List<String> lines = new ArrayList<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        lines.add(line);
                    }
                }
                for (int i = 0; i < lines.size(); i++) {
                    System.out.println("> " + lines.get(i));
                    String next = i + 1 < lines.size() ? target(lines.get(i + 1)) : null;
                    device.settleUntil(next == null || device.find(next) != null ? null
                            : () -> device.find(next) != null);
                    execute(device, lines.get(i));
                    String got = device.pageGot();
                    if (got != null) {
                        System.out.println("page got: " + got);
                    }
                }
            }
        }
    }

    /** The view a ':press' or ':type' line acts on, else null. */
    static String target(String line) {
        if (line.startsWith(":press ")) {
            return line.substring(7).trim();
        }
        int eq = line.indexOf('=');
        return line.startsWith(":type ") && eq > 0 ? line.substring(6, eq).trim() : null;
    }

    static void execute(Device device, String line) throws Exception {
        String target = target(line);
        if (target != null && device.find(target) == null) {
            // As a user would, look for it a moment while the app is still moving.
            device.waitFor(() -> device.find(target) != null, 3000);
        }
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
            case ":launch":
                device.open(rest.isEmpty() ? null : Uri.parse(rest));
                System.out.println("app started: " + device.top());
                return;
            case ":start":
                // Unity's player starts SDKActivity from its own activity, but this starts it from
                // the application context. Android needs FLAG_ACTIVITY_NEW_TASK when an activity
                // is started from outside an activity.
                device.app().startActivity(new Intent().setClassName(device.app(), rest)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                device.settle();
                System.out.println("on top: " + device.top());
                return;
            case ":service":
                device.startService(rest);
                return;
            case ":register":
                String[] account = rest.split("\\s+");
                SdkServer.get().sdk().registerEmail(account[0], account[1]);
                return;
            case ":code":
                String[] code = rest.split("\\s+");
                SdkServer.get().sdk().registerPreambleCode(code[0], code[1], 0);
                return;
            case ":install":
                device.install(rest);
                return;
            case ":load":
                String url = device.pageLoaded();
                System.out.println(url == null ? "no web page on screen" : "page loaded: " + url);
                return;
            case ":page":
                String[] ask = rest.split("\\s+", 2);
                if (!device.pageAsks(ask[0], ask.length > 1 ? ask[1] : "")) {
                    System.out.println("no web page with the bridge on screen");
                }
                return;
            case ":log":
                List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(rest);
                for (ShadowLog.LogItem item : log.subList(Math.min(sLogSeen.getOrDefault(rest, 0), log.size()), log.size())) {
                    System.out.println("log " + rest + ": " + item.msg);
                }
                sLogSeen.put(rest, log.size());
                return;
            case ":relaunch":
                KRSDKManager.getInstance().setLogin(false);
                return;
            case ":setting":
                String[] setting = rest.split("\\s+", 2);
                SdkServer.get().settings().put(setting[0], JSON.parse(setting[1]));
                return;
            default:
                if (name.startsWith("KrImp.")) {
                    callKrImp(device, name.substring("KrImp.".length()), rest);
                } else if (name.startsWith("SDKActivity.")) {
                    call(device, SDKActivity.class, name.substring("SDKActivity.".length()), rest);
                } else {
                    call(device, HgSdkAgent.class, name, rest);
                }
        }
    }

    private static final Map<String, Integer> sLogSeen = new HashMap<>();

    /** Calls KrImp's method of that name whose text arguments the line gives, and prints what it returns. */
    static void callKrImp(Device device, String name, String rest) throws Exception {
        for (Method method : KrImp.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int texts = 0;
            for (Class<?> type : types) {
                texts += isListener(type) || Context.class.isAssignableFrom(type) ? 0 : 1;
            }
            String[] words = texts == 0 ? new String[0] : texts == 1 ? new String[]{rest} : rest.split("\\s+", texts);
            if (!method.getName().equals(name) || words.length != texts || (texts == 0 && !rest.isEmpty())) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0, w = 0; i < types.length; i++) {
                if (Context.class.isAssignableFrom(types[i])) {
                    args[i] = device.top();
                } else if (isListener(types[i])) {
                    args[i] = listener(types[i]);
                } else {
                    String word = words[w++];
                    args[i] = types[i] == String.class ? word : types[i] == int.class ? Integer.valueOf(word)
                            : types[i] == boolean.class ? Boolean.valueOf(word) : new Gson().fromJson(word, types[i]);
                }
            }
            try {
                Object value = method.invoke(KrImp.getInstance(), args);
                if (method.getReturnType() != void.class) {
                    System.out.println("returned: " + shown(value));
                }
            } catch (InvocationTargetException e) {
                System.out.println("threw: " + e.getCause());
            }
            device.settle();
            return;
        }
        System.out.println("KrImp has no method " + name + " taking '" + rest + "'");
    }

    private static boolean isListener(Class<?> type) {
        return type.isInterface() && !type.getName().startsWith("java.");
    }

    /** A listener of the game's that prints each call it hears. */
    private static Object listener(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            StringBuilder heard = new StringBuilder();
            for (int i = 0; args != null && i < args.length; i++) {
                heard.append(i > 0 ? ", " : "").append(args[i]);
            }
            System.out.println("listener " + type.getSimpleName() + "." + method.getName() + "(" + heard + ")");
            Class<?> returns = method.getReturnType();
            return returns == boolean.class ? Boolean.FALSE : returns == int.class ? Integer.valueOf(0) : null;
        });
    }

    /** A returned model prints as its JSON; text, numbers and flags as they are. */
    private static String shown(Object value) {
        return value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                ? String.valueOf(value) : new Gson().toJson(value);
    }

    /** Calls host's static method name as Unity does and prints what it returns. */
    static Object call(Device device, Class<?> host, String name, String rest) throws Exception {
        Method method = null;
        // Unity's AndroidJavaClass.CallStatic looks a method up by its name and by the JNI
        // signature of the arguments it is given. Here the last public static method of that name
        // in getMethods order is taken, whatever its parameters. So of two overloads only one is
        // ever reached, and its arguments are always Strings.
        for (Method candidate : host.getMethods()) {
            if (candidate.getName().equals(name) && Modifier.isStatic(candidate.getModifiers())) {
                method = candidate;
            }
        }
        if (method == null) {
            System.out.println(host.getSimpleName() + " has no static method " + name);
            return null;
        }
        Object[] args;
        int count = method.getParameterCount();
        if (count == 0) {
            args = new Object[0];
        } else if (count == 1) {
            args = new Object[]{rest};
        } else {
            // Unity passes each argument whole, so any of them may hold spaces. Here the text is
            // split at whitespace into at most count words, so only the last argument can hold
            // spaces: with count 2, "a b c" gives "a" and "b c".
            args = rest.split("\\s+", count);
        }
        Object value = null;
        try {
            // Unity makes these calls on its own player thread, not on Android's main thread. Here
            // invoke runs on Robolectric's main thread, so work the SDK hands to runOnUiThread
            // runs at once instead of being posted.
            value = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("returned: " + shown(value));
            }
        } catch (InvocationTargetException e) {
            System.out.println("threw: " + e.getCause());
        }
        // Unity goes on at once after a call, and the app's callbacks arrive later. Here the
        // looper and background work are run before the next line, so what a call sets off is
        // printed under that call.
        device.settle();
        return value;
    }
}
