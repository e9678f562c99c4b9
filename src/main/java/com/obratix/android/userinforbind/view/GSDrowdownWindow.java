/*
 * A ListView that displays the dial-code list. The inner adapter reads mPrefix, mCountries and
 * mSelectId each time it builds a row. setData and setSelectColor therefore only change a field
 * and call notifyDataSetChanged to redraw. A row click passes the Country at that position to the
 * registered listener, if there is one.
 */
package com.obratix.android.userinforbind.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obratix.android.model.Country;
import com.obratix.android.userinforbind.utils.DensityUtil;
import com.obratix.android.userinforbind.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dial-code list of the user-centre forms, opened and closed by the screen through its
 * visibility. Each row shows prefix + dial code; the row of the chosen country id is coloured.
 */
public class GSDrowdownWindow extends ListView {

    private String mPrefix = "";
    private List<Country> mCountries = new ArrayList<Country>();
    /**
     * -1 colours no row unless a country's id is -1.
     */
    private int mSelectId = -1;
    private ListItemSelectListener mListener;
    /**
     * The adapter is final and is created together with the view, so setData swaps only the list
     * it reads, not the adapter.
     */
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return mCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused. Any other convertView is ignored and a new TextView
            // is made.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            // The padding is converted from 10 dp to pixels for every row it builds.
            int padding = DensityUtil.dip2px(getContext(), 10);
            row.setPadding(padding, padding, padding, padding);
            Country country = mCountries.get(position);
            // The row text is the prefix joined directly to the dial code; with prefix "+" and
            // code "44" it shows "+44".
            row.setText(mPrefix + country.getCountry_id());
            // The row is coloured by country id, not by position, so the highlight follows the
            // country when the list order changes.
            row.setTextColor(country.getId() == mSelectId
                    ? ResourceUtil.getColor(getContext(), ResourceUtil.getColorId(getContext(), "gs_color_main"))
                    : Color.DKGRAY);
            return row;
        }
    };

    public GSDrowdownWindow(Context context) {
        this(context, null);
    }

    public GSDrowdownWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setAdapter(mAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // position indexes the current mCountries, so the listener receives the
                    // Country whose row was clicked.
                    mListener.onItemSelect(mCountries.get(position));
                }
            }
        });
    }

    public void setData(String prefix, List<Country> countries) {
        mPrefix = prefix;
        // The list is kept as given, not copied. It must not be null, because getCount calls
        // size() on it.
        mCountries = countries;
        mAdapter.notifyDataSetChanged();
    }

    public void setSelectColor(int id) {
        // Only the rows are redrawn; the listener is not called.
        mSelectId = id;
        mAdapter.notifyDataSetChanged();
    }

    public void setListItemSelectListener(ListItemSelectListener listener) {
        mListener = listener;
    }

    public interface ListItemSelectListener {
        void onItemSelect(Country country);
    }
}
