/*
 * Shows the user's reservations across four tabs, each page a MyYuyueFragment given its tab index,
 * 0 to 3, as the "type" argument. onCreate builds the layout and pager through initViews, then
 * wires the back button. TabLayout takes its labels from the pager's page titles.
 */
package com.elritix.mine;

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

// 我的-->我的预约
public class MyYuyueActivity extends BaseActivity {

    private View backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab labels; their count sets the page count, and each index is the type passed to that
     * page's fragment.
     */
    private String[] tabTitles = new String[]{"待确认", "预约成功", "已完成", "取消/失效"};

    private void bindListeners() {
        backButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.mine_activity_my_yuyue_layout);

        backButton = findViewById(R.id.iv_back);
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText("我的预约");
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // A new fragment carrying its position as type; FragmentPagerAdapter calls this
                // only when it has no fragment yet for that position.
                MyYuyueFragment fragment = new MyYuyueFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", position);
                fragment.setArguments(bundle);
                return fragment;
            }


            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

        });

        // 绑定关联关系
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first, because bindListeners uses backButton, which is assigned
        // there.
        initViews();
        bindListeners();
    }
}
