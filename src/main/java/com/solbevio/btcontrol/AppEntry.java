/*
 * Opens InitActivity from whatever Context is passed in, by building an explicit Intent in the
 * static welcome method.
 */
package com.solbevio.btcontrol;

import android.content.Context;
import android.content.Intent;

import com.solbevio.btcontrol.activity.InitActivity;

public class AppEntry
{

	public static  void welcome(Context context){	
		Intent intent = new Intent(context, InitActivity.class);
		context.startActivity(intent);
    }

}
