/*
 * Static client for a caregiver app's REST backend, covering sign-in and password reset, profile
 * and service areas, orders, schedules, messages, feedback and certificate image upload. Most
 * calls build a JSON body, run the HTTP request on a new Thread and report through a BaseListener
 * whose callbacks are posted to a Handler, so they run on the thread that made the call
 * (uploadImage always uses the main thread). Shared state is static: the SharedPreferences set by
 * init(), plus in-memory token and uid values mirrored there; the token travels as the
 * access-token query parameter. A 200 goes to onFinish, a thrown exception to onFail, and other
 * statuses to onError, except where 401 goes through handleCode, which opens the login screen and
 * sends no callback. Hospital, district and profile responses are kept as raw JSON strings in
 * preferences and read back by the synchronous getters.
 */
package com.zensavik.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alretra.zergling.App;
import com.alretra.zergling.sunny.HttpUtil;
import com.zensavik.LoginActivity;
import com.zensavik.model.BaseCheck;
import com.zensavik.model.OrderInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneManager {
    // The server; the setting zensavik.domain points it elsewhere
    public static final String DOMAIN = System.getProperty("zensavik.domain", "http://203.0.113.10/api/v1/");
    /**
     * Values for the "action" field that action() sends; commit() sends its own fixed action value
     * instead.
     */
    public static final String ACTION_ACCEPT = "accept";
    public static final String ACTION_START = "start_service";
    public static final String ACTION_END = "end_service";
    /**
     * Set only by init(); every stored value is read and written through it, so any such call made
     * before init() runs into a null reference.
     */
    public static SharedPreferences sp;
    /**
     * Preference keys for raw JSON responses: the hospital and district lists saved by
     * init(listener), and the profile saved by getMyInfo, editArea and uploadImage.
     */
    static final String HOSPITAL = "HOSPITAL";
    static final String AREA = "AREA";
    static final String MY_INFO = "MY_INFO";

    /**
     * Opens the private preference file "ZM" from the App context; call it once at startup, before
     * any other method here.
     */
    public static void init() {
        sp = App.getContext().getSharedPreferences("ZM", Context.MODE_PRIVATE);
    }

    /**
     * In-memory user id: "" until loaded, null after cleanUID; getUID reloads from preferences
     * whenever it is empty or null.
     */
    static String uid = "";

    /**
     * Updates the field at once; apply() writes the preference asynchronously, so the field is
     * what later requests in this process see.
     */
    private static void saveToken(String _token){
        token = _token;
        sp.edit().putString("token", token).apply();
    }
    /**
     * Appended as access-token by every authenticated request, which reads this field directly
     * rather than calling getToken, so it carries whatever login, getToken or cleanToken last left
     * in it.
     */
    static String token = "";

    /**
     * TextUtils.isEmpty treats null and "" alike, so after cleanToken this reloads the stored ""
     * and returns "" rather than null.
     */
    public static String getToken(){
        if (TextUtils.isEmpty(token)){
            token = sp.getString("token", "");
        }
        return token;
    }

    /**
     * Clears both copies; the field becomes null while the preference holds "", which getToken
     * then reads back.
     */
    public static void cleanToken(){
        sp.edit().putString("token", "").apply();
        token = null;
    }

    /**
     * Same pattern as saveToken: field first, then an asynchronous preference write under "UID".
     */
    private static void saveUID(String _uid){
        uid = _uid;
        sp.edit().putString("UID", uid).apply();
    }

    public static String getUID(){
        if (TextUtils.isEmpty(uid)){
            uid = sp.getString("UID", "");
        }
        return uid;
    }

    /**
     * Like cleanToken: the field becomes null and the stored "UID" becomes "", so getUID later
     * returns "".
     */
    public static void cleanUID(){
        sp.edit().putString("UID", "").apply();
        uid = null;
    }

    /**
     * Stored under the key "SWITCH"; getSM reports false until this has been called.
     */
    public static void setSM(boolean value){
        sp.edit().putBoolean("SWITCH", value).apply();
    }

    public static boolean getSM(){
        return sp.getBoolean("SWITCH", false);
    }

    // Hides the access token before a URL is written to the log
    private static String maskToken(String url){
        // Replaces everything up to the next "&", e.g. "orders?access-token=abc&offset=0" becomes
        // "orders?access-token=***&offset=0"; a URL without the parameter is returned unchanged.
        return url.replaceAll("access-token=[^&]*", "access-token=***");
    }

    /**
     * Moves the result from the worker thread onto the handler's thread, so listener code runs
     * there; with a null listener nothing is posted.
     */
    private static <X>void doSuccess(Handler handler, final BaseListener<X> listener, final X x){
        if (listener != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(x);
                }
            });
        }
    }

    /**
     * Same hand-off as doSuccess, carrying the message text to onError.
     */
    private static <X>void doError(Handler handler, final BaseListener<X> listener, final String x){
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(x);
                }
            });
        }
    }

    /**
     * Same hand-off, for requests that threw before a usable result came back.
     */
    private static <X>void doFail(Handler handler, final BaseListener<X> listener){
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail();
                }
            });
        }
    }

    public static OrderInfo cache = null;
    // Returns false when the session has expired (401) and the login screen was opened
    private static boolean handleCode(int statusCode){
        boolean handled = true;
        // Only 401 returns false; callers skip doError in that case, so the listener gets no
        // callback at all while the login screen opens.
        if (statusCode == 401){
            LoginActivity.show(App.getContext());
            handled = false;
        }
        return handled;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this and the other listener-based
     * methods (except uploadImage) must be called from a Looper thread such as the main thread, or
     * the constructor throws.
     */
    public static void login(final String userName, final String userPwd, final BaseListener<Object> listener) {
        final Handler handler = new Handler();
        final JSONObject request = new JSONObject();
        try {
            request.put("phone_number", userName);
            request.put("password", userPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(){
            @Override
            public void run() {
                try{

                    final String url = DOMAIN + "caregiver/auth";
                    final HttpUtil.Result result = HttpUtil.post(url).setContent(request.toString()).open().getResult();
                    Log.d("DDAI", "login status: " + result.statusCode);
                    // On 200 both values are stored; optString yields "" for a missing key, so a
                    // reply without them stores empty values and still reports success with that
                    // token.
                    if (result.statusCode == 200){
                        JSONObject responseJO = new JSONObject(result.response);
                        saveToken(responseJO.optString("access_token"));
                        saveUID(responseJO.optString("user_id"));
                        doSuccess(handler, listener, token);
                    }else {
                        // Login does not go through handleCode, so a 401 here reaches onError with
                        // the generic "status code" message; 403 gets the fixed message.
                        doError(handler, listener, (result.statusCode == 403? "密码错误": "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * Needs no token: only the phone number is posted. The success value is the current token
     * field, not anything from the server.
     */
    public static void sendAuthCode(final String userName, final BaseListener<Object> listener) {
        final Handler handler = new Handler();
        final JSONObject request = new JSONObject();
        try {
            request.put("phone_number", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(){
            @Override
            public void run() {
                try{
                    final String url = DOMAIN + "caregiver/auth/reset-password";
                    final HttpUtil.Result result = HttpUtil.post(url).setContent(request.toString()).open().getResult();
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        doSuccess(handler, listener, token);
                    }else if (handleCode(result.statusCode)){
                        doError(handler, listener, (result.statusCode == 403? "密码错误": "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * Posts phone number, new password and authCode as "access_code"; like sendAuthCode, onFinish
     * receives the token field rather than server data.
     */
    public static void setPassword(final String userName, final String userPwd, final String authCode, final BaseListener<Object> listener) {
        final Handler handler = new Handler();
        final JSONObject request = new JSONObject();
        try {
            request.put("phone_number", userName);
            request.put("password", userPwd);
            request.put("access_code", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(){
            @Override
            public void run() {
                try{
                    final String url = DOMAIN + "caregiver/auth/set-password";
                    final HttpUtil.Result result = HttpUtil.post(url).setContent(request.toString()).open().getResult();
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        doSuccess(handler, listener, token);
                    }else if (handleCode(result.statusCode)){
                        doError(handler, listener, (result.statusCode == 403? "密码错误": "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * Fetches hospitals, then districts, one after the other, storing each raw response. Each
     * non-200 posts its own onError, so the listener can get onError twice, or onError then onFail
     * if the second request throws; onFinish only follows two 200s. No handleCode here, so 401
     * also ends in onError.
     */
    public static void init(final BaseListener<Object> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                final String url = DOMAIN + "common/hospitals?access-token=" + token;
                final String url2 = DOMAIN + "common/districts?access-token=" + token;
                try{
                    boolean pass = false;
                    boolean pass2 = false;
                    // A failed first request does not stop the second; both results are always
                    // attempted unless one throws.
                    HttpUtil.Result result = HttpUtil.get(url).open().getResult();
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        sp.edit().putString(HOSPITAL, result.response).apply();
                        pass = true;
                    }else {
                        doError(handler, listener, (result.statusCode == 403? "密码错误": "错误:" + result.statusCode));
                    }
                    result = HttpUtil.get(url2).open().getResult();
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        sp.edit().putString(AREA, result.response).apply();
                        pass2 = true;
                    }else {
                        doError(handler, listener, (result.statusCode == 403? "密码错误": "错误:" + result.statusCode));
                    }
                    if (pass && pass2){
                        doSuccess(handler, listener, token);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * Returns null when nothing has been stored yet (new JSONArray("") throws JSONException) or
     * the stored text is not a JSON array; otherwise the map AllParser builds.
     */
    public static HashMap<String, ArrayList<BaseCheck>> getHospitals(){
        HashMap<String, ArrayList<BaseCheck>> map = null;
        String js = sp.getString(HOSPITAL, "");
        try {
            final JSONArray ja = new JSONArray(js);
            map = AllParser.parserHospitals(ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Same as getHospitals, for the district list saved under AREA.
     */
    public static HashMap<String, ArrayList<BaseCheck>> getDistricts(){
        HashMap<String, ArrayList<BaseCheck>> map = null;
        String js = sp.getString(AREA, "");
        try {
            final JSONArray ja = new JSONArray(js);
            map = AllParser.parserAreas(ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Reads only the cached profile, with no network; null when nothing is stored or it does not
     * parse, as every exception is swallowed.
     */
    public static JSONObject getMyInfo() {
        JSONObject jo = null;
        String js = sp.getString(MY_INFO, "");
        try {
            jo = new JSONObject(js);
        }catch (Exception e){}
        return jo;
    }
    /**
     * With passCache false, a parseable cached profile is posted first and a fresh fetch follows,
     * so onFinish can run twice, cached then current. With passCache true, or an empty cache (its
     * parse error is swallowed), only the network result is delivered.
     */
    public static void getMyInfo(final boolean passCache, final BaseListener<JSONObject> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                if (!passCache){
                    String js = sp.getString(MY_INFO, "");
                    try {
                        JSONObject jo = new JSONObject(js);
                        doSuccess(handler, listener, jo);
                    }catch (Exception e){}
                }
                final String url = DOMAIN + "caregiver/caregiver/?access-token=" + token;
                try{
                    final HttpUtil.Result result = HttpUtil.get(url).open().getResult();
                    Log.d("DDAI", maskToken(url));
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        // Stored before parsing: a 200 body that is not a JSON object still
                        // replaces the cache, and then the parse throws and onFail is called.
                        sp.edit().putString(MY_INFO, result.response).apply();
                        JSONObject responseJO = new JSONObject(result.response);
                        doSuccess(handler, listener, responseJO);
                    }else if (handleCode(result.statusCode)){
                        doError(handler, listener, (result.statusCode == 403? "密码错误": "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * Runs the request on the calling thread with no Handler or listener. Returns null for any
     * non-200, including 401, which here does not open the login screen, and for any exception; no
     * paging parameters are sent.
     */
    public static ArrayList<OrderInfo> getOrderList() {
        ArrayList<OrderInfo> list = null;
        final String url = DOMAIN + "caregiver/orders?access-token=" + token;
        try{
            final HttpUtil.Result result = HttpUtil.get(url).open().getResult();
            Log.d("DDAI", maskToken(url));
            Log.d("DDAI", result.toString());
            if (result.statusCode == 200){
                final JSONArray responseJO = new JSONArray(result.response);
                list = AllParser.parserOrders(responseJO);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * offset is a 1-based page number with pages of ten; the parsed orders go to onFinish.
     */
    public static void getOrders(final BaseListener<ArrayList<OrderInfo>> listener, final int offset) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                String url = DOMAIN + "caregiver/orders?access-token=" + token;
                // Page 1 gives offset=0&limit=9, page 3 gives offset=20&limit=29; limit is
                // computed as offset*10-1, so it grows with the page number.
                url += "&offset=" + (offset - 1) * 10 + "&limit=" + (offset*10 -1);
                try{
                    final HttpUtil.Result result = HttpUtil.get(url).open().getResult();
                    Log.d("DDAI", maskToken(url));
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        final JSONArray responseJO = new JSONArray(result.response);
                        final ArrayList<OrderInfo> infos = AllParser.parserOrders(responseJO);
                        doSuccess(handler, listener, infos);
                    }else if (handleCode(result.statusCode)){
                        doError(handler, listener, (result.statusCode == 403? "密码错误": "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * The message array is turned into objects by AllParser.parserMessages; the listener is typed
     * Object, so callers must cast.
     */
    public static void getMessages(final BaseListener<Object> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                String url = DOMAIN + "caregiver/messages?access-token=" + token;
                try{
                    final HttpUtil.Result result = HttpUtil.get(url).open().getResult();
                    Log.d("DDAI", maskToken(url));
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        doSuccess(handler, listener, AllParser.parserMessages(new JSONArray(result.response)));
                    }else if (handleCode(result.statusCode)) {
                        doError(handler, listener, (result.statusCode == 403 ? "密码错误" : "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * date is inserted into the query as given, without URL encoding; the raw JSON array is passed
     * on unparsed.
     */
    public static void getCalendar(final String date, final BaseListener<JSONArray> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                String url = DOMAIN + "caregiver/schedules?date=" + date + "&access-token=" + token;
                try{
                    final HttpUtil.Result result = HttpUtil.get(url).open().getResult();
                    Log.d("DDAI", maskToken(url));
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        doSuccess(handler, listener, new JSONArray(result.response));
                    }else if (handleCode(result.statusCode)) {
                        doError(handler, listener, (result.statusCode == 403 ? "密码错误" : "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * Sends the address and the chosen district and hospital ids; ids arrive as strings and are
     * converted so the server gets JSON numbers.
     */
    public static void editArea(final String address, final ArrayList<String> districts, final ArrayList<String> hospitals, final BaseListener<JSONObject> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                final JSONObject request = new JSONObject();
                JSONArray disJA = new JSONArray();
                // Each id must parse as an int: the conversion sits outside the try blocks, so a
                // NumberFormatException leaves run() and the thread ends with no callback.
                for (String id: districts){
                    int i = Integer.valueOf(id);
                    disJA.put(i);
                }
                JSONArray hosJA = new JSONArray();
                for (String id: hospitals){
                    int i = Integer.valueOf(id);
                    hosJA.put(i);
                }
                try {
                    request.put("serving_districts", disJA);
                    request.put("serving_hospitals", hosJA);
                    request.put("detailed_address", address);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // PUT to "caregiver/caregiver" without the trailing slash that getMyInfo and
                // uploadImage use.
                String url = DOMAIN + "caregiver/caregiver?access-token=" + token;
                try{
                    final HttpUtil.Result result = HttpUtil.put(url).setContent(request.toString()).open().getResult();
                    Log.d("DDAI", maskToken(url));
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        // The reply replaces the cached profile, so getMyInfo() reflects the new
                        // areas without another fetch.
                        sp.edit().putString(MY_INFO, result.response).apply();
                        doSuccess(handler, listener, new JSONObject(result.response));
                    }else if (handleCode(result.statusCode)) {
                        doError(handler, listener, (result.statusCode == 403 ? "密码错误" : "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * Sends care cases, specialty and certificate text in one PUT to the profile endpoint.
     */
    public static void editExp(final ArrayList<String> cases, final String specialty, final String skilltext, final BaseListener<Object> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                final JSONObject request = new JSONObject();
                JSONArray casesJA = new JSONArray();
                try {
                    for (String c: cases){
                        JSONObject jo = new JSONObject();
                        // Entries starting with a four-digit year followed by "年" are split into year and description
                        if (c.length() > 6){
                            if (c.substring(4, 5).equals("年")){
                                jo.put("year", c.substring(0, 4));
                                jo.put("description", c.substring(5));
                            }else {
                                jo.put("description", c);
                            }
                        }else {
                            jo.put("description", c);
                        }
                        casesJA.put(jo);

                    }
                    request.put("skill_certificate_text", skilltext);
                    // casesJA.toString() makes care_case a JSON string holding the array text, not
                    // a nested array.
                    request.put("care_case", casesJA.toString());
                    request.put("specialty", specialty);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = DOMAIN + "caregiver/caregiver?access-token=" + token;
                try{
                    final HttpUtil.Result result = HttpUtil.put(url).setContent(request.toString()).open().getResult();
                    Log.d("DDAI", maskToken(url));
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        // Unlike editArea, the reply is not written to MY_INFO, so the cached
                        // profile keeps the old experience until getMyInfo fetches again.
                        doSuccess(handler, listener, new JSONObject(result.response));
                    }else if (handleCode(result.statusCode)) {
                        doError(handler, listener, (result.statusCode == 403 ? "密码错误" : "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * orderID goes into the URL path; action is normally one of the ACTION_ constants, and the
     * reply is parsed into the updated OrderInfo.
     */
    public static void action(final String orderID, final String action, final BaseListener<OrderInfo> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                final JSONObject request = new JSONObject();
                try {
                    request.put("action", action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = DOMAIN + "caregiver/orders/" + orderID + "/action?access-token=" + token;
                try{
                    final HttpUtil.Result result = HttpUtil.post(url).setContent(request.toString()).open().getResult();
                    Log.d("DDAI", maskToken(url));
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        doSuccess(handler, listener, AllParser.parserOrder(new JSONObject(result.response)));
                    }else if (handleCode(result.statusCode)) {
                        doError(handler, listener, (result.statusCode == 403 ? "密码错误" : "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    public static void commit(final String orderID, final String commit, final BaseListener<OrderInfo> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                final JSONObject request = new JSONObject();
                try {
                    // Same endpoint as action(), with a fixed action value and the feedback text
                    // in its own field.
                    request.put("action", "caregiver_feedback");
                    request.put("caregiver_feedback", commit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = DOMAIN + "caregiver/orders/" + orderID + "/action?access-token=" + token;
                try{
                    final HttpUtil.Result result = HttpUtil.post(url).setContent(request.toString()).open().getResult();
                    Log.d("DDAI", maskToken(url));
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        doSuccess(handler, listener, AllParser.parserOrder(new JSONObject(result.response)));
                    }else if (handleCode(result.statusCode)) {
                        doError(handler, listener, (result.statusCode == 403 ? "密码错误" : "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    public static void suggest(final String content, final BaseListener<Object> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                final JSONObject request = new JSONObject();
                try {
                    request.put("message", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = DOMAIN + "caregiver/general-feedbacks?access-token=" + token;
                Log.d("DDAI", maskToken(url));
                try{
                    final HttpUtil.Result result = HttpUtil.post(url).setContent(request.toString()).open().getResult();
                    Log.d("DDAI", result.toString());
                    // Unlike the other calls, 201 is also accepted as success, and the reply goes
                    // through AllParser.parserUserSuggest.
                    if (result.statusCode == 200 || result.statusCode == 201){
                        doSuccess(handler, listener, AllParser.parserUserSuggest(new JSONObject(result.response)));
                    }else if (handleCode(result.statusCode)) {
                        doError(handler, listener, (result.statusCode == 403 ? "密码错误" : "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * add true sends a PUT marking that day's schedule entry "on_vacation"; add false sends a
     * DELETE to the same URL, which carries no body.
     */
    public static void leave(final String date, final boolean add, final BaseListener<Object> listener) {
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                final JSONObject request = new JSONObject();
                try {
                    request.put("status", "on_vacation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = DOMAIN + "caregiver/schedules/" + date + "?access-token=" + token;
                try{
                    final HttpUtil.HttpRequest httpRequest;
                    if (add){
                        httpRequest = HttpUtil.put(url).setContent(request.toString());
                    }else{
                        httpRequest = HttpUtil.del(url);
                    }
                    Log.d("DDAI", maskToken(url));
                    final HttpUtil.Result result = httpRequest.open().getResult();
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        doSuccess(handler, listener, new JSONObject(result.response));
                    }else if (handleCode(result.statusCode)) {
                        doError(handler, listener, (result.statusCode == 403 ? "密码错误" : "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * Delegates to HttpUtil.download on the calling thread, with no worker thread or listener.
     */
    public static void DownIMGFile(String httpFile, File LocalFile){
        HttpUtil.download(httpFile,LocalFile);
    }
    public static void uploadImage(final File file, final BaseListener<JSONObject> listener) {
        // Bound to the main Looper, so this method can be called from any thread and its callbacks
        // still run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(){
            @Override
            public void run() {

                final String url = DOMAIN + "caregiver/caregiver/?access-token=" + token;
                try{
                    // post2 builds a file upload; the file goes under the field
                    // "skill_certificate_image_filename" declared as image/jpeg, whatever its
                    // actual format.
                    final HttpUtil.Result result = HttpUtil.post2(url)
                            .setFileParam("skill_certificate_image_filename", file, "image/jpeg")
                            .open()
                            .getResult();
                    Log.d("DDAI", maskToken(url));
                    Log.d("DDAI", result.toString());
                    if (result.statusCode == 200){
                        JSONObject tmpJO = new JSONObject(result.response);
                        // The updated profile from the server replaces the cached one, as in
                        // editArea.
                        sp.edit().putString(MY_INFO, result.response).apply();
                        doSuccess(handler, listener, tmpJO);
                    }else if (handleCode(result.statusCode)){
                        doError(handler, listener, (result.statusCode == 403? "密码错误": "错误:" + result.statusCode));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    doFail(handler, listener);
                }
            }
        }.start();
    }

    /**
     * Opens the login screen through the 401 path of handleCode; the stored token, UID and cached
     * responses are left as they are.
     */
    public static void logout() {
        handleCode(401);
    }

}
