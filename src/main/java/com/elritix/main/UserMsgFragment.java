package com.elritix.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog2.LoadingOverlay;

import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.jpush.entity.MessageEntity;
import com.elritix.mine.entity.MessageType;
import com.elritix.msg.MessageMerListActivity;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import java.util.ArrayList;

/**
 * Lists message categories with their unread state. Tapping a row opens that category's message
 * list. The list loads on the first resume after the view is created, and again on pull-to-refresh
 * or retry.
 */
public class UserMsgFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private ArrayList<MessageType> messageTypes = new ArrayList<>();

    private boolean needsRefresh;
    private LoadingOverlay statusHelper;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<MessageType> messageAdapter;

    /**
     * Replaces the whole category list with the server result. It then pushes the summed unread
     * count to the host activity's badge.
     */
    private void loadMessageTypes() {
        MineApi.getMessageCenter(new ApiCallback() {

            @Override
            public void onResult(boolean isSuccess, int errcode, Object result) {

                // The reply can arrive after the screen has closed. In that case the views and
                // host are no longer in use, so nothing is touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (isSuccess) {
                    JsonInfo info = (JsonInfo) result;
                    if (errcode == 0) {
                        // If data is null, the list is cleared and left empty rather than keeping
                        // old rows.
                        ArrayList<MessageType> data = (ArrayList<MessageType>) info.getData();

                        statusHelper.showContent();
                        messageTypes.clear();
                        if (data != null) {
                            messageTypes.addAll(data);
                        }
                        messageAdapter.notifyDataSetChanged();

                        // The badge is only updated when at least one category came back, so an
                        // empty result keeps the previous badge. Example: counts 2, a null entry
                        // and 3 give a badge of 5.
                        if (messageTypes.size() > 0) {
                            int count = 0;
                            for (int i = 0; i < messageTypes.size(); i++) {
                                MessageType type = messageTypes.get(i);

                                if (type != null) {
                                    count += type.unreadMsgCount;
                                }
                            }
                            // The host must be UserMainActivity; any other host throws
                            // ClassCastException here.
                            if (getActivity() != null)
                                ((UserMainActivity) getActivity()).updateUnreadBadge(count);
                        }
                    } else {
                        statusHelper.showError();
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    statusHelper.showError();

                    ToastUtil.showToast((String) result);
                }
            }

            @Override
            public void onNetworkError() {
                statusHelper.showError();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void bindListeners() {

        messageAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // position indexes messageTypes directly, which works because the adapter was
                // built over this same list.
                MessageType type = messageTypes.get(position);

                if (type != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type.messageType);
                    bundle.putString("name", type.messageTypeName);
                    navigateWithBundle(MessageMerListActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadMessageTypes();
            }
        });
    }

    /**
     * The adapter shares the messageTypes list, so refills go through clear/addAll followed by
     * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    private void initViews(View view) {
        recyclerView = ((RecyclerView) view.findViewById(R.id.rv_message_type));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageAdapter = new BaseRecyclerAdapter<MessageType>(getActivity(), R.layout.mine_item_message_centre, messageTypes) {
            @Override
            protected void convert(ViewHolder holder, MessageType s, int position) {
                if (s != null) {
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_message_type);

                    ImageLoader.loadImage(s.remark, imageView);
                    holder.setText(R.id.tv_message_type, s.messageTypeName);

                    holder.setVisible(R.id.iv_unread, s.unreadMsgCount > 0);

                    TextView timeView = (TextView) holder.getView(R.id.tv_message_time);

                    // A createTime of 0 means the category has no message yet. Both branches set
                    // the time view's visibility because row holders are recycled.
                    if (s.createTime == 0) {
                        holder.setText(R.id.tv_message_content, "暂无消息");
                        timeView.setVisibility(View.GONE);
                    } else {
                        timeView.setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_message_content, s.messageContent);
                        timeView.setText(DateUtils.formatRelativeDate(s.createTime));
                    }
                }
            }
        };
        recyclerView.setAdapter(messageAdapter);

        // refreshLayout is assigned here, so bindListeners must run after initViews.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
    }

    /**
     * 收到新的消息，更新对应的消息类型并刷新列表
     *
     * @param entity 消息
     */
    public void updateMessageType(MessageEntity entity) {
        // Before onCreateView runs, the adapter does not exist yet, so pushes arriving that early
        // are dropped.
        View root = getView();

        if (root == null) {
            return;
        }

        for (int i = 0; i < messageTypes.size(); i++) {
            MessageType mt = messageTypes.get(i);

            // Only the first category with the same messageType is updated. An unknown type adds
            // no row. The badge is not recalculated here.
            if (mt.messageType.equals(entity.messageType)) {
                mt.unreadMsgCount = entity.unreadMsgCount;
                mt.messageContent = entity.messageContent;
                mt.createTime = entity.createTime;

                break;
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // No parent is given; the overlay container returned below is what gets attached.
        View root = inflater.inflate(R.layout.main_fragment_user_msg, null);

        statusHelper = new LoadingOverlay(getContext(), root, new LoadingOverlay.RetryCallback() {

            @Override
            public void onRetry() {
                loadMessageTypes();
            }
        });
        initViews(root);
        bindListeners();

        // Causes the next onResume to load. Because it is set on every onCreateView, the list also
        // reloads when the view is recreated.
        needsRefresh = true;
        return statusHelper.getContainer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first so later resumes do not reload.
        if (needsRefresh) {
            needsRefresh = false;
            loadMessageTypes();
        }
    }
}
