// Stand-in for the caregiver app's server, which can't be had: a small working replacement that
// serves, on 127.0.0.1 only, what OneManager and EditExpActivity ask for. It starts from
// stubs/seed.json and the images in stubs/uploads/, keeps its state in memory and computes every
// answer from that state and the request. The SMS gateway is not rebuilt: a reset code is printed
// on the console. Order and leave days in the seed count from the day the state is loaded.
package com.zensavik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class CareServer {

    static final String DOMAIN = System.getProperty("zensavik.domain", "http://127.0.0.1:18231/api/v1/");
    static final String UPLOADS = System.getProperty("zensavik.uploads", "http://127.0.0.1:18231/uploads/");
    static final String SEED = System.getProperty("zensavik.seed", "stubs/seed.json");

    private static HttpServer server;

    static JSONObject caregiver;
    static Map<Integer, JSONObject> districts;
    static Map<Integer, JSONObject> hospitals;
    static List<JSONObject> orders;
    static Set<String> leave;
    static JSONArray messages;
    static Set<String> tokens = new HashSet<>();
    static Map<String, String> codes = new HashMap<>();
    static Map<String, byte[]> uploads = new HashMap<>();
    static int feedbacks;

    /**
     * Loads the seed and serves it at the address that zensavik.domain names; a second call
     * changes nothing.
     */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        reset();
        URI domain = URI.create(DOMAIN);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", domain.getPort()), 0);
        server.createContext("/", CareServer::serve);
        server.start();
        System.out.println("server stand-in at " + DOMAIN);
    }

    /**
     * Stops serving: the app then finds no server.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Back to the seed: the state a fresh start has.
     */
    public static synchronized void reset() throws IOException, JSONException {
        File seedFile = new File(SEED);
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        caregiver = seed.getJSONObject("caregiver");
        districts = new HashMap<>();
        JSONArray ja = seed.getJSONArray("districts");
        for (int i = 0; i < ja.length(); i++) {
            JSONObject d = ja.getJSONObject(i);
            districts.put(d.getInt("id"), new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name"))
                    .put("city", new JSONObject().put("name", d.getString("city"))));
        }
        hospitals = new HashMap<>();
        ja = seed.getJSONArray("hospitals");
        for (int i = 0; i < ja.length(); i++) {
            JSONObject h = ja.getJSONObject(i);
            hospitals.put(h.getInt("id"), new JSONObject().put("id", h.getInt("id")).put("name", h.getString("name"))
                    .put("district", districts.get(h.getInt("district"))));
        }
        long today = dayStart(System.currentTimeMillis()) / 1000;
        orders = new ArrayList<>();
        ja = seed.getJSONArray("orders");
        for (int i = 0; i < ja.length(); i++) {
            JSONObject o = ja.getJSONObject(i);
            o.put("start_time", today + o.getInt("start_in_days") * 86400L);
            o.put("end_time", o.getLong("start_time") + (o.getInt("days") - 1) * 86400L);
            o.put("created_at", o.getLong("start_time") - 3 * 86400L);
            orders.add(o);
        }
        leave = new TreeSet<>();
        ja = seed.getJSONArray("leave_in_days");
        for (int i = 0; i < ja.length(); i++) {
            leave.add(day((today + ja.getInt(i) * 86400L) * 1000));
        }
        messages = seed.getJSONArray("messages");
        tokens.clear();
        codes.clear();
        uploads.clear();
        for (File f : new File(seedFile.getParentFile(), "uploads").listFiles()) {
            uploads.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        feedbacks = 0;
    }

    /**
     * The code last sent to this phone, as the SMS would show it.
     */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /**
     * The caregiver's profile as GET caregiver/caregiver answers it.
     */
    public static synchronized JSONObject profile() throws JSONException {
        return profileJSON();
    }

    /**
     * One order as the orders list shows it, or null.
     */
    public static synchronized JSONObject order(int id) throws JSONException {
        JSONObject o = findOrder(id);
        return o == null ? null : orderJSON(o);
    }

    /**
     * The caregiver's feedback on an order, or "".
     */
    public static synchronized String feedback(int id) throws JSONException {
        return findOrder(id).optString("feedback");
    }

    public static synchronized Set<String> leaveDays() {
        return new TreeSet<>(leave);
    }

    public static synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    private static void serve(HttpExchange ex) throws IOException {
        int code;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (CareServer.class) {
                String path = ex.getRequestURI().getPath();
                String uploadsPath = URI.create(UPLOADS).getPath();
                if (path.startsWith(uploadsPath) && "GET".equals(ex.getRequestMethod())) {
                    body = uploads.get(path.substring(uploadsPath.length()));
                    code = body == null ? 404 : 200;
                    type = "application/octet-stream";
                    if (body == null) {
                        body = new byte[0];
                    }
                } else {
                    Object[] answer = api(ex, path.substring(Math.min(path.length(), URI.create(DOMAIN).getPath().length())));
                    code = (Integer) answer[0];
                    body = answer[1] == null ? new byte[0] : answer[1].toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            body = ("{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, code == 204 || body.length == 0 ? -1 : body.length);
        if (body.length > 0 && code != 204) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    /**
     * {status code, body or null} for a request to the API below the domain, e.g. "caregiver/auth".
     */
    private static Object[] api(HttpExchange ex, String route) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] raw = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JSONObject in = raw.length == 0 || contentType.startsWith("multipart/") ? new JSONObject()
                : new JSONObject(new String(raw, StandardCharsets.UTF_8));
        if (route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }

        if (route.startsWith("caregiver/auth")) {
            boolean known = caregiver.getString("phone").equals(in.optString("phone_number"));
            if (!known) {
                return answer(204, null);
            }
            if (route.equals("caregiver/auth") && method.equals("POST")) {
                if (!caregiver.getString("password").equals(in.optString("password"))) {
                    return answer(403, new JSONObject().put("message", "wrong password"));
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                return answer(200, new JSONObject().put("access_token", token).put("user_id", caregiver.getInt("user_id")));
            }
            if (route.equals("caregiver/auth/reset-password") && method.equals("POST")) {
                String sms = String.format("%06d", new Random().nextInt(1000000));
                codes.put(in.getString("phone_number"), sms);
                System.out.println("SMS to " + in.getString("phone_number") + ": " + sms);
                return answer(200, new JSONObject());
            }
            if (route.equals("caregiver/auth/set-password") && method.equals("POST")) {
                String sms = codes.get(in.getString("phone_number"));
                if (sms == null || !sms.equals(in.optString("access_code"))) {
                    return answer(204, null);
                }
                codes.remove(in.getString("phone_number"));
                caregiver.put("password", in.getString("password"));
                return answer(200, new JSONObject());
            }
            return answer(404, null);
        }

        if (!tokens.contains(query.get("access-token"))) {
            return answer(401, new JSONObject().put("message", "unauthorized"));
        }
        String[] parts = route.split("/");
        switch (method + " " + parts[0] + "/" + (parts.length > 1 ? parts[1] : "")) {
            case "GET common/hospitals":
                return answer(200, new JSONArray(hospitals.values()));
            case "GET common/districts":
                return answer(200, new JSONArray(districts.values()));
            case "GET caregiver/caregiver":
                return answer(200, profileJSON());
            case "PUT caregiver/caregiver":
                return editProfile(in);
            case "POST caregiver/caregiver":
                return uploadCertificate(contentType, raw);
            case "GET caregiver/orders": {
                JSONArray list = new JSONArray();
                int from = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
                int to = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : orders.size() - 1;
                for (int i = Math.max(0, from); i <= Math.min(to, orders.size() - 1); i++) {
                    list.put(orderJSON(orders.get(i)));
                }
                return answer(200, list);
            }
            case "POST caregiver/orders":
                return orderAction(parts.length > 2 ? parts[2] : "", in);
            case "POST caregiver/general-feedbacks": {
                String now = String.valueOf(System.currentTimeMillis() / 1000);
                return answer(201, new JSONObject().put("id", ++feedbacks).put("message", in.getString("message"))
                        .put("user_id", caregiver.getInt("user_id")).put("created_at", now).put("updated_at", now));
            }
            case "GET caregiver/schedules":
                return answer(200, schedules(query.get("date")));
            case "PUT caregiver/schedules":
            case "DELETE caregiver/schedules":
                return leaveDay(method, parts.length > 2 ? parts[2] : "", in);
            case "GET caregiver/messages":
                return answer(200, messages);
            default:
                return answer(404, null);
        }
    }

    private static Object[] editProfile(JSONObject in) throws JSONException {
        if (in.has("serving_districts")) {
            caregiver.put("serving_districts", in.getJSONArray("serving_districts"));
        }
        if (in.has("serving_hospitals")) {
            caregiver.put("serving_hospitals", in.getJSONArray("serving_hospitals"));
        }
        for (String key : new String[]{"detailed_address", "skill_certificate_text", "specialty"}) {
            if (in.has(key)) {
                caregiver.put(key, in.getString(key));
            }
        }
        if (in.has("care_case")) {
            // sent as a string that holds a JSON array
            caregiver.put("care_case", new JSONArray(in.getString("care_case")));
        }
        return answer(200, profileJSON());
    }

    private static Object[] uploadCertificate(String contentType, byte[] raw) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // bytes as ISO-8859-1 chars: one char a byte, so indexes carry over
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"skill_certificate_image_filename\"");
        if (part < 0) {
            return answer(400, new JSONObject().put("message", "no skill_certificate_image_filename"));
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        String name = "cert-" + (uploads.size() + 1) + ".jpeg";
        byte[] file = new byte[end - start];
        System.arraycopy(raw, start, file, 0, file.length);
        uploads.put(name, file);
        caregiver.put("skill_certificate_image_filename", name);
        return answer(200, profileJSON());
    }

    private static Object[] orderAction(String id, JSONObject in) throws JSONException {
        JSONObject o = findOrder(Integer.parseInt(id));
        if (o == null) {
            return answer(404, new JSONObject().put("message", "no order " + id));
        }
        String status = o.getString("status");
        String action = in.getString("action");
        String next = null;
        if (action.equals("accept") && status.equals("wait_for_accepting")) {
            next = "accepted";
        } else if (action.equals("start_service") && status.equals("accepted")) {
            next = "in_service";
        } else if (action.equals("end_service") && status.equals("in_service")) {
            next = "unconfirmed";
        } else if (action.equals("caregiver_feedback")
                && (status.equals("unconfirmed") || status.equals("unevaluated") || status.equals("finished"))) {
            next = status;
            o.put("feedback", in.getString("caregiver_feedback"));
        }
        if (next == null) {
            return answer(400, new JSONObject().put("message", action + " is not allowed for a " + status + " order"));
        }
        o.put("status", next);
        return answer(200, orderJSON(o));
    }

    /**
     * The month's reserved days (inside an accepted or in-service order) and leave days.
     */
    private static JSONArray schedules(String month) throws JSONException {
        String[] ym = month.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        JSONArray list = new JSONArray();
        for (int i = 0; i < days; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            long second = c.getTimeInMillis() / 1000;
            String status = leave.contains(day(c.getTimeInMillis())) ? "on_vacation" : null;
            for (JSONObject o : orders) {
                String s = o.getString("status");
                if ((s.equals("accepted") || s.equals("in_service"))
                        && o.getLong("start_time") <= second && second <= o.getLong("end_time")) {
                    status = "reserved";
                }
            }
            if (status != null) {
                list.put(new JSONObject().put("date", second).put("status", status));
            }
        }
        return list;
    }

    private static Object[] leaveDay(String method, String date, JSONObject in) throws JSONException {
        long second;
        try {
            second = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return answer(400, new JSONObject().put("message", "bad date " + date));
        }
        JSONArray month = schedules(date.substring(0, 7));
        for (int i = 0; i < month.length(); i++) {
            JSONObject d = month.getJSONObject(i);
            if (d.getLong("date") == second && d.getString("status").equals("reserved")) {
                return answer(400, new JSONObject().put("message", date + " is reserved"));
            }
        }
        if (method.equals("PUT")) {
            if (!"on_vacation".equals(in.optString("status"))) {
                return answer(400, new JSONObject().put("message", "status must be on_vacation"));
            }
            leave.add(date);
        } else {
            leave.remove(date);
        }
        return answer(200, new JSONObject().put("date", second).put("status", method.equals("PUT") ? "on_vacation" : "")
                .put("caregiver_id", caregiver.getInt("id")).put("date_formatted", date));
    }

    private static JSONObject profileJSON() throws JSONException {
        JSONObject p = new JSONObject(caregiver.toString());
        p.remove("password");
        p.remove("photo");
        p.put("standard_photo_image_url", UPLOADS + caregiver.getString("photo"));
        p.put("serving_districts", named(caregiver.getJSONArray("serving_districts"), districts));
        p.put("serving_hospitals", named(caregiver.getJSONArray("serving_hospitals"), hospitals));
        return p;
    }

    private static JSONArray named(JSONArray ids, Map<Integer, JSONObject> all) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject item = all.get(ids.getInt(i));
            if (item != null) {
                list.put(new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name")));
            }
        }
        return list;
    }

    private static JSONObject orderJSON(JSONObject o) throws JSONException {
        JSONObject district = districts.get(o.getInt("district"));
        JSONObject hospital = hospitals.get(o.optInt("hospital"));
        JSONObject request = new JSONObject()
                .put("district", new JSONObject().put("name", district.getString("name")))
                .put("hospital", new JSONObject().put("name", hospital == null ? "" : hospital.getString("name")))
                .put("customer", new JSONObject().put("phone", o.getString("customer")))
                .put("care_type", o.getString("care_type"))
                .put("start_time", o.getLong("start_time"))
                .put("end_time", o.getLong("end_time"))
                .put("created_at", o.getLong("created_at"))
                .put("detailed_address", o.optString("address", hospital == null ? "" : hospital.getString("name")))
                .put("caregiver_specialty", o.optString("specialty"))
                .put("remark", o.optString("remark"));
        JSONObject order = new JSONObject()
                .put("id", o.getInt("id"))
                .put("system_id", "DD" + (20260000 + o.getInt("id")))
                .put("status", o.getString("status"))
                .put("caregiver_user_id", caregiver.getInt("user_id"))
                .put("real_amount", o.getInt("amount"))
                .put("real_amount_after_coupon", o.getInt("amount") - (o.getInt("amount") >= 600 ? 50 : 0))
                .put("is_caregiver_feedback_given", o.has("feedback"))
                .put("customer_request", request);
        if (o.has("refund")) {
            order.put("refund", new JSONObject().put("real_amount", o.getInt("refund")));
        }
        return order;
    }

    private static JSONObject findOrder(int id) throws JSONException {
        for (JSONObject o : orders) {
            if (o.getInt("id") == id) {
                return o;
            }
        }
        return null;
    }

    private static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(millis);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static Object[] answer(int code, Object body) {
        return new Object[]{code, body};
    }
}
