/*
 * Decides whether to hand the user and payment plugins over to another SDK, and keeps a saved
 * account record for the player who logs in. initSuccessData takes partner_out from the init
 * response, keeps it in a field and stores it in shared preferences. initChannel reads that stored
 * value and, when it is "1", loads the other SDK through reflection, starts it and may show its
 * account info page once. loginSuccess finds or creates a UserData for the user in the shared
 * userData field, and enterGame later writes the role details into that record.
 */
package cc.sylerel.changedkm.plugin;

import android.content.Context;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AkPay;
import cc.sylerel.framework.plugin.AkUser;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProxyChangeDkmPlugin extends IPublicPlugin {
    private  UserData userData;
    /**
     * Starts at 0 and is set only by initSuccessData, so loginSuccess treats it as 0 until an init
     * response has been handled.
     */
    private int partner_out = 0;
    @Override
    public void enterGame() {
        //进入游戏的通知
        if(AkSDKConfig.onEnterRoleInfo!=null){
            // The role details come from the enter-role info the framework holds; if that is null,
            // nothing is saved.
            int roleLevel = AkSDKConfig.onEnterRoleInfo.getRoleLevel();
            String serverName = AkSDKConfig.onEnterRoleInfo.getServerName();
            String roleName = AkSDKConfig.onEnterRoleInfo.getRoleName();
            //保存到对应的用户数据
            if(userData!=null){
                // The record exists only after loginSuccess has found or created one; until then
                // the role details are dropped.
                try {
                    // The level is stored as text, so level 35 becomes "35".
                    userData.setRoleLevel(roleLevel+"");
                    userData.setRoleName(roleName);
                    userData.setServerName(serverName);
                    AppUtil.saveDatatoFile(userData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initChannel() {
        super.initChannel();
        // This reads the value initSuccessData stored; the default "" means the switch has not
        // been turned on.
        final String commonPartnerOut = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(),Context.MODE_PRIVATE,"data","partner_out","");
        // The SDKs are switched only for the exact text "1"; any other value keeps the current
        // plugins.
        if(!StringUtil.isEmpty(commonPartnerOut) && commonPartnerOut.equals("1")){
            //切换为dkmsdk了
            AkUser.getInstance().setPlugin("cc.raltato.dkm.plugin.DKMUserPlugin");
            AkPay.getInstance().setPlugin("cc.raltato.dkm.plugin.DKMPayPlugin");
            //初始化dkmsdk
            try {
                // Class.forName throws when the class is missing, so in that case control jumps to
                // the catch below and nothing after it runs.
                if (Class.forName("cc.raltato.dkm.DKMSDK") != null) {
                    Class clazz = Class.forName("cc.raltato.dkm.DKMSDK");
                    Constructor[] constructors =clazz.getDeclaredConstructors();
                    // This makes every declared constructor callable, private ones included, so
                    // the SDK object can be built below.
                    AccessibleObject.setAccessible(constructors, true);
                    for(Constructor constructor : constructors){
                        if(constructor.isAccessible()){
                            Object object = constructor.newInstance();
                            //调用初始化的方法
                            Method initMethod = clazz.getMethod("initChannelSDK");
                            initMethod.invoke(object);
                        }
                    }

                    // An empty flag means the account info page has not been shown yet;
                    // loginSuccess clears it back to "" when partner_out is not 1.
                    String cacheTime=SharePreferencesHelper.getInstance().getCommonPreferences(x.app(),Context.MODE_PRIVATE,"data","dkm_save_account_info","");
                    if(StringUtil.isEmpty(cacheTime) && Class.forName("com.dkm.sdk.activity.DkmQuickAccountInfoPage") != null){
                        //尚未提示过用户时才显示
                        Class pageClazz = Class.forName("com.dkm.sdk.activity.DkmQuickAccountInfoPage");
                        // The page takes the SDK's current activity as its Context.
                        Object page = pageClazz.getConstructor(Context.class).newInstance(AkSDK.getInstance().getActivity());
                        //显示账号信息页
                        Method showMethod = pageClazz.getMethod("show");
                        showMethod.invoke(page);
                        //保存已提示过的标记
                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(),Context.MODE_PRIVATE,"data","dkm_save_account_info","1");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initSuccessData(JSONObject jsonObject) {
        AKLogUtil.d(jsonObject.toString());
        //保存初始化成功的数据
        try {
            // If "data" is missing, nothing is stored and the field keeps its earlier value.
            JSONObject partnerObject = jsonObject.optJSONObject("data");
            if(partnerObject!=null){
               // For example {"data":{"partner_out":1}} sets the field to 1 and stores "1", which
               // turns on the switch in initChannel; a missing key gives 0.
               partner_out = partnerObject.optInt("partner_out",0);
                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(),Context.MODE_PRIVATE,"data","partner_out",""+partner_out);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loginSuccess(JSONObject jsonObject) {
        // If the partner id is empty or equals "250", all login handling below is skipped.
        final String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
        //处理登录成功
        if(!StringUtil.isEmpty(AK_PARTNERID) && !AK_PARTNERID.equals("250")) {
            // optInt returns 0 when "state" is absent, so only an explicit 1 goes on.
            int state = jsonObject.optInt("state");
            //处理dkmsdk的登录，保存数据等
            if (state == 1) {
                try {
                    JSONObject userJsonObject = jsonObject.optJSONObject("data");
                    final String user_id = userJsonObject.optString("user_id");
                    final String token = userJsonObject.optString("token");
                    final String sdk_token = userJsonObject.optString("sdk_token");
                    // A saved record with the same uid becomes the current userData, and the
                    // method returns without a network call.
                    final ArrayList<UserData> userDataList = AppUtil.getAllUserData(AkSDK.getInstance().getActivity());
                    boolean alreadySaved = false;
                    if (userDataList.size() > 0) {
                        for (int m = 0; m < userDataList.size(); m++) {
                            if (userDataList.get(m).getUid().equals(user_id)) {
                                userData = userDataList.get(m);
                                alreadySaved = true;
                                break;
                            }
                        }
                    }
                    if (alreadySaved) {
                        return;
                    }
                    //先获取到账号密码等
                    if(partner_out==1){
                        //切换为dkmsdk，不在用自动登录了
                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(),Context.MODE_PRIVATE,"data","autoLogin","NO");
                    }else{
                        // Clearing the flag makes initChannel show the account info page again
                        // once the switch is on.
                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(),Context.MODE_PRIVATE,"data","dkm_save_account_info","");
                    }

                    // This asks the platform for the account name and password of this partner
                    // user; the reply comes later, so userData is not set when this method
                    // returns.
                    dkmHttp.SdkPartnertoToPlatUser(null, user_id, "", AK_PARTNERID, new dkmHttp.HttpCallback() {
                        @Override
                        public void onMessage(String message) {

                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            AKLogUtil.d("jsonObject="+jsonObject);
                            try {
                                // The user type is recorded even when the reply lacks credentials.
                                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(),Context.MODE_PRIVATE,"data","user_type","1");
                                // The login time is kept as epoch milliseconds in text form.
                                String user_time = System.currentTimeMillis() + "";
                                String password = jsonObject.optString("passwd");
                                String account = jsonObject.optString("user_name");
                                // A record is saved only when both passwd and user_name are
                                // present; the account name fills two UserData fields.
                                if (!StringUtil.isEmpty(password) && !StringUtil.isEmpty(account)) {
                                    userData = new UserData(user_id, account, account, password, token, sdk_token, user_time, true);
                                    userData.setPartnerId(AK_PARTNERID);
                                    AppUtil.saveDatatoFile(userData);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(JSONObject jsonObject) {
                            // On failure the reply is only logged, so no record is created and
                            // enterGame has nothing to update.
                            AKLogUtil.d("jsonObject="+jsonObject);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
