/*
 * Shows one exchange listing, fetched by the "id" extra, and lets the viewer call the contact and
 * post or reply to comments; the listing's owner can also edit it or take it down. onCreate builds
 * the views, wires the listeners and shows a loading overlay, and the first onResume then calls
 * loadDetail through the pendingLoad flag. The fetched HuanhuoDetail is kept in detail, and
 * bindDetail fills every section from it. Comments live in the shared leaves list behind
 * leaveAdapter: loadLeaves(0) reloads the first page, and later pages are requested with the last
 * comment's leaveTime. The three reply fields are set by taps on comments and read by the keyboard
 * listener and by submitLeave.
 */
package com.elritix.huanhuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import app.dialog.DialogUtils;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;
import app.util.DensityUtil;

import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ExchangeApi;
import com.elritix.base.AppHelper;
import com.elritix.common.GalleryActivity;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.UserStoreManager;
import com.elritix.util.CommonUtils;
import com.elritix.util.DateUtils;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ScreenUtils;
import com.elritix.util.SoftKeyboardHelper;
import com.elritix.util.ToastUtil;
import com.elritix.util.ImageLoader;
import com.elritix.huanhuo.entity.HuanhuoDetail;
import com.elritix.huanhuo.entity.HuanhuoLeave;
import com.elritix.huanhuo.entity.HuanhuoLeaveChild;
import com.elritix.huanhuo.entity.HuanhuoSaveData;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/*
* 换货详情
* */
public class HuanhuoDetailActivity extends BaseActivity{

    /**
     * Read from the "id" extra in onCreate and passed to every ExchangeApi call; it stays null
     * when the intent has no extras.
     */
    private String itemId;
    /**
     * Null until loadDetail succeeds; bindDetail and openEditor both read this field rather than a
     * parameter.
     */
    private HuanhuoDetail detail;
    /**
     * Set at the end of onCreate so that the first onResume starts the fetch; it is cleared before
     * loading so that later resumes do not fetch again.
     */
    private boolean pendingLoad;
    /**
     * Full-screen loading and error overlay; its retry listener calls loadDetail again.
     */
    private LoadingView loadingView;


    private TextView goodInfoTitle;
    private TextView goodTypeText;
    private TextView goodNameText;
    private TextView goodSpecText;
    private TextView goodNumberText;
    private View totalLayout;
    private TextView goodTotalText;
    private View imageLayout;
    private NoScrollGridView pictureGrid;
    /**
     * Backing list of pictureAdapter, rebuilt in bindDetail; the same list is passed to
     * GalleryActivity when a picture is tapped.
     */
    private ArrayList<ImgBean> pictures = new ArrayList<>();
    private CommonAdapter<ImgBean> pictureAdapter;
    private TextView exchangeTitle;
    private View exchangeLayout;
    private TextView wayText;
    private TextView priceLabel;
    private TextView priceText;
    private TextView desLabel;
    private TextView desText;
    private TextView lookDesText;
    private TextView contactText;
    private TextView areaText;
    private View bottomLayout;
    private TextViewPlus alterButton;
    private TextViewPlus offShelfButton;
    private TextViewPlus phoneButton;
    private TextView leaveButton;
    private ImageView statusImage;
    private View leaveLayout;
    private EditText leaveEdit;
    private TextView sendButton;
    private TextView leaveCountText;
    private RecyclerView leaveList;
    /**
     * Pages over the leaves list below; callers change that list in place and then call
     * notifyDataSetChanged.
     */
    private LoadMoreAdapter<HuanhuoLeave> leaveAdapter;
    /**
     * Top-level comments only; each entry carries its own child replies in
     * publishSecondLeaveInfos.
     */
    private ArrayList<HuanhuoLeave> leaves = new ArrayList<>();
    private View descLayout;
    private TextView descText;
    /**
     * Seeded from detail.leaveCount and incremented locally after each successful post, so it only
     * matches the server again after loadDetail runs.
     */
    private int leaveCount;

    private View backButton;

    /**
     * Reply target: all three fields null means a new top-level comment. A tap on a comment fills
     * them, and the comment button clears them.
     */
    private String replyToId;
    private String replyLeaveId;
    private String replyName;

