/*
 * Shows a paged, pull-to-refresh feed of posts, each with author, time, text (optionally marked
 * with a pinned badge) and a grid of images. The first load runs once per created view when the
 * fragment is visible, through onResume or setUserVisibleHint. Later pages come from the load-more
 * listener and refreshes from the swipe listener, both through loadNews. Each row's save and share
 * buttons call shareImages, which downloads the post's images with an ImageSaver, copies the text
 * to the clipboard and, in share mode, hands the saved images to WeChat. shareMode and
 * shareContent are set before saving starts and are read by the saver's callback when it finishes.
 */
package com.elritix.business;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;
import app.util.DensityUtil;

import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.BusinessApi;
import com.elritix.base.AppHelper;
import com.elritix.business.entity.BusinessNews;
import com.elritix.common.GalleryActivity;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.image.ImageSaver;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class BusinessNewsFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listRecycler;
    /**
     * True once a view exists and the first load has not run yet; cleared just before that load
     * starts.
     */
    private boolean loaded;
    private ArrayList<BusinessNews> newsList = new ArrayList<>();
    private LoadMoreAdapter<BusinessNews> newsAdapter;
    /**
     * Last page loaded successfully; the load-more listener requests the page after it.
     */
    private int currentPage;
    /**
     * Created on first use by shareImages and kept for later calls together with its callback.
     */
    ImageSaver imageSaver;
    /**
     * 0 means save only and 1 means save and then share; the saver callback reads it when saving
     * completes.
     */
    private int shareMode;
    /**
     * Text of the post being saved or shared. Read when saving finishes, like shareMode.
     */
    private String shareContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_fragment_news_layout, null);
        initViews(view);
        bindListeners();
        loaded = true;
        return view;
    }

    /**
     * Fetches one page of posts. Page 1 replaces newsList and re-enables load-more, while later
     * pages append. A page with fewer than 20 entries, or none, ends paging: 20 keeps it going, 12
     * stops it.
     */
    private void loadNews(final int page) {
        BusinessApi.getBusinessNews(page, 1, new ApiCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object entity) {
                // Replies can arrive after the activity is gone, so touching views is skipped in
                // that case.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) entity;
                    switch (errorCode) {
                        case 0:
                            ArrayList<BusinessNews> list = (ArrayList<BusinessNews>) jsonInfo.getData();
                            // Only a successful reply advances currentPage, so a failed load-more
                            // asks for the same page again.
                            currentPage = page;
                            if (page == 1) {
                                newsList.clear();
                                newsAdapter.setLoadMoreEnabled(true);
                            }
                            if (null != list)
                                newsList.addAll(list);
                            newsAdapter.notifyDataSetChanged();

                            if (list == null || list.size() < 20)
                                newsAdapter.setLoadMoreEnabled(false);
                            break;
                        default:
                            ToastUtil.showToast(jsonInfo.getMsg());
                            break;
                    }
                } else
                    ToastUtil.showToast((String) entity);

                // Runs for every reply that reached this point, so the adapter can start another
                // load.
                newsAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                newsAdapter.setLoading(false);
            }
        });
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a load is already in progress, that load wins: the spinner is dismissed and
                // this refresh is dropped.
                if (newsAdapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Sets the flag checked above, so overlapping refreshes are refused until loadNews
                // clears it.
                newsAdapter.setLoadingFlag(true);
                loadNews(1);
            }
        });
        newsAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNews(currentPage + 1);
            }
        });

        newsAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                BusinessNews bean = newsList.get(position);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews(View contentView) {
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_layout);
        // The spinner is shown from the start because the first load is triggered later by
        // visibility, not by a swipe.
        refreshLayout.setRefreshing(true);
        listRecycler = (RecyclerView) contentView.findViewById(R.id.list_rv);
        // Height of each image cell: a third of what is left after 30dp is taken from the screen
        // width. For example, a 1080px screen at density 3 gives (1080 - 90) / 3 = 330px.
        final int itemWidth = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(getContext(), 30)) / 3;

        newsAdapter = new LoadMoreAdapter<BusinessNews>(getContext(), listRecycler, R.layout.business_item_news, newsList) {
            @Override
            protected void convert(ViewHolder holder, BusinessNews item, int position) {
                if (item == null) {
                    return;
                }
                CircleImageView ivCover = (CircleImageView) holder.getView(R.id.iv_cover);
                ImageLoader.loadImageWithPlaceholder(item.headUrl, ivCover, R.drawable.icon_default_user);

                holder.setText(R.id.tv_name, item.userName == null ? "未知" : item.userName);
                holder.setText(R.id.tv_time, DateUtils.formatMillis(item.createTime, "yyyy-MM-dd HH:mm"));
                TextView tvContent = (TextView) holder.getView(R.id.tv_content);
                // Pinned posts (isTop == 1) get a two-character prefix so the first character can
                // carry the badge span; other posts use the text as it is.
                CharSequence content = item.isTop == 1 ? new SpannableString("- " + item.content) : item.content;
                if (item.isTop == 1) {
                    // the leading placeholder character is replaced by the "top" badge
                    SpannableString spannableString = (SpannableString) content;
                    Drawable drawable = BusinessNewsFragment.this.getResources().getDrawable(R.drawable.business_top);
                    // An ImageSpan draws its drawable at the drawable's bounds, so they are set
                    // here to 34 by 18 dp.
                    drawable.setBounds(0, 0, DensityUtil.dp2px(BusinessNewsFragment.this.getContext(), 34),
                            DensityUtil.dp2px(BusinessNewsFragment.this.getContext(), 18));
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    // The span covers only index 0, leaving the following space as a gap before
                    // the text.
                    spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                tvContent.setText(content);
                GridView gridView = (NoScrollGridView) holder.getView(R.id.grid_pictures);
                // imgs is a comma-separated list of image URLs. An empty value hides the grid,
                // which matters because recycled rows may still show an earlier post's images.
                if (!TextUtils.isEmpty(item.imgs)) {
                    gridView.setVisibility(View.VISIBLE);
                    final ArrayList<ImgBean> images = new ArrayList<>();
                    // Each entry becomes an ImgBean with filetype 1, and a new grid adapter is
                    // built on every bind.
                    String[] ids = item.imgs.split(",");
                    for (int index = 0; index < ids.length; index++) {
                        ImgBean b = new ImgBean();
                        b.uploadUrl = ids[index];
                        b.filetype = 1;
                        images.add(b);
                    }
                    gridView.setAdapter(new CommonAdapter<ImgBean>(context, R.layout.store_item_eva_pics, images) {
                        @Override
                        protected void convert(CommonViewHolder holder, ImgBean item, int position) {
                            if (item == null)
                                return;

                            RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.img_pic);
                            ImageLoader.loadImage(item.uploadUrl, imageView);
                        }

                        @Override
                        public void onViewHolderCreated(CommonViewHolder holder, View view) {
                            super.onViewHolderCreated(holder, view);
                            // Fixes each cell's height to the itemWidth computed above.
                            view.getLayoutParams().height = itemWidth;
                        }
                    });

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The gallery gets the whole image list and the tapped index, so it
                            // can open at that image.
                            Bundle b = new Bundle();
                            b.putParcelableArrayList("list_entity", images);
                            b.putInt("position", position);
                            BusinessNewsFragment.this.navigateWithBundle(GalleryActivity.class, b);
                        }
                    });
                } else
                    gridView.setVisibility(View.GONE);

                TextViewPlus tvSave = (TextViewPlus) holder.getView(R.id.tv_save);
                // The row position goes in the tag for the shared click listener, which looks the
                // post up in newsList.
                tvSave.setTag(position);
                tvSave.setOnClickListener(BusinessNewsFragment.this.itemClickListener);
                TextViewPlus tvShare = (TextViewPlus) holder.getView(R.id.tv_share);
                tvShare.setTag(position);
                tvShare.setOnClickListener(BusinessNewsFragment.this.itemClickListener);
            }
        };
        newsAdapter.setEmptyView("暂无信息", R.drawable.empty_order);
        listRecycler.setAdapter(newsAdapter);
    }

    /**
     * Save and share differ only in the shareMode they set; both pass the post's image list and
     * text to shareImages.
     */
    ViewClickListener itemClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            BusinessNews item;
            switch (view.getId()) {
                case R.id.tv_save:
                    int save_position = (int) view.getTag();
                    item = newsList.get(save_position);
                    shareMode = 0;
                    shareImages(item.imgs, item.content);
                    break;
                case R.id.tv_share:
                    int position = (int) view.getTag();
                    item = newsList.get(position);
                    shareMode = 1;
                    shareImages(item.imgs, item.content);
                    break;
            }
        }
    };

    /**
     * Runs the first load when the fragment resumes while already visible; the loaded check stops
     * later resumes from reloading.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && loaded) {
            loaded = false;
            loadNews(1);
        }
    }

    /**
     * Does nothing for a post without images, and stops with a toast when WeChat is not installed,
     * even for save only. Otherwise every URL in imgs is passed to the saver. The saver and its
     * callback are created once and reused, so the callback reads shareMode and shareContent when
     * saving completes, holding the values from the latest click.
     */
    public void shareImages(String imgs, final String content) {
        if (TextUtils.isEmpty(imgs))
            return;
        if (!AppHelper.isWeixinInstalled(getActivity())) {
            ToastUtil.showToast("请先安装微信");
            return;
        }
        String[] ss = imgs.split(",");
        // Kept in a field because the callback, created only on the first call, cannot see the
        // parameters of later calls.
        shareContent = content;
        if (null == imageSaver) {
            imageSaver = new ImageSaver(getActivity());
            imageSaver.setCallback(new ImageSaver.SaveCallback() {
                @Override
                public void onImagesSaved(ArrayList<Uri> uris) {
                    ToastUtil.showToast("图片已保存到相册");
                    // The text is copied only when the post has some; the images are saved either
                    // way.
                    if (!TextUtils.isEmpty(shareContent)) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("imageContent", shareContent);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getContext(), "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();
                    }
                    // Only share mode opens the share screen with all saved image URIs; save mode
                    // ends after the toasts.
                    if (shareMode == 1) {
                        Intent integer = new Intent();
                        // 要跳转的界面包名，以及界面全路径名
                        integer.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        integer.setAction("android.intent.action.SEND_MULTIPLE");
                        integer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        integer.setType("image/*");
                        // 把多张图插入Intent
                        integer.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                        // 启动actiivty
                        startActivity(integer);
                    }
                }
            });
        }
        imageSaver.saveImages(Arrays.asList(ss));
    }

    /**
     * Covers the case where the fragment becomes visible after it has resumed. Without a view the
     * load is left for onResume, since the list and adapter do not exist yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser)
            return;
        if (getView() == null)
            return;
        if (loaded) {
            loaded = false;
            loadNews(1);
        }
    }
}
