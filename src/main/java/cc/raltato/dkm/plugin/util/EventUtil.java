/*
 * Sends a named event to the platform server's /sdk/event path as a POST whose answer is ignored,
 * with any extra parameters merged into the same form.
 */
package cc.raltato.dkm.plugin.util;

import cc.sylerel.framework.util.dkmHttp;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 把统计插件的事件发到平台服务器的事件日志
 */
public class EventUtil {

    /**
     * params 可以为 null
     */
    public static void uploadSDKEventLog(String eventName, Map<String, String> params) {
        Map<String, String> event = new TreeMap<>();
        if (params != null) {
            event.putAll(params);
        }
        // Put after the copy, so an event key in params is overwritten by eventName.
        event.put("event", eventName);
        // With a null callback the answer goes nowhere; a failure only shows up in dkmHttp's error
        // log.
        dkmHttp.post("/sdk/event", event, null);
    }

    public static void trackEventForParam(String eventName, SortedMap<String, String> params) {
        uploadSDKEventLog(eventName, params);
    }
}
