/*
 * Shows one leave message, passed in as the Parcelable extra "entity", above a paged list of its
 * replies, and lets the user post a reply to the message or to any listed reply. onCreate reads
 * the entity, builds views and listeners, then sets needsLoad so the first onResume fetches the
 * first page. loadReplies pages by a time cursor: 0 replaces the list, and any other value appends
 * the batch fetched with the last loaded reply's leaveTime. replyLeaveId and replyLeaveName hold
 * the current reply target, and submitReply sends to it. After a successful post, replied makes
 * the back action return RESULT_OK.
 */
package com.elritix.huanhuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ExchangeApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.huanhuo.entity.HuanhuoLeave;
import com.elritix.huanhuo.entity.HuanhuoLeaveChild;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.SoftKeyboardHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class HuanhuoHuifuListActivity extends BaseActivity {
    /**
     * Header message from the intent. When null, the header stays empty, loadReplies only stops
     * the spinner, and the label click does nothing.
     */
    private HuanhuoLeave leave;
    /**
     * needsLoad is true only from onCreate until the first onResume. replied is set by a
     * successful submitReply and read by onBackPressed.
     */
    private boolean needsLoad, replied;
    /**
     * Target of the next reply. bindLeaveInfo sets it to the header message, and an item tap or a
     * label click overwrites it before the keyboard opens.
     */
    private String replyLeaveId, replyLeaveName;

    private View backButton, leaveLayout;
    private TextView titleView, userNameView, leaveContentView, leaveTimeView, sendView, publisherView, leaveLabelView;
    private EditText leaveEditText;
    private RoundedImageView userCoverView;
    private RecyclerView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is then
     * notified.
     */
    private ArrayList<HuanhuoLeaveChild> childList = new ArrayList<>();
    private LoadMoreAdapter<HuanhuoLeaveChild> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
                leave = bundle.getParcelable("entity");
        }

        initViews();
        initListeners();

        // Set after the views exist so that the fetch starts in onResume; later resumes find it
        // false and skip it.
        needsLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsLoad) {
            // Cleared before loading so that returning to this screen does not fetch again.
            needsLoad = false;
            loadReplies(0);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only if at least one reply was posted on this screen; otherwise the
        // result is left as it was.
        if (replied) setResult(RESULT_OK);

        finish();
    }

    private void initViews() {
        setContentView(R.layout.huanhuo_activity_huifu_list);

        backButton = findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        userCoverView = (RoundedImageView) findViewById(R.id.iv_user_cover);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        leaveContentView = (TextView) findViewById(R.id.tv_leave_content);
        leaveTimeView = (TextView) findViewById(R.id.tv_leave_time);
        publisherView = (TextView) findViewById(R.id.tv_publisher);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner starts on and is turned off by the loadReplies callbacks or by its early
        // return.
        refreshLayout.setRefreshing(true);

        listView = (RecyclerView) findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is bound to listView and childList and raises onLoadMore for further pages.
        adapter = new LoadMoreAdapter<HuanhuoLeaveChild>(this, listView, R.layout.huanhuo_item_leave_child, childList) {
            @Override
            protected void convert(ViewHolder holder, HuanhuoLeaveChild entity, int position) {
                if (entity != null) {
                    RoundedImageView coverView = holder.getView(R.id.iv_user_cover);
                    ImageLoader.loadImage(entity.leaveUserPortrait, coverView);
                    holder.setText(R.id.tv_user_name, entity.leaveName);
                    // The replied-to name is put before the text, e.g. replyName "A" and content
                    // "hi" give "回复@A:hi".
                    holder.setText(R.id.tv_leave_content, "回复@" + entity.replyName + ":" + entity.leaveContent);
                    holder.setText(R.id.tv_leave_time, DateUtils.formatMillis(entity.leaveTime, "yyyy-MM-dd HH:mm"));

                    TextView pubView = holder.getView(R.id.tv_publisher);
                    // The publisher tag is visible only when userType is 2, the same rule as the
                    // header.
                    pubView.setVisibility(entity.userType == 2 ? View.VISIBLE : View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);

        leaveLayout = findViewById(R.id.layout_leave);
        leaveEditText = (EditText) findViewById(R.id.et_leave);
        leaveLabelView = (TextView) findViewById(R.id.tv_leave_label);
        sendView = (TextView) findViewById(R.id.tv_send);

        bindLeaveInfo();
    }

    private void bindLeaveInfo() {
        if (leave != null) {
            // The title is leave.num followed by the label; submitReply increments num and
            // rewrites it.
            titleView.setText(leave.num + "条留言");
            ImageLoader.loadImage(leave.leaveUserPortrait, userCoverView);
            userNameView.setText(leave.leaveName);
            leaveContentView.setText(leave.leaveContent);
            leaveTimeView.setText(DateUtils.formatMillis(leave.leaveTime, "yyyy-MM-dd HH:mm"));
            publisherView.setVisibility(leave.userType == 2 ? View.VISIBLE : View.GONE);

            replyLeaveId = leave.leaveId;
            replyLeaveName = leave.leaveName;
            // The label's hint names the default target, the header message's author.
            leaveLabelView.setHint("回复@" + replyLeaveName);
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the adapter is already loading, the pull only stops the spinner, so two
                // requests don't run together. Otherwise the adapter is marked as loading; the
                // callback clears this with setLoading(false).
                if (adapter.isLoading()) refreshLayout.setRefreshing(false);
                else {
                    adapter.setLoadingFlag(true);
                    loadReplies(0);
                }
            }
        });

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The cursor is the leaveTime of the last loaded reply. With an empty list or a
                // null last item it stays 0, and loadReplies then treats the call as a first page
                // and replaces the list.
                long lastTime = 0;
                if (childList.size() > 0) {
                    HuanhuoLeaveChild leave = childList.get(childList.size() - 1);
                    if (leave != null) lastTime = leave.leaveTime;
                }
                loadReplies(lastTime);
            }
        });
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Tapping a reply makes it the target. Opening the keyboard then fires
                // onKeyboardShown, which shows the input with this name as its hint.
                HuanhuoLeaveChild leave = childList.get(position);
                if (leave != null) {
                    replyLeaveId = leave.leaveId;
                    replyLeaveName = leave.leaveName;
                    KeyboardUtil.showKeyboard(leaveEditText, HuanhuoHuifuListActivity.this);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        leaveLabelView.setOnClickListener(clickListener);
        sendView.setOnClickListener(clickListener);

        // The input bar follows the soft keyboard: it is shown when the keyboard appears and
        // hidden when it goes. Each show clears the text, so typed text does not survive the
        // keyboard closing.
        SoftKeyboardHelper.addKeyboardListener(this, new SoftKeyboardHelper.SoftKeyboardListener() {
            @Override
            public void onKeyboardHidden(int keyboardSize) {
                leaveLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardShown(int keyboardSize) {
                leaveEditText.requestFocus();
                // Clearing the text runs afterTextChanged, which disables send until something is
                // typed.
                leaveEditText.setText("");
                leaveLayout.setVisibility(View.VISIBLE);
                leaveEditText.setHint("回复@" + replyLeaveName);
            }
        });

        leaveEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                // Send is enabled only for non-blank text, e.g. "   " trims to empty and keeps it
                // disabled; submitReply repeats the check.
                sendView.setEnabled(!TextUtils.isEmpty(content));
            }
        });
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            // Routes the back button, the reply label and the send button; other views fall
            // through.
            switch (view.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_leave_label:
                    // The label resets the target to the header message, undoing any earlier item
                    // tap.
                    if (leave != null) {
                        replyLeaveId = leave.leaveId;
                        replyLeaveName = leave.leaveName;
                        KeyboardUtil.showKeyboard(leaveEditText, HuanhuoHuifuListActivity.this);
                    }
                    break;
                case R.id.tv_send:
                    submitReply();
                    break;
            }
        }
    };

    /**
     * Fetches one page of replies for leave.id, using last_time as the paging cursor, where 0
     * means the first page.
     */
    public void loadReplies(final long last_time) {
        if (leave == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        ExchangeApi.getPublishLeaveList(leave.id, last_time, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // On a network error the spinner stops and the loading flag is cleared; the list
                // is kept.
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int resultCode, Object message) {
                // Results that arrive while the activity is finishing are dropped before any view
                // is touched.
                if (isFinishing()) return;

                refreshLayout.setRefreshing(false);

                if (success) {
                    JsonInfo json = (JsonInfo) message;
                    if (resultCode == 0) {
                        ArrayList<HuanhuoLeaveChild> list = (ArrayList<HuanhuoLeaveChild>) json.getData();
                        // On a first page the old list is dropped and load-more is turned back on,
                        // since an earlier short page may have disabled it.
                        if (last_time == 0) {
                            childList.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) childList.addAll(list);

                        adapter.notifyDataSetChanged();

                        // A null batch or one under 20 items ends paging, e.g. 20 items keep
                        // load-more on and 7 turn it off.
                        if (list == null || list.size() < 20)
                            adapter.setLoadMoreEnabled(false);
                    } else ToastUtil.showToast(json.getMsg());
                } else ToastUtil.showToast((String) message);

                // Reached on success and on both failure branches, so a later pull or load-more
                // can start again.
                adapter.setLoading(false);
            }
        });
    }

    /**
     * Posts the typed text as a reply to the current target, with a blocking dialog shown while
     * the call runs.
     */
    private void submitReply() {
        String content = leaveEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) return;

        AppHelper.showDialog(this, R.string.dialog_submiting, false);

        // Sends the message's publishInfoId and id, the current target id and the trimmed text.
        ExchangeApi.writeLeave(leave.publishInfoId, leave.id, replyLeaveId, content, new ApiCallback() {
            @Override
            public void onResult(boolean success, int resultCode, Object message) {
                // The dialog is dismissed before the finishing check, so it is closed even if the
                // activity is leaving.
                AppHelper.dismissDialog();
                if (isFinishing()) return;

                if (success) {
                    JsonInfo json = (JsonInfo) message;
                    if (resultCode == 0) {
                        ToastUtil.showToast("回复成功");
                        KeyboardUtil.hideKeyboard(leaveEditText, HuanhuoHuifuListActivity.this);

                        // After a successful post, the first page is reloaded so the new reply
                        // shows, and the title count is raised locally instead of being fetched.
                        replied = true;
                        loadReplies(0);
                        if (leave != null) {
                            ++leave.num;
                            titleView.setText(leave.num + "条留言");
                        }
                    } else ToastUtil.showToast(json.getMsg());
                } else ToastUtil.showToast((String) message);
            }
        });
    }
}
