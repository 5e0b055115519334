/*
 * Second splash screen that waits four seconds, then opens main if a mobile or Wi-Fi connection is
 * up and no_net otherwise, finishing itself either way. The same connectivity check appears in
 * three places. It runs after an interrupted wait and then returns, after any other Throwable and
 * then rethrows it, and after a normal wait.
 */
package com.ixroto.vbdb1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;

public class flash2 extends Activity {

    protected int _splashTime = 4000;
    private Thread splashTread;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash2);


        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized(this){
                        // A timed wait on the thread's own monitor, with nothing to notify it,
                        // works as a 4000 ms pause.
                        wait(_splashTime);
                    }

                } catch(InterruptedException e) {

                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // && binds tighter than ||, so this reads as "mobile info present and
                    // connected" or "Wi-Fi connected". The null check covers only the mobile part.
                    // For example, with Wi-Fi connected and mobile off, main opens.
                    if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                            cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                        Intent i = new Intent();
                        i.setClass(flash2.this, main.class);
                        startActivity(i);
                        flash2.this.finish();



                    }else{

                        Intent  i = new Intent();
                        i.setClass(flash2.this, no_net.class);
                        startActivity(i);

                        flash2.this.finish();

                    }
                    // Returning here keeps the check after the try block from running a second
                    // time.
                    return;


                } catch(Throwable t)
                {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                            cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                        Intent i = new Intent();
                        i.setClass(flash2.this, main.class);
                        startActivity(i);
                        flash2.this.finish();



                    }else{

                        Intent  i = new Intent();
                        i.setClass(flash2.this, no_net.class);
                        startActivity(i);
                        flash2.this.finish();
                    }
                    // Rethrowing a Throwable compiles inside run() because, once
                    // InterruptedException is caught above, the try block can only throw unchecked
                    // exceptions.
                    throw t;
                }
                // This is the normal path, reached after the full four-second wait.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                    Intent i = new Intent();
                    i.setClass(flash2.this, main.class);
                    startActivity(i);
                    flash2.this.finish();



                }else{

                    Intent  i = new Intent();
                    i.setClass(flash2.this, no_net.class);
                    startActivity(i);

                    flash2.this.finish();

                }


            }
        };

        splashTread.start();

    }


}
