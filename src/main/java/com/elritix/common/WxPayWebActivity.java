package com.elritix.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.config.ApiConfig;
import com.elritix.shop.entity.WxPayStatus;
import com.elritix.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信H5支付: loads the pay page "web_url" with the "Referer" WeChat checks and hands its weixin://
 * link to WeChat. Back from WeChat, the server says whether "orderNo" is paid; the answer goes to
 * ApiConfig.payState for the pay screen and ApiConfig.pageSize for the wallet screen.
 */
public class WxPayWebActivity extends BaseActivity {
    private String orderNo;
    private boolean wxOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_web);
        Bundle bundle = getIntent().getExtras();
        orderNo = bundle.getString("orderNo");
        ((TextView) findViewById(R.id.tv_title)).setText(bundle.getString("name"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    return false;
                }
                wxOpened = true;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app handles this link; stay on the pay page
                }
                return true;
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", bundle.getString("Referer"));
        webView.loadUrl(bundle.getString("web_url"), headers);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!wxOpened) {
            return;
        }
        wxOpened = false;
        ShopApi.queryWxPayStatus(orderNo, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                if (isFinishing()) {
                    return;
                }
                if (success && code == 0) {
                    WxPayStatus status = (WxPayStatus) ((JsonInfo) result).getData();
                    // flag 1 is paid; anything else is reported as a failed payment.
                    ApiConfig.pageSize = ApiConfig.payState = status != null && status.flag == 1 ? 1 : 3;
                    finish();
                } else {
                    ToastUtil.showToast(success ? ((JsonInfo) result).getMsg() : (String) result);
                }
            }
        });
    }
}
