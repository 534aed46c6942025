/*
 * Binder that WatchService.onBind returns; it holds a reference to that service instance.
 */
package com.dorrira.app.gamewatcher;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final WatchService service;
    public ServiceBinder(WatchService service) {
        super();
        this.service = service;
    }

}
