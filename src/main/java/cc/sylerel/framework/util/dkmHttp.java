/*
 * Talks to the platform server whose base URL is AK_PLATFORM_URL. SdkInit and
 * SdkPartnertoToPlatUser build sorted form parameters and hand them to post. post runs request on
 * a new thread and, when a callback is given, delivers the parsed answer on the main looper. There
 * the calls always run in this order: onMessage, then onSuccess or onFail, then onComplete.
 * Network and parse failures become an answer holding only msg, so they arrive as onFail.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 平台服务器的请求：POST 在子线程发出，回调在主线程。
 * 回答的 state 为 1 时 onSuccess 拿到回答的 data，否则 onFail 拿到整个回答。
 */
public class dkmHttp {

    public interface HttpCallback {
        void onMessage(String message);

        void onSuccess(JSONObject jsonObject);

        void onFail(JSONObject jsonObject);

        void onComplete();
    }

    /**
     * 初始化：向平台取初始化数据
     */
    public static void SdkInit(Context context, HttpCallback callback) {
        // A TreeMap keeps the keys sorted, so the form lists app_id, channel_id, partner_id in
        // that order; unset values go out as empty strings.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", PlatformConfig.getInstance().getData("AK_APPID", ""));
        params.put("partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID", ""));
        params.put("channel_id", PlatformConfig.getInstance().getData("AK_CHANNEL_ID", ""));
        post("/sdk/init", params, callback);
    }

    /**
     * 合作方的用户换取平台账号（user_name、passwd）
     */
    public static void SdkPartnertoToPlatUser(Context context, String uid, String userName, String partnerId, HttpCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("user_id", uid);
        params.put("user_name", userName);
        params.put("partner_id", partnerId);
        post("/sdk/partner_user", params, callback);
    }

    /**
     * callback 为 null 时只发送，不回调
     */
    public static void post(final String path, final Map<String, String> params, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    // Connection errors, an error status raised when the body is read, and a body
                    // that is not JSON all land in the catch below.
                    answer = new JSONObject(request(path, params));
                } catch (Exception e) {
                    AKLogUtil.e("dkmHttp " + path + " failed: " + e);
                    // This answer has msg but no state, so optInt gives 0 and the callback
                    // receives onFail with the exception text.
                    answer = new JSONObject(Collections.singletonMap("msg", e.toString()));
                }
                // Without a callback the answer is dropped; failures are still logged above.
                if (callback == null) {
                    return;
                }
                final JSONObject result = answer;
                // Callbacks run on the main thread, so under Robolectric they run only when the
                // main looper is idled.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessage(result.optString("msg"));
                        // For example, {state:1,data:{user_id:10086}} gives onSuccess with the
                        // data object, {state:1} without data gives an empty object, and
                        // {state:0,msg:"x"} gives onMessage("x") and then onFail with the whole
                        // answer.
                        if (result.optInt("state") == 1) {
                            JSONObject data = result.optJSONObject("data");
                            callback.onSuccess(data != null ? data : new JSONObject());
                        } else {
                            callback.onFail(result);
                        }
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    private static String request(String path, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Builds an x-www-form-urlencoded body, turning a null value into an empty one: {a=1,
        // b=null} becomes a=1&b=.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        // The path is appended to the base URL as is; an empty base makes new URL throw, which
        // post reports as a failure.
        URL url = new URL(PlatformConfig.getInstance().getData("AK_PLATFORM_URL", "") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            // Ten-second connect and read timeouts bound each request.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // Lines are joined without their line breaks, which JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }
            return body.toString();
        } finally {
            // Runs after success and failure alike, so every connection is released.
            connection.disconnect();
        }
    }
}
