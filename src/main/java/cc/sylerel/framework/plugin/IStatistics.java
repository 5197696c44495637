/*
 * Contract for a statistics plugin. AkStatistics builds each implementation through a no-argument
 * constructor, calls initWithKeyAndChannelId once right after building it, and then forwards the
 * statistics events. AkStatistics does not forward the lifecycle and permission-result methods
 * declared here.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

/**
 * 统计插件：由 AkStatistics 创建并分发统计事件。
 */
public interface IStatistics {

    /**
     * Receives the configured app id and channel id, which are empty strings when unset.
     */
    void initWithKeyAndChannelId(Context act, String appId, String channelId);

    void setLoginSuccessBusiness(String accountID);

    void setRegisterWithAccountID(String accountID);

    /**
     * The amount is a float in the currency that currencyType names.
     */
    void setPaymentStart(String transactionID, String paymentType, String currencyType, float currencyAmount);

    void setPayment(String transactionID, String paymentType, String currencyType, float currencyAmount);

    void setEvent(String eventName);

    void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionID, String paymentType,
                             String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);

    void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionID, String paymentType,
                        String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);

    void setGameEvent(AkRoleParam roleParam, String eventName);

    void exitSdk();

    void onLoginInter(String info);

    void onLoginBtn(String info);

    void onRegisterInter(String info);

    void onRegisterBtn(String info);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
