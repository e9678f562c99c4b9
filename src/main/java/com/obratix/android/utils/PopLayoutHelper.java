/*
 * setData must run before showPopLayout, because the adapter and callback are read when the list
 * is built and when a row is tapped. Each showPopLayout builds a fresh ListView and PopupWindow
 * and replaces mPopupWindow, so update acts only on the latest one.
 */
package com.obratix.android.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down list under an input row (dial codes, saved accounts). A tapped row is handed to the
 * SelectCallBack as its getDataList() entry, then the list closes.
 */
public class PopLayoutHelper {

    private Activity mActivity;
    private PopLayoutAdapter mAdapter;
    private SelectCallBack mSelectCallBack;
    /**
     * The last window opened; null until the first showPopLayout.
     */
    private PopupWindow mPopupWindow;

    public PopLayoutHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the adapter and callback for the next showPopLayout; calling it while a list is open
     * changes the callback that open list uses on a tap.
     */
    public void setData(PopLayoutAdapter adapter, SelectCallBack callBack) {
        mAdapter = adapter;
        mSelectCallBack = callBack;
    }

    public void showPopLayout(View anchor, DismissCallBack callBack) {
        showPopLayout(anchor, null, callBack);
    }

    /**
     * Opens the list below anchor and as wide as it; parent, the screen's root, needs nothing more.
     */
    public void showPopLayout(View anchor, View parent, final DismissCallBack callBack) {
        ListView listView = new ListView(mActivity);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mSelectCallBack != null) {
                    // position indexes getDataList directly, so the adapter's rows and getDataList
                    // must have the same order and count.
                    mSelectCallBack.onCallBack(mAdapter.getDataList().get(position), position);
                }
                // Closing here also runs the DismissCallBack, after the selection callback.
                mPopupWindow.dismiss();
            }
        });
        // The width is taken from the anchor now, so an anchor not yet laid out gives a zero-width
        // list. With focusable set to true, the window takes touches and the back key.
        mPopupWindow = new PopupWindow(listView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        // Runs on every close: a row tap, an outside touch or back.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callBack != null) {
                    callBack.onDismiss();
                }
            }
        });
        mPopupWindow.showAsDropDown(anchor);
    }

    /**
     * Re-measures an open list after its data changed.
     */
    public void update() {
        // Does nothing when no list was ever opened or the last one is closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.update();
        }
    }

    public interface SelectCallBack {
        void onCallBack(Object obj, int position);
    }

    public interface DismissCallBack {
        void onDismiss();
    }

    public abstract static class PopLayoutAdapter extends BaseAdapter {
        protected abstract List<String> getDataList();
    }
}
