/*
 * Robolectric tests for the screens reached from the map: the shop list and its search, a shop's
 * detail, the route map, customer service, about, the agreements, how to use, contact and the
 * back-office web page, plus two NumberUtil formatters. Each test drives real activities through
 * the inherited harness helpers against the shared SERVER. It then checks either what a screen
 * shows or the Intent it starts. Shop screens are opened only after map() has the map's
 * getSellerRequest set, and setting that field to null gives the case with no location fix.
 */
package com.zh.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.zh.sdx.activity.AboutUsActivity;
import com.zh.sdx.activity.AppInfoActivity;
import com.zh.sdx.activity.BorrowTipActivity;
import com.zh.sdx.activity.ContactUsActivity;
import com.zh.sdx.activity.CustomerServiceActivity;
import com.zh.sdx.activity.GuideActivity;
import com.zh.sdx.activity.MainActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.PolicyActivity;
import com.zh.sdx.activity.ShopDetailActivity;
import com.zh.sdx.activity.ShopListActivity;
import com.zh.sdx.activity.WebViewPayActivity;
import com.zh.sdx.net.bean.response.GetSellerResponse;
import com.zh.sdx.net.bean.response.userInfo.Operator;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.NumberUtil;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

/** J32-J39: shops and their detail, the route map, help, about, agreements, how to use, contact, back office. */
public class InfoTest extends AppHarness {

    /** The map, with the user's fix, as every information screen finds it behind them. */
    private MainActivity map() {
        // The shop screens read the map's seller request, so this waits until the map has built it
        // before any of them starts.
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        waitFor(() -> main.getSellerRequest != null);
        return main;
    }

    /**
     * Waits until the adapter reports exactly count rows, then measures and lays the list out by
     * hand in a 480 by 1600 box. A RecyclerView creates its row views only during layout, so
     * getChildAt would find nothing without this. Passing 0 to measure means MeasureSpec
     * UNSPECIFIED with size 0.
     */
    private static RecyclerView laidOut(View list, int count) {
        RecyclerView rows = first(list, RecyclerView.class);
        waitFor(() -> rows.getAdapter().getItemCount() == count);
        settle();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        return rows;
    }

    @Test
    public void shopListShowsNearbyShopsWithStockAndSearchesByName() {
        // The map is opened first so the list has the seller request to search around.
        map();
        ShopListActivity list = start(ShopListActivity.class, intent(ShopListActivity.class));
        // The server gives four shops here, and the first row shows 4 to borrow and 4 free slots.
        RecyclerView rows = laidOut(list.findViewById(R.id.shop_list), 4);
        settle();
        assertEquals("Central Market Mart", ((TextView) rows.getChildAt(0).findViewById(R.id.text_shop_name)).getText().toString());
        assertEquals("4", ((TextView) rows.getChildAt(0).findViewById(R.id.text_shop_borrow)).getText().toString());
        assertEquals("4", ((TextView) rows.getChildAt(0).findViewById(R.id.text_shop_back)).getText().toString());
        assertTrue(texts(rows.getChildAt(0)).containsAll(Arrays.asList("Available to borrow", "Free slots to return")));

        ((SearchView) list.findViewById(R.id.sv_search)).setQuery("coffee", true);
        // Submitting the query filters by shop name, and one shop matches "coffee". Clicking its
        // row opens the detail with that shop, id 3, as a serializable extra.
        rows = laidOut(list.findViewById(R.id.shop_list), 1);
        assertEquals("BKK1 Coffee Lab", ((TextView) rows.getChildAt(0).findViewById(R.id.text_shop_name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.my_list_item).performClick();
        Intent detail = nextStarted(list);
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, ((GetSellerResponse) detail.getSerializableExtra(ShopListActivity.TAG_SHOP_DETAIL)).id);
    }

    @Test
    public void shopListWithoutALocationFixSaysSoAndStopsRefreshing() {
        map().getSellerRequest = null; // no fix yet
        ShopListActivity list = start(ShopListActivity.class, intent(ShopListActivity.class));
        // With no seller request the list shows the location toast and ends its refresh spinner
        // instead of waiting for a fix.
        assertEquals(app.getString(R.string.toast_location_not_found), toast());
        assertFalse(((SwipeRefreshRecyclerView) list.findViewById(R.id.shop_list)).isRefreshing());
    }

    /**
     * Shop 2 as the detail and route screens receive it. Its hours are digit strings that the
     * screens show padded, so "800" appears as 08:00.
     */
    private GetSellerResponse shop2() {
        GetSellerResponse shop = new GetSellerResponse();
        shop.id = 2;
        shop.name = "Central Market Mart";
        shop.addr = "Street 130, Phnom Penh";
        shop.phone = "012345602";
        shop.latitude = 11.5695;
        shop.longitude = 104.9215;
        shop.shopstart = "800";
        shop.shopend = "2100";
        return shop;
    }

    @Test
    public void shopDetailShowsTheShopAndCallsNavigatesAndScans() {
        logIn("Dara", "12345678");
        map();
        // isFinishing is read straight after start, so without the extra the screen must finish
        // during its own creation.
        assertTrue(start(ShopDetailActivity.class, intent(ShopDetailActivity.class)).isFinishing()); // no shop given
        ShopDetailActivity detail = start(ShopDetailActivity.class, intent(ShopDetailActivity.class).putExtra(ShopListActivity.TAG_SHOP_DETAIL, shop2()));
        assertEquals("Central Market Mart", text(detail, R.id.text_shop_name));
        assertEquals("Street 130, Phnom Penh", text(detail, R.id.text_shop_addr));
        assertEquals("Distance: 2574 ft", text(detail, R.id.text_shop_distance));
        assertEquals("Opening hours: 08:00-21:00", text(detail, R.id.text_shop_time));
        assertEquals("Phone: 012345602", text(detail, R.id.text_shop_phone));
        // Stock and picture arrive after the screen opens, so they are waited for rather than read
        // at once.
        waitFor(() -> text(detail, R.id.text_shop_borrow).equals("4"));
        waitFor(() -> detail.findViewById(R.id.img_shop_picture).getVisibility() == View.VISIBLE);

        click(detail, R.id.ll_phone);
        assertEquals("tel:012345602", nextStarted(detail).getDataString());
        click(detail, R.id.ll_guide);
        Intent guide = nextStarted(detail);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        click(detail, R.id.sacn_code);
        // The scanned code is answered with a cabinet QR link. The borrow tip starts later, so the
        // check polls peekNextStartedActivity, which leaves the Intent queued.
        answerStandIn(detail, "https://sdx.example/qr/CAB1002");
        waitFor(() -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(BorrowTipActivity.class.getName());
        });
    }

