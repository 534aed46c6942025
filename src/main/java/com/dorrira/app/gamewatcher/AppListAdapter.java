/*
 * Adapts a list of AppInfo for a ListView. It reuses a recycled TextView when one is passed,
 * otherwise creates one, and draws each app's icon as the row's left compound drawable.
 */
package com.dorrira.app.gamewatcher;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The warning dialog's list: one row per app, its icon beside its name.
 */
public class AppListAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so changes to it appear once the adapter is notified.
     */
    private final List<AppInfo> appInfos;
    private final Context context;

    public AppListAdapter(List<AppInfo> appInfos, Context context) {
        this.appInfos = appInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow an app when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null or non-TextView convertView leads to a new TextView.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        AppInfo app = appInfos.get(position);
        row.setPadding(12, 12, 12, 12);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(12);
        if (app.getIcon() != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set first to 48 by
            // 48 raw pixels, not dp.
            app.getIcon().setBounds(0, 0, 48, 48);
        }
        // A null icon clears any drawable left over from a recycled row.
        row.setCompoundDrawables(app.getIcon(), null, null, null);
        row.setText(app.getName());
        return row;
    }
}
