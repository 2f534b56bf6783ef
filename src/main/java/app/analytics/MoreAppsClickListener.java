/*
 * Handles taps on the list in the more-apps dialog, and the dialog is dismissed first. Positions 0
 * to 2 log an analytics event with that app's title and package, then open its store page through
 * the shared RequestHelper. Position 3 logs a separate event and shows ConfigManager. Other
 * positions only dismiss the dialog.
 */
package app.analytics;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import net.mprep.android.MyActivity;
import net.mprep.android.constants.PrepConstant;

public final class MoreAppsClickListener implements AdapterView.OnItemClickListener {

	private static final byte encodedBytes[] = new byte[]
 {
		-13, 12, -8
 };

	final MyActivity activity;
	
	public MoreAppsClickListener(MyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissal comes before the switch, so it happens for every position, including unhandled
		// ones.
		MyActivity.getDialog(activity).dismiss();
		switch (position)
		{	
			case 0:
				// Logging has its own empty catch, so a failed event still lets the store page
				// open below.
				try {
					Analytics.logEvent("Clicked_More_Apps",
							new AnalyticsEvent(decodeString(7, 0, 0), activity.getResources().getString(
									R.string.more_apps_1_text), "package",
							activity.getResources().getString(R.string.more_apps_1_package), decodeString(-6, -3, 0), PrepConstant.appName));
				} catch (Exception e) {
				}
				
				
				// Creates the shared helper on first use so that openAppStore has an instance to
				// run on.
				if(RequestHelper.instance==null){
					RequestHelper.instance= new RequestHelper();
				}
				
			RequestHelper.instance.openAppStore(activity, activity.getResources().getString(
							R.string.more_apps_1_package));
				break;
	
			case 1:
				try {
					Analytics.logEvent("Clicked_More_Apps",
							new AnalyticsEvent(decodeString(7, 0, 0), activity.getResources().getString(
									R.string.more_apps_2_text), "package",
							activity.getResources().getString(R.string.more_apps_2_package), decodeString(-6, -3, 0), PrepConstant.appName));
				} catch (Exception e) {
				}
				
				if(RequestHelper.instance==null){
					RequestHelper.instance= new RequestHelper();
				}
				
				RequestHelper.instance.openAppStore(activity, activity.getResources().getString(
						R.string.more_apps_2_package));
				break;
	
			case 2:
				try {
					Analytics.logEvent("Clicked_More_Apps",
							new AnalyticsEvent(decodeString(7, 0, 0), activity.getResources().getString(
									R.string.more_apps_3_text), "package",
							activity.getResources()
									.getString(R.string.more_apps_3_package), decodeString(-6, -3, 0),PrepConstant.appName));
				
				} catch (Exception e) {
				}
				
				if(RequestHelper.instance==null){
					RequestHelper.instance= new RequestHelper();
				}
				
				RequestHelper.instance.openAppStore(activity, activity.getResources().getString(
						R.string.more_apps_3_package));
				break;
				
			case 3:
				try {
					Analytics.logEvent("Clicked_AB_Apps",
							new AnalyticsEvent(decodeString(-6, -3, 0), PrepConstant.appName));
					
					// This call sits inside the same try as the log call, so a failed log also
					// skips showing the dialog.
					ConfigManager.getInstance().show(activity);
				} catch (Exception e) {
				}
		}
		
	}
	
	/**
	 * Builds start + 4 bytes: the first is shift + 103, and each next adds encodedBytes[key] as
	 * key advances. With start 0, four bytes are made from three entries; with start -3, a single
	 * byte is made and the table is not read.
	 */
	private static String decodeString(int shift, int start, int key)
	{
		int i = 0;
		byte[] decoded = new byte[start+4];
		int value = shift + 103;
		byte bytes[] = encodedBytes;
		if (bytes == null) 
		{
			key++;
			value = start + 4;
		}
		while (true)
		{
			decoded[i] = (byte) value;
			if (++i >= start+4) 
				return new String(decoded, 0);
			value += bytes[key];
			key++;
		}
	}
}
