/*
 * Picks a category from two lists: parent categories on the left and the children of the selected
 * parent on the right. The "type" extra sets the mode: 0 is filter mode, which adds a "全部"
 * pseudo-parent at index 0 and shows an "all" row that returns a whole parent; any other value
 * hides that row. onCreate builds the views and shows a LoadingView, and the first onResume
 * fetches every category. Tapping a parent runs selectParent, which swaps the child list and
 * scrolls the left list. Tapping a child returns type 2, and tapping the all row returns type 1;
 * each returns an id and a name through setResult and then finishes.
 */
package com.elritix.huanhuo;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ExchangeApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.huanhuo.entity.CategoryChild;
import com.elritix.huanhuo.entity.CategoryParent;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class HuanhuoPinleiActivity extends BaseActivity {
    // type(0:筛选品类,1:选择品类)
    private int pickMode, selectedParentIndex, leftListHeight;
    /**
     * Name returned by the all row. Only filter mode sets it, in loadCategories and selectParent.
     */
    private String selectedName;
    private boolean needsLoad;

    private ImageView backButton;
    private TextViewPlus allCategoryView;
    /**
     * leftList shows the parents; parentList is the right-hand list and shows the children through
     * childAdapter.
     */
    private RecyclerView leftList, parentList;
    private View allLayout;
    private LinearLayoutManager leftLayoutManager;
    private BaseRecyclerAdapter<CategoryParent> parentAdapter;
    private BaseRecyclerAdapter<CategoryChild> childAdapter;
    private LoadingView pageLoader;

    /**
     * Data for the left list. In filter mode, index 0 is the synthetic entry with id -1.
     * selectedParentIndex indexes this list and starts at 0.
     */
    private ArrayList<CategoryParent> parentList2 = new ArrayList<>();
    private ArrayList<CategoryChild> childList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
                pickMode = bundle.getInt("type", 0);
        }

        initViews();
        initListeners();

        // Retry on the loader's error state runs loadCategories again.
        pageLoader = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadCategories();
            }
        });
        // The loader covers the page until a successful load dismisses it, and onDestroy dismisses
        // it too.
        pageLoader.show();

        needsLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsLoad) {
            needsLoad = false;
            loadCategories();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pageLoader != null)
            pageLoader.dismiss();
    }

    private void initViews() {
        setContentView(R.layout.huanhuo_activity_pinlei_layout);

        backButton = (ImageView) findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        allLayout = findViewById(R.id.layout_all);
        allCategoryView = (TextViewPlus) findViewById(R.id.tv_category_all);

        // Mode 0 uses the close icon and shows the all row; every other mode uses the back icon
        // and hides it.
        if (pickMode == 0) {
            titleView.setText("筛选品类");
            backButton.setImageResource(R.drawable.ic_page_close);
            allLayout.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("选择品类");
            backButton.setImageResource(R.drawable.ic_back);
            allLayout.setVisibility(View.GONE);
        }

        leftList = (RecyclerView) findViewById(R.id.rv_left);
        leftLayoutManager = new LinearLayoutManager(this);
        leftList.setLayoutManager(leftLayoutManager);
        parentAdapter = new BaseRecyclerAdapter<CategoryParent>(this, R.layout.huanhuo_item_category, parentList2) {
            @Override
            protected void convert(ViewHolder holder, CategoryParent entity, final int position) {
                if (entity != null) {
                    View view = holder.getView(R.id.layout_out);
                    TextView typeView = holder.getView(R.id.tv_type_name);
                    typeView.setText(entity.ctyName);
                    // Only the row at selectedParentIndex is drawn selected; selectParent
                    // refreshes both the old and the new row to keep it that way.
                    view.setSelected(selectedParentIndex == position);
                }
            }
        };
        leftList.setAdapter(parentAdapter);

        parentList = (RecyclerView) findViewById(R.id.rv_right);
        parentList.setLayoutManager(new LinearLayoutManager(this));
        childAdapter = new BaseRecyclerAdapter<CategoryChild>(this, R.layout.huanhuo_item_category_detailed, childList) {
            @Override
            protected void convert(ViewHolder holder, CategoryChild entity, final int position) {
                if (entity != null) {
                    TextViewPlus nameView = holder.getView(R.id.tv_category_detailed);
                    nameView.setText(entity.ctyName);
                }
            }
        };
        parentList.setAdapter(childAdapter);
    }

    private void initListeners() {
        backButton.setOnClickListener(clickListener);

        parentAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The current index is passed as the old position so its row can be unselected.
                selectParent(selectedParentIndex, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        childAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                CategoryChild entity = childList.get(position);
                if (entity != null) {
                    Intent intent = new Intent();
                    intent.putExtra("id", entity.id);
                    // Filter mode returns the child's name alone; other modes return "Parent >
                    // Child", e.g. parents "A" and child "B" give "A > B".
                    intent.putExtra("name", pickMode == 0 ? entity.ctyName : parentList2.get(selectedParentIndex).ctyName + " > " + entity.ctyName);
                    intent.putExtra("type", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        allLayout.setOnClickListener(clickListener);
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.layout_all:
                    // The tag holds the id to return: -1 for the synthetic entry or the parent's
                    // id. It is null until a filter-mode load sets it, and a click before then is
                    // ignored.
                    if (allCategoryView.getTag() == null) return;

                    // The tag is stored as a boxed int, so this cast unboxes it.
                    int category_id = (int) allCategoryView.getTag();
                    Intent intent = new Intent();
                    intent.putExtra("id", category_id);
                    intent.putExtra("type", 1);
                    intent.putExtra("name", selectedName);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Moves the selection from oldPosition to newPosition, refreshes both rows, recenters the left
     * list and swaps in the new parent's children.
     */
    private void selectParent(int oldPosition, int newPosition) {
        // Re-tapping the selected parent does nothing, so the right list is not rebuilt.
        if (oldPosition == newPosition) return;
        selectedParentIndex = newPosition;
        parentAdapter.notifyItemChanged(oldPosition);
        parentAdapter.notifyItemChanged(selectedParentIndex);

        scrollToSelected();

        CategoryParent entity = parentList2.get(selectedParentIndex);

        childList.clear();
        // A parent with null exchangeCategorys leaves the right list empty.
        if (entity.exchangeCategorys != null)
            childList.addAll(entity.exchangeCategorys);
        childAdapter.notifyDataSetChanged();

        // Only filter mode updates the all row. Index 0 restores tag -1 and "全部品类"; any other
        // index uses the parent's id and name with the "(全部)" suffix.
        if (pickMode == 0) {
            if (selectedParentIndex == 0) {
                selectedName = "全部品类";
                allCategoryView.setTag(-1);
                allCategoryView.setText(selectedName);
            } else {
                selectedName = entity.ctyName;
                allCategoryView.setTag(entity.id);
                allCategoryView.setText(selectedName + "(全部)");
            }
        }
    }

    /**
     * Scrolls the left list so the selected parent comes near its middle, using the visible range
     * of leftLayoutManager.
     */
    private void scrollToSelected() {
        if (parentList2.size() == 0) return;

        int first_visible_index = leftLayoutManager.findFirstVisibleItemPosition();
        int last_visible_index = leftLayoutManager.findLastVisibleItemPosition();

        // When the row is above the visible range, the step is half the visible span plus one.
        // E.g. with rows 10 to 19 visible and row 3 selected, step = 9/2 + 1 = 5, and the target
        // max(3 - 5, 0) is 0.
        if (selectedParentIndex < first_visible_index) {
            int step = (last_visible_index - first_visible_index) / 2 + 1;
            int position = selectedParentIndex - step >= 0 ? selectedParentIndex - step : 0;
            leftList.scrollToPosition(position);
        } else if (selectedParentIndex <= last_visible_index && selectedParentIndex >= first_visible_index) {
            // The list height is read once from its global visible rect and cached; 0 means it has
            // not been measured yet.
            if (leftListHeight == 0) {
                Rect rect = new Rect();
                leftList.getGlobalVisibleRect(rect);
                leftListHeight = rect.bottom - rect.top;
            }

            // The offset from the first visible index picks the row's view. Scrolling by its top
            // minus half the height moves that top to the middle, e.g. top 600 and height 800 give
            // scrollBy 200; a missing view uses top 0.
            View child = leftList.getChildAt(selectedParentIndex - first_visible_index);
            int top = child != null ? child.getTop() : 0;
            leftList.scrollBy(0, top - leftListHeight / 2);
        } else if (selectedParentIndex > last_visible_index) {
            int step = (last_visible_index - first_visible_index) / 2 + 1;
            // When the row is below the visible range, the target is selected + step, capped at
            // the last index. E.g. with 30 parents, row 27 selected and step 5, the target is 29.
            int position = selectedParentIndex + step > parentList2.size() - 1 ? parentList2.size() - 1 : selectedParentIndex + step;
            leftList.scrollToPosition(position);
        }
    }

    /**
     * Fetches the whole category tree, fills both lists with index 0 shown, or puts the loader
     * into its error state.
     */
    private void loadCategories() {
        ExchangeApi.getCategoryAll(new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network error shows the loader's error state, which offers retry.
                pageLoader.showError();
            }

            @Override
            public void onResult(boolean success, int resultCode, Object message) {
                if (isFinishing()) return;

                if (success) {
                    JsonInfo json = (JsonInfo) message;
                    if (resultCode == 0) {
                        ArrayList<CategoryParent> list = (ArrayList<CategoryParent>) json.getData();
                        if (list != null) {
                            pageLoader.dismiss();
                            parentList2.clear();
                            // Filter mode puts the synthetic "全部" parent first with id -1 and
                            // resets the all row to return -1.
                            if (pickMode == 0) {
                                CategoryParent entity = new CategoryParent();
                                entity.id = -1;
                                entity.ctyName = "全部";
                                parentList2.add(entity);
                                allCategoryView.setTag(-1);
                                selectedName = "全部品类";
                                allCategoryView.setText(selectedName);
                            }
                            parentList2.addAll(list);
                            parentAdapter.notifyDataSetChanged();

                            // The right list starts with the children of the first parent in
                            // parentList2.
                            childList.clear();
                            if (parentList2.size() > 0) {
                                ArrayList<CategoryChild> child_list = parentList2.get(0).exchangeCategorys;
                                if (child_list != null) childList.addAll(child_list);
                            }
                            childAdapter.notifyDataSetChanged();
                        } else pageLoader.showError();
                    } else {
                        pageLoader.showError();
                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    pageLoader.showError();
                    ToastUtil.showToast((String) message);
                }
            }
        });
    }
}
