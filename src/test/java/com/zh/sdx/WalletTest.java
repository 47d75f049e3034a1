/*
 * Robolectric tests that drive the wallet screens: each test logs a user in through the harness,
 * often funds the wallet with SERVER.fund, starts an activity, clicks views and checks the text
 * shown, the last toast and the intent of the next started activity. The fundedUser and addCard
 * helpers build the state several tests share. addCard goes through the real card form, so a card
 * only exists if that form accepts it. Screens that load or pay in the background are read only
 * after settle or waitFor, and the static needRefresh flags are checked to see that other screens
 * will reload.
 */
package com.zh.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zh.sdx.activity.AboutUsActivity;
import com.zh.sdx.activity.AppInfoActivity;
import com.zh.sdx.activity.BankCardAddActivity;
import com.zh.sdx.activity.BankCardListActivity;
import com.zh.sdx.activity.BindingActivity;
import com.zh.sdx.activity.BorrowHistoryActivity;
import com.zh.sdx.activity.ContactUsActivity;
import com.zh.sdx.activity.CustomerServiceActivity;
import com.zh.sdx.activity.DepositActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.PolicyActivity;
import com.zh.sdx.activity.RechargeActivity;
import com.zh.sdx.activity.RemainingActivity;
import com.zh.sdx.activity.UserCenterActivity;
import com.zh.sdx.activity.WalletActivity;
import com.zh.sdx.activity.WebViewPayActivity;
import com.zh.sdx.activity.WithdrawActivity;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J25-J31: wallet, balance, recharge, deposit, user centre, withdraw and cards. */
public class WalletTest extends AppHarness {

