/*
 * Shows help-centre questions grouped by type as an accordion: each type row can expand to show
 * its questions, and at most one row is open at a time. loadProblemTypes fetches every type in one
 * request and replaces problemTypes, which the recycler adapter renders; there is no paging. Each
 * row builds its own inner list adapter from that type's questions, and tapping a question opens
 * its answer in the common web screen. The first load runs from onResume through needsReload, and
 * pull-to-refresh repeats it.
 */
package com.elritix.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.ProblemBean;
import com.elritix.mine.entity.ProblemType;
import com.elritix.util.ToastUtil;
import com.elritix.widget.NoScrollListView;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class HelpCentreActivity extends BaseActivity {

    private SwipeRefreshLayout swipeLayout;

    private RecyclerView recyclerView;

    private View backButton;

    private BaseRecyclerAdapter<ProblemType> typeAdapter;

    private ArrayList<ProblemType> problemTypes = new ArrayList<>();

    /**
     * Adapter position of the single expanded type row, or -1 when every row is collapsed; each
     * bind compares its own position with it.
     */
    private int expandedPosition = -1;
    private boolean needsReload;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    private void initViews() {
        setContentView(R.layout.mine_activity_help_centre_layout);
        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("帮助中心");
        swipeLayout = findViewById(R.id.swipe_layout);
        swipeLayout.setRefreshing(true);
        recyclerView = findViewById(R.id.rv_problem);
        typeAdapter = new BaseRecyclerAdapter<ProblemType>(this, R.layout.mine_item_help_centre_list, problemTypes) {

            @Override
            protected void convert(ViewHolder holder, ProblemType problemType, int position) {
                if (problemType != null) {
                    TextView typeName = (TextViewPlus) holder.getView(R.id.tv_type_name);
                    typeName.setText(problemType.questionsTypeName);
                    NoScrollListView priceList = (NoScrollListView) holder.getView(R.id.list_problem);
                    // Only the row whose position equals expandedPosition shows its divider,
                    // selected title and question list; every other row hides them, which also
                    // resets recycled holders.
                    if (expandedPosition == position) {
                        holder.setVisible(R.id.divider_two, true);
                        typeName.setSelected(true);
                        priceList.setVisibility(View.VISIBLE);
                    } else {
                        holder.setVisible(R.id.divider_two, false);
                        typeName.setSelected(false);
                        priceList.setVisibility(View.GONE);
                    }
                    // The position is stored on the title so the click listener knows which row
                    // was tapped.
                    typeName.setTag(position);
                    typeName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int p = (int) view.getTag();
                            // Tapping the open row collapses it, and tapping another row moves the
                            // expansion there: with 2 open, tapping 5 gives 5, and tapping 5 again
                            // gives -1. A full notify rebinds every row so the previously open one
                            // closes.
                            if (expandedPosition == p) {
                                expandedPosition = -1;
                            } else {
                                expandedPosition = p;
                            }
                            typeAdapter.notifyDataSetChanged();
                        }
                    });
                    // A new list is built on each bind so the click listener below indexes exactly
                    // what the inner adapter shows; a null frequentlyEntityList gives an empty
                    // list.
                    final ArrayList<ProblemBean> beans = new ArrayList<ProblemBean>();
                    ArrayList<ProblemBean> frequentlyEntityList = problemType.frequentlyEntityList;
                    if (frequentlyEntityList != null) {
                        beans.addAll(frequentlyEntityList);
                    }
                    priceList.setAdapter(new CommonAdapter<ProblemBean>(HelpCentreActivity.this,
                            R.layout.mine_item_problem_layout, beans) {
                        @Override
                        protected void convert(CommonViewHolder viewHolder, ProblemBean bean, int position) {
                            if (bean != null) {
                                viewHolder.setText(R.id.tv_problem, bean.questionsTitle);
                            }
                        }
                    });
                    priceList.setOnItemClickListener(new app.listeners.ItemClickListener() {
                        @Override
                        public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                            ProblemBean bean = beans.get(position);
                            if (bean != null) {
                                Bundle bundle = new Bundle();
                                // answerContent is passed as the page to load, under "web_url",
                                // together with a fixed title.
                                bundle.putString("web_url", bean.answerContent);
                                bundle.putString("name", "问题详情");
                                navigateWithBundle(CommonWebActivity.class, bundle);
                            }
                        }
                    });
                }
            }
        };
        recyclerView.setAdapter(typeAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the whole list from the start.
                loadProblemTypes();
            }
        });
    }

    /**
     * Fetches all problem types. On code 0 the list is replaced in full, and a null payload leaves
     * it empty. A failure keeps the old list and shows either the message from the response or the
     * error string.
     */
    private void loadProblemTypes() {
        MineApi.listHelpCenter(new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network error only stops the spinner; the list stays as it was.
                swipeLayout.setRefreshing(false);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(boolean success, int rawCode, Object rawResult) {
                if (isFinishing()) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                if (success) {
                    JsonInfo result = (JsonInfo) rawResult;
                    if (rawCode == 0) {
                        ArrayList<ProblemType> list = (ArrayList<ProblemType>) result.getData();
                        problemTypes.clear();
                        if (list != null) {
                            problemTypes.addAll(list);
                        }
                        typeAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) rawResult);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the views are built; onResume clears it, so the first fetch happens only
        // once.
        needsReload = true;
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            loadProblemTypes();
        }
    }
}
