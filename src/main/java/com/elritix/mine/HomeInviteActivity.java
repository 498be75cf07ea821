/*
 * Shows the user's invitation page: their own invite code and QR image, who invited them, and the
 * users they have invited. loadInviteInfo fills all of these from one MineApi.invitationInfo
 * response, while a full-page LoadingView covers the screen until the load succeeds or offers a
 * retry. A user without an inviter can enter a code in a dialog or get one from the QR scanner.
 * submitInviteCode sends that code and swaps the enter-code button for the inviter's name. The
 * rule URL and invite message are kept from the loaded data for the rule button and for the
 * contacts screen, which opens only after contacts permission is granted.
 */
package com.elritix.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.HomeInvite;
import com.elritix.mine.entity.HomeUserInvite;
import com.elritix.qr.QrDeviceActivity;
import com.elritix.util.ImageLoader;
import com.elritix.util.PermissionHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class HomeInviteActivity extends BaseActivity {

    private TextView inviteCodeView;

    private ImageView qrCodeView;

    private Button copyButton;

    private TextViewPlus inviteButton;//填写邀请人

    private TextView inviteManView;

    private TextView inviteNumberView;

    private TextView lookAllView;

    private RecyclerView recyclerView;

    private View backButton;
    private TextViewPlus ruleButton;

    private BaseRecyclerAdapter<HomeUserInvite> inviteUserAdapter;

    private ArrayList<HomeUserInvite> invitedUsers = new ArrayList<>();

    /**
     * The enter-code dialog currently shown, or null; showInviteCodeDialog sets it, and it is
     * cleared whenever the dialog is dismissed.
     */
    private Dialog dialog;

    private boolean needsReload;
    /**
     * Invite message from the last loaded info, handed to the contacts screen; it stays null until
     * loadInviteInfo succeeds.
     */
    private String inviteMsg;

    private PopupWindow popupWindow;
    private LoadingView pageLoader;
    /**
     * Created anew on each contacts tap; onRequestPermissionsResult forwards the system reply to
     * it.
     */
    private PermissionHelper permissionDispatcher;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    // The tag holds the rule URL stored by loadInviteInfo; before that it is empty
                    // and the tap does nothing.
                    String url = (String) ruleButton.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "邀请规则");
                        bundle.putString("web_url", url);
                        navigateWithBundle(CommonWebActivity.class, bundle);
                    }
                    break;
                case R.id.btn_copy:
                    // Copies the code shown on screen as plain text; nothing is copied while it is
                    // empty.
                    String cc = inviteCodeView.getText().toString().trim();
                    if (!TextUtils.isEmpty(cc)) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("code", cc);
                        cmb.setPrimaryClip(clip);
                        ToastUtil.showToast("复制成功！");
                    }
                    break;
                case R.id.tv1:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // The scanner reply comes back with request code 101 and is handled in
                    // onActivityResult.
                    navigateForResult(QrDeviceActivity.class, null, 101);
                    break;
                // There is no break here: after the popup closes, control falls through to the
                // next case and opens the enter-code dialog.
                case R.id.tv2:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                case R.id.tv_invite:
                    showInviteCodeDialog();
                    break;
                case R.id.tv_look_all:
                    navigateTo(HomeInviteListActivity.class);
                    break;
                case R.id.tv_invite_contacts:
                    // READ_CONTACTS is checked or requested. Only when it is granted does the
                    // contacts screen open, with inviteMsg as "entity". onRetry asks again, and a
                    // denial does nothing.
                    permissionDispatcher = new PermissionHelper(HomeInviteActivity.this, new String[]{Manifest.permission.READ_CONTACTS});
                    permissionDispatcher.setCallback(new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onRetry() {
                            permissionDispatcher.checkAndRequest();
                        }

                        @Override
                        public void onDenied(String permission) {
                        }

                        @Override
                        public void onAllGranted() {
                            Bundle args = new Bundle();
                            args.putString("entity", inviteMsg);
                            navigateWithBundle(HomeInviteContactsActivity.class, args);
                        }
                    });
                    permissionDispatcher.checkAndRequest();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        setContentView(R.layout.mine_activity_home_invite);
        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("我的邀请");
        ruleButton = findViewById(R.id.tv_right);
        ruleButton.setDrawableLeft(R.drawable.ic_quetion_shuoming);
        ruleButton.setVisibility(View.VISIBLE);
        inviteCodeView = findViewById(R.id.tv_invite_code);
        qrCodeView = findViewById(R.id.iv_qr_code);
        copyButton = (Button) findViewById(R.id.btn_copy);
        inviteButton = (TextViewPlus) findViewById(R.id.tv_invite);
        inviteManView = (TextView) findViewById(R.id.tv_invite_man);
        inviteNumberView = (TextView) findViewById(R.id.tv_invite_number);
        lookAllView = (TextView) findViewById(R.id.tv_look_all);
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        inviteUserAdapter = new BaseRecyclerAdapter<HomeUserInvite>(this, R.layout.mine_item_invite_user, invitedUsers) {

            @Override
            protected void convert(ViewHolder holder, HomeUserInvite invite, int position) {
                if (invite != null) {
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_user_img);
                    ImageLoader.loadImage(invite.userPortrait, imageView);
                    holder.setText(R.id.tv_user_name, invite.userName);
                }
            }
        };
        recyclerView.setAdapter(inviteUserAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        ruleButton.setOnClickListener(clickListener);
        copyButton.setOnClickListener(clickListener);
        inviteButton.setOnClickListener(clickListener);
        lookAllView.setOnClickListener(clickListener);
        findViewById(R.id.tv_invite_contacts).setOnClickListener(clickListener);
    }

    /**
     * Builds the enter-code dialog from an inflated layout. The first callback trims the input,
     * rejects empty text with a toast and otherwise submits the code, leaving the dialog open; the
     * second callback just dismisses it. A successful submit closes the dialog from
     * submitInviteCode.
     */
    private void showInviteCodeDialog() {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.invite_item_edittext, null, false);
        final EditText editText = (EditText) contentView.findViewById(R.id.et_invate);
        dialog = DialogUtils.showTitledCustomDialog(this, "填写邀请码",
                contentView, R.string.dialog_cancel, R.string.dialog_ok, false,
                new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        String code = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtil.showToast("请输入邀请码");
                            return;
                        }
                        submitInviteCode(code);
                    }
                }, new DialogUtils.PositiveCallback() {
                    @Override
                    public void onClick() {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
    }

    /**
     * Sends an invite code, typed or scanned, behind a blocking progress dialog that every result
     * dismisses. On code 0 the returned string is the inviter to show: an empty string keeps the
     * enter-code button, and a non-empty one hides it and shows the name. A null string leaves the
     * dialog and the views unchanged.
     */
    private void submitInviteCode(String code) {
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        MineApi.writeInvitationCode(code, new ApiCallback() {
            @Override
            public void onResult(boolean success, int rawCode, Object rawResult) {
                AppHelper.dismissDialog();
                // The progress dialog is closed first so it does not stay up after finish; after
                // that, no views are touched.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo result = (JsonInfo) rawResult;
                    if (rawCode == 0) {
                        String invite = (String) result.getData();
                        if (invite != null) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (TextUtils.isEmpty(invite)) {
                                inviteButton.setVisibility(View.VISIBLE);
                                inviteManView.setVisibility(View.GONE);
                            } else {
                                inviteButton.setVisibility(View.GONE);
                                inviteManView.setVisibility(View.VISIBLE);
                                inviteManView.setText(invite);
                            }
                        }
                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) rawResult);
                }
            }
        });
    }


    /**
     * Loads the whole page in one request. Success with data hides the page loader and refreshes
     * every section. A null payload, an error code or a failed request shows the loader's error
     * state, and its retry calls this method again.
     */
    private void loadInviteInfo() {
        MineApi.invitationInfo(new ApiCallback() {
            @Override
            public void onResult(boolean success, int rawCode, Object rawResult) {
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo result = (JsonInfo) rawResult;
                    if (rawCode == 0) {
                        HomeInvite invite = (HomeInvite) result.getData();
                        if (invite != null) {
                            pageLoader.dismiss();
                            // The rule URL and invite message are kept for later clicks rather
                            // than shown.
                            ruleButton.setTag(invite.ruleExplain);
                            inviteMsg = invite.inviteMsg;
                            inviteCodeView.setText(invite.invitationCode);
                            ImageLoader.loadImage(invite.invitationQrCode, qrCodeView);
                            if (TextUtils.isEmpty(invite.userInvitedMe)) {
                                inviteButton.setVisibility(View.VISIBLE);
                                inviteManView.setVisibility(View.GONE);
                            } else {
                                inviteButton.setVisibility(View.GONE);
                                inviteManView.setVisibility(View.VISIBLE);
                                inviteManView.setText(invite.userInvitedMe);
                            }
                            // invitedUsers is replaced in place because the adapter holds this
                            // same list.
                            invitedUsers.clear();
                            if (invite.inviteUserInfos != null) {
                                invitedUsers.addAll(invite.inviteUserInfos);
                            }
                            inviteUserAdapter.notifyDataSetChanged();
                            // The count comes from inviteCount rather than from the list size, so
                            // it can exceed the number of rows listed.
                            inviteNumberView.setText("已邀请人数 (" + invite.inviteCount + ")");
                            // View-all appears only when at least 10 users are listed: 9 hides it,
                            // 10 shows it.
                            lookAllView.setVisibility(invitedUsers.size()<10?View.GONE:View.VISIBLE);
                        } else {
                            pageLoader.showError();
                        }
                    } else {
                        pageLoader.showError();
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    pageLoader.showError();
                    ToastUtil.showToast((String) rawResult);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's reply so the helper can call back onAllGranted, onDenied or
        // onRetry.
        permissionDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                if (data != null) {
                    int type = data.getIntExtra("type", -1);
                    String content = data.getStringExtra("entity");
                    // Only scan type 11 is used; its content is submitted as the invite code.
                    if (type == 11) {
                        submitInviteCode(content);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // The loader must exist before onResume runs loadInviteInfo, because every result branch
        // calls it; its retry reruns that load.
        pageLoader = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadInviteInfo();
            }
        });
        pageLoader.show();
        needsReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loader when the activity is destroyed so it does not outlive the screen.
        if (pageLoader != null) {
            pageLoader.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume starts the load; later resumes keep the data already shown.
        if (needsReload) {
            needsReload = false;
            loadInviteInfo();
        }
    }
}
