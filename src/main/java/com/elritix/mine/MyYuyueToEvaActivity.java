/*
 * Provides the form for reviewing one reservation, whose id arrives as the intent extra "id". It
 * loads the store and staff pictures behind a LoadingView that offers retry. It collects one 1–5
 * score for the store and one for the staff from two groups of mutually exclusive tiles, plus free
 * text and up to 6 pictures picked through ImageSelector and shown in a grid with a trailing add
 * cell. Confirm requires both scores, asks for confirmation and calls imagePicker.submit(); only
 * when ImageSelector reports onUploadFinished does submitEvaluation post the scores, the trimmed
 * text and the picture URLs, then return RESULT_OK and finish. initViews must run before
 * bindListeners, because the listeners use the views and picAdapter that initViews builds, while
 * imagePicker is created only in bindListeners.
 */
package com.elritix.mine;

import android.app.Activity;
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

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import app.util.DensityUtil;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.image.ImageSelector;
import com.elritix.mine.entity.YuyueEvaData;
import com.elritix.util.ImageLoader;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class MyYuyueToEvaActivity extends BaseActivity {
    /**
     * Taken from the extra "id"; it stays null when the intent carries no extras.
     */
    private String yuyueId;
    private View backButton;
    private CircleImageView storeImage;
    private TextView tvVeryGood;
    private TextView tvGood;
    private TextView tvNormal;
    private TextView tvBad;
    private TextView tvVeryBad;
    /**
     * 0 means no tile is chosen yet; clicks set 1 for the very-good tile through 5 for the
     * very-bad tile, and confirm refuses to go on while it is 0. staffScore follows the same
     * scale.
     */
    private int storeScore;
    private CircleImageView staffImage;
    private TextView tvStaffVeryGood;
    private TextView tvStaffGood;
    private TextView tvStaffNormal;
    private TextView tvStaffBad;
    private TextView tvStaffVeryBad;
    private int staffScore;
    private EditText evaluateEdit;
    private TextView limitText;
    private NoScrollGridView picGrid;
    /**
     * Mirrors ImageSelector's items: onItemsChanged refills it, and delete removes the same index
     * from both.
     */
    private ArrayList<ImgBean> picList = new ArrayList<>();
    private CommonAdapter<ImgBean> picAdapter;
    private Button confirmButton;
    private ImageSelector imagePicker;
    private LoadingView stateView;
    /**
     * Set in onCreate and cleared on the first onResume, so the page data loads once per creation;
     * later loads come only from the retry action.
     */
    private boolean needReload;

    private void loadEvaData() {

        ReservationApi.evaluationReservationPage(yuyueId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // Switches to the error state, whose retry calls loadEvaData again.
                stateView.showError();
            }

            @Override
            public void onResult(boolean success, int code, Object data) {
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        YuyueEvaData evaluatePage = (YuyueEvaData) jsonInfo.getData();
                        // A success response with no data is shown as an error as well.
                        if (evaluatePage!=null){
                            stateView.dismiss();
                            ImageLoader.loadImage(evaluatePage.storeImg,storeImage);
                            ImageLoader.loadImage(evaluatePage.employeeImg,staffImage);
                        }else {
                            stateView.showError();
                        }

                    } else {
                        stateView.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }

                } else {
                    stateView.showError();
                    ToastUtil.showToast((String) data);
                }

            }
        });
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            // Every score tile works the same way: tapping the selected tile does nothing;
            // otherwise all five tiles of its group are cleared, then this tile is selected and
            // its score stored. E.g. tapping tv_eva_bad leaves only that tile selected and sets
            // storeScore to 4.
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_eva_very_good:
                    if (tvVeryGood.isSelected()) {
                        return;
                    }
                    resetStoreSelection();
                    storeScore = 1;
                    tvVeryGood.setSelected(true);
                    break;
                case R.id.tv_eva_good:
                    if (tvGood.isSelected()) {
                        return;
                    }
                    resetStoreSelection();
                    storeScore = 2;
                    tvGood.setSelected(true);
                    break;
                case R.id.tv_eva_normal:
                    if (tvNormal.isSelected()) {
                        return;
                    }
                    resetStoreSelection();
                    storeScore = 3;
                    tvNormal.setSelected(true);
                    break;
                case R.id.tv_eva_bad:
                    if (tvBad.isSelected()) {
                        return;
                    }
                    resetStoreSelection();
                    storeScore = 4;
                    tvBad.setSelected(true);
                    break;
                case R.id.tv_eva_very_bad:
                    if (tvVeryBad.isSelected()) {
                        return;
                    }
                    resetStoreSelection();
                    storeScore = 5;
                    tvVeryBad.setSelected(true);
                    break;
                case R.id.tv_staff_very_good:
                    if (tvStaffVeryGood.isSelected()) {
                        return;
                    }
                    resetStaffSelection();
                    staffScore = 1;
                    tvStaffVeryGood.setSelected(true);
                    break;
                case R.id.tv_staff_good:
                    if (tvStaffGood.isSelected()) {
                        return;
                    }
                    resetStaffSelection();
                    staffScore = 2;
                    tvStaffGood.setSelected(true);
                    break;
                case R.id.tv_staff_normal:
                    if (tvStaffNormal.isSelected()) {
                        return;
                    }
                    resetStaffSelection();
                    staffScore = 3;
                    tvStaffNormal.setSelected(true);
                    break;
                case R.id.tv_staff_bad:
                    if (tvStaffBad.isSelected()) {
                        return;
                    }
                    resetStaffSelection();
                    staffScore = 4;
                    tvStaffBad.setSelected(true);
                    break;
                case R.id.tv_staff_very_bad:
                    if (tvStaffVeryBad.isSelected()) {
                        return;
                    }
                    resetStaffSelection();
                    staffScore = 5;
                    tvStaffVeryBad.setSelected(true);
                    break;

                case R.id.btn_confirm:
                    // The store score is checked before the staff score, so only the first missing
                    // score is reported.
                    if (storeScore == 0) {
                        ToastUtil.showToast("请对商家的服务做出评价");
                        return;
                    } else if (staffScore == 0) {
                        ToastUtil.showToast("请对服务人员做出评价！");
                        return;
                    }

                    // The callback given here is the only route to submission: it calls
                    // imagePicker.submit(), and the form itself is posted later from
                    // onUploadFinished.
                    DialogUtils.showMessageDialog(MyYuyueToEvaActivity.this, "确定提交此评价？",
                            R.string.dialog_ok, R.string.dialog_cancel, false, new DialogUtils.NegativeCallback() {
                        @Override
                        public void onClick() {
                            imagePicker.submit();
                        }
                    }, null);

                    break;

            }

        }
    };

    private void resetStoreSelection() {
        tvVeryGood.setSelected(false);
        tvGood.setSelected(false);
        tvNormal.setSelected(false);
        tvBad.setSelected(false);
        tvVeryBad.setSelected(false);
    }

    private void resetStaffSelection() {
        tvStaffVeryGood.setSelected(false);
        tvStaffGood.setSelected(false);
        tvStaffNormal.setSelected(false);
        tvStaffBad.setSelected(false);
        tvStaffVeryBad.setSelected(false);
    }

    private void initPicGrid() {
        // Cell width is the screen width minus 35dp, split into 4 columns; e.g. a 1080px screen at
        // 3x density gives (1080 - 105) / 4 = 243px after integer division.
        final int width = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(this, 35.0F)) / 4;
        picGrid = findViewById(R.id.grid_add_pictures);
        picAdapter = new CommonAdapter<ImgBean>(this, R.layout.item_grid_upload_pic, picList) {
            @Override
            public void onViewHolderCreated(CommonViewHolder holder, View item) {
                super.onViewHolderCreated(holder, item);
                ViewGroup.LayoutParams params = item.getLayoutParams();
                // Cells are made square at the computed width.
                params.height = params.width = width;
                item.setLayoutParams(params);
            }

            @Override
            protected void convert(CommonViewHolder holder, ImgBean bean, int position) {
                View delete = holder.getView(R.id.iv_pic_delete);
                // The position is kept in the tag so the click handler reads the row that this
                // recycled view shows at the time of the click.
                delete.setTag(position);

                TextViewPlus addText = holder.getView(R.id.tv_add_pic);
                ImageView picImage = holder.getView(R.id.iv_pic);

                // Positions at or after picList.size() are the add cell; once pictures exist it
                // shows the count out of 6, e.g. "2/6" for two pictures.
                if (position >= picList.size()) {
                    // 最后一个
                    addText.setVisibility(View.VISIBLE);
                    if (picList.size() > 0) {
                        addText.setText(picList.size() + "/6");
                    } else {
                        addText.setText("添加图片");
                    }
                    picImage.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                } else {
                    addText.setVisibility(View.GONE);
                    picImage.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    // 展示图片
                    if (!TextUtils.isEmpty(bean.uriString)) {
                        ImageLoader.loadUri(Uri.parse(bean.uriString), picImage);
                    } else {
                        ImageLoader.loadImage(bean.uploadUrl, picImage);
                    }
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            // Ignores a tag that points past the end of a list that has shrunk
                            // since binding.
                            if (position >= picList.size()) {
                                return;
                            }
                            // Removing the same index from picList and imagePicker keeps the two
                            // lists aligned.
                            picList.remove(position);
                            imagePicker.removeItem(position);
                            picAdapter.notifyDataSetChanged();
                        }
                    });

                }

            }

            @Override
            public ImgBean getItem(int position) {
                // The add cell has no item behind it, so it gets null.
                return position < picList.size() ? picList.get(position) : null;
            }

            @Override
            public int getCount() {
                // While fewer than 6 pictures exist, one extra cell is the add cell; e.g. 3
                // pictures give 4 cells, and 6 pictures give 6 cells with no add cell.
                return picList.size() >= 6 ? picList.size()
                        : picList.size() + 1;
            }
        };
        picGrid.setAdapter(picAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        tvVeryGood.setOnClickListener(clickListener);
        tvGood.setOnClickListener(clickListener);
        tvNormal.setOnClickListener(clickListener);
        tvBad.setOnClickListener(clickListener);
        tvVeryBad.setOnClickListener(clickListener);

        tvStaffVeryGood.setOnClickListener(clickListener);
        tvStaffGood.setOnClickListener(clickListener);
        tvStaffNormal.setOnClickListener(clickListener);
        tvStaffBad.setOnClickListener(clickListener);
        tvStaffVeryBad.setOnClickListener(clickListener);

        evaluateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the current text length, red while the text is non-empty and
                // gray at 0.
                if (editable.length() != 0) {
                    limitText.setTextColor(ContextCompat.getColor(MyYuyueToEvaActivity.this, R.color.red_ff4c4c));
                    limitText.setText("" + editable.length());
                } else {
                    limitText.setTextColor(ContextCompat.getColor(MyYuyueToEvaActivity.this, R.color.gray_999999));
                    limitText.setText("0");
                }
            }
        });

        confirmButton.setOnClickListener(clickListener);

        picGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Only the add cell opens the picker; tapping an existing picture does nothing
                // here.
                if (position >= picList.size()) {
                    imagePicker.pickImages();
                }
            }
        });

        // Limits the selection to 6 pictures; it is created after initPicGrid, and the grid
        // reaches it only through user actions, which come after this point.
        imagePicker = new ImageSelector(this, 6);
        imagePicker.setCallback(new ImageSelector.SelectCallback() {
            @Override
            public void onItemsChanged(ArrayList<ImgBean> list) {
                // Replaces the whole list with ImageSelector's current items; a null list leaves
                // the grid with only the add cell.
                picList.clear();
                if (list != null) {
                    picList.addAll(list);
                }
                picAdapter.notifyDataSetChanged();
            }

            @Override
            public void onUploadFinished() {
                submitEvaluation();
            }
        });
    }

    private void initViews() {
        // The layout must be set before any findViewById below.
        setContentView(R.layout.mine_activity_my_yuyue_to_eva);

        backButton = findViewById(R.id.iv_back);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("预约评价");
        storeImage = (CircleImageView) findViewById(R.id.iv_store_img);
        tvVeryGood = (TextView) findViewById(R.id.tv_eva_very_good);
        tvGood = (TextView) findViewById(R.id.tv_eva_good);
        tvNormal = (TextView) findViewById(R.id.tv_eva_normal);
        tvBad = (TextView) findViewById(R.id.tv_eva_bad);
        tvVeryBad = (TextView) findViewById(R.id.tv_eva_very_bad);

        staffImage = (CircleImageView) findViewById(R.id.iv_staff_img);
        tvStaffVeryGood = (TextView) findViewById(R.id.tv_staff_very_good);
        tvStaffGood = (TextView) findViewById(R.id.tv_staff_good);
        tvStaffNormal = (TextView) findViewById(R.id.tv_staff_normal);
        tvStaffBad = (TextView) findViewById(R.id.tv_staff_bad);
        tvStaffVeryBad = (TextView) findViewById(R.id.tv_staff_very_bad);

        evaluateEdit = (EditText) findViewById(R.id.et_evaluate);
        limitText = (TextView) findViewById(R.id.tv_limit);

        // The grid and picAdapter must exist before bindListeners attaches the grid's item
        // listener.
        initPicGrid();

        confirmButton = (Button) findViewById(R.id.btn_confirm);

    }

    private void submitEvaluation() {
        // ImageSelector supplies the uploaded picture URLs as one string, which is sent unchanged.
        String uris = imagePicker.getUploadUrls();
        // The text is trimmed and not required here, so it may be sent empty.
        String content = evaluateEdit.getText().toString().trim();
        ReservationApi.commitEvaluationReservation(yuyueId, storeScore, staffScore, content, uris, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                // Closes any AppHelper dialog before the finishing check, so it never stays on
                // screen.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        ToastUtil.showToast("成功提交评价");
                        // RESULT_OK tells the caller the review was stored.
                        setResult(Activity.RESULT_OK);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are forwarded to imagePicker; cancelled picks leave the selection
        // unchanged.
        if (resultCode == RESULT_OK) {
            imagePicker.onMultiActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                yuyueId = bundle.getString("id");
            }
        }
        initViews();
        bindListeners();

        // Created after the views exist; its retry action reloads the page data.
        stateView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadEvaData();
            }
        });
        // Stays on screen until loadEvaData dismisses it or switches it to the error state.
        stateView.show();
        needReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // imagePicker is released here, matching its creation in bindListeners during onCreate.
        imagePicker.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only on the first resume after onCreate, so returning from the image picker does
        // not reload the page.
        if (needReload) {
            needReload = false;
            loadEvaData();
        }
    }
}
