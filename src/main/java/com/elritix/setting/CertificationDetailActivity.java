/*
 * Shows the signed-in user's real-name certification record: name, ID number and validity date,
 * fetched through MineApi.authenticationInfo. A LoadingView covers the screen until a fetch
 * returns data. On failure it switches to an error state whose retry calls loadDetail again.
 * onCreate builds the views, shows the overlay and arms needsRefresh, so the first onResume starts
 * the only automatic fetch. The update button opens CertificationActivity for a result, and an OK
 * result triggers another fetch.
 */
package com.elritix.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.AuthBean;
import com.elritix.util.DateUtils;
import com.elritix.util.ToastUtil;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

public class CertificationDetailActivity extends BaseActivity {
    private LoadingView loadingView;
    private TextView nameView;
    private TextView cardNumberView;
    private TextView validTimeView;
    private Button updateButton;
    private View backView;
    /**
     * Armed in onCreate and cleared by the first onResume, so returning to this screen later does
     * not refetch on its own.
     */
    private boolean needsRefresh;
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_update:
                    // Request code 0 with no extras; onActivityResult below looks only at the
                    // result code.
                    navigateForResult(CertificationActivity.class, null, 0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads, whatever the request code; a cancelled update leaves the current
        // values on screen.
        if (resultCode == Activity.RESULT_OK) {
            loadDetail();
        }
    }

    private void loadDetail() {
        MineApi.authenticationInfo(new ApiCallback() {
            @Override
            public void onResult(boolean succeeded, int resultCode, Object result) {
                // The reply can arrive after the user has left; returning here keeps it from
                // touching a closing activity's views.
                if (isFinishing()) {
                    return;
                }
                // On success the result is a JsonInfo; on failure it is treated as a String
                // message, which is why the two branches cast differently.
                if (succeeded) {
                    JsonInfo info = (JsonInfo) result;
                    // Code 0 is the only one that reads data; any other code shows the server
                    // message and the error state.
                    if (resultCode == 0) {
                        AuthBean detail = (AuthBean) info.getData();
                        if (detail != null) {
                            // The overlay is dismissed only once real data arrives, so null data
                            // leaves the retry-capable error state showing.
                            loadingView.dismiss();
                            nameView.setText(detail.name);
                            cardNumberView.setText(detail.paperId);
                            // An end time of -1 marks a certification without expiry
                            if (detail.endTime == -1) {
                                validTimeView.setText("永久");
                            } else {
                                // endTime is read as epoch milliseconds and shown as a date only,
                                // with no time of day.
                                validTimeView.setText(DateUtils.formatMillis(detail.endTime,
                                        "yyyy-MM-dd"));
                            }
                        } else {
                            loadingView.showError();
                        }
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    loadingView.showError();
                    ToastUtil.showToast((String) result);
                }
            }

            @Override
            public void onNetworkError() {
                // A network error shows no toast, only the error state with retry.
                loadingView.showError();
            }
        });
    }

    private void bindClicks() {
        backView.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.setting_activity_certification_detail);
        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("实名认证");
        nameView = (TextView) findViewById(R.id.tv_content_name);
        cardNumberView = (TextView) findViewById(R.id.tv_card_value);
        validTimeView = (TextView) findViewById(R.id.tv_time_value);
        updateButton = (Button) findViewById(R.id.btn_update);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindClicks();
        // Created after initViews so the overlay attaches over the inflated layout; retry reuses
        // the same fetch as onResume.
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        loadingView.show();
        needsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            loadDetail();
        }
    }
}
