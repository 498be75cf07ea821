/*
 * Confirmation screen opened by the grade screen with request code 2. The close icon, the centre
 * button and system back all go through onBackPressed, which returns RESULT_OK and finishes, so
 * the grade screen closes too.
 */
package com.elritix.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;

/**
 * 充值成功
 */
public class ChongzhiSuccessActivity extends BaseActivity {

    private ImageView backButton;
    private Button backCenterButton;

    /**
     * 事件监听
     */
    private void bindListeners() {
        backButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                onBackPressed();
            }
        });

        backCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.mine_activity_chongzhi_success);

        backButton = (ImageView) findViewById(R.id.iv_back);
        // The back control shows a close icon instead of the usual back arrow.
        backButton.setImageResource(R.drawable.ic_page_close);

        ((TextView) findViewById(R.id.tv_title)).setText("充值成功");

        backCenterButton = (Button) findViewById(R.id.btn_back_center);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
    }
}
