/*
 * Shows one ad image from the "entity" extra with a skip label that counts down from 3 seconds,
 * then finishes with RESULT_OK and an int "type" extra. The result is 0 when the countdown ends or
 * skip is tapped. It is 1 when the image is tapped and the incoming "type" extra was nonzero.
 * timerHandler drives the countdown with messages one second apart, starting on the first
 * onResume. finishWithResult and onDestroy clear pending messages, and onDestroy also nulls the
 * handler so later code skips it.
 */
package com.elritix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.util.ImageLoader;

import app.listeners.ViewClickListener;
import app.log.DebugLog;
import app.util.StatusBarUtil;

public class BannerActivity extends BaseActivity {

    private boolean firstResume = true;
    private String adUrl;
    private int type, countdown;
    private TextView skipText;
    private ImageView adImage;

    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A tick delivered after finish() has been called must not decrement the countdown or
            // finish a second time.
            if (isFinishing()) {
                return;
            }
            // From 3, ticks at 1s, 2s and 3s give 2, 1, 0; the third tick finishes with result 0.
            countdown = countdown - 1;
            skipText.setText("跳过 " + countdown + "s");
            if (countdown <= 0) {
                finishWithResult(0);
            } else {
                if (timerHandler != null) {
                    // Clears any queued tick before posting the next, so only one message is ever
                    // pending.
                    timerHandler.removeCallbacksAndMessages(null);
                    timerHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    // 事件监听
    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_banner:
                    // countdown is 0 until the first onResume sets it, so taps before the timer
                    // starts are ignored.
                    if (countdown == 0) {
                        return;
                    }
                    // With an incoming type of 0 the image is not tappable.
                    if (type == 0) {
                        return;
                    }
                    finishWithResult(1);
                    break;
                case R.id.tv_jump:
                    if (countdown == 0) {
                        return;
                    }
                    finishWithResult(0);
                    break;
            }
        }
    };

    private void bindListeners() {
        skipText.setOnClickListener(clickListener);
        adImage.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.activity_splash_banner);
        // 启动页广告或闪现图
        skipText = (TextView) findViewById(R.id.tv_jump);
        adImage = (ImageView) findViewById(R.id.iv_banner);
    }

    /**
     * flag is returned to the caller as the "type" extra: 0 for skip or timeout, 1 for an image
     * tap.
     */
    private void finishWithResult(int flag) {
        if (timerHandler != null) {
            // Stops pending ticks so the handler cannot reach finishWithResult again.
            timerHandler.removeCallbacksAndMessages(null);
        }
        Intent intent = new Intent();
        intent.putExtra("type", flag);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public int getStatusBarMode() {
        return 2;
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBar(this);
    }

    // Back is ignored on this screen; it is only logged.
    @Override
    public void onBackPressed() {
        DebugLog.verbose(tag, "SplashActivity onBackPressed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                // Defaults to 0 when absent, which disables the image tap.
                type = b.getInt("type", 0);
                adUrl = b.getString("entity");
            }
        }

        initViews();

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes, for example after returning from another screen, do not reload the image
        // or restart the countdown.
        if (firstResume) {
            firstResume = false;

            // 加载开屏广告
            ImageLoader.loadImage(adUrl, adImage);

            countdown = 3;
            if (timerHandler != null) {
                timerHandler.sendEmptyMessageDelayed(1, 1000);
            }
            // The first tick arrives only after one second, so the starting value is shown here
            // right away.
            skipText.setText("跳过 " + countdown + "s");
        }
    }
}
