// Stand-in for the list-adapter library (Hongyang's baseAdapter CommonAdapter), which no registry serves.
package lib.adapter.recycler.base;

import android.content.Context;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerEvents<T> {
    protected int layoutId;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    // Subclasses that pass layout id 0 choose the layout per view type here.
    @Override
    protected int getLayoutId(int viewType) {
        return layoutId;
    }
}
