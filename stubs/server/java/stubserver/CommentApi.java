/*
 * stubs/server: comments. A logged-in user comments on a chapter, novel or book list (a reward is a comment that
 * spends the user's gold) and replies to a comment or to a reply; every reply belongs to the thread of its comment.
 * A reply to someone else's comment or reply is a comment notice for that user; system notices come from seed.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Request;

class CommentApi {

    /** Replies a comment in the list shows at once; the rest are on its detail page. */
    private static final int SHOWN_REPLIES = 3;

    static void register(StubServer server) {
        Store store = server.store;
        server.route("comment/comment", r -> {
            JSONObject user = r.needUser();
            int gold = Math.max(0, r.getInt("gold", 0));
            JSONObject comment = newComment(store, user, r, r.get("cid"), r.get("module"), "", "");
            if (gold > 0) {
                store.spend(user, gold, r.get("module"), "打赏");
            }
            store.comments.put(comment.getString("replay_id"), comment.put("replay_gold", gold));
            return StubServer.ok(gold > 0 ? "打赏成功" : "评论成功", null);
        });
        server.route("comment/reply", r -> {
            JSONObject user = r.needUser();
            JSONObject target = comment(store, r.get("rid"));
            String root = target.optString("root").isEmpty() ? target.getString("replay_id") : target.getString("root");
            JSONObject thread = store.comments.get(root);
            JSONObject reply = newComment(store, user, r, thread.getString("cid"), thread.getString("module"),
                    target.getString("replay_id"), root);
            store.comments.put(reply.getString("replay_id"), reply);
            return StubServer.ok("回复成功", null);
        });
        server.route("comment/get_list", r -> {
            JSONArray all = new JSONArray();
            for (JSONObject comment : newestFirst(store)) {
                if (comment.optString("root").isEmpty() && comment.getString("cid").equals(r.get("cid"))
                        && comment.getString("module").equals(r.get("module"))) {
                    List<JSONObject> replies = replies(store, comment);
                    all.put(item(store, comment).put("replyCount", replies.size())
                            .put("replyList", items(store, replies.subList(0, Math.min(SHOWN_REPLIES, replies.size())))));
                }
            }
            return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(all, r)).put("total", all.length()));
        });
        server.route("comment/detail", r -> {
            JSONObject comment = comment(store, r.get("replay_id"));
            return StubServer.ok("获取成功", new JSONObject().put("comment", item(store, comment))
                    .put("replyList", items(store, replies(store, comment))));
        });
        server.route("user/msg_list", r -> {
            String uid = r.needUser().getString("uid");
            JSONArray all = new JSONArray();
            if ("system".equals(r.get("module"))) {
                all = store.seed.optJSONArray("notices");
            } else {
                for (JSONObject reply : newestFirst(store)) {
                    JSONObject target = store.comments.get(reply.optString("rid"));
                    if (target != null && target.getString("uid").equals(uid) && !reply.getString("uid").equals(uid)) {
                        all.put(new JSONObject().put("replay_id", reply.getInt("root")).put("reply", item(store, reply))
                                .put("comment", item(store, target)).put("content", content(store, reply)));
                    }
                }
            }
            return StubServer.ok("获取成功", new JSONObject().put("list", StubServer.page(all, r)).put("total", all.length()));
        });
    }

    private static JSONObject newComment(Store store, JSONObject user, Request r, String cid, String module, String rid,
                                         String root) throws Exception {
        if (r.get("content").trim().isEmpty()) {
            throw new Refusal("请输入内容");
        }
        long now = System.currentTimeMillis();
        return new JSONObject().put("replay_id", store.newId()).put("cid", cid).put("module", module)
                .put("uid", user.getString("uid")).put("rid", rid).put("root", root)
                .put("replay_content", r.get("content")).put("replay_time", now / 1000)
                .put("replay_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
    }

    private static JSONObject comment(Store store, String id) throws Refusal {
        JSONObject comment = store.comments.get(id);
        if (comment == null) {
            throw new Refusal("评论不存在");
        }
        return comment;
    }

    private static List<JSONObject> newestFirst(Store store) {
        List<JSONObject> list = new ArrayList<>(store.comments.values());
        Collections.reverse(list);
        return list;
    }

    /** The replies of a comment's thread, oldest first. */
    private static List<JSONObject> replies(Store store, JSONObject comment) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reply : store.comments.values()) {
            if (reply.optString("root").equals(comment.optString("replay_id"))) {
                list.add(reply);
            }
        }
        return list;
    }

    private static JSONArray items(Store store, List<JSONObject> comments) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject comment : comments) {
            array.put(item(store, comment));
        }
        return array;
    }

    /** A comment or reply as the reader's list (NovelCommendItem) and the messages (ReplyItem, CommentItem) read it. */
    private static JSONObject item(Store store, JSONObject comment) throws Exception {
        JSONObject user = store.users.get(comment.getString("uid"));
        JSONObject target = store.comments.get(comment.optString("rid"));
        JSONObject to = target == null ? null : store.users.get(target.getString("uid"));
        JSONObject content = content(store, comment);
        JSONObject novel = store.novels.get(content.optString("novel_id"));
        boolean isAuthor = novel != null && novel.optString("author_id").equals(user.getString("uid"));
        JSONObject item = new JSONObject().put("rid", comment.getInt("replay_id"))
                .put("replay_title", content.optString("name")).put("replay_module", comment.getString("module"))
                .put("replay_gold", comment.optInt("replay_gold")).put("user_head", user.optString("profileImage"))
                .put("isAuthor", isAuthor ? 1 : 0).put("author_id", isAuthor ? "1" : "0")
                .put("toId", to == null ? "" : to.getString("uid")).put("toName", to == null ? "" : to.optString("nickName"));
        for (String key : new String[]{"replay_id", "replay_content", "replay_time", "replay_date"}) {
            item.put(key, comment.get(key));
        }
        for (String key : new String[]{"replay_uid", "user_id", "fromId"}) {
            item.put(key, user.getString("uid"));
        }
        for (String key : new String[]{"replay_nickname", "user_nickname", "nickname", "fromName"}) {
            item.put(key, user.optString("nickName"));
        }
        return item;
    }

    /** What a comment is about (ContentItem): a chapter, a novel or a book list, found from its thread. */
    private static JSONObject content(Store store, JSONObject comment) throws Exception {
        JSONObject thread = comment.optString("root").isEmpty() ? comment : store.comments.get(comment.getString("root"));
        String cid = thread.getString("cid");
        String module = thread.getString("module");
        JSONObject chapter = "novel_chapter".equals(module) ? store.chapters.get(cid) : null;
        JSONObject novel = chapter != null ? store.novels.get(chapter.getString("novel_id"))
                : "novel".equals(module) ? store.novels.get(cid) : null;
        JSONObject content = new JSONObject().put("module", module).put("id", cid);
        if (novel != null) {
            content.put("novel_id", novel.getString("novel_id")).put("name", novel.getString("novel_name"))
                    .put("desc", chapter == null ? novel.optString("novel_desc") : chapter.getString("chapter_name"));
        }
        if (chapter != null) {
            content.put("chapter_id", cid).put("chapter_name", chapter.getString("chapter_name"));
        }
        return content;
    }
}
