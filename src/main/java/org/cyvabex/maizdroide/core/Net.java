/*
 * Reports whether the active network is connected, answering false when there is no
 * ConnectivityManager or no active network.
 */
package org.cyvabex.maizdroide.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Net {

    /**
     * getActiveNetworkInfo is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
