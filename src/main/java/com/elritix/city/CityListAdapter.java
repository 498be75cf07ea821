/*
 * Adapts a list of cities for a ListView with an alphabet index. The constructor inserts a locate
 * row at position 0. For each first letter of the cities' pinyin, it records the position where a
 * run of that letter begins, which getLetterPosition serves to the side bar. Row 0 shows the
 * location state set through setLocateState and turns taps into a retry or a pick of the located
 * city. Every other row shows a city name, with a letter header at the start of each run, and
 * reports taps through CityListListener.
 */
package com.elritix.city;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elritix.R;
import com.elritix.city.entity.CityDb;
import com.elritix.util.LetterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseAdapter {

    private List<CityDb> cities;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Maps a first letter to the position where its run starts; a letter that appears in two
     * separate runs keeps the later start, since put overwrites.
     */
    private HashMap<String, Integer> letterIndex;
    private String[] letters;
    private CityListListener listener;
    // 111: locating, 666: location failed, 888: located
    private int locateState = 111;
    /**
     * Name shown and reported in the located state; it is always set together with the state.
     */
    private String locateCity;

    public CityListAdapter(Context context, List<CityDb> cities) {
        this.context = context;
        this.cities = cities;
        inflater = LayoutInflater.from(context);
        if (cities == null) {
            cities = new ArrayList<>();
        }
        // Inserts into the list object the caller passed, so the caller's own list also gains this
        // row at index 0 and every city shifts down by one.
        cities.add(0, new CityDb("定位", "0"));
        int size = cities.size();
        letterIndex = new HashMap<>();
        letters = new String[size];
        // A new run starts wherever the first letter differs from the previous row's; row 0 is
        // compared against the empty string. Example: if rows 1 to 3 have first letters A, A, B
        // and row 0's letter is not A, letterIndex maps A to 1 and B to 3.
        for (int i = 0; i < size; i++) {
            CityDb city = cities.get(i);
            String firstLetter = LetterUtils.firstLetter(city.getPinyin());
            String lastLetter = "";
            if (i >= 1) {
                lastLetter = LetterUtils.firstLetter(cities.get(i - 1).getPinyin());
            }
            if (!TextUtils.equals(firstLetter, lastLetter)) {
                letterIndex.put(firstLetter, i);
                letters[i] = firstLetter;
            }
        }
    }

    @Override
    public CityDb getItem(int position) {
        return cities == null ? null : cities.get(position);
    }

    /**
     * Returns -1 for a letter with no cities, which the caller passes on unchanged.
     */
    public int getLetterPosition(String letter) {
        Integer position = letterIndex.get(letter);
        return position == null ? -1 : position;
    }

    public void setListener(CityListListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes the whole list so row 0 is rebuilt with the new state.
     */
    public void setLocateState(int locateState, String city) {
        this.locateState = locateState;
        this.locateCity = city;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Position 0 is type 0, the locate row; every later position is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        return position >= 1 ? 1 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // The locate row is inflated anew on each call rather than reusing convertView, so
                // it always reflects the current state.
                convertView = inflater.inflate(R.layout.cp_view_locate_city, parent, false);
                ViewGroup locateLayout = convertView.findViewById(R.id.layout_locate);
                TextView locateCityView = convertView.findViewById(R.id.tv_located_city);
                switch (locateState) {
                    case 111:
                        locateCityView.setText(context.getString(R.string.cp_locating));
                        break;
                    case 666:
                        locateCityView.setText(R.string.cp_located_failed);
                        break;
                    case 888:
                        locateCityView.setText(locateCity);
                        break;
                }
                locateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the failed and located states react; a tap while locating is
                        // ignored.
                        if (locateState == 666) {
                            if (listener != null) {
                                listener.onLocateRequested();
                            }
                        } else if (locateState == 888) {
                            if (listener != null) {
                                listener.onLocatedCitySelected(locateCity);
                            }
                        }
                    }
                });
                break;
            case 1:
                ViewHolder holder;
                // Type 1 views are reused through the ViewHolder tag, so every field that can
                // change is set again below, including the header's visibility.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.cp_item_city_listview, parent, false);

                    holder = new ViewHolder();
                    holder.letterView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_letter);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (position >= 1) {
                    final CityDb city = cities.get(position);
                    holder.nameView.setText(city.getName());

                    // Uses the same run test as the constructor, so a header shows at each
                    // position where the constructor started a run.
                    String firstLetter = LetterUtils.firstLetter(city.getPinyin());
                    String lastLetter = "";
                    if (position >= 1) {
                        lastLetter = LetterUtils.firstLetter(cities.get(position - 1).getPinyin());
                    }
                    if (!TextUtils.equals(firstLetter, lastLetter)) {
                        holder.letterView.setVisibility(View.VISIBLE);
                        holder.letterView.setText(firstLetter);
                    } else {
                        holder.letterView.setVisibility(View.GONE);
                    }

                    // A new listener is bound on every bind, so a reused view reports the city it
                    // currently shows rather than the one it first held.
                    holder.nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCitySelected(city);
                            }
                        }
                    });
                }
                break;
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView letterView;
        TextView nameView;
    }

    public interface CityListListener {
        void onLocateRequested();

        void onLocatedCitySelected(String city);

        void onCitySelected(CityDb city);
    }
}
