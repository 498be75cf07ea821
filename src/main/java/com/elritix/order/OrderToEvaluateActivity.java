/*
 * Shows an order-evaluation screen. It loads the store image and goods for the id passed in the
 * launching Intent, then lets the user pick one of five overall service levels, mark each good as
 * good or bad, type a comment and attach up to six pictures before sending everything to the
 * server. Submitting runs in two stages: the confirmation dialog starts the ImageSelector upload,
 * and only its onUploadFinished callback calls submitEvaluate, which reads the uploaded URLs from
 * that same selector. goodsList and imageList are shared with their adapters, so they are refilled
 * in place rather than replaced. onCreate builds the views before binding listeners, and the first
 * load waits for onResume.
 */
package com.elritix.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import app.util.DensityUtil;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.OrderApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.image.ImageSelector;
import com.elritix.order.entity.OrderEvaData;
import com.elritix.order.entity.OrderGoodBean;
import com.elritix.util.ImageLoader;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class OrderToEvaluateActivity extends BaseActivity {

    private RecyclerView goodsRecyclerView;
    private NoScrollGridView picturesGridView;
    private Button confirmButton;
    private TextView veryGoodTab, goodTab, normalTab, badTab, veryBadTab, limitText;
    private CircleImageView storeImage;
    /**
     * Built over goodsList itself, so refilling that list and notifying is enough to redraw the
     * goods rows.
     */
    private BaseRecyclerAdapter<OrderGoodBean> goodsAdapter;
    /**
     * Built over imageList; its getCount adds one extra add-picture cell while fewer than six
     * images are chosen.
     */
    private CommonAdapter<ImgBean> picturesAdapter;
    private EditText evaluateEdit;
    private View backButton;

    /**
     * Read from the "id" extra in onCreate; stays null when the Intent carries no extras, and is
     * passed unchanged to both API calls.
     */
    private String orderId;
    /**
     * Set in onCreate and cleared on the first onResume, so the order data is fetched once per
     * creation rather than on every return to the screen.
     */
    private boolean needReload;
    /**
     * Shows the loading and error states; its retry callback runs loadOrderData again.
     */
    private LoadingView stateHelper;

    /**
     * Filled from the server's product list; each bean's cmtLevel is edited in place by the goods
     * rows, and the whole list is serialized to JSON on submit.
     */
    private ArrayList<OrderGoodBean> goodsList = new ArrayList<>();
    /**
     * Mirrors the selector's current items in the same order, so a grid position is also an index
     * into the ImageSelector.
     */
    private ArrayList<ImgBean> imageList = new ArrayList<>();

    /**
     * 0, the int default, means no level has been chosen yet and blocks submission.
     */
    private int evaluateLevel;  //评价等级，1=非常好，2=好，3=中等，4=差，5=非常差

    /**
     * Single handler for the back button, the five level tabs and the confirm button, dispatched
     * by view id.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                // Each tab ignores a tap when it is already selected; otherwise it clears all five
                // tabs, records its level and selects itself, so only one tab is selected once any
                // is chosen.
                case R.id.tv_eva_very_good:
                    if (veryGoodTab.isSelected()) {
                        return;
                    }
                    resetLevelSelection();
                    evaluateLevel = 1;
                    veryGoodTab.setSelected(true);

                    break;
                case R.id.tv_eva_good:
                    if (goodTab.isSelected()) {
                        return;
                    }
                    resetLevelSelection();
                    evaluateLevel = 2;
                    goodTab.setSelected(true);
                    break;
                case R.id.tv_eva_normal:
                    if (normalTab.isSelected()) {
                        return;
                    }
                    resetLevelSelection();
                    evaluateLevel = 3;
                    normalTab.setSelected(true);
                    break;
                case R.id.tv_eva_bad:
                    if (badTab.isSelected()) {
                        return;
                    }
                    evaluateLevel = 4;
                    resetLevelSelection();
                    badTab.setSelected(true);
                    break;
                case R.id.tv_eva_very_bad:
                    if (veryBadTab.isSelected()) {
                        return;
                    }
                    evaluateLevel = 5;
                    resetLevelSelection();
                    veryBadTab.setSelected(true);
                    break;
                // The checks run in order: a level must be chosen, then the goods must have
                // loaded; either failure shows a toast and stops.
                case R.id.btn_confirm:
                    if (evaluateLevel == 0) {
                        ToastUtil.showToast("请对商家的服务做出评价");
                        break;
                    }
                    if (goodsList.size() == 0) {
                        ToastUtil.showToast("商品信息获取失败！");
                        break;
                    }
                    // The callback given here only starts the image upload; the evaluation itself
                    // is sent from onUploadFinished once uploading completes.
                    DialogUtils.showMessageDialog(OrderToEvaluateActivity.this, "确定提交此评价？",
                            R.string.dialog_ok, R.string.dialog_cancel, false,
                            new DialogUtils.NegativeCallback() {
                                @Override
                                public void onClick() {
                                    imagePicker.submit();
                                }
                            }, null);
                    break;
            }
        }
    };

    /**
     * Runs after initViews because it attaches listeners to the views found there. It also creates
     * imagePicker, which the grid click, the delete buttons and the confirm dialog all use.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        veryGoodTab.setOnClickListener(clickListener);
        goodTab.setOnClickListener(clickListener);
        normalTab.setOnClickListener(clickListener);
        badTab.setOnClickListener(clickListener);
        veryBadTab.setOnClickListener(clickListener);
        evaluateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length, e.g. a red "12" for twelve characters, and
                // falls back to a gray "0" when the field is emptied.
                if (s.length() != 0) {
                    limitText.setTextColor(ContextCompat.getColor(OrderToEvaluateActivity.this, R.color.red_ff4c4c));
                    limitText.setText("" + s.length());
                } else {
                    limitText.setTextColor(ContextCompat.getColor(OrderToEvaluateActivity.this, R.color.gray_999999));
                    limitText.setText("0");
                }
            }
        });

        confirmButton.setOnClickListener(clickListener);
        picturesGridView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Only the trailing add cell, whose position equals imageList.size(), opens the
                // picker; taps on existing pictures do nothing here.
                if (position >= imageList.size()) {
                    imagePicker.pickImages();
                }
            }
        });
        // Caps the selection at six pictures, matching the grid's cell cap and its "n/6" label.
        imagePicker = new ImageSelector(this, 6);
        imagePicker.setCallback(new ImageSelector.SelectCallback() {
            @Override
            public void onItemsChanged(ArrayList<ImgBean> items) {
                // Cleared and refilled rather than reassigned because the grid adapter holds this
                // same list; a null item list leaves the grid with only the add cell.
                imageList.clear();
                if (items != null) {
                    imageList.addAll(items);
                }
                picturesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onUploadFinished() {
                submitEvaluate();
            }
        });
    }

    /**
     * setContentView has to come first. initPictureGrid is called here so that picturesGridView
     * exists before bindListeners sets its item listener.
     */
    private void initViews() {
        setContentView(R.layout.order_activity_to_evaluate_layout);

        backButton = findViewById(R.id.iv_back);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("评价");
        storeImage = (CircleImageView) findViewById(R.id.iv_store_img);

        veryGoodTab = (TextView) findViewById(R.id.tv_eva_very_good);
        goodTab = (TextView) findViewById(R.id.tv_eva_good);
        normalTab = (TextView) findViewById(R.id.tv_eva_normal);
        badTab = (TextView) findViewById(R.id.tv_eva_bad);
        veryBadTab = (TextView) findViewById(R.id.tv_eva_very_bad);

        goodsRecyclerView = (RecyclerView) findViewById(R.id.rv_goods);

        // Each row binds one good's image and name plus a pair of good/bad buttons that write
        // straight into the bean.
        goodsAdapter = new BaseRecyclerAdapter<OrderGoodBean>(this,
                R.layout.order_item_evaluate_goods_layout, goodsList) {
            @Override
            protected void convert(ViewHolder holder, final OrderGoodBean bean, int position) {
                if (bean != null) {
                    RoundedImageView goodImage = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(bean.productCoverImg, goodImage);
                    holder.setText(R.id.tv_good_name, bean.productName);

                    final TextViewPlus goodView = (TextViewPlus) holder.getView(R.id.tv_goods_good);
                    final TextViewPlus badView = (TextViewPlus) holder.getView(R.id.tv_goods_bad);
                    // cmtLevel 1 selects the good button and 2 selects the bad one; any other
                    // value leaves both unselected.
                    goodView.setSelected(bean.cmtLevel == 1);
                    badView.setSelected(bean.cmtLevel == 2);

                    goodView.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClicked(View v) {
                            // Tapping the button that is already chosen is ignored; otherwise the
                            // bean is updated and the pair is toggled so only one stays selected.
                            if (bean.cmtLevel == 1) {
                                return;
                            }
                            bean.cmtLevel = 1;
                            goodView.setSelected(true);
                            badView.setSelected(false);
                        }
                    });
                    badView.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClicked(View v) {
                            if (bean.cmtLevel == 2) {
                                return;
                            }
                            bean.cmtLevel = 2;
                            goodView.setSelected(false);
                            badView.setSelected(true);
                        }
                    });
                }
            }
        };
        goodsRecyclerView.setAdapter(goodsAdapter);

        evaluateEdit = (EditText) findViewById(R.id.et_evaluate);
        limitText = (TextView) findViewById(R.id.tv_limit);

        initPictureGrid();

        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * Image URLs come from imagePicker, the goods and their cmtLevel choices are serialized with
     * Gson, and the comment text is trimmed before sending.
     */
    private void submitEvaluate() {
        String imgJson = imagePicker.getUploadUrls();
        String goodsJson = new Gson().toJson(goodsList);
        String evaluate = evaluateEdit.getText().toString().trim();
        OrderApi.commitEvaluation(orderId, evaluateLevel, goodsJson, evaluate, imgJson, new ApiCallback() {
            @Override
            public void onResult(boolean succeed, int code, Object data) {
                // Dismissed before the isFinishing check, so this call runs even when the screen
                // is closing.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                // Success with code 0 is the only path that returns RESULT_OK to the caller and
                // closes the screen. A nonzero code shows the server message, and a failed call
                // shows data as error text.
                if (succeed) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        ToastUtil.showToast("成功提交评价");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }

                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    /**
     * Fetches the store image and goods for orderId. Every failure path switches stateHelper to
     * its error view, and a retry from there calls this method again.
     */
    private void loadOrderData() {
        OrderApi.getEvaluation(orderId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                stateHelper.showError();
            }

            @Override
            public void onResult(boolean succeed, int code, Object data) {
                if (isFinishing()) {
                    return;
                }
                if (succeed) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        // A null payload is treated as an error even when the code is 0.
                        OrderEvaData detail = (OrderEvaData) jsonInfo.getData();
                        if (detail != null) {
                            stateHelper.dismiss();
                            ImageLoader.loadImage(detail.storeImg, storeImage);
                            // Refilled in place because goodsAdapter holds this list; a null
                            // product list leaves it empty, which later blocks submission.
                            goodsList.clear();
                            if (detail.productInfoList != null) {
                                goodsList.addAll(detail.productInfoList);
                            }
                            goodsAdapter.notifyDataSetChanged();
                        } else {
                            stateHelper.showError();
                        }
                    } else {
                        stateHelper.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    stateHelper.showError();
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }


    /**
     * Clears the selected state on all five level tabs; evaluateLevel is left for the caller to
     * set.
     */
    private void resetLevelSelection() {
        veryBadTab.setSelected(false);
        goodTab.setSelected(false);
        normalTab.setSelected(false);
        badTab.setSelected(false);
        veryGoodTab.setSelected(false);
    }

    private void initPictureGrid() {
        // Four square cells share the screen width minus 35dp. For example, on a 1080px screen
        // where 35dp is 105px, each cell is (1080 - 105) / 4 = 243px, rounded down.
        final int itemSize = (ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(this, 35.0F)) / 4;
        picturesGridView = (NoScrollGridView) findViewById(R.id.grid_add_pictures);
        picturesAdapter = new CommonAdapter<ImgBean>(this, R.layout.item_grid_upload_pic, imageList) {
            @Override
            public void onViewHolderCreated(CommonViewHolder holder, View convertView) {
                super.onViewHolderCreated(holder, convertView);
                // Forces every cell to that square size when its view holder is first created.
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.width = lp.height = itemSize;
                convertView.setLayoutParams(lp);
            }

            @Override
            protected void convert(CommonViewHolder holder, ImgBean item, int position) {
                View delete = holder.getView(R.id.iv_pic_delete);
                // The position is stored on the view because recycled cells are rebound to new
                // positions; the delete listener reads it at click time.
                delete.setTag(position);

                TextView addPic = (TextViewPlus) holder.getView(R.id.tv_add_pic);
                ImageView picImage = (ImageView) holder.getView(R.id.iv_pic);

                // The cell past the last image is the add cell: with three images it shows "3/6",
                // and with none it shows the add-picture text.
                if (position >= imageList.size()) {
                    addPic.setVisibility(View.VISIBLE);
                    addPic.setText(imageList.size() > 0 ? imageList.size() + "/6" : "添加图片");
                    picImage.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);

                } else {
                    addPic.setVisibility(View.GONE);
                    picImage.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    // A local URI, when present, is preferred over the uploaded URL for the
                    // thumbnail.
                    if (!TextUtils.isEmpty(item.uriString)) {
                        ImageLoader.loadUri(Uri.parse(item.uriString), picImage);
                    } else {
                        ImageLoader.loadImage(item.uploadUrl, picImage);
                    }
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The bounds check guards against a tag left over from an older,
                            // longer list.
                            int index = (int) view.getTag();
                            if (index >= imageList.size()) {
                                return;
                            }
                            // Removed from both lists at the same index to keep imageList aligned
                            // with the selector.
                            imageList.remove(index);
                            imagePicker.removeItem(index);
                            picturesAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }

            @Override
            public ImgBean getItem(int position) {
                // Returns null for the add cell, which convert handles by position, not by item.
                return position < imageList.size() ? imageList.get(position) : null;
            }

            @Override
            public int getCount() {
                // E.g. 3 images give 4 cells, the last being the add cell, while 6 images give
                // exactly 6 cells and no add cell.
                return imageList.size() >= 6 ? imageList.size() : imageList.size() + 1;
            }
        };
        picturesGridView.setAdapter(picturesAdapter);
    }

    /**
     * Created in bindListeners and released in onDestroy.
     */
    private ImageSelector imagePicker;

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only successful results are forwarded; cancelled or failed results never reach the
        // selector.
        if (resultCode == RESULT_OK) {
            imagePicker.onMultiActivityResult(reqCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent receiver = getIntent();
        if (receiver != null) {
            Bundle bundle = receiver.getExtras();
            if (bundle != null) {
                orderId = bundle.getString("id");
            }
        }
        initViews();
        bindListeners();
        stateHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadOrderData();
            }
        });
        stateHelper.show();
        needReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the image selector once the screen is destroyed.
        imagePicker.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only on the first resume after creation; later resumes keep the data already
        // shown.
        if (needReload) {
            needReload = false;
            loadOrderData();
        }

    }
}
