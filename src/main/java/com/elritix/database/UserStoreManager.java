/*
 * Static entry point for the session and the local cache. The current user id and token live in
 * PrefsHelper, while full user records and stores live in the Room database from AppDatabase. Each
 * user update reads the stored user id first and does nothing when it is empty, so saveUserSession
 * and insertUser must have run before the update takes effect. All calls are synchronous and run
 * on the calling thread.
 */
package com.elritix.database;

import android.text.TextUtils;

import com.elritix.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class UserStoreManager {

    public static void initDatabase() {
        // Only builds the singleton; Room opens the database file later, on first use.
        AppDatabase.getInstance();
    }

    // 保存用户信息
    public static void insertUser(User user) {
        // REPLACE insert: saving a user whose id is already stored overwrites that row.
        AppDatabase.getInstance().userDao().insert(user);
    }

    //保存用户id,保存token
    public static void saveUserSession(String userId, String token) {
        // Writes only preferences; the database row is stored separately through insertUser.
        PrefsHelper.getInstance().putString("user_id", userId);
        PrefsHelper.getInstance().putString("token", token);
    }

    public static String getUserId() {
        return PrefsHelper.getInstance().getString("user_id");
    }

    public static String getToken() {
        return PrefsHelper.getInstance().getString("token");
    }

    public static User getCurrentUser() {
        String userId = getUserId();
        // TextUtils.isEmpty treats null and the empty string alike, so with no stored session this
        // returns null without touching the database.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return getUserById(userId);
    }

    // 获取某个用户
    public static User getUserById(String userId) {
        return AppDatabase.getInstance().userDao().getUserById(userId);
    }

    // 更新token
    public static void updateToken(String token) {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            // Writes the database row first and then the preference. If no user row exists, only
            // the preference changes.
            AppDatabase.getInstance().userDao().updateToken(userId, token);
            PrefsHelper.getInstance().putString("token", token);
        }
    }

    // 更新头像
    public static void updateHeadimg(String headimg) {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            AppDatabase.getInstance().userDao().updateHeadimg(userId, headimg);
        }
    }

    // 更新用户名
    public static void updateUsername(String username) {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            AppDatabase.getInstance().userDao().updateUsername(userId, username);
        }
    }

    // 更新性别
    public static void updateSex(int sex) {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            AppDatabase.getInstance().userDao().updateSex(userId, sex);
        }
    }

    // 更新城市信息
    public static void updateCityInfo(String citycode, String cityname) {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            AppDatabase.getInstance().userDao().updateCityInfo(userId, citycode, cityname);
        }
    }

    // 更新生日
    public static void updateBirthday(long birthday) {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            AppDatabase.getInstance().userDao().updateBirthday(userId, birthday);
        }
    }

    //更新认证状态
    public static void updateAuthenticationStatus(int authenticationStatus) {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            AppDatabase.getInstance().userDao().updateAuthenticationStatus(userId, authenticationStatus);
        }
    }

    // 获取某个用户认证状态
    public static int getAuthenticationStatus() {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            return AppDatabase.getInstance().userDao().getAuthenticationStatus(userId);
        }
        // Returns 0 both when no user id is stored and when the stored row holds 0.
        return 0;
    }

    public static void saveCity(String name, String code) {
        // Saved only in preferences under their own keys; unlike updateCityInfo, this leaves the
        // user row's citycode and cityname untouched.
        PrefsHelper.getInstance().putString("picked_city", name);
        PrefsHelper.getInstance().putString("cityCode", code);
    }

    // 保存店铺信息
    public static void insertStore(StoreBean storeBean) {
        // REPLACE insert: a store whose mer_id is already saved replaces that row.
        AppDatabase.getInstance().storeDao().insert(storeBean);
    }

    // 保存多条店铺信息
    public static void insertStores(ArrayList<StoreBean> storeBean) {
        // ABORT insert in one transaction: a single duplicate mer_id, whether inside the list or
        // against the table, keeps the whole list from being saved.
        AppDatabase.getInstance().storeDao().insertAll(storeBean);
    }

    // 获取某个店铺信息
    public static StoreBean getCurrentStore() {
        // The current store is the row whose mer_id equals the merId preference; with no match the
        // result is null.
        String merId = PrefsHelper.getInstance().getString("merId");
        return AppDatabase.getInstance().storeDao().getByMerId(merId);
    }

    // 获取所有店铺
    public static List<StoreBean> getAllStores() {
        return AppDatabase.getInstance().storeDao().getAll();
    }

    // 删除店铺
    public static void deleteStore(String merId) {
        // Returns nothing, so the caller cannot tell whether a row was removed.
        AppDatabase.getInstance().storeDao().deleteByMerId(merId);
    }

    // 清空所有店铺
    public static void clearStore() {
        AppDatabase.getInstance().storeDao().deleteAll();
    }
}
