/*
 * Converts dp to pixels as density times dp plus 0.3; density 2.0 and 10 dp give 20.3.
 */
package net.galvenex.motalk.base;

import android.content.Context;

public class Scaler {

	private float scale;
	
	public Scaler(Context context) {
		scale = context.getResources().getDisplayMetrics().density;
	}
	
	public float scale(float dp) {
		return scale * dp + 0.3f;
	}
	
}
