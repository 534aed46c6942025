/*
 * Ignores taps on list items, so the warning dialog's app rows do nothing when clicked.
 */
package com.dorrira.app.gamewatcher;

import android.view.View;
import android.widget.AdapterView;

final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
    }
}