    /**
     * Gives the target class name of the intent nextStarted returns for the activity; tests call
     * it straight after each click to check which screen that click opened.
     */
    private static String startedClass(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    /**
     * Logs Dara in and funds her wallet with balance 12.5 and deposit 5, which the screens show as
     * "12.50" and "5.00". It returns the token so tests can read the wallet back through
     * SERVER.wallet.
     */
    private String fundedUser() {
        String token = logIn("Dara", "12345678");
        SERVER.fund(token, 12.5, 5);
        return token;
    }

    /** Adds a card through the card form, as the add-card sheet opens it. */
    private void addCard(String number) {
        // Pay mode 14 is the extra the card list's add sheet passes for its "Card" entry (see the
        // list test). The form must finish after save; a number the form rejects fails the
        // assertion here.
        BankCardAddActivity add = start(BankCardAddActivity.class, intent(BankCardAddActivity.class).putExtra("TAG_PAY_MODE", 14));
        type(add, R.id.edt_card_number, number);
        type(add, R.id.edt_expiration_date, "12/29");
        type(add, R.id.edt_cvv, "123");
        type(add, R.id.edt_first_name, "Dara");
        click(add, R.id.btn_save_card);
        assertTrue(add.isFinishing());
    }

    @Test
    public void walletShowsBalanceAndDepositAndLeadsToTheirScreens() {
        fundedUser();
        WalletActivity wallet = start(WalletActivity.class, intent(WalletActivity.class));
        // A balance of 12.5 is shown with two decimals.
        assertEquals("12.50", text(wallet, R.id.tv_my_balance));
        assertEquals("5.00", text(wallet, R.id.tv_my_deposit));
        click(wallet, R.id.ll_balance);
        Intent balance = nextStarted(wallet);
        assertEquals(RemainingActivity.class.getName(), balance.getComponent().getClassName());
        // The balance screen receives the formatted balance string as an extra, not a number.
        assertEquals("12.50", balance.getStringExtra(RemainingActivity.TAG_MY_BALANCE));
        click(wallet, R.id.ll_deposit);
        assertEquals(DepositActivity.class.getName(), startedClass(wallet));
        click(wallet, R.id.ll_cards);
        assertEquals(BankCardListActivity.class.getName(), startedClass(wallet));
        click(wallet, R.id.ll_coupon);
        // The coupon row opens no screen; it only shows a toast.
        assertEquals("This feature is being developed", toast());
    }

    @Test
    public void balanceScreenShowsTheBalanceAndLeadsToRecharge() {
        fundedUser();
        RemainingActivity remaining = start(RemainingActivity.class, intent(RemainingActivity.class));
        assertEquals("12.50", text(remaining, R.id.tv_my_balance));
        assertEquals("$", text(remaining, R.id.user_name));
        click(remaining, R.id.btn_start_recharge);
        assertEquals(RechargeActivity.class.getName(), startedClass(remaining));
    }

    @Test
    public void rechargeWithoutACardLeadsToAddingOne() {
        fundedUser();
        RechargeActivity recharge = start(RechargeActivity.class, intent(RechargeActivity.class));
        // recharge_100 is the first amount button and shows the first default amount, 10, with the
        // currency sign.
        assertEquals("$10", text(recharge, R.id.recharge_100));
        // With no saved card the submit does not open the pay sheet; it asks for a card and opens
        // the card form.
        click(recharge, R.id.btn_submit_recharge);
        assertEquals("Please add a card first", toast());
        assertEquals(BankCardAddActivity.class.getName(), startedClass(recharge));
        click(recharge, R.id.tv_recharge_policy);
        Intent policy = nextStarted(recharge);
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        // Policy type 2 selects the recharge policy text; 0 is only the fallback used when the
        // extra is absent.
        assertEquals(2, policy.getIntExtra(PolicyActivity.TAG_POLICY_TYPE, 0));
    }

    /** Picks the second amount and pays it with the saved card's sheet. */
    private void rechargeFive() {
        RechargeActivity recharge = start(RechargeActivity.class, intent(RechargeActivity.class));
        click(recharge, R.id.recharge_50); // the defaults are 10, 5, 3 and 1
        click(recharge, R.id.btn_submit_recharge);
        // The pay sheet is the latest dialog; its card row starts on the only saved card, masked
        // to the last four digits.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("**** **** **** 4242", ((android.widget.TextView) sheet.findViewById(R.id.tv_card)).getText().toString());
        ((EditText) sheet.findViewById(R.id.edt_cvv)).setText("123");
        sheet.findViewById(R.id.btn_start_recharge).performClick();
        // Payment ends in the background, so the toast and the server's wallet are read only after
        // settling.
        settle();
    }

    @Test
    public void rechargeChargesTheChosenCardOnlyWhenBillingPays() {
        String token = fundedUser();
        addCard("4242424242424242");
        rechargeFive();
        // While SERVER.billingPaid is false the charge is refused and the balance stays at 12.5.
        assertEquals("The card was declined", toast());
        assertEquals(12.5, SERVER.wallet(token)[0], 0.001);

        // Cleared first so the later assertion proves that the successful recharge set the flag.
        RemainingActivity.needRefresh = false;
        SERVER.billingPaid = true;
        rechargeFive();
        assertEquals("Recharged 5.00", toast());
        // 12.5 plus the 5 recharged gives 17.5.
        assertEquals(17.5, SERVER.wallet(token)[0], 0.001);
        assertTrue(RemainingActivity.needRefresh);
    }

    @Test
    public void depositScreenShowsTheDepositAndAnUnpaidDepositFails() {
        // Logged in without funding, so the deposit is 0.00.
        logIn("Dara", "12345678");
        DepositActivity deposit = start(DepositActivity.class, intent(DepositActivity.class));
        assertEquals("0.00", text(deposit, R.id.my_deposit));
        click(deposit, R.id.start_deposit);
        // The deposit payment reports its failure asynchronously, so the test waits for the toast
        // instead of reading it at once.
        waitFor(() -> "Deposit payment failed".equals(toast()));
    }

    @Test
    public void userCentreShowsTheAccountAndItsRowsOpenTheirScreens() {
        fundedUser();
        MyApplication.myApplication.updateUserInfo(); // as the launcher and the map leave it
        waitFor(() -> MyApplication.myApplication.userInfo != null);
        UserCenterActivity centre = start(UserCenterActivity.class, intent(UserCenterActivity.class));
        // The centre fills its views once the user info arrives, so both the balance and the phone
        // must be present before asserting.
        waitFor(() -> !text(centre, R.id.tv_my_balance).isEmpty() && !text(centre, R.id.tv_tel).isEmpty());
        assertEquals("12.50", text(centre, R.id.tv_my_balance));
        assertEquals("5.00", text(centre, R.id.tv_my_deposit));
        assertEquals("Dara", text(centre, R.id.user_name));
        assertEquals("023888999", text(centre, R.id.tv_tel));
        // Each row pairs a clickable view id with the activity it must start; the loop clicks them
        // in order and checks each launch.
        Object[][] rows = {
                {R.id.btn_recharge, RechargeActivity.class}, {R.id.btn_withdrad, WithdrawActivity.class},
                {R.id.ll_deposit, DepositActivity.class}, {R.id.ll_borrow_history, BorrowHistoryActivity.class},
                {R.id.ll_remaining, RemainingActivity.class}, {R.id.ll_how_to_use, AppInfoActivity.class},
                {R.id.ll_binding, BindingActivity.class}, {R.id.ll_contack_us, ContactUsActivity.class},
                {R.id.ll_help, CustomerServiceActivity.class}, {R.id.ll_about_us, AboutUsActivity.class},
                {R.id.ll_houtai, WebViewPayActivity.class}, {R.id.ll_cards, BankCardListActivity.class}};
        for (Object[] row : rows) {
            click(centre, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), startedClass(centre));
        }
        click(centre, R.id.ll_tel);
        // The phone row starts a dial intent whose data is a tel: URI built from the stored
        // number.
        assertEquals("tel:023888999", nextStarted(centre).getDataString());

        click(centre, R.id.btn_lougout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The token in shared preferences is cleared asynchronously, and an empty token means
        // logged out.
        waitFor(() -> SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN).isEmpty());
        assertEquals("Logged out", toast());
    }

