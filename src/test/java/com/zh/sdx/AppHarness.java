/*
 * Shared base for the Robolectric tests. Loading the class starts one ApiServer on a free port and
 * publishes its base URL through system properties before any subclass test runs. Before each
 * test, resetApp resets that server and the app's static caches, checks that ApiUrlUtIL picked up
 * the server's address, grants permissions and feeds a GPS fix. Tests then log users in by writing
 * the token straight into SharePreferencesUtil, drive screens with start, click, type, pickCountry
 * and answerStandIn, and use settle or waitFor so answers from network threads reach the main
 * looper before they assert.
 */
package com.zh.sdx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zh.sdx.activity.MainActivity;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.server.ApiServer;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: one stand-in API server for the whole run (the app reads its address once),
 * a clean app state per test, a location fix near the seed shops, and waiting for the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Default coordinates that resetApp passes to giveLocationFix; a test can call giveLocationFix
     * again to move the device.
     */
    public static final double LAT = 11.5640, LNG = 104.9260;

    /**
     * Initialized when AppHarness itself is loaded, so it runs once per JVM, before any subclass's
     * tests, and is shared by all of them; isolation between tests comes from SERVER.reset() in
     * resetApp, not from a new server.
     */
    public static final ApiServer SERVER = startServer();

    private static ApiServer startServer() {
        try {
            // Port 0 lets the OS pick a free port, so baseUrl() is known only after start(); the
            // two properties are derived from it here, inside the static initializer.
            ApiServer server = new ApiServer(0).start();
            System.setProperty("sdx.api.url", server.baseUrl());
            System.setProperty("sdx.store.url", server.baseUrl() + "store");
            return server;
        } catch (Exception e) {
            // A static field initializer cannot throw checked exceptions, so the failure is
            // wrapped; the class then fails to initialize and every test that extends it errors.
            throw new IllegalStateException(e);
        }
    }

    protected Application app;

    @Before
    public void resetApp() throws Exception {
        // SERVER outlives single tests and tests change it (billingPaid, fund), so it is reset
        // before each one.
        SERVER.reset();
        // Nulls SharePreferencesUtil's static sharedPreferences and editor fields by reflection,
        // so nothing cached from the previous test's application is reused.
        for (String name : new String[]{"sharedPreferences", "editor"}) {
            setStatic(SharePreferencesUtil.class, name, null);
        }
        // MainActivity holds static references to a help list response and to an activity
        // instance; clearing them keeps one test's screen out of the next.
        MainActivity.helpListResponse = null;
        MainActivity.mainActivity = null;
        // Stops the run here if ApiUrlUtIL.DOMAIN_NOW does not equal the server's URL, instead of
        // letting every request in later tests fail.
        if (!ApiUrlUtIL.DOMAIN_NOW.equals(SERVER.baseUrl())) {
            throw new IllegalStateException("the app is not pointed at the stand-in server");
        }
        app = RuntimeEnvironment.getApplication();
        // Granted up front so permission checks for fine location and camera pass without a
        // permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        giveLocationFix(LAT, LNG);
    }

    /** A GPS fix, as the device would have one. */
    protected void giveLocationFix(double lat, double lng) {
        // Enables the GPS provider before simulating the fix, and stamps it with the current wall
        // clock and elapsed-realtime clock so it reads as a fresh fix.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /** A user with a phone number (+855) and a password, logged in as the login screen leaves it. */
    protected String logIn(String name, String mobile) {
        return logIn(name, mobile, "secret1");
    }

    protected String logIn(String name, String mobile, String password) {
        // The country code is fixed to 855 and the e-mail is left null; the returned token is what
        // tests later pass to SERVER.fund, SERVER.wallet and SERVER.deviceTokenOf.
        String token = SERVER.addUser(name, "855", mobile, null, password);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, token);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, mobile);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, name);
        return token;
    }

    /** A user with an e-mail, logged in as the e-mail login leaves it (the e-mail is the token). */
    protected void logInByEmail(String email, String password) {
        // No name, code or mobile is given to the server, and TAG_PHONE is not written, so screens
        // see a user without a phone number.
        SERVER.addUser(null, null, null, email, password);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, email);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, email);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds with 25 ms sleeps, about five seconds plus looper work, before failing.
        // The looper is idled first in every round, so callbacks posted by network threads run
        // before the condition is checked.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets the requests in flight answer and the main looper run what they post. */
    public static void settle() {
        // A fixed budget, not a condition: eight rounds of a 40 ms sleep followed by a main-looper
        // idle, about 320 ms in all, so an answer that arrives in a later round still has its
        // posted work run. Use waitFor when a specific state must be reached.
        for (int i = 0; i < 8; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; settle then lets the requests those lifecycle
        // calls started answer before the caller reads the screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        settle();
        return c.get();
    }

    protected Intent intent(Class<?> type) {
        return new Intent(app, type);
    }

    /** The activity that the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        // getNextStartedActivity consumes the recorded intent, so a second call does not return
        // the same one; BorrowTest peeks instead wherever the intent must stay queued.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when no click listener handled the click, so a missing
        // handler fails the test here instead of letting it assert on an unchanged screen.
        if (!v.performClick()) {
            throw new AssertionError("nothing handled the click on " + a.getResources().getResourceEntryName(id));
        }
        settle();
    }

    /** Every TextView's text under the view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Only VISIBLE TextViews are listed, but ViewGroups are walked whatever their visibility,
        // so a visible TextView inside a GONE container still appears. Order is depth-first,
        // parent before children.
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Sets the text directly, with no focus change or key events, and does not settle afterwards.
     */
    protected static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Picks a country by name in the picker that the row opens. */
    protected static void pickCountry(Activity a, int row, String name) {
        click(a, row);
        // The picker must be the latest dialog and must contain a ListView. An item matches when
        // its toString starts with the name followed by a space, so a name does not match a longer
        // country name that merely begins with it; the first match is clicked.
        ListView list = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(name + " ")) {
                shadowOf(list).performItemClick(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no country " + name);
    }

    /**
     * Runs a stand-in's own screen (sign-in, scanner) that the caller started for a result: types
     * the values into its fields, presses its button and hands the result back to the caller.
     */
    protected static void answerStandIn(Activity caller, String... values) {
        // The caller must have started the screen with startActivityForResult. The screen's class
        // is loaded by name and run as a real activity.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(classOf(started.intent), started.intent).setup().get();
        List<EditText> fields = new ArrayList<>();
        Button[] button = new Button[1];
        // Text fields are filled in tree order, one value each, so values must be given in that
        // order. The button pressed is the last Button in the tree, because collect overwrites it.
        collect(screen.getWindow().getDecorView(), fields, button);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        button[0].performClick();
        // Returns the screen's result code and data to the caller's onActivityResult, keyed by the
        // original intent so the request code matches.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Fails the test if the component names a class that is not on the test classpath.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view under the root that shows this text. */
    public static void clickText(View root, String text) {
        // withText returns the first match in depth-first order, so if several views show the
        // text, the one earliest in the tree is clicked. Unlike click, the result of performClick
        // is not checked here.
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        v.performClick();
        settle();
    }

    static View withText(View root, String text) {
        // Exact, case-sensitive match on the whole text; any TextView subclass, such as a Button,
        // can match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under the root. */
    public static <T extends View> T first(View root, Class<T> type) {
        // The root itself counts; the search is depth-first preorder and returns null when nothing
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<EditText> fields, Button[] button) {
        // EditText is a TextView, not a Button, so it is tested first, and Button before
        // ViewGroup. Any other view, including a plain TextView, is ignored.
        if (v instanceof EditText) {
            fields.add((EditText) v);
        } else if (v instanceof Button) {
            button[0] = (Button) v;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), fields, button);
            }
        }
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible allows private fields to be written, and the null instance works only for
        // static fields.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
