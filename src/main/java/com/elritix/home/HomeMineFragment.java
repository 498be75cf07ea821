/*
 * Builds the user's "mine" tab inside a LoadingOverlay and sends every tappable view to one shared
 * click listener. Each load first fills the user's profile and city from the local user store,
 * then asks the server for the tab's summary. The reply sets the level text, the certification
 * icon, the recent-purchases grid and two view tags, which later clicks read: the kefu phone
 * numbers and the open-store permission. A city is set by going from the selector, to a confirm
 * dialog, to CitySettingListener, to CitySettingCallback, which writes cityCode and cityText back
 * here. Loading runs on the first resume after the view is created, and later on resume or unhide
 * depending on the overlay's state.
 */
package com.elritix.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import app.dialog.DialogUtils;
import app.executor.ThreadPool;
import app.listeners.ViewClickListener;
import app.dialog2.LoadingOverlay;

import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.address.AddressManageActivity;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.city.CitySelector;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.dialog.DialogShow;
import com.elritix.login.LoginActivity;
import com.elritix.mine.AboutAppActivity;
import com.elritix.mine.HelpCentreActivity;
import com.elritix.mine.StoreOpenActivity;
import com.elritix.mine.entity.MineHomeData;
import com.elritix.mine.entity.MineRecent;
import com.elritix.setting.CertificationActivity;
import com.elritix.setting.CertificationDetailActivity;
import com.elritix.setting.ChangePhoneActivity;
import com.elritix.setting.ChangePwdActivity;
import com.elritix.setting.LogOffActivity;
import com.elritix.setting.UserActivity;
import com.elritix.util.CacheUtils;
import com.elritix.util.CommonUtils;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class HomeMineFragment extends BaseFragment {

    private CircleImageView avatarView;//用户头像
    private TextView nameText, descText;
    private ImageView levelImage, certificationImage;//认证icon

    private View gradeLayout;//升级提示
    private TextViewPlus addressView, changePwdView, changePhoneView, helpCentreView, aboutUsView,
            clearCacheView, kefuView, deleteAccountView;

    private TextViewPlus cityLabelView;
    /**
     * Package-private so that CitySettingCallback can show the new city name after a successful
     * change.
     */
    TextView cityText;
    /**
     * Null or empty means no city is set. In that case a tap on the city label opens the selector
     * instead of the hint dialog.
     */
    String cityCode;//区域选择

    private TextViewPlus openStoreView;

    private Button exitButton;

    private CardView recentCard;//最近购买
    private TextViewPlus moreRecentView;
    private RecyclerView recentRecycler;
    private BaseRecyclerAdapter<MineRecent> recentAdapter;
    /**
     * The same list instance backs recentAdapter. It is refilled in place so the adapter keeps its
     * reference.
     */
    private ArrayList<MineRecent> recentList = new ArrayList<>();

    /**
     * Copied from the local user, then replaced by the server's value when the two differ.
     * updateCertificationIcon handles 0, 1 and 2.
     */
    private int authStatus;//实名认证状态

    private TextView clearSizeText;//缓存文件大小

    private DialogShow kefuDialog;

    private CitySelector citySelector;

    private LoadingOverlay stateLayout;

    /**
     * One listener for all the tab's views, and also for the cancel button of the kefu dialog, so
     * it switches on the view ID.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_user_img://头像
                    navigateTo(UserActivity.class);
                    break;

                case R.id.tv_address://地址管理
                    navigateTo(AddressManageActivity.class);
                    break;

                case R.id.tv_change_word://修改密码
                    navigateTo(ChangePwdActivity.class);
                    break;

                case R.id.tv_change_phone://换绑手机号
                    navigateTo(ChangePhoneActivity.class);
                    break;

                case R.id.tv_help_centre://帮助中心
                    navigateTo(HelpCentreActivity.class);
                    break;

                case R.id.tv_about_us://关于我们
                    navigateTo(AboutAppActivity.class);
                    break;

                case R.id.tv_clear://清除缓存
                case R.id.tv_clear_size:
                    // The memory cache is cleared on the UI thread. The disk cache is cleared on a
                    // single background thread, and the size is read back on the UI thread only
                    // after that, so the label shows the size after clearing.
                    ImageLoader.clearMemoryCache();
                    ThreadPool.getInstance().submitSingle(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.clearDiskCache();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String size = CacheUtils.getCacheSize();
                                    clearSizeText.setText(size);
                                }
                            });
                        }
                    });
                    break;

                case R.id.btn_exit://退出登录
                    DialogUtils.showMessageDialog(getActivity(), "确定退出登录？", R.string.dialog_ok, R.string.dialog_cancel, false, new DialogUtils.NegativeCallback() {
                        @Override
                        public void onClick() {
                            // Empties the stored user ID before opening the login screen. The host
                            // activity is then finished, so back navigation cannot return to this
                            // tab.
                            PrefsHelper.getInstance().putString("user_id", "");
                            navigateTo(LoginActivity.class);
                            getActivity().finish();
                        }
                    }, null);
                    break;

                case R.id.tv_kefu://拨打客服电话
                    // loadMineData sets this tag from sysCustomerPhone. Until a load succeeds, the
                    // tag is null, TextUtils.isEmpty returns true and the tap does nothing.
                    String phones = (String) kefuView.getTag();
                    if(!TextUtils.isEmpty(phones)) {
                        showKefuDialog(phones);
                    }
                    break;

                case R.id.tv_cancel://点击取消
                    if(kefuDialog != null && kefuDialog.isShowing()) {
                        kefuDialog.dismiss();
                    }
                    break;

                case R.id.tv_delete_account://注销
                    navigateTo(LogOffActivity.class);
                    break;

                case R.id.iv_certification://实名认证
                    // Only status 2 opens the detail page; other statuses ignore a tap on the
                    // icon.
                    if(authStatus == 2) {
                        navigateTo(CertificationDetailActivity.class);
                    }
                    break;

                case R.id.layout_grade://升级提示
                    navigateForResult(CertificationActivity.class, null, 0);
                    break;

                case R.id.tv_city_label://选择市
                    // With no city set, the selector opens. With a city already set, only an
                    // informational dialog is shown, and this tab offers no other way to change
                    // it.
                    if(TextUtils.isEmpty(cityCode)) {
                        showCitySelector();
                    } else {
                        showCityChangeHint();
                    }
                    break;

                case R.id.tv_more_recent://更多
                    navigateWithBundle(HomeRecentStoreActivity.class, null);
                    break;

                case R.id.tv_open_store://开店
                    // The tag holds data.isAllowOpenShop from loadMineData. A value of 0 shows the
                    // hint dialog, and any other value opens the store-opening screen.
                    int isAllowOpen = (int) openStoreView.getTag();
                    if(isAllowOpen == 0) {
                        showOpenStoreHint();
                    } else {
                        navigateTo(StoreOpenActivity.class);
                    }
                    break;
            }
        }
    };

    /**
     * Set when the view is created, so the next onResume loads without checking the overlay or
     * hiddenFlag.
     */
    private boolean skipNextResume;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_mine, null);
        // The overlay wraps the inflated view and supplies the container that is returned below.
        // Its retry action runs loadMineData again.
        stateLayout = new LoadingOverlay(getContext(), view, new LoadingOverlay.RetryCallback() {
            @Override
            public void onRetry() {
                loadMineData();
            }
        });
        initViews(view);
        bindListeners();
        skipNextResume = true;
        return stateLayout.getContainer();
    }

    private void initViews(View view) {
        avatarView = view.findViewById(R.id.iv_user_img);
        nameText = view.findViewById(R.id.tv_user_name);
        levelImage = view.findViewById(R.id.iv_level);
        certificationImage = view.findViewById(R.id.iv_certification);
        descText = view.findViewById(R.id.tv_des);
        gradeLayout = view.findViewById(R.id.layout_grade);

        addressView = view.findViewById(R.id.tv_address);
        addressView.setDrawableTop(R.drawable.mine_icon_address_manage);
        changePwdView = view.findViewById(R.id.tv_change_word);
        changePwdView.setDrawableTop(R.drawable.mine_icon_change_pwd);
        changePhoneView = view.findViewById(R.id.tv_change_phone);
        changePhoneView.setDrawableTop(R.drawable.mine_icon_change_phone);
        helpCentreView = view.findViewById(R.id.tv_help_centre);
        helpCentreView.setDrawableTop(R.drawable.mine_icon_help_center);
        aboutUsView = view.findViewById(R.id.tv_about_us);
        aboutUsView.setDrawableTop(R.drawable.mine_icon_about_us);
        clearCacheView = view.findViewById(R.id.tv_clear);
        clearCacheView.setDrawableTop(R.drawable.mine_icon_clear);
        clearSizeText = view.findViewById(R.id.tv_clear_size);
        kefuView = view.findViewById(R.id.tv_kefu);
        kefuView.setDrawableTop(R.drawable.mine_icon_kefu_call);
        deleteAccountView = view.findViewById(R.id.tv_delete_account);
        deleteAccountView.setDrawableTop(R.drawable.mine_icon_logoff);

        cityLabelView = view.findViewById(R.id.tv_city_label);
        cityLabelView.setDrawableTop(R.drawable.mine_icon_city);
        cityText = view.findViewById(R.id.tv_city);

        openStoreView = view.findViewById(R.id.tv_open_store);
        openStoreView.setDrawableTop(R.drawable.mine_icon_open_store);

        exitButton = view.findViewById(R.id.btn_exit);

        recentCard = view.findViewById(R.id.cv_recent);
        moreRecentView = view.findViewById(R.id.tv_more_recent);
        recentRecycler = view.findViewById(R.id.rv_recent);
        // Recent purchases appear four per row.
        recentRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recentAdapter = new BaseRecyclerAdapter<MineRecent>(getActivity(), R.layout.mine_item_recent_layout, recentList) {

            @Override
            protected void convert(ViewHolder holder, MineRecent data, int position) {
                if(data != null) {
                    ImageView picImage = (ImageView) holder.getView(R.id.iv_pic);
                    ImageLoader.loadImage(data.storeImg, picImage);
                    holder.setText(R.id.tv_type, data.storeName);
                    TextView timeView = (TextView) holder.getView(R.id.tv_time);
                    // Compares the day of the purchase with today, both formatted as
                    // year-month-day. On the same day the label shows hours and minutes; on an
                    // earlier day it shows month and day.
                    String nowStr = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
                    String timeStr = DateUtils.formatMillis(data.time, "yyyy-MM-dd");
                    if(nowStr.equals(timeStr)) {
                        timeView.setText(DateUtils.formatMillis(data.time, "HH:mm 买过"));
                    } else {
                        timeView.setText(DateUtils.formatMillis(data.time, "MM-dd 买过"));
                    }
                }
            }
        };
        recentRecycler.setAdapter(recentAdapter);
    }

    private void bindListeners() {
        moreRecentView.setOnClickListener(clickListener);
        recentAdapter.setItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                // The position indexes recentList, the list the adapter displays.
                MineRecent item = recentList.get(position);
                if(item != null) {
                    AppHelper.openHomeWithShop(getActivity(), item.merId, item.storeId);
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        avatarView.setOnClickListener(clickListener);
        addressView.setOnClickListener(clickListener);
        changePwdView.setOnClickListener(clickListener);
        changePhoneView.setOnClickListener(clickListener);
        helpCentreView.setOnClickListener(clickListener);
        aboutUsView.setOnClickListener(clickListener);
        clearCacheView.setOnClickListener(clickListener);
        clearSizeText.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        kefuView.setOnClickListener(clickListener);
        deleteAccountView.setOnClickListener(clickListener);
        cityLabelView.setOnClickListener(clickListener);
        openStoreView.setOnClickListener(clickListener);
        gradeLayout.setOnClickListener(clickListener);
        certificationImage.setOnClickListener(clickListener);
    }

    /**
     * Status 0 shows the upgrade prompt. Statuses 1 and 2 hide it, and any other value leaves both
     * views unchanged.
     */
    private void updateCertificationIcon() {
        switch (authStatus) {
            case 0:
                gradeLayout.setVisibility(View.VISIBLE);
                certificationImage.setImageResource(R.drawable.mine_certification_0);
                break;

            case 1:
                gradeLayout.setVisibility(View.GONE);
                certificationImage.setImageResource(R.drawable.mine_certification_1);
                break;

            case 2:
                gradeLayout.setVisibility(View.GONE);
                certificationImage.setImageResource(R.drawable.mine_certification_2);
                break;
        }
    }

    /**
     * Without a stored user, only the cache-size label is updated, and cityCode and authStatus
     * keep their previous values.
     */
    private void refreshUserInfo() {
        User user = UserStoreManager.getCurrentUser();
        if(user != null) {
            nameText.setText(user.userName == null ? "(未知)" : user.userName);
            ImageLoader.loadImageWithPlaceholder(user.userPortrait, avatarView, R.drawable.icon_default_user);

            cityCode = user.cityCode;
            // A code that is empty or ends in "00" counts as no city. For example, "110100" is set
            // to null and shows "点击设置", while "110105" shows user.city. Setting it to null makes
            // the next tap on the city label open the selector.
            if (TextUtils.isEmpty(cityCode) || cityCode.endsWith("00")) {
                cityCode = null;
                cityText.setText("点击设置");
            } else {
                cityText.setText(user.city);
            }

            authStatus = user.authenticationStatus;
            updateCertificationIcon();
        }
        clearSizeText.setText(CacheUtils.getCacheSize());
    }

    private void showCitySettingDialog(String province, String city, String area) {
        // The message shows "province-city". The area code from the selector becomes the city code
        // that CitySettingListener sends, and the city name goes with it.
        String msg = getString(R.string.dialog_msg_area_setting3, province + '-' + city);
        DialogUtils.showResTitleStringMessageDialog(getActivity(), R.string.dialog_hint_wxts,
                msg,
                R.string.dialog_second_confirm,
                R.string.dialog_btn_to_submit,
                null, new CitySettingListener(this, city, area));
    }

    private void showCityChangeHint() {
        DialogUtils.showResTitledMessageNegativeDialog(getActivity(), R.string.dialog_hint_wxts,
                R.string.dialog_msg_area_setting4,
                R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {

                    }
                });
    }

    /**
     * Builds the selector on the first use and reuses it after that.
     */
    private void showCitySelector() {
        if (citySelector == null) {
            initCitySelector();
        }
        citySelector.showDialog(getActivity().getSupportFragmentManager(), "citySelector");
    }

    private void showOpenStoreHint() {
        DialogUtils.showResTitledMessageNegativeDialog(getActivity(), R.string.dialog_hint_wxts,
                R.string.dialog_msg_open_store_need,
                R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {

                    }
                });
    }

    /**
     * Every wheel stops at its ends instead of wrapping, and shows five rows.
     */
    private void initCitySelector() {
        CitySelector.Builder builder = new CitySelector.Builder(getActivity());
        builder.setCyclicProvince(false);
        builder.setCyclicCity(false);
        builder.setCyclicArea(false);
        builder.setVisibleCount(5);
        citySelector = builder.build();

        citySelector.setResultListener(new CitySelector.ResultListener() {
            @Override
            public void onResult(final String... cities) {
                // Reads only indices 1 to 3 as the province name, the city name and the code, then
                // asks for confirmation before anything is sent.
                final String provinceName = cities[1];
                final String cityName = cities[2];
                final String code = cities[3];
                showCitySettingDialog(provinceName, cityName, code);
            }
        });
    }

    /**
     * Public, and also called by the overlay's retry action. Success shows the content, and any
     * failure shows the error view.
     */
    public void loadMineData() {
        MineApi.getMineHome(new ApiCallback() {
            @Override
            public void onNetworkError() {
                stateLayout.showError();
            }

            @Override
            public void onResult(boolean success, int resultCode, Object object) {
                AppHelper.dismissDialog();
                // After the activity is gone or finishing, the reply is dropped so no views are
                // touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) object;
                    if (resultCode == 0) {
                        final MineHomeData data = (MineHomeData) jsonInfo.getData();
                        if (data == null) {
                            stateLayout.showError();
                            return;
                        }
                        stateLayout.showContent();
                        kefuView.setTag(data.sysCustomerPhone);
                        ImageLoader.loadImage(data.gradeImg, levelImage);
                        String desStr = "当前等级: " + data.gradeName + " ";
                        // An expiry time of 0 reads as permanent. Any other value is formatted as
                        // year-month-day followed by the expiry suffix.
                        if (data.expireTime == 0) {
                            desStr += " 有效期永久";
                        } else {
                            desStr += DateUtils.formatMillis(data.expireTime, "yyyy-MM-dd") + "到期";
                        }
                        descText.setText(desStr);

                        // Only a change from the server updates the field, saves it to the user
                        // store and redraws the icon.
                        if (data.authenticationStatus != authStatus) {
                            authStatus = data.authenticationStatus;
                            UserStoreManager.updateAuthenticationStatus(authStatus);
                            updateCertificationIcon();
                        }

                        openStoreView.setTag(data.isAllowOpenShop);

                        ArrayList<MineRecent> recent = data.recentOrders;
                        // A non-empty list replaces the items and shows the card. A null or empty
                        // list only hides the card, and recentList keeps its previous items.
                        if (recent != null && recent.size() > 0) {
                            recentList.clear();
                            recentList.addAll(data.recentOrders);
                            recentAdapter.notifyDataSetChanged();
                            recentCard.setVisibility(View.VISIBLE);
                        } else {
                            recentCard.setVisibility(View.GONE);//如果没有最近购物记录，隐藏
                        }
                    } else {
                        stateLayout.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    stateLayout.showError();
                    // On failure, the callback's object is the message text, which is shown as a
                    // toast.
                    String failString = (String) object;
                    ToastUtil.showToast(failString);
                }
            }
        });
    }

    /**
     * The dialog and its call rows are built only on the first call. Later calls reuse them,
     * whatever phone string is passed.
     */
    public void showKefuDialog(String phones) {
        if (kefuDialog == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.kefu_call_dialog_layout, null);
            DialogShow.DialogShowBuilder builder = new DialogShow.DialogShowBuilder();
            builder.setContentView(contentView);
            builder.setGravity(Gravity.BOTTOM);
            builder.setThemeResId(R.style.Dialog_Bottom);
            kefuDialog = builder.build();

            TextView cancelBtn = contentView.findViewById(R.id.tv_cancel);
            cancelBtn.setOnClickListener(clickListener);

            // Numbers are comma-separated, so "a,b" gives two call rows.
            String[] phoneNum = phones.split(",");

            LinearLayout callLayout = contentView.findViewById(R.id.layout_call);
            for (int i = 0; i < phoneNum.length; i++) {
                TextView phoneView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.kefu_call_dialog_text, callLayout, false);
                callLayout.addView(phoneView);
                phoneView.setText("呼叫 " + phoneNum[i]);
                // The number is stored on the row so its click handler can read it back from the
                // view.
                phoneView.setTag(phoneNum[i]);
                phoneView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClicked(View view) {
                        if(kefuDialog != null && kefuDialog.isShowing()) {
                            kefuDialog.dismiss();
                        }

                        String phoneNum = (String) view.getTag();
                        CommonUtils.dialPhone(getActivity(), phoneNum);
                    }
                });
            }
        }
        // Toggles the dialog: if it is showing it closes, otherwise it opens.
        if (kefuDialog.isShowing()) {
            kefuDialog.dismiss();
        } else {
            kefuDialog.show(getFragmentManager(), "kefu");
        }
    }

    private boolean hiddenFlag;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Saved so onResume can skip loading while the tab is hidden.
        hiddenFlag = hidden;
        if(!hidden) {
            // Returning to the tab reloads once content has been shown (isContentShown stays true
            // until then, so a failed load waits for the retry view).
            if(stateLayout.isContentShown()) {
                return;
            }
            refreshUserInfo();
            loadMineData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume clears the flag and always loads. Later resumes skip loading before
        // content has been shown (isContentShown is true until then) or while the tab is hidden.
        if(skipNextResume) {
            skipNextResume = false;
        } else {
            if (stateLayout.isContentShown()) {
                return;
            }
            if(hiddenFlag) {
                return;
            }
        }
        // Local user data is shown at once, before the server request starts.
        refreshUserInfo();
        loadMineData();
    }
}
