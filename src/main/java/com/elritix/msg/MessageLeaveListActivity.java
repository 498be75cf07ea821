/*
 * Pages through leave messages with a cursor: each request passes a createTime, 0 for the first
 * page and otherwise the createTime of the last row already loaded. The first onResume, and every
 * swipe refresh made while no load is running, fetches page 0, which clears leaves and turns
 * load-more back on; scrolling to the end fetches the next page. A page of fewer than 20 rows
 * turns load-more off. The title and unread count come from the launching intent, and the first
 * page loaded with a nonzero count posts the server's unread total on EventBus once. Tapping a row
 * opens HuanhuoDetailActivity with its publishInfoId.
 */
package com.elritix.msg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.huanhuo.HuanhuoDetailActivity;
import com.elritix.jpush.entity.MessageEntity;
import com.elritix.mine.entity.HomeMsgData;
import com.elritix.mine.entity.HomeMsgLeave;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MessageLeaveListActivity extends BaseActivity {

    private View backButton;
    /**
     * Read from the intent extras before initViews puts it in the title bar; it stays null when
     * there are no extras.
     */
    private String title;
    /**
     * Unread count passed in by the caller; it only acts as a flag to post the updated total once,
     * and is zeroed after posting.
     */
    private int unreadCount;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<HomeMsgLeave> leaveAdapter;
    /**
     * Rows in load order; the last element supplies the cursor for the next page.
     */
    private ArrayList<HomeMsgLeave> leaves = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                unreadCount = bundle.getInt("number");
                title = bundle.getString("name");
            }
        }

        // Must run after the extras are read, because initViews sets the title text from title.
        initViews();
        setListeners();
        pendingLoad = true;
    }

    // Set in onCreate so the list is loaded only on the first onResume
    private boolean pendingLoad;

    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            // 0 is the first-page cursor, and it also makes onResult clear the list.
            loadLeaves(0);
        }
    }

    /**
     * createTime is both the request cursor and the marker for a fresh load: 0 replaces the list,
     * and any other value appends to it.
     */
    private void loadLeaves(long createTime) {
        StoreApi.getPublishLeaveMessageInfo(createTime, new ApiCallback() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public void onResult(boolean success, int code, Object data) {
                // Ignore responses that arrive while the activity is finishing.
                if (isFinishing()) return;

                refreshLayout.setRefreshing(false);

                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        HomeMsgData listData = (HomeMsgData) jsonInfo.getData();
                        // A fresh load drops the old rows and turns load-more back on, since an
                        // earlier short page may have switched it off.
                        if(createTime == 0){
                            leaves.clear();
                            leaveAdapter.setLoadMoreEnabled(true);
                        }
                        if(listData != null && listData.sysAppPublishLeaveInfos != null){
                            leaves.addAll(listData.sysAppPublishLeaveInfos);
                        }
                        leaveAdapter.notifyDataSetChanged();

                        // Fewer than a full page of 20 means there is nothing more to load
                        if(listData == null || listData.sysAppPublishLeaveInfos == null || listData.sysAppPublishLeaveInfos.size() < 20){
                            // For example, a full page of exactly 20 leaves load-more on; if
                            // nothing follows, the next request returns an empty page and switches
                            // it off.
                            leaveAdapter.setLoadMoreEnabled(false);
                        }
                        // Runs only after a fresh load while a caller-supplied count remains;
                        // unreadCount is zeroed first so later refreshes do not post again. The
                        // posted total is the server's unreadMsgCount, not a local sum.
                        if(createTime == 0 && unreadCount != 0 && listData != null){
                            unreadCount = 0;
                            MessageEntity messageEntity = new MessageEntity();
                            messageEntity.contentType = "2";
                            messageEntity.isPopUp = 2;
                            messageEntity.allMsgCount = listData.unreadMsgCount;
                            EventBus.getDefault().post(messageEntity);
                        }
                    } else {
                        // Non-zero code: show the server's message and keep the current rows.
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
                // Release the load-more lock on every onResult outcome so that scrolling can
                // request again.
                leaveAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // A network error releases both the load-more lock and the spinner and leaves the
                // rows untouched.
                leaveAdapter.setLoading(false);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setListeners() {
        backButton.setOnClickListener(backClickListener);

        leaveAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The cursor stays 0 when the list is empty or the last row is null, which turns
                // this request into a full reload.
                long createTime = 0;
                if(leaves.size() > 0){
                    // For example, with rows at createTime 900, 850 and 800, the next request
                    // passes 800, the last row's value.
                    HomeMsgLeave leave = leaves.get(leaves.size()-1);
                    if(leave!=null){
                        createTime = leave.createTime;
                    }
                }
                loadLeaves(createTime);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skip the refresh while a request is in flight, so that two responses do not both
                // write into leaves.
                if (leaveAdapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                // Flag the adapter as loading for this refresh; both callbacks call
                // setLoading(false) when it ends.
                leaveAdapter.setLoadingFlag(true);
                loadLeaves(0);
            }
        });


        leaveAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes leaves directly.
                HomeMsgLeave leave = leaves.get(position);
                if(leave!=null){
                    Bundle bundle = new Bundle();
                    // Only the publishInfoId is passed, under the key "id".
                    bundle.putString("id",leave.publishInfoId);
                    navigateWithBundle(HuanhuoDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }


    private void initViews() {
        setContentView(R.layout.mine_activity_msg_list);

        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        refreshLayout = findViewById(R.id.swipe_layout);
        refreshLayout.setRefreshing(true);

        recyclerView = findViewById(R.id.rv_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Binds rows from leaves, each showing the sender, the message and an optional product
        // image.
        leaveAdapter = new LoadMoreAdapter<HomeMsgLeave>(this, recyclerView, R.layout.mine_item_message_leave_list, leaves) {
            @Override
            protected void convert(ViewHolder holder, HomeMsgLeave data, int position) {
                if (data != null) {
                    RoundedImageView userCover = (RoundedImageView) holder.getView(R.id.iv_user_cover);
                    ImageLoader.loadImage(data.userPortrait, userCover);
                    // userName is joined as it is, so a null name appears as the text "null".
                    holder.setText(R.id.tv_message_user, data.userName + " 给你留言");
                    holder.setText(R.id.tv_message_content, data.messageContent);

                    // Cast to RoundedImageView but held as an ImageView, since only visibility and
                    // image loading are used.
                    ImageView goodImage = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    // Hide the product image when productImg is null or empty; rows are recycled,
                    // so the else branch must set VISIBLE again.
                    if (TextUtils.isEmpty(data.productImg)) {
                        goodImage.setVisibility(View.GONE);
                    } else {
                        goodImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(data.productImg, goodImage);
                    }
                }
            }
        };
        recyclerView.setAdapter(leaveAdapter);
    }
}
