/*
 * Stand-in for the Cocos2d-x engine's renderer: it only keeps the context the app hands it.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxRenderer {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }
}