    @Test
    public void withdrawChecksTheAmountAgainstTheBalance() {
        String token = fundedUser();
        // The withdraw screen takes the balance as the TAG_MY_BALANCE string extra rather than
        // from the server.
        WithdrawActivity withdraw = start(WithdrawActivity.class, intent(WithdrawActivity.class).putExtra("TAG_MY_BALANCE", "12.50"));
        assertEquals("12.50", text(withdraw, R.id.tv_current_balance));
        type(withdraw, R.id.edit_number, "20");
        click(withdraw, R.id.btn_submit_withdraw);
        // 20 is more than the 12.50 shown, so it is refused before any request.
        assertEquals("The amount is more than your balance", toast());
        // Both the empty field and a lone "." count as no amount and give the same prompt.
        for (String notAnAmount : new String[]{"", "."}) {
            type(withdraw, R.id.edit_number, notAnAmount);
            click(withdraw, R.id.btn_submit_withdraw);
            assertEquals("Please enter the amount to withdraw", toast());
        }
        type(withdraw, R.id.edit_number, "2.29");
        click(withdraw, R.id.btn_submit_withdraw);
        assertTrue(withdraw.isFinishing());
        // 12.50 minus the 2.29 withdrawn leaves 10.21 on the server.
        assertEquals(10.21, SERVER.wallet(token)[0], 0.001);
        // A successful withdraw marks the user centre for a reload.
        assertTrue(UserCenterActivity.needRefresh);
    }

    @Test
    public void cardsAreAddedEditedAndDeletedAndTheListFollows() {
        logIn("Dara", "12345678");
        MyApplication.myApplication.updateUserInfo();
        waitFor(() -> MyApplication.myApplication.userInfo != null);
        // The controller is kept so pause().resume() can run the list's resume again, which
        // reloads the cards.
        ActivityController<BankCardListActivity> controller = Robolectric.buildActivity(BankCardListActivity.class, intent(BankCardListActivity.class)).setup();
        BankCardListActivity list = controller.get();
        settle();
        RecyclerView rows = first(list.findViewById(R.id.list_bank_card), RecyclerView.class);
        assertEquals(0, rows.getAdapter().getItemCount());

        click(list, R.id.btn_add_card);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Card");
        Intent form = nextStarted(list);
        // The "Card" entry of the add sheet opens the form with pay mode 14.
        assertEquals(14, form.getIntExtra("TAG_PAY_MODE", 0));
        // The form is started again by the helper rather than from the captured intent, with the
        // same extra.
        addCard("5555555555554444");
        controller.pause().resume();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Measuring and laying out the RecyclerView makes it create its row views; before that
        // getChildAt(0) has nothing to read.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // The row shows the card masked to its last four digits, 4444.
        assertTrue(texts(rows).contains("Card:  **** **** **** 4444"));

        rows.getChildAt(0).findViewById(R.id.my_list_item).performClick();
        Intent edit = nextStarted(list);
        BankCardAddActivity card = start(BankCardAddActivity.class, edit);
        // A form opened from an existing card keeps the number fixed; only other fields such as
        // the remark can change.
        assertFalse(card.findViewById(R.id.edt_card_number).isEnabled());
        type(card, R.id.edt_remark, "work card");
        click(card, R.id.btn_save_card);
        assertEquals("Card saved", toast());
        // The same edit intent opens the form a second time, this time to delete the card.
        BankCardAddActivity again = start(BankCardAddActivity.class, edit);
        click(again, R.id.btn_delete_card);
        assertEquals("Card deleted", toast());
        controller.pause().resume();
        settle();
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void rechargeButtonsFollowTheOperatorsAmounts() {
        fundedUser();
        // With "20|10|5" the buttons take the amounts in order: recharge_100 shows $20,
        // recharge_50 $10, recharge_10 $5, and recharge_1 has no fourth amount, so it is hidden.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_RECHARGE, "20|10|5");
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CURRENCY, "$");
        RechargeActivity recharge = start(RechargeActivity.class, intent(RechargeActivity.class));
        assertEquals("$20", text(recharge, R.id.recharge_100));
        assertEquals("$5", text(recharge, R.id.recharge_10));
        assertEquals(View.GONE, recharge.findViewById(R.id.recharge_1).getVisibility());
    }

    @Test
    public void theCardSheetOffersTheLastChosenCard() {
        fundedUser();
        // 4242 is added first, so the sheet starts on it.
        addCard("4242424242424242");
        addCard("5555555555554444");
        RechargeActivity recharge = start(RechargeActivity.class, intent(RechargeActivity.class));
        click(recharge, R.id.btn_submit_recharge);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("**** **** **** 4242", ((android.widget.TextView) sheet.findViewById(R.id.tv_card)).getText().toString());
        sheet.findViewById(R.id.ll_cards).performClick();
        // Picking 4444 from the card list dialog updates the open sheet's card row.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "**** **** **** 4444");
        assertEquals("**** **** **** 4444", ((android.widget.TextView) sheet.findViewById(R.id.tv_card)).getText().toString());

        click(recharge, R.id.btn_submit_recharge);
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A new sheet opens on the card picked last, not the first card added.
        assertEquals("**** **** **** 4444", ((android.widget.TextView) again.findViewById(R.id.tv_card)).getText().toString());
    }
}
