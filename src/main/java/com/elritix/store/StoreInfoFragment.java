/*
 * Shows a store's profile: a horizontal strip of carousel pictures, address, phone, delivery
 * settings, opening hours and description, and passes the loaded record to the host activity. The
 * record is fetched through loadStoreInfo, triggered from onResume while needLoad is set. It is
 * kept in storeInfo so a recreated view is filled without a new request. A LoadingView covers the
 * loading and failure states, and its retry reruns the same fetch. Picture taps open the gallery,
 * the copy label opens a map app at the store's coordinates, and the phone label dials the shown
 * number.
 */
package com.elritix.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.common.GalleryActivity;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.store.entity.StoreInfoBean;
import com.elritix.util.CommonUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * Description: 店铺简介
 */

public class StoreInfoFragment extends BaseFragment {

    /**
     * Host from onAttach; the cast requires a StoreDetailActivity, which also receives the loaded
     * info in showStoreInfo.
     */
    private StoreDetailActivity activity;
    private RecyclerView recyclerView;
    private TextView locationText;
    private TextView copyText;
    /**
     * Shared by picAdapter and the gallery bundle; refilled in place by showStoreInfo.
     */
    private ArrayList<ImgBean> pics = new ArrayList<>();
    private BaseRecyclerAdapter<ImgBean> picAdapter;
    private TextViewPlus callText;
    private TextViewPlus deliveryServiceText;
    private TextView deliveryText;
    private TextViewPlus openTimeText;
    private TextView timeText;
    private TextView descriptionText;
    private LoadingView loadingHelper;
    /**
     * Cached record that outlives the view, so onCreateView can redraw without fetching;
     * showStoreInfo and the copy click both read it directly.
     */
    private StoreInfoBean storeInfo;
    private boolean needLoad;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (StoreDetailActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLoad = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_fragment_info_layout, null);
        initViews(view);
        bindEvents();

        // A new LoadingView is made for each created view, and onDestroyView dismisses it.
        loadingHelper = new LoadingView(getActivity(), new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadStoreInfo();
            }
        });
        // Cached info means the view was rebuilt after a successful load, so it is shown at once;
        // otherwise the loading state is shown and needLoad set so the next onResume fetches,
        // which also covers a view rebuilt after a failed load.
        if (storeInfo != null) {
            showStoreInfo();
        } else {
            loadingHelper.show();
            needLoad = true;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    private void loadStoreInfo() {
        StoreApi.getStoreInfo(new ApiCallback() {
            @Override
            public void onNetworkError() {
                // Error state; its retry calls loadStoreInfo again.
                loadingHelper.showError();
            }

            @Override
            public void onResult(boolean isSuccess, int resultCode, Object result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (isSuccess) {
                    JsonInfo info = (JsonInfo) result;
                    if (resultCode == 0) {
                        StoreInfoBean data = (StoreInfoBean) info.getData();
                        if (data != null) {
                            // Called only when data arrived. Every failure path, whether network
                            // error, null data, non-zero code or failed request, calls showError()
                            // instead.
                            loadingHelper.dismiss();
                            storeInfo = data;
                            showStoreInfo();
                        } else {
                            loadingHelper.showError();
                        }
                    } else {
                        loadingHelper.showError();
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    loadingHelper.showError();
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    private void showStoreInfo() {
        // Each comma-separated entry of carouselImg becomes one picture with filetype 1. The
        // entries replace the contents of pics.
        pics.clear();
        // Expects carouselImg to be non-null; e.g. "p1,p2" gives two pictures, while an empty
        // string gives one entry with an empty address.
        String[] carouselArray = storeInfo.carouselImg.split(",");
        for (int i = 0; i < carouselArray.length; i++) {
            ImgBean img = new ImgBean();
            img.uploadUrl = carouselArray[i];
            img.filetype = 1;
            pics.add(img);
        }
        picAdapter.notifyDataSetChanged();

        locationText.setText(storeInfo.storeAddr);
        callText.setText(storeInfo.storePhone);
        deliveryText.setText(storeInfo.deliveryConfig);
        // Hours are begin and end joined by a hyphen, e.g. "09:00" and "21:00" become
        // "09:00-21:00".
        timeText.setText(storeInfo.storeDoBusinessBeginTime + "-" + storeInfo.storeDoBusinessEndTime);
        descriptionText.setText(storeInfo.storeExplain);

        if (activity != null) {
            activity.showStoreInfo(storeInfo);
        }
    }

    private void bindEvents() {
        picAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                // The gallery receives the whole pics list and the tapped index under the same
                // keys the review pictures use.
                bundle.putParcelableArrayList("list_entity", pics);
                bundle.putInt("position", position);
                StoreInfoFragment.this.navigateWithBundle(GalleryActivity.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        copyText.setOnClickListener(clickListener);
        callText.setOnClickListener(clickListener);
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.tv_copy:
                    // Builds a geo URI from the coordinates, e.g. latitude 31.2 and longitude
                    // 121.5 give "geo:31.2,121.5"; storeInfo must already be loaded.
                    Uri uri = Uri.parse("geo:" + storeInfo.latitude + "," + storeInfo.longitude);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // resolveActivity returns null when no installed app handles the intent; a
                    // toast is shown instead of calling startActivity, which would throw
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                        Toast.makeText(getActivity(), "请先安装第三方导航软件", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_store_call:
                    // Dials whatever callText shows, which is storePhone after a load.
                    CommonUtils.dialPhone(getActivity(), callText.getText().toString());
                    break;
            }
        }
    };

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_store);

        // Horizontal and not reversed, so the carousel pictures scroll sideways in order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        picAdapter = new BaseRecyclerAdapter<ImgBean>(getContext(), R.layout.store_item_pics, pics) {
            @Override
            protected void convert(ViewHolder holder, ImgBean bean, int position) {
                if (bean != null) {
                    RoundedImageView imgPic = holder.getView(R.id.img_pic);
                    ImageLoader.loadImage(bean.uploadUrl, imgPic);
                }
            }
        };
        recyclerView.setAdapter(picAdapter);

        locationText = (TextView) view.findViewById(R.id.tv_store_location);
        copyText = (TextView) view.findViewById(R.id.tv_copy);
        callText = (TextViewPlus) view.findViewById(R.id.tv_store_call);
        callText.setDrawableLeft(R.drawable.store_call);
        deliveryServiceText = (TextViewPlus) view.findViewById(R.id.tv_delivery_service);
        deliveryServiceText.setDrawableLeft(R.drawable.store_delivery);
        deliveryText = (TextView) view.findViewById(R.id.tv_delivery);
        openTimeText = (TextViewPlus) view.findViewById(R.id.tv_open_time);
        openTimeText.setDrawableLeft(R.drawable.store_open_time);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        descriptionText = (TextView) view.findViewById(R.id.tv_store_description);
    }

    @Override
    public void onResume() {
        super.onResume();
        // needLoad is cleared before the request so later resumes do not fetch again; a failed
        // load is retried through the LoadingView, or on resume after the view is rebuilt, since
        // onCreateView sets needLoad again.
        if (needLoad) {
            needLoad = false;
            loadStoreInfo();
        }
    }
}
