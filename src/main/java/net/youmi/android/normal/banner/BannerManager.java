/*
 * Exposes a banner view through a single shared manager whose work is done by a class and object
 * kept in fields. Both are created lazily on first use and cached. Any failure while fetching the
 * view makes getBannerView return null.
 */
package net.youmi.android.normal.banner;

import android.content.Context;
import android.view.View;

import net.youmi.android.b.e;
import net.youmi.android.g.c;
import net.youmi.android.normal.common.a.a_2;

public final class BannerManager extends e {

	private Class adClass;
	private Object adObject;

	private BannerManager(Context context) {
		super(context);
	}

	// Loads the implementation class and creates its instance by reflection
	private void initAd() {
		try {
			if (adClass == null) {
				adClass = c.a(a_2
						.i());
			}
			if (adObject == null) {
				adObject = c.a(adClass.getName(),
						a_2.e(),
						new Class[] { Context.class },
						new Object[] { a });
			}
		} catch (Exception e) {
		}
	}

	private static BannerManager instance;

	/**
	 * Only the context from the first call is kept; contexts passed in later calls are ignored.
	 */
	public synchronized static BannerManager getInstance(Context context) {
		if (null == instance) {
			instance = new BannerManager(context);
		}
		return instance;
	}

	public View getBannerView(BannerViewListener bannerViewListener) {
		try {
			// The listener is registered before initAd, so it is in place when the view is
			// requested.
			net.youmi.android.normal.common.b.a_2.a().a(a);
			net.youmi.android.normal.common.b.a_2.a().a(
					bannerViewListener);
			initAd();
			Object ret = c.a(adClass,
					a_2.r(),
					null, adObject, null);
			// A result that is not a View throws ClassCastException, which is caught and turns
			// into a null return, as does a null result.
			return (View) ret;

		} catch (Exception e) {
		}
		return null;
	}
}
