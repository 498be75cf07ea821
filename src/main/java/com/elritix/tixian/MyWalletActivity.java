/*
 * Shows the user's wallet balances and routes to withdrawal, certification, reward lists and a
 * rule page. On its first resume it calls TixianApi.walletIndex while a full-screen LoadingView
 * covers the screen. A successful response fills the amount texts with a "¥" prefix and stores the
 * rule URL in the settle-tips view's tag for the click handler to read later. Any failure switches
 * the LoadingView to its error state, whose retry calls loadData again. A RESULT_OK return from
 * any started activity also reloads the data.
 */
package com.elritix.tixian;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.TixianApi;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.UserStoreManager;
import com.elritix.setting.CertificationActivity;
import com.elritix.tixian.entity.TixianHome;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;

/** 我的钱包界面 */
public class MyWalletActivity extends BaseActivity {

  private TextView totalPriceText, pendingPriceText, usefulPriceText;
  private TextView shudiPriceText, zhijiePriceText, jianjiePriceText;
  private TextViewPlus settleTipsText;
  private TextView withdrawButton;
  private View shudiCard, zhijieCard, jianjieCard;
  private View backButton;

  /**
   * Set in onCreate and cleared on the first onResume, so the wallet loads once when the screen
   * first appears rather than on every return; later reloads come only from retry or
   * onActivityResult.
   */
  private boolean needRefresh;

  private LoadingView loadingHelper;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    bindListeners();

