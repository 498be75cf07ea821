/*
 * Shows and edits the current user's profile: avatar, nickname, birthday and gender. The first
 * onResume loads the stored user into the views and keeps it in the user field. Each edit is sent
 * to the server through updateUserInfo. On a zero result code, the edit is written to the local
 * store and mirrored into that field and its label. The nickname is edited in
 * UserNickNameActivity, opened for result, after which onActivityResult reloads everything from
 * the store. Avatar selection and upload go through an ImageSelector whose callbacks end in
 * uploadAvatar. The gender and birthday dialogs are built once and reused.
 */
package com.elritix.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.UserApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.dialog.DateWheelDialog;
import com.elritix.image.ImageSelector;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;

import java.util.ArrayList;

public class UserActivity extends BaseActivity {

    private View backView; //返回
    private View photoLayout;//用户头像
    private CircleImageView headImage;//用户头像
    private View nicknameLayout;//修改昵称
    private TextView nicknameText;
    private View birthdayLayout;//生日
    private TextView birthdayText;
    private View genderLayout;//性别
    private TextView genderText;

    /**
     * Dispatches by view id to the five rows wired in bindClicks. Any other id falls to default
     * and does nothing.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {

            switch (view.getId()) {

                case R.id.layout_photo:
                    pickAvatar();
                    break;

                case R.id.layout_nickname://修改昵称
                    // The tap does nothing until a user has been loaded. A null name is passed as
                    // an empty string, and 100 is the request code that onActivityResult reloads
                    // on.
                    if (null != user) {
                        Bundle bundle = new Bundle();
                        String name = null == user.userName ? "" : user.userName;
                        bundle.putString("name", name);
                        navigateForResult(UserNickNameActivity.class, bundle, 100);
                    }
                    break;

                case R.id.layout_birthday:
                    showBirthdayPicker();
                    break;

                case R.id.layout_gender:
                    showGenderDialog();
                    break;

                case R.id.iv_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * The stored user loaded by loadUserInfo. When it is null, edits still reach the server and
     * the store, but no label is changed.
     */
    private User user;

    /**
     * Created lazily on the first gender tap, then reshown on later taps.
     */
    private Dialog genderDialog;
    private DateWheelDialog birthdayDialog;

    private ImageSelector avatarPicker;

    // onResume() 时是否加载用户信息
    private boolean needRefresh;

