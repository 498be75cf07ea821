/*
 * Shows a bottom-anchored, dialog-style screen where the diner picks a party size, either one of
 * seven preset options or a typed number, and then opens the order list screen. The shop and table
 * ids arrive in the extras "id" and "id_one" and are passed on unchanged. personCount is the
 * shared choice: preset taps set it, focusing the custom field zeroes it, and submitOrder replaces
 * it with the typed number when one is present. A cart cached under "diancan_cart" is read once at
 * startup, given the chosen count at submit and written back before navigating.
 */
package com.elritix.diancan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;

import app.listeners.ViewClickListener;

/**
 * 点餐 选择就餐人数  弹窗
 */
public class DiancanDialogActivity extends BaseActivity {

    /**
     * Preset option N (1 to 7) is the text view paired with the icon of the same number; the
     * text's selected flag and the icon's visibility together mark the chosen option.
     */
    private TextView tvSeat1;
    private TextView tvSeat2;
    private TextView tvSeat3;
    private TextView tvSeat4;
    private TextView tvSeat5;
    private TextView tvSeat6;
    private TextView tvSeat7;

    private ImageView ivSeat1;
    private ImageView ivSeat2;
    private ImageView ivSeat3;
    private ImageView ivSeat4;
    private ImageView ivSeat5;
    private ImageView ivSeat6;
    private ImageView ivSeat7;