    @Test
    public void routeMapShowsTheUserAndTheShop() {
        map();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Counts the location listeners the map already holds, so the last check can require that
        // exactly the route's own are gone after destroy.
        int mapsOwn = shadowOf(lm).getLocationUpdateListeners().size();
        // Built with a controller rather than start so the test can drive pause, stop and destroy
        // itself.
        ActivityController<GuideActivity> route = Robolectric.buildActivity(GuideActivity.class,
                intent(GuideActivity.class).putExtra(GuideActivity.TAG_SELLER_INFO, shop2())).setup();
        settle();
        GuideActivity guide = route.get();
        MapView mapView = guide.findViewById(R.id.map);
        // Two ImageViews are expected, the user's marker and the shop's.
        waitFor(() -> count(mapView, ImageView.class) == 2);
        View shopMarker = null;
        // Keeps the last ImageView child, taking the shop's marker to come after the user's.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i) instanceof ImageView) {
                shopMarker = mapView.getChildAt(i);
            }
        }
        shopMarker.performClick();
        // Tapping the shop marker shows its name and address joined by a newline.
        assertTrue(texts(mapView).contains("Central Market Mart\nStreet 130, Phnom Penh"));
        route.pause().stop().destroy();
        assertEquals(mapsOwn, shadowOf(lm).getLocationUpdateListeners().size()); // the route's updates end
    }

    /**
     * Counts direct children only, not deeper descendants.
     */
    private static int count(android.view.ViewGroup group, Class<?> type) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void customerServiceListsTheQuestionsAndCalls() {
        CustomerServiceActivity help = start(CustomerServiceActivity.class, intent(CustomerServiceActivity.class));
        // Three questions are expected. Each answer starts GONE, and a click on the row's click
        // area makes it VISIBLE.
        RecyclerView rows = laidOut(help.findViewById(R.id.question_list), 3);
        View first = rows.getChildAt(0);
        assertEquals("How do I borrow a power bank?", ((TextView) first.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_question_answer).getVisibility());
        first.findViewById(R.id.ll_click).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_question_answer).getVisibility());

        click(help, R.id.btn_service_phone);
        assertEquals("tel:023888999", nextStarted(help).getDataString());
        click(help, R.id.btn_service_onlne);
        assertEquals("This feature is being developed", toast());
    }

    @Test
    public void aboutUsShowsVersionAndIntroductionAndOpensTheAgreements() {
        AboutUsActivity about = start(AboutUsActivity.class, intent(AboutUsActivity.class));
        assertTrue(text(about, R.id.tv_app_version).contains("2.7.2"));
        assertTrue(text(about, R.id.tv_introduce).startsWith("SDX rents power banks"));
        click(about, R.id.tv_user);
        // The two links pass policy types 3 and 4 to PolicyActivity. 0 is only the default that
        // getIntExtra returns when the extra is missing.
        assertEquals(3, nextStarted(about).getIntExtra(PolicyActivity.TAG_POLICY_TYPE, 0));
        click(about, R.id.tv_pravicy);
        assertEquals(4, nextStarted(about).getIntExtra(PolicyActivity.TAG_POLICY_TYPE, 0));
    }

    @Test
    public void agreementsRenderTheirMarkdownAfterTheCachedCopy() {
        // Type 3 is fetched fresh and its markdown rendered, so no ** markers remain in the shown
        // text.
        PolicyActivity user = start(PolicyActivity.class, intent(PolicyActivity.class).putExtra(PolicyActivity.TAG_POLICY_TYPE, 3));
        assertEquals("User agreement", text(user, R.id.fre_area));
        assertTrue(text(user, R.id.tv_content).contains("return it within 30 days."));
        assertFalse(text(user, R.id.tv_content).contains("**"));

        // The cache key is TAG_POLICY followed by the type number, so this saved copy belongs to
        // type 4 only.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_POLICY + "4", "An **older** copy");
        PolicyActivity privacy;
        synchronized (SERVER) { // the server answers once the screen has shown the cached copy
            // While the test holds SERVER's monitor, the screen must already show the cached copy
            // with its bold markers rendered away.
            privacy = Robolectric.buildActivity(PolicyActivity.class,
                    intent(PolicyActivity.class).putExtra(PolicyActivity.TAG_POLICY_TYPE, 4)).setup().get();
            assertEquals("An older copy", text(privacy, R.id.tv_content));
        }
        // Copied into an effectively final local so the lambda can capture it, because privacy was
        // assigned inside the block.
        PolicyActivity shown = privacy;
        waitFor(() -> text(shown, R.id.tv_content).contains("We do not sell your data."));
    }

    @Test
    public void howToUseAndContactUsShowTheirPages() {
        AppInfoActivity info = start(AppInfoActivity.class, intent(AppInfoActivity.class));
        assertEquals("How to use", text(info, R.id.fre_area));
        // AppInfoActivity takes no extras; its numbered steps are searched for across every text
        // in the window.
        assertTrue(texts(info.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("cabinet.\n2. Check")));

        // The contact screen shows the domain without its scheme but opens the full URL.
        Operator operator = new Operator();
        operator.servicephone = "023888999";
        operator.email = "help@sdx.example";
        operator.domain = "https://www.sdx.example";
        ContactUsActivity contact = start(ContactUsActivity.class, intent(ContactUsActivity.class).putExtra(ContactUsActivity.TAG_CONTACTS, operator));
        assertEquals("023888999", text(contact, R.id.tv_phone));
        assertEquals("help@sdx.example", text(contact, R.id.tv_email));
        assertEquals("www.sdx.example", text(contact, R.id.tv_web));
        click(contact, R.id.ll_tel);
        assertEquals("tel:023888999", nextStarted(contact).getDataString());
        click(contact, R.id.ll_email);
        assertEquals("mailto:help@sdx.example", nextStarted(contact).getDataString());
        click(contact, R.id.ll_web);
        assertEquals("https://www.sdx.example", nextStarted(contact).getDataString());
    }

    @Test
    public void backOfficeOpensTheUsersPageInTheWebView() throws Exception {
        logIn("Dara", "12345678");
        MyApplication.myApplication.updateUserInfo();
        waitFor(() -> MyApplication.myApplication.userInfo != null);
        String url = MyApplication.myApplication.userInfo.getUser().getHoutai_url();
        // The back-office URL comes from the refreshed user info and points at the harness
        // server's wap/houtai path.
        assertTrue(url.startsWith(SERVER.baseUrl() + "wap/houtai"));
        WebViewPayActivity page = start(WebViewPayActivity.class, intent(WebViewPayActivity.class).putExtra(WebViewPayActivity.TAG_URL, url));
        assertEquals("Back office", text(page, R.id.fre_area));
        // The same URL is fetched directly, because Robolectric's WebView does not render pages.
        // The \A delimiter makes Scanner return the whole body as one token.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("<p>Dara</p>"));
        }
        WebView web = page.findViewById(R.id.webview);
        // getLastLoadedUrl shows that the activity loaded exactly the URL it was given.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // a file input on the page: the chosen file goes back to it
        Uri[][] chosen = new Uri[1][];
        // The one-element outer array is a holder the callback lambda can write through. The
        // params supply an image picker Intent, which the activity is expected to start for a
        // result.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/images/1");
        // The picker's result comes back as RESULT_OK with one content Uri, which must reach the
        // page as the first element.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }

    @Test
    public void distancesShowInFeetBelowAMileAndInMilesAbove() {
        // Arguments run longitude, latitude, longitude, latitude, as values above 90 can only be
        // longitudes. A 0.0009 degree change in latitude is about 100 m, so 328 ft. A 0.0150
        // degree change is about 1668 m, so 1.04 mi, which is past a mile.
        assertEquals("328 ft", NumberUtil.checkDistance(app, 104.9260, 11.5640, 104.9260, 11.5649));
        assertEquals("1.04 mi", NumberUtil.checkDistance(app, 104.9260, 11.5640, 104.9260, 11.5790));
    }

    @Test
    public void openingHoursArePaddedToFourDigits() {
        // The string is left-padded to four digits and split two and two. "930" becomes "0930", so
        // 09:30, and "5" becomes "0005", so 00:05.
        assertEquals("09:30", NumberUtil.formatTime("930"));
        assertEquals("00:05", NumberUtil.formatTime("5"));
        assertEquals("22:30", NumberUtil.formatTime("2230"));
    }
}
