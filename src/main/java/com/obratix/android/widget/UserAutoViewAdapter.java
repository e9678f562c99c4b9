/*
 * Backs the list of saved account names held in the public mList. Callers fill mList, and
 * getDataList hands the same list to the PopLayoutAdapter base. Each row shows one name, and a tap
 * on the row's delete control goes to the registered DelOnClickListener with that row's position.
 * The adapter never removes an entry itself, so what a delete does is left to the listener.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.PopLayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the saved-accounts list on the login panel: the account name and a button that
 * forgets it.
 */
public class UserAutoViewAdapter extends PopLayoutHelper.PopLayoutAdapter {

    /**
     * Read by getCount, getItem and getView at call time, so a change to it shows once the list is
     * redrawn.
     */
    public List<String> mList = new ArrayList<String>();
    private Context mContext;
    private DelOnClickListener mDelOnClickListener;

    public UserAutoViewAdapter(Context context) {
        mContext = context;
    }

    public void setDelOnClickListener(DelOnClickListener listener) {
        mDelOnClickListener = listener;
    }

    @Override
    protected List<String> getDataList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is stable only while mList keeps its order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and the layout and view ids are resolved by name
        // at run time.
        View rootView = View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "obratix_pop_user_item"), null);
        TextView name = (TextView) rootView.findViewById(ResourceUtil.getId(mContext, "obratix_pop_user_item_name"));
        name.setText(mList.get(position));
        // position is captured as final, so each row's delete control reports the index it was
        // built for.
        rootView.findViewById(ResourceUtil.getId(mContext, "obratix_pop_user_item_del")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on delete does nothing.
                if (mDelOnClickListener != null) {
                    mDelOnClickListener.delOnClick(v, position);
                }
            }
        });
        return rootView;
    }

    public interface DelOnClickListener {
        void delOnClick(View v, int position);
    }
}
