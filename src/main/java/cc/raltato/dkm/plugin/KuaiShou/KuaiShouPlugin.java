/*
 * Connects the Kuaishou TurboAgent SDK to the host plugin framework as a statistics plugin.
 * initWithKeyAndChannelId registers the plugin, and onCreate then runs getPermissions, which calls
 * initKuaiShou only once READ_PHONE_STATE is granted, or straight away below API 23. A flag of "1"
 * or "0", read from the "kuaishouConfig" preferences at init and written by initSaveFlag from
 * server init data, decides whether TurboAgent is started at all and whether SDK calls are
 * mirrored to EventUtil. Registration reports to TurboAgent and starts the OAID listener that
 * feeds the SDK's OAID proxy. Game payments report the price, and the other statistics callbacks
 * do nothing.
 */
package cc.raltato.dkm.plugin.KuaiShou;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.publicclass.config.HostConfig;
import cc.raltato.dkm.plugin.util.EventUtil;
import cc.raltato.dkm.plugin.util.PermissionUtils;

import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class KuaiShouPlugin extends IPublicPlugin implements IStatistics {

    private String mKuaiShouAppId;
    private String mKuaiShouAppName;
    private String mAppChannel;
    /**
     * Stays null until the OAID listener registered in setRegisterWithAccountID fires. It is read
     * lazily by the OAIDProxy given to TurboAgent.
     */
    private String mOAID;
    private final String TAG = KuaiShouPlugin.class.getSimpleName();
    private String uuid;
    private final String OPEN = "1";
    private final String CLOSE = "0";
    /**
     * Defaults to OPEN, so the SDK runs when no flag has been stored or the preferences read
     * fails.
     */
    private String mFlag = OPEN;
    private boolean isGotoSetting = false;
    /**
     * Set at the start of initKuaiShou, so onCreate does not start it a second time. It stays
     * false while getPermissions is waiting for the phone permission.
     */
    private boolean isInit = false;
    private String mAppId;
    private String mChannelId;

    /**
     * 初始化
     */
    private void initKuaiShou() {
        AKLogUtil.d(TAG,"KuaiShouPlugin:TurboAgent.init");
        // Set before the flag check, so the CLOSE path also counts as initialised and is not
        // retried.
        isInit = true;

        Activity mActivity = HostConfig.getInstance().mHostActivity;

        //本地保存的配置
        try {
            // If the host activity is null this throws and is caught, which leaves mFlag at its
            // current value.
            SharedPreferences mPreferences = mActivity.getSharedPreferences("kuaishouConfig", Context.MODE_PRIVATE);
            mFlag = mPreferences.getString("flag", OPEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the flag "0", the only action is an event upload recording the flag, and TurboAgent
        // is never initialised.
        if (CLOSE.equals(mFlag)){
            TreeMap<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("flag",mFlag);
            EventUtil.uploadSDKEventLog("TurboAgent.init", paramsMap);
            AKLogUtil.d(TAG,"KuaiShouPlugin:initKuaiShou -> flag: 0");
            return;
        }else {
            mKuaiShouAppId = PlatformConfig.getInstance().getData("AK_KuaiShouAppID", "");
            mKuaiShouAppName = PlatformConfig.getInstance().getData("AK_KuaiShouAppName", "");
            // Debug mode turns on only when the value is exactly "true". Any other value, or a
            // missing key, gives false.
            final String kuaiShouDebug = PlatformConfig.getInstance().getData("KuaiShou_DEBUG", "false");
            final boolean isDebug = "true".equals(kuaiShouDebug);
            mAppChannel = PlatformConfig.getInstance().getData("AK_GAME_PKG", "");

            //kwai-config
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(mActivity)
                    .setAppId(mKuaiShouAppId)
                    .setAppName(mKuaiShouAppName)
                    .setAppChannel(mAppChannel)
                    .setEnableDebug(isDebug)
                    .setOAIDProxy(new OAIDProxy() {
                        @Override
                        public String getOAID() {
                            // Called by the SDK whenever it needs the OAID, so a value the
                            // listener delivers later is picked up. It returns null before that.
                            return mOAID;
                        }
                    })
                    .build());
            AKLogUtil.d(TAG,"KuaiShouPlugin:TurboAgent.success");

            TreeMap<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("mKuaiShouAppId",mKuaiShouAppId);
            paramsMap.put("mKuaiShouAppName",mKuaiShouAppName);
            paramsMap.put("mAppChannel",mAppChannel);
            paramsMap.put("kuaiShouDebug",kuaiShouDebug);
            paramsMap.put("flag",mFlag);
            EventUtil.uploadSDKEventLog("TurboAgent.init", paramsMap);
            // Reports the app activation right after init, in the same call.
            TurboAgent.onAppActive();
            AKLogUtil.d(TAG,"KuaiShouPlugin:TurboAgent.onAppActive");
            // This branch runs for any flag other than "0", so a value such as "2" starts
            // TurboAgent but skips this upload.
            if (mFlag.equals(OPEN))EventUtil.uploadSDKEventLog("TurboAgent.onAppActive", null);
        }
    }

    /**
     * 初始化渠道 统计行为
     */
    @Override
    public void initChannel() {
        super.initChannel();
    }

    /**
     * 注册统计插件并保存appId和渠道id
     *
     * @param act
     * @param appId
     * @param channelId
     */
    @Override
    public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
        //将统计插件加入公共插件列表
        AkPublicPlugin.getInstance().addPlugin(this);

        // The ids are only stored here. TurboAgent itself is started later from onCreate.
        mAppId = appId;
        mChannelId = channelId;

        AKLogUtil.d(TAG,"KuaiShouPlugin:initWithKeyAndChannelId");
    }

    /**
     * Starts the SDK only when the phone-state permission is already held. It does not request the
     * permission. uuid is first read with getImei and then replaced by getImeiTongJi on each path
     * that starts the SDK.
     */
    public void getPermissions(){
        uuid = DeviceUtil.getImei();
        AKLogUtil.d("KuaiShouPlugin:imei授权-SdkInitxx= " + uuid);
        //imei授权
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // The else branch runs below API 23, and also when there is no host activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && HostConfig.getInstance().mHostActivity!=null){
            // A non-empty list means at least one permission is missing. In that case nothing runs
            // and isInit stays false, so a later onCreate tries again.
            if (PermissionUtils.checkMorePermissions(HostConfig.getInstance().mHostActivity, permissions).size()>0 && HostConfig.getInstance().mHostActivity!=null){
                // 权限未授予时不初始化
            }else {
                uuid = DeviceUtil.getImeiTongJi();
                // A 15-character value is logged as an authorised IMEI. The check only changes the
                // log text; initKuaiShou runs either way.
                if (uuid.length()==15){
                    AKLogUtil.d("KuaiShouPlugin:imei授权-"+uuid);
                }else {
                    AKLogUtil.d("KuaiShouPlugin:imei没有授权-"+uuid);
                }
                initKuaiShou();
            }
        }else {
            uuid = DeviceUtil.getImeiTongJi();
            AKLogUtil.d("KuaiShouPlugin:imei授权-小于23授权= " + uuid);
            initKuaiShou();
        }
    }

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes sure getPermissions runs at most until initKuaiShou has set isInit.
        if (!isInit){
            AKLogUtil.d(TAG,"KuaiShouPlugin:onCreate -> initKuaiShou");
            getPermissions();
        }
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        if (!isInit){
            AKLogUtil.d(TAG,"KuaiShouPlugin:onResume -> initKuaiShou");
        }
        Activity mActivity = HostConfig.getInstance().mHostActivity;
        // Page resume is reported whether or not init has happened, and the isInit check above
        // only adds a log line.
        TurboAgent.onPageResume(mActivity);
        AKLogUtil.d("KuaiShouPlugin:onResume -> TurboAgent.onPageResume");
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        if (!isInit){
            AKLogUtil.d(TAG,"KuaiShouPlugin:onPause -> initKuaiShou");
        }
        Activity mActivity = HostConfig.getInstance().mHostActivity;
        // Like onResume, this reports the pause regardless of isInit.
        TurboAgent.onPagePause(mActivity);
        AKLogUtil.d("KuaiShouPlugin:onPagePause -> TurboAgent.onPagePause");
    }




    //------------------通用方法-----------------------------

    /**
     * 注册
     * @param accountID
     */
    @Override
    public void setRegisterWithAccountID(String accountID) {
        // The registration goes to TurboAgent whatever the flag is. Only the EventUtil mirror
        // below depends on the flag being "1".
        TurboAgent.onRegister();
        AKLogUtil.d(TAG,"KuaiShouPlugin:TurboAgent.onRegister,accountId:" + accountID);
        if (mFlag.equals(OPEN))EventUtil.uploadSDKEventLog("TurboAgent.onRegister", null);
        //  注册OAID回调
        TurboAgent.registerOAIDListener(HostConfig.getInstance().mHostActivity, new OAIDListener() {
            @Override
            public void OnOAIDValid(String oaid) {
                // Keeps the latest OAID for the proxy that was set up in initKuaiShou.
                mOAID = oaid;
            }
        });
        return;
    }

    /**
     * 登陆
     * @param accountID
     */
    @Override
    public void setLoginSuccessBusiness(String accountID) {
        return;
    }

    /**
     * 统计支付开始
     * @param transactionID
     * 游戏用户内部订单号
     * @param paymentType
     * 游戏用户充值支付方式
     * @param currencyType
     * 当前使用的货币ID
     * @param currencyAmount
     * 用户购买时的现金数量
     */
    @Override
    public void setPaymentStart(String transactionID, String paymentType, String currencyType, float currencyAmount) {
        return;
    }

    /**
     * 统计支付结束
     * @param transactionID
     * 游戏用户内部订单号
     * @param paymentType
     * 游戏用户充值支付方式
     * @param currencyType
     * 当前使用的货币ID
     * @param currencyAmount
     * 用户购买时的现金数量
     */
    @Override
    public void setPayment(String transactionID, String paymentType, String currencyType, float currencyAmount) {
        return;
    }

    /**
     * 通用的事件
     * @param eventName
     * 事件名称
     */
    @Override
    public void setEvent(String eventName) {
        return;
    }

    /**
     * 游戏相关的统计 以下为了格式写的
     * @param roleParam
     * 角色
     * @param transactionID
     * 游戏用户内部订单号
     * @param paymentType
     * 游戏用户充值支付方式
     * @param currencyType
     * 当前使用的货币ID
     * @param currencyAmount
     * 用户购买时的现金数量
     * @param virtualCoinAmount
     * 用户购买时的游戏币数量
     * @param iapName
     * 购买的游戏道具类型
     * @param iapAmount
     * 购买游戏道具的数量
     *
     */
    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionID, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        return;
    }

    /**
     * 游戏支付统计
     *
     * @param roleParam         角色
     * @param transactionID     游戏用户内部订单号
     * @param paymentType       游戏用户充值支付方式
     * @param currencyType      当前使用的货币ID
     * @param currencyAmount    用户购买时的现金数量
     * @param virtualCoinAmount 用户购买时的游戏币数量
     * @param iapName           购买的游戏道具类型
     * @param iapAmount         购买游戏道具的数量
     *
     */
    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionID, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        // payParam must be non-null, because its price is read here and twice more below.
        TurboAgent.onPay(payParam.getPrice());
        AKLogUtil.d(TAG,"KuaiShouPlugin:TurboAgent.onPay,price:" + payParam.getPrice());
        if (mFlag.equals(OPEN)){
            SortedMap<String,String> eventParamMap = new TreeMap<>();
            // The price is turned into a string by concatenation and sent under the key "ext1".
            eventParamMap.put("ext1", payParam.getPrice()+"");
            EventUtil.trackEventForParam("TurboAgent.onPay",eventParamMap);
        }
    }

    /**
     * 游戏自定义事件统计
     *
     * @param roleParam 角色
     * @param eventName 事件名称
     */
    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventName) {
    }

    @Override
    public void exitSdk() {
    }

    @Override
    public void onLoginInter(String info) {
        return;
    }

    @Override
    public void onLoginBtn(String info) {
        return;
    }

    @Override
    public void onRegisterInter(String info) {
        return;
    }

    @Override
    public void onRegisterBtn(String info) {
        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void initSuccessData(JSONObject jsObj) {
        // The base handling runs before the flag is saved from the same JSON.
        super.initSuccessData(jsObj);
        initSaveFlag(jsObj);
    }

    /**
     * Opens the system app-details screen for this package. FLAG_ACTIVITY_NEW_TASK allows the
     * context to be something other than an activity. From API 9 the screen is reached through
     * APPLICATION_DETAILS_SETTINGS with a "package" URI.
     */
    private void toAppSetting(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    /**
     * Saves the server switch for the SDK. For example, {"data":{"is_kuaishou_sdk":"0"}} stores
     * "0", and a later initKuaiShou then returns early. A missing "data" object or a missing key
     * stores "1".
     */
    private void initSaveFlag(JSONObject js){
        SharedPreferences mPreferences = null;
        try {
            JSONObject dataJs;
            if (js.has("data")){
                dataJs = js.getJSONObject("data");
            }else {
                dataJs = new JSONObject();
            }
            // mFlag is changed in memory as well, which affects flag checks in later event calls
            // during this run.
            mFlag = dataJs.has("is_kuaishou_sdk")?dataJs.getString("is_kuaishou_sdk"):OPEN;
            mPreferences = HostConfig.getInstance().mHostActivity.getSharedPreferences("kuaishouConfig", Context.MODE_PRIVATE);
            AKLogUtil.e(TAG+":"+js.toString());
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("flag", mFlag);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            // OPEN is written back only if the preferences were obtained before the failure. mFlag
            // in memory keeps whatever value it last received.
            if (mPreferences!=null){
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("flag", OPEN);
                editor.apply();
            }
        }

        // Logs the flag that is finally in effect, whether or not the save succeeded.
        Log.e(TAG,"is_kuaishou_sdk的值为："+mFlag);
    }
}
