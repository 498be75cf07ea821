/*
 * Shows a paged list of wallet income entries for one of three categories, chosen by the "type"
 * extra (default 1), which also sets the title. The first page is requested on the first resume.
 * Pull-to-refresh reloads page 1 unless a load is already running, and the adapter's load-more
 * callback asks for currentPage+1. Page 1 replaces the items and later pages append to them.
 * Load-more switches off when a page is null or has fewer than 20 rows.
 */
package com.elritix.tixian;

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
import com.elritix.api.TixianApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.tixian.entity.TidianBean;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/** 提点列表 */
public class TiDianListActivity extends BaseActivity {

  private View backButton;
  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private ArrayList<TidianBean> items = new ArrayList<>();
  private LoadMoreAdapter<TidianBean> adapter;

  /**
   * This must be read from the intent before initViews runs, because the title is chosen from it.
   */
  private int type = 1;         // 1-属地管理费 2-推广奖励 3-推荐奖励
  /**
   * Updated only on a successful response, so a failed load-more asks for the same page again next
   * time.
   */
  private int currentPage;
  private boolean needLoad;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        // A bundle without the key falls back to 1, giving the "属地管理费" list.
        type = bundle.getInt("type", 1);
      }
    }
    initViews();
    bindListeners();
    needLoad = true;
  }

  @Override protected void onResume() {
    super.onResume();
    if (needLoad) {
      needLoad = false;
      loadPage(1);
    }
  }

  private void loadPage(final int page) {
    TixianApi.walletList(page, type, new ApiCallback() {
      @Override public void onNetworkError() {
        // A network error only stops both indicators; the list and currentPage stay as they were.
        refreshLayout.setRefreshing(false);
        adapter.setLoading(false);
      }

      @Override public void onResult(boolean success, int errorCode, Object resultObj) {
        if (isFinishing()) return;
        refreshLayout.setRefreshing(false);
        if (success) {
          JsonInfo jsonInfo = (JsonInfo) resultObj;
          if (errorCode == 0) {
            ArrayList<TidianBean> beans = (ArrayList<TidianBean>) jsonInfo.getData();
            currentPage = page;
            // Load-more is re-enabled here because a refresh can follow a list that had already
            // reached its end.
            if (page == 1) {
              items.clear();
              adapter.setLoadMoreEnabled(true);
            }
            if (beans != null) items.addAll(beans);
            adapter.notifyDataSetChanged();

            // With a page size of 20, a page of 20 rows keeps load-more on and a page of 13 rows
            // or null turns it off; a full final page therefore costs one more request that
            // returns short.
            if (beans == null || beans.size() < 20) {
              adapter.setLoadMoreEnabled(false);
            }
          } else {
            ToastUtil.showToast(jsonInfo.getMsg());
          }
        } else {
          ToastUtil.showToast((String)resultObj);
        }
        // Cleared after every non-network outcome, including error codes, so the next scroll or
        // refresh can start a request.
        adapter.setLoading(false);
      }
    });
  }

  private void initViews() {
    setContentView(R.layout.common_activity_list);

    backButton = findViewById(R.id.iv_back);
    TextView textView = (TextView) findViewById(R.id.tv_title);
    // Types 2 and 3 get their own titles; every other value, including 1, shows the default.
    textView.setText(type == 2 ? "推广奖励" : type == 3 ? "推荐奖励" : "属地管理费");

    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
    // The spinner shows at once and is turned off by the first response, since the first load
    // starts from onResume rather than from a pull.
    refreshLayout.setRefreshing(true);
    recyclerView = (RecyclerView) findViewById(R.id.rv_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new LoadMoreAdapter<TidianBean>(this, recyclerView, R.layout.tixian_item_tidian, items) {
      @Override protected void convert(ViewHolder holder, TidianBean bean, int position) {
        if (bean != null) {
          RoundedImageView coverView = (RoundedImageView) holder.getView(R.id.iv_user_cover);
          ImageLoader.loadImage(bean.userPortrait, coverView);
          holder.setText(R.id.tv_user_name, bean.userName);
          holder.setText(R.id.tv_money, "¥"+NumberFormatUtils.formatPrice(bean.accountTotal));
        }
      }
    };
    adapter.setEmptyText("暂无提现记录");
    recyclerView.setAdapter(adapter);
  }

  private void bindListeners() {
    backButton.setOnClickListener(clickListener);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // If a load-more is already running, the pull spinner is cancelled instead of starting an
        // overlapping request.
        if (adapter.isLoading()) {
          refreshLayout.setRefreshing(false);
        } else {
          // Sets the flag that isLoading checks, so it blocks a second request until loadPage's
          // callback clears it.
          adapter.setLoadingFlag(true);
          loadPage(1);
        }
      }
    });
    adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
      @Override public void onLoadMore() {
        // Builds on the last page that loaded successfully, e.g. after pages 1 and 2 it requests
        // page 3.
        loadPage(currentPage+1);
      }
    });
  }

  private ViewClickListener clickListener = new ViewClickListener() {
    @Override public void onViewClicked(View v) {
      if (v.getId() == R.id.iv_back) {
        finish();
      }
    }
  };
}
