/*
 * Reports whether the device has a usable network and classifies it as MOBILE or WIFI.
 * checkNetworkStatus gathers a NetworkInfo per known network, choosing the query API by platform
 * version, and hands the array to findConnected. findConnected reduces the array to one of the
 * three public codes.
 */
package com.calririx.slooshaj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Connectivity {

    public static final int MOBILE = 0;
    public static final int WIFI = 1;
    /**
     * Its value comes from the platform enum's ordinal rather than a literal, and callers compare
     * results against these three constants.
     */
    public static final int DISCONNECTED = NetworkInfo.State.DISCONNECTED.ordinal();


    /**
     * Check network connectivity status
     * @return MOBILE, WIFI or DISCONNECTED
     */
    public static int checkNetworkStatus(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On M and later each Network is looked up separately. getNetworkInfo can return null for
        // a network that has gone away, and findConnected skips those entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network[] allNetworks = connManager.getAllNetworks();
            NetworkInfo[] allNetworkInfos = new NetworkInfo[allNetworks.length];

            for (int i = 0; i < allNetworks.length; i++) {
                allNetworkInfos[i] = connManager.getNetworkInfo(allNetworks[i]);
            }
            return findConnected(allNetworkInfos);
        } else {
            // The older path returns DISCONNECTED when either the manager or its info array is
            // null.
            if (connManager != null) {
                NetworkInfo[] allNetworkInfos = connManager.getAllNetworkInfo();
                if (allNetworkInfos != null) {
                    return findConnected(allNetworkInfos);
                }
            }
        }

        return DISCONNECTED;
    }

    private static int findConnected(NetworkInfo[] allNetworkInfos) {

        // Collects the type of every network that is connected or still connecting; duplicates do
        // no harm because only contains is checked.
        List<Integer> connectedNetwork = new ArrayList<>();
        for (NetworkInfo info : allNetworkInfos) {
            if (info != null && info.isConnectedOrConnecting()) {
                connectedNetwork.add(info.getType());

            }
        }

        if (!connectedNetwork.isEmpty()) {
            // Mobile wins over the others: with both a mobile and a Wi-Fi network up, the result
            // is MOBILE. A connected network of any type not listed here gives DISCONNECTED.
            if (connectedNetwork.contains(ConnectivityManager.TYPE_MOBILE) || connectedNetwork.contains(ConnectivityManager.TYPE_MOBILE_DUN)) {
                return MOBILE;
            } else if (connectedNetwork.contains(ConnectivityManager.TYPE_WIFI) ||
                    connectedNetwork.contains(ConnectivityManager.TYPE_WIMAX) ||
                    connectedNetwork.contains(ConnectivityManager.TYPE_ETHERNET) ||
                    connectedNetwork.contains(ConnectivityManager.TYPE_BLUETOOTH) ||
                    connectedNetwork.contains(ConnectivityManager.TYPE_VPN)) {
                return WIFI;
            }
        }

        return DISCONNECTED;
    }
}
