/*
 * Wraps the account endpoints under module "community", split between the sysAppUserInfo and
 * appuserinfo controllers, with each call sent through HttpManager.requestApi. Registration and
 * login replies are parsed into User, the agreement into LoginData, and the other calls into a
 * bare Object. Several calls send a status or type integer that selects what the server does. The
 * verification code goes under "MobilesValidate" or "mobilesValidate" depending on the call.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.User;
import com.elritix.login.entity.LoginData;
import com.elritix.util.Md5Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户
 */
public class UserApi {

    /**
     * The account is sent twice: as given under userAccount, and passed through
     * Md5Utils.xorWithRandomKey under mobilesId.
     */
    public static void getMobilesValidate(String userMobiles, int type, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("mobilesId", Md5Utils.xorWithRandomKey(userMobiles));
        params.put("userAccount", userMobiles);
        params.put("status", type + "");

        Type typeLowerBean = new TypeToken<JsonInfo<Object>>(){}.getType();
        HttpManager.requestApi("community", "sysAppUserInfo", "getMobilesValidate", params, listener, typeLowerBean);
    }

    /**
     * The code goes out under the lower-case mobilesValidate key, with status as a decimal string.
     */
    public static void loginByMobilesValidate(String userMobiles, String verificationCode, int type, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userAccount", userMobiles);
        params.put("mobilesValidate", verificationCode);
        params.put("status", type + "");

        Type typeLowerBean = new TypeToken<JsonInfo<Object>>(){}.getType();
        HttpManager.requestApi("community", "appuserinfo", "getMobilesValidateLogin", params, listener, typeLowerBean);
    }

    public static void getRegistrationAgreement(int type, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type + "");

        Type typeLowerBean = new TypeToken<JsonInfo<LoginData>>(){}.getType();
        HttpManager.requestApi("community", "appuserinfo", "getRegistrationAgreement", params, listener, typeLowerBean);
    }

    /**
     * The userId argument is sent under the MobilesValidate key.
     */
    public static void logout(String userId, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("MobilesValidate", userId);

        Type typeLowerBean = new TypeToken<JsonInfo<Object>>(){}.getType();
        HttpManager.requestApi("community", "appuserinfo", "getUserLogout", params, listener, typeLowerBean);
    }

    /**
     * Sends account, password, code and status; the reply is parsed as User.
     */
    public static void register(String userMobiles, String userPassword, String verificationCode, int type, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userAccount", userMobiles);
        params.put("password", userPassword);
        params.put("mobilesValidate", verificationCode);
        params.put("status", type + "");

        Type typeLowerBean = new TypeToken<JsonInfo<User>>(){}.getType();
        HttpManager.requestApi("community", "sysAppUserInfo", "getUserRegistered", params, listener, typeLowerBean);
    }

    /**
     * type 1 adds password and type 2 adds MobilesValidate. Any other type sends only status and
     * userAccount.
     */
    public static void login(int type, String userId, String userPassword, String verificationCode, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status", type+"");
        params.put("userAccount", userId);
        if (type == 1) {
            params.put("password", userPassword);
        } else if (type == 2) {
            params.put("MobilesValidate", verificationCode);
        }

        Type typeLowerBean = new TypeToken<JsonInfo<User>>(){}.getType();
        HttpManager.requestApi("community", "sysAppUserInfo", "selectUserLogin", params, listener, typeLowerBean);
    }

    /**
     * Sends userAccount and MobilesValidate to the updateAccount action; the reply data parses as
     * Object.
     */
    public static void updateAccount(String userId, String verificationCode, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userAccount", userId);
        params.put("MobilesValidate", verificationCode);

        Type typeLowerBean = new TypeToken<JsonInfo<Object>>(){}.getType();
        HttpManager.requestApi("community", "appuserinfo", "updateAccount", params, listener, typeLowerBean);
    }

    /**
     * userKey is sent under MobilesValidate alongside password.
     */
    public static void updatePassword(String userPassword, String userKey, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("password", userPassword);
        params.put("MobilesValidate", userKey);

        Type typeLowerBean = new TypeToken<JsonInfo<Object>>(){}.getType();
        HttpManager.requestApi("community", "appuserinfo", "updatePassword", params, listener, typeLowerBean);
    }

    /**
     * type selects the single field that is sent: 0 portrait, 1 name, 2 birthday, 3 gender, each
     * taken from obj.toString(). For these cases obj must be non-null, or toString throws. Any
     * other type sends only the type value.
     */
    public static void updateUserInfo(int type, Object obj, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type+"");

        switch (type) {
            case 0:
                params.put("userPortrait", obj.toString());
                break;
            case 1:
                params.put("userName", obj.toString());
                break;
            case 2:
                params.put("userBirthday", obj.toString());
                break;
            case 3:
                params.put("userGender", obj.toString());
                break;
        }

        Type typeLowerBean = new TypeToken<JsonInfo<Object>>(){}.getType();
        HttpManager.requestApi("community", "appuserinfo", "updateUserInfo", params, listener, typeLowerBean);
    }
}
