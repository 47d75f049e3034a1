/*
 * Robolectric tests for start-up and the map screen: the launcher, markers, the shop panel, the
 * drawer, log out, the store-version prompt, the language switch and refetching on movement. Tests
 * start MainActivity through the inherited harness and reach into the MapView's children, where
 * markers are ImageViews with the user's own first, to click and measure them. The main field
 * holds the map under test so the marker helpers can find it. When a test needs a different
 * answer, it sets that state on SERVER before the map starts.
 */
package com.zh.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.google.android.gms.maps.MapView;
import com.zh.sdx.activity.AboutUsActivity;
import com.zh.sdx.activity.BankCardListActivity;
import com.zh.sdx.activity.BindingActivity;
import com.zh.sdx.activity.BorrowDetailActivity;
import com.zh.sdx.activity.BorrowHistoryActivity;
import com.zh.sdx.activity.ChooseLanguageActivity;
import com.zh.sdx.activity.CustomerServiceActivity;
import com.zh.sdx.activity.LauncherActivity;
import com.zh.sdx.activity.MainActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.RegisterActivity;
import com.zh.sdx.activity.UserCenterActivity;
import com.zh.sdx.activity.WebViewPayActivity;
import com.zh.sdx.util.CommonDialog;
import com.zh.sdx.util.LanguageConfig;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J1-J7: the launcher, the map and its shop panel, the drawer, log out, the update prompt, the language. */
public class StartAndMapTest extends AppHarness {

    /**
     * The map under test, set by startMap or directly by a test, and read by shopMarkers and
     * ownMarker.
     */
    private MainActivity main;

    private MainActivity startMap() {
        main = start(MainActivity.class, intent(MainActivity.class));
        // Four shop markers, not counting the user's own, mean the seller list has loaded.
        waitFor(() -> shopMarkers().size() == 4);
        return main;
    }

