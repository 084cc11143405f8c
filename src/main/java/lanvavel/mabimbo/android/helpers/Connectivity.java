/*
 * Answers questions about the device's current state from system services and its configuration.
 * getNetworkInfo reads the active network once per call, and each public check tests that snapshot
 * for null and connection before it looks at the network type. isConnectedFast hands the type and
 * subtype to isConnectionFast, which classifies them. isEurope works alone and reads only the
 * region of the configuration locale.
 */
package lanvavel.mabimbo.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {

    /**
     * The active network comes back as null when there is no default network, so every caller
     * checks for null before it uses the result.
     */
    private static NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context){
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        // False with no active network, or with one that is present but not yet connected.
        return (info != null && info.isConnected());
    }

    public static boolean isConnectedWifi(Context context){
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        // Only a connected Wi-Fi network counts here. A connected mobile, Ethernet or other
        // network gives false.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context){
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isConnectedFast(Context context){
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        // The null and connection checks run first, so isConnectionFast sees only the type and
        // subtype of a live network.
        return (info != null && info.isConnected() && Connectivity.isConnectionFast(info.getType(), info.getSubtype()));
    }

    public static boolean isEurope(Context context){
        // The country code of the configuration locale, such as "FR" for a French locale. It
        // depends on the locale setting, not on where the device is.
        String locale = context.getResources().getConfiguration().locale.getCountry();

        // An exact, case-sensitive match against a fixed list of 16 country codes. A code outside
        // the list, including a lower-case one, gives false.
        return (
            locale.equals("FR") ||
            locale.equals("IT") ||
            locale.equals("DE") ||
            locale.equals("ES") ||
            locale.equals("PL") ||
            locale.equals("BE") ||
            locale.equals("PT") ||
            locale.equals("CH") ||
            locale.equals("NL") ||
            locale.equals("GB") ||
            locale.equals("MC") ||
            locale.equals("LI") ||
            locale.equals("LU") ||
            locale.equals("MT") ||
            locale.equals("IE") ||
            locale.equals("GI")
        );
    }

    /**
     * Wi-Fi always counts as fast. On mobile, 3G-class and newer subtypes listed below count as fast. Every
     * other network type, such as Ethernet or Bluetooth, counts as slow.
     */
    private static boolean isConnectionFast(int type, int subType){
        // With a Wi-Fi type the subtype is ignored.
        if(type == ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type == ConnectivityManager.TYPE_MOBILE){
            // The result for mobile depends only on the subtype. For example, EDGE gives false and
            // HSPA gives true.
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // NETWORK_TYPE_UNKNOWN and any subtype constant not listed above count as slow.
                default:
                    return false;
            }
        }else{
            return false;
        }
    }

}
