package com.dorrira.app.fzjh.pay;

import android.graphics.drawable.Drawable;

/** One pay option as the pay screen lists it. */
public class PayItem {
	public int type;
	public String title;
	public String subtitle;
	public PayChannel channel;
	public Drawable icon;
}
