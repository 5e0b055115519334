package com.ixroto.vbdb1;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells the user that there is no internet connection.
 */
public class no_net extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_net);
    }
}
