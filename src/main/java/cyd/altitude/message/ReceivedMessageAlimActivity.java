/*
 * Shows a received altitude message as a popup, even over the lock screen. It lists the entries of
 * the first message in the "message" extra under a header with the sender and the entry count. The
 * view button passes the whole list to AltitudeActivity and closes the popup, and the cancel
 * button only closes it.
 */
package cyd.altitude.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import app.altitude.AltitudeActivity;
import app.altitude.R;

import java.util.ArrayList;

public class ReceivedMessageAlimActivity extends Activity {

	ArrayList<TextMessage> messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These flags wake the screen, keep it on and show the window over the keyguard, so the
		// popup appears on a locked device.
		getWindow().addFlags (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView (R.layout.activity_received_message_alim);

		// A missing or empty list ends the activity before any view is filled.
		messages = getIntent().getParcelableArrayListExtra("message");
		if (messages == null || messages.size() < 1) {
			finish();
			return;
		}

		// Only the first message is shown; divideBody splits it into one list row per entry ending
		// in the full-width stop.
		ArrayList<String> arDbData = TextMessage.divideBody(messages.get(0).body);
		String name = MessageReader.getNameFromPhoneNumber(this, messages.get(0).from);
		// An empty name means no contact matched or contacts could not be read, so the raw number
		// is shown instead, followed by the entry count and R.string.geon in parentheses.
		if (name.equals(""))
			((TextView)findViewById (R.id.count)).setText(
										messages.get(0).from		+ " (" + arDbData.size() + 
										getResources().getString(R.string.geon)		+ ")");
		else
			((TextView)findViewById (R.id.count)).setText(
										name		+ " (" + arDbData.size() + 
										getResources().getString(R.string.geon)		+ ")");
		ListView listView = ((ListView)findViewById (R.id.LocationListView));
		TextMessageAdapter dataAdapter = new TextMessageAdapter (this, R.layout.altitude_received_message_alim, arDbData);
		listView.setAdapter(dataAdapter);

		findViewById(R.id.viewButton).setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View v) {

				Intent in = new Intent(ReceivedMessageAlimActivity.this, AltitudeActivity.class);
				// Passes on the full list, not just the first message.
				in.putParcelableArrayListExtra("message", messages);
				startActivity (in);

				finish();
			}
		});

		findViewById(R.id.cancelButton).setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				finish();
			}
		});
	}
}
