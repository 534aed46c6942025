package com.dorrira.app.fzjh;

import android.support.v4.content.FileProvider;

/**
 * Shares the downloaded update package with the installer (see AppUpdater.installApk).
 */
public class LocalFileProvider extends FileProvider {
}
