// Stand-in for the AdStir SDK's icon ad view (com.ad_stir.icon), which no registry serves.
// A plain View, so layouts can inflate it.
package com.ad_stir.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Icon ad view (shows nothing). */
public class IconView extends View {

	public IconView(Context context) {
		super(context);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
