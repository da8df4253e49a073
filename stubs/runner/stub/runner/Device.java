/*
 * Stand-in for the device and the Android system around the app, under Robolectric (the app's host
 * here). It creates the app's launcher activity from the manifest, launches every activity the app
 * starts after it (pausing the one below, answering a startActivityForResult when the started
 * activity finishes), binds the app's own services and starts one when asked, runs the main looper
 * in step with real time so that background work can land, and lets its caller look at the screen,
 * press a view, type into a field and press Back. For a web page it plays the WebView engine (the page loads) and the page's
 * script (it asks the SDK through the bridge, and gets the SDK's answers). The runner and the tests both drive the app through it.
 */
package stub.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kr.libcommon.tools.ThreadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

public class Device {
    /** Quiet this long (no main-thread work, no activity change) = the app is waiting for input. */
    private static final long QUIET_MILLIS = 400;

    private static class Running {
        final ActivityController<? extends Activity> controller;
        final Running requester;
        final int requestCode;

        Running(ActivityController<? extends Activity> controller, Running requester, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    private final List<Running> mStack = new ArrayList<>();
    private final List<String> mToasts = new ArrayList<>();
    private final List<Notification> mNotificationsSeen = new ArrayList<>();
    /** The package of another app the app opened, on screen over it until Back; else null. */
    private String mOtherApp;
    private int mToastsSeen;
    private long mRealLast = System.currentTimeMillis();
    private BooleanSupplier mSettleUntil;
    private int mPageCallbacks;
    private String mPageScriptSeen;

    /** Launches the app as the system does: the manifest's launcher activity, then what it starts. */
    public static Device launch() throws Exception {
        return launch(null);
    }

    /** Launches the app opened with a link (the launch intent's data), as a tap on the link does. */
    public static Device launch(Uri data) throws Exception {
        Device device = new Device();
        device.bindOwnServices();
        device.open(data);
        return device;
    }

    /**
     * Starts the launcher activity again on this device, with the link as its data when given, as
     * a later tap on the app's icon or on a link does. It returns once the launcher has shown a
     * window to act on or has handed over.
     */
    public void open(Uri data) {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launch.setData(data);
        // Each open builds a new launcher activity on top of whatever is running; on a device, a
        // tap on the icon of an app whose task is still open usually brings that task forward
        // instead.
        start(launch, null, -1);
        Activity launcher = top();
        waitFor(() -> launcher.isFinishing()
                || windows().get(windows().size() - 1) != launcher.getWindow().getDecorView(), 15000);
        settle();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity on top, or null when none is left. */
    public Activity top() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i).controller.get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Runs the main looper in step with real time, launching and finishing activities, until
     * nothing has happened for a while or the timeout passes.
     */
    public void settle() {
        settle(15000);
    }

    public void settle(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (mSettleUntil != null && mSettleUntil.getAsBoolean()) {
                return;
            }
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else if (workRunning()) {
                quietSince = System.currentTimeMillis();
                sleep(20);
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MILLIS) {
                return;
            } else {
                sleep(20);
            }
        }
    }

    /**
     * While set, settling also ends as soon as the condition holds (the runner: the view its next
     * line acts on has shown, so a short-lived one such as the login tip can still be pressed).
     */
    public void settleUntil(BooleanSupplier condition) {
        mSettleUntil = condition;
    }

    /** Settles until the condition holds; false when it still doesn't after the timeout. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (!step()) {
                sleep(20);
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets simulated time jump ahead, running what was scheduled for it (timers, delays). */
    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** The app's background work (requests and the like, on ThreadManager's pool) is not done yet. */
    private static boolean workRunning() {
        ThreadPoolExecutor work = ReflectionHelpers.getStaticField(ThreadManager.class, "WORK");
        return work.getTaskCount() > work.getCompletedTaskCount();
    }

