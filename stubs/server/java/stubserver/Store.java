/*
 * stubs/server: the replacement backend's state. Novels, volumes, chapters, authors and types come from seed.json; users,
 * tokens, codes, history and everything else are made by the calls themselves. All access holds the store's lock.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class Store {

    public final JSONObject seed;
    /** uid -> user */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** token -> uid ("" while no user is bound) */
    public final Map<String, String> tokens = new HashMap<>();
    /** "module/account" -> the last code sent; the SMS and mail gateway is this map and the log below */
    public final Map<String, String> codes = new HashMap<>();
    public final List<String> messageLog = new ArrayList<>();
    /** novel id -> novel (seed fields; its chapters are in chapters) */
    public final Map<String, JSONObject> novels = new LinkedHashMap<>();
    /** chapter id -> chapter, with novel_id and volume_name filled in */
    public final Map<String, JSONObject> chapters = new LinkedHashMap<>();
    /** uid -> chapter ids the user has subscribed (paid for) */
    public final Map<String, List<String>> subscribed = new HashMap<>();
    /** uid -> reading history rows, newest first */
    public final Map<String, JSONArray> history = new HashMap<>();
    /** replay id -> comment or reply (cid, module, uid; a reply's rid is what it answers, root its comment) */
    public final Map<String, JSONObject> comments = new LinkedHashMap<>();
    /** uid -> what the user collected, newest first: {hid, type ("coll" novel, "book" book list, ...), cid} */
    public final Map<String, List<JSONObject>> collections = new HashMap<>();
    /** "/files/..." -> bytes of an uploaded file (and of the seed's covers, data/files) */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The server's own address, for the full URLs of the files it serves. */
    public String baseUrl = "";
    /** uid -> days checked in ("yyyy-MM-dd") */
    public final Map<String, Set<String>> checkIns = new HashMap<>();
    /** uid -> ids of the novels with auto-subscription on (charge/subscribe_auto, from 我的 and the reader) */
    public final Map<String, List<String>> autoSubscribed = new HashMap<>();
    /** feedback sent with user/feedback */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** order id -> recharge order (charge/pay_order); unpaid until markPaid */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** uid -> what the user spent (spend), newest first */
    public final Map<String, List<JSONObject>> spending = new HashMap<>();
    /** author_id -> author (seed authors; a user becomes one with its first novel, user_id set) */
    public final Map<String, JSONObject> authors = new LinkedHashMap<>();
    /** draft_id -> a chapter draft of an author's novel (uid, novel_id, draft_title, draft_content, draft_option) */
    public final Map<String, JSONObject> drafts = new LinkedHashMap<>();
    /** delete requests sent with author/apply_del (uid, module, id, reason) */
    public final List<JSONObject> deleteRequests = new ArrayList<>();
    /** uid -> the user's bookmarks, newest first (mark_id, novel_id, chapter_id, mark_percentage, mark_position) */
    public final Map<String, List<JSONObject>> bookmarks = new HashMap<>();
    /** uid -> reports sent with system/feedback (type, cid, title: the chosen report types) */
    public final Map<String, List<JSONObject>> reports = new HashMap<>();

    private int nextId = 1000;

    Store() throws IOException, JSONException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
        }
        JSONArray authorArray = seed.getJSONArray("authors");
        for (int a = 0; a < authorArray.length(); a++) {
            authors.put(authorArray.getJSONObject(a).getString("author_id"), authorArray.getJSONObject(a));
        }
        JSONArray bookLists = seed.getJSONArray("booklists");
        for (int b = 0; b < bookLists.length(); b++) {
            seedFile(bookLists.getJSONObject(b).getString("period_cover"));
        }
        JSONArray novelArray = seed.getJSONArray("novels");
        for (int n = 0; n < novelArray.length(); n++) {
            JSONObject novel = novelArray.getJSONObject(n);
            novels.put(novel.getString("novel_id"), novel);
            seedFile(novel.getString("novel_cover"));
            JSONArray volumes = novel.optJSONArray("volumes");
            int number = 0;
            for (int v = 0; volumes != null && v < volumes.length(); v++) {
                JSONObject volume = volumes.getJSONObject(v);
                JSONArray list = volume.getJSONArray("chapters");
                for (int c = 0; c < list.length(); c++) {
                    JSONObject chapter = list.getJSONObject(c);
                    chapter.put("novel_id", novel.getString("novel_id"));
                    chapter.put("volume_name", volume.getString("volume_name"));
                    chapter.put("chapter_number", ++number);
                    chapters.put(chapter.getString("chapter_id"), chapter);
                }
            }
        }
    }

    private void seedFile(String path) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream(path.substring(1))) {
            files.put(path, StubServer.readAll(in));
        }
    }

    /** A file's full URL: the server's own files are kept under a path. */
    public String url(String path) {
        return path.startsWith("/") ? baseUrl + path : path;
    }

    public synchronized String newId() {
        return "" + (++nextId);
    }

    public String newToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, "");
        return token;
    }

    public JSONObject userOfToken(String token) {
        String uid = tokens.get(token);
        return uid == null || uid.isEmpty() ? null : users.get(uid);
    }

    public JSONObject userByLoginName(String name) {
        for (JSONObject user : users.values()) {
            if (name.equals(user.optString("mobile")) || name.equals(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    /** The code last sent for this module and account (what the user reads from the SMS or mail). */
    public synchronized String lastCode(String module, String account) {
        return codes.get(module + "/" + account);
    }

    /** Gives a user gold, as a test's own call (nothing in the server grants gold). */
    public synchronized void setGold(String loginName, int gold) throws JSONException {
        userByLoginName(loginName).put("gold", gold);
    }

    public Set<String> checkIns(JSONObject user) {
        return checkIns.computeIfAbsent(user.optString("uid"), uid -> new TreeSet<>());
    }

    public List<String> autoSubscriptions(JSONObject user) {
        return autoSubscribed.computeIfAbsent(user.optString("uid"), uid -> new ArrayList<>());
    }

    /**
     * The one place where a user spends gold (chapter subscriptions, rewards): takes it from the user and records it
     * for charge/expenditure. Refuses when the user has too little.
     */
    public synchronized JSONObject spend(JSONObject user, int gold, String module, String title) throws Exception {
        if (user.optInt("gold") < gold) {
            throw new StubServer.Refusal("余额不足，请充值");
        }
        user.put("gold", user.optInt("gold") - gold);
        long now = System.currentTimeMillis();
        JSONObject row = new JSONObject().put("log_id", Integer.parseInt(newId())).put("log_title", title)
                .put("log_module", module).put("log_time", now / 1000).put("log_number", gold)
                .put("log_unit", "玉佩").put("log_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
        spending.computeIfAbsent(user.getString("uid"), k -> new ArrayList<>()).add(0, row);
        return row;
    }

    /** The recharge tiers of seed.json: each gives money * ratio gold plus its reward. */
    public JSONArray rechargeTiers() throws JSONException {
        JSONObject recharge = seed.getJSONObject("recharge");
        JSONArray tiers = new JSONArray();
        for (int i = 0; i < recharge.getJSONArray("list").length(); i++) {
            JSONObject tier = new JSONObject(recharge.getJSONArray("list").getJSONObject(i).toString());
            tiers.put(tier.put("gold", tier.getInt("money") * recharge.getInt("ratio") + tier.getInt("reward")));
        }
        return tiers;
    }

    /** A new unpaid recharge order of this user for the tier of this money. */
    public synchronized JSONObject newOrder(JSONObject user, int money, String payType) throws Exception {
        JSONArray tiers = rechargeTiers();
        for (int i = 0; i < tiers.length(); i++) {
            JSONObject tier = tiers.getJSONObject(i);
            if (tier.getInt("money") == money) {
                JSONObject order = new JSONObject().put("charge_id", newId()).put("uid", user.getString("uid"))
                        .put("charge_money", tier.getInt("realMoney")).put("charge_gold", tier.getInt("gold"))
                        .put("charge_source", payType).put("charge_addtime", System.currentTimeMillis() / 1000)
                        .put("paid", false)
                        .put("title", ("wxpay".equals(payType) ? "微信" : "支付宝") + "充值" + tier.getInt("realMoney") + "元");
                orders.put(order.getString("charge_id"), order);
                return order;
            }
        }
        throw new StubServer.Refusal("充值金额有误");
    }

    /**
     * Marks an order paid and gives its user the gold, as the payment service's notice would. Nothing in the server
     * or the app calls this: only a test's own call pays an order.
     */
    public synchronized void markPaid(String orderId) throws JSONException {
        JSONObject order = orders.get(orderId);
        if (!order.getBoolean("paid")) {
            order.put("paid", true).put("charge_paydate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            JSONObject user = users.get(order.getString("uid"));
            user.put("gold", user.optInt("gold") + order.getInt("charge_gold"));
        }
    }

    public List<JSONObject> collectionsOf(String uid) {
        return collections.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    public List<JSONObject> chaptersOf(String novelId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject chapter : chapters.values()) {
            if (chapter.optString("novel_id").equals(novelId)) {
                list.add(chapter);
            }
        }
        return list;
    }

    /** The chapters readers see: a chapter scheduled for later shows from its publishing time on. */
    public List<JSONObject> publishedChaptersOf(String novelId) {
        List<JSONObject> list = chaptersOf(novelId);
        list.removeIf(Store::isScheduled);
        return list;
    }

    public static boolean isScheduled(JSONObject chapter) {
        return chapter.optLong("chapter_public_time") > System.currentTimeMillis();
    }

    public boolean isLockedFor(JSONObject chapter, JSONObject user) {
        if (chapter.optInt("price") <= 0) {
            return false;
        }
        List<String> bought = user == null ? null : subscribed.get(user.optString("uid"));
        return bought == null || !bought.contains(chapter.optString("chapter_id"));
    }

    /** The fields a novel shows in lists and on its page (BookItem keys); a chapter scheduled for later counts nowhere. */
    public JSONObject novelInfo(JSONObject novel) throws JSONException {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"novel_id", "novel_name", "novel_author", "author_id", "novel_info",
                "novel_desc", "type_id", "novel_process"}) {
            info.put(key, novel.opt(key));
        }
        info.put("novel_cover", url(novel.optString("novel_cover")));
        info.put("type_name", typeName(novel.optString("type_id")));
        String process = novel.optString("novel_process");
        info.put("novel_process_text", "2".equals(process) ? "已完结" : "3".equals(process) ? "已断更" : "连载中");
        int words = 0;
        JSONObject last = null;
        for (JSONObject chapter : publishedChaptersOf(novel.optString("novel_id"))) {
            words += chapter.optString("content").length();
            last = chapter;
        }
        info.put("novel_wordnumber", words);
        info.put("novel_KTnumber", String.format("%.1f", words / 10000.0));
        long uptime = novel.optLong("novel_uptime");
        info.put("novel_uptime", uptime);
        info.put("novel_update", new SimpleDateFormat("yyyy-MM-dd").format(new Date(uptime)));
        info.put("chapter_id", last == null ? "" : last.optString("chapter_id"));
        info.put("chapter_name", last == null ? "" : last.optString("chapter_name"));
        return info;
    }

    public String typeName(String typeId) {
        JSONArray types = seed.optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.optJSONObject(i).optString("type_id").equals(typeId)) {
                return types.optJSONObject(i).optString("type_name");
            }
        }
        return "";
    }

    /** A chapter as the chapter lists show it. */
    public JSONObject chapterItem(JSONObject chapter, JSONObject user) throws JSONException {
        return new JSONObject()
                .put("chapter_id", chapter.optString("chapter_id"))
                .put("chapter_name", chapter.optString("chapter_name"))
                .put("chapter_number", chapter.optInt("chapter_number"))
                .put("chapter_lock", chapter.optInt("chapter_lock"))
                .put("volume_name", chapter.optString("volume_name"))
                .put("chapter_public_date", chapter.optString("chapter_public_date"))
                .put("chapter_ispay", isLockedFor(chapter, user) ? 1 : 0);
    }
}
