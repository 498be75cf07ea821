/*
 * Shows the user's orders as five swipeable tabs whose titles come from tabTitles. Each page is an
 * OrderListFragment that receives its tab index as the "type" argument. onCreate reads the
 * starting tab from the "position" extra before initViews, because initViews selects that tab once
 * the pager and tabs are wired.
 */
package com.elritix.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.elritix.R;

/**
 * 类描述：我的订单列表
 */
public class OrderListActivity extends BaseActivity {

    private View backButton;
    /**
     * The array order fixes both the page count and the index passed as "type", from 0 for all
     * orders to 4 for closed ones. Reordering it changes which filter each tab requests.
     */
    private String[] tabTitles = new String[]{"全部", "待付款", "进行中", "已完成", "已关闭"};
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void bindListeners() {
        backButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.order_activity_list_layout);
        backButton = findViewById(R.id.iv_back);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("我的订单");
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it has no existing fragment for the
                // position. The index in the Bundle is the fragment's only hint about which orders
                // to show.
                Fragment fragment = new OrderListFragment();
                Bundle b = new Bundle();
                b.putInt("type", position);
                fragment.setArguments(b);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        // Builds one tab for each page, using getPageTitle, and keeps tab selection and swiping in
        // sync.
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager clamps an out-of-range index, so a "position" of 9 opens the last tab.
        viewPager.setCurrentItem(initialPosition);
    }

    /**
     * 显示的初始页面位置
     */
    private int initialPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing extra gives 0, the first tab with all orders.
                initialPosition = extras.getInt("position", 0);
            }
        }
        initViews();
        bindListeners();
    }
}
