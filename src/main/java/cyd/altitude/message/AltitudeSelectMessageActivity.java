/*
 * Lets the user pick one stored text message and returns it to the caller. onCreate wires the
 * close icon to finish and starts MessageLoadTask. The task shows a progress layout, reads
 * messages through MessageReader on a background thread, then hides the progress and either lists
 * them with TextMessageAdapter2 or shows a no-messages toast. Tapping a row returns a one-element
 * list under messages with RESULT_OK.
 */
package cyd.altitude.message;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.altitude.R;

import java.util.ArrayList;

public class AltitudeSelectMessageActivity extends Activity {
    ArrayList<TextMessage> messages = new ArrayList<TextMessage>();
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.altitude_activity_select_message);

        ImageView cancelImage = (ImageView) findViewById(R.id.x);
        cancelImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        listView = (ListView)findViewById(R.id.messageListView);

        new MessageLoadTask().execute();
    }

    private class MessageLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            MessageReader messageReader = new MessageReader(AltitudeSelectMessageActivity.this);
            // The messages field is reassigned off the UI thread; onPostExecute and the click
            // handler read it only after doInBackground has returned.
            messages =  messageReader.getMessageFromMmsSms(AltitudeSelectMessageActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.progressLayout) ;
            linearLayout.setVisibility(View.GONE);

            // A null result is treated the same as an empty one, so the list stays empty and only
            // the toast appears.
            if (messages != null && messages.size() > 0) {
                TextMessageAdapter2 adapter = new TextMessageAdapter2(AltitudeSelectMessageActivity.this, messages);

                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<TextMessage> messageList = new ArrayList<TextMessage>();
                        // The tapped position indexes messages directly, which relies on the
                        // adapter showing them in the same order.
                        messageList.add(messages.get(position));

                        // The launching intent is reused as the result, so any extras it already
                        // carried go back along with messages.
                        Intent intent = getIntent();
                        intent.putParcelableArrayListExtra("messages", messageList);

                        setResult(RESULT_OK, intent);

                        finish();
                    }

                });

            } else {
                // 검색된 Message 가 없을 경우. 안내 문구를 출력한다.
                Toast.makeText(AltitudeSelectMessageActivity.this, R.string.nomessages, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.progressLayout) ;
            // The progress layout is visible while the load runs and is hidden again in
            // onPostExecute.
            linearLayout.setVisibility(View.VISIBLE);
        }

    }

}
