/*
 * Reports network connectivity in two ways: isNetworkConnected polls the system
 * ConnectivityManager on demand, while onReceive reacts to connectivity-change broadcasts. Polling
 * needs the Context given to the one-argument constructor. The no-argument constructor suits the
 * broadcast path, which uses the Context passed to onReceive.
 */
package com.briderio.rrscs.smartgaganG2C.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class NetworkManager extends BroadcastReceiver
{
    private Context context;




    /**
     * Returns true as soon as any listed network is in the CONNECTED state. It returns false when
     * the service or the list is missing or when no network is connected.
     */
    public boolean isNetworkConnected()
    {
        boolean isConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager != null)
        {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

            if(networkInfo != null)
            {
                for(int i=0;i<networkInfo.length;i++)
                {
                    if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        isConnected = true;
                        return isConnected;
                    }
                }
            }
        }

        return isConnected;
    }

    public NetworkManager(Context context)
    {
        this.context = context;
    }

    public NetworkManager()
    {

    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Log.d("Network", "enabling 1");
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            Log.d("Network", "enabling");
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            // Only the CONNECTED and DISCONNECTED detailed states are acted on; intermediate
            // states such as CONNECTING pass silently.
            if(networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
            {
                Log.d("Network", "Internet YAY");
            }

            else if(networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)
            {

                Toast.makeText(context, "Network connection lost", Toast.LENGTH_LONG).show();
                Log.d("Network", "No internet :(");
            }
        }
    }
}
