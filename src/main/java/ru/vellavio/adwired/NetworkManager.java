/*
 * Reads the state of every network from ConnectivityManager and reports either a bit set of the
 * connected network types or whether any network is connected.
 */
package ru.vellavio.adwired;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

    private static final String TAG = "NetworkManager:";

    public static final int CONNECTION_OFFLINE = 0;
    /**
     * Each flag is 1 shifted by the platform type constant, so mobile (type 0) is 1 and Wi-Fi
     * (type 1) is 2.
     */
    public static final int CONNECTION_3G = 1 << ConnectivityManager.TYPE_MOBILE;
    public static final int CONNECTION_WIFI = 1 << ConnectivityManager.TYPE_WIFI;

    public static int getConnectionType(Context context) {

        int result = CONNECTION_OFFLINE;

        NetworkInfo[] networksInfo = getInfo(context);

        if (networksInfo != null) {

            for (NetworkInfo networkInfo : networksInfo) {
                if (networkInfo.isConnected()) {
                    // One bit per connected network: mobile plus Wi-Fi gives 1 | 2 = 3. Other
                    // types set their own bits, and 0 means offline or that no information was
                    // available.
                    result |= 1 << networkInfo.getType();
                }
            }

        }

        return result;
    }

    public static boolean isConnected(Context context){

        boolean result = false;

        NetworkInfo[] networksInfo = getInfo(context);

        if (networksInfo != null) {

            for (NetworkInfo networkInfo : networksInfo) {
                if (networkInfo.isConnected()) {
                    result = true;
                }
            }

        }

        return result;

    }

    /**
     * Any exception from getAllNetworkInfo is swallowed and null is returned, which both callers
     * treat as offline.
     */
    private static NetworkInfo[] getInfo(Context context){

        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networksInfo = null;

        try {
            networksInfo = connectionManager.getAllNetworkInfo();
        } catch (Exception e) {}

        return networksInfo;

    }
}
