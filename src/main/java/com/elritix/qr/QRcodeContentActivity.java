package com.elritix.qr;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;

import app.listeners.ViewClickListener;

/**
 * Shows the text of a scanned code that is none of the app's own codes (extra "entity").
 */
public class QRcodeContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity_content);
        ((TextView) findViewById(R.id.tv_title)).setText("扫描结果");
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("entity"));
        findViewById(R.id.iv_back).setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View v) {
                finish();
            }
        });
    }
}
