/*
 * Store detail screen with a collapsing header and two pager tabs, store info and user reviews.
 * onCreate inflates the layout, sets up the toolbar, pager and custom tab views, and then adds an
 * app-bar offset listener. As the header collapses, the listener fades the toolbar and switches it
 * between a transparent look with a white icon and a solid white look. showStoreInfo fills in the
 * names, images and review count, and it needs initViews to have run first, because
 * evaluateCountText only exists after the tab loop.
 */
package com.elritix.store;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elritix.R;
import com.elritix.store.entity.StoreInfoBean;
import com.elritix.util.ImageLoader;
import com.elritix.widget.CircleImageView;

/**
 * 商店详情界面
 */
public class StoreDetailActivity extends BaseActivity {

    private AppBarLayout appBar;
    private Toolbar toolbar;
    /**
     * True while the toolbar is in its transparent expanded look, matching the white icon set in
     * initToolbar; it ensures each look change happens only once per crossing.
     */
    private boolean collapsed = true;

    private ButtonBarLayout toolbarOwner;
    private TextView titleText;
    private CircleImageView rightAvatar;

    private ImageView coverImage;//商店封面
    private CircleImageView storeLogo;//商店标志
    private TextView storeNameText;//商店名字

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StorePagerAdapter pagerAdapter;
    /**
     * The count label inside the second tab's custom view; it stays null until initViews builds
     * the tabs.
     */
    private TextView evaluateCountText;

    /**
     * 初始化toolbar状态
     */
    private void initScrollListener() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                //计算 toobar 渐变色
                int distance = toolbar.getHeight();
                int appbarRange = appBarLayout.getTotalScrollRange();
                // The offset runs from 0 when fully expanded to -range when fully collapsed, so
                // deltaY is the distance still left before the header collapses completely.
                int deltaY = appbarRange + offset;
                // With a toolbar height of 100 and a range of 500: offset -450 gives deltaY 50
                // (solid, alpha 0.5), offset -350 gives 150 (transparent, alpha 0.5), and offset 0
                // gives 500 (alpha 1).
                if (deltaY <= distance * 2) {
                    //进出渐变
                    if (deltaY <= distance) {
                        // The solid look is applied only when crossing from the transparent state.
                        if (collapsed) {
                            collapsed = false;
                            toolbarOwner.setVisibility(View.VISIBLE);
                            toolbar.setBackgroundColor(Color.WHITE);
                            toolbar.setNavigationIcon(R.drawable.ic_back);
                        }
                        // Alpha rises from 0 at deltaY = distance to 1 when fully collapsed.
                        float alpha = (float) (distance - deltaY) / distance;
                        toolbar.setAlpha(alpha);
                    } else {
                        if (!collapsed) {
                            collapsed = true;
                            toolbar.setNavigationIcon(R.drawable.ic_back_white);
                            toolbarOwner.setVisibility(View.GONE);
                            toolbar.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Alpha falls from 1 at twice the toolbar height to 0 at one height, so
                        // the transparent toolbar fades out before the solid look replaces it.
                        float alpha = 1.0f - (float) (distance * 2 - deltaY) / distance;
                        toolbar.setAlpha(alpha);
                    }
                } else {
                    // Far from collapse, the transparent toolbar with its white icon stays fully
                    // opaque.
                    toolbar.setAlpha(1.0f);
                }
            }
        });
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which returns the action bar installed here.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar title is hidden; the store name goes in titleText instead.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The white icon matches the initial collapsed = true state used by the scroll listener.
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreDetailActivity.this.onBackPressed();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.store_activity_detail_layout);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        initToolbar();
        toolbarOwner = (ButtonBarLayout) findViewById(R.id.toolbar_owner);

        titleText = (TextView) findViewById(R.id.tv_title);
        rightAvatar = (CircleImageView) findViewById(R.id.tv_right);
        coverImage = (ImageView) findViewById(R.id.iv_store_top);
        storeLogo = (CircleImageView) findViewById(R.id.iv_store);
        storeNameText = (TextView) findViewById(R.id.tv_store_name);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter must be set before setupWithViewPager so that tabs can be built from its two
        // pages.
        pagerAdapter = new StorePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // The loop expects a tab at every index below getCount(), since it sets a custom view
            // on each one.
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            View tabView = View.inflate(this, R.layout.store_item_tab_layout, null);
            TextView name = (TextView) tabView.findViewById(R.id.tv_tab_name);
            if (i == 0) {
                name.setText("商家信息");
            } else {
                name.setText("用户评价");
                // Only the review tab shows a count label, and showStoreInfo fills it in.
                evaluateCountText = (TextView) tabView.findViewById(R.id.tv_num);
                evaluateCountText.setVisibility(View.VISIBLE);
            }
            tab.setCustomView(tabView);
        }
    }

    public void showStoreInfo(StoreInfoBean storeInfo) {
        titleText.setText(storeInfo.storeName);
        storeNameText.setText(storeInfo.storeName);

        // The same store image serves both the small toolbar avatar and the large logo.
        ImageLoader.loadImage(storeInfo.storeImg, rightAvatar);

        ImageLoader.loadImage(storeInfo.storeImg, storeLogo);
        ImageLoader.loadImage(storeInfo.coverImg, coverImage);

        // Concatenating with an empty string turns the count into text for setText.
        evaluateCountText.setText("" + storeInfo.evaluateTotal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs first because the scroll listener uses appBar and toolbar.
        initViews();
        initScrollListener();
    }

    private class StorePagerAdapter extends FragmentPagerAdapter {
        public StorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A fixed count of two pages, matching the two tab labels made in initViews.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives store info; every other position gives reviews.
            if (position == 0) {
                return new StoreInfoFragment();
            } else {
                return new StoreEvaluateFragment();
            }
        }
    }
}
