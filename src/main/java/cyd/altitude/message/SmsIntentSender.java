/*
 * Hands a text to an SMS app through a chooser titled "send location", first pinned to the default
 * SMS package when the system reports one. If that package has no matching activity, or starting
 * fails with ActivityNotFoundException, the catch block builds the same intent without a package
 * and shows the chooser again.
 */
package cyd.altitude.message;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

public class SmsIntentSender 
{
	public static void sendSmsIntent(Context mContext, String msg)
	{
		Intent intent = new Intent();
		try 
        {
            intent.setAction(Intent.ACTION_SEND);
            intent.setData(Uri.parse("smsto:"));
            intent.putExtra("sms_body", msg);
            
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);

            if (defaultSmsPackageName != null)
            {
                intent.setPackage(defaultSmsPackageName);
                // Throwing here sends control to the unrestricted retry below when the default SMS
                // app cannot handle ACTION_SEND with smsto data.
                if (intent.resolveActivity(mContext.getPackageManager()) == null)
                    throw new ActivityNotFoundException();
            } 
            // When no default SMS package is reported, the intent stays unrestricted and the
            // chooser offers every app that matches it.
            mContext.startActivity(Intent.createChooser(intent, "send location"));
        } 
        catch (ActivityNotFoundException e) 
        {
        	// retry without restricting to the default SMS package
        	Intent msgIntent = new Intent();
        	msgIntent.setAction(Intent.ACTION_SEND);
        	msgIntent.setData(Uri.parse("smsto:"));
        	msgIntent.putExtra("sms_body", msg);
        	mContext.startActivity(Intent.createChooser(msgIntent, "send location"));
        } 
	}

}
