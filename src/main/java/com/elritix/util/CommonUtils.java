/*
 * Static helpers for dial and SMS intents, mobile-number checks, app version lookup,
 * image-to-screen scaling, regex capture and phone masking. The methods share no state;
 * getImageScale relies on ScreenUtils.getScreenSize returning width first, and getAppVersionCode
 * uses the application context from MultiApp. dialPhone and sendSms need a Context able to start
 * activities.
 */
package com.elritix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.elritix.base.MultiApp;

import app.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * 拨打电话
     * 
     * @param context 上下文
     * @return void
     */
    public static void dialPhone(Context context, String tel) {
        // ACTION_DIAL only opens the dialer with the number filled in; if no app handles it,
        // startActivity throws, and the catch turns that into a log entry and a toast.
        try {
            if (!TextUtils.isEmpty(tel)) {
                Intent callIntent = new Intent();
                callIntent.setAction(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + tel));
                context.startActivity(callIntent);
            } else {
                ToastUtil.showToast("号码为空");
            }
        } catch (Exception e) {
            Logger.error("CommonUtils", "dialPhone Exception", e);
            ToastUtil.showToast("无法拨打电话");
        }
    }

    /**
     * 验证是否为手机号码
     * 
     * @param mobileNumber
     * @return boolean
     */
    public static boolean isMobileNumber(String mobileNumber) {
        boolean flag = false;
        try {
            // Exactly 11 digits, a leading 1 and a second digit from 2 to 9: "13812345678"
            // matches, "10012345678" and "12345" do not; a null argument throws inside the try and
            // yields false.
            Pattern pattern = Pattern.compile("^1[2-9]\\d{9}$");
            Matcher matcher = pattern.matcher(mobileNumber);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 发送短信
     * 
     * @param phone 电话号码
     * @param body 短信内容
     * @return void
     */
    public static void sendSms(Context context, String phone, String body) {
        // Numbers that fail the global-number check are dropped without a toast, and startActivity
        // here has no catch, unlike dialPhone.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            // "sms_body" is the extra that messaging apps read to prefill the text.
            smsIntent.putExtra("sms_body", body);
            context.startActivity(smsIntent);
        }
    }

    /**
     * 获取应用版本号
     * 
     * @return
     */
    public static int getAppVersionCode() {
        // Stays 0 when the package lookup fails, so 0 means the version is unknown.
        int code = 0;
        try {
            Context context = MultiApp.getAppContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
            Logger.error("DeviceUtils", "getAppVersion Exception", e);
        }
        return code;
    }

    /**
     * 获取图片缩放比例(根据图片大小与屏幕大小比)
     * 
     * @param path 图片路径
     * @return float 大于1，放大 小于1，缩小
     */
    public static float getImageScale(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the image size is read into options; no bitmap pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The names are crossed: bmpHeight holds the image width and viewHeight the screen width
        // (index 0 of getScreenSize), so each branch compares width with width and height with
        // height.
        int bmpHeight = options.outWidth;
        int bmpWidth = options.outHeight;
        int[] windowSize = ScreenUtils.getScreenSize();
        int viewHeight = windowSize[0];
        int viewWidth = windowSize[1];

        float scale = 1;
        // Each branch yields screen width over image width; for a 1080x1920 screen, a 540x960
        // image gives 1080/540 = 2.0 and a 2160x1000 image gives 0.5, while cases where one side
        // equals the screen and the other fits leave scale at 1.
        if (bmpWidth > viewWidth && bmpHeight > viewHeight) {
            scale = viewHeight * 1.0f / bmpHeight;
        } else if (bmpWidth < viewWidth && bmpHeight < viewHeight) {
            scale = viewHeight * 1.0f / bmpHeight;
        } else if (bmpWidth <= viewWidth && bmpHeight > viewHeight) {
            scale = viewHeight * 1.0f / bmpHeight;
        } else if (bmpWidth > viewWidth && bmpHeight <= viewHeight) {
            scale = viewHeight * 1.0f / bmpHeight;
        }
        return scale;
    }

    /**
     * 正则表达式获取指定数据
     * 
     * @param source 源数据
     * @param pattern 表达式
     * @return 指定的内容
     */
    public static String regexFind(String source, String pattern) {
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(source);
        String result = "";
        // Only the first match counts, and group 1 must exist in the pattern: regexFind("id=42&x",
        // "id=(\\d+)") returns "42", and no match returns "".
        if (m.find()) {
            result = m.group(1);
        }
        return result;
    }

    /**
     * 隐藏电话号码中间四位
     * 
     * @param tel 号码
     * @return
     */
    public static String maskPhoneNumber(String tel) {
        if (!TextUtils.isEmpty(tel)) {
            // Keeps the first three characters and everything from index 7: "13812345678" becomes
            // "138****5678"; strings shorter than 11 come back unchanged.
            return tel.length() >= 11 ? tel.substring(0, 3) + "****" + tel.substring(7, tel.length()) : tel;
        } else {
            return "";
        }
    }
}