    private void updateGender(final int gender) {

        // The non-cancelable progress dialog blocks other taps until the server answers.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        UserApi.updateUserInfo(3, gender,
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object data) {

                        if (isFinishing()) return;
                        AppHelper.dismissDialog();
                        // data is a JsonInfo only when success is true. On failure it is a message
                        // string, which is why each branch casts differently.
                        if (success) {
                            JsonInfo result = (JsonInfo) data;
                            if (code == 0) {
                                //成功后更新本地数据库，刷新UI
                                UserStoreManager.updateSex(gender);
                                if (null != user) {
                                    // Keeps the cached user in step with the store, so a later
                                    // birthday dialog or nickname tap sees the new value without a
                                    // reload.
                                    user.userGender = gender;
                                    // The label shows 男 for 0 and 女 for any other value; the
                                    // dialog only ever sends 0 or 1.
                                    genderText.setText(user.userGender == 0 ? "男" : "女");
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

    private void bindClicks() {
        //返回
        backView.setOnClickListener(clickListener);
        //头像，修改头像
        photoLayout.setOnClickListener(clickListener);
        //修改昵称
        nicknameLayout.setOnClickListener(clickListener);
        //性别
        genderLayout.setOnClickListener(clickListener);
        //生日
        birthdayLayout.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.setting_activity_user_layout);

        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("个人资料");

        photoLayout = findViewById(R.id.layout_photo);//用户头像
        headImage = (CircleImageView) findViewById(R.id.user_head_photo);
        nicknameLayout = findViewById(R.id.layout_nickname);//修改昵称
        nicknameText = (TextView) findViewById(R.id.tv_nick_name);
        birthdayLayout = findViewById(R.id.layout_birthday);//生日
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        genderLayout = findViewById(R.id.layout_gender);//性别
        genderText = (TextView) findViewById(R.id.tv_gender);
    }

    //设置昵称，生日，性别
    private void loadUserInfo() {
        // Reads a fresh copy from the store on each call, so edits made afterwards apply to this
        // new object.
        user = UserStoreManager.getCurrentUser();
        if (null != user) {
            ImageLoader.loadImageWithPlaceholder(user.userPortrait, headImage, R.drawable.icon_default_user);
            nicknameText.setText(user.userName);
            // A birthday of 0 means none is set and leaves the label empty; any other value is
            // shown as yyyy-MM-dd.
            birthdayText.setText(user.userBirthday == 0 ? "" : DateUtils.formatMillis(user.userBirthday, "yyyy-MM-dd"));
            // 0 shows 男, 1 shows 女, and any other value shows 保密.
            if (user.userGender == 0) {
                genderText.setText("男");
            } else if (user.userGender == 1) {
                genderText.setText("女");
            } else genderText.setText("保密");
        }
    }

    /**
     * The selector is created on the first tap and reused afterwards. Choosing at least one image
     * calls submit, and when its upload finishes, uploadAvatar reads the resulting URL.
     */
    private void pickAvatar() {
        if (null == avatarPicker) {
            avatarPicker = new ImageSelector(this);
            avatarPicker.setCallback(new ImageSelector.SelectCallback() {
                @Override
                public void onItemsChanged(ArrayList<ImgBean> images) {

                    // An empty selection is ignored, so no upload starts.
                    if (images.size() <= 0) return;
                    avatarPicker.submit();
                }

                @Override
                public void onUploadFinished() {
                    UserActivity.this.uploadAvatar();
                }
            });
        }
        avatarPicker.pickSingleImage();
    }

    private void showBirthdayPicker() {
        // Starts the wheel at the stored birthday, or at the current time when there is no user or
        // the birthday is 0. Because the dialog is built only once, this starting time is applied
        // on the first call only.
        long time = null == user ? 0 : user.userBirthday;
        if (0 == time) {
            time = System.currentTimeMillis();
        }
        if (null == birthdayDialog) {

            DateWheelDialog.DateWheelDialogBuilder builder = new DateWheelDialog.DateWheelDialogBuilder();
            builder.setSelectedTime(time);
            //最早可选日期
            builder.setMinTime(-2208985543000L);
            // Five rows are visible on each wheel.
            builder.setVisibleItems(5);
            builder.setListener(new DateWheelDialog.DateSelectedListener() {
                @Override
                public void onDateSelected(DateWheelDialog builder, long time) {
                    // The chosen millis go straight to the server through updateBirthday; nothing
                    // is stored locally until the server accepts them.
                    UserActivity.this.updateBirthday(time);
                }
            });

            birthdayDialog = builder.build();
        }

        // A call while the dialog is showing closes it instead of showing it again.
        if (birthdayDialog.isShowing()) {

            birthdayDialog.dismiss();

        } else {

            birthdayDialog.show(getSupportFragmentManager(), "year");

        }
    }


    private void showGenderDialog() {

        if (null == genderDialog) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.setting_dialog_select_gender, null);
            // Tapping an option dismisses the dialog, then sends 0 for the first option or 1 for
            // the second.
            contentView.findViewById(R.id.tv_male).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are handled only after showGenderDialog has returned, so genderDialog
                    // is already assigned here.
                    if (genderDialog.isShowing()) {
                        genderDialog.dismiss();
                    }
                    updateGender(0);
                }
            });
            contentView.findViewById(R.id.tv_female).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (genderDialog.isShowing()) {
                        genderDialog.dismiss();
                    }
                    updateGender(1);

                }
            });

            genderDialog = DialogUtils.showCustomViewDialog(this, contentView, true);

        } else {
            genderDialog.show();
        }
    }

    /**
     * Receives the millis chosen in the wheel. On a zero code, the store and the cached user get
     * the same value, and the label is reformatted as yyyy-MM-dd.
     */
    private void updateBirthday(final long time) {

        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        UserApi.updateUserInfo(2, time,
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object data) {

                        if (isFinishing()) return;
                        AppHelper.dismissDialog();

                        if (success) {
                            JsonInfo result = (JsonInfo) data;
                            if (code == 0) {
                                //成功后更新本地数据库，刷新UI
                                UserStoreManager.updateBirthday(time);
                                if (null != user) {
                                    user.userBirthday = time;
                                    birthdayText.setText(DateUtils.formatMillis(user.userBirthday, "yyyy-MM-dd"));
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

    /**
     * 上传头像
     */
    private void uploadAvatar() {

        // The URL is read once and captured, so the request, the store, the cached user and the
        // displayed image all use the same value.
        final String url = avatarPicker.getUploadUrls();

        UserApi.updateUserInfo(0, url,
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object data) {

                        AppHelper.dismissDialog();

                        if (isFinishing()) return;

                        if (success) {
                            JsonInfo result = (JsonInfo) data;
                            if (code == 0) {

                                //成功后更新本地数据库，刷新UI
                                UserStoreManager.updateHeadimg(url);
                                if (null != user) {
                                    user.userPortrait = url;
                                    ImageLoader.loadImageWithPlaceholder(user.userPortrait, headImage, R.drawable.icon_default_user);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a nickname edit closed with the back button
        // leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 152:
                    // Results for request code 152 go to the avatar picker, but only if it has
                    // been created.
                    if (null != avatarPicker) {
                        avatarPicker.onSingleActivityResult(requestCode, resultCode, data);
                    }
                    break;

                case 100:
                    // The nickname editor has already saved the new name to the store, so
                    // reloading from the store shows it; the returned extra is not read.
                    loadUserInfo();
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the first onResume load the user. Later resumes, such as returning from a dialog
        // or the editor, skip the reload.
        needRefresh = true;
        initViews();
        bindClicks();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker exists only if the avatar row was ever tapped, so it is released only in that
        // case.
        if (null != avatarPicker) {
            avatarPicker.release();
        }
    }

    /**
     * 首次显示时加载用户信息
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (needRefresh) {
            needRefresh = false;
            loadUserInfo();
        }
    }
}
