package cyd.altitude.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Registered in the manifest for incoming SMS and MMS. An SMS that carries location records opens
 * the alert screen at once; an MMS is looked up in the inbox once it has been stored there.
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiver's own context is valid only during onReceive, so the application context is
		// handed on.
		Context appContext = context.getApplicationContext();
		if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			// A broadcast with no decodable parts is ignored.
			if (parts == null || parts.length == 0)
				return;
			// A long text arrives in several parts, which are joined back in order.
			StringBuilder body = new StringBuilder();
			for (SmsMessage part : parts)
				body.append(part.getMessageBody());
			// Sender and timestamp come from the first part only. The whole joined body is checked
			// and passed on.
			if (TextMessage.isAltitudeData(body.toString()))
				new ReceivedMessageLauncher().showMessage(appContext,
						new TextMessage(parts[0].getOriginatingAddress(), parts[0].getTimestampMillis(), body.toString()));
		} else if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(intent.getAction())) {
			// The push data holds the new MMS's m_id, which MessageReader looks for in the inbox.
			byte[] data = intent.getByteArrayExtra("data");
			// A push without a "data" extra is ignored.
			if (data != null)
				new MessageReader(appContext).getMessagesFromMMS(appContext, new String(data));
		}
	}
}
