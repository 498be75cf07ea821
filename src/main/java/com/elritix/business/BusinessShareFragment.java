/*
 * Shows a paged, pull-to-refresh feed of posts, each with author, time, text and a grid of images
 * listed as comma-separated URLs, and lets the user save a post's images or save and then forward
 * them. loadNews fetches one page through BusinessApi and merges it into newsList, which the
 * adapter renders. Refresh restarts at page 1, and reaching the list end asks for currentPage + 1.
 * The first load waits until the views exist and the fragment is visible. Save and share both go
 * through one ImageSaver, whose callback reads the shareTarget and shareContent fields.
 */
package com.elritix.business;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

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
import app.util.DensityUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class BusinessShareFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LoadMoreAdapter<BusinessNews> newsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<BusinessNews> newsList = new ArrayList<>();
    /**
     * Last page loaded successfully. It only advances on success, so a failed load-more asks for
     * the same page again.
     */
    private int currentPage;
    /**
     * True means the first load is still pending. It is set once the views exist and cleared by
     * whichever of onResume or setUserVisibleHint first sees the fragment visible, so the
     * automatic load runs only once.
     */
    private boolean hasLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_fragment_news_layout, null);
        initViews(view);
        setListeners();
        hasLoaded = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && hasLoaded){
            hasLoaded = false;
            loadNews(1);
        }

    }

    /**
     * Requests one page. The callback replaces the list for page 1 and appends for later pages,
     * then clears both the swipe spinner and the adapter's loading flag.
     */
    private void loadNews(final int page){
        BusinessApi.getBusinessNews(page, 2, new ApiCallback() {
            @Override
            public void onResult(boolean isSucceed, int code, Object resultData) {
                // The reply can arrive after the host activity has gone, so the callback returns
                // early and touches no views.
                if (getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (isSucceed){
                    JsonInfo jsonInfo = (JsonInfo) resultData;
                    if (code == 0){
                        ArrayList<BusinessNews> data = (ArrayList<BusinessNews>) jsonInfo.getData();
                        currentPage = page;
                        // A fresh first page drops the old items and turns load more back on,
                        // since an earlier short page may have turned it off.
                        if (currentPage == 1){
                            newsList.clear();
                            newsAdapter.setLoadMoreEnabled(true);
                        }
                        if (data != null){
                            newsList.addAll(data);
                        }
                        newsAdapter.notifyDataSetChanged();
                        // A page with fewer than 20 items is taken as the last. For example, 12
                        // items turns load more off, while exactly 20 leaves it on, so one more
                        // page, possibly empty, is requested.
                        if (data == null || data.size() < 20){
                            newsAdapter.setLoadMoreEnabled(false);
                        }
                    }else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }

                }else {
                    // On failure the callback's data is taken as a message string.
                    ToastUtil.showToast((String) resultData);
                }
                newsAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // No message is shown here and currentPage stays put, so the next pull or scroll
                // retries the same page.
                refreshLayout.setRefreshing(false);
                newsAdapter.setLoading(false);
            }
        });
    }

    private void setListeners(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a load is running is refused so that two requests don't both
                // rewrite newsList; the spinner is just stopped.
                if (newsAdapter.isLoading()){
                    refreshLayout.setRefreshing(false);
                }else {
                    newsAdapter.setLoadingFlag(true);
                    loadNews(1);
                }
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
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                BusinessNews businessNews = newsList.get(position);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews(View view){
        refreshLayout = view.findViewById(R.id.swipe_layout);
        // The spinner shows from the start until the first reply or network error stops it.
        refreshLayout.setRefreshing(true);
        recyclerView = view.findViewById(R.id.list_rv);
        // Thumbnail height is the screen width less 30dp, split three ways; on a 1080px screen at
        // density 3 that gives (1080 - 90) / 3 = 330px.
        final int itemSize = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(getContext(), 30.0F))/3;
        newsAdapter = new LoadMoreAdapter<BusinessNews>(getContext(), recyclerView, R.layout.business_item_news, newsList) {
            @Override
            protected void convert(ViewHolder holder, BusinessNews businessNews, int position) {
                if (businessNews != null){
                    CircleImageView headImg = (CircleImageView) holder.getView(R.id.iv_cover);
                    ImageLoader.loadImageWithPlaceholder(businessNews.headUrl, headImg, R.drawable.icon_default_user);
                    // A missing author name falls back to a fixed placeholder label.
                    String userName = businessNews.userName == null ? "未知" : businessNews.userName;
                    holder.setText(R.id.tv_name, userName);
                    holder.setText(R.id.tv_time, DateUtils.formatMillis(businessNews.createTime, "yyyy-MM-dd HH:mm"));
                    ((TextView)holder.getView(R.id.tv_content)).setText(businessNews.content);
                    //显示图片
                    NoScrollGridView gridView = (NoScrollGridView) holder.getView(R.id.grid_pictures);
                    // Rows are recycled, so the grid is hidden for a post without images;
                    // otherwise the previous post's pictures would still show.
                    if (!TextUtils.isEmpty(businessNews.imgs)){
                        gridView.setVisibility(View.VISIBLE);
                        final ArrayList<ImgBean> imgList = new ArrayList<>();
                        // For example, "a.jpg,b.jpg" yields two entries, each with filetype 1.
                        String[] imgUrlArr = businessNews.imgs.split(",");
                        for (int i = 0; i < imgUrlArr.length; i++){
                            ImgBean imgBean = new ImgBean();
                            imgBean.uploadUrl = imgUrlArr[i];
                            imgBean.filetype = 1;
                            imgList.add(imgBean);
                        }
                        // A new adapter is built on every bind and replaces whatever the recycled
                        // row held.
                        CommonAdapter<ImgBean> imgAdapter = new CommonAdapter<ImgBean>(context, R.layout.store_item_eva_pics, imgList){
                            @Override
                            public void onViewHolderCreated(CommonViewHolder viewHolder, View itemView) {
                                super.onViewHolderCreated(viewHolder, itemView);
                                // Only the height is forced, so each cell is itemSize tall.
                                itemView.getLayoutParams().height = itemSize;
                            }

                            @Override
                            protected void convert(CommonViewHolder holder, ImgBean imgEntity, int position) {
                                if (imgEntity != null){
                                    RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.img_pic);
                                    ImageLoader.loadImage(imgEntity.uploadUrl, imageView);
                                }
                            }
                        };
                        gridView.setAdapter(imgAdapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                                Bundle bundle = new Bundle();
                                // The gallery gets every image of the post plus the tapped index,
                                // so it can open on that image.
                                bundle.putParcelableArrayList("list_entity", imgList);
                                bundle.putInt("position", i);
                                navigateWithBundle(GalleryActivity.class, bundle);
                            }
                        });
                    }else {
                        gridView.setVisibility(View.GONE);
                    }

                    //事件监听
                    TextViewPlus saveTV = (TextViewPlus) holder.getView(R.id.tv_save);
                    // The row position is stored as a tag, and the shared listener reads it back
                    // to find the post in newsList.
                    saveTV.setTag(position);
                    saveTV.setOnClickListener(shareClickListener);
                    TextViewPlus shareTV = (TextViewPlus) holder.getView(R.id.tv_share);
                    shareTV.setTag(position);
                    shareTV.setOnClickListener(shareClickListener);
                }
            }
        };
        newsAdapter.setEmptyView("暂无信息", R.drawable.empty_order);
        recyclerView.setAdapter(newsAdapter);
    }

    /**
     * One listener serves both buttons. It picks the post by the view's tag and sets shareTarget
     * before calling saveAndShare, because the saver callback reads that field later to decide
     * whether to forward.
     */
    ViewClickListener shareClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            int viewId = view.getId();
            int positon;
            BusinessNews news;
            switch (viewId){
                case R.id.tv_save:
                    positon = (int) view.getTag();
                    news = newsList.get(positon);
                    shareTarget = 0;  //保存图片
                    saveAndShare(news.imgs, news.content);
                    break;
                case R.id.tv_share:
                    positon = (int) view.getTag();
                    news = newsList.get(positon);
                    shareTarget = 1;   //分享图片
                    saveAndShare(news.imgs, news.content);
                    break;
                default:break;
            }
        }
    };
    /**
     * 0 means save only and 1 means save and then forward; it is read inside the ImageSaver
     * callback.
     */
    private int shareTarget;

    ImageSaver imagePicker;
    private String shareContent;
    /**
     * Does nothing for a post without images. If the required messaging app is missing it stops
     * with a toast, even for a save-only request. The saver and its callback are created once and
     * reused.
     */
    public void saveAndShare(String imgUrls, final String content){
        if (TextUtils.isEmpty(imgUrls)){
            return;
        }
        //判断是否安装微信
        if (!AppHelper.isWeixinInstalled(getActivity())){
            ToastUtil.showToast("请先安装微信");
            return;
        }
        String[] imgUrlArr = imgUrls.split(",");
        // Stored in a field because the callback built on the first call never sees the content
        // passed to later calls.
        shareContent = content;
        if (imagePicker == null){
            imagePicker = new ImageSaver(getActivity());
            imagePicker.setCallback(new ImageSaver.SaveCallback() {
                @Override
                public void onImagesSaved(ArrayList<Uri> uriList) {
                    ToastUtil.showToast("图片已保存到相册");
                    // The post text goes to the clipboard so the user can paste it alongside the
                    // images.
                    if (!TextUtils.isEmpty(shareContent)){
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("imageContent", shareContent);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(getContext(), "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();
                    }
                    if (shareTarget == 1){
                        Intent intent = new Intent();
                        // An explicit component sends the intent straight to that app's
                        // image-share screen rather than a chooser, with the saved image URIs
                        // passed as EXTRA_STREAM.
                        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                        startActivity(intent);
                    }
                }
            });
        }
        // The comma-split URLs are handed to the saver as one list.
        imagePicker.saveImages(Arrays.asList(imgUrlArr));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, and the getView() check stops a load from
        // starting before refreshLayout and newsAdapter exist.
        if (isVisibleToUser && getView() != null && hasLoaded){
            hasLoaded = false;
            loadNews(1);
        }
    }
}
