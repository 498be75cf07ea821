/*
 * Shows a swipeable run of images whose URLs come from the "entity" string-list extra, with one
 * dot indicator per image and a single button below. onCreate copies that list into banners before
 * initViews, because both the adapter's page count and the number of dots are read from it. Each
 * page change updates the dots and the button label. The button's current label decides what a tap
 * does: advance one page, or open login or home (depending on whether a user id is stored) and
 * finish. An empty or one-item list starts on the finishing label.
 */
package com.elritix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.login.LoginActivity;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;

import java.util.ArrayList;

import app.listeners.ViewClickListener;
import app.log.DebugLog;
import app.util.StatusBarUtil;

public class Banner2Activity extends BaseActivity {

    /**
     * Assigned in initViews; the button handler and the page listener both read it.
     */
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private TextView button;

    /**
     * Filled once in onCreate and never changed afterwards, so the adapter count and the dot count
     * stay equal.
     */
    private ArrayList<String> banners = new ArrayList<>();

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            int id = view.getId();
            if (id == R.id.btn) {
                String text = button.getText().toString().trim();
                // The label is the only state telling the last page apart from the others;
                // onPageSelected and initViews keep it in step with the current page.
                if ("立即体验".equals(text)) {
                    if (TextUtils.isEmpty(UserStoreManager.getUserId())) {
                        // An empty stored user id is treated as logged out.
                        navigateTo(LoginActivity.class);
                    } else {
                        navigateTo(HomeActivity.class);
                    }
                    finish();
                } else if ("下一页".equals(text)) {
                    // This fires onPageSelected, which moves the dot and may switch the label to
                    // the finishing text.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        }
    };

    private void bindListeners() {
        button.setOnClickListener(clickListener);
    }

    private void addIndicators() {
        pointLayout = (LinearLayout) findViewById(R.id.layout_point);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dpToPx(3.0F);
        layoutParams.setMargins(margin, 0, margin, 0);
        // Dots are square, four margins wide: 3dp margins give 12dp dots with 6dp between
        // neighbours.
        layoutParams.width = margin * 4;
        layoutParams.height = layoutParams.width;
        for (int i = 0; i < banners.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            // Only the first dot starts highlighted, matching the pager's initial page 0.
            imageView.setImageResource(i == 0 ? R.drawable.ic_banner_tab_down : R.drawable.ic_banner_tab_up);
            pointLayout.addView(imageView);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_splash_banner2);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0, count = pointLayout.getChildCount(); i < count; i++) {
                    ImageView imageView = (ImageView) pointLayout.getChildAt(i);
                    imageView.setImageResource(i == position ? R.drawable.ic_banner_tab_down : R.drawable.ic_banner_tab_up);
                }
                // pointLayout holds one child per banner, so the last index is size minus one.
                // With 3 banners, position 2 shows the finishing label and positions 0 and 1 show
                // the next-page label.
                button.setText(position == pointLayout.getChildCount() - 1 ? "立即体验" : "下一页");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Needs banners filled already, which onCreate does before calling initViews.
        addIndicators();

        button = (TextView) findViewById(R.id.btn);
        // onPageSelected does not run for the initial page, so the starting label is set here.
        // With 0 or 1 banners there is no next page, so the finishing label is used at once.
        button.setText(banners.size() <= 1 ? "立即体验" : "下一页");
    }

    @Override
    public int getStatusBarMode() {
        return 2;
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBar(this);
    }

    // Back is ignored on this screen; it is only logged.
    @Override
    public void onBackPressed() {
        DebugLog.verbose(tag, "SplashActivity onBackPressed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                // A missing list leaves banners empty, and the pager then shows no pages.
                ArrayList<String> list = b.getStringArrayList("entity");
                if (list != null) {
                    banners.addAll(list);
                }
            }
        }

        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private final class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for this position.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand, as PagerAdapter
            // expects.
            View contentView = getLayoutInflater().inflate(R.layout.activity_item_splash_banner, null);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.banner_img);
            String url = banners.get(position);
            ImageLoader.loadImage(url, imageView);
            container.addView(contentView);
            return contentView;
        }
    }
}
