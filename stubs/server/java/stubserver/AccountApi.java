/*
 * stubs/server: accounts. Tokens, login, register with a phone or mail code, find and change password, user info.
 * The SMS and mail gateway is replaced by Store.codes and Store.messageLog.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Request;

class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        Store store = server.store;
        server.route("system/getToken", r -> StubServer.ok("获取成功", new JSONObject().put("appToken", store.newToken())));
        server.route("system/getIdentifyCode", r -> sendCode(store, r));
        server.route("system/checkIdentifyCode", r -> {
            checkCode(store, r.get("module"), r.get("account"), r.get("code"));
            return StubServer.ok("验证成功", null);
        });
        server.route("user/login", r -> login(store, r));
        server.route("user/register", r -> register(store, r));
        server.route("user/findPassword", r -> {
            JSONObject user = store.userByLoginName(r.get("account"));
            if (user == null) {
                throw new Refusal("该帐号未注册");
            }
            checkCode(store, "findpsw", r.get("account"), r.get("code"));
            store.codes.remove("findpsw/" + r.get("account"));
            user.put("password", r.get("password"));
            return StubServer.ok("密码已重置", null);
        });
        server.route("user/setPassword", r -> {
            JSONObject user = r.needUser();
            if (!user.optString("password").equals(r.get("oldPassword"))) {
                throw new Refusal("原密码错误");
            }
            if (r.get("newPassword").isEmpty()) {
                throw new Refusal("新密码不能为空");
            }
            user.put("password", r.get("newPassword"));
            return StubServer.ok("密码修改成功", null);
        });
        server.route("user/getInfo", r -> StubServer.ok("获取成功", userData(r.needUser())));
    }

    private static JSONObject sendCode(Store store, Request r) throws Exception {
        String account = r.get("account");
        String module = r.get("module");
        boolean mail = "email".equals(r.get("type"));
        if (mail ? !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !account.matches("\\d{11}")) {
            throw new Refusal(mail ? "请输入正确的邮箱" : "请输入正确的手机号");
        }
        boolean known = store.userByLoginName(account) != null;
        if ("register".equals(module) && known) {
            throw new Refusal("该帐号已注册");
        }
        if ("findpsw".equals(module) && !known) {
            throw new Refusal("该帐号未注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.codes.put(module + "/" + account, code);
        store.messageLog.add(account + ": 您的验证码是" + code);
        return StubServer.ok("验证码已发送", null);
    }

    private static void checkCode(Store store, String module, String account, String code) throws Refusal {
        String sent = store.codes.get(module + "/" + account);
        if (sent == null || !sent.equals(code)) {
            throw new Refusal("验证码错误");
        }
    }

    private static JSONObject login(Store store, Request r) throws Exception {
        if (!store.tokens.containsKey(r.token())) {
            throw new Refusal("令牌无效，请重新登录");
        }
        JSONObject user = store.userByLoginName(r.get("loginName"));
        if (user == null) {
            throw new Refusal("用户不存在");
        }
        if (!user.optString("password").equals(r.get("password"))) {
            throw new Refusal("密码错误");
        }
        store.tokens.put(r.token(), user.getString("uid"));
        return StubServer.ok("登录成功", userData(user));
    }

    private static JSONObject register(Store store, Request r) throws Exception {
        String name = r.get("regName");
        if (store.userByLoginName(name) != null) {
            throw new Refusal("该帐号已注册");
        }
        if (r.get("password").isEmpty()) {
            throw new Refusal("密码不能为空");
        }
        checkCode(store, "register", name, r.get("identifyCode"));
        store.codes.remove("register/" + name);
        JSONObject user = new JSONObject()
                .put("uid", store.newId())
                .put("mobile", "email".equals(r.get("regType")) ? "" : name)
                .put("email", "email".equals(r.get("regType")) ? name : "")
                .put("password", r.get("password"))
                .put("nickName", r.get("nickName"))
                .put("gender", r.get("gender"))
                .put("signature", "")
                .put("profileImage", "")
                .put("gold", 0)
                .put("ticket", 0)
                .put("level", "LV1");
        store.users.put(user.getString("uid"), user);
        return StubServer.ok("注册成功", null);
    }

    /** What the app reads of a user (UserLoginResponser, FmMyWaltFragment). */
    static JSONObject userData(JSONObject user) throws JSONException {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"uid", "mobile", "email", "nickName", "gender", "signature", "profileImage",
                "gold", "ticket", "level"}) {
            data.put(key, user.opt(key));
        }
        return data;
    }
}
