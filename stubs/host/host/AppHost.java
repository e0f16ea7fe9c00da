// Host for the app under Robolectric (the phone it would run on): starts the backend replacement,
// points the app's fixed server addresses at it through the JVM proxy setting, launches screens the
// way the system does and reads what a screen shows.
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Server;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    private static Server server;

    private AppHost() {
    }

    /** Starts the backend replacement once per JVM and routes the app's HTTP through it. */
    public static synchronized Server server() throws java.io.IOException {
        if (server == null) {
            server = Server.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("http.nonProxyHosts", "");
        }
        return server;
    }

    /** A new agent on the server, logged in on the phone the way LoginAct leaves it. */
    public static org.json.JSONObject signIn(String tel, String name) throws Exception {
        org.json.JSONObject resp = new org.json.JSONObject(server().account(tel, "123456", name).toString());
        com.welvavo.agent.ui.user.LoginAct.saveUserInfo(RuntimeEnvironment.getApplication(), resp);
        idle();
        return resp;
    }

    /**
     * The phone stands in 武汉市 (汉口, near the seed's projects) and its location service knows it; the user
     * allows the permissions that the activity asked for, and the system answers the activity.
     */
    public static void allowLocation(Activity activity) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.6);
        here.setLongitude(114.3);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        idle();
    }

    /** Creates, starts and resumes an activity as the system would for this intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Launches the next activity that the app asked the system to start, waiting up to ms for it. */
    public static Activity next(long ms) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = nextStarted()) != null, ms);
        if (found[0] == null) throw new AssertionError("no activity was started");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found[0].getComponent().getClassName());
        return launch(type, found[0]);
    }

    /** The next activity that the app asked for; the system's permission dialog is answered apart (allowLocation). */
    public static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** Hands a finished activity's result to the activity that started it for a result, as the system does. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Runs the main looper (and its clock) until the condition holds or ms have passed. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Waits until every request the app has sent has been answered on the main thread. */
    public static boolean settle() {
        for (int i = 0; i < 20; i++) {
            if (!waitFor(net.tsz.afinal.FinalHttp::quiet, 10000)) return false;
            idle(); // the answers were posted before the senders finished
            if (net.tsz.afinal.FinalHttp.quiet()) return true;
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the activity's screen, in layout order. */
    public static String texts(Activity activity) {
        Set<String> out = new LinkedHashSet<>();
        collect(activity.getWindow().getDecorView(), out);
        return String.join(" | ", out);
    }

    private static void collect(View view, Set<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
