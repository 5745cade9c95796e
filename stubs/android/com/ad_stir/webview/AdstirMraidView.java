// Stand-in for the AdStir SDK's MRAID banner view (com.ad_stir.webview), which no registry serves.
// A plain View, so layouts can inflate it.
package com.ad_stir.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Banner ad view (shows nothing). */
public class AdstirMraidView extends View {

	public AdstirMraidView(Context context) {
		super(context);
	}

	public AdstirMraidView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
