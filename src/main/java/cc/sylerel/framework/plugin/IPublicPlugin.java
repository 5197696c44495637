/*
 * Base class with empty bodies for every SDK event, so a subclass overrides only the events it
 * cares about. AkPublicPlugin forwards initChannel, initSuccessData, loginSuccess, enterGame,
 * onCreate, onResume and onPause. A subclass needs a no-argument constructor to be built by class
 * name.
 */
package cc.sylerel.framework.plugin;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 公共插件：SDK 的事件由 AkPublicPlugin 分发给每个插件，插件只重写自己关心的事件。
 */
public abstract class IPublicPlugin {

    public void initChannel() {
    }

    public void initSuccessData(JSONObject jsonObject) {
    }

    public void loginSuccess(JSONObject jsonObject) {
    }

    public void enterGame() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
