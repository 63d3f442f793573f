/*
 * Stand-in for the app's HTTP API and CDN: the dynamic part of ApiStandIn. It answers from the data
 * files in <data>/api and keeps what the app sends in memory for the server's life.
 *  - Catalogue: GET sync.example/api/base/paintly/init -> {resourceUrl,
 *    resourceTimestamp}; the gzip it points to holds BaseResponse<ServerBean> of catalogue.json.
 *    GET .../paintly/resource?latestTimestamp=T -> the patches.json items newer than T (handle 1 add,
 *    2 update, 3 delete, 4 replace), or, for T older than catalogue.json, the whole catalogue as it
 *    stands after every patch, each item with handle 1. GET content.example/api/material/place/update
 *    -> the newbie.json pictures.
 *  - Best-week votes: PUT api.example/apisvr[/limit]/api/material/vote?templateId=&weekId= counts one
 *    vote per Authorization value; GET of the same path with weekId answers the counts of the
 *    bestweek.json candidates, ranked.
 *  - Likes and comments: POST <any host>/.../subject/paintly.upvote.add and .../get.subject.info.
 *  - Cloud save: https://db.example/api/db, body {type save|readone|login, uid, cid, data, #auth}; data
 *    travels as Base64 with "/"->"|", "+"->"_", "="->"@" (the app's ServerUtil encoding).
 *  - Reference id: GET api.example/apisvr/api/core/security.
 * JSON envelopes are BaseResponse {"code":"6000","msg":"ok","data":...}.
 */
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

final class ApiState {

    private static final String[] LISTS = {"template", "language", "relation", "category"};
    private static final String PACKAGE = "sync.example/api/base/paintly/package/";

    private final File api;
    private final String reference = UUID.randomUUID().toString();
    // "<board>|<weekId>" -> templateId -> voters
    private final Map<String, Map<String, Set<String>>> votes = new HashMap<>();
    // module_id -> device ids that like it
    private final Map<String, Set<String>> likes = new HashMap<>();
    // account ("cid:<n>" or "uid:<id>") -> records by key ("history_<name>", "user")
    private final Map<String, JsonObject> cloud = new HashMap<>();
    // "<pt>:<openid>" -> cid
    private final Map<String, Integer> accounts = new HashMap<>();

    ApiState(File api) {
        this.api = api;
    }

