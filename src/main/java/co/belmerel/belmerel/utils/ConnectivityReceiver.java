/*
 * Listens for connectivity-change broadcasts and shows a long toast whenever the broadcast reports
 * that no network connection is available.
 */
package co.belmerel.belmerel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        // A missing extra defaults to false, so broadcasts without it never show the toast.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (noConnectivity) {
            Toast.makeText(context, "NoInternetConnection", Toast.LENGTH_LONG).show();
        }
    }

}
