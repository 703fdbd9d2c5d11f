/*
 * Runs as a Robolectric test but acts as a driver: it starts the app at Splash, replays user
 * commands from a system property and prints each screen reached. It keeps its own back stack.
 * settle follows every activity the current one starts, pausing and stacking the parent, and when
 * the current one finishes it pops back to the parent, delivering the result when that screen was
 * started for one. Commands find views by visible text, hint or content description in a showing
 * dialog, or else in the current window. Taps go through the enclosing list or the nearest
 * clickable view, as a finger's would. Permission requests seen by printScreen are remembered, so
 * "allow" and "deny" answer the latest one once.
 */
package velbenia.pedidos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.activity.Splash;
import velbenia.pedidos.restapi.rest.utils.MyPreference;

/**
 * The app's start (not a test; surefire runs it only when named): launches the manifest's
 * launcher activity under Robolectric with the app's host_server setting pointing at the backend
 * stand-in (-Dhost_server, default http://127.0.0.1:8089), follows the screens each one starts and
 * prints for each its class and visible texts. -Dstart.commands takes what a user does, separated
 * by ';': "click TEXT", "type HINT=VALUE", "search HINT=VALUE", "allow", "deny", "back",
 * "map move LAT,LON", "map info N" (tap marker N's info window), "row LIST_ID N" (tap row N of the list
 * with that id, for rows that show no text), "wait".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class AppStart {

    /**
     * current and controller always refer to the same, top-most activity.
     */
    private Activity current;
    /**
     * The permission request already answered, so the same request is neither printed as new nor
     * answered twice.
     */
    private Object answered;
    /**
     * The activity that made the latest request; it may sit below current once it has started
     * another screen.
     */
    private Activity asker;
    /** Open screens, the current one last, each with the request code it was started for (-1: none). */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Runs parallel to stack: entry i is the record that started the screen above stack entry i,
     * so its intent and request code go back with the result.
     */
    private final List<org.robolectric.shadows.ShadowActivity.IntentForResult> startedWith = new ArrayList<>();
    private ActivityController<? extends Activity> controller;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // host_server is set before Splash is built so the app's requests go to the chosen server.
        MyPreference.setValor(app, "host_server", System.getProperty("host_server", "http://127.0.0.1:8089"));
        TestBackend.installProviders();
        TestBackend.deviceLocation(app, -17.7833, -63.1821);

        controller = Robolectric.buildActivity(Splash.class).setup();
        current = controller.get();
        settle();
        String commands = System.getProperty("start.commands", "");
        // Commands are split on ';' and trimmed; empty ones, as from a trailing ';', are skipped.
        // settle runs after each so the next command sees the screen it led to.
        for (String command : commands.split(";")) {
            if (command.trim().isEmpty()) continue;
            System.out.println("\n> " + command.trim());
            run(command.trim());
            settle();
        }
    }

    private void run(String command) {
        // Only the first space separates the verb, so "click SOME TEXT" keeps the whole text as
        // its argument.
        String[] parts = command.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "click": click(arg); break;
            case "type": type(arg, false); break;
            case "search": type(arg, true); break;
            case "allow": answerPermissions(true); break;
            case "deny": answerPermissions(false); break;
            case "back": current.onBackPressed(); break;
            case "map": map(arg); break;
            case "row": row(arg.split(" ")); break;
            case "wait": idle(3000); break;
            default: System.out.println("unknown command " + command);
        }
    }

    /** Runs the looper, follows started screens, returns from finished ones and prints each one reached. */
    private void settle() {
        idle(1500);
        printScreen();
        while (true) {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
            // An intent with no component is implicit, such as a camera or picker request; it is
            // printed and skipped, and the loop takes the next started one.
            if (next != null && next.intent.getComponent() == null) {
                System.out.println("   [opens outside the app] " + next.intent);
                continue;
            }
            if (next != null) {
                Class<? extends Activity> cls;
                try {
                    // A class that can't be loaded here belongs to another app; it is printed and
                    // skipped the same way.
                    cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    System.out.println("   [opens outside the app] " + next.intent);
                    continue;
                }
                // A screen that started another and already finished is not kept on the stack, so
                // going back skips it, and its result is not delivered.
                if (!current.isFinishing()) {
                    controller.pause().stop();
                    stack.add(controller);
                    startedWith.add(next);
                }
                controller = Robolectric.buildActivity(cls, next.intent).setup();
                current = controller.get();
            } else if (current.isFinishing() && !stack.isEmpty()) {
                Activity finished = current;
                controller = stack.remove(stack.size() - 1);
                org.robolectric.shadows.ShadowActivity.IntentForResult request = startedWith.remove(startedWith.size() - 1);
                current = controller.get();
                // A plain startActivity leaves requestCode at -1, so only screens started for a
                // result get one back.
                if (request.requestCode >= 0) {
                    shadowOf(current).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                // The result is delivered before the parent's restart, start and resume callbacks
                // run.
                controller.restart().start().resume();
            } else {
                return;
            }
            // Each move is followed by idling and a print, and the loop repeats so chains of
            // screens that start or finish at once are followed.
            idle(1500);
            printScreen();
        }
    }

    /**
     * Advances the main looper in 100 ms steps of virtual time for about millis of wall time. A 50
     * ms real sleep between steps lets background threads post their answers, so 1500 ms gives at
     * most 30 steps.
     */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void printScreen() {
        System.out.println("== " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finished)" : ""));
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        System.out.println("   " + String.join(" | ", texts));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   [dialog] " + String.join(" | ", dialogTexts));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        }
        // A request that is not the last answered one is new, and it makes current the asker for
        // the next allow or deny.
        Object request = shadowOf(current).getLastRequestedPermission();
        if (request != null && request != answered) {
            asker = current;
            System.out.println("   [permission asked] "
                    + String.join(", ", shadowOf(current).getLastRequestedPermission().requestedPermissions));
        }
    }

    private static void collect(View view, List<String> texts) {
        // A view that isn't VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().trim();
            if (!text.isEmpty()) texts.add(text.replace('\n', ' '));
            else if (view instanceof EditText && tv.getHint() != null) texts.add("[" + tv.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes input ahead of the screen behind it.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        return find(view, text, false);
    }

    /** The first visible view showing the text (or hint, or description); with clickable, only clickable ones. */
    private static View find(View view, String text, boolean clickable) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // In clickable mode a non-clickable view can't match, but its children are still searched,
        // so a clickable row inside a plain layout is found.
        if (clickable && !view.isClickable()) {
            if (!(view instanceof ViewGroup)) return null;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, true);
                if (found != null) return found;
            }
            return null;
        }
        // Matches ignore case; shown text is trimmed, but hints and descriptions are not.
        if (view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(text)) return view;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().toString().trim().equalsIgnoreCase(text)
                    || (tv.getHint() != null && tv.getHint().toString().equalsIgnoreCase(text))) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void click(String text) {
        View view = find(root(), text, true);
        // Falls back to any view showing the text, which tap then routes to a clickable ancestor.
        if (view == null) view = find(root(), text);
        if (view == null) {
            System.out.println("no view shows \"" + text + "\"");
            return;
        }
        tap(view);
    }

    private void row(String[] listAndPosition) {
        // The list id is looked up by name in the app package, and only a RecyclerView is
        // accepted. findViewByPosition returns null for a row that isn't laid out, which is
        // reported as a missing row.
        View list = root().findViewById(current.getResources().getIdentifier(listAndPosition[0], "id", current.getPackageName()));
        View row = list instanceof RecyclerView
                ? ((RecyclerView) list).getLayoutManager().findViewByPosition(Integer.parseInt(listAndPosition[1])) : null;
        if (row == null) {
            System.out.println("no row " + listAndPosition[1] + " in list \"" + listAndPosition[0] + "\"");
            return;
        }
        tap(row);
    }

    /** A tap as a finger gives it: rows through their list, other views through the nearest clickable one. */
    private static void tap(View view) {
        // Walks up from the view. An AdapterView parent gets performItemClick for the child's
        // position, a RecyclerView parent gets a down/up pair at the child's centre so item touch
        // listeners see a tap, and a clickable view on the way ends the walk.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (parent instanceof RecyclerView) {
                // The child's left and top are relative to the RecyclerView, the coordinates its
                // dispatchTouchEvent expects.
                float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 50 ms after the down, too soon to count as a long press.
                parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
            if (v.isClickable()) break;
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
    }

    private void type(String arg, boolean search) {
        // Splits on the first '=' only, so a value may contain '='; a missing value clears the
        // field.
        String[] kv = arg.split("=", 2);
        View view = find(root(), kv[0].trim());
        if (!(view instanceof EditText)) {
            System.out.println("no field \"" + kv[0].trim() + "\"");
            return;
        }
        EditText field = (EditText) view;
        field.setText(kv.length > 1 ? kv[1] : "");
        // A search also fires the IME search action, as the keyboard's search key would.
        if (search) field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void answerPermissions(boolean allow) {
        if (asker == null || shadowOf(asker).getLastRequestedPermission() == answered) {
            System.out.println("no permission was asked");
            return;
        }
        String[] permissions = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(asker).getLastRequestedPermission().requestCode;
        // Every permission in the request gets the same answer; allowing also grants each one to
        // the application so later permission checks pass.
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (allow) shadowOf(current.getApplication()).grantPermissions(permissions[i]);
        }
        // Marked as answered before the callback, and even when the asker has finished and gets
        // none.
        answered = shadowOf(asker).getLastRequestedPermission();
        if (!asker.isFinishing()) asker.onRequestPermissionsResult(code, permissions, results);
    }

    private GoogleMap findMap(View view) {
        if (view instanceof MapView) return ((MapView) view).getMap();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GoogleMap map = findMap(((ViewGroup) view).getChildAt(i));
                if (map != null) return map;
            }
        }
        return null;
    }

    private void map(String arg) {
        GoogleMap map = findMap(current.getWindow().getDecorView());
        if (map == null) {
            System.out.println("no map on this screen");
            return;
        }
        String[] parts = arg.split(" ", 2);
        if (parts[0].equals("move")) {
            String[] latLon = parts[1].split(",");
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])), 15));
        } else if (parts[0].equals("info")) {
            // N is an index into getMarkers, counted from 0; the marker's info window is shown and
            // then clicked.
            Marker marker = map.getMarkers().get(Integer.parseInt(parts[1]));
            map.showInfoWindow(marker);
            map.clickInfoWindow(marker);
        }
        // Markers are listed after either command so their indices can be chosen for "map info".
        for (Marker m : map.getMarkers()) System.out.println("   [marker] " + m.getTitle());
    }
}
