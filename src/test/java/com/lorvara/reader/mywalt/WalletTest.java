/*
 * Covers the wallet reached from the 我的 tab: the gold balance, the spending and recharge record
 * lists with paging, the recharge center's tier grid with its payment dialog, and the agreement
 * page with its JavaScript bridge. State is seeded straight into store() with setGold, newOrder
 * and markPaid, or through API calls on a token of the test's own, before the UI is driven. Waits
 * on child or adapter counts precede every check, because lists and grids fill asynchronously.
 */
package com.lorvara.reader.mywalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.reader.AppTest;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.R;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.webfragment.WebFragment;
import com.tencent.mm.opensdk.openapi.WXPay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * 我的钱包: the gold, the recharge and spending records, the recharge center with its payment, the agreement.
 */
public class WalletTest extends AppTest {

    private static final String PASSWORD = "pw123456";

    /**
     * Returns the same activity so calls can be chained, as in openWallet(loginAs(...)).
     */
    private static MainActivity openWallet(MainActivity main) {
        click(main, R.id.textViewTab4);
        click(main, R.id.itemMywalt);
        return main;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** 充值中心 from the wallet, once its tiers have come. */
    private static GridView openRechargeCenter(MainActivity main) {
        // Six grid children are awaited as the sign that all the tiers have loaded.
        click(page(main).findViewById(R.id.buttonCharge));
        GridView grid = (GridView) page(main).findViewById(R.id.gridviewcharge);
        waitFor(() -> grid.getChildCount() == 6);
        return grid;
    }

    /** Taps a tier, then a channel of the dialog (0 微信支付, 1 支付宝支付). */
    private static void pay(GridView grid, int tier, int channel) {
        // The tier index is passed as both position and id, and the channel is clicked in the list
        // of the latest dialog without a view.
        grid.performItemClick(grid.getChildAt(tier), tier, tier);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, channel, channel);
    }

    @Test
    public void walletShowsTheGoldOfTheServer() throws Exception {
        MainActivity main = loginAs("13900001001", PASSWORD);
        // Gold is set after login but before the wallet opens, so the page must show the server's
        // value 1234 and not an earlier one.
        store().setGold("13900001001", 1234);
        openWallet(main);
        waitFor(() -> text(page(main), R.id.textViewLevel).equals("1234"));
        assertEquals("LV1", text(page(main), R.id.textViewLevelName));
    }

    @Test
    public void recordsListSpendingPageByPageAndPaidRecharges() throws Exception {
        String phone = "13900001002";
        registerUser(phone, PASSWORD);
        // 110 gold covers the eleven tips of 10 gold each, so every comment/comment call can
        // spend.
        store().setGold(phone, 110);
        String token = call("system/getToken").getJSONObject("data").getString("appToken");
        call("user/login", "appToken", token, "loginName", phone, "password", PASSWORD);
        for (int i = 0; i < 11; i++) {
            call("comment/comment", "appToken", token, "cid", "1", "module", "novel", "content", "好看", "gold", "10");
        }
        synchronized (store()) {
            // One 30-yuan Alipay order is created and marked paid, which yields the single
            // recharge record worth 3300 that is checked below.
            store().markPaid(store().newOrder(store().userByLoginName(phone), 30, "alipay").getString("charge_id"));
        }
        MainActivity main = openWallet(loginAs(phone, PASSWORD));

        click(page(main).findViewById(R.id.itemViewconsume));
        ListView list = (ListView) page(main).findViewById(R.id.listviewchargelist);
        // Ten records fill page 1, plus one footer. Loading more brings the eleventh record and
        // removes the footer, so the count stays 11.
        waitFor(() -> list.getAdapter().getCount() == 10 + 1);
        View row = list.getChildAt(0);
        assertEquals("打赏", text(row, R.id.textViewName));
        assertEquals("10玉佩", text(row, R.id.textViewScore));
        list.setSelection(10);
        idle();
        click(list.getChildAt(list.getChildCount() - 1));
        waitFor(() -> list.getAdapter().getCount() == 11 && list.getFooterViewsCount() == 0);

        main.onBackPressed();
        idle();
        click(page(main).findViewById(R.id.itemViewrecharge));
        ListView recharges = (ListView) page(main).findViewById(R.id.listviewchargelist);
        // The recharge list has no footer once its one record has loaded.
        waitFor(() -> recharges.getFooterViewsCount() == 0);
        assertEquals(1, recharges.getAdapter().getCount());
        assertEquals("支付宝充值30元", text(recharges.getChildAt(0), R.id.textViewName));
        assertEquals("3300玉佩", text(recharges.getChildAt(0), R.id.textViewScore));
    }

    @Test
    public void rechargeCenterOrdersAndPaysOnlyWhenTheServiceSaysPaid() throws Exception {
        MainActivity main = openWallet(loginAs("13900001003", PASSWORD));
        GridView grid = openRechargeCenter(main);
        // Tier 1 gives 3300 for 30 yuan, the rate of 100 per yuan that the tips text states.
        assertEquals("3300", text(grid.getChildAt(1), R.id.textViewVirtualMoney));
        assertEquals("售价:30元", text(grid.getChildAt(1), R.id.textViewRealMoney));
        assertTrue(text(page(main), R.id.textViewTIps).startsWith("1 1元可兑换100玉佩"));

        // Tier 1 with channel 1 (Alipay) must fail with code 6001. Tier 0 with channel 0 (WeChat)
        // is primed by answerNextPaid to report success.
        pay(grid, 1, 1);
        waitForToast("支付失败\r\n[6001]");
        WXPay.answerNextPaid();
        pay(grid, 0, 0);
        waitForToast("支付成功");
        // Both tries create orders for this user, yet neither is paid and the gold stays 0,
        // because the client's success report alone does not credit the account.
        synchronized (store()) {
            int orders = 0;
            for (JSONObject order : store().orders.values()) {
                if (order.getString("uid").equals(store().userByLoginName("13900001003").getString("uid"))) {
                    assertFalse(order.getBoolean("paid"));
                    orders++;
                }
            }
            assertEquals(2, orders);
            assertEquals(0, store().userByLoginName("13900001003").getInt("gold"));
        }
    }

    @Test
    public void agreementOpensAndTheH5PageOpensTheRechargeCenter() throws Exception {
        MainActivity main = openWallet(loginAs("13900001004", PASSWORD));
        openRechargeCenter(main);
        click(page(main).findViewById(R.id.textViewArgent));
        WebActivity web = follow(main, WebActivity.class);
        WebView webView = ((WebFragment) web.getSupportFragmentManager().findFragmentById(R.id.webfragment)).getWebView();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/agreement.html?"));

        ((WebFragment.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("mobileApp")).actionCall("88", "{}");
        idle();
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(WaitChargeActivity.class.getName(),
                web.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // The intent is launched by hand. The recharge center there loads its six tiers, and its
        // back button finishes it.
        WaitChargeActivity charge = launch(WaitChargeActivity.class, intent);
        GridView grid = (GridView) charge.findViewById(R.id.gridviewcharge);
        waitFor(() -> grid.getChildCount() == 6);
        click(charge, R.id.textViewBack);
        assertTrue(charge.isFinishing());
    }
}
