/*
 * Feeds a list view with CityDb rows, one text row per city showing its name, and reuses row views
 * through a holder stored as the view's tag. Until setData supplies a list, the adapter tolerates
 * a null list and reports zero rows.
 */
package com.elritix.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elritix.R;
import com.elritix.city.entity.CityDb;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private Context context;
    private List<CityDb> data;

    public CityAdapter(Context context, List<CityDb> data) {
        this.data = data;
        this.context = context;
    }

    /**
     * If a list is already held, it is cleared and refilled in place, so later calls copy the
     * caller's list rather than adopt it. Only the first assignment keeps the given list itself.
     * Either way the view is told to redraw.
     */
    public void setData(List<CityDb> data) {
        if (this.data == null) {
            this.data = data;
        } else {
            this.data.clear();
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public CityDb getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Newly inflated rows store their holder as tag, so recycled rows skip the findViewById
        // lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cp_item_search_result_listview,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_result_listview_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getCount reports zero for a null list, so a row is only requested once data exists.
        CityDb citySelected = data.get(position);
        viewHolder.nameView.setText(citySelected.getName());
        return convertView;
    }

    public static class  ViewHolder {
        TextView nameView;
    }
}
