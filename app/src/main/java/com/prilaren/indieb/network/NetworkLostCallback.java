package com.prilaren.indieb.network;

import android.net.ConnectivityManager;

/**
 * The network callback the purchase and resource screens register. It does nothing itself: each
 * screen overrides onLost / onAvailable for its own reaction and calls super.
 */
public class NetworkLostCallback extends ConnectivityManager.NetworkCallback {
}
