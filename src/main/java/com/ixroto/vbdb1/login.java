/*
 * Registration screen. When both fields are filled, it posts the name and email to the server. On
 * a reply containing "success", it saves both values in the default shared preferences, opens main
 * and finishes. Any other reply shows a connection toast. If either field is empty, the button
 * does nothing and shows no message.
 */
package com.ixroto.vbdb1;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

public class login extends AppCompatActivity {

    Button login;
    EditText name,email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        login=(Button)findViewById(R.id.sign_in);
        name=(EditText)findViewById(R.id.name);
        email=(EditText)findViewById(R.id.email);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text is not trimmed, so a field holding only spaces still counts as filled.
                if (!name.getText().toString().equals("") &&
                        !email.getText().toString().equals("")) {


                    try {

                        HashMap<String, String> postData = new HashMap<String, String>();
                        postData.put("name", name.getText().toString());
                        // The email is sent under the key "gmail", next to "mobile" set to
                        // "android".
                        postData.put("gmail",email.getText().toString());
                        postData.put("mobile","android");
                        PostResponseAsyncTask taskInsert = new PostResponseAsyncTask(login.this, postData, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {

                                if(s.contains("success")) {
                                    Toast.makeText(login.this, "successfully registered", Toast.LENGTH_LONG).show();
                                    // Both values are read from the fields again when the reply
                                    // arrives, so any text edited while waiting is what gets
                                    // stored. Each value is written in its own apply.
                                    PreferenceManager.getDefaultSharedPreferences(login.this).edit().putString("name",name.getText().toString()).apply();
                                    PreferenceManager.getDefaultSharedPreferences(login.this).edit().putString("email",email.getText().toString()).apply();
                                    Intent i=new Intent();
                                    i.setClass(login.this,main.class);
                                    startActivity(i);
                                    // Finishing removes the login screen from the back stack, so
                                    // Back from main won't return to it.
                                    login.this.finish();
                                }
                                else
                                    Toast.makeText(login.this, "please check  your internet connection and try again", Toast.LENGTH_SHORT).show();
                            }


                        });
                        taskInsert.execute("https://app-server.example/vbdb/login.php");
                    } catch(Exception e) {}
                }

            }
        });

    }
}
