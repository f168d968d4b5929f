/*
 * stubs/server: 我的. Daily check-ins (one per user and day) by month, levels from seed.json, the user's
 * auto-subscriptions (also turned on from the reader), profile fields and feedback.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Request;

class MineApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("user/sign_list", r -> signList(store, r));
        server.route("user/sign", r -> {
            String today = day(Calendar.getInstance());
            if (!store.checkIns(r.needUser()).add(today)) {
                throw new Refusal("今天已经签到过了");
            }
            return StubServer.ok("签到成功", null);
        });
        server.route("user/level", r -> {
            JSONObject user = r.needUser();
            JSONObject current = null;
            JSONObject next = null;
            JSONArray levels = store.seed.getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) {
                if (levels.getJSONObject(i).getString("level").equals(user.optString("level"))) {
                    current = levels.getJSONObject(i);
                    next = levels.optJSONObject(i + 1);
                }
            }
            if (current == null) {
                throw new Refusal("等级不存在");
            }
            return StubServer.ok("获取成功", new JSONObject().put("current", current).putOpt("next", next));
        });
        server.route("charge/subscribe_list", r -> {
            JSONArray all = new JSONArray();
            for (String novelId : store.autoSubscriptions(r.needUser())) {
                all.put(store.novelInfo(store.novels.get(novelId)));
            }
            return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(all, r)).put("total", all.length()));
        });
        server.route("charge/subscribe_auto", r -> {
            List<String> novels = store.autoSubscriptions(r.needUser());
            String novelId = NovelApi.novel(store, r.get("nid")).getString("novel_id");
            if ("0".equals(r.get("status"))) {
                if (!novels.remove(novelId)) {
                    throw new Refusal("该作品未开启自动订阅");
                }
                return StubServer.ok("已取消自动订阅", null);
            }
            if (!novels.contains(novelId)) {
                novels.add(novelId);
            }
            return StubServer.ok("已开启自动订阅", null);
        });
        server.route("user/setInfo", r -> {
            JSONObject user = r.needUser();
            for (String key : new String[]{"nickName", "signature", "gender", "profileImage"}) {
                user.put(key, r.get(key));
            }
            return StubServer.ok("修改成功", AccountApi.userData(user));
        });
        server.route("user/feedback", r -> {
            JSONObject feedback = new JSONObject().put("uid", r.needUser().getString("uid"));
            for (String key : new String[]{"title", "type", "desc", "Desc"}) {
                feedback.put(key, r.get(key));
            }
            store.feedback.add(feedback);
            return StubServer.ok("提交成功", null);
        });
    }

    /** The check-ins of one month ("yyyy-MM"): days as keys of list, the counts, and the run of days up to today. */
    private static JSONObject signList(Store store, Request r) throws Exception {
        Set<String> days = store.checkIns(r.needUser());
        String month = r.get("month");
        JSONObject list = new JSONObject();
        for (String day : days) {
            if (day.startsWith(month + "-")) {
                list.put("" + Integer.parseInt(day.substring(month.length() + 1)), true);
            }
        }
        Calendar calendar = Calendar.getInstance();
        if (!days.contains(day(calendar))) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        int continuous = 0;
        while (days.contains(day(calendar))) {
            continuous++;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return StubServer.ok("获取成功", new JSONObject().put("list", list).put("total", days.size())
                .put("thisMonth", list.length()).put("continuous", "" + continuous));
    }

    static String day(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
