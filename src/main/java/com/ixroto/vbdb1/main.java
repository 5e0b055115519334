/*
 * Guards and hosts the app's tabs. onCreate checks the email stored in the default shared
 * preferences; when it is missing or blank, it starts login and finishes before any layout is set.
 * Otherwise it sets up a ViewPager whose TabsAdapter builds Tab1, Tab2 or Tab3 by position and
 * takes their titles from the tabs string array.
 */
package com.ixroto.vbdb1;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The three tabs: messages, videos and random thoughts. Nobody registered yet: login comes first.
 */
public class main extends AppCompatActivity {

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gets the default, so it counts the same as a stored blank email.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("")) {
            Intent i = new Intent();
            i.setClass(main.this, login.class);
            startActivity(i);
            main.this.finish();
            // Returning here keeps setContentView and the pager setup from running on an activity
            // that is finishing.
            return;
        }
        setContentView(R.layout.main);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
    }

    class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Tab1();
                case 1:
                    return new Tab2();
                // Any position past 1 yields Tab3; getCount limits positions to 0, 1 and 2.
                default:
                    return new Tab3();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Needs the tabs array to hold at least three entries, one for each position.
            return getResources().getStringArray(R.array.tabs)[position];
        }
    }
}
