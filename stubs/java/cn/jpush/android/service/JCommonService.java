package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for JPush for Android's cn.jpush.android.service.JCommonService (not served): the
 * service that keeps the push channel; the stand-in has no channel to keep.
 */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
