/*
 * Opens the received-message screen for one message by wrapping it in a one-item list extra named
 * "message" and starting it as a new task.
 */
package cyd.altitude.message;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class ReceivedMessageLauncher 
{
	public void showMessage(Context context, TextMessage m)
	{
		Intent intent = new Intent(context, ReceivedMessageAlimActivity.class);
		ArrayList<TextMessage> msgs = new ArrayList<TextMessage>();
		msgs.add(m);
		intent.putParcelableArrayListExtra("message",msgs);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
