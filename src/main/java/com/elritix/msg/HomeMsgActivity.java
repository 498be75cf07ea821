/*
 * Shows the message centre, with one row per message category loaded from
 * StoreApi.getSysMessageCenter. onCreate builds the views and listeners and sets pendingLoad, so
 * the first onResume fetches the list; after that, only swipe-to-refresh reloads it. Each
 * successful load replaces messageTypes, sums every category's unread count and posts the total on
 * EventBus as a MessageEntity. Tapping a row clears its unread count locally and opens the
 * system-message list or the leave-message list, passing the old count and the category name.
 */
package com.elritix.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jpush.entity.MessageEntity;
import com.elritix.mine.entity.MessageType;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class HomeMsgActivity extends BaseActivity {
    private View backButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<MessageType> adapter;
    /**
     * Given to the adapter in initViews and afterwards changed only through clear and addAll,
     * never reassigned; item clicks index into it by adapter position.
     */
    private ArrayList<MessageType> messageTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        setListeners();
        // The fetch itself waits for onResume; initViews has already started the refresh spinner.
        pendingLoad = true;
    }

    // Set in onCreate so the list is loaded only on the first onResume
    private boolean pendingLoad;

    ViewClickListener backClickListener = new ViewClickListener() {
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
        // Cleared before loading, so coming back from a child screen does not reload, and rows
        // keep their locally zeroed unread counts until the user pulls to refresh.
        if (pendingLoad) {
            pendingLoad = false;
            loadMessageTypes();
        }
    }

    private void loadMessageTypes() {
        StoreApi.getSysMessageCenter(new ApiCallback() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public void onResult(boolean success, int code, Object data) {
                // Skip all UI work if the response arrives after the activity has started
                // finishing.
                if (isFinishing()) return;

                // Stop the spinner for every outcome before branching, including failures.
                refreshLayout.setRefreshing(false);
                if (success) {
                    // When success is true, data is a JsonInfo envelope; otherwise it is an error
                    // message string, as the outer else branch shows.
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        // Unchecked cast to a MessageType list; a null list leaves the screen
                        // empty.
                        ArrayList<MessageType> listData = (ArrayList<MessageType>) jsonInfo.getData();

                        // Clear first so that a refresh replaces the rows instead of appending to
                        // them; a null payload still empties the list.
                        messageTypes.clear();
                        if(listData != null){
                            messageTypes.addAll(listData);
                        }
                        adapter.notifyDataSetChanged();

                        // No event is posted for an empty list, so listeners keep whatever total
                        // they last received.
                        if(messageTypes.size() > 0){
                            int allMsgCount = 0;
                            // Sum over all categories, skipping null entries; for example, counts
                            // 3, 0 and 5 give allMsgCount 8.
                            for(int i=0; i<messageTypes.size(); i++){
                                MessageType messageType = messageTypes.get(i);
                                if(messageType!=null){
                                    allMsgCount += messageType.unreadMsgCount;
                                }
                            }
                            // Broadcast the total with contentType "2" and isPopUp 2, the same
                            // values that MessageLeaveListActivity posts.
                            MessageEntity messageEntity = new MessageEntity();
                            messageEntity.contentType = "2";
                            messageEntity.allMsgCount = allMsgCount;
                            messageEntity.isPopUp = 2;
                            EventBus.getDefault().post(messageEntity);
                        }
                    } else {
                        // Non-zero code: show the server's message and keep the current rows.
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }

            @Override
            public void onNetworkError() {
                // Only the spinner is stopped; the existing rows stay as they were.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setListeners() {
        backButton.setOnClickListener(backClickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessageTypes();
            }
        });

        adapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // position indexes the same messageTypes list that the rows were bound from.
                MessageType messageType = messageTypes.get(position);
                if(messageType!=null){
                    // Keep the count before zeroing it so the child screen still receives it; the
                    // unread dot disappears at once, with no server round trip.
                    int unreadMsgCount = messageType.unreadMsgCount;
                    messageType.unreadMsgCount = 0;
                    adapter.notifyItemChanged(position);

                    // Only types "1" and "2" navigate; any other value just clears the dot.
                    switch (messageType.messageType) {
                        case "1":
                            Bundle bundle = new Bundle();
                            bundle.putInt("number", unreadMsgCount);
                            bundle.putString("name" , messageType.messageTypeName);
                            navigateWithBundle(MessageSysListActivity.class, bundle);
                            break;
                        case "2":
                            Bundle bundle2 = new Bundle();
                            // MessageLeaveListActivity reads the "number" and "name" extras in its
                            // onCreate.
                            bundle2.putInt("number", unreadMsgCount);
                            bundle2.putString("name" , messageType.messageTypeName);
                            navigateWithBundle(MessageLeaveListActivity.class, bundle2);
                            break;
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.msg_activity_home);

        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("消息");
        refreshLayout = findViewById(R.id.swipe_layout);
        // Start with the spinner showing, since the first onResume fetches right away.
        refreshLayout.setRefreshing(true);

        recyclerView = findViewById(R.id.rv_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<MessageType>(this, R.layout.mine_item_message_centre, messageTypes) {
            @Override
            protected void convert(ViewHolder holder, MessageType data, int position) {
                if (data != null) {
                    ImageView typeIcon = (ImageView) holder.getView(R.id.iv_message_type);
                    // remark is passed to ImageLoader as the source for the row's icon.
                    ImageLoader.loadImage(data.remark, typeIcon);
                    holder.setText(R.id.tv_message_type, data.messageTypeName);
                    // The dot shows for any positive count, so the zeroing in the click handler
                    // hides it on notifyItemChanged.
                    holder.setVisible(R.id.iv_unread, data.unreadMsgCount > 0);

                    TextView timeContent = (TextView) holder.getView(R.id.tv_message_time);
                    // A createTime of 0 marks a category with no messages: show the placeholder
                    // text and hide the time. Both branches set visibility because rows are
                    // recycled.
                    if(data.createTime == 0){
                        holder.setText(R.id.tv_message_content, "暂无消息");
                        timeContent.setVisibility(View.GONE);
                    } else {
                        timeContent.setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_message_content, data.messageContent);
                        timeContent.setText(DateUtils.formatRelativeDate(data.createTime));
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }
}
