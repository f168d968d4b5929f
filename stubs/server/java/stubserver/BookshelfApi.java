/*
 * stubs/server: the bookshelf. Collections (novels "coll", book lists "book", or any other type a caller names) kept
 * per user, reading history (recorded by NovelApi's novel/read), hot words and the novel search.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Request;

class BookshelfApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("user/coll_list", r -> collList(store, r));
        server.route("user/coll", r -> coll(store, r));
        server.route("user/getHistory", r -> {
            JSONArray rows = store.history.get(r.needUser().getString("uid"));
            rows = rows == null ? new JSONArray() : rows;
            return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(rows, r)).put("total", rows.length()));
        });
        server.route("user/delHistory", r -> {
            JSONArray rows = store.history.get(r.needUser().getString("uid"));
            for (int i = 0; rows != null && i < rows.length(); i++) {
                if (rows.getJSONObject(i).optString("hid").equals(r.get("hid"))) {
                    rows.remove(i);
                    return StubServer.ok("删除成功", null);
                }
            }
            throw new Refusal("记录不存在");
        });
        server.route("novel/search_hot", r -> {
            List<JSONObject> novels = new ArrayList<>(store.novels.values());
            novels.sort((a, b) -> collCount(store, "coll", b.optString("novel_id")) - collCount(store, "coll", a.optString("novel_id")));
            JSONArray words = new JSONArray();
            for (JSONObject novel : novels) {
                words.put(novel.getString("novel_name"));
            }
            return StubServer.ok("获取成功", new JSONObject().put("replayList", words));
        });
        server.route("novel/search", r -> search(store, r));
    }

    private static JSONObject collList(Store store, Request r) throws Exception {
        String uid = r.needUser().getString("uid");
        String type = r.get("type");
        JSONArray all = new JSONArray();
        for (JSONObject row : store.collectionsOf(uid)) {
            if (!row.getString("type").equals(type)) {
                continue;
            }
            if ("book".equals(type)) {
                JSONObject list = bookList(store, row.getString("cid"));
                all.put(new JSONObject().put("period_id", list.get("period_id")).put("period_name", list.get("period_name"))
                        .put("period_cover", store.url(list.optString("period_cover"))).put("period_author_name", list.optString("period_author_name"))
                        .put("novelCount", list.getJSONArray("novels").length()).put("collCount", collCount(store, "book", row.getString("cid"))));
            } else {
                JSONObject info = store.novelInfo(NovelApi.novel(store, row.getString("cid")));
                all.put(info.put("hid", row.get("hid")).put("read", readLast(store, uid, info) ? 1 : 0));
            }
        }
        return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(all, r)).put("total", all.length()));
    }

    /** status 1 collects cid under type (novels when no type is sent), status 0 deletes it. */
    private static JSONObject coll(Store store, Request r) throws Exception {
        List<JSONObject> rows = store.collectionsOf(r.needUser().getString("uid"));
        String type = r.get("type").isEmpty() ? "coll" : r.get("type");
        String cid = r.get("cid");
        JSONObject row = null;
        for (JSONObject each : rows) {
            if (each.getString("type").equals(type) && each.getString("cid").equals(cid)) {
                row = each;
            }
        }
        if ("0".equals(r.get("status"))) {
            if (row == null) {
                throw new Refusal("未收藏");
            }
            rows.remove(row);
            return StubServer.ok("已取消收藏", null);
        }
        if ("coll".equals(type)) {
            NovelApi.novel(store, cid);
        } else if ("book".equals(type)) {
            bookList(store, cid);
        } else if ("concern".equals(type) && !store.authors.containsKey(cid)) {
            throw new Refusal("作者不存在");
        }
        if (row == null) {
            rows.add(0, new JSONObject().put("hid", store.newId()).put("type", type).put("cid", cid));
        }
        return StubServer.ok("coll".equals(type) ? "已加入书架" : "concern".equals(type) ? "关注成功" : "收藏成功", null);
    }

    private static JSONObject search(Store store, Request r) throws Exception {
        String keyword = r.get("keyword");
        JSONArray all = new JSONArray();
        for (JSONObject novel : store.novels.values()) {
            if (novel.getString("novel_name").contains(keyword) || novel.getString("novel_author").contains(keyword)) {
                all.put(store.novelInfo(novel));
            }
        }
        JSONObject author = null; // no author object when no author's name is the keyword
        for (JSONObject each : store.authors.values()) {
            if (each.optString("author_nickname").equals(keyword)) {
                author = each;
            }
        }
        return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(all, r)).put("total", all.length()).put("author", author));
    }

    private static JSONObject bookList(Store store, String id) throws Refusal {
        JSONArray lists = store.seed.optJSONArray("booklists");
        for (int i = 0; lists != null && i < lists.length(); i++) {
            if (lists.optJSONObject(i).optString("period_id").equals(id)) {
                return lists.optJSONObject(i);
            }
        }
        throw new Refusal("书单不存在");
    }

    /** How many users collected cid under type. */
    static int collCount(Store store, String type, String cid) {
        int count = 0;
        for (List<JSONObject> rows : store.collections.values()) {
            for (JSONObject row : rows) {
                if (row.optString("type").equals(type) && row.optString("cid").equals(cid)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Whether the user's last read chapter of this novel is its newest one. */
    private static boolean readLast(Store store, String uid, JSONObject info) throws JSONException {
        JSONArray rows = store.history.get(uid);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("novel_id").equals(info.getString("novel_id"))) {
                return row.getString("chapter_id").equals(info.getString("chapter_id"));
            }
        }
        return false;
    }
}
