/*
 * stubs/server: novels. Book info, chapter lists and chapter text; a paid chapter stays locked (no text, its
 * subscribe options instead) until the reader's user has subscribed it. Reading with a user's token records history.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Request;

class NovelApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("novel/info", r -> {
            JSONObject novel = novel(store, r.get("id"));
            JSONArray chapters = new JSONArray();
            for (JSONObject chapter : store.publishedChaptersOf(novel.getString("novel_id"))) {
                chapters.put(store.chapterItem(chapter, r.user()));
            }
            return StubServer.ok("获取成功", new JSONObject().put("info", store.novelInfo(novel)).put("chapterList", chapters));
        });
        server.route("novel/chapter_list", r -> {
            List<JSONObject> chapters = store.publishedChaptersOf(novel(store, r.get("id")).getString("novel_id"));
            if ("desc".equals(r.get("order"))) {
                Collections.reverse(chapters);
            }
            JSONArray all = new JSONArray();
            for (JSONObject chapter : chapters) {
                all.put(store.chapterItem(chapter, r.user()));
            }
            return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(all, r)).put("total", all.length()));
        });
        server.route("novel/read", r -> read(store, r));
    }

    static JSONObject novel(Store store, String id) throws Refusal {
        JSONObject novel = store.novels.get(id);
        if (novel == null) {
            throw new Refusal("作品不存在");
        }
        return novel;
    }

    private static JSONObject read(Store store, Request r) throws Exception {
        JSONObject chapter = store.chapters.get(r.get("cid"));
        if (chapter == null || Store.isScheduled(chapter)) {
            throw new Refusal("章节不存在");
        }
        JSONObject user = r.user();
        JSONObject novel = store.novels.get(chapter.getString("novel_id"));
        boolean locked = store.isLockedFor(chapter, user);
        int price = chapter.optInt("price");
        JSONArray subscribe = new JSONArray();
        if (locked) {
            subscribe.put(new JSONObject().put("title", "订阅本章").put("desc", "本章 " + price + " 阅读币")
                    .put("type", "single").put("number", 1).put("kPrice", price).put("chapterCount", 1).put("fee", price));
        }
        JSONObject info = new JSONObject()
                .put("chapter_id", chapter.getInt("chapter_id"))
                .put("chapter_name", chapter.getString("chapter_name"))
                .put("novel_id", novel.getString("novel_id"))
                .put("novel_name", novel.getString("novel_name"))
                .put("chapter_ispay", price > 0 ? 1 : 0)
                .put("chapter_content", locked ? "" : chapter.getString("content"))
                .put("mygold", user == null ? "0" : user.optString("gold", "0"))
                .put("subscribe", subscribe);
        if (user != null) {
            recordHistory(store, user, novel, chapter);
        }
        return StubServer.ok("获取成功", new JSONObject().put("info", info));
    }

    private static void recordHistory(Store store, JSONObject user, JSONObject novel, JSONObject chapter) throws Exception {
        JSONArray old = store.history.get(user.getString("uid"));
        JSONArray rows = new JSONArray();
        JSONObject row = store.novelInfo(novel);
        row.put("hid", store.newId()).put("chapter_id", chapter.getString("chapter_id"))
                .put("chapter_name", chapter.getString("chapter_name")).put("read_time", System.currentTimeMillis());
        rows.put(row);
        for (int i = 0; old != null && i < old.length(); i++) {
            if (!old.getJSONObject(i).getString("novel_id").equals(novel.getString("novel_id"))) {
                rows.put(old.getJSONObject(i));
            }
        }
        store.history.put(user.getString("uid"), rows);
    }
}