    /**
     * Collects the MapView's direct ImageView children in order; the returned subList is a view
     * over that list.
     */
    private List<ImageView> shopMarkers() {
        MapView map = main.findViewById(R.id.map);
        List<ImageView> out = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                out.add((ImageView) map.getChildAt(i));
            }
        }
        return out.subList(1, out.size()); // the first is the user's own
    }

    /**
     * Returns the first ImageView child, the one shopMarkers leaves out. The AssertionError fails
     * the test if the map has no markers yet.
     */
    private ImageView ownMarker() {
        MapView map = main.findViewById(R.id.map);
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                return (ImageView) map.getChildAt(i);
            }
        }
        throw new AssertionError("no own marker");
    }

    @Test
    public void launcherLoadsTheUserThenOpensTheMapAndTheOrder() {
        // A logged-in user is loaded by the launcher. The orderId extra must travel through
        // MainActivity to the borrow detail under TAG_BORROW_ID.
        logIn("Dara", "12345678");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                intent(LauncherActivity.class).putExtra("orderId", "42")).setup().get();
        waitFor(() -> MyApplication.myApplication.userInfo != null);
        assertEquals("12345678", MyApplication.myApplication.userInfo.getUser().getMobile());
        // The launcher finishes after starting the map, so the started Intent is read only once it
        // is finishing.
        waitFor(launcher::isFinishing);
        Intent next = nextStarted(launcher);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("orderId"));

        main = start(MainActivity.class, next);
        Intent detail = nextStarted(main);
        assertEquals(BorrowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("42", detail.getStringExtra(BorrowDetailActivity.TAG_BORROW_ID));
    }

    @Test
    public void mapShowsTheUserAndTheNearbyShopsAndPositionRecentres() {
        startMap();
        // The own marker's left margin gives its horizontal place on the map, so it shifts when
        // the map recentres.
        FrameLayout.LayoutParams own = (FrameLayout.LayoutParams) ownMarker().getLayoutParams();
        int centred = own.leftMargin;
        shopMarkers().get(0).performClick(); // the map centres on the shop
        assertTrue(((FrameLayout.LayoutParams) ownMarker().getLayoutParams()).leftMargin != centred);
        // The position button recentres on the user, restoring the first margin exactly.
        click(main, R.id.position);
        assertEquals(centred, ((FrameLayout.LayoutParams) ownMarker().getLayoutParams()).leftMargin);
    }

    @Test
    public void shopPanelShowsTheShopAndHidesOnMapTapOrBack() {
        startMap();
        shopMarkers().get(0).performClick();
        View panel = main.findViewById(R.id.layout_shop_info);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Central Market Mart", text(main, R.id.tv_shop_name));
        assertEquals("Street 130, Phnom Penh", text(main, R.id.tv_shop_position));
        // Hours 800 and 2100 show here as 08:00 and 21:00 separated by a space, unlike the detail
        // screen's dash.
        assertEquals("08:00 21:00", text(main, R.id.tv_shop_time));
        waitFor(() -> text(main, R.id.tv_shop_jie_count).equals("Available to borrow: 4"));
        assertEquals("Free slots to return: 4", text(main, R.id.tv_shop_hai_count));

        click(main, R.id.tv_shop_phone_number);
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:012345602", dial.getDataString());

        click(main, R.id.tv_shop_daohang);
        assertEquals("Google Maps is not installed", toast());

        // A tap on the map itself hides the panel; the looper is advanced 500 ms before the check.
        main.findViewById(R.id.map).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, panel.getVisibility());

        shopMarkers().get(1).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With the panel open, Back is consumed to hide it and the activity stays. A second Back
        // with no panel shows the exit toast instead.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press Back again to exit", toast());
    }

    @Test
    public void drawerRowsSendALoggedOutUserToRegistration() {
        startMap();
        assertEquals("Not logged in", text(main, R.id.tv_account));
        // Every row, the account label included, leads to registration while logged out.
        for (int row : new int[]{R.id.ll_cards, R.id.ll_borrow_history, R.id.ll_binding, R.id.ll_help, R.id.ll_about_us, R.id.ll_tel, R.id.tv_account}) {
            click(main, row);
            assertEquals(RegisterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void drawerRowsOpenTheirScreensWhenLoggedIn() {
        logIn("Dara", "12345678");
        startMap();
        // The help list and user info both load after the map, and the rows are clicked only once
        // both have arrived.
        waitFor(() -> MainActivity.helpListResponse != null && MyApplication.myApplication.userInfo != null);
        assertEquals("Dara", text(main, R.id.tv_account));
        Object[][] rows = {
                {R.id.tv_account, UserCenterActivity.class}, {R.id.ll_cards, BankCardListActivity.class},
                {R.id.ll_borrow_history, BorrowHistoryActivity.class}, {R.id.ll_binding, BindingActivity.class},
                {R.id.ll_help, CustomerServiceActivity.class}, {R.id.ll_about_us, AboutUsActivity.class},
                {R.id.ll_houtai, WebViewPayActivity.class}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            Intent started = nextStarted(main);
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        // The phone row dials instead of opening a screen, so it is checked by its data URI.
        click(main, R.id.ll_tel);
        assertEquals("tel:023888999", nextStarted(main).getDataString());
    }

    @Test
    public void logOutSendsPushTokenZeroAndForgetsTheUser() {
        // The returned token is the key SERVER uses to record the device token that log out sends.
        String token = logIn("Dara", "12345678");
        // A Facebook access token is set so the test can check that log out clears it too.
        AccessToken.setCurrentAccessToken(new AccessToken("77", "Dara", "dara@example.com"));
        startMap();
        click(main, R.id.ll_login_out);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Log out?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Log out is done once the saved token is empty. The server must then hold "0" as the
        // device token, and the saved phone and name must be empty too.
        waitFor(() -> SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN).isEmpty());
        assertEquals("0", SERVER.deviceTokenOf(token));
        assertEquals("", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE));
        assertEquals("", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_NAME));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Logged out", toast());
    }

    @Test
    public void aNewerStoreVersionPromptsToUpdate() {
        // Set before the map starts so its version check sees 2.8.0.
        SERVER.setStoreVersion("2.8.0");
        startMap();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("A new version is available. Update to 2.8.0?"));
        // The right-hand button opens the store page for this package.
        prompt.findViewById(R.id.tv_simple_dialog_right).performClick();
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + main.getPackageName()));
    }

    @Test
    public void theSameStoreVersionPromptsNothing() {
        startMap();
        // settle gives the version check time to run, so the absence of a CommonDialog means no
        // prompt was made.
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }

    @Test
    public void chosenLanguageIsSavedAndTheMapRestartsInIt() {
        startMap();
        click(main, R.id.btnLanguage);
        Intent next = nextStarted(main);
        assertEquals(ChooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        ChooseLanguageActivity choose = start(ChooseLanguageActivity.class, next);
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        list.getChildAt(2).performClick(); // Chinese
        // Saving stores the language, finishes the map behind the chooser and starts a fresh
        // MainActivity from it.
        choose.getSupportActionBar().getCustomView().findViewById(R.id.btnSave).performClick();
        assertEquals("zh", LanguageConfig.getUserLanguage(app));
        assertTrue(main.isFinishing());
        Intent restart = nextStarted(choose);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity again = start(MainActivity.class, restart);
        String label = text(again, R.id.sacn_code);
        assertEquals(again.getString(R.string.label_scan_to_borrow), label);
        // The new map's scan label must be the localised string and start with a Han character,
        // showing that the restart uses the saved language.
        assertEquals(Character.UnicodeScript.HAN, Character.UnicodeScript.of(label.codePointAt(0)));
    }

    @Test
    public void closingTheMapEndsItsLocationUpdates() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A controller is used so the test can drive pause, stop and destroy, then check that the
        // LocationManager shadow has no listeners left.
        ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        main = map.get();
        waitFor(() -> shopMarkers().size() == 4);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        map.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void shopsAreFetchedAgainOnlyAfterAMoveOfMoreThan100m() {
        startMap();
        long fetched = sellerFetches();
        // The clock moves 4 s before each fix. 0.0005 degrees of latitude times about 111,195 m
        // per degree is 55.6 m, under the limit, so there is no refetch and the markers stay.
        // 0.0050 degrees is about 556 m, over the limit, so the shops are fetched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        giveLocationFix(LAT + 0.0005, LNG); // about 55 m
        settle();
        assertEquals(fetched, sellerFetches());
        assertEquals(4, shopMarkers().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        giveLocationFix(LAT + 0.0050, LNG); // about 550 m
        waitFor(() -> sellerFetches() > fetched);
    }

    private static long sellerFetches() {
        // Counts log entries under MAIN_TAG whose message is "API_GET_SELLER start"; the test
        // reads a rise in this count as a new fetch.
        return ShadowLog.getLogsForTag(MainActivity.MAIN_TAG).stream().filter(l -> "API_GET_SELLER start".equals(l.msg)).count();
    }
}
