/*
 * Shows a short toast with a custom layout near the bottom of the screen. One static Toast built
 * on the application context is reused, and each call replaces its view and text before showing
 * it.
 */
package com.mitenia.parentclient.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.parentclient.R;

public class CToast {
	
	public static Toast sToast;

	public static void showCustomToast(Context context,String content) {

		if(sToast == null){
			// The application context keeps the shared toast from holding on to the caller's
			// activity.
			sToast = new Toast(context.getApplicationContext());
		}
		
		LayoutInflater inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_toast_layout, null);
		
		TextView textView = (TextView) view.findViewById(R.id.content_textview);
		textView.setText(content);

		sToast.setView(view);
		// The 70 dp offset is converted to pixels for the current screen density.
		sToast.setGravity(Gravity.BOTTOM, 0, Utils.dip2px(context, 70.0F));
		sToast.setDuration(Toast.LENGTH_SHORT);
		sToast.show();
	}

}
