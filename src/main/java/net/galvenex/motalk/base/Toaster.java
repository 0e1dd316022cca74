/*
 * Shows short toasts from any thread by posting the work to the UI thread, through either a view's
 * queue or an activity's runOnUiThread. The overloads that take a resource id resolve the string
 * first; the view form also applies format arguments.
 */
package net.galvenex.motalk.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class Toaster {

	public static void showToast(View view, int stringResourceId, Object... formatArgs) {
		String message = view.getContext().getString(stringResourceId, formatArgs);
		showToast(view, message);
	}

	public static void showToast(View view, final String message) {
		final Context context = view.getContext();
		view.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	
	public static void showToast(Activity activity, int stringResourceId) {
		String message = activity.getString(stringResourceId);
		showToast(activity, message);
	}

	public static void showToast(Activity activity, final String message) {
		// The application context is used so the queued toast does not hold on to the activity.
		final Context context = activity.getApplicationContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	
}
