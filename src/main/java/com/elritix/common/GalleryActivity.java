/*
 * Shows a full-screen pager of the ImgBean images passed in, with a counter of the form
 * current/total. The pager adapter creates an ImageView for each page as it is needed and removes
 * it when the page is dropped. A page-change listener and a direct call both keep the counter in
 * step with the page.
 */
package com.elritix.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.common.entity.ImgBean;
import com.elritix.util.ImageLoader;

import java.util.ArrayList;

/**
 * 查看大图: pages through the images of "list_entity", starting at "position"; a tap closes it.
 */
public class GalleryActivity extends BaseActivity {
    private ArrayList<ImgBean> images;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_gallery);
        Bundle bundle = getIntent().getExtras();
        // images backs both the adapter count and the counter, so the extra must hold a list; an
        // empty list gives no pages.
        images = bundle.getParcelableArrayList("list_entity");
        indexView = findViewById(R.id.tv_num);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Each page's ImageView is both the view added to the container and the key returned to
        // the pager, which is why isViewFromObject compares them by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                ImageLoader.loadImage(images.get(position).uploadUrl, imageView);
                // A tap on any page closes the gallery.
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // A missing "position" reads as 0, the first image.
        int position = bundle.getInt("position");
        viewPager.setCurrentItem(position);
        // Set directly because the listener reports only page changes, and opening at position 0
        // is no change.
        showIndex(position);
    }

    /**
     * The index is zero-based, so position 2 of five images shows 3/5.
     */
    private void showIndex(int position) {
        indexView.setText((position + 1) + "/" + images.size());
    }
}