    // The retry callback re-runs loadData, and the view is shown at once so the screen stays
    // covered until the first good response dismisses it.
    loadingHelper = new LoadingView(this, new LoadingView.RetryListener() {
      @Override public void onRetry() {
        loadData();
      }
    });
    loadingHelper.show();
    needRefresh = true;
  }

  @Override protected void onResume() {
    super.onResume();
    if (needRefresh) {
      needRefresh = false;
      loadData();
    }
  }

  /**
   * The request code is not checked, so any child that returns RESULT_OK triggers a reload, e.g.
   * TixianActivity, which is started with request code 0.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      loadData();
    }
  }

  /**
   * 加载钱包信息
   */
  private void loadData() {
    TixianApi.walletIndex(new ApiCallback() {
      @Override public void onNetworkError() {
        // A network failure keeps whatever texts were shown before and only puts the loading view
        // into its retry state.
        loadingHelper.showError();
      }

      @Override public void onResult(boolean success, int errorCode, Object resultObj) {
        // The response can arrive after the user has left, so UI updates are skipped once the
        // activity is finishing.
        if (isFinishing()) return;

        if (success) {
          JsonInfo jsonInfo = (JsonInfo) resultObj;
          // Only errorCode 0 counts as a business success; any other code shows the error state
          // and toasts the server's message.
          if (errorCode == 0) {
            TixianHome bean = (TixianHome) jsonInfo.getData();
            // A success with no data body is treated like a failure, so the loading view is not
            // dismissed over empty fields.
            if (bean != null) {
              loadingHelper.dismiss();

              totalPriceText.setText("¥"+NumberFormatUtils.formatPrice(bean.accountTotal));
              pendingPriceText.setText("¥"+NumberFormatUtils.formatPrice(bean.accountFreeze));
              usefulPriceText.setText("¥"+NumberFormatUtils.formatPrice(bean.accountSurplus));
              settleTipsText.setText(bean.freezeMoneyDes);
              // Kept on the view so the click handler can open the rule page later; it stays null
              // until the first successful load.
              settleTipsText.setTag(bean.ruleExplain);

              shudiPriceText.setText("¥"+NumberFormatUtils.formatPrice(bean.accountTotalDependency));
              zhijiePriceText.setText("¥"+NumberFormatUtils.formatPrice(bean.accountTotalDirect));
              jianjiePriceText.setText("¥"+NumberFormatUtils.formatPrice(bean.accountTotalIndirect));
            } else {
              loadingHelper.showError();
            }
          } else {
            loadingHelper.showError();
            ToastUtil.showToast(jsonInfo.getMsg());
          }
        } else {
          loadingHelper.showError();
          // When success is false, resultObj is cast to String and shown directly as the toast
          // text.
          ToastUtil.showToast((String)resultObj);
        }
      }
    });
  }

  private void initViews() {
    setContentView(R.layout.tixian_activity_my_wallet_layout);
    backButton = findViewById(R.id.iv_back);
    ((TextView)findViewById(R.id.tv_title)).setText("我的钱包");

    // 钱包信息
    totalPriceText   = (TextView) findViewById(R.id.tv_total_price);
    pendingPriceText = (TextView) findViewById(R.id.tv_pending_price);
    usefulPriceText  = (TextView) findViewById(R.id.tv_useful_price);
    settleTipsText = (TextViewPlus) findViewById(R.id.tv_settle_tips);
    // The cycle icon is drawn on the right of the tips text, marking it as tappable.
    settleTipsText.setDrawableRight(R.drawable.tixian_settle_cycle);
    withdrawButton = (TextView) findViewById(R.id.tv_tixian);

    shudiCard = findViewById(R.id.cv_shudi);
    shudiPriceText = (TextView) findViewById(R.id.tv_price_shudi);
    zhijieCard = findViewById(R.id.cv_zhijie);
    zhijiePriceText = (TextView) findViewById(R.id.tv_price_zhijie);
    jianjieCard = findViewById(R.id.cv_jianjie);
    jianjiePriceText = (TextView) findViewById(R.id.tv_price_jianjie);
  }

  private void bindListeners() {
    backButton.setOnClickListener(clickListener);
    settleTipsText.setOnClickListener(clickListener);
    withdrawButton.setOnClickListener(clickListener);

    // The local-management card is hidden and gets no click listener, so only the other two reward
    // cards respond to taps.
    shudiCard.setVisibility(View.GONE);
    zhijieCard.setOnClickListener(clickListener);
    jianjieCard.setOnClickListener(clickListener);
  }

  private ViewClickListener clickListener = new ViewClickListener() {
    @Override public void onViewClicked(View v) {
      switch (v.getId()) {
        case R.id.tv_tixian: {
          // 开始提现
          final int status = UserStoreManager.getAuthenticationStatus();
          // Any value other than 0 or 2, e.g. 1, falls through to the in-progress dialog.
          if (status == 2) {
            // 已认证 - 发起提现
            navigateForResult(TixianActivity.class, null, 0);
          } else if (status == 0) {
            // 未认证 - 提醒或引导认证
            showCertificationDialog();
          } else {
            // 认证中 - 提醒
            showCertifyingDialog();
          }
          break;
        }
        case R.id.cv_shudi:
          // 属地管理费
          Bundle bundle1 = new Bundle();
          // TiDianListActivity reads "type" to pick both the list and its title: 1, 2 or 3 here.
          bundle1.putInt("type", 1);
          navigateWithBundle(TiDianListActivity.class, bundle1);
          break;
        case R.id.cv_zhijie:
          // 推广奖励
          Bundle bundle2 = new Bundle();
          bundle2.putInt("type", 2);
          navigateWithBundle(TiDianListActivity.class, bundle2);
          break;
        case R.id.cv_jianjie:
          // 推荐奖励
          Bundle bundle3 = new Bundle();
          bundle3.putInt("type", 3);
          navigateWithBundle(TiDianListActivity.class, bundle3);
          break;
        case R.id.tv_settle_tips: {
          // 规则说明页面
          String url = (String)settleTipsText.getTag();
          // TextUtils.isEmpty also accepts null, so tapping before the data has loaded does
          // nothing.
          if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", "规则说明");
            bundle.putString("web_url", url);
            navigateWithBundle(CommonWebActivity.class, bundle);
          }
          break;
        }
        case R.id.iv_back:
          finish();
          break;
        default:
          break;
      }
    }
  };

  /**
   * 弹出提示“未认证”
   */
  private void showCertificationDialog() {
    // Only the negative callback is supplied, and it opens CertificationActivity; the positive
    // slot is null.
    DialogUtils.showAutoDismissDialog(this,
        R.string.dialog_hint_wxts,
        R.string.dialog_msg_certification,
        R.string.dialog_btn_not_need,
        R.string.dialog_btn_to_auth,
        null,
        new DialogUtils.NegativeCallback() {
          @Override public void onClick() {
            // 选择了立即认证
            navigateTo(CertificationActivity.class);
          }
        });
  }

  /**
   * 弹出提示“认证中”
   */
  private void showCertifyingDialog() {
    // A single-button notice whose callback is empty: it only informs and never navigates.
    DialogUtils.showResTitledMessageNegativeDialog(this,
        R.string.dialog_hint_wxts,
        R.string.dialog_msg_certification_ing,
        R.string.dialog_btn_known,
        new DialogUtils.NegativeCallback() {
          @Override public void onClick() {}
        });
  }
}
