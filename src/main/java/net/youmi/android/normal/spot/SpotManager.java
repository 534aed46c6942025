/*
 * Runs spot, slideable spot and splash ads through one shared manager that forwards every call to
 * a lazily created class and object cached in fields. Show methods register the context and
 * listener before initAd. The showSplash method also creates a splash object and hands it to
 * SplashViewSettings before the show call. Each method swallows exceptions. Boolean queries return
 * false, and view getters return null, on failure or on a result of the wrong type.
 */
package net.youmi.android.normal.spot;

import android.content.Context;
import android.view.View;

import net.youmi.android.b.e;
import net.youmi.android.g.c;
import net.youmi.android.normal.common.a.a_2;

public final class SpotManager extends e {

	private Class adClass;

	private Object adObject;

	private SpotManager(Context context) {
		super(context);
	}

	// Loads the implementation class and creates its instance by reflection
	private void initAd() {

		try {
			// Each field is filled only while null, so a failure leaves it null and the next call
			// tries again.
			if (adClass == null) {
				adClass = c.a(a_2.o());

			}
			if (adObject == null) {
				adObject = c.a(adClass.getName(),
						a_2.e(), new Class[] { Context.class },
						new Object[] { a });

			}

		} catch (Exception e) {

		}
	}

	private Object createSplashObject() {
		Object o = null;
		try {
			initAd();
			o = c.a(adClass,
					a_2.m(), null, adObject, null);
		} catch (Exception e) {

		}

		return o;
	}

	private static SpotManager instance;

	/**
	 * Stays in place until onDestroy clears it; only the first caller's context is used.
	 */
	public synchronized static SpotManager getInstance(Context context) {
		if (null == instance) {
			instance = new SpotManager(context);
		}
		return instance;
	}

	/**
	 * Animation constants start at 1, and the image types reuse the values 1 and 2, so the two
	 * sets overlap and must not be mixed up.
	 */
	public static final int ANIMATION_TYPE_NONE = 1;

	public static final int ANIMATION_TYPE_SIMPLE = 2;

	public static final int ANIMATION_TYPE_ADVANCED = 3;

	public static final int IMAGE_TYPE_HORIZONTAL = 1;
	public static final int IMAGE_TYPE_VERTICAL = 2;

	public boolean checkSpotAdConfig() {
		try {
			initAd();
			Object ret = c.a(adClass,
					a_2.v(),
					null, adObject, null);
			// A null or non-Boolean result gives false, the same as an exception.
			if (ret instanceof Boolean) {
				return (Boolean) ret;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public View getNativeSpot(Context context, SpotListener listener) {
		try {
			net.youmi.android.normal.common.b.a_2.a().a(a);
			net.youmi.android.normal.common.b.a_2.a().a(listener);
			initAd();
			Object ret = c.a(
					adClass,
					a_2.S(),
					new Class[] { Context.class },
					adObject,
					new Object[] { context}
					);
			
			if (ret instanceof View) {
				return (View) ret;
			}
		} catch (Exception e) {

		}
		return null;

	}

	public void hideSlideableSpot() {
		try {
			initAd();
			c.a(adClass,
					a_2
							.h(), null, adObject, null);
		} catch (Exception e) {

		}
	}

	public void hideSpot() {
		try {
			initAd();
			c.a(adClass,
					a_2
							.F(), null, adObject, null);
		} catch (Exception e) {

		}
	}

	public boolean isSlideableSpotShowing() {
		try {
			initAd();
			Object ret = c.a(adClass,
					a_2.aa(),
					null,
					adObject,
					null);
			if (ret instanceof Boolean) {
				return (Boolean) ret;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public boolean isSpotShowing() {
		try {
			initAd();
			Object ret = c.a(adClass,
					a_2.q(),
					null, adObject, null);
			if (ret instanceof Boolean) {
				return (Boolean) ret;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public void onDestroy() {
		try {
			initAd();
			c.a(adClass,
					a_2
							.Z(), null, adObject, null);
			// The fields and the singleton are cleared only after the call succeeds; if it throws,
			// they keep their values and the same instance is returned again.
			adClass = null;
			adObject = null;
			instance = null;
		} catch (Exception e) {

		}
	}

	public void onPause() {
		try {
			initAd();
			c.a(adClass,
					a_2
							.R(), null, adObject, null);
		} catch (Exception e) {

		}
	}

	public void onStop() {
		try {
			initAd();
			c.a(adClass,
					a_2
							.M(), null, adObject, null);
		} catch (Exception e) {

		}
	}

	public void setAnimationType(int type) {
		try {
			initAd();
			c.a(adClass,
					a_2
							.O(),
					new Class[] { Integer.TYPE }, adObject,
					new Object[] { Integer.valueOf(type) });

		} catch (Exception e) {

		}
	}

	public void setImageType(int type) {
		try {
			initAd();
			c.a(adClass,
					a_2
							.H(),
					new Class[] { Integer.TYPE }, adObject,
					new Object[] { Integer.valueOf(type) });

		} catch (Exception e) {

		}
	}

	public void showSlideableSpot(Context context, SpotListener listener) {
		try {
			net.youmi.android.normal.common.b.a_2.a().a(a);
			net.youmi.android.normal.common.b.a_2.a().a(
					listener);
			initAd();
			c.a(adClass,
					a_2.w(),
					new Class[] { Context.class }, adObject,
					new Object[] { context });

		} catch (Exception e) {

		}
	}

	public void showSplash(Context context, SplashViewSettings settings,
			SpotListener listener) {
		try {
			net.youmi.android.normal.common.b.a_2.a().a(a);
			net.youmi.android.normal.common.b.a_2.a().a(
					listener);
			initAd();
			// The splash object must exist before setSdkObject, because that call pushes the
			// settings onto it; a null settings argument throws NullPointerException, which is
			// caught, and nothing is shown.
			Object yoda = createSplashObject();
			settings.setSdkObject(yoda);
			c.a(adClass,
					a_2.a(),
					new Class[] { Context.class, Object.class },
					adObject,
					new Object[] { context, settings.getSdkObject() }
					);
		} catch (Exception e) {

		}
	}

	public void showSpot(Context context, SpotListener listener) {
		try {
			net.youmi.android.normal.common.b.a_2.a().a(a);
			net.youmi.android.normal.common.b.a_2.a().a(
					listener);
			initAd();
			c.a(adClass,
					a_2.B(),
					new Class[] { Context.class }, adObject,
					new Object[] { context });

		} catch (Exception e) {

		}
	}

}
