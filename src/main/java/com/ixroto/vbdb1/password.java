/*
 * Compares the typed text with the admin_password string resource on each tap of ok. A match opens
 * secret and finishes this screen; anything else shows a toast and leaves the screen open for
 * another try.
 */
package com.ixroto.vbdb1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The admin password opens the screen that posts and deletes thoughts.
 */
public class password extends AppCompatActivity {
    EditText pass;
    Button ok;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        pass = (EditText) findViewById(R.id.pass);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pass.getText().toString().equals(getString(R.string.admin_password))) {
                    Intent i = new Intent();
                    i.setClass(password.this, secret.class);
                    startActivity(i);
                    // Finishing takes the password screen off the back stack, so Back from secret
                    // does not come back here.
                    password.this.finish();
                } else
                    Toast.makeText(password.this, "Wrong password", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
