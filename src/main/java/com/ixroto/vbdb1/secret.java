/*
 * Screen for sending a short text message. The upload button posts the typed text with the current
 * date to a web endpoint in the background and shows the server's reply in a toast. The del text
 * opens the delete screen. A new request is built and started on every tap, with no state kept
 * between taps.
 */
package com.ixroto.vbdb1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class secret extends AppCompatActivity {
    TextView del;
    Button upload;
    EditText msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret);
        upload = (Button)findViewById(R.id.upload);
        msg = (EditText)findViewById(R.id.msg);
        del = (TextView)findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(secret.this,delete.class);
                startActivity(i);
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = msg.getText().toString();
                // Only the day, month and four-digit year are sent, separated by slashes and taken
                // in the device's default time zone; the time of day is dropped.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date myDate = new Date();
                String dt = timeStampFormat.format(myDate);
                try {
                    HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("msg", s);
                    postData.put("date", dt);
                    PostResponseAsyncTask taskInsert = new PostResponseAsyncTask(secret.this, postData, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            // The empty-string prefix keeps the argument a String, so a null reply
                            // shows as the text null.
                            Toast.makeText(secret.this, "" + s, Toast.LENGTH_SHORT).show();
                        }
                    });
                    taskInsert.execute("https://media-host.example/vbdb/msg_send.php");
                } catch (Exception e) {
                    Toast.makeText(secret.this, "Network Problem", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
}
