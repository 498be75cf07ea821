// Stand-in for the list-adapter library (Hongyang's baseAdapter abslistview CommonAdapter), which no registry serves.
package adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas;
    protected int layoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    protected abstract void convert(CommonViewHolder holder, T item, int position);

    public void onViewHolderCreated(CommonViewHolder holder, View itemView) {
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    // Cells past the list (a trailing "add" cell a subclass counts in) get a null item.
    @Override
    public T getItem(int position) {
        return position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        if (convertView == null) {
            holder = new CommonViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
            onViewHolderCreated(holder, holder.getConvertView());
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
