/*
 * Collects the splash screen settings through chained setters: the container, its layout params
 * and the target class. SpotManager.showSplash passes in an SDK object through setSdkObject, and
 * this pushes the stored target class and container onto that object at that moment. Settings must
 * therefore be set before showSplash is called. Changes made afterwards are not pushed again.
 */
package net.youmi.android.normal.spot;

import android.view.ViewGroup;

import net.youmi.android.g.c;
import net.youmi.android.normal.common.a.a_2;

public class SplashViewSettings {
	private ViewGroup.LayoutParams splashViewLayoutParams = null;
	private ViewGroup splashViewContainer = null;
	private Class targetClass = null;
	private Object adObject;

	/**
	 * Swallows every exception and returns null. This includes the NullPointerException raised
	 * when adObject is still null.
	 */
	private Object invoke(String name, Class[] paramTypes, Object key,
			Object[] params) {
		Object result = null;
		try {
			result = c.a(adObject.getClass(), name,
					paramTypes, key, params);
		} catch (Exception e) {

		}
		return result;
	}

	private void setTargetClassOnSdk() {
		invoke(a_2.z(),
				new Class[] { Class.class }, adObject,
				new Object[] {getTargetClass()});
	}

	private void setContainerOnSdk() {
		invoke(a_2.N(),
				new Class[] { ViewGroup.class, ViewGroup.LayoutParams.class },
				adObject,
				new Object[] { getSplashViewContainer(),
						getSplashViewLayoutParams()});
	}

	protected Object getSdkObject() {
		return adObject;
	}

	/**
	 * The object is stored first because both push helpers read adObject. A null argument makes
	 * both pushes fail quietly.
	 */
	protected void setSdkObject(Object yoda) {
		this.adObject = yoda;
		setTargetClassOnSdk();
		setContainerOnSdk();
	}

	public ViewGroup getSplashViewContainer() {
		return splashViewContainer;
	}

	public ViewGroup.LayoutParams getSplashViewLayoutParams() {
		return splashViewLayoutParams;
	}

	public Class getTargetClass() {
		return targetClass;
	}

	/**
	 * 设置开屏广告容器 <br/>
	 * SDK会把广告UI容器放置在指定的ViewGroup上
	 * 
	 * @param container
	 *            所在容器
	 */
	public SplashViewSettings setSplashViewContainer(ViewGroup container) {
		// Passes null layout params, which replaces any params set by an earlier call.
		setSplashViewContainerAndLayoutParams(container, null);
		return this;
	}

	/**
	 * 通过新的LayoutParams设置开屏广告容器
	 * 
	 * @param container
	 *            开屏容器
	 * @param layoutParams
	 *            容器所在布局
	 */
	public SplashViewSettings setSplashViewContainerAndLayoutParams(
			ViewGroup container, ViewGroup.LayoutParams layoutParams) {
		this.splashViewContainer = container;
		this.splashViewLayoutParams = layoutParams;
		return this;
	}

	/**
	 * 设置开屏页跳转目标Activity
	 * 
	 * @param targetClass
	 *            跳转目标
	 */
	public SplashViewSettings setTargetClass(Class targetClass) {
		this.targetClass = targetClass;
		return this;
	}
}