    synchronized ApiStandIn.Answer handle(ApiStandIn.Call c, String at) throws IOException {
        JsonObject bean = new JsonObject();
        switch (at) {
            case "sync.example/api/base/paintly/init":
                long stamp = stamp(read("catalogue.json").getAsJsonObject());
                bean.addProperty("resourceUrl", "http://" + PACKAGE + stamp + ".json.gz");
                bean.addProperty("resourceTimestamp", stamp);
                return envelope("6000", "ok", bean);
            case "sync.example/api/base/paintly/resource":
                return envelope("6000", "ok", patch(number(c.url.queryParameter("latestTimestamp"))));
            case "content.example/api/material/place/update":
                return envelope("6000", "ok", newbie());
            case "api.example/apisvr/api/core/security":
                bean.addProperty("value", reference);
                return envelope("6000", "ok", bean);
            case "api.example/apisvr/api/material/vote":
                return vote(c, "week");
            case "api.example/apisvr/limit/api/material/vote":
                return vote(c, "limit");
            case "db.example/api/db":
                return cloud(json(c.body).getAsJsonObject());
            default:
                break;
        }
        JsonObject snapshot = at.startsWith(PACKAGE) ? read("catalogue.json").getAsJsonObject() : null;
        if (snapshot != null && at.equals(PACKAGE + stamp(snapshot) + ".json.gz")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(envelope("6000", "ok", snapshot).body);
            }
            return new ApiStandIn.Answer(200, "application/octet-stream", bytes.toByteArray());
        }
        if (at.endsWith("/subject/get.subject.info") || at.endsWith("/subject/paintly.upvote.add")) {
            return subject(json(c.body).getAsJsonObject(), at.endsWith("upvote.add"));
        }
        return null;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(ApiStandIn.fill(new String(Files.readAllBytes(new File(api, name).toPath()),
                StandardCharsets.UTF_8)));
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static long stamp(JsonObject bean) {
        return bean.get("latestTimestamp").getAsLong();
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String key(JsonObject item) {
        return item.has("name") ? item.get("name").getAsString() : item.get("id").getAsString();
    }

    private JsonObject patch(long since) throws IOException {
        JsonObject snapshot = read("catalogue.json").getAsJsonObject();
        JsonArray patches = read("patches.json").getAsJsonArray();
        boolean whole = since < stamp(snapshot);
        long latest = Math.max(since, stamp(snapshot));
        JsonObject out = new JsonObject();
        for (String list : LISTS) {
            Map<String, JsonObject> items = new LinkedHashMap<>();
            if (whole) {
                snapshot.getAsJsonArray(list).forEach(item -> items.put(key(item.getAsJsonObject()), item.getAsJsonObject()));
            }
            JsonArray changes = new JsonArray();
            for (JsonElement one : patches) {
                latest = Math.max(latest, stamp(one.getAsJsonObject()));
                if (stamp(one.getAsJsonObject()) > since && one.getAsJsonObject().has(list)) {
                    for (JsonElement item : one.getAsJsonObject().getAsJsonArray(list)) {
                        changes.add(item);
                        if (item.getAsJsonObject().get("handle").getAsInt() == 3) {
                            items.remove(key(item.getAsJsonObject()));
                        } else {
                            items.put(key(item.getAsJsonObject()), item.getAsJsonObject());
                        }
                    }
                }
            }
            if (whole) {
                changes = new JsonArray();
                for (JsonObject item : items.values()) {
                    JsonObject copy = item.deepCopy();
                    copy.addProperty("handle", 1);
                    changes.add(copy);
                }
            }
            out.add(list, changes);
        }
        out.addProperty("latestTimestamp", latest);
        return out;
    }

    private Map<String, JsonObject> templates() throws IOException {
        Map<String, JsonObject> byName = new LinkedHashMap<>();
        patch(0).getAsJsonArray("template").forEach(item -> byName.put(key(item.getAsJsonObject()), item.getAsJsonObject()));
        return byName;
    }

    private JsonArray newbie() throws IOException {
        Map<String, JsonObject> templates = templates();
        JsonArray out = new JsonArray();
        for (JsonElement pick : read("newbie.json").getAsJsonArray()) {
            JsonObject template = templates.get(pick.getAsJsonObject().get("name").getAsString());
            if (template != null) {
                template.remove("handle");
                template.add("sequence", pick.getAsJsonObject().get("sequence"));
                out.add(template);
            }
        }
        return out;
    }

    private ApiStandIn.Answer vote(ApiStandIn.Call c, String board) throws IOException {
        String week = c.url.queryParameter("weekId");
        if (week == null || week.isEmpty()) {
            return envelope("6001", "weekId missing", null);
        }
        Map<String, Set<String>> counts = votes.computeIfAbsent(board + "|" + week, k -> new HashMap<>());
        JsonObject bean = new JsonObject();
        if ("PUT".equals(c.method)) {
            long templateId = number(c.url.queryParameter("templateId"));
            Set<String> voters = counts.computeIfAbsent(String.valueOf(templateId), k -> new HashSet<>());
            if (!voters.add(c.headers.getOrDefault("authorization", ""))) {
                return envelope("6002", "already voted", null);
            }
            bean.addProperty("templateId", templateId);
            bean.addProperty("likeNum", voters.size());
            return envelope("6000", "ok", bean);
        }
        Map<String, JsonObject> templates = templates();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement name : read("bestweek.json").getAsJsonObject().getAsJsonArray("templates")) {
            JsonObject template = templates.get(name.getAsString());
            if (template != null) {
                JsonObject row = new JsonObject();
                row.add("imgInfo", template);
                row.addProperty("likeNum", counts.getOrDefault(template.get("id").getAsString(), new HashSet<>()).size());
                row.add("coverUrl", template.get("thumbnailUrl"));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.get("likeNum").getAsInt() - a.get("likeNum").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            row.addProperty("rank", list.size() + 1);
            list.add(row);
        }
        Set<String> users = new HashSet<>();
        counts.values().forEach(users::addAll);
        bean.addProperty("weekId", week);
        bean.addProperty("userNum", users.size());
        bean.add("list", list);
        return envelope("6000", "ok", bean);
    }

    private ApiStandIn.Answer subject(JsonObject request, boolean upvote) throws IOException {
        String module = request.get("module_id").getAsString();
        Set<String> fans = likes.computeIfAbsent(module, k -> new HashSet<>());
        JsonObject bean = new JsonObject();
        bean.add("comments_info", new JsonArray());
        if (upvote) {
            String device = request.has("device_id") ? request.get("device_id").getAsString() : "";
            if (request.get("type").getAsInt() == 1) {
                fans.add(device);
            } else {
                fans.remove(device);
            }
        } else if (read("comments.json").getAsJsonObject().has(module)) {
            bean.add("comments_info", read("comments.json").getAsJsonObject().get(module));
        }
        JsonObject info = new JsonObject();
        info.addProperty("detail_url", "http://community.example/#/topic/6?module_id=" + module);
        info.addProperty("upvote_num", fans.size());
        bean.add("subject_info", info);
        return ApiStandIn.text(200, "application/json; charset=utf-8", bean.toString());
    }

    private ApiStandIn.Answer cloud(JsonObject request) {
        if (!signed(request)) {
            return reply("error", "bad #auth", "");
        }
        String type = request.get("type").getAsString();
        String data = decodeParam(request.get("data").getAsString());
        int cid = request.get("cid").getAsInt();
        JsonObject records = cloud.computeIfAbsent(cid != 0 ? "cid:" + cid : "uid:" + request.get("uid").getAsString(),
                k -> new JsonObject());
        if ("save".equals(type)) {
            // Saves every "history_<name>" and "user_<cid>" object; msg names the keys not saved.
            List<String> failed = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
                String key = entry.getKey();
                if (!entry.getValue().isJsonObject() || !(key.startsWith("history_") || key.startsWith("user_"))) {
                    failed.add(key);
                } else if (key.startsWith("history_")) {
                    records.add(key, entry.getValue());
                } else {
                    JsonObject user = records.has("user") ? records.getAsJsonObject("user") : new JsonObject();
                    entry.getValue().getAsJsonObject().entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
                    records.add("user", user);
                }
            }
            return reply("ok", String.join("|", failed), "");
        } else if ("readone".equals(type)) {
            JsonElement record = records.get("history_" + data);
            return record == null ? reply("error", "not found: " + data, "") : reply("ok", "", record.toString());
        } else if ("login".equals(type)) {
            // One account per sign-in (pt + openid): its cid, stored user values and work progress.
            JsonObject login = JsonParser.parseString(data).getAsJsonObject();
            int id = accounts.computeIfAbsent(login.get("pt").getAsString() + ":" + login.get("openid").getAsString(),
                    k -> 10001 + accounts.size());
            JsonObject mine = cloud.computeIfAbsent("cid:" + id, k -> new JsonObject());
            JsonObject history = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : mine.entrySet()) {
                if (entry.getKey().startsWith("history_")) {
                    JsonElement progress = entry.getValue().getAsJsonObject().get("progress");
                    history.addProperty(entry.getKey().substring(8), progress == null ? 0 : progress.getAsInt());
                }
            }
            JsonObject user = mine.has("user") ? mine.getAsJsonObject("user").deepCopy() : new JsonObject();
            user.addProperty("cid", id);
            JsonObject result = new JsonObject();
            result.addProperty("cid", id);
            result.add("user", user);
            result.add("history", history);
            return reply("ok", "", result.toString());
        }
        return reply("error", "unknown type " + type, "");
    }

    // #auth is the MD5 of every key and value before it, in the order sent, plus the app's salt.
    private static boolean signed(JsonObject request) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            if ("#auth".equals(entry.getKey())) {
                return md5(text + "SIGN_SALT_PLACEHOLDER").equals(entry.getValue().getAsString());
            }
            JsonElement value = entry.getValue();
            text.append(entry.getKey()).append(value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return false;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String encodeParam(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))
                .replace("/", "|").replace("+", "_").replace("=", "@");
    }

    static String decodeParam(String text) {
        return new String(Base64.getDecoder().decode(text.replace("|", "/").replace("_", "+").replace("@", "=")),
                StandardCharsets.UTF_8);
    }

    private static ApiStandIn.Answer reply(String state, String msg, String data) {
        JsonObject body = new JsonObject();
        body.addProperty("state", state);
        body.addProperty("msg", msg);
        body.addProperty("data", encodeParam(data));
        return ApiStandIn.text(200, "application/json; charset=utf-8", body.toString());
    }

    private static ApiStandIn.Answer envelope(String code, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", data);
        return ApiStandIn.text(200, "application/json; charset=utf-8", body.toString());
    }
}
