/*
 * One stateless check that uses the Context only to reach the connectivity system service. Having
 * no active network counts as not connected rather than as an error.
 */
package com.evtavia.memorization.business.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connection {

    /**
     * True when the device has a connected network.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
