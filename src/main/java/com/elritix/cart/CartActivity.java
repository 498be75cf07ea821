/*
 * Cart screen that only sets its layout when created; no other behaviour is defined here.
 */
package com.elritix.cart;

import android.os.Bundle;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;

public class CartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity_layout);
    }
}
