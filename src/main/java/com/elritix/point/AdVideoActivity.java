/*
 * Plays an ad video whose media string and id come from the intent extras. It shows a seconds-left
 * countdown once rendering starts, and when playback completes it reports the view through
 * SignApi; for type 0 it then shows a reward dialog that returns RESULT_OK. onCreate must build
 * the views and the player before it sets the URL and calls play. While the ad is still playing
 * and type is 0, back or close opens a reusable confirmation dialog that pauses the player. The
 * lifecycle pause and resume handlers leave the player alone while that dialog is showing.
 */
package com.elritix.point;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.util.StatusBarUtil;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.SignApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ToastUtil;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * 传入entity为广告视频地址，传入id为广告id
 */

public class AdVideoActivity extends BaseActivity {
    /**
     * entityData starts as the raw "entity" extra and is replaced by the result of
     * AppHelper.getMediaUrl before playback; videoId is the id sent to the server when playback
     * completes.
     */
    private String entityData, videoId;
    private GiraffePlayer player;
    private TextView countdownText; //倒计时
    private View closeButton; //关闭按钮
    /**
     * Only the completion callback clears this; after that, back closes at once and render-start
     * events no longer restart the countdown.
     */
    private boolean adPlaying = true; //是处于广告播放状态
    private Dialog exitDialog;
    /**
     * Read with getInt, so a missing "type" extra gives 0, which turns on both the exit
     * confirmation and the reward dialog; any other value closes directly and shows no reward.
     */
    private int type = 0;

    /**
     * Each message updates the label and posts the next one 500 ms later, so the loop keeps
     * running until removeCallbacksAndMessages is called on completion or in onDestroy.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int totalSecond = player.getDuration();
            int currentSecond = player.getCurrentPosition();
            // Example: duration 15000 and position 3400 give (11600)/1000 = 11 with integer
            // division, so the label reads 11 seconds left.
            if (totalSecond != -1) {
                countdownText.setText("还剩下" + (totalSecond - currentSecond)/1000 + "秒");
            }
            // The message is reposted even when the duration is -1, so the label fills in once a
            // length is reported.
            countdownHandler.sendEmptyMessageDelayed(1, 500);
        }
    };

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarColor(this, R.color.black_4d4d4d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                videoId = extra.getString("id");
                entityData = extra.getString("entity");
                type = extra.getInt("type");
            }
        }
        initViews();
        bindListeners();
        // Turns the raw extra into the playable URL before it is handed to the player created in
        // initViews.
        entityData = AppHelper.getMediaUrl(entityData);
        player.setVideoUrl(entityData);
        player.play();
    }

    public void initViews() {
        setContentView(R.layout.point_activity_ad_video);
        countdownText = findViewById(R.id.tv_time);
        closeButton = findViewById(R.id.iv_close);
        initPlayer();
    }

    private void initPlayer() {
        player = new GiraffePlayer(this);
        // Completion stops and hides the countdown, marks the ad as no longer playing and reports
        // the view to the server.
        player.onComplete(new Runnable() {
            @Override
            public void run() {
                adPlaying = false;
                countdownText.setVisibility(View.GONE);
                countdownHandler.removeCallbacksAndMessages(null);
                submitAdWatched();
            }
        }).onInfo(new GiraffePlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // info code 3: video rendering started
                if (what == 3 && adPlaying) {
                    // The first tick is posted 200 ms after rendering starts; later ticks come
                    // every 500 ms from the handler itself.
                    countdownText.setVisibility(View.VISIBLE);
                    countdownHandler.sendEmptyMessageDelayed(1, 200);
                }
            }
        }).onError(new GiraffePlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                // A playback error only shows a toast: the activity stays open and the view is not
                // reported.
                Toast.makeText(getApplicationContext(), "video play error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void bindListeners() {
        closeButton.setOnClickListener(closeListener);
    }

    ViewClickListener closeListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_close) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Exit needs confirmation only before the ad has completed and only for type 0.
        if (type == 0 && adPlaying) {
            showExitDialog();
        } else {
            finish();
        }
    }

    private void showExitDialog() {
        // The video is paused before the dialog appears, so it does not keep playing behind it.
        if (player != null) {
            player.onPause();
        }
        // The dialog is built once and shown again on later back presses, so its callbacks keep
        // referring to the same instance.
        if (exitDialog == null) {
            exitDialog = DialogUtils.showCallbackDialog(this,
                    R.string.dialog_hint_wxts,
                    R.string.dialog_msg_point_exit,
                    R.string.dialog_btn_to_exit,
                    R.string.dialog_btn_to_continue_look,
                    new DialogUtils.PositiveCallback() {
                        @Override
                        public void onClick() {
                            // Leaving from the dialog finishes without reporting the view, so no
                            // reward is requested.
                            exitDialog.dismiss();
                            finish();
                        }
                    }, new DialogUtils.NegativeCallback() {
                        @Override
                        public void onClick() {
                            exitDialog.dismiss();
                            // Continuing restores playback that was paused when the dialog opened.
                            if (player != null) {
                                player.onResume();
                            }
                        }
                    }, null);
        } else {
            exitDialog.show();
        }
    }

    /**
     * The number comes from the server response data and is inserted into the reward message as
     * text.
     */
    private void showRewardDialog(String number) {
        DialogUtils.showResTitleStringMessageNegativeDialog(
                this, R.string.dialog_title_task_complete, "恭喜您获得" + number + "个乐享值",
                R.string.dialog_btn_to_back, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        // RESULT_OK is set only once the user dismisses the reward dialog.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * 确认广告视频播放完毕
     */
    private void submitAdWatched() {
        // The progress dialog is dismissed first thing in the callback, before the finishing
        // check, so it never stays on screen.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        SignApi.submitSignAdVideo(videoId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    // Code 0 means the view was accepted; for a nonzero type nothing is shown and
                    // the activity stays open.
                    if (code == 0) {
                        if (type == 0) {
                            showRewardDialog((String) jsonInfo.getData());
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    // On failure the result is cast to a String and shown as the message.
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the exit dialog is showing the player is already paused by showExitDialog, so
        // pause and resume leave it as it is until the user chooses.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released and the dialog dismissed before the activity is torn down; the
        // pending countdown ticks are then cleared so none run afterwards.
        if (player != null) {
            player.onDestroy();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
