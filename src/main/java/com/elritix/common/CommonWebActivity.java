package com.elritix.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.util.IgnoreSslWebViewClient;

import app.listeners.ViewClickListener;

/**
 * Web page: extra "name" is the title, "web_url" the page. Opened for result with "type" 1 (the
 * splash ad), it answers RESULT_OK when left, so the splash goes on to the home screen.
 */
public class CommonWebActivity extends BaseActivity {

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_web);
        Bundle b = getIntent().getExtras();
        type = b.getInt("type", 0);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(b.getString("name"));
        findViewById(R.id.iv_back).setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View v) {
                onBackPressed();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new IgnoreSslWebViewClient());
        webView.loadUrl(b.getString("web_url"));
    }

    @Override
    public void onBackPressed() {
        if (type == 1) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
