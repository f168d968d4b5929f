/*
 * stubs/server: the author workspace. A user becomes an author with its first novel; the novels are real novels of
 * the Store (readable like the seed's), their chapters published, scheduled (chapter_public_time later than now) or
 * locked. Chapter drafts, delete requests and the author home page (index/author, its followers are the user/coll
 * rows of type concern) are kept here too.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Request;

class AuthorApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("author/novel_list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject novel : novelsOf(store, authorOf(store, r.needUser()))) {
                list.put(store.novelInfo(novel));
            }
            return StubServer.ok("获取成功", list);
        });
        server.route("author/novel_edit", r -> editNovel(store, r));
        server.route("novel/type", r -> StubServer.ok("获取成功", new JSONObject().put("list", store.seed.getJSONArray("types"))));
        server.route("system/upload", r -> {
            r.needUser();
            byte[] bytes = r.files.get("file");
            if (bytes == null || bytes.length == 0) {
                throw new Refusal("请选择要上传的文件");
            }
            String src = "/files/upload/" + store.newId() + ".jpg";
            store.files.put(src, bytes);
            return StubServer.ok("上传成功", new JSONObject().put("src", src).put("src_com", server.baseUrl() + src));
        });
        server.route("author/apply_del", r -> {
            JSONObject user = r.needUser();
            ownNovel(store, user, r.get("id"));
            store.deleteRequests.add(new JSONObject().put("uid", user.getString("uid")).put("module", r.get("module"))
                    .put("id", r.get("id")).put("reason", r.get("reason")));
            return StubServer.ok("删除申请已提交，请等待审核", null);
        });
        server.route("author/novel_chapter_list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject chapter : store.chaptersOf(ownNovel(store, r.needUser(), r.get("nid")).getString("novel_id"))) {
                list.put(store.chapterItem(chapter, null).put("chapter_public_time", chapter.optLong("chapter_public_time")));
            }
            return StubServer.ok("获取成功", new JSONObject().put("replayList", list));
        });
        server.route("author/novel_chapter_lock", r -> {
            ownChapter(store, r.needUser(), r.get("cid")).put("chapter_lock", "1".equals(r.get("status")) ? 1 : 0);
            return StubServer.ok("1".equals(r.get("status")) ? "章节已锁定" : "章节已解锁", null);
        });
        server.route("author/novel_chapter_edit", r -> {
            JSONObject user = r.needUser();
            if ("GET".equals(r.method)) {
                JSONObject chapter = ownChapter(store, user, r.get("cid"));
                return StubServer.ok("获取成功", new JSONObject(chapter.toString())
                        .put("novel_name", store.novels.get(chapter.getString("novel_id")).getString("novel_name")));
            }
            return saveChapter(store, user, r);
        });
        server.route("author/novel_draft", r -> {
            JSONObject user = r.needUser();
            if ("GET".equals(r.method)) {
                JSONObject draft = store.drafts.get(r.get("did"));
                if (draft == null || !draft.getString("uid").equals(user.getString("uid"))) {
                    throw new Refusal("草稿不存在");
                }
                return StubServer.ok("获取成功", draftItem(store, draft));
            }
            ownNovel(store, user, r.get("novel_id"));
            long now = System.currentTimeMillis();
            JSONObject draft = new JSONObject().put("draft_id", store.newId()).put("uid", user.getString("uid"))
                    .put("novel_id", r.get("novel_id")).put("chapter_id", r.get("chapter_id"))
                    .put("draft_title", r.get("chapter_name")).put("draft_content", r.get("content"))
                    .put("draft_number", r.get("content").length()).put("draft_updatetime", now)
                    .put("draft_updatedate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)))
                    .put("draft_option", new JSONObject().put("postscript", r.get("chapter_postscript"))
                            .put("order", r.get("chapter_order")).put("lock", r.get("chapter_lock")).put("vid", r.get("chapter_vid")));
            store.drafts.put(draft.getString("draft_id"), draft);
            return StubServer.ok("已保存到草稿箱", null);
        });
        server.route("author/author_draft_list", r -> {
            String uid = r.needUser().getString("uid");
            JSONArray list = new JSONArray();
            for (JSONObject draft : store.drafts.values()) {
                if (draft.getString("uid").equals(uid)) {
                    list.put(draftItem(store, draft));
                }
            }
            return StubServer.ok("获取成功", new JSONObject().put("list", list));
        });
        server.route("index/author", r -> {
            JSONObject author = store.authors.get(r.get("aid"));
            if (author == null) {
                throw new Refusal("作者不存在");
            }
            JSONArray novels = new JSONArray();
            int words = 0;
            for (JSONObject novel : novelsOf(store, author)) {
                JSONObject info = store.novelInfo(novel);
                novels.put(info);
                words += info.getInt("novel_wordnumber");
            }
            return StubServer.ok("获取成功", new JSONObject().put("authorInfo", author).put("novelList", novels)
                    .put("allTWSum", String.format("%.1f", words / 10000.0)).put("fansCount", "" + BookshelfApi.collCount(store, "concern", author.getString("author_id"))));
        });
    }

    /** The author the user writes as, or null before its first novel. */
    static JSONObject authorOf(Store store, JSONObject user) {
        for (JSONObject author : store.authors.values()) {
            if (user.optString("uid").equals(author.optString("user_id"))) {
                return author;
            }
        }
        return null;
    }

    static List<JSONObject> novelsOf(Store store, JSONObject author) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject novel : store.novels.values()) {
            if (author != null && novel.optString("author_id").equals(author.optString("author_id"))) {
                list.add(novel);
            }
        }
        return list;
    }

    private static JSONObject ownNovel(Store store, JSONObject user, String id) throws Refusal {
        JSONObject novel = store.novels.get(id);
        if (novel == null || !novelsOf(store, authorOf(store, user)).contains(novel)) {
            throw new Refusal("作品不存在");
        }
        return novel;
    }

    private static JSONObject ownChapter(Store store, JSONObject user, String cid) throws Refusal {
        JSONObject chapter = store.chapters.get(cid);
        if (chapter == null) {
            throw new Refusal("章节不存在");
        }
        ownNovel(store, user, chapter.optString("novel_id"));
        return chapter;
    }

    /** A call with the fields saves the novel (or creates it when novel_id is empty); one with only nid loads it. */
    private static JSONObject editNovel(Store store, Request r) throws Exception {
        JSONObject user = r.needUser();
        if (!r.params.containsKey("novel_name")) {
            return StubServer.ok("获取成功", store.novelInfo(ownNovel(store, user, r.get("nid"))));
        }
        if (r.get("novel_name").trim().isEmpty()) {
            throw new Refusal("请填写作品名称");
        }
        if (r.get("novel_cover").isEmpty()) {
            throw new Refusal("请选择封面照片");
        }
        if (store.typeName(r.get("type_id")).isEmpty()) {
            throw new Refusal("请选择分类标签");
        }
        JSONObject novel;
        if (r.get("novel_id").isEmpty()) {
            JSONObject author = authorOf(store, user);
            if (author == null) {
                author = new JSONObject().put("author_id", store.newId()).put("user_id", user.getString("uid"))
                        .put("author_nickname", user.optString("nickName")).put("author_info", "").put("sign_id", 0)
                        .put("user_head", user.optString("profileImage"));
                store.authors.put(author.getString("author_id"), author);
            }
            novel = new JSONObject().put("novel_id", store.newId()).put("author_id", author.getString("author_id"))
                    .put("novel_author", author.getString("author_nickname")).put("novel_uptime", System.currentTimeMillis());
            store.novels.put(novel.getString("novel_id"), novel);
        } else {
            novel = ownNovel(store, user, r.get("novel_id"));
        }
        for (String key : new String[]{"novel_name", "novel_cover", "novel_process", "type_id", "novel_desc", "novel_info", "novel_tags"}) {
            novel.put(key, r.get(key));
        }
        return StubServer.ok("保存成功", store.novelInfo(novel));
    }

    /** Publishes the chapter now or at chapter_public_time ("yy-MM-dd HH:mm:ss"); no chapter_id makes a new chapter. */
    private static JSONObject saveChapter(Store store, JSONObject user, Request r) throws Exception {
        JSONObject novel = ownNovel(store, user, r.get("novel_id"));
        List<JSONObject> chapters = store.chaptersOf(novel.getString("novel_id"));
        JSONObject chapter;
        if (r.get("chapter_id").isEmpty()) {
            chapter = new JSONObject().put("chapter_id", store.newId()).put("novel_id", novel.getString("novel_id"))
                    .put("volume_name", chapters.isEmpty() ? "正文" : chapters.get(chapters.size() - 1).getString("volume_name"))
                    .put("chapter_number", chapters.size() + 1).put("price", 0).put("chapter_lock", 0);
            store.chapters.put(chapter.getString("chapter_id"), chapter);
        } else {
            chapter = ownChapter(store, user, r.get("chapter_id"));
            if (chapter.optInt("chapter_lock") == 1) {
                throw new Refusal("章节已锁定，不能修改");
            }
        }
        long now = System.currentTimeMillis();
        long time = now;
        if (!r.get("chapter_public_time").isEmpty()) {
            try {
                time = new SimpleDateFormat("yy-MM-dd HH:mm:ss").parse(r.get("chapter_public_time")).getTime();
            } catch (ParseException e) {
                throw new Refusal("发布时间不正确");
            }
        }
        chapter.put("chapter_name", r.get("chapter_name")).put("content", r.get("content"))
                .put("chapter_postscript", r.get("chapter_postscript")).put("chapter_public_time", time)
                .put("chapter_public_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)));
        novel.put("novel_uptime", now);
        return StubServer.ok(time > now ? "已定时发布" : "发布成功", null);
    }

    /** A draft as the draft box and the editor read it: its novel's fields, then the draft's own. */
    private static JSONObject draftItem(Store store, JSONObject draft) throws Exception {
        JSONObject item = store.novelInfo(store.novels.get(draft.getString("novel_id")));
        for (Iterator<String> keys = draft.keys(); keys.hasNext(); ) {
            String key = keys.next();
            item.put(key, draft.get(key));
        }
        return item;
    }
}
