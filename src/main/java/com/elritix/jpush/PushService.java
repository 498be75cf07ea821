package com.elritix.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 保持极光推送工作
 */
public class PushService extends JCommonService {
}
