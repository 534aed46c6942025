/*
 * Builds the row in code from one padding unit: a square icon, a weighted text column and a radio
 * button. Callers bind a PayItem, make the row from getView visible, move the selection with
 * setChecked and attach the click listener to the whole row.
 */
package com.dorrira.app.fzjh.pay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * One pay option row (icon, title, subtitle, check mark), added to parent and hidden until the
 * goods info lists the option. The row takes the clicks; the check mark only shows the choice.
 */
public class PayItemView {
	private final LinearLayout row;
	private final ImageView iconView;
	private final TextView titleView;
	private final TextView subtitleView;
	private final RadioButton checkView;

	public PayItemView(ViewGroup parent) {
		Context context = parent.getContext();
		// Converts 12dp to pixels. At density 2.0 pad is 24 px, so the icon is 72 by 72 px; the
		// cast truncates, so at density 1.75 pad is 21 rather than 21.0-rounded-up.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		iconView = new ImageView(context);
		// Three pad units square, so the icon scales with screen density along with the padding.
		row.addView(iconView, new LinearLayout.LayoutParams(pad * 3, pad * 3));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setTextSize(16);
		titleView.setTextColor(0xff333333);
		subtitleView = new TextView(context);
		subtitleView.setTextSize(12);
		subtitleView.setTextColor(0xff999999);
		texts.addView(titleView);
		texts.addView(subtitleView);
		// Zero width with weight 1 makes the text column fill whatever space the icon and radio
		// button leave.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		textParams.leftMargin = pad;
		row.addView(texts, textParams);

		checkView = new RadioButton(context);
		// Not clickable or focusable, so taps reach the row's listener and the check state changes
		// only through setChecked.
		checkView.setClickable(false);
		checkView.setFocusable(false);
		row.addView(checkView);

		// Starts hidden; the caller must set the view from getView to visible.
		row.setVisibility(View.GONE);
		parent.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Sets only the shown content; item.channel and item.type stay with the caller.
	 */
	public void bind(PayItem item) {
		iconView.setImageDrawable(item.icon);
		titleView.setText(item.title);
		subtitleView.setText(item.subtitle);
	}

	public void setChecked(boolean checked) {
		checkView.setChecked(checked);
	}

	public View getView() {
		return row;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		row.setOnClickListener(listener);
	}
}
