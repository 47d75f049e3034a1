/*
 * Tests the rent flow against the shared ApiServer. A logged-in user presses scan in MainActivity,
 * the scanner screen is answered with a QR URL ending in the cabinet id, and the BorrowTipActivity
 * it opens is driven through a payment choice. Wing goes through an in-screen dialog whose
 * security code is read back from the server. ACLEDA goes through WebViewPayActivity, whose page
 * is fetched over HTTP because WebView pages do not run here. Successful payments lead to
 * EjectiionActivity; the history and order detail screens then read the order back, and SERVER
 * fields and fund calls set each test's preconditions.
 */
package com.zh.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.zh.sdx.activity.BorrowDetailActivity;
import com.zh.sdx.activity.BorrowHistoryActivity;
import com.zh.sdx.activity.BorrowTipActivity;
import com.zh.sdx.activity.EjectiionActivity;
import com.zh.sdx.activity.EjectiionFailedActivity;
import com.zh.sdx.activity.EjectiionSuccessActivity;
import com.zh.sdx.activity.MainActivity;
import com.zh.sdx.activity.ShopDetailActivity;
import com.zh.sdx.activity.WebViewPayActivity;
import com.zh.sdx.firebase.MyFirebaseMessagingService;
import com.zh.sdx.net.bean.response.GetPriceResponse;
import com.zh.sdx.net.bean.response.price.Price;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J17-J24: scan, price, Wing and ACLEDA, ejection, history, order detail and push. */
public class BorrowTest extends AppHarness {

    /**
     * Peeks, so the intent stays queued for nextStarted; it matches on class name only.
     */
    private static boolean started(Activity a, Class<?> type) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** The price screen for a cabinet, opened as the scan opens it. */
    private BorrowTipActivity priceScreen(String cabinet) {
        // Builds a fresh MainActivity each time; the scanner is answered with a URL that ends in
        // the cabinet id, which the first test finds again as the price screen's TAG_ID_INFO.
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        click(main, R.id.sacn_code);
        answerStandIn(main, "https://sdx.example/qr/" + cabinet);
        waitFor(() -> started(main, BorrowTipActivity.class));
        // nextStarted takes the intent that started() only peeked.
        return start(BorrowTipActivity.class, nextStarted(main));
    }

    private void choose(Activity a, String payment) {
        click(a, R.id.start_deposit);
        // The payment is chosen by clicking the text shown in the latest dialog, so the label must
        // match exactly.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), payment);
    }