    /**
     * When this field is non-blank at submit time its number takes precedence over any preset.
     */
    private EditText etCustomCount;
    private Button btnOrder;
    // 商家id
    private String shopId;
    // 桌台id
    private String tableNo;
    // 已经选择的就餐人数
    private int personCount;
    // 用户购物车数据
    private CartCache cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras both ids stay null and are still forwarded to the list screen and to a
        // newly created cart.
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                shopId = bundle.getString("id");
                tableNo = bundle.getString("id_one");
            }
        }
        setContentView(R.layout.diancan_dialog_layout);
        // Full width plus bottom gravity makes the window sit as a sheet along the screen's bottom
        // edge, and touching outside it closes the screen.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        setFinishOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        tvSeat1 = findViewById(R.id.tv_1);
        tvSeat2 = findViewById(R.id.tv_2);
        tvSeat3 = findViewById(R.id.tv_3);
        tvSeat4 = findViewById(R.id.tv_4);
        tvSeat5 = findViewById(R.id.tv_5);
        tvSeat6 = findViewById(R.id.tv_6);
        tvSeat7 = findViewById(R.id.tv_7);

        ivSeat1 = findViewById(R.id.iv_1);
        ivSeat2 = findViewById(R.id.iv_2);
        ivSeat3 = findViewById(R.id.iv_3);
        ivSeat4 = findViewById(R.id.iv_4);
        ivSeat5 = findViewById(R.id.iv_5);
        ivSeat6 = findViewById(R.id.iv_6);
        ivSeat7 = findViewById(R.id.iv_7);

        etCustomCount = findViewById(R.id.et_last);
        btnOrder = findViewById(R.id.btn_diancan);

        tvSeat1.setOnClickListener(seatClickListener);
        tvSeat2.setOnClickListener(seatClickListener);
        tvSeat3.setOnClickListener(seatClickListener);
        tvSeat4.setOnClickListener(seatClickListener);
        tvSeat5.setOnClickListener(seatClickListener);
        tvSeat6.setOnClickListener(seatClickListener);
        tvSeat7.setOnClickListener(seatClickListener);

        btnOrder.setOnClickListener(seatClickListener);

        etCustomCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field clears every preset and the count, so the typed number is the
                // only source; losing focus empties the field so a value typed earlier cannot leak
                // into a later submit after a preset tap.
                if (hasFocus) {
                    resetSeats();
                    personCount = 0;
                } else {
                    etCustomCount.setText("");
                }
            }
        });

        // 读取缓存
        String json = PrefsHelper.getInstance().getString("diancan_cart");
        // If the cached JSON cannot be parsed, cart stays null and submitOrder builds a fresh one.
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                cart = gson.fromJson(json, CartCache.class);
            } catch (Exception e) {
                // 缓存数据无法解析时忽略
            }
        }
    }

    /**
     * One listener serves all seven preset options and the order button, dispatching on view id.
     */
    private ViewClickListener seatClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.tv_1:
                    personCount = 1;
                    selectSeat(tvSeat1, ivSeat1);
                    break;
                case R.id.tv_2:
                    personCount = 2;
                    selectSeat(tvSeat2, ivSeat2);
                    break;
                case R.id.tv_3:
                    personCount = 3;
                    selectSeat(tvSeat3, ivSeat3);
                    break;
                case R.id.tv_4:
                    personCount = 4;
                    selectSeat(tvSeat4, ivSeat4);
                    break;
                case R.id.tv_5:
                    personCount = 5;
                    selectSeat(tvSeat5, ivSeat5);
                    break;
                case R.id.tv_6:
                    personCount = 6;
                    selectSeat(tvSeat6, ivSeat6);
                    break;
                case R.id.tv_7:
                    personCount = 7;
                    selectSeat(tvSeat7, ivSeat7);
                    break;
                case R.id.btn_diancan:
                    submitOrder();
                    break;
                default:
                    break;
            }
        }
    };

    private void selectSeat(View tv, View iv) {
        // Re-tapping the chosen option keeps its highlight, because resetSeats is never reached.
        if (tv.isSelected()) {
            return;
        }
        resetSeats();
        tv.setSelected(true);
        iv.setVisibility(View.VISIBLE);
        // Clearing the text and focus makes the preset the only source of the count; clearFocus
        // also fires the field's focus listener, whose unfocus branch empties it again.
        etCustomCount.setText("");
        etCustomCount.clearFocus();
        KeyboardUtil.hideKeyboard(etCustomCount, this);
    }

    /**
     * 提交数据跳转到点餐列表页面
     */
    private void submitOrder() {
        // Example: preset 4 chosen and field empty keeps 4; field "12" makes it 12; field "0" or
        // text that fails to parse gives 0 and the toast below.
        String customCount = etCustomCount.getText().toString().trim();
        if (!TextUtils.isEmpty(customCount)) {
            try {
                personCount = Integer.parseInt(customCount);
            } catch (NumberFormatException e) {
                personCount = 0;
            }
        }
        if (personCount == 0) {
            ToastUtil.showToast("请先选择就餐人数");
            return;
        }
        // A new cart carries the shop id, table id and current time; an existing cached cart is
        // reused and only its count is replaced.
        if(null == cart){
            cart = new CartCache(shopId, tableNo, System.currentTimeMillis());
        }
        cart.count = personCount;
        Gson gson = new Gson();
        String json = gson.toJson(cart);
        PrefsHelper.getInstance().putString("diancan_cart", json);
        Bundle bundle = new Bundle();
        bundle.putString("id", shopId);
        bundle.putString("id_one", tableNo);
        // Finishing after navigating means Back from the list does not return to this picker.
        navigateWithBundle(DiancanListActivity.class, bundle);
        finish();
    }

    /**
     * Clears the highlight and icon of all seven options; personCount is left unchanged.
     */
    private void resetSeats() {
        tvSeat1.setSelected(false);
        ivSeat1.setVisibility(View.GONE);
        tvSeat2.setSelected(false);
        ivSeat2.setVisibility(View.GONE);
        tvSeat3.setSelected(false);
        ivSeat3.setVisibility(View.GONE);
        tvSeat4.setSelected(false);
        ivSeat4.setVisibility(View.GONE);
        tvSeat5.setSelected(false);
        ivSeat5.setVisibility(View.GONE);
        tvSeat6.setSelected(false);
        ivSeat6.setVisibility(View.GONE);
        tvSeat7.setSelected(false);
        ivSeat7.setVisibility(View.GONE);
    }
}
