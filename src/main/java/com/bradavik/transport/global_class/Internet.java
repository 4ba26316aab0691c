/*
 * Reports whether the device currently has an active network that is connected, using the system
 * ConnectivityManager.
 */
package com.bradavik.transport.global_class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Internet {

    public static boolean isConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