    /** Fills the Wing Pay dialog, asks for the security code and pays with it. */
    private void payWithWing() {
        Dialog wing = ShadowDialog.getLatestDialog();
        View root = wing.getWindow().getDecorView();
        ((android.widget.EditText) root.findViewById(R.id.et_input)).setText("00112233");
        ((android.widget.EditText) root.findViewById(R.id.et_input_2)).setText("012345678");
        // The first confirm is expected to request a code and reveal the security-code row; the
        // code is then read from the server under "wing:" plus the account number typed into
        // et_input.
        root.findViewById(R.id.txt_sure).performClick();
        settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_security_code).getVisibility());
        ((android.widget.EditText) root.findViewById(R.id.et_input_3)).setText(SERVER.codeSentTo("wing:00112233"));
        root.findViewById(R.id.txt_pay_now).performClick();
        settle();
    }

    /** Runs the ejection screen the price screen opened; answers the screen it ends on. */
    private Intent eject(Activity from) {
        // The ejection screen finishes itself after starting the screen it ends on, so waiting for
        // isFinishing and then taking the next started intent yields that screen's intent.
        waitFor(() -> started(from, EjectiionActivity.class));
        EjectiionActivity ejection = start(EjectiionActivity.class, nextStarted(from));
        waitFor(ejection::isFinishing);
        return nextStarted(ejection);
    }

    /** The history's list once it shows its one order. */
    private static RecyclerView oneRow(BorrowHistoryActivity history) {
        RecyclerView list = first(history.findViewById(R.id.borrow_list), RecyclerView.class);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates its row views only after measure and layout; without these,
        // getChildAt(0) would be null and texts() would see no rows. measure(0, 0) passes
        // UNSPECIFIED specs, and the layout box is large enough for one row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void scanningACabinetOpensItsPriceScreen() {
        logIn("Dara", "12345678");
        BorrowTipActivity tip = priceScreen("CAB1002");
        // Every value below is what the server returns for CAB1002, as shown by the screen's own
        // formatting; e.g. the deposit is shown as 5.0 and the daily ceiling as $5.00.
        assertEquals("CAB1002", tip.getIntent().getStringExtra(BorrowTipActivity.TAG_ID_INFO));
        assertEquals("$", text(tip, R.id.tv_currency_symbol));
        assertEquals("1.00", text(tip, R.id.tv_price_borrow));
        assertEquals("hour", text(tip, R.id.tv_borrow_time_unit));
        assertEquals("5.0", text(tip, R.id.tv_price_deposit));
        assertEquals("Purchase price $5.0", text(tip, R.id.tv_deposit_new));
        assertEquals("First 5 minutes free", text(tip, R.id.tv_free_minutes));
        assertEquals("At most $5.00 per day", text(tip, R.id.tv_max_price_per_day));
        assertEquals("0.0", text(tip, R.id.tv_current_balance));
    }

    @Test
    public void wingPaymentRefusedWhileBillingIsUnpaid() {
        logIn("Dara", "12345678");
        BorrowTipActivity tip = priceScreen("CAB1002");
        choose(tip, "Wing");
        payWithWing();
        assertEquals("Wing Pay refused the payment", toast());
        // Drains every started intent and checks that none is the ejection screen, so a refused
        // payment never goes on to ejection.
        for (Intent i; (i = shadowOf(tip).getNextStartedActivity()) != null; ) {
            assertTrue(!i.getComponent().getClassName().equals(EjectiionActivity.class.getName()));
        }
    }

    @Test
    public void paidWingDepositEjectsAndTheOrderShowsInTheHistory() {
        logIn("Dara", "12345678");
        // With billingPaid set, the same Wing steps that the previous test saw refused succeed and
        // lead to ejection.
        SERVER.billingPaid = true;
        BorrowTipActivity tip = priceScreen("CAB1002");
        choose(tip, "Wing");
        payWithWing();
        Intent toSuccess = eject(tip);
        assertEquals(EjectiionSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        // FORWARD_RESULT passes the success screen's result through to the price screen, which is
        // why the test delivers it to the price screen's onActivityResult with
        // REQUEST_ACTIVITY_CODE_EJECT.
        assertTrue((toSuccess.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        EjectiionSuccessActivity success = start(EjectiionSuccessActivity.class, toSuccess);
        success.finish();
        shadowOf(tip).callOnActivityResult(BorrowTipActivity.REQUEST_ACTIVITY_CODE_EJECT, shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
        assertTrue(tip.isFinishing()); // the success screen closes the pay screen behind it

        BorrowHistoryActivity history = start(BorrowHistoryActivity.class, intent(BorrowHistoryActivity.class));
        RecyclerView list = oneRow(history);
        assertTrue(texts(list).contains("Central Market Mart"));
        assertTrue(texts(list).contains("Renting"));
    }

    @Test
    public void aDepositThatCoversThePriceEjectsAtOnce() {
        String token = logIn("Dara", "12345678");
        // The third argument is the value later read as wallet(token)[1], which the ACLEDA test
        // sees become 5.0 after a deposit; giving 5 up front means choosing Wing opens the success
        // screen at once, with no dialog.
        SERVER.fund(token, 0, 5);
        BorrowTipActivity tip = priceScreen("CAB1001");
        choose(tip, "Wing");
        assertTrue(started(tip, EjectiionSuccessActivity.class));
        assertTrue(tip.isFinishing());
    }

    @Test
    public void acledaPaymentPageThenEjection() throws Exception {
        String token = logIn("Dara", "12345678");
        SERVER.billingPaid = true;
        BorrowTipActivity tip = priceScreen("CAB1004");
        // The page's result code must be 1 for the price screen to report the deposit as paid;
        // afterwards wallet index 1 holds 5.0.
        assertEquals(1, payOnAcledasPage(tip));
        assertEquals("Deposit paid", toast());
        assertEquals(EjectiionSuccessActivity.class.getName(), eject(tip).getComponent().getClassName());
        assertEquals(5.0, SERVER.wallet(token)[1], 0.001);
    }

    /**
     * Chooses ACLEDA, opens its payment page, lets the page lead where it leads (WebView pages do
     * not run here) and hands the page's result back: answers that result.
     */
    private int payOnAcledasPage(BorrowTipActivity tip) throws Exception {
        choose(tip, "ACLEDA");
        waitFor(() -> started(tip, WebViewPayActivity.class));
        // getNextStartedActivityForResult consumes the intent that started() only peeked; the same
        // intent is reused in receiveResult so the request code matches.
        Intent payPage = shadowOf(tip).getNextStartedActivityForResult().intent;
        WebViewPayActivity pay = start(WebViewPayActivity.class, payPage);
        WebView web = pay.findViewById(R.id.webview);
        // Calls the client's onPageFinished directly with the URL the page redirects to; the
        // activity decides from that URL whether to finish and with which result.
        shadowOf(web).getWebViewClient().onPageFinished(web, followPage(shadowOf(web).getLastLoadedUrl()));
        assertTrue(pay.isFinishing());
        // Only the result code is handed back; the data intent is null.
        shadowOf(tip).receiveResult(payPage, shadowOf(pay).getResultCode(), null);
        return shadowOf(pay).getResultCode();
    }

    /** Where the payment page leads, as a browser would follow it. */
    static String followPage(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // With \A as the delimiter, next() returns the whole stream as one token.
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // Takes the first url= value up to the closing quote, as in a meta refresh tag:
            // content="0;url=X" yields X.
            Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(page);
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void anUnpaidAcledaPageSaysTheDepositFailed() throws Exception {
        logIn("Dara", "12345678");
        BorrowTipActivity tip = priceScreen("CAB1004");
        payOnAcledasPage(tip);
        assertEquals("Deposit payment failed", toast());
    }

    @Test
    public void aRefusedLeaseEndsOnTheFailedScreen() {
        String token = logIn("Dara", "12345678");
        choose(priceScreen("CAB1003"), "Wing"); // an empty cabinet is refused before the deposit is asked
        assertEquals("No power bank left in this cabinet", toast());
        SERVER.fund(token, 0, 5);
        // Funds the user, then starts the ejection screen directly with a Wing request carrying
        // payment references the server does not know, so the lease is refused and the screen ends
        // on the failed screen.
        Intent intent = intent(EjectiionActivity.class).putExtra("pay_borrow_request",
                new com.zh.sdx.pay.wingpay.bean.WingPayBorrowRequest(token, "CAB1002", 19, "nope", "nope"));
        EjectiionActivity ejection = start(EjectiionActivity.class, intent);
        waitFor(ejection::isFinishing);
        EjectiionFailedActivity failed = start(EjectiionFailedActivity.class, nextStarted(ejection));
        assertEquals("The payment was not found", toast());
        assertEquals("Continue", text(failed, R.id.bt_continue));
    }

    @Test
    public void leavingTheEjectionScreenAtOnceLeasesNothing() throws Exception {
        String token = logIn("Dara", "12345678");
        SERVER.fund(token, 0, 5);
        Intent intent = intent(EjectiionActivity.class).putExtra("pay_borrow_request",
                new com.zh.sdx.pay.bean.BaseBorrowRequest(token, "CAB1002", 19, ""));
        EjectiionActivity ejection = Robolectric.buildActivity(EjectiionActivity.class, intent).setup().get();
        // The screen is closed right after setup; the 1.5 s wait with settles then shows that no
        // delayed start of a result screen survives the close.
        ejection.findViewById(R.id.arrow_finish).performClick();
        Thread.sleep(1500);
        settle();
        assertEquals(null, nextStarted(ejection));
    }

    @Test
    public void historyRowsOpenTheOrderDetailWithItsLiveDuration() throws Exception {
        String token = logIn("Dara", "12345678");
        SERVER.fund(token, 10, 5);
        choose(priceScreen("CAB1001"), "Wing");
        BorrowHistoryActivity history = start(BorrowHistoryActivity.class, intent(BorrowHistoryActivity.class));
        RecyclerView list = oneRow(history);
        list.getChildAt(0).findViewById(R.id.my_list_item).performClick();
        Intent detailIntent = nextStarted(history);
        assertEquals(BorrowDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        ActivityController<BorrowDetailActivity> screen = Robolectric.buildActivity(BorrowDetailActivity.class, detailIntent).setup();
        BorrowDetailActivity detail = screen.get();
        // The order id appears only once the detail request has answered, so its text is the
        // signal that the screen has loaded.
        waitFor(() -> !text(detail, R.id.tv_order_id).isEmpty());
        assertEquals("Renting", text(detail, R.id.tv_order_status));
        assertEquals("Riverside Cafe", text(detail, R.id.tv_shop_name));
        assertEquals("CAB1001", text(detail, R.id.tv_device_id));
        assertTrue(text(detail, R.id.tv_item_id).startsWith("PB1001-"));
        String before = text(detail, R.id.tv_borrow_time);
        // Only the duration text is compared, and waitFor allows it about five seconds to change.
        waitFor(() -> !text(detail, R.id.tv_borrow_time).equals(before)); // it ticks

        click(detail, R.id.tv_shop_name);
        waitFor(() -> started(detail, ShopDetailActivity.class));
        assertNotNull(nextStarted(detail).getSerializableExtra(ShopDetailActivity.TAG_SHOP_INFO));

        // Pauses, stops and destroys the screen, then reads the duration and reads it again after
        // 1.5 s to show it no longer changes.
        screen.pause().stop().destroy();
        String last = text(detail, R.id.tv_borrow_time);
        Thread.sleep(1500);
        settle();
        assertEquals(last, text(detail, R.id.tv_borrow_time)); // the clock stops with the screen
    }

    @Test
    public void historyShowsTheCostOfAReturnedRentalAndSaysWhenThereAreNone() {
        String token = logIn("Dara", "12345678");
        BorrowHistoryActivity empty = start(BorrowHistoryActivity.class, intent(BorrowHistoryActivity.class));
        assertEquals("No rentals yet", toast());
        SERVER.fund(token, 10, 5);
        choose(priceScreen("CAB1001"), "Wing");
        // The order id is today's date as yyyyMMdd followed by 000001, the id expected for this
        // test's single order; 2 * 3600 + 600 is 7800 seconds, two hours ten minutes, and the row
        // is then expected to show 3.00.
        SERVER.returnPowerBank(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd").format(java.time.LocalDate.now()) + "000001", 2 * 3600 + 600);
        BorrowHistoryActivity history = start(BorrowHistoryActivity.class, intent(BorrowHistoryActivity.class));
        RecyclerView list = oneRow(history);
        assertTrue(texts(list).contains("3.00"));
        assertTrue(texts(list).contains("$"));
    }

    @Test
    public void pushTokenIsUploadedAndAnOrderMessageOpensTheDetail() {
        String token = logIn("Dara", "12345678");
        // create() runs only onCreate, which is enough to call the service's callbacks directly.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("device-token-1");
        waitFor(() -> "device-token-1".equals(SERVER.deviceTokenOf(token)));
        // The message's orderId data becomes TAG_BORROW_ID on the started intent, as the string
        // "7".
        service.onMessageReceived(new RemoteMessage.Builder("sdx").addData("orderId", "7").build());
        // The detail is started through the application, so the intent is read from the
        // application's shadow, not from an activity's.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BorrowDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra(BorrowDetailActivity.TAG_BORROW_ID));
    }

    @Test
    public void priceScreenHidesTheFreeMinutesRowAndShowsMinuteUnits() {
        // Builds the price response by hand and passes it as TAG_PRICE_INFO, so no scan or server
        // call is needed; with billingunit 2 the unit is expected to read minute, and with
        // freetime 0 the free-minutes row is expected to be GONE.
        GetPriceResponse response = new GetPriceResponse();
        response.code = 1;
        response.price = new Price();
        response.price.amount = "0.50";
        response.price.billingunit = 2;
        response.price.freetime = 0;
        response.price.ceiling = "4.00";
        BorrowTipActivity tip = start(BorrowTipActivity.class, intent(BorrowTipActivity.class)
                .putExtra(BorrowTipActivity.TAG_PRICE_INFO, response).putExtra(BorrowTipActivity.TAG_ID_INFO, "CAB1001"));
        assertEquals("minute", text(tip, R.id.tv_borrow_time_unit));
        assertEquals(View.GONE, tip.findViewById(R.id.ll_free_minutes).getVisibility());
    }

    @Test
    public void borrowSuccessScreenLeadsToTheHistory() {
        com.zh.sdx.activity.BorrowSuccessActivity success = start(com.zh.sdx.activity.BorrowSuccessActivity.class,
                intent(com.zh.sdx.activity.BorrowSuccessActivity.class));
        // click settles first, so the started history intent and the finishing state can be
        // checked right after it.
        click(success, R.id.btn_get_orders);
        assertEquals(BorrowHistoryActivity.class.getName(), nextStarted(success).getComponent().getClassName());
        assertTrue(success.isFinishing());
    }
}
