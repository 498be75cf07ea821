/*
 * Lays out views from a ViewProvider in wrapping rows. The layout is a vertical LinearLayout, and
 * populate fills it with horizontal LinearLayout rows, starting a new row when the next item's
 * measured width plus spacing would overflow the available width. Item clicks reach an optional
 * listener through a position tag. setViewSelected keeps one view selected at a time.
 */
package com.elritix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import app.util.DensityUtil;

/**
 * 流式布局：通过ViewProvider提供的View自动一行一行往下排
 */
public class FlowLayout extends LinearLayout {

    private Context context;
    /**
     * In pixels. It is each item's left margin and each row's top margin, and it is counted twice
     * per item when summing widths.
     */
    private int itemSpacing = DensityUtil.dpToPx(getContext(), 10.0F);
    /**
     * One LayoutParams instance is shared by every item that populate adds.
     */
    private LayoutParams itemParams = new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);


    public FlowLayout(Context context) {
        this(context, null, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Unspecified specs in both dimensions measure the view at its natural size, with no limit
     * from the row width.
     */
    private int measureView(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));

        return view.getMeasuredWidth();
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * 填充View
     *
     * @param data         数据原
     * @param viewProvider 提供视图接口
     */
    public void populate(List<?> data, ViewProvider viewProvider) {
        // The old rows are removed, so the previous selection no longer points at a displayed
        // view.
        selectedView = null;
        this.removeAllViews();
        int dataSize = data.size();
        if (dataSize == 0)
            return;

        // Uses the current measured width, so the layout should already be measured. At width 0,
        // every row holds a single item.
        int availableWidth = getMeasuredWidth() - getPaddingLeft()
                - getPaddingRight();

        LinearLayout parent = null;
        LayoutParams parentParams = null;
        boolean newLine = true;
        int parentWidthSum = 0;
        for (int i = 0; i < dataSize; i++) {

            if (newLine) {
                parent = new LinearLayout(context);
                parent.setOrientation(HORIZONTAL);
                parentParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                parentParams.topMargin = itemSpacing;
            }

            if (viewProvider != null) {
                //获取itemLayout
                View itemLayout = viewProvider.getView(i);
                // A null view is skipped and takes no place in any row.
                if (itemLayout == null)
                    continue;
                // Set the listener before populate; items built without one get no click handler.
                if (itemClickListener != null) {
                    itemLayout.setTag(i);
                    itemLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer index = (Integer) v.getTag();
                            itemClickListener.onItemClick(v, index);
                        }
                    });
                }

                itemParams.leftMargin = itemSpacing;
                // Each item counts its width plus spacing on both sides. For example, with spacing
                // 20, an available width of 300 and widths of 100, 100 and 100, the sums are 140,
                // 280 and 420, so the third item starts a second row.
                parentWidthSum += itemSpacing * 2 + measureView(itemLayout);

                // 一行里的第一个item即使超宽也放进去，否则会不停地换新行
                if (parentWidthSum > availableWidth && !newLine) {
                    newLine = true;
                    parentWidthSum = 0;
                    this.addView(parent, parentParams);
                    // The current row is added, and i-- retries the same position on a fresh row,
                    // which calls getView for it a second time.
                    i--;
                } else {
                    newLine = false;
                    parent.addView(itemLayout, itemParams);
                }
            }
        }
        // Adds the last row, which is still open because the loop only adds a row when the next
        // item overflows it.
        this.addView(parent, parentParams);
    }

    public interface ViewProvider {
        View getView(int position);
    }

    //===========================================================================
    // item点击处理
    //===========================================================================
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private View selectedView;


    /**
     * Deselects the previously selected view before selecting v, so among views passed here only
     * the latest stays selected.
     */
    public void setViewSelected(View v) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = v;
        selectedView.setSelected(true);
    }

}
