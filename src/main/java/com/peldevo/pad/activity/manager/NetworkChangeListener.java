/*
 * Callback through which NetworkMonitor reports a connection type after each connectivity
 * broadcast.
 */
package com.peldevo.pad.activity.manager;

public interface NetworkChangeListener {
    
    public void onNetworkTypeChanged(int networkType);
    
}
