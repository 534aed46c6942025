/*
 * Holds one app's package name, label, version and icon. create fills these, replacing an empty
 * name or version with a fixed placeholder string. toJson and toString turn the entry into a JSON
 * object used for logging and for script input.
 */
package com.dorrira.app.gamewatcher;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private String pkName;
    private String name;
    private Drawable icon;
    /**
     * Both start empty; create always overwrites version, and toJson writes whatever bmpMd5 holds.
     */
    private String bmpMd5 = "";
    private String version = "";

    public static AppInfo create(String pkname, String name, String bmpMd5, String version) {
        AppInfo app = new AppInfo();
        app.pkName = pkname;
        app.bmpMd5 = bmpMd5;
        if (TextUtils.isEmpty(name)) {
            app.name = "name_is_nil";
        } else {
            app.name = name;
        }
        if (TextUtils.isEmpty(version)) {
            app.version = "version_is_nil";
        } else {
            app.version = version;
        }
        return app;
    }

    public String getPkName() { return pkName; }
    public String getName() { return name; }
    public String getVersion() { return version; }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("pkname", pkName)
                .put("name", name)
                .put("bmpmd5", bmpMd5)
                .put("version", version);
    }

    @Override
    public String toString() {
        String ret;
        try {
            ret = toJson().toString();
        } catch (JSONException e) {
            // If building the JSON fails, toString falls back to "pkname,name" text so logging
            // still gets a value.
            ret = pkName + "," + name;
        }
        return ret;
    }
}
