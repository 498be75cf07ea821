/*
 * Shows one type of message in a list that refreshes on a downward swipe and loads more items at
 * the bottom, with the title and type taken from the intent extras. The first page is fetched when
 * the activity first resumes. Every fetch goes through loadMessages: a cursor of 0 replaces the
 * list, and any other cursor appends the next page. Each later page is requested by the createTime
 * of the last item shown. After a first page loads, the newest message and the unread count are
 * posted on the default EventBus. The refresh spinner and the adapter's loading flag are both
 * reset in the request callbacks.
 */
package com.elritix.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jpush.entity.MessageEntity;
import com.elritix.mine.entity.MessageBean;
import com.elritix.mine.entity.MessageData;
import com.elritix.util.DateUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 按类型展示的消息列表页
 */
public class MessageMerListActivity extends BaseActivity {

    private View backButton;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<MessageBean> adapter;
    private ArrayList<MessageBean> messages = new ArrayList<>();
    private String title;
    private String type;
    /**
     * Set at the end of onCreate and cleared in onResume, so the first page is fetched once, on
     * the first resume only; later resumes do not reload.
     */
    private boolean pendingInitialLoad;
    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    /**
     * A cursor of 0 means the first page; otherwise it is the createTime of the last item already
     * shown. On failure, a toast shows either the server message or the result string.
     */
    private void loadMessages(long cursor) {
        MineApi.listMessageInfo(cursor, type, new ApiCallback() {
            @Override
            public void onNetworkError() {
                adapter.setLoading(false);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResult(boolean success, int errCode, Object result) {
                // Once the activity is finishing, all view updates are skipped, including clearing
                // the loading flag.
                if (isFinishing()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    if (errCode == 0) {
                        MessageData data = (MessageData) jsonInfo.getData();

                        // A fresh first page drops the old items and turns load-more back on,
                        // since an earlier short page may have turned it off.
                        if (cursor == 0) {
                            messages.clear();
                            adapter.setLoadMoreEnabled(true);
                        }

                        if (data != null && data.messageInfoList != null) {
                            messages.addAll(data.messageInfoList);
                        }
                        adapter.notifyDataSetChanged();

                        // A page with fewer than 20 items, such as 12, or a missing list is taken
                        // as the last page, so load-more stays off until the next refresh.
                        if (data == null || data.messageInfoList == null || data.messageInfoList.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                        // Only a first-page load posts an event. It carries the newest item's
                        // content, type and createTime together with the server's unread count.
                        if (cursor == 0 && messages.size() > 0) {
                            MessageBean item = messages.get(0);
                            if (item != null) {
                                MessageEntity messageEntity = new MessageEntity("1",
                                        item.messageContent, item.messageType, 0, 2, item.createTime,
                                        data.unreadMsgCount);
                                EventBus.getDefault().post(messageEntity);
                            }
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
                adapter.setLoading(false);
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // If the list is empty or its last item is null, the cursor stays 0, and the first
                // page is loaded again instead of being appended.
                MessageBean lastItem;
                long cursor = 0;
                if (messages.size() > 0) {
                    lastItem = messages.get(messages.size() - 1);
                    if (lastItem != null) {
                        cursor = lastItem.createTime;
                    }
                }
                loadMessages(cursor);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a load is already running, the pull is dropped rather than sending a second
                // request. Otherwise the adapter is marked as loading before the first page is
                // requested.
                if (adapter.isLoading()) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    adapter.setLoadingFlag(true);
                    loadMessages(0);
                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.mine_activity_msg_list);
        backButton = findViewById(R.id.iv_back);

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner is shown from the start to cover the first fetch, which begins in onResume.
        swipeRefresh.setRefreshing(true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoadMoreAdapter<MessageBean>(this, recyclerView, R.layout.mine_item_message_list,
                messages) {
            @Override
            protected void convert(ViewHolder holder, MessageBean msg, int position) {
                // Null items get no text set, so the row keeps whatever its views already held.
                if (msg != null) {
                    holder.setText(R.id.tv_message_content, msg.messageContent);
                    holder.setText(R.id.tv_message_time, DateUtils.formatRelativeDate(msg.createTime));
                }
            }
        };
        adapter.setEmptyView("暂未收到消息", R.drawable.empty_message);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Without extras, title and type stay null, and type is passed to the API
                // unchanged.
                title = bundle.getString("name");
                type = bundle.getString("type");
            }
        }
        initViews();
        bindListeners();
        pendingInitialLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingInitialLoad) {
            pendingInitialLoad = false;
            loadMessages(0);
        }
    }
}
