/*
 * stubs/server: the wallet. Recharge tiers and tips (seed.json "recharge"), recharge orders, the recharge records
 * (orders that were paid; only a test's own Store.markPaid pays one) and the spending records (Store.spend).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Request;

class WalletApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("charge/recharge_level", r -> StubServer.ok("获取成功", new JSONObject()
                .put("ratio", store.seed.getJSONObject("recharge").getInt("ratio"))
                .put("tips", store.seed.getJSONObject("recharge").getJSONArray("tips"))
                .put("list", StubServer.page(store.rechargeTiers(), r))));
        server.route("charge/pay_order", r -> payOrder(store, r));
        server.route("charge/list", r -> {
            String uid = r.needUser().getString("uid");
            List<JSONObject> paid = new ArrayList<>();
            for (JSONObject order : store.orders.values()) {
                if (order.getBoolean("paid") && order.getString("uid").equals(uid)) {
                    paid.add(0, order);
                }
            }
            return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(new JSONArray(paid), r)));
        });
        server.route("charge/expenditure", r -> {
            List<JSONObject> spent = store.spending.get(r.needUser().getString("uid"));
            JSONArray rows = spent == null ? new JSONArray() : new JSONArray(spent);
            return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(rows, r)));
        });
    }

    private static JSONObject payOrder(Store store, Request r) throws Exception {
        JSONObject user = r.needUser();
        String payType = r.get("payType");
        if (!"wxpay".equals(payType) && !"alipay".equals(payType)) {
            throw new Refusal("不支持的支付方式");
        }
        JSONObject order = store.newOrder(user, r.getInt("fee", 0), payType);
        String param = "out_trade_no=" + order.getString("charge_id") + "&total_amount=" + order.getInt("charge_money")
                + "&subject=" + order.getInt("charge_gold") + "玉佩";
        return StubServer.ok("下单成功", new JSONObject().put("order_id", order.getString("charge_id"))
                .put("param", param).put("isSandbox", true));
    }
}
