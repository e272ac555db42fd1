// Stand-in for the Vigilo server (https://<server>.vigilo.no), which cannot be reached here. It answers
// the app's JSON-RPC calls at /<server>/api and its file downloads at
// /<server>/file/viewbyid/id/<id>[/type/<code>] on loopback, computing every answer from a JSON data
// file and keeping in memory what the app changes. Point the app at it with the system property
// vigilo.server.url (see APIUtils).
package no.ralmetix.vigilo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.ralmetix.vigilo.api.library.utils.EncryptionUtils;

public final class VigiloStubServer {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** EventType ordinal of a check-in incident. */
    private static final int CHECK_IN = 1;

    private final HttpServer server;
    private final JsonObject data;

    /** A JSON-RPC error answer: code, message and optional data. */
    private static final class RpcError extends RuntimeException {
        final int code;
        final JsonObject data;

        RpcError(int code, String message, JsonObject data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private VigiloStubServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the server on loopback; port 0 takes any free port. */
    public static VigiloStubServer start(int port, File dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        VigiloStubServer stub = new VigiloStubServer(http, data);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live data, with everything the app has changed so far. */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        VigiloStubServer stub = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Vigilo stand-in server on http://127.0.0.1:" + stub.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            // "", server name, "api" or "file", then "viewbyid", "id", <id> for a file
            String[] path = exchange.getRequestURI().getPath().split("/");
            String name = path.length > 1 ? path[1].toLowerCase() : "";
            String kind = path.length > 2 ? path[2] : "";
            JsonObject site = data.getAsJsonObject("servers").getAsJsonObject(name);
            if (site == null) {
                // No such server: a plain page, as a web server answers for an unknown site
                send(exchange, 404, "text/plain", ("No server named " + name).getBytes(StandardCharsets.UTF_8));
            } else if (kind.equals("api") && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject response = call(site, JsonParser.parseString(body).getAsJsonObject());
                send(exchange, 200, "application/json; charset=utf-8", response.toString().getBytes(StandardCharsets.UTF_8));
            } else if (kind.equals("file") && path.length > 5 && path[3].equals("viewbyid") && path[4].equals("id")
                    && site.getAsJsonObject("files").has(path[5])) {
                // Every size type answers the stored bytes as they are; each path asked for is kept in "downloads"
                list(site, "downloads").add(exchange.getRequestURI().getPath());
                JsonObject file = site.getAsJsonObject("files").getAsJsonObject(path[5]);
                send(exchange, 200, file.get("type").getAsString(), Base64.getDecoder().decode(file.get("base64").getAsString()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers one JSON-RPC request; the params objects are read as one, whichever element holds a field. */
    private JsonObject call(JsonObject site, JsonObject request) {
        JsonObject params = new JsonObject();
        if (request.has("params")) {
            for (JsonElement element : request.getAsJsonArray("params")) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    params.add(entry.getKey(), entry.getValue());
                }
            }
        }
        JsonObject response = new JsonObject();
        try {
            response.add("result", answer(site, account(site, params.get("private_key")), request.get("method").getAsString(), params));
            response.add("error", JsonNull.INSTANCE);
        } catch (RuntimeException failure) {
            RpcError e = failure instanceof RpcError ? (RpcError) failure : new RpcError(-32602, "Invalid params: " + failure, null);
            response.add("result", JsonNull.INSTANCE);
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            if (e.data != null) {
                error.add("data", e.data);
            }
            response.add("error", error);
        }
        response.add("id", request.get("id"));
        return response;
    }

    private static JsonObject account(JsonObject site, JsonElement privateKey) {
        for (JsonElement element : site.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            String key = EncryptionUtils.md5(account.get("user").getAsString() + EncryptionUtils.md5(account.get("password").getAsString()));
            if (privateKey != null && key.equals(privateKey.getAsString())) {
                return account;
            }
        }
        throw new RpcError(-32000, "private key is invalid", null);
    }

    private JsonElement answer(JsonObject site, JsonObject account, String method, JsonObject p) {
        switch (method) {
            case "get_auth":
                return copy(account, "id", "firstname", "lastname", "theme", "role");
            case "get_children": {
                JsonArray children = new JsonArray();
                for (int id : ids(account.get("children"))) {
                    children.add(childJson(site, find(site.getAsJsonArray("children"), "id", id), true));
                }
                JsonObject result = new JsonObject();
                result.add("children", children);
                return result;
            }
            case "get_child_photo": {
                JsonObject child = child(site, account, p.get("childId"));
                if (!child.has("photo")) {
                    throw new RpcError(-32602, "child has no photo", null);
                }
                return object("base64", site.getAsJsonObject("files").getAsJsonObject(child.get("photo").getAsString()).get("base64"));
            }
            case "registerDevice":
                record(site, "devices", account, p);
                return object("result", new JsonPrimitive("registered"));
            case "registerLogin": {
                JsonPrimitive token = new JsonPrimitive(UUID.randomUUID().toString());
                record(site, "logins", account, p).add("token", token);
                return object("token", token);
            }
            case "registerLogout":
                record(site, "logouts", account, p);
                return new JsonPrimitive(true);
            case "getReportsForParent":
                return reports(site, account, p.has("limit") ? p.get("limit").getAsInt() : Integer.MAX_VALUE);
            case "getExperienceArea": {
                JsonObject report = visible(site, account, "reports", p.get("experienceAreaId"));
                JsonObject result = new JsonObject();
                result.addProperty("logged_on_user_likes_exp_area", ids(report.get("likes")).contains(account.get("id").getAsInt()));
                result.add("files", report.get("files"));
                JsonArray likes = new JsonArray();
                for (int id : ids(report.get("likes"))) {
                    likes.add(object("id", new JsonPrimitive(id)));
                }
                result.add("likes", likes);
                return result;
            }
            case "addLikeExperienceArea":
            case "removeLikeExperienceArea": {
                JsonArray likes = visible(site, account, "reports", p.get("experienceAreaId")).getAsJsonArray("likes");
                likes.remove(account.get("id"));
                if (method.startsWith("add")) {
                    likes.add(account.get("id"));
                }
                return new JsonPrimitive(true);
            }
            case "getMessagesForParent": {
                boolean strip = p.has("strip_html_tags") && p.get("strip_html_tags").getAsBoolean();
                JsonArray messages = new JsonArray();
                for (JsonElement message : site.getAsJsonArray("messages")) {
                    if (sharesChild(account, message.getAsJsonObject())) {
                        messages.add(messageJson(site, account, message.getAsJsonObject(), strip));
                    }
                }
                // No messages is answered with false rather than an empty list
                return messages.size() > 0 ? messages : new JsonPrimitive(false);
            }
            case "setMessageReadByParent": {
                JsonObject message = findVisible(site, account, "messages", p.get("messageId"));
                if (message == null) {
                    return new JsonPrimitive(false);
                }
                message.getAsJsonArray("read_by").remove(account.get("id"));
                message.getAsJsonArray("read_by").add(account.get("id"));
                return new JsonPrimitive(true);
            }
            case "createNewParentComment": {
                JsonObject message = "messages".equals(p.get("owner").getAsString())
                        ? findVisible(site, account, "messages", p.get("ownerId")) : null;
                if (message == null) {
                    return new JsonPrimitive(false);
                }
                JsonObject comment = new JsonObject();
                comment.add("comment", p.get("comment"));
                comment.addProperty("created", LocalDateTime.now().format(DATE_TIME));
                comment.addProperty("comment_sender_owner", "parents");
                comment.add("fk_comment_sender_owner_id", account.get("id"));
                comment.add("sender", copy(account, "firstname", "lastname"));
                message.getAsJsonArray("comments").add(comment);
                JsonObject result = comment.deepCopy();
                result.add("title", message.get("title"));
                return result;
            }
            case "createMessage": {
                JsonObject message = new JsonObject();
                message.addProperty("id", nextId(site.getAsJsonArray("messages")));
                message.add("title", p.get("title"));
                message.add("message", p.get("message"));
                message.addProperty("created", LocalDateTime.now().format(DATE_TIME));
                message.addProperty("created_by", account.get("firstname").getAsString() + " " + account.get("lastname").getAsString());
                message.addProperty("message_sender_owner", "parents");
                message.add("sender", copy(account, "firstname", "lastname"));
                message.add("children", array(ids(p.get("childIds"))));
                message.add("systems", array(ids(p.get("systemIds"))));
                message.add("files", new JsonArray());
                message.add("comments", new JsonArray());
                message.add("read_by", array(List.of(account.get("id").getAsInt())));
                site.getAsJsonArray("messages").add(message);
                JsonArray result = new JsonArray();
                result.add(messageJson(site, account, message, false));
                return result;
            }
            case "getNotificationPreferences":
                return account.get("push_settings");
            case "registerNotificationPreferences": {
                JsonObject settings = account.getAsJsonObject("push_settings");
                for (String type : new ArrayList<>(settings.keySet())) {
                    if (p.has(type)) {
                        settings.addProperty(type, p.get(type).getAsInt());
                    }
                }
                return new JsonPrimitive(true);
            }
            case "getPushQueue": {
                // The pending pushes are handed out once; the queue is empty afterwards
                JsonArray queue = new JsonArray();
                if (account.has("push_queue")) {
                    queue.add(account.remove("push_queue"));
                }
                return queue;
            }
            case "getAbsenceCodesForParents": {
                // Without systemIds: the codes of every system the account's children attend
                List<Integer> systems = p.has("systemIds") ? ids(p.get("systemIds")) : systemsOf(site, account);
                JsonArray codes = new JsonArray();
                List<Integer> added = new ArrayList<>();
                for (int systemId : systems) {
                    for (JsonElement code : find(site.getAsJsonArray("systems"), "id", systemId).getAsJsonArray("absence_codes")) {
                        if (!added.contains(code.getAsJsonObject().get("id").getAsInt())) {
                            added.add(code.getAsJsonObject().get("id").getAsInt());
                            codes.add(copy(code.getAsJsonObject(), "id", "name"));
                        }
                    }
                }
                return codes;
            }
            case "createNewChildAbsence":
                return createAbsence(site, account, p);
            case "get_incidents_per_child":
                return ofChild(site, "incidents", child(site, account, p.get("child_id")), Integer.MAX_VALUE);
            case "getChildImages":
                return ofChild(site, "child_images", child(site, account, p.get("child_id")), p.get("limit").getAsInt());
            case "getWeekPlanForChild":
                return weekPlan(site, child(site, account, p.get("child_id")), p.get("year").getAsInt(), p.get("week").getAsInt());
            default:
                throw new RpcError(-32601, "Method not found", null);
        }
    }

    /** One row per report and child of the account, newest reports first, at most limit reports. */
    private static JsonArray reports(JsonObject site, JsonObject account, int limit) {
        List<JsonObject> reports = new ArrayList<>();
        for (JsonElement report : site.getAsJsonArray("reports")) {
            if (sharesChild(account, report.getAsJsonObject())) {
                reports.add(report.getAsJsonObject());
            }
        }
        reports.sort(Comparator.comparing((JsonObject report) -> report.get("date").getAsString()).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject report : reports.subList(0, Math.min(Math.max(limit, 0), reports.size()))) {
            for (int childId : ids(report.get("children"))) {
                if (ids(account.get("children")).contains(childId)) {
                    JsonObject row = copy(report, "id", "category", "content", "description", "date");
                    row.addProperty("childid", childId);
                    row.add("main_image", report.get("main_image").isJsonNull() ? JsonNull.INSTANCE : object("id", report.get("main_image")));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static JsonObject messageJson(JsonObject site, JsonObject account, JsonObject message, boolean stripHtml) {
        JsonObject json = copy(message, "id", "title", "created", "created_by", "message_sender_owner", "sender");
        String text = message.get("message").getAsString();
        json.addProperty("message", stripHtml ? text.replaceAll("<[^>]*>", "") : text);
        json.addProperty("is_opened_by_parent", ids(message.get("read_by")).contains(account.get("id").getAsInt()) ? 1 : 0);
        // Only the account's own children are named among the recipients
        JsonArray children = new JsonArray();
        for (int id : ids(message.get("children"))) {
            if (ids(account.get("children")).contains(id)) {
                children.add(childJson(site, find(site.getAsJsonArray("children"), "id", id), false));
            }
        }
        json.add("children", children);
        if (children.size() > 0) {
            json.add("fk_children_id", children.get(0).getAsJsonObject().get("id"));
        }
        JsonArray files = new JsonArray();
        for (int id : ids(message.get("files"))) {
            JsonObject file = object("id", new JsonPrimitive(id));
            file.add("public_name", site.getAsJsonObject("files").getAsJsonObject(String.valueOf(id)).get("name"));
            files.add(file);
        }
        json.add("files", files);
        JsonArray comments = new JsonArray();
        for (JsonElement comment : message.getAsJsonArray("comments")) {
            // A parent sees the staff's comments and only his own: the app shows every parent comment as the user's
            if (comment.getAsJsonObject().get("comment_sender_owner").getAsString().equals("parents")
                    && !comment.getAsJsonObject().get("fk_comment_sender_owner_id").equals(account.get("id"))) {
                continue;
            }
            JsonObject copy = comment.getAsJsonObject().deepCopy();
            copy.add("title", message.get("title"));
            comments.add(copy);
        }
        json.add("comments", comments);
        return json;
    }

    private static JsonObject childJson(JsonObject site, JsonObject child, boolean withSystems) {
        JsonObject json = copy(child, "id", "firstname", "lastname");
        if (withSystems) {
            JsonArray systems = new JsonArray();
            for (int id : ids(child.get("systems"))) {
                systems.add(copy(find(site.getAsJsonArray("systems"), "id", id), "id", "name"));
            }
            json.add("systems", systems);
        }
        return json;
    }

    /**
     * Stores the absence unless the child already has an absence or a check-in in the period, or
     * a vacation code falls outside the system's holiday or later than its notice allows.
     */
    private static JsonElement createAbsence(JsonObject site, JsonObject account, JsonObject p) {
        JsonObject child = child(site, account, p.get("childId"));
        LocalDate from = LocalDate.parse(p.get("fromDate").getAsString());
        LocalDate to = LocalDate.parse(p.get("toDate").getAsString());
        int code = p.get("absenceCode").getAsInt();
        JsonObject system = null;
        JsonObject reason = null;
        for (int systemId : ids(child.get("systems"))) {
            if (!p.has("systemIds") || ids(p.get("systemIds")).contains(systemId)) {
                JsonObject candidate = find(site.getAsJsonArray("systems"), "id", systemId);
                JsonObject found = find(candidate.getAsJsonArray("absence_codes"), "id", code);
                if (found != null && reason == null) {
                    system = candidate;
                    reason = found;
                }
            }
        }
        if (reason == null) {
            throw new RpcError(-32602, "absence code not valid for this child", null);
        }
        for (JsonElement element : list(site, "absences")) {
            JsonObject absence = element.getAsJsonObject();
            if (absence.get("childId").getAsInt() == child.get("id").getAsInt()
                    && !to.isBefore(LocalDate.parse(absence.get("fromDate").getAsString()))
                    && !from.isAfter(LocalDate.parse(absence.get("toDate").getAsString()))) {
                throw new RpcError(-32099, "absence already registered", null);
            }
        }
        for (JsonElement element : ofChild(site, "incidents", child, Integer.MAX_VALUE)) {
            JsonObject incident = element.getAsJsonObject();
            LocalDate day = LocalDateTime.parse(incident.get("created").getAsString(), DATE_TIME).toLocalDate();
            if (incident.get("type").getAsInt() == CHECK_IN && !day.isBefore(from) && !day.isAfter(to)) {
                throw new RpcError(-32098, "child already checked in", null);
            }
        }
        if (reason.has("vacation") && reason.get("vacation").getAsBoolean()) {
            JsonObject holiday = system.getAsJsonObject("holiday");
            LocalDate min = LocalDate.parse(from.getYear() + "-" + holiday.get("from").getAsString());
            LocalDate max = LocalDate.parse(from.getYear() + "-" + holiday.get("to").getAsString());
            if (from.isBefore(min) || to.isAfter(max)) {
                JsonObject data = object("holidayMinDate", new JsonPrimitive(min.toString()));
                data.addProperty("holidayMaxDate", max.toString());
                throw new RpcError(-32095, "outside the vacation period", data);
            }
            LocalDate registrationDate = from.minusDays(system.get("vacation_notice_days").getAsInt());
            if (LocalDate.now().isAfter(registrationDate)) {
                throw new RpcError(-32096, "vacation must be registered earlier",
                        object("registrationDate", new JsonPrimitive(registrationDate.toString())));
            }
        }
        record(site, "absences", account, p);
        return new JsonPrimitive(true);
    }

    /** The child's entries of a list, newest first, at most limit of them. */
    private static JsonArray ofChild(JsonObject site, String name, JsonObject child, int limit) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement entry : site.getAsJsonArray(name)) {
            if (entry.getAsJsonObject().get("child_id").getAsInt() == child.get("id").getAsInt()) {
                entries.add(entry.getAsJsonObject());
            }
        }
        entries.sort(Comparator.comparing((JsonObject entry) -> entry.get("created").getAsString()).reversed());
        JsonArray result = new JsonArray();
        entries.stream().limit(Math.max(limit, 0)).forEach(result::add);
        return result;
    }

    /**
     * Monday to Friday of the ISO week, each day overlaid with what the data holds for it. The
     * week has a planning week when the data gives it a text.
     */
    private static JsonObject weekPlan(JsonObject site, JsonObject child, int year, int week) {
        JsonObject plan = new JsonObject();
        for (JsonElement element : site.getAsJsonArray("week_plans")) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("child_id").getAsInt() == child.get("id").getAsInt()
                    && candidate.get("year").getAsInt() == year && candidate.get("week").getAsInt() == week) {
                plan = candidate;
            }
        }
        JsonObject result = new JsonObject();
        if (plan.has("about_this_week")) {
            JsonObject planningWeek = object("year", new JsonPrimitive(year));
            planningWeek.addProperty("week_nr", week);
            planningWeek.add("about_this_week", plan.get("about_this_week"));
            result.add("planning_week", planningWeek);
        } else {
            result.add("planning_week", JsonNull.INSTANCE);
        }
        LocalDate monday = LocalDate.of(year, 1, 4).with(WeekFields.ISO.weekOfWeekBasedYear(), week).with(DayOfWeek.MONDAY);
        JsonArray days = new JsonArray();
        for (int k = 0; k < 5; k++) {
            String date = monday.plusDays(k).toString();
            JsonObject day = object("date", new JsonPrimitive(date));
            for (String key : new String[]{"events", "weekDayPeriods", "meals", "birthdays"}) {
                day.add(key, new JsonArray());
            }
            JsonObject closures = object("hasOffer", new JsonPrimitive(true));
            closures.add("nonWorkingDays", new JsonObject());
            closures.add("partTimeDays", new JsonArray());
            closures.add("absences", JsonNull.INSTANCE);
            day.add("closures", closures);
            if (plan.has("days") && plan.getAsJsonObject("days").has(date)) {
                for (Map.Entry<String, JsonElement> entry : plan.getAsJsonObject("days").getAsJsonObject(date).entrySet()) {
                    day.add(entry.getKey(), entry.getValue());
                }
            }
            days.add(day);
        }
        result.add("days", days);
        return result;
    }

    /** The account's child with this id; any other id is refused. */
    private static JsonObject child(JsonObject site, JsonObject account, JsonElement id) {
        if (id == null || !ids(account.get("children")).contains(id.getAsInt())) {
            throw new RpcError(-32602, "unknown child", null);
        }
        return find(site.getAsJsonArray("children"), "id", id.getAsInt());
    }

    private static JsonObject findVisible(JsonObject site, JsonObject account, String name, JsonElement id) {
        JsonObject item = id == null ? null : find(site.getAsJsonArray(name), "id", id.getAsInt());
        return item != null && sharesChild(account, item) ? item : null;
    }

    private static JsonObject visible(JsonObject site, JsonObject account, String name, JsonElement id) {
        JsonObject item = findVisible(site, account, name, id);
        if (item == null) {
            throw new RpcError(-32602, "not found", null);
        }
        return item;
    }

    private static boolean sharesChild(JsonObject account, JsonObject item) {
        for (int id : ids(item.get("children"))) {
            if (ids(account.get("children")).contains(id)) {
                return true;
            }
        }
        return false;
    }

    private static List<Integer> systemsOf(JsonObject site, JsonObject account) {
        List<Integer> systems = new ArrayList<>();
        for (int childId : ids(account.get("children"))) {
            for (int systemId : ids(find(site.getAsJsonArray("children"), "id", childId).get("systems"))) {
                if (!systems.contains(systemId)) {
                    systems.add(systemId);
                }
            }
        }
        return systems;
    }

    /** Appends the request's fields, without the private key, to a list of the data. */
    private static JsonObject record(JsonObject site, String name, JsonObject account, JsonObject params) {
        JsonObject entry = params.deepCopy();
        entry.remove("private_key");
        entry.add("account", account.get("id"));
        entry.addProperty("time", LocalDateTime.now().format(DATE_TIME));
        list(site, name).add(entry);
        return entry;
    }

    private static JsonArray list(JsonObject site, String name) {
        if (!site.has(name)) {
            site.add(name, new JsonArray());
        }
        return site.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray items, String key, int id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextId(JsonArray items) {
        int max = 0;
        for (JsonElement item : items) {
            max = Math.max(max, item.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /** Ids given as a JSON array, one number, or a string such as "11;12". */
    private static List<Integer> ids(JsonElement element) {
        List<Integer> ids = new ArrayList<>();
        if (element == null || element.isJsonNull()) {
            return ids;
        }
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(id -> ids.add(id.getAsInt()));
        } else {
            for (String id : element.getAsString().split(";")) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    private static JsonArray array(List<Integer> ids) {
        JsonArray array = new JsonArray();
        ids.forEach(array::add);
        return array;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            copy.add(key, from.get(key));
        }
        return copy;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }
}
