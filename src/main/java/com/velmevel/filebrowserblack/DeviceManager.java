/*
 * Sets the static Marshall flag from a case-sensitive manufacturer prefix test each time
 * checkDevice runs.
 */
package com.velmevel.filebrowserblack;

import android.os.Build;

public class DeviceManager 
{
	public static boolean Marshall = false;
	
	public static void checkDevice()
	{
		try{
			
			Marshall = false;
			
			if (Build.MANUFACTURER != null && Build.MANUFACTURER.startsWith("Zound"))
			{
			    Marshall = true;
			}
		}catch(Throwable t)
		{
			
		}
	}
}
