/*
 * Walks the app's screens in order, building each with Robolectric from the intent the previous
 * one started, and prints their visible text. The login form is filled and sign_in clicked, the
 * toast is printed, and then every row of main's three tabs.
 */
package com.ixroto.vbdb1;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: Android (Robolectric, the host here) launches flash against the stub
 * server, and a new user follows it through flash2 and login to main; each screen's text is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void run() {
        // show prints the screen's text and returns the intent it started, which becomes the next
        // activity's intent.
        Intent next = show(Robolectric.buildActivity(flash.class).setup().get());
        next = show(Robolectric.buildActivity(flash2.class, next).setup().get());
        Robolectric.buildActivity(main.class, next).setup();
        // The login screen is built from the intent recorded after main's setup.
        login form = Robolectric.buildActivity(login.class, nextStarted()).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("Asha");
        ((EditText) form.findViewById(R.id.email)).setText("asha@example.com");
        System.out.println("login: registering Asha <asha@example.com>");
        form.findViewById(R.id.sign_in).performClick();
        next = nextStarted();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        main tabs = Robolectric.buildActivity(main.class, next).setup().get();
        ViewPager pager = tabs.findViewById(R.id.pager);
        // getView with a null convertView builds a fresh row, so each row's text can be read
        // without the list being laid out.
        for (int tab = 0; tab < 3; tab++) {
            ListView list = tabList(tabs, tab);
            System.out.println("main, tab " + pager.getAdapter().getPageTitle(tab) + ":");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
            }
        }
    }

    Intent show(Activity screen) {
        System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen.findViewById(android.R.id.content)));
        return nextStarted();
    }

    /**
     * Collects the text of every TextView, Buttons and EditTexts included, depth-first in child
     * order, each followed by a space; other views add nothing. Example: a layout holding "Hi" and
     * a button "Go" gives "Hi Go ".
     */
    public static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }
}
