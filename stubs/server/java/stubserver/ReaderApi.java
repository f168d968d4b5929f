/*
 * stubs/server: the reader's side screens. A user's bookmarks of a novel (chapter and place read), reward tiers
 * (seed.json "reward_levels") with the user's gold, a paid chapter's subscription (spends the chapter's price through
 * Store.spend, then the chapter reads unlocked for that user), report types (seed.json "report_types") and reports.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Refusal;

class ReaderApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("novel/chapter_addmark", r -> {
            JSONObject user = r.needUser();
            JSONObject chapter = store.chapters.get(r.get("cid"));
            if (chapter == null || !chapter.getString("novel_id").equals(r.get("nid"))) {
                throw new Refusal("章节不存在");
            }
            float percentage = Float.parseFloat(r.get("percentage"));
            marks(store, user).add(0, new JSONObject().put("mark_id", store.newId())
                    .put("chapter_id", r.get("cid")).put("novel_id", r.get("nid"))
                    .put("mark_percentage", r.get("percentage")).put("mark_position", Math.round(percentage * 100)));
            return StubServer.ok("添加书签成功", null);
        });
        server.route("novel/chapter_mark", r -> {
            JSONObject user = r.needUser();
            JSONArray all = new JSONArray();
            for (JSONObject mark : marks(store, user)) {
                if (mark.getString("novel_id").equals(r.get("id"))) {
                    JSONObject item = store.chapterItem(store.chapters.get(mark.getString("chapter_id")), user);
                    for (String key : new String[]{"mark_id", "mark_percentage", "mark_position"}) {
                        item.put(key, mark.get(key));
                    }
                    all.put(item);
                }
            }
            return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(all, r)).put("total", all.length()));
        });
        server.route("novel/reward_level", r -> StubServer.ok("获取成功", new JSONObject()
                .put("list", store.seed.getJSONArray("reward_levels")).put("mygold", r.needUser().optString("gold", "0"))));
        server.route("charge/subscribe", r -> {
            JSONObject user = r.needUser();
            JSONObject chapter = store.chapters.get(r.get("chapterId"));
            if (chapter == null || !chapter.getString("novel_id").equals(r.get("novelId"))) {
                throw new Refusal("章节不存在");
            }
            if (r.getInt("fee", -1) != chapter.optInt("price")) {
                throw new Refusal("章节价格已变动");
            }
            if (!store.isLockedFor(chapter, user)) {
                throw new Refusal("该章节已订阅");
            }
            String novelName = store.novels.get(chapter.getString("novel_id")).getString("novel_name");
            store.spend(user, chapter.optInt("price"), "novel_chapter", "订阅《" + novelName + "》" + chapter.getString("chapter_name"));
            store.subscribed.computeIfAbsent(user.getString("uid"), k -> new ArrayList<>()).add(chapter.getString("chapter_id"));
            return StubServer.ok("订阅成功", null);
        });
        server.route("system/feedback_type", r -> StubServer.ok("获取成功",
                new JSONObject().put("list", store.seed.getJSONArray("report_types"))));
        server.route("system/feedback", r -> {
            JSONObject user = r.needUser();
            if (r.get("title").isEmpty()) {
                throw new Refusal("请选择举报类型");
            }
            store.reports.computeIfAbsent(user.getString("uid"), k -> new ArrayList<>())
                    .add(new JSONObject().put("type", r.get("type")).put("cid", r.get("cid")).put("title", r.get("title")));
            return StubServer.ok("举报成功", null);
        });
    }

    private static List<JSONObject> marks(Store store, JSONObject user) throws Exception {
        return store.bookmarks.computeIfAbsent(user.getString("uid"), k -> new ArrayList<>());
    }
}
