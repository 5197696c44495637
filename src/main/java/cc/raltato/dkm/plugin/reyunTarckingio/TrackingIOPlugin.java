/*
 * Adapts the TrackingIO SDK to the framework's IStatistics interface. initWithKeyAndChannelId
 * starts the SDK with an app key and channel read from PlatformConfig. Account, payment and exit
 * calls, plus the fixed login and register events, are passed to TrackingIO. Game-specific
 * payments and events are only logged, and every lifecycle callback is empty.
 */
package cc.raltato.dkm.plugin.reyunTarckingio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;

import com.reyun.sdk.TrackingIO;

/**
 * 热云的统计sdk
 */
public class TrackingIOPlugin implements IStatistics {

    public TrackingIOPlugin(){

    }

    /**
     * The activity argument is not kept, and neither constructor sets any state.
     */
    public TrackingIOPlugin(final Activity context) {
    }

    @Override
    public void setLoginSuccessBusiness(String accountID) {
        TrackingIO.setLoginSuccessBusiness(accountID);
        AKLogUtil.d("TrackingIOPlugin:setLoginSuccessBusiness:"+accountID);
    }

    @Override
    public void setRegisterWithAccountID(String accountID) {
        TrackingIO.setRegisterWithAccountID(accountID);
        AKLogUtil.d("TrackingIOPlugin:setRegisterWithAccountID:"+accountID);
    }

    @Override
    public void setPayment(String transactionID, String paymentType, String currencyType, float currencyAmount) {
        TrackingIO.setPayment(transactionID, paymentType , currencyType, currencyAmount);
        AKLogUtil.d("TrackingIOPlugin:setPayment:"+transactionID+":"+paymentType+":"+currencyType+":"+currencyAmount);
    }

    @Override
    public void setEvent(String eventname) {
        // Maps framework event names to TrackingIO ids, with "event_4" as the fallback. For
        // example, "enterGame" becomes "event_2", and an unknown "levelUp" stays "event_4".
        // eventname must be non-null.
        String event_id="event_4";
        // These checks are separate ifs rather than else-ifs. Because the names differ, at most
        // one of them can match.
        if(eventname.equals("createRole")){
            event_id="event_1";
        }
        if(eventname.equals("enterGame")){
            event_id="event_2";
        }
        if(eventname.equals("roleUpLevel")){
            event_id="event_3";
        }
        TrackingIO.setEvent(event_id);
        AKLogUtil.d("TrackingIOPlugin:setEvent:"+event_id);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    @Override
    public void setPaymentStart(String transactionID, String paymentType,
                                String currencyType, float currencyAmount) {
        TrackingIO.setPaymentStart(transactionID, paymentType , currencyType, currencyAmount);
        AKLogUtil.d("TrackingIOPlugin:setPaymentStart:"+transactionID+":"+paymentType+":"+currencyType+":"+currencyAmount);
    }

    @Override
    public void onLoginInter(String accountID) {
        // Each of these four callbacks sends a fixed id and ignores accountID. The ids overlap
        // with setEvent's mapping, so "event_1" is sent both here and for "createRole".
        TrackingIO.setEvent("event_1");
    }

    @Override
    public void onLoginBtn(String accountID) {
        TrackingIO.setEvent("event_2");
    }

    @Override
    public void onRegisterInter(String accountID) {
        TrackingIO.setEvent("event_3");
    }

    @Override
    public void onRegisterBtn(String accountID) {
        TrackingIO.setEvent("event_4");
    }

    @Override
    public void exitSdk() {
        TrackingIO.exitSdk();
        AKLogUtil.d("TrackingIOPlugin:exitSdk:");
    }

    @Override
    public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
        // Falls back to an empty key and to the channel "_default_" when the config has no entry.
        String trackingIOId = PlatformConfig.getInstance().getData("AK_TrackingIOID", "");
        String channel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
        // The appId and channelId arguments are not used, and the SDK gets the config values
        // instead.
        TrackingIO.initWithKeyAndChannelId(act, trackingIOId, channel);
        AKLogUtil.d("TrackingIOPlugin:initWithKeyAndChannelId:"+trackingIOId+":"+channel);
    }

    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionID,
                                    String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount,
                                    String iapName, int iapAmount) {
        // This method only logs and sends nothing to TrackingIO.
        AKLogUtil.d("TrackingIOPlugin:setGamePaymentStart:"+transactionID+":"+paymentType+":"+currencyType+":"+currencyAmount);
    }

    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionID,
                               String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount,
                               String iapName, int iapAmount) {

        // This method only logs, under the "setPayment" label, and makes no SDK call.
        AKLogUtil.d("TrackingIOPlugin:setPayment:"+transactionID+":"+paymentType+":"+currencyType+":"+currencyAmount);
    }

    /**
     * 游戏事件统计
     *
     * @param roleParam
     * @param eventname
     */
    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventname) {
        // Game events are only logged and are not mapped through setEvent.
        AKLogUtil.d("TrackingIOPlugin:setEvent:"+eventname);
    }
}