    /**
     * One listener for all buttons, dispatched by view id.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_alter:

                    // Only reachable after bindDetail has shown this button to the owner, so
                    // detail is already set here.
                    openEditor();
                    break;
                // Asks for confirmation first; the callback passed in this call runs offShelf, and
                // null is passed for the dialog's other callback.
                case R.id.tv_down:
                    DialogUtils.showMessageDialog(HuanhuoDetailActivity.this,
                            "确定下架该条发布信息？", R.string.dialog_ok, R.string.dialog_cancel, false, new DialogUtils.NegativeCallback() {
                                @Override
                                public void onClick() {
                                    offShelf();
                                }
                            }, null);
                    break;
                case R.id.tv_phone:
                    // The number comes from the tag set in bindDetail; before the detail loads, or
                    // when the number is empty, the tap does nothing.
                    String phone = (String) v.getTag();
                    if (!TextUtils.isEmpty(phone)) {
                        CommonUtils.dialPhone(HuanhuoDetailActivity.this, phone);
                    }
                    break;
                // Clearing the reply target makes the keyboard listener show the plain hint and
                // makes submitLeave post a top-level comment; showing the keyboard is what makes
                // leaveLayout visible.
                case R.id.tv_leave:
                    replyToId = null;
                    replyLeaveId = null;
                    replyName = null;
                    KeyboardUtil.showKeyboard(leaveEdit, HuanhuoDetailActivity.this);
                    break;
                case R.id.tv_send:
                    submitLeave();
                    break;
            }
        }
    };

    /**
     * Fetches the listing and either binds it or switches the overlay to its error state, from
     * which retry calls this method again.
     */
    private void loadDetail() {
        ExchangeApi.getProductDetail(itemId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object obj) {
                // Dismissed before the finishing check, so any progress dialog is cleared even
                // when the activity is closing.
                AppHelper.dismissDialog();
                // Once the activity is finishing, the callback stops here and touches no views.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    // Status 0 is success; a success with null data still counts as an error and
                    // shows the retry overlay.
                    if (status == 0) {
                        HuanhuoDetail detail = (HuanhuoDetail) jsonInfo.getData();
                        if (detail != null) {
                            loadingView.dismiss();
                            HuanhuoDetailActivity.this.detail = detail;
                            // Runs after the field is assigned, because bindDetail reads
                            // this.detail and not the local variable.
                            bindDetail();
                        } else {
                            loadingView.showError();
                        }
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    loadingView.showError();
                    ToastUtil.showToast((String) obj);
                }
            }

            @Override
            public void onNetworkError() {
                loadingView.showError();
            }
        });
    }

    /**
     * Sends the trimmed text together with the current reply target. Blank input returns silently,
     * which matches the send button being disabled for blank text.
     */
    private void submitLeave() {
        String content = leaveEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        ExchangeApi.writeLeave(itemId, replyToId, replyLeaveId, content, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object obj) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (status == 0) {
                        ToastUtil.showToast("回复成功");
                        KeyboardUtil.hideKeyboard(leaveEdit, HuanhuoDetailActivity.this);
                        // Reloads the first comment page rather than inserting the new comment
                        // locally, then bumps the header count, for example from 留言(7) to 留言(8).
                        loadLeaves(0);
                        leaveCount++;
                        leaveCountText.setText("留言(" + leaveCount + ")");
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) obj);
                }
            }
        });

    }

    /**
     * Fills every section from detail. publishType chooses the layout and titles, transactionType
     * chooses the price and explanation rows, isDelete chooses the action bar, and the comment
     * list is reset to the first page carried in detail.
     */
    private void bindDetail() {
        // Builds the category path, such as "parent > child"; the trailing "" has no effect on the
        // text.
        goodTypeText.setText(detail.parentCtyName + " > " + detail.ctyName + "");
        goodNameText.setText(detail.productName);
        goodSpecText.setText(detail.productPackage);
        // The empty-string prefix turns the int into text; passing an int straight to setText
        // would make it read as a resource id.
        goodNumberText.setText("" + detail.productNum);
        // Each URL is wrapped as an ImgBean with filetype 1, the same wrapping openEditor uses.
        // With no images the whole picture block is hidden.
        if (detail.productImgs != null && detail.productImgs.size() > 0) {
            imageLayout.setVisibility(View.VISIBLE);
            pictures.clear();
            for (int i = 0, len = detail.productImgs.size(); i < len; i++) {
                ImgBean imgBean = new ImgBean();
                imgBean.uploadUrl = detail.productImgs.get(i);
                imgBean.filetype = 1;
                pictures.add(imgBean);
            }
            pictureAdapter.notifyDataSetChanged();
        } else {
            imageLayout.setVisibility(View.GONE);
        }
        contactText.setText(detail.contactName);
        phoneButton.setTag(detail.contactPhone);
        areaText.setText(detail.publishAddr);
        // Hidden by default; only publishType 1 with a total price of 0 or more shows it, so a
        // total of 0 still shows a formatted zero.
        totalLayout.setVisibility(View.GONE);
        // Type 1 shows the exchange block with a way, price and explanation; every other type
        // hides that block and shows a single explanation text.
        if (detail.publishType == 1) {

            goodInfoTitle.setText("商品信息");
            exchangeTitle.setText("互换信息");
            lookDesText.setVisibility(View.GONE);
            exchangeLayout.setVisibility(View.VISIBLE);


            if (detail.productTotalPrice >= 0) {
                totalLayout.setVisibility(View.VISIBLE);
                goodTotalText.setText("￥" + NumberFormatUtils.formatPrice(detail.productTotalPrice));
            }

            // transactionType 1 shows only the explanation, 2 shows only the price, and 3 shows
            // both; any other value leaves these views as they were.
            if (detail.transactionType == 1) { // 互换
                wayText.setText("换物");
                priceLabel.setVisibility(View.GONE);
                priceText.setVisibility(View.GONE);
                desText.setVisibility(View.VISIBLE);
                desLabel.setVisibility(View.VISIBLE);
                // An empty explanation falls back to a fixed placeholder text; the same fallback
                // is used in the other branches.
                desText.setText(TextUtils.isEmpty(detail.publishExplain) ? "无信息说明" : detail.publishExplain);
            } else if (detail.transactionType == 2) { // 售卖
                wayText.setText("售卖");
                priceLabel.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.VISIBLE);
                desText.setVisibility(View.GONE);
                desLabel.setVisibility(View.GONE);
                priceText.setText("￥" + NumberFormatUtils.formatPrice(detail.saleAmount));
            } else if (detail.transactionType == 3) { // 换钱/换物
                wayText.setText("换钱/换物");
                priceLabel.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.VISIBLE);
                desText.setVisibility(View.VISIBLE);
                desLabel.setVisibility(View.VISIBLE);
                priceText.setText("￥" + NumberFormatUtils.formatPrice(detail.saleAmount));
                desText.setText(TextUtils.isEmpty(detail.publishExplain) ? "无信息说明" : detail.publishExplain);
            }

        } else {
            // publishExplain, or the placeholder, goes into lookDesText. The section titles depend
            // on types 2, 3 and 4, and any other type keeps the titles from the layout.
            lookDesText.setVisibility(View.VISIBLE);
            exchangeLayout.setVisibility(View.GONE);
            lookDesText.setText(TextUtils.isEmpty(detail.publishExplain) ? "无信息说明" : detail.publishExplain);

            if (detail.publishType == 2) { // 找货
                goodInfoTitle.setText("找货信息");
                exchangeTitle.setText("找货说明");
            } else if (detail.publishType == 3) { // 捐赠
                goodInfoTitle.setText("商品信息");
                exchangeTitle.setText("捐赠说明");
            } else if (detail.publishType == 4) { // 求赠
                goodInfoTitle.setText("求赠信息");
                exchangeTitle.setText("求赠说明");
            }

        }

        // isDelete 1 marks the listing as taken down: the status stamp is shown and the whole
        // action bar is hidden, including call and comment.
        if (detail.isDelete == 1) {
            statusImage.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            statusImage.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Edit and take-down appear only when the stored user id equals the publisher's
            // sysAppUserId.
            if (UserStoreManager.getUserId().equals(detail.sysAppUserId)) {
                offShelfButton.setVisibility(View.VISIBLE);
                alterButton.setVisibility(View.VISIBLE);
            } else {
                offShelfButton.setVisibility(View.GONE);
                alterButton.setVisibility(View.GONE);
            }
        }
        // The comment count and first page come inside detail, so no separate loadLeaves call is
        // needed on open.
        leaveCount = detail.leaveCount;
        leaveCountText.setText("留言(" + leaveCount + ")");
        leaves.clear();
        if (detail.publishSuperiorLeaveInfos != null) {
            leaves.addAll(detail.publishSuperiorLeaveInfos);
        }
        leaveAdapter.notifyDataSetChanged();
        // A page holds 20 comments: fewer than 20 means there are no more, so exactly 20 turns
        // load-more on, and the next request uses the 20th comment's leaveTime.
        if (leaves.size() < 20) {
            leaveAdapter.setLoadMoreEnabled(false);
        } else {
            leaveAdapter.setLoadMoreEnabled(true);
        }
        // Clears any loading flag, so a load-more started before this rebind does not stay stuck.
        leaveAdapter.setLoading(false);
        // The product description section is hidden when the text is empty.
        if (TextUtils.isEmpty(detail.productDesc)) {
            descLayout.setVisibility(View.GONE);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            descText.setText(detail.productDesc);
        }
    }

    /**
     * Must run after initViews, because every listener here is attached to a view or adapter field
     * assigned there.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        phoneButton.setOnClickListener(clickListener);
        // Opens the gallery with the full picture list and the tapped index, so the gallery starts
        // at that picture.
        pictureGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list_entity", pictures);
                bundle.putInt("position", position);
                navigateWithBundle(GalleryActivity.class, bundle);
            }
        });
        offShelfButton.setOnClickListener(clickListener);
        alterButton.setOnClickListener(clickListener);
        leaveButton.setOnClickListener(clickListener);

        // The comment panel is visible only while the soft keyboard is up. Each time the keyboard
        // appears the text box is emptied and the hint is set from the reply target, so a draft is
        // lost when the keyboard closes.
        SoftKeyboardHelper.addKeyboardListener(this, new SoftKeyboardHelper.SoftKeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                leaveLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardShown(int height) {
                leaveEdit.requestFocus();
                leaveEdit.setText("");
                leaveLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(replyToId)) {
                    leaveEdit.setHint("留下你的留言");
                } else {
                    // Reply hint, for example "回复@" followed by the replyName captured from the
                    // tapped comment.
                    leaveEdit.setHint("回复@" + replyName);
                }
            }
        });

        // Only afterTextChanged does anything: it keeps the send button disabled while the trimmed
        // text is empty, so input of only spaces cannot be sent.
        leaveEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });

        // The cursor for the next page is the last loaded comment's leaveTime. If the list is
        // empty or its last entry is null the cursor stays 0, which loadLeaves treats as a
        // first-page reload.
        leaveAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                long leaveTime = 0;
                if (leaves.size() > 0) {
                    HuanhuoLeave leave = leaves.get(leaves.size() - 1);
                    if (leave != null) {
                        leaveTime = leave.leaveTime;
                    }
                }
                loadLeaves(leaveTime);
            }
        });

        // Tapping a top-level comment targets it with its own id, leaveId and leaveName, then
        // opens the keyboard, which shows the reply hint.
        leaveAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                HuanhuoLeave leave = leaves.get(position);
                if (leave != null) {
                    replyToId = leave.id;
                    replyLeaveId = leave.leaveId;
                    replyName = leave.leaveName;

                    KeyboardUtil.showKeyboard(leaveEdit, HuanhuoDetailActivity.this);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        sendButton.setOnClickListener(clickListener);

    }

    /**
     * Inflates the layout, looks up every view field and builds both adapters; onCreate calls it
     * before bindListeners.
     */
    private void initViews() {
        setContentView(R.layout.huanhuo_activity_detail_layout);

        backButton = findViewById(R.id.iv_back);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("详情");

        goodInfoTitle = (TextView) findViewById(R.id.tv_good_info);

        goodTypeText = (TextView) findViewById(R.id.tv_good_type);
        goodNameText = (TextView) findViewById(R.id.tv_good_name);
        goodSpecText = (TextView) findViewById(R.id.tv_good_guige);
        goodNumberText = (TextView) findViewById(R.id.tv_good_number);
        totalLayout = findViewById(R.id.layout_total);
        goodTotalText = (TextView) findViewById(R.id.tv_good_total);

        imageLayout = findViewById(R.id.layout_img);
        pictureGrid = (NoScrollGridView) findViewById(R.id.grid_pictures);
        // Picture cell size is the screen width, minus 125dp of surrounding space, split into 4
        // columns. For example, 1080px wide at 3x density gives (1080 - 375) / 4 = 176px.
        final int itemSize = (ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(HuanhuoDetailActivity.this, 125)) / 4;
        pictureAdapter = new CommonAdapter<ImgBean>(HuanhuoDetailActivity.this, R.layout.store_item_eva_pics, pictures) {
            @Override
            public void onViewHolderCreated(CommonViewHolder holder, View itemView) {
                super.onViewHolderCreated(holder, itemView);
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // Sets each cell's height to that size when the holder is created, so the height
                // is in place before the first layout.
                params.height = itemSize;
            }

            @Override
            protected void convert(CommonViewHolder viewHolder, ImgBean item, int position) {
                if (item != null) {
                    RoundedImageView userCover = (RoundedImageView) viewHolder.getView(R.id.img_pic);
                    ImageLoader.loadImage(item.uploadUrl, userCover);
                }
            }
        };
        pictureGrid.setAdapter(pictureAdapter);

        exchangeTitle = (TextView) findViewById(R.id.tv_exchange);
        exchangeLayout = findViewById(R.id.layout_exchange_des);
        wayText = (TextView) findViewById(R.id.tv_good_way);
        priceLabel = (TextView) findViewById(R.id.tv_price);
        priceText = (TextView) findViewById(R.id.tv_good_price);
        desLabel = (TextView) findViewById(R.id.tv_des);
        desText = (TextView) findViewById(R.id.tv_good_des);
        lookDesText = (TextView) findViewById(R.id.tv_look_des);
        contactText = (TextView) findViewById(R.id.tv_lianxi);
        areaText = (TextView) findViewById(R.id.tv_area);

        bottomLayout = findViewById(R.id.layout_bottom);
        alterButton = (TextViewPlus) findViewById(R.id.tv_alter);
        alterButton.setDrawableTop(R.drawable.huanhuo_icon_alter);
        offShelfButton = (TextViewPlus) findViewById(R.id.tv_down);
        offShelfButton.setDrawableTop(R.drawable.huanhuo_icon_down);
        phoneButton = (TextViewPlus) findViewById(R.id.tv_phone);
        phoneButton.setDrawableTop(R.drawable.huanhuo_icon_call);
        leaveButton = (TextView) findViewById(R.id.tv_leave);
        statusImage = (ImageView) findViewById(R.id.iv_status);

        leaveLayout = findViewById(R.id.layout_leave);
        leaveEdit = (EditText) findViewById(R.id.et_leave);
        sendButton = (TextView) findViewById(R.id.tv_send);
        leaveCountText = (TextView) findViewById(R.id.tv_leave_number);
        leaveList = (RecyclerView) findViewById(R.id.rv_leave_list);
        (leaveAdapter = new LoadMoreAdapter<HuanhuoLeave>(HuanhuoDetailActivity.this, leaveList,
                R.layout.huanhuo_item_leave, leaves) {
            // Binds one top-level comment row with avatar, name, content, formatted time and
            // publisher badge, then builds its nested reply list.
            @Override
            protected void convert(ViewHolder holder, HuanhuoLeave item, final int position) {
                if (item != null) {

                    RoundedImageView userCover = (RoundedImageView) holder.getView(R.id.iv_user_cover);
                    ImageLoader.loadImage(item.leaveUserPortrait, userCover);
                    holder.setText(R.id.tv_user_name, item.leaveName);
                    holder.setText(R.id.tv_leave_content, item.leaveContent);
                    holder.setText(R.id.tv_leave_time, DateUtils.formatMillis(item.leaveTime, "yyyy-MM-dd HH:mm"));
                    TextView publisherText = (TextView) holder.getView(R.id.tv_publisher);
                    // userType 2 marks the listing's publisher, who gets a visible badge; this is
                    // the same rule as for child replies below.
                    if (item.userType == 2) {
                        publisherText.setVisibility(View.VISIBLE);
                    } else {
                        publisherText.setVisibility(View.GONE);
                    }
                    // 2.回复列表
                    RecyclerView childList = (RecyclerView) holder.getView(R.id.rv_huifu_list);
                    View lookMore = holder.getView(R.id.tv_look_more);
                    // On every bind, a new layout manager and adapter are created over a copy of
                    // the child list; the click listener reads that copy, so it matches what this
                    // row shows.
                    if (item.publishSecondLeaveInfos != null && item.publishSecondLeaveInfos.size() > 0) {
                        childList.setVisibility(View.VISIBLE);
                        final ArrayList<HuanhuoLeaveChild> leaveChildren = new ArrayList<>(item.publishSecondLeaveInfos);
                        childList.setLayoutManager(new LinearLayoutManager(HuanhuoDetailActivity.this));
                        RecyclerEvents<HuanhuoLeaveChild> childAdapter = new BaseRecyclerAdapter<HuanhuoLeaveChild>
                                (HuanhuoDetailActivity.this, R.layout.huanhuo_item_leave_child, leaveChildren) {
                            @Override
                            protected void convert(ViewHolder holder, HuanhuoLeaveChild t, int position) {
                                if (t != null) {
                                    RoundedImageView userCover = (RoundedImageView) holder.getView(R.id.iv_user_cover);
                                    ImageLoader.loadImage(t.leaveUserPortrait, userCover);
                                    holder.setText(R.id.tv_user_name, t.leaveName);
                                    // Reply rows show the replied-to name in front of the content,
                                    // such as 回复@name:text.
                                    holder.setText(R.id.tv_leave_content, "回复@" + t.replyName + ":" + t.leaveContent);
                                    holder.setText(R.id.tv_leave_time, DateUtils.formatMillis(t.leaveTime, "yyyy-MM-dd HH:mm"));
                                    TextView publisherText = (TextView) holder.getView(R.id.tv_publisher);
                                    if (t.userType == 2) {
                                        publisherText.setVisibility(View.VISIBLE);
                                    } else {
                                        publisherText.setVisibility(View.GONE);
                                    }
                                }
                            }
                        };
                        childList.setAdapter(childAdapter);
                        childAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                HuanhuoLeaveChild leave = leaveChildren.get(position);
                                if (leave != null) {
                                    // Replying to a child uses the child's superiorId as
                                    // replyToId, not an id of its own, together with the child's
                                    // leaveId and name.
                                    replyToId = leave.superiorId;
                                    replyLeaveId = leave.leaveId;
                                    replyName = leave.leaveName;

                                    KeyboardUtil.showKeyboard(leaveEdit, HuanhuoDetailActivity.this);
                                }
                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                return false;
                            }
                        });

                        // When the comment reports more than 5 replies, a link opens the full
                        // reply list. The row position is kept in the tag and read at click time,
                        // and request code 104 reloads the comments on an OK result.
                        if (item.num > 5) {
                            lookMore.setVisibility(View.VISIBLE);
                            lookMore.setTag(position);
                            lookMore.setOnClickListener(new ViewClickListener() {
                                @Override
                                public void onViewClicked(View v) {
                                    int position = (int) v.getTag();
                                    HuanhuoLeave leave = leaves.get(position);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("entity", leave);
                                    navigateForResult(HuanhuoHuifuListActivity.class, bundle, 104);
                                }
                            });
                        } else {
                            lookMore.setVisibility(View.GONE);
                        }
                    } else {
                        lookMore.setVisibility(View.GONE);
                        childList.setVisibility(View.GONE);
                    }

                }
            }
        }).setEmptyText("暂无留言信息");
        // A vertical list; the empty text set on the adapter above is shown when leaves has no
        // entries.
        leaveList.setLayoutManager(new LinearLayoutManager(this));
        leaveList.setAdapter(leaveAdapter);

        descLayout = findViewById(R.id.layout_des);
        descText = (TextView) findViewById(R.id.tv_description);
    }

    /**
     * Copies detail into a HuanhuoSaveData, stores it as Gson JSON under the
     * "preferences_huanhuo_alter" preference key instead of in intent extras, and opens
     * HuanhuoPublishActivity with request code 103.
     */
    private void openEditor() {
        HuanhuoSaveData saveData = new HuanhuoSaveData();
        saveData.id = itemId;
        saveData.publishType = detail.publishType;
        // The editor calls transactionType exchangeType and calls categoryId categoryType; the
        // category label is rebuilt with the same "parent > child" format as bindDetail.
        saveData.exchangeType = detail.transactionType;
        saveData.categoryType = detail.categoryId;
        saveData.categoryTypeName = detail.parentCtyName + " > " + detail.ctyName;
        saveData.productName = detail.productName;
        saveData.productPackage = detail.productPackage;
        saveData.number = detail.productNum;
        // Both prices travel as formatted strings, so the editor receives the same text this page
        // displays.
        saveData.totalMoneyStr = NumberFormatUtils.formatPrice(detail.productTotalPrice);
        saveData.moneyStr = NumberFormatUtils.formatPrice(detail.saleAmount);
        saveData.desStr = detail.publishExplain;
        saveData.cityCode = detail.publishCityCode;
        saveData.cityName = detail.publishAddr;
        saveData.lianxiName = detail.contactName;
        saveData.lianxiPhone = detail.contactPhone;
        saveData.productDesc = detail.productDesc;
        // Images use the same ImgBean wrapping as bindDetail; with no images, uploadUrls is not
        // set.
        if (detail.productImgs != null && detail.productImgs.size() > 0) {
            ArrayList<ImgBean> imgBeans = new ArrayList<>();
            ArrayList<String> imgs = detail.productImgs;
            for (int i = 0; i < imgs.size(); i++) {
                ImgBean bean = new ImgBean();
                bean.filetype = 1;
                bean.uploadUrl = imgs.get(i);
                imgBeans.add(bean);
            }
            saveData.uploadUrls = imgBeans;
        }
        Gson gson = new Gson();
        String json = gson.toJson(saveData);

        PrefsHelper.getInstance().putString("preferences_huanhuo_alter", json);
        navigateForResult(HuanhuoPublishActivity.class, null, 103);
    }

    /**
     * Takes the listing down. On success the page switches to the same state as isDelete 1 (stamp
     * shown, action bar hidden) without fetching the detail again.
     */
    private void offShelf() {
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        ExchangeApi.takeDownProduct(itemId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object obj) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (status == 0) {
                        ToastUtil.showToast("下架成功");
                        statusImage.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) obj);
                }
            }
        });
    }

    /**
     * Loads one page of top-level comments. Time 0 replaces the list and turns load-more back on;
     * any other time appends after the existing entries. A page shorter than 20 turns load-more
     * off.
     */
    public void loadLeaves(final long time) {
        ExchangeApi.getSuperiorLeaveList(itemId, time, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object obj) {
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (status == 0) {
                        // Unchecked cast: the list type depends on how ExchangeApi parsed this
                        // response.
                        ArrayList<HuanhuoLeave> leavesArr = (ArrayList<HuanhuoLeave>) jsonInfo.getData();
                        if (time == 0) {
                            leaves.clear();
                            leaveAdapter.setLoadMoreEnabled(true);
                        }
                        if (leavesArr != null) {
                            leaves.addAll(leavesArr);
                        }
                        leaveAdapter.notifyDataSetChanged();
                        if (leavesArr == null || leavesArr.size() < 20) {
                            leaveAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) obj);
                }

                // Reset on every path, and in onNetworkError too, so the adapter can start another
                // load-more later.
                leaveAdapter.setLoading(false);

            }

            @Override
            public void onNetworkError() {
                leaveAdapter.setLoading(false);
            }
        });
    }

    /**
     * Only OK results matter: 103 (editor) reloads the whole detail when data is returned, and 104
     * (reply list) reloads the first comment page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 103: // 编辑
                    if (data != null) {
                        loadDetail();
                    }
                    break;
                case 104: // 从留言列表中返回，要刷新
                    loadLeaves(0);
                    break;
            }
        }
    }

    /**
     * Reads the id, builds the views and listeners, and shows the overlay; the fetch itself is
     * left to onResume through pendingLoad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                itemId = args.getString("id");
            }
        }
        initViews();
        bindListeners();
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        loadingView.show();
        pendingLoad = true;
    }

    /**
     * Dismisses the overlay when the activity is destroyed, unless it was never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    /**
     * Runs the one deferred first load; later resumes, such as after returning from the gallery,
     * do not fetch again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadDetail();
        }
    }
}
