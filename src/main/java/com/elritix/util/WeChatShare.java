/*
 * Builds WeChat Open SDK share requests: plain text sent to the caller's scene, and a video link
 * sent to a chat session with a PNG thumbnail. Both stop after a toast when WeChat is not
 * installed. Each transaction id is a type prefix followed by the current milliseconds.
 */
package com.elritix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.elritix.R;
import com.elritix.base.MultiApp;

import java.io.ByteArrayOutputStream;

public class WeChatShare {

    public static void shareText(IWXAPI api, String text, int type) {
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast("您还没有安装微信");
            return;
        }
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        msg.mediaTagName = "团购分享";

        //构建一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();//transaction字段用于唯一标识一个请求
        req.message = msg;
        // The caller passes a scene constant such as SendMessageToWX.Req.WXSceneSession.
        req.scene = type;
        api.sendReq(req);
    }


    public static void shareVideo(IWXAPI api, Bitmap bitmap, String title, String desc, String url) {
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast("您还没有安装微信");
            return;
        }
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = desc;
        // With no bitmap, the launcher icon is used at its own size. A caller's bitmap is scaled
        // to 150x150 first. Both are recycled after encoding, except a caller's bitmap that needed
        // no scaling.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(MultiApp.getAppContext().getResources(), R.mipmap.ic_launcher);
            msg.thumbData = bitmapToPngBytes(bitmap, true);
        } else {
            // Scaling ignores aspect ratio, so a 300x200 bitmap is stretched into a 150x150
            // square.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            msg.thumbData = bitmapToPngBytes(scaled, scaled != bitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "video" + System.currentTimeMillis();
        req.message = msg;
        // Video is always sent to a chat session, whatever scene shareText callers use.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static byte[] bitmapToPngBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling is safe here because compression has already written the encoded bytes to
        // output.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied out
            // above.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
