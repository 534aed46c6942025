/*
 * Classifies the device's active connection as one of the Network values for wifi, 2G, 3G, 4G or
 * none. getNetworkType reads the active NetworkInfo and passes its type and subtype to
 * mapNetworkType. A missing ConnectivityManager or no active network both yield NT_NONE.
 */
package com.dorrira.app.fzjh.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil
{
    public static Network getNetworkType(Context context)
    {
        Network type = Network.NT_NONE;

        // 获取手机上网络连接服务
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
        {
            Log.w("NetworkUtil", "ConnectivityManager is null");
            return type;
        }

        // 获取当前上网模式
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            type = mapNetworkType(networkInfo.getType(), networkInfo.getSubtype());
        } else
        {
            Log.w("NetworkUtil", "networkInfo is null");
        }
        return type;
    }

    /**
     * @param mainType ActiveNetworkInfo.getType();
     * @param subType ActiveNetworkInfo.getSubtype();
     * @see ConnectivityManager
     * @see TelephonyManager
     */
    private static Network mapNetworkType(int mainType, int subType)
    {
        Network type = Network.NT_NONE;

        // 判断网络类型
        if (mainType == ConnectivityManager.TYPE_WIFI)
        {
            // wifi
            type = Network.NT_WIFI;
        } else if (mainType == ConnectivityManager.TYPE_MOBILE)
        {
            // 手机（2G/3G/4G）
            switch (subType)
            {
            // 2G
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    type = Network.NT_2G; // 联通2G//移动2G
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    type = Network.NT_2G; // 电信2G
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    type = Network.NT_2G; // 联通2G//移动2G
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    type = Network.NT_2G; // 电信2G
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    type = Network.NT_2G; // 联通2G//移动2G
                    break;
                    
            // 3G
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    type = Network.NT_3G; // 联通3G
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    type = Network.NT_3G; // 联通3G
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    type = Network.NT_3G; // 联通3G
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    type = Network.NT_3G; // 联通3G
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    type = Network.NT_3G; // 电信3G
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    type = Network.NT_3G; // 电信3G
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    // EVDO_B and EHRPD carry no carrier note but are grouped with the other 3G
                    // subtypes.
                    type = Network.NT_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    type = Network.NT_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    type = Network.NT_3G; // 联通3G
                    break;

            // 4G
                case TelephonyManager.NETWORK_TYPE_LTE:
                    // LTE is the only subtype mapped to 4G.
                    type = Network.NT_4G;
                    break;
            }
        }
        return type;
    }
}