    /** One round: main-thread work due by now, then activity starts and finishes. */
    private boolean step() {
        boolean busy = false;
        long now = System.currentTimeMillis();
        long elapsed = Math.max(0, now - mRealLast);
        mRealLast = now;
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        if (!looper.isIdle()) {
            busy = true;
        }
        looper.idleFor(Duration.ofMillis(elapsed));
        looper.idle();
        busy |= startRequested();
        busy |= finishFinishing();
        busy |= updateFocus();
        collectToasts();
        collectNotifications();
        return busy;
    }

    /**
     * As the window manager does: the top activity has the window focus while no window of
     * another kind (a dialog, a pop-up) lies above its own.
     */
    private boolean updateFocus() {
        Running top = topRunning();
        if (top == null) {
            return false;
        }
        List<View> roots = windows();
        Activity activity = top.controller.get();
        boolean focused = mOtherApp == null && !roots.isEmpty() && roots.get(roots.size() - 1) == activity.getWindow().getDecorView();
        if (focused == activity.hasWindowFocus()) {
            return false;
        }
        top.controller.windowFocusChanged(focused);
        return true;
    }

    /** Starts what the app asked for; a start for result remembers who asked and its code. */
    private boolean startRequested() {
        Running top = topRunning();
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        // One record for all activities: read it also when the starter is already finishing (the
        // splash starts the game's activity and finishes), or its start would be made twice.
        Running reader = top != null || mStack.isEmpty() ? top : mStack.get(mStack.size() - 1);
        if (reader != null) {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(reader.controller.get()).getNextStartedActivityForResult()) != null) {
                forResult.add(next);
            }
        }
        List<Intent> plain = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            plain.add(intent);
        }
        for (Intent started : plain) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult candidate : forResult) {
                if (candidate.intent == started || candidate.intent.filterEquals(started)) {
                    requestCode = candidate.requestCode;
                    forResult.remove(candidate);
                    break;
                }
            }
            // Launch flags and launch modes are not applied: every start adds a new activity on
            // top of the one stack, where the system could reuse or clear an activity or put it in
            // another task.
            start(started, top, requestCode);
        }
        for (ShadowActivity.IntentForResult remaining : forResult) {
            start(remaining.intent, top, remaining.requestCode);
        }
        return !plain.isEmpty() || !forResult.isEmpty();
    }

    private void start(Intent intent, Running requester, int requestCode) {
        try {
            ComponentName component = intent.getComponent();
            if (component == null) {
                PackageManager pm = app().getPackageManager();
                android.content.pm.ResolveInfo info = pm.resolveActivity(intent, 0);
                if (info != null && !app().getPackageName().equals(info.activityInfo.packageName)) {
                    // Another app's screen (see install): it covers the app until Back.
                    mOtherApp = info.activityInfo.packageName;
                    Running below = topRunning();
                    if (below != null) {
                        below.controller.pause();
                    }
                    Object stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    System.out.println("(system) " + mOtherApp + " opened for " + intent.getAction()
                            + (stream == null ? "" : " with " + stream));
                    return;
                }
                if (info == null) {
                    // The app gets no ActivityNotFoundException, since its startActivity call has
                    // already returned; on a device that call would have thrown it.
                    System.out.println("(system) no activity of the app for " + intent);
                    return;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setComponent(component);
            }
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Running below = topRunning();
            if (below != null) {
                // The activity below is only paused, never stopped, while it lies under another;
                // on a device an activity fully covered by a new one also gets onStop.
                below.controller.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            mStack.add(new Running(controller, requester, requestCode));
            controller.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("(system) unknown activity " + intent);
        }
    }

    private boolean finishFinishing() {
        boolean changed = false;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Running running = mStack.get(i);
            Activity activity = running.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            mStack.remove(i);
            changed = true;
            // The finishing activity is stopped and destroyed before the one below gets its result
            // and resumes; on a device the revealed activity's onActivityResult and onResume come
            // first, then the finished one's onStop and onDestroy.
            running.controller.pause().stop().destroy();
            if (running.requester != null && running.requestCode >= 0 && mStack.contains(running.requester)) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(running.requester.controller.get())
                        .callOnActivityResult(running.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            Running top = topRunning();
            if (top != null && i == mStack.size()) {
                top.controller.resume();
            }
        }
        return changed;
    }

    private Running topRunning() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (!mStack.get(i).controller.get().isFinishing()) {
                return mStack.get(i);
            }
        }
        return null;
    }

    /** The app's own bound services come up on bind, as the system would bring them up. */
    private void bindOwnServices() throws Exception {
        Application app = app();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo service : info.services) {
            ComponentName name = new ComponentName(app.getPackageName(), service.name);
            Class<? extends android.app.Service> cls = Class.forName(service.name).asSubclass(android.app.Service.class);
            // Every service in the manifest is created here at launch, before the app binds
            // anything; the system creates a service only when the first bind with
            // BIND_AUTO_CREATE or a start reaches it.
            android.app.Service instance = Robolectric.buildService(cls, new Intent().setComponent(name)).create().get();
            IBinder binder = instance.onBind(new Intent().setComponent(name));
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setComponent(name), name, binder);
                Intent byClass = new Intent(app, cls);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byClass, name, binder);
            }
        }
    }

    /** Starts one of the app's own services as the system does for startService: created, then its start command. */
    public void startService(String className) throws Exception {
        Class<? extends android.app.Service> cls = Class.forName(className).asSubclass(android.app.Service.class);
        // Each call builds a fresh service instance with start id 1; the system reuses a running
        // instance and gives each start a new id.
        Robolectric.buildService(cls, new Intent(app(), cls)).create().startCommand(0, 1);
        settle();
    }

    /** Prints each notification the app has posted since the last look: its title and text. */
    private void collectNotifications() {
        for (Notification posted : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (!mNotificationsSeen.contains(posted)) {
                mNotificationsSeen.add(posted);
                System.out.println("notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private void collectToasts() {
        List<Toast> shown = shadowOf(app()).getShownToasts();
        while (mToastsSeen < shown.size()) {
            Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(mToastsSeen++)), "text");
            mToasts.add(String.valueOf(text));
            System.out.println("toast: " + text);
        }
    }

    /** Toasts shown since the last call. */
    public List<String> takeToasts() {
        collectToasts();
        List<String> copy = new ArrayList<>(mToasts);
        mToasts.clear();
        return copy;
    }

    // ---- the screen ----

    /** The window roots that are showing, bottom first (activity, dialogs, pop-ups). */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) {
                roots.add(view);
            }
        }
        return roots;
    }

    /** The texts and id names of the visible views, one per line, top window last. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : windows()) {
            out.append("[window ").append(root.getContext().getClass().getSimpleName()).append("]\n");
            dump(root, 1, out);
        }
        return out.toString();
    }

    private void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String label = label(view);
        if (!label.isEmpty()) {
            out.append("  ".repeat(depth)).append(label).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String label(View view) {
        StringBuilder label = new StringBuilder();
        String id = idName(view);
        if (id != null) {
            label.append('#').append(id);
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.length() > 0) {
                label.append(label.length() > 0 ? " " : "").append('"').append(text).append('"');
            }
            if (view instanceof EditText && textView.getHint() != null) {
                label.append(" (hint \"").append(textView.getHint()).append("\")");
            }
        }
        if (view instanceof android.widget.Checkable) {
            label.append(((android.widget.Checkable) view).isChecked() ? " [x]" : " [ ]");
        }
        if (view instanceof WebView) {
            label.append(" url ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (label.length() > 0) {
            label.insert(0, view.getClass().getSimpleName() + " ");
        }
        return label.toString();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The visible view whose id name, text or hint is the target, looked for from the top window down. */
    public View find(String target) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        if (target.equals(idName(view))) {
            return view;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (target.contentEquals(textView.getText())
                    || (textView.getHint() != null && target.contentEquals(textView.getHint()))) {
                return view;
            }
        }
        return null;
    }

    /** Presses the view found by id name or text; false when there is none. */
    public boolean press(String target) {
        View view = find(target);
        if (view == null) {
            return false;
        }
        View clickable = firstClickable(view);
        while (clickable == null && view != null) {
            clickable = view.isClickable() ? view : null;
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (clickable != null) {
            // The click is performed directly, with no touch events, so touch listeners and
            // pressed states never run as they would for a finger.
            clickable.performClick();
        }
        settle();
        return true;
    }

    private static View firstClickable(View view) {
        if (view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the field found by id name or hint (an EditText, or the first one inside it). */
    public boolean type(String target, String text) {
        View view = find(target);
        EditText field = view == null ? null : firstEditText(view);
        if (field == null) {
            return false;
        }
        field.requestFocus();
        // The whole text replaces the field's text at once rather than being typed key by key, so
        // text watchers see one change and no key events or input method are involved.
        field.setText(text);
        settle();
        return true;
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Installs another app that takes shared pictures (an activity for ACTION_SEND of image/*),
     * such as a platform's app a share is aimed at. When the app opens it, it covers the app until
     * Back.
     */
    public void install(String packageName) throws Exception {
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(share);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(share, filter);
    }

    /** Presses Back on the top window (or leaves the other app on screen), as the key does on a device. */
    public void back() {
        if (mOtherApp != null) {
            System.out.println("(system) back from " + mOtherApp);
            mOtherApp = null;
            Running top = topRunning();
            if (top != null) {
                top.controller.resume();
            }
            settle();
            return;
        }
        List<View> roots = windows();
        if (!roots.isEmpty()) {
            View root = roots.get(roots.size() - 1);
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    // ---- the web page on top (the WebView engine's and the page script's part) ----

    /** The visible web view of the top-most window that has one, or null. */
    public WebView webView() {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            WebView found = webView(roots.get(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView webView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The page on top has loaded, as the engine reports it: progress 100, then page started and
     * page finished for the URL it was given. Returns that URL, or null when no page is showing.
     */
    public String pageLoaded() throws Exception {
        WebView webView = webView();
        if (webView == null) {
            return null;
        }
        Object engine = ReflectionHelpers.getField(webView, "mProvider");
        Class<?> provider = Class.forName("android.webkit.WebViewProvider");
        // No page is fetched or run: only the client callbacks fire, once each, and from now on
        // every getProgress call on this web view answers 100, where a real load passes through
        // lower values.
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(provider.getClassLoader(),
                new Class<?>[]{provider}, (proxy, method, args) -> "getProgress".equals(method.getName())
                        ? Integer.valueOf(100) : method.invoke(engine, args)));
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        if (shadowOf(webView).getWebChromeClient() != null) {
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        }
        client.onPageFinished(webView, url);
        settle();
        return url;
    }

    /**
     * The page on top asks the SDK through its bridge, as its script does:
     * WebViewJavascriptBridge.send({"handlerName", "data"}, callbackId). False when no page with
     * the bridge is showing.
     */
    public boolean pageAsks(String handlerName, String data) throws Exception {
        WebView webView = webView();
        Object bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        if (bridge == null) {
            return false;
        }
        org.json.JSONObject message = new org.json.JSONObject();
        message.put("handlerName", handlerName);
        message.put("data", data);
        // The bridge method is called directly, on the caller's thread; a real WebView calls
        // JavaScript interface methods on a background thread of its own.
        bridge.getClass().getMethod("send", String.class, String.class)
                .invoke(bridge, message.toString(), "page_cb_" + (++mPageCallbacks));
        settle();
        return true;
    }

    /**
     * The last message the SDK handed to the page on top (the argument of
     * KrBridge._handleMessageFromNative), once; null when nothing new came.
     */
    public String pageGot() {
        WebView webView = webView();
        String script = webView == null ? null : shadowOf(webView).getLastEvaluatedJavascript();
        String marker = "_handleMessageFromNative(";
        // Only the last evaluated script is looked at, so when the SDK sends several messages
        // between two calls all but the last are missed, though a real page would receive each
        // one.
        if (script == null || script.equals(mPageScriptSeen) || !script.contains(marker)) {
            return null;
        }
        mPageScriptSeen = script;
        String message = script.substring(script.indexOf(marker) + marker.length());
        return message.substring(0, message.lastIndexOf(')'));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
