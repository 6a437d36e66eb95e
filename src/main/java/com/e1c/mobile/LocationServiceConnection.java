/*
 * Connection callbacks that publish the bound service into the shared LocationTools.mServ field,
 * where other code reaches the service.
 */
package com.e1c.mobile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound LocationForegroundService to LocationTools.mServ, and clears it on disconnect.
 */
public final class LocationServiceConnection implements ServiceConnection {
    public final LocationTools tools;
    public final int kind;

    public LocationServiceConnection(LocationTools tools, int kind) {
        this.tools = tools;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a binding to LocationForegroundService in this process, whose
        // binder is a LocalBinder.
        tools.mServ = ((LocationForegroundService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The platform calls this when the connection to the service is lost, not on a normal
        // unbind.
        tools.mServ = null;
    }
}
