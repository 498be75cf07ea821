/*
 * Collects and submits a goods post of one of four publish types, each showing a different set of
 * fields, and keeps an unfinished new post as a per-user JSON draft in preferences. onCreate
 * builds the views and listeners. The first onResume restores either a one-shot edit payload or
 * the user's saved draft, then, for new posts only, asks the server how many posts remain. The
 * confirm button checks the fields in a fixed order and stores the trimmed values in fields; types
 * 1 and 3 upload pictures through ImageSelector first, and the others submit at once. A non-empty
 * editingId marks an edit of an existing post: it locks the type and category pickers, skips the
 * draft on leaving and keeps the saved draft after a successful submit.
 */
package com.elritix.huanhuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import app.dialog.DialogUtils;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import app.util.DensityUtil;

import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ExchangeApi;
import com.elritix.base.AppHelper;
import com.elritix.city.CitySelector;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.UserStoreManager;
import com.elritix.dialog.DialogShow;
import com.elritix.huanhuo.entity.HuanhuoLimit;
import com.elritix.huanhuo.entity.HuanhuoSaveData;
import com.elritix.image.ImageSelector;
import com.elritix.util.DecimalInputFilter;
import com.elritix.util.ImageLoader;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class HuanhuoPublishActivity extends BaseActivity {
    private TextView hintText;
    private View backButton;
    private TextView titleText;
    private TextViewPlus publishTypeView;
    private TextView labelNeed;
    private TextViewPlus typeChoose;
    private EditText productNameEdit;
    private EditText productSpecEdit;
    private EditText productNumberEdit;
    /**
     * Grid adapter over imageList; it shows one extra add cell until four pictures are held.
     */
    private CommonAdapter<ImgBean> picAdapter;
    /**
     * Pictures shown in the grid, kept index-aligned with imageUploader's own list: both are
     * replaced together in onItemsChanged and restoreForm, and both lose the same index on delete.
     */
    private ArrayList<ImgBean> imageList = new ArrayList<>();
    private NoScrollGridView picGrid;
    private View imgLayout;
    private TextView imgCountText;
    private View exchangeLayout;
    private View exchangeHintLabel;
    private TextView changeTypeValue;
    private View priceLabel;
    private EditText priceEdit;
    private View priceDesLabel;
    private EditText exchangeDesEdit;
    private TextViewPlus addressView;
    private EditText contactNameEdit;
    private EditText contactPhoneEdit;
    private Button confirmButton;
    private DialogShow publishTypeDialog;
    /**
     * Current publish type, 1 to 4. It starts at 0, so the first setPublishType call with any of
     * those values applies its layout instead of returning early.
     */
    private int publishType;
    /**
     * Chosen category id. 0 means none is chosen, which blocks submission and keeps the category
     * out of the draft.
     */
    private int categoryType;
    private String productName;
    /**
     * Trade mode for type 1 posts: 1 shows only the exchange description, 2 only the sale price, 3
     * both. It is read by updateExchangeViews, the confirm checks and saveDraft.
     */
    private int exchangeType = 1;
    private String productSpec;
    private int productNumber;
    private String saleAmount;
    /**
     * Region code sent with the post, set from preferences, the draft or the city picker rather
     * than read from a view; empty blocks submission.
     */
    private String cityCode;
    private String exchangeDesc;
    private String contactName;
    private String contactPhone;
    private ImageSelector imageUploader;
    /**
     * Like the other submitted values, this is filled by the confirm checks and read by
     * submitPublish, so it holds whatever the last confirm run stored.
     */
    private String totalMoney;
    private EditText totalMoneyEdit;
    private View totalLayout;

    private View descLayout;
    private TextView descLabel;
    private EditText descEdit;

    private TextView descCountText;
    private EditText productDescEdit;
    private String productDesc;

    /**
     * Built lazily on first use by showCityPicker.
     */
    private CitySelector citySelector;
    /**
     * True from onCreate until the first onResume, so initData runs once per activity instance.
     */
    private boolean initPending;
    /**
     * Id of the post being edited, set only from the edit payload in restoreForm; null or empty
     * means a new post.
     */
    private String editingId;

    /**
     * One listener for all clickable views, dispatched by view id, including the four type options
     * inside the publish type dialog.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_address_choose:
                    KeyboardUtil.hideKeyboard(HuanhuoPublishActivity.this);
                    showCityPicker();
                    break;
                // The tag holds the rule URL stored by loadExchangeLimit; with no URL the click
                // does nothing.
                case R.id.tv_hint: {
                    String webUrl = (String) hintText.getTag();
                    if (!TextUtils.isEmpty(webUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "规则说明");
                        bundle.putString("web_url", webUrl);
                        navigateWithBundle(CommonWebActivity.class, bundle);
                    }
                    break;
                }
                case R.id.tv_publish_type_choose:
                    showPublishTypeDialog();
                    break;
                // The options live in publishTypeDialog, so it is closed before the form switches
                // to the chosen type.
                case R.id.tv_type_1:
                    if (publishTypeDialog != null) {
                        publishTypeDialog.dismiss();
                    }
                    setPublishType(1);
                    break;
                case R.id.tv_type_3:
                    if (publishTypeDialog != null) {
                        publishTypeDialog.dismiss();
                    }
                    setPublishType(3);
                    break;
                case R.id.tv_type_2:
                    if (publishTypeDialog != null) {
                        publishTypeDialog.dismiss();
                    }
                    setPublishType(2);
                    break;
                case R.id.tv_type_4:
                    if (publishTypeDialog != null) {
                        publishTypeDialog.dismiss();
                    }
                    setPublishType(4);
                    break;
                case R.id.tv_type_choose:
                    // Opens the category picker; its answer comes back in onActivityResult under
                    // request code 100.
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    navigateForResult(HuanhuoPinleiActivity.class, bundle, 100);
                    break;
                case R.id.btn_confirm:
                    // Checks run in a fixed order and only the first failure is kept in errorHint,
                    // shown as a single toast at the end; an empty errorHint after all checks
                    // opens the confirm dialog instead.
                    String errorHint = "";
                    if (categoryType == 0) {
                        errorHint = "请选择需要的商品品类";
                    } else {
                        productName = productNameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(productName)) {
                            errorHint = "请输入需要的商品名称";
                        } else {
                            productSpec = productSpecEdit.getText().toString().trim();
                            if (TextUtils.isEmpty(productSpec)) {
                                errorHint = "请输入需要的商品规格";
                            } else {
                                String amnount = productNumberEdit.getText().toString().trim();
                                if (TextUtils.isEmpty(amnount)) {
                                    errorHint = "请输入需要的商品数量";
                                } else {
                                    // Text that is not a number, or is too large for an int, fails
                                    // to parse. Its message survives because the zero check below
                                    // only sets its own text when errorHint is still empty. For
                                    // example "abc" gives the parse message, while "0" parses to 0
                                    // and gives the zero message.
                                    try {
                                        productNumber = Integer.parseInt(amnount);
                                    } catch (NumberFormatException e) {
                                        productNumber = 0;
                                        errorHint = "请输入正确的商品数量";
                                    }
                                    if (productNumber == 0) {
                                        if (TextUtils.isEmpty(errorHint)) {
                                            errorHint = "数量不能为0";
                                        }
                                    } else {
                                        // Type 1 needs a total price, a sale amount when
                                        // exchangeType is 2 or 3, and an exchange description when
                                        // it is 1 or 3. With exchangeType 3 and both left empty,
                                        // the sale amount message wins because the description
                                        // check only runs while errorHint is empty.
                                        if (publishType == 1) {
                                            saleAmount = priceEdit.getText().toString().trim();
                                            exchangeDesc = exchangeDesEdit.getText().toString().trim();
                                            totalMoney = totalMoneyEdit.getText().toString().trim();
                                            if (TextUtils.isEmpty(totalMoney)) {
                                                errorHint = "商品总价不能为空";
                                            } else {
                                                if (exchangeType == 2 || exchangeType == 3) {
                                                    if (TextUtils.isEmpty(saleAmount)) {
                                                        errorHint = "售卖金额不能为空";
                                                    }
                                                }
                                                if (TextUtils.isEmpty(errorHint)) {
                                                    if (exchangeType == 1 || exchangeType == 3) {
                                                        if (TextUtils.isEmpty(exchangeDesc)) {
                                                            errorHint = "请输入换货说明";
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Types 2, 3 and 4 take their description from the
                                            // shared description box.
                                            exchangeDesc = descEdit.getText().toString().trim();
                                            if (TextUtils.isEmpty(exchangeDesc)) {
                                                errorHint = "说明信息不能为空";
                                            }
                                        }

                                        if (TextUtils.isEmpty(errorHint)) {
                                            // Only types 1 and 3, the ones that show the picture
                                            // section, require a product description; for the
                                            // others it is sent as null.
                                            if (publishType == 1 || publishType == 3) {
                                                productDesc = productDescEdit.getText().toString().trim();
                                                if (TextUtils.isEmpty(productDesc)) {
                                                    errorHint = "请输入商品说明";
                                                }
                                            } else {
                                                productDesc = null;
                                            }
                                        }

                                        if (TextUtils.isEmpty(errorHint)) {
                                            if (TextUtils.isEmpty(cityCode)) {
                                                errorHint = "请选择发布地址";
                                            } else {
                                                contactName = contactNameEdit.getText().toString().trim();
                                                if (TextUtils.isEmpty(contactName)) {
                                                    errorHint = "请输入联系人姓名";
                                                } else {
                                                    contactPhone = contactPhoneEdit.getText().toString().trim();
                                                    if (TextUtils.isEmpty(contactPhone)) {
                                                        errorHint = "请输入联系方式";
                                                    }
                                                }
                                            }
                                        }

                                        if (TextUtils.isEmpty(errorHint)) {
                                            DialogUtils.showMessageDialog(HuanhuoPublishActivity.this, "确定发布该信息？", R.string.dialog_ok, R.string.dialog_cancel, false, new DialogUtils.NegativeCallback() {
                                                @Override
                                                public void onClick() {
                                                    // Types 1 and 3 hand off to the uploader, whose
                                                    // onUploadFinished callback, set in bindListeners,
                                                    // calls submitPublish; types 2 and 4 submit straight
                                                    // away.
                                                    if (publishType == 1 || publishType == 3) {
                                                        imageUploader.submit();
                                                    } else {
                                                        submitPublish();
                                                    }
                                                }
                                            }, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(errorHint)) {
                        ToastUtil.showToast(errorHint);
                    }
                    break;
            }

        }
    };

    /**
     * Shows a loading dialog and asks the server for the remaining publish allowance. A surplusNum
     * of 0 opens the reject dialog, which closes the activity; -1 hides the hint; any other value
     * shows limit.tip and stores limit.ruleExplain as the hint's tag for the tv_hint click. Each
     * of these returns early, so only a null limit, a server error code or a failed request
     * reaches the toast.
     */
    private void loadExchangeLimit() {
        AppHelper.showDialog(this, R.string.dialog_loading, false);
        ExchangeApi.getPublishLimit(new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                // The dialog is dismissed before the isFinishing check so it is closed even when
                // the activity is going away.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    String errMsg = null;
                    if (code == 0) {
                        HuanhuoLimit limit = (HuanhuoLimit) jsonInfo.getData();
                        if (limit != null) {
                            if (limit.surplusNum == 0) {
                                showRejectDialog();
                                return;
                            } else if (limit.surplusNum == -1) {
                                hintText.setVisibility(View.GONE);
                                return;
                            } else {
                                hintText.setVisibility(View.VISIBLE);
                                hintText.setText(limit.tip);

                                hintText.setTag(limit.ruleExplain);
                                return;
                            }
                        } else {
                            errMsg = "数据错误";
                        }
                    } else {
                        errMsg = jsonInfo.getMsg();
                    }
                    ToastUtil.showToast(errMsg);
                } else {
                    // On failure, data carries the error message as a String.
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    /**
     * Copies a saved HuanhuoSaveData into the form. editingId and exchangeType are set before
     * setPublishType, so that call locks the pickers for an edit and shows the right exchange
     * fields. Blank strings and zero numbers leave their views untouched.
     */
    private void restoreForm(HuanhuoSaveData data) {
        editingId = data.id;
        exchangeType = data.exchangeType;
        setPublishType(data.publishType);
        if (publishType == 1) {
            if (!TextUtils.isEmpty(data.moneyStr)) {
                priceEdit.setText(data.moneyStr);
            }
            if (!TextUtils.isEmpty(data.totalMoneyStr)) {
                totalMoneyEdit.setText(data.totalMoneyStr);
            }

            if (!TextUtils.isEmpty(data.desStr)) {
                exchangeDesEdit.setText(data.desStr);
            }
        } else if (publishType == 2 || publishType == 3 || publishType == 4) {
            if (!TextUtils.isEmpty(data.desStr)) {
                descEdit.setText(data.desStr);
            }
        }
        if (data.categoryType != 0) {
            categoryType = data.categoryType;
            typeChoose.setText(data.categoryTypeName);
        }
        if (!TextUtils.isEmpty(data.productName)) {
            productNameEdit.setText(data.productName);
        }
        if (!TextUtils.isEmpty(data.productPackage)) {
            productSpecEdit.setText(data.productPackage);
        }
        // 0 stands for no number, so a draft whose number text did not parse leaves the box empty.
        if (data.number != 0) {
            productNumberEdit.setText(data.number + "");
        }
        if (!TextUtils.isEmpty(data.productDesc)) {
            productDescEdit.setText(data.productDesc);
        }
        // The city name is shown only together with a code, since submission depends on cityCode.
        if (!TextUtils.isEmpty(data.cityCode)) {
            addressView.setText(data.cityName);
            cityCode = data.cityCode;
        }
        if (!TextUtils.isEmpty(data.lianxiName)) {
            contactNameEdit.setText(data.lianxiName);
        }
        if (!TextUtils.isEmpty(data.lianxiPhone)) {
            contactPhoneEdit.setText(data.lianxiPhone);
        }
        // The pictures go into both the uploader and imageList so their indexes line up for
        // deletion.
        if (data.uploadUrls != null && data.uploadUrls.size() > 0) {
            imageUploader.setItems(data.uploadUrls);
            imageList.clear();
            imageList.addAll(data.uploadUrls);
            picAdapter.notifyDataSetChanged();
            // For example three restored pictures show 3/4 and the grid keeps one add cell.
            imgCountText.setText(imageList.size() + "/4");
        }
    }

    /**
     * Prefers the one-shot edit payload under preferences_huanhuo_alter; otherwise it loads the
     * current user's new-post draft. If the edit payload throws while parsing, or no new-post
     * draft is stored or parsed, the default city and type 1 are applied instead.
     */
    private void loadDraft() {
        String alterValue = PrefsHelper.getInstance().getString("preferences_huanhuo_alter");
        if (!TextUtils.isEmpty(alterValue)) {
            try {
                Gson gson = new Gson();
                HuanhuoSaveData data = gson.fromJson(alterValue, HuanhuoSaveData.class);
                if (data != null) {
                    restoreForm(data);
                }
            } catch (Exception e) {
                loadDefaultCity();
                setPublishType(1);
            }
            // Clearing the key after reading, parsed or not, makes the edit payload one-shot: a
            // later open falls back to the new-post draft.
            PrefsHelper.getInstance().putString("preferences_huanhuo_alter", "");
        } else {
            String saveValue = PrefsHelper.getInstance().getString("huanhuo-" + UserStoreManager.getUserId());
            if (!TextUtils.isEmpty(saveValue)) {
                try {
                    Gson gson = new Gson();
                    HuanhuoSaveData data = gson.fromJson(saveValue, HuanhuoSaveData.class);
                    if (data != null) {
                        // A new-post draft restarts with exchange type 1, whatever mode was saved.
                        data.exchangeType = 1;
                        restoreForm(data);
                    }
                    // Returning here skips the defaults; a draft that throws while parsing falls
                    // through to them.
                    return;
                } catch (Exception e) {
                }
            }
            loadDefaultCity();
            setPublishType(1);
        }
    }

    /**
     * Builds a non-cyclic selector without the area column. Its result reads entries 0, 1 and 3 of
     * the returned strings: the first two are shown joined by a dash, and cityCode becomes the
     * first four characters of entry 3 followed by "00". For example "123456" gives "123400". A
     * null code, or one of four characters or fewer, leaves the city unchanged.
     */
    private void initCitySelector() {
        CitySelector.Builder builder = new CitySelector.Builder(this);
        builder.setHideArea(true);
        builder.setCyclicProvince(false);
        builder.setCyclicCity(false);
        builder.setCyclicArea(false);
        builder.setVisibleCount(5);
        citySelector = builder.build();
        citySelector.setResultListener(new CitySelector.ResultListener() {
            @Override
            public void onResult(String... strings) {
                String areaName = strings[0];
                String cityName = strings[1];
                String areaCode = strings[3];
                if (areaCode != null && areaCode.length() > 4) {
                    cityCode = areaCode.substring(0, 4) + "00";

                    addressView.setText(areaName + "-" + cityName);
                }
            }
        });
    }

    /**
     * Cases 1 and 3 break to the lines below, which show the description label and box; case 2
     * hides them and returns. Case 3 also shows the hint label and the price input. Any other
     * value returns without touching the views.
     */
    private void updateExchangeViews() {
        switch (exchangeType) {
            case 1:
                changeTypeValue.setText("换物");
                exchangeHintLabel.setVisibility(View.GONE);
                priceLabel.setVisibility(View.GONE);
                priceEdit.setVisibility(View.GONE);
                break;
            case 2:
                changeTypeValue.setText("售卖");
                exchangeHintLabel.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                priceEdit.setVisibility(View.VISIBLE);
                priceDesLabel.setVisibility(View.GONE);
                exchangeDesEdit.setVisibility(View.GONE);
                return;
            case 3:
                changeTypeValue.setText("换钱/换物");
                exchangeHintLabel.setVisibility(View.VISIBLE);
                priceLabel.setVisibility(View.VISIBLE);
                priceEdit.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        priceDesLabel.setVisibility(View.VISIBLE);
        exchangeDesEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the listeners and creates imageUploader with a limit of four pictures. It must run
     * before initData, since restoreForm and the confirm flow use imageUploader, and onDestroy
     * releases it.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        hintText.setOnClickListener(clickListener);
        publishTypeView.setOnClickListener(clickListener);
        typeChoose.setOnClickListener(clickListener);

        picGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the trailing add cell opens the picker; taps on existing pictures do
                // nothing here.
                if (position >= imageList.size()) {
                    imageUploader.pickImages();
                }
            }
        });
        imageUploader = new ImageSelector(this, 4);
        imageUploader.setCallback(new ImageSelector.SelectCallback() {
            @Override
            public void onItemsChanged(ArrayList<ImgBean> item) {
                imageList.clear();
                if (item != null) {
                    imageList.addAll(item);
                }
                picAdapter.notifyDataSetChanged();
                imgCountText.setText(imageList.size() + "/4");
            }

            @Override
            public void onUploadFinished() {
                submitPublish();
            }
        });

        addressView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        productDescEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw, untrimmed length against 300; for example 12 characters show
                // 12/300.
                descCountText.setText(s.length() + "/300");
            }
        });
    }

    /**
     * Uses the city saved in preferences. The stored name is shown only when a code exists;
     * otherwise cityCode stays empty and an address must be picked before submitting.
     */
    private void loadDefaultCity() {
        cityCode = PrefsHelper.getInstance().getString("cityCode");
        if (!TextUtils.isEmpty(cityCode)) {
            String city = PrefsHelper.getInstance().getString("picked_city");
            addressView.setText(city);
        }
    }

    /**
     * loadDraft runs first because it may set editingId from the edit payload, which decides the
     * title and whether the publish limit is checked; edits skip the limit query.
     */
    private void initData() {
        loadDraft();
        if (TextUtils.isEmpty(editingId)) {
            titleText.setText("发布需求");
            loadExchangeLimit();
        } else {
            titleText.setText("修改发布信息");
        }
    }

    /**
     * Inflates the layout and looks up every view. bindListeners and every form method assume
     * these fields are set, so this runs first in onCreate.
     */
    private void initViews() {
        setContentView(R.layout.huanhuo_activity_publish);

        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        publishTypeView = findViewById(R.id.tv_publish_type_choose);
        labelNeed = findViewById(R.id.tv_label_need);
        typeChoose = findViewById(R.id.tv_type_choose);
        productNameEdit = findViewById(R.id.et_huowu_name);
        productSpecEdit = findViewById(R.id.et_huowu_guige);
        productNumberEdit = findViewById(R.id.et_huowu_number);

        totalLayout = findViewById(R.id.layout_total);
        totalMoneyEdit = findViewById(R.id.et_huowu_total);
        totalMoneyEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});

        imgLayout = findViewById(R.id.layout_img);
        imgCountText = findViewById(R.id.tv_img_number);
        picGrid = findViewById(R.id.grid_add_pictures);
        // Cell size is a quarter of the screen width minus 10dp; on a 1080 px screen at density 3,
        // (1080 - 30) / 4 gives 262 px.
        int itemSize = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(this, 10.0F)) / 4;
        picAdapter = new CommonAdapter<ImgBean>(HuanhuoPublishActivity.this, R.layout.item_upload_pic, imageList) {
            @Override
            protected void convert(CommonViewHolder viewHolder, final ImgBean imgBean, int position) {
                View deleteView = viewHolder.getView(R.id.iv_pic_delete);
                // The tag records the cell position so the delete handler knows which picture to
                // remove.
                deleteView.setTag(position);

                ImageView picView = (ImageView) viewHolder.getView(R.id.iv_pic);
                if (position >= imageList.size()) {
                    deleteView.setVisibility(View.GONE);
                    picView.setImageResource(R.drawable.ic_add);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(imgBean.uriString)) {
                        ImageLoader.loadUri(Uri.parse(imgBean.uriString), picView);
                    } else {
                        ImageLoader.loadImage(imgBean.uploadUrl, picView);
                    }

                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            // A tag past the end of the current list is ignored.
                            if (index >= imageList.size()) {
                                return;
                            }
                            imageList.remove(index);
                            // Removing the same index from the uploader keeps both lists aligned.
                            imageUploader.removeItem(index);
                            picAdapter.notifyDataSetChanged();

                            imgCountText.setText(imageList.size() + "/4");
                        }
                    });
                }
            }

            @Override
            public void onViewHolderCreated(CommonViewHolder viewHolder, View itemView) {
                super.onViewHolderCreated(viewHolder, itemView);
                // square cells: four pictures per row
                itemView.getLayoutParams().height = itemSize;
            }

            @Override
            public int getCount() {
                // One extra cell for adding pictures until four are held: two pictures give three
                // cells, four give four.
                return imageList.size() >= 4 ? imageList.size() : imageList.size() + 1;
            }

            @Override
            public ImgBean getItem(int position) {
                // The add cell has no item and gets null.
                return position < imageList.size() ? imageList.get(position) : null;
            }
        };
        picGrid.setAdapter(picAdapter);

        descLayout = findViewById(R.id.layout_description);
        descLabel = findViewById(R.id.tv_description_label);
        descEdit = findViewById(R.id.et_description);

        exchangeLayout = findViewById(R.id.layout_huan);
        exchangeHintLabel = findViewById(R.id.tv_label_hint);
        priceLabel = findViewById(R.id.tv_huowu_price_label);
        priceEdit = findViewById(R.id.et_huowu_price);
        priceEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
        priceDesLabel = findViewById(R.id.tv_huowu_des_label);
        exchangeDesEdit = findViewById(R.id.et_huowu_des);

        changeTypeValue = findViewById(R.id.tv_change_type_value);
        addressView = findViewById(R.id.tv_address_choose);
        contactNameEdit = findViewById(R.id.et_huowu_lianxi);
        contactPhoneEdit = findViewById(R.id.et_huowu_phone);
        confirmButton = findViewById(R.id.btn_confirm);
        hintText = findViewById(R.id.tv_hint);
        descCountText = findViewById(R.id.tv_des_num);
        productDescEdit = findViewById(R.id.et_des);
    }

    /**
     * Saves the form as JSON under the current user's key, or clears that key when every input is
     * blank and there are no pictures. The description comes from exchangeDesEdit for type 1 and
     * from descEdit otherwise, mirroring restoreForm. The saving dialog is shown and dismissed
     * within this call.
     */
    private void saveDraft() {
        String categoryTypeName = typeChoose.getText().toString().trim();
        String productNameString = productNameEdit.getText().toString().trim();
        String specString = productSpecEdit.getText().toString().trim();
        String numString = productNumberEdit.getText().toString().trim();
        String moneyString = priceEdit.getText().toString().trim();
        String descString = publishType == 1 ? exchangeDesEdit.getText().toString().trim() : descEdit.getText().toString().trim();
        String lianxiName = contactNameEdit.getText().toString().trim();
        String lianxiPhone = contactPhoneEdit.getText().toString().trim();
        String totalMoney = totalMoneyEdit.getText().toString().trim();
        String productDesStr = productDescEdit.getText().toString().trim();

        if (TextUtils.isEmpty(categoryTypeName) && TextUtils.isEmpty(productNameString) && TextUtils.isEmpty(specString) &&
                TextUtils.isEmpty(numString) && TextUtils.isEmpty(totalMoney) &&
                TextUtils.isEmpty(moneyString) && TextUtils.isEmpty(descString) &&
                TextUtils.isEmpty(lianxiName) && TextUtils.isEmpty(lianxiPhone) && TextUtils.isEmpty(productDesStr)
                && imageList.size() == 0) {
            PrefsHelper.getInstance().putString("huanhuo-" + UserStoreManager.getUserId(), "");
        } else {
            AppHelper.showDialog(this, R.string.dialog_saving, false);

            HuanhuoSaveData data = new HuanhuoSaveData();
            data.publishType = publishType;
            // An unset category is left out, so restoreForm, which skips a 0 category, does not
            // show a name without an id.
            if (categoryType != 0) {
                data.categoryType = categoryType;
                data.categoryTypeName = categoryTypeName;
            }
            data.productName = productNameString;
            data.productPackage = specString;
            if (!TextUtils.isEmpty(numString)) {
                // The draft stores the number as an int. Text that does not parse is not stored.
                try {
                    data.number = Integer.parseInt(numString);
                } catch (NumberFormatException e) {
                    data.number = 0;
                }
            }
            data.totalMoneyStr = totalMoney;
            data.exchangeType = exchangeType;
            data.moneyStr = moneyString;
            data.desStr = descString;
            if (!TextUtils.isEmpty(cityCode)) {
                data.cityCode = cityCode;
                data.cityName = addressView.getText().toString().trim();
            }
            data.lianxiName = lianxiName;
            data.lianxiPhone = lianxiPhone;
            data.productDesc = productDesStr;
            if (imageList.size() > 0) {
                // The list itself is stored; Gson serializes it just below.
                data.uploadUrls = imageList;
            }
            Gson gson = new Gson();
            String saveValue = gson.toJson(data);

            PrefsHelper.getInstance().putString("huanhuo-" + UserStoreManager.getUserId(), saveValue);

            AppHelper.dismissDialog();
            ToastUtil.showToast("已保存编辑内容");
        }
    }

    /**
     * Used when leaving an edit: no draft is saved, and the activity only finishes through the
     * callback passed to the dialog.
     */
    private void showLeaveConfirm() {
        DialogUtils.showResTitleStringMessageDialog(HuanhuoPublishActivity.this, R.string.dialog_hint_wxts, getString(R.string.dialog_msg_huanhuo_alter), R.string.dialog_cancel, R.string.dialog_ok, null, new DialogUtils.NegativeCallback() {
            @Override
            public void onClick() {
                HuanhuoPublishActivity.this.finish();
            }
        });
    }

    /**
     * Shown when no posts remain; its single button closes the activity.
     */
    private void showRejectDialog() {
        DialogUtils.showResTitledMessageNegativeDialog(HuanhuoPublishActivity.this, R.string.dialog_hint_wxts, R.string.dialog_msg_publish_reject, R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {
            @Override
            public void onClick() {
                HuanhuoPublishActivity.this.finish();
            }
        });
    }

    /**
     * Creates the selector on first use and reuses it afterwards.
     */
    private void showCityPicker() {
        if (citySelector == null) {
            initCitySelector();
        }
        citySelector.showDialog(getSupportFragmentManager(), "citySelector");
    }

    /**
     * Sends the values stored by the confirm checks plus the uploader's URL string, with editingId
     * null or empty for a new post. On success it returns the post id to the caller as the result
     * extra "id" when the server gives one, then finishes. Server errors show the response
     * message; failed requests show data as text.
     */
    private void submitPublish() {
        String uploadUrlString = imageUploader.getUploadUrls();
        ExchangeApi.publishProduct(editingId, publishType, categoryType, productName, productSpec, productNumber,
                totalMoney, uploadUrlString, exchangeType, saleAmount, exchangeDesc, cityCode,
                contactName, contactPhone, productDesc, new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object data) {
                        AppHelper.dismissDialog();
                        if (isFinishing()) {
                            return;
                        }
                        if (success) {
                            JsonInfo info = (JsonInfo) data;
                            if (code == 0) {
                                String editId = (String) info.getData();
                                ToastUtil.showToast("提交成功");

                                if (!TextUtils.isEmpty(editId)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("id", editId);
                                    setResult(RESULT_OK, intent);
                                }

                                // An edit leaves the user's new-post draft alone.
                                if (TextUtils.isEmpty(editingId)) {
                                    PrefsHelper.getInstance().putString("huanhuo-" + UserStoreManager.getUserId(), "");
                                }

                                HuanhuoPublishActivity.this.finish();
                            } else {
                                ToastUtil.showToast(info.getMsg());
                            }
                        } else {
                            ToastUtil.showToast((String) data);
                        }
                    }
                });
    }

    /**
     * Switches the visible sections for a type and does nothing if the type is unchanged. When
     * editingId is set, the type and category pickers are disabled and lose their arrow. Type 1
     * shows pictures, totals and the exchange block and refreshes it through updateExchangeViews;
     * 2 and 4 show only the description; 3 shows pictures and the description. Any other value
     * changes only the picker state.
     */
    public void setPublishType(int type) {
        if (publishType == type) {
            return;
        }
        publishType = type;

        if (TextUtils.isEmpty(editingId)) {
            publishTypeView.setEnabled(true);
            publishTypeView.setDrawableRight(R.drawable.ic_arrow_right);

            typeChoose.setEnabled(true);
            typeChoose.setDrawableRight(R.drawable.ic_arrow_right);
        } else {
            publishTypeView.setEnabled(false);
            publishTypeView.setDrawableRight(0);

            typeChoose.setEnabled(false);
            typeChoose.setDrawableRight(0);
        }
        switch (publishType) {
            case 1:
                publishTypeView.setText("置换");
                labelNeed.setText("我的商品信息");

                imgLayout.setVisibility(View.VISIBLE);

                descLayout.setVisibility(View.GONE);

                exchangeLayout.setVisibility(View.VISIBLE);

                totalLayout.setVisibility(View.VISIBLE);

                updateExchangeViews();
                break;
            case 2:
                publishTypeView.setText("找货");
                labelNeed.setText("找货信息");

                totalLayout.setVisibility(View.GONE);

                imgLayout.setVisibility(View.GONE);

                descLayout.setVisibility(View.VISIBLE);
                descLabel.setText("找货说明");

                exchangeLayout.setVisibility(View.GONE);
                break;
            case 3:
                publishTypeView.setText("捐赠");
                labelNeed.setText("我的商品信息");

                totalLayout.setVisibility(View.GONE);

                imgLayout.setVisibility(View.VISIBLE);

                descLayout.setVisibility(View.VISIBLE);
                descLabel.setText("捐赠说明");

                exchangeLayout.setVisibility(View.GONE);
                break;
            case 4:
                publishTypeView.setText("求赠");
                labelNeed.setText("求赠信息");

                totalLayout.setVisibility(View.GONE);

                imgLayout.setVisibility(View.GONE);

                descLayout.setVisibility(View.VISIBLE);
                descLabel.setText("求赠说明");

                exchangeLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the dialog once, 70% of the screen wide (756 px on a 1080 px screen), and routes its
     * four options to clickListener. Later calls toggle it between shown and dismissed.
     */
    public void showPublishTypeDialog() {
        if (publishTypeDialog == null) {
            View parent = LayoutInflater.from(this).inflate(R.layout.huanhuo_item_publish_type, null);
            DialogShow.DialogShowBuilder builder = new DialogShow.DialogShowBuilder();
            builder.setContentView(parent);
            builder.setGravity(Gravity.CENTER);
            builder.setWidth(ScreenUtils.getScreenWidth() * 7 / 10);
            publishTypeDialog = builder.build();

            TextView nTypeView = parent.findViewById(R.id.tv_type_1);
            TextView dTypeView = parent.findViewById(R.id.tv_type_2);
            TextView jTypeView = parent.findViewById(R.id.tv_type_3);
            TextView qTypeView = parent.findViewById(R.id.tv_type_4);
            nTypeView.setOnClickListener(clickListener);
            dTypeView.setOnClickListener(clickListener);
            jTypeView.setOnClickListener(clickListener);
            qTypeView.setOnClickListener(clickListener);
        }

        if (publishTypeDialog.isShowing()) {
            publishTypeDialog.dismiss();
        } else {
            publishTypeDialog.show(getSupportFragmentManager(), "certifaction");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the category picker started from tv_type_choose. Every
        // other result goes to the image selector.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    int id = data.getIntExtra("id", 0);
                    // An id of 0 means nothing was picked, so the current category is kept.
                    if (id != 0) {
                        categoryType = id;

                        String name = data.getStringExtra("name");
                        typeChoose.setText(name);
                    }
                }
            } else {
                imageUploader.onMultiActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A new post saves its draft before closing; an edit asks for confirmation and saves
        // nothing.
        if (TextUtils.isEmpty(editingId)) {
            saveDraft();

            finish();
        } else {
            showLeaveConfirm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindListeners();

        // The first initData is left to onResume.
        initPending = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // imageUploader is created in bindListeners, which onCreate calls.
        imageUploader.release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes, for example after returning from the category or image pickers, do not
        // reload the draft over the user's edits.
        if (initPending) {
            initPending = false;
            initData();
        }
    }
}
