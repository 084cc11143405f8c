/*
 * Captures the install referrer sent with the INSTALL_REFERRER broadcast and keeps it in the
 * private preferences file "referrer". getReferrer reads it back from that file, or returns null
 * if nothing was saved.
 */
package lanvavel.mabimbo.android.old.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class TrackingReferrer extends BroadcastReceiver {
	private static final String DEBUG_TAG = "TrackingReferrer";
	
	public static String getReferrer(final Context context){
		
		SharedPreferences prefs = context.getSharedPreferences("referrer", 0);
		
		return prefs.getString("referrer", null);
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		U.log(DEBUG_TAG, "PASS 1");
		if ((intent != null) && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){

			U.log(DEBUG_TAG, "PASS 2");
			final String rawReferrer = intent.getStringExtra("referrer");

			// A broadcast without the extra leaves any earlier stored value in place.
			if (rawReferrer != null) {
				U.log(DEBUG_TAG, "Saving referrer data : "+rawReferrer);
				
				// commit writes synchronously, so the value is stored before onReceive returns.
				context.getSharedPreferences("referrer", 0)
				.edit()
				.putString("referrer", rawReferrer)
				.commit();
			}
		}
	}
}
