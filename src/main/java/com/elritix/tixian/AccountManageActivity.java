/*
 * Shows three bound flags (wx, zfb and bank) that arrive as int extras. Each flag appears as a
 * bound or unbound label, and tapping a row opens that row's binding screen. Each flag is passed
 * to its binding screen and set to 1 when that screen returns RESULT_OK. All three go back to the
 * caller with RESULT_OK when the user leaves. onCreate reads the extras before refreshBindStatus
 * runs, because the labels are drawn from the fields.
 */
package com.elritix.tixian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.listeners.ViewClickListener;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.widget.TextViewPlus;

public class AccountManageActivity extends BaseActivity {
    /**
     * The request code tells onActivityResult which binding screen returned, so the three values
     * must stay distinct.
     */
    private static final int REQUEST_BINDING_WX = 1;
    private static final int REQUEST_BINDING_ZFB = 2;
    private static final int REQUEST_BINDING_BANK = 3;
    /**
     * Only the value 1 counts as bound. The default 0, used when an extra is absent, and any other
     * value show as unbound.
     */
    private int isWxBound;
    private int isZfbBound;
    private int isBankBound;
    private View backView;

    private View wxLayout;
    private TextViewPlus wxStatusView;
    private View zfbLayout;
    private TextViewPlus zfbStatusView;
    private View bankLayout;
    private TextViewPlus bankStatusView;


    /**
     * One listener serves all three rows and the back icon, branching on the view id. Back goes
     * through onBackPressed so the flags still reach the caller.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            Bundle bundle;
            switch (v.getId()) {
                case R.id.layout_bank:
                    bundle = new Bundle();
                    // The binding screen reads the flag under this same key. For example,
                    // BindingAliActivity reads "isBindZfb" as its bindType.
                    bundle.putInt("isBindBank", isBankBound);
                    navigateForResult(BindingBankActivity.class, bundle, REQUEST_BINDING_BANK);
                    break;
                case R.id.layout_zfb:
                    bundle = new Bundle();
                    bundle.putInt("isBindZfb", isZfbBound);
                    navigateForResult(BindingAliActivity.class, bundle, REQUEST_BINDING_ZFB);
                    break;
                case R.id.layout_wx:
                    bundle = new Bundle();
                    bundle.putInt("isBindWx", isWxBound);
                    navigateForResult(BindingWXActivity.class, bundle, REQUEST_BINDING_WX);
                    break;
                case R.id.iv_back:
                    onBackPressed();
                    break;
            }
        }
    };

    private void bindClickListeners() {
        backView.setOnClickListener(clickListener);
        wxLayout.setOnClickListener(clickListener);
        zfbLayout.setOnClickListener(clickListener);
        bankLayout.setOnClickListener(clickListener);
    }

    /**
     * Each flag is drawn the same way: exactly 1 gives the bound text in gray, anything else gives
     * the unbound text in red. For example, isZfbBound = 2 shows the zfb row as unbound.
     */
    private void refreshBindStatus() {
        TextView statusView;
        int color;

        if (isWxBound == 1) {
            wxStatusView.setText("已绑定");
            statusView = wxStatusView;
            color = ContextCompat.getColor(this, R.color.gray_999999);
        } else {
            wxStatusView.setText("未绑定");
            statusView = wxStatusView;
            color = ContextCompat.getColor(this, R.color.red_ff4c4c);
        }
        statusView.setTextColor(color);

        if (isZfbBound == 1) {
            zfbStatusView.setText("已绑定");
            statusView = zfbStatusView;
            color = ContextCompat.getColor(this, R.color.gray_999999);
        } else {
            zfbStatusView.setText("未绑定");
            statusView = zfbStatusView;
            color = ContextCompat.getColor(this, R.color.red_ff4c4c);
        }
        statusView.setTextColor(color);

        if (isBankBound == 1) {
            bankStatusView.setText("已绑定");
            statusView = bankStatusView;
            color = ContextCompat.getColor(this, R.color.gray_999999);
        } else {
            bankStatusView.setText("未绑定");
            statusView = bankStatusView;
            color = ContextCompat.getColor(this, R.color.red_ff4c4c);
        }
        statusView.setTextColor(color);
    }

    @Override
    protected void onActivityResult(int i, int o, @Nullable Intent intent) {
        super.onActivityResult(i, o, intent);
        // Only RESULT_OK marks a row bound, so a cancelled binding screen changes nothing.
        // BindingAliActivity returns RESULT_OK only when it created a new account there. An
        // unknown request code changes no flag, but the labels are still redrawn.
        if (o == RESULT_OK) {
            switch (i) {
                case REQUEST_BINDING_BANK:
                    isBankBound = 1;
                    break;
                case REQUEST_BINDING_WX:
                    isWxBound = 1;
                    break;
                case REQUEST_BINDING_ZFB:
                    isZfbBound = 1;
                    break;
            }
            refreshBindStatus();
        }
    }

    private void initViews() {
        setContentView(R.layout.tixian_activity_account_manage);

        backView = findViewById(R.id.iv_back);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("账号管理");

        wxLayout = findViewById(R.id.layout_wx);
        wxStatusView = (TextViewPlus) findViewById(R.id.tv_status_wx);
        zfbLayout = findViewById(R.id.layout_zfb);
        zfbStatusView = (TextViewPlus) findViewById(R.id.tv_status_zfb);
        bankLayout = findViewById(R.id.layout_bank);
        bankStatusView = (TextViewPlus) findViewById(R.id.tv_status_bank);
    }

    /**
     * Always finishes with RESULT_OK and all three flags, even when nothing changed, so the caller
     * can take the current state as it stands.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isBindWx", isWxBound);
        intent.putExtra("isBindZfb", isZfbBound);
        intent.putExtra("isBindBank", isBankBound);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Without extras, all three flags stay 0 and every row shows as unbound.
        Intent intent = AccountManageActivity.this.getIntent();
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                isWxBound = extra.getInt("isBindWx", 0);
                isZfbBound = extra.getInt("isBindZfb", 0);
                isBankBound = extra.getInt("isBindBank", 0);
            }
        }

        initViews();
        bindClickListeners();
        refreshBindStatus();
    }
}
