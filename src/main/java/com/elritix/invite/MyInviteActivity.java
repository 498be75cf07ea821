/*
 * Shows the user's invitation page: their own invite code with copy-to-clipboard, the invite
 * count, who invited them (or an entry for typing an inviter's code), point totals and a
 * contribution ranking list. onCreate builds the views, wires one shared click listener and shows
 * a loading view. The first onResume then calls loadInviteData, whose callback fills every field
 * and refills the devotePoints list that the adapter renders. Entering a code goes through
 * showInviteCodeDialog to submitInviteCode, which updates only the inviter views. Ranking rows
 * open a detail screen with their rank and user id.
 */
package com.elritix.invite;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.InviteApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ToastUtil;
import com.elritix.invite.entity.DevotePointBean;
import com.elritix.invite.entity.InviteDetail;
import com.elritix.jifen.JifenListActivity;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class MyInviteActivity extends BaseActivity {

    private View ivBack;
    private TextView tvInviteCode, tvInvitePeople, tvInviteMe, tvInvite;
    private Button btnCopy;
    private TextView tvMyTotalPoint, tvExchange, tvPastNew, tvPastExchange;
    private TextView tvExchangeRecord, tvDevoteMore;
    private RecyclerView rvDevote;
    private BaseRecyclerAdapter<DevotePointBean> devoteAdapter;
    private View viewBottom;
    private LoadingView stateLayoutManager;
    /**
     * Set in onCreate and cleared on the first onResume, so the load runs once per activity
     * instance rather than on every return to the screen; retries go through the loading view
     * instead.
     */
    private boolean needLoadData;

    /**
     * The invite-code dialog currently open, or null; reset to null whenever it is dismissed, so a
     * later successful submit does not dismiss a dialog that is already gone.
     */
    private Dialog inviteDialog;

    /**
     * Shared by reference with devoteAdapter: loadInviteData changes it in place and item clicks
     * index into it, so it must not be reassigned.
     */
    private ArrayList<DevotePointBean> devotePoints = new ArrayList<>();

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_copy:
                    // Copies only when the trimmed code is non-empty; before data loads the field
                    // is blank, so nothing is copied and no toast appears.
                    String code = tvInviteCode.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("code", code));
                        ToastUtil.showToast("复制成功！");
                    }
                    break;
                case R.id.tv_exchange:
                    navigateTo(JifenListActivity.class);
                    break;
                case R.id.tv_exchange_record:
                    navigateTo(ExchangeRecordActivity.class);
                    break;
                case R.id.tv_devote_more:
                    navigateTo(DevoteRankingActivity.class);
                    break;
                case R.id.tv_invite:
                    showInviteCodeDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // Retry calls loadInviteData directly and does not go through needLoadData.
        stateLayoutManager = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadInviteData();
            }
        });
        stateLayoutManager.show();
        needLoadData = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needLoadData) {
            needLoadData = false;
            loadInviteData();
        }
    }

    private void initViews() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.invite_activity_my_invite);
        ivBack = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("我的邀请");

        tvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
        btnCopy = (Button) findViewById(R.id.btn_copy);
        tvInvitePeople = (TextView) findViewById(R.id.tv_invite_people);
        tvInviteMe = (TextView) findViewById(R.id.tv_invite_me);
        tvInvite = (TextView) findViewById(R.id.tv_invite);

        tvMyTotalPoint = (TextView) findViewById(R.id.tv_my_total_point);
        tvExchange = (TextView) findViewById(R.id.tv_exchange);
        tvPastNew = (TextView) findViewById(R.id.tv_past_new);
        tvPastExchange = (TextView) findViewById(R.id.tv_past_exchange);

        tvExchangeRecord = (TextView) findViewById(R.id.tv_exchange_record);
        // Replaces the paint flags entirely with underline plus anti-aliasing, rather than adding
        // to the existing flags.
        tvExchangeRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        tvDevoteMore = (TextView) findViewById(R.id.tv_devote_more);
        rvDevote = (RecyclerView) findViewById(R.id.rv_devote);

        // The adapter is given devotePoints itself, so changes to that list show up after
        // notifyDataSetChanged.
        devoteAdapter = new BaseRecyclerAdapter<DevotePointBean>(this, R.layout.invite_item_devote_list, devotePoints) {
            @Override
            protected void convert(ViewHolder holder, DevotePointBean item, int position) {

                if (item != null) {
                    TextViewPlus tvPlus = (TextViewPlus) holder.getView(R.id.tv_paihang);
                    TextView tvAccount = (TextView) holder.getView(R.id.tv_account);
                    tvAccount.setText(item.userAccount);
                    // Rows are recycled, so the rank text is cleared first; otherwise a top-three
                    // row could keep a number from a row bound earlier.
                    tvPlus.setText("");
                    // Positions 0 to 2 get a medal drawable and their own color. From position 3
                    // on, the drawable is removed and the 1-based rank is written, so position 3
                    // shows "4".
                    if (position == 0) {
                        tvPlus.setDrawableLeft(R.drawable.invite_ranking_one);
                        tvAccount.setTextColor(0xffff4c4c);
                    } else if (position == 1) {
                        tvPlus.setDrawableLeft(R.drawable.invite_ranking_two);
                        tvAccount.setTextColor(0xffff8800);
                    } else if (position == 2) {
                        tvPlus.setDrawableLeft(R.drawable.invite_ranking_three);
                        tvAccount.setTextColor(0xff2ea4ff);
                    } else {
                        tvPlus.setDrawableLeft(0);
                        tvAccount.setTextColor(0xff333333);
                        tvPlus.setText((position + 1) + "");
                    }
                    holder.setText(R.id.tv_devote_point, item.contributionTotal + "");
                    holder.setText(R.id.tv_recent_devote, item.lasterDevote + "");
                }
            }
        };
        rvDevote.setAdapter(devoteAdapter);

        viewBottom = findViewById(R.id.view_bottom);
    }

    private void bindListeners() {
        ivBack.setOnClickListener(clickListener);
        btnCopy.setOnClickListener(clickListener);
        tvExchange.setOnClickListener(clickListener);
        tvExchangeRecord.setOnClickListener(clickListener);
        tvDevoteMore.setOnClickListener(clickListener);
        tvInvite.setOnClickListener(clickListener);
        devoteAdapter.setItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewType, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewType, int position) {
                // The click position is used directly as an index into devotePoints, which the
                // adapter renders one row per element.
                DevotePointBean bean = devotePoints.get(position);
                if (bean != null && bean.recommendationUserId != null) {
                    Bundle bundle = new Bundle();
                    // "type" carries the 1-based rank and "id" carries the recommendation user id;
                    // a row with no id does nothing when clicked.
                    bundle.putInt("type", position + 1);
                    bundle.putString("id", bean.recommendationUserId);
                    navigateWithBundle(DevoteDetailActivity.class, bundle);
                }
            }
        });
    }

    private void submitInviteCode(String code) {
        // A blocking progress dialog is shown before the request and dismissed first thing in the
        // callback, even when the activity is finishing.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        InviteApi.saveInvitationInfo(code, new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int status, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (isSuccess) {
                    // Unchecked cast: on success, data is read as a JsonInfo of InviteDetail; on
                    // failure it is read as a String message (see the else branch).
                    JsonInfo<InviteDetail> result = (JsonInfo<InviteDetail>) data;
                    // Status 0 means the code was accepted. Any other status shows the server
                    // message and leaves the dialog open, so the user can correct the code.
                    if (status == 0) {
                        InviteDetail detail = result.getData();
                        if (detail != null) {

                            // The dialog is closed only when the response carries a detail; with a
                            // null detail nothing on screen changes.
                            if (inviteDialog != null) {
                                inviteDialog.dismiss();
                                inviteDialog = null;
                            }

                            // Same inviter toggle as in loadInviteData: with no inviter name, the
                            // entry for typing a code stays visible; otherwise the name is shown
                            // as "name(account or store)" and the entry is hidden.
                            if (TextUtils.isEmpty(detail.invitationName)) {
                                tvInviteMe.setVisibility(View.GONE);
                                tvInvite.setVisibility(View.VISIBLE);
                            } else {
                                tvInviteMe.setVisibility(View.VISIBLE);
                                tvInviteMe.setText(detail.invitationName + "(" + detail.invitationAccountOrStoreName + ")");
                                tvInvite.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    private void showInviteCodeDialog() {
        // Inflated without a parent, because the view is handed to the dialog as its content.
        View view = LayoutInflater.from(this).inflate(R.layout.invite_item_edittext, null, false);
        final EditText inviteInput = (EditText) view.findViewById(R.id.et_invate);
        // The callback passed as NegativeCallback reads the code, rejects blank input with a toast
        // while keeping the dialog open, and otherwise submits it. The callback passed as
        // PositiveCallback only dismisses the dialog.
        inviteDialog = DialogUtils.showTitledCustomDialog(this, "填写邀请码", view, R.string.dialog_cancel, R.string.dialog_btn_save, false, new DialogUtils.NegativeCallback() {
            @Override
            public void onClick() {
                String invite = inviteInput.getText().toString().trim();
                if (TextUtils.isEmpty(invite)) {
                    ToastUtil.showToast("请输入邀请码");
                    return;
                }
                submitInviteCode(invite);
            }
        }, new DialogUtils.PositiveCallback() {
            @Override
            public void onClick() {
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                    inviteDialog = null;
                }
            }
        });
    }

    private void loadInviteData() {
        // Results from a finishing activity are ignored. Success with status 0 and non-null data
        // hides the loading view and fills the screen. Every other outcome, including a network
        // error, switches the loading view to its error state, from which retry reloads.
        InviteApi.getMyInvitation(new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int status, Object data) {
                if (isFinishing()) {
                    return;
                }
                if (isSuccess) {
                    JsonInfo<InviteDetail> result = (JsonInfo<InviteDetail>) data;
                    if (status == 0) {
                        InviteDetail info = result.getData();
                        if (info != null) {
                            stateLayoutManager.dismiss();
                            tvInviteCode.setText(info.myInvitationCode);
                            // The int is concatenated with "" because TextView.setText with a
                            // plain int would look it up as a string resource id.
                            tvInvitePeople.setText(info.invitationTotal + "");
                            if (TextUtils.isEmpty(info.invitationName)) {
                                tvInviteMe.setVisibility(View.GONE);
                                tvInvite.setVisibility(View.VISIBLE);
                            } else {
                                tvInviteMe.setVisibility(View.VISIBLE);
                                tvInviteMe.setText(info.invitationName + "(" + info.invitationAccountOrStoreName + ")");
                                tvInvite.setVisibility(View.GONE);
                            }
                            tvMyTotalPoint.setText(info.integralTotal + "");
                            tvPastNew.setText("昨日新增 " + info.yesterdayNewplus);
                            tvPastExchange.setText("历史兑换 " + info.historyExchange);
                            // The list is cleared before refilling, so a retry replaces the rows
                            // instead of appending to them; a null ranking list leaves it empty.
                            devotePoints.clear();
                            if (info.contributionRankingList != null) {
                                devotePoints.addAll(info.contributionRankingList);
                            }
                            devoteAdapter.notifyDataSetChanged();
                            // The bottom view shows only when there is at least one ranking row.
                            viewBottom.setVisibility(devotePoints.size() > 0 ? View.VISIBLE : View.GONE);
                        } else {
                            stateLayoutManager.showError();
                        }
                    } else {
                        stateLayoutManager.showError();
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    stateLayoutManager.showError();
                    ToastUtil.showToast((String) data);
                }
            }

            @Override
            public void onNetworkError() {
                stateLayoutManager.showError();
            }
        });
    }
}
