/*
 * Builds its list view in onCreateView and loads the contacts at once or after READ_CONTACTS is
 * granted. numbers runs parallel to the shown rows, so a tapped position picks the number to text.
 */
package com.fendavan.sdk.referrals.invite;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.tools.RokoColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts that have a number. Picking one opens an SMS to that number carrying
 * the user's referral code.
 */
public class InviteFriendsContacts extends DialogFragment {

    private Activity activity;
    private InviteFriendsScheme scheme;
    private ListView listView;
    /**
     * Index i holds the number of row i; loadContacts clears and refills it together with the row
     * texts so the two stay aligned.
     */
    private List<String> numbers = new ArrayList<>();

    /**
     * The scheme may be null while the invite settings are still loading.
     */
    public InviteFriendsContacts(Activity activity, InviteFriendsScheme scheme) {
        this.activity = activity;
        this.scheme = scheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is made in code, so the scheme's background color, when given, is its only
        // styling.
        listView = new ListView(activity);
        if (scheme != null && scheme.backgroundColor != null)
            listView.setBackgroundColor(RokoColorUtils.getColor(scheme.backgroundColor));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The referral code is read at tap time from the logged-in user stored for the
                // activity.
                String code = RokoAccount.getLoginUser(activity).referralCode;
                // Uri.encode escapes characters such as spaces and '+' in the number, so the
                // smsto: uri carries the number whole.
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(numbers.get(position))));
                sms.putExtra("sms_body", activity.getString(R.string.referralsInviteSms, code));
                activity.startActivity(sms);
                dismiss();
            }
        });
        // From API 23 the permission is asked for at run time and the answer arrives in
        // onRequestPermissionsResult; on older versions it is granted at install, so contacts load
        // at once.
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            loadContacts();
        }
        return listView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On denial the list keeps no adapter and shows nothing; requestCode is not checked, and 1
        // is the only one sent.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) loadContacts();
    }

    /**
     * The phone table holds one row per number, so a contact with two numbers is listed twice.
     */
    private void loadContacts() {
        List<String> names = new ArrayList<>();
        numbers.clear();
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Name and number go on two lines of the simple list item, while numbers keeps the
                // bare number for the SMS.
                names.add(cursor.getString(0) + "\n" + cursor.getString(1));
                numbers.add(cursor.getString(1));
            }
            cursor.close();
        }
        // A new adapter replaces any earlier one, so a second load shows only the fresh rows.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
    }
}
