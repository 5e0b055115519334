/*
 * Fragment that lists messages fetched from the random endpoint and shares a message on long
 * press, using the same row binding as Tab1. The tt1 header also keeps a tap counter that opens
 * the password screen. productList is assigned only when the reply arrives, and the long-press
 * handler reads it by row position.
 */
package com.ixroto.vbdb1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.clockbyte.admobadapter.expressads.AdmobExpressAdapterWrapper;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class Tab3 extends Fragment {

    ListView lvProduct;
    ArrayList<product_chat> productList;
    FunDapter<product_chat> adapter;
    AdmobExpressAdapterWrapper adapterWrapper;
    BindDictionary<product_chat> dict;
    /**
     * Counts taps on tt1 since the password screen last opened. It starts at 0 for each new
     * fragment instance.
     */
    int taps;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab11, container, false);
        lvProduct = (ListView)view.findViewById(R.id.lvProduct);
        registerForContextMenu(lvProduct);
        TextView t1=(TextView)view.findViewById(R.id.tt1);


        // ten taps on this text open the password screen
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taps=taps+1;
                // The counter resets before the activity starts, so another full run of ten taps
                // is needed next time. For example, taps 1 to 9 only count, tap 10 opens the
                // screen, and tap 11 counts as 1.
                if(taps==10){
                    taps=0;
                    Intent i=new Intent();
                    i.setClass(getActivity(),password.class);
                    startActivity(i);
                }
            }
        });


        try {

            HashMap<String, String> postData = new HashMap<String, String>();


            PostResponseAsyncTask taskInsert = new PostResponseAsyncTask(getActivity(), postData, new AsyncResponse() {
                @Override
                public void processFinish(String s) {
                    productList = new JsonConverter<product_chat>().toArrayList(s, product_chat.class);
                    dict=new BindDictionary<product_chat>();
                    dict.addStringField(R.id.t1, new StringExtractor<product_chat>() {
                        @Override
                        public String getStringValue(product_chat product, int position) {
                            return product.msg;
                        }
                    });
                    dict.addStringField(R.id.t2, new StringExtractor<product_chat >() {
                        @Override
                        public String getStringValue(product_chat product , int position) {
                            return product.date;
                        }
                    });
                    // Rows use R.layout.tab1, inside the tab11 screen inflated above.
                    adapter = new FunDapter<product_chat>(getActivity(), productList, R.layout.tab1, dict);
                    lvProduct.setAdapter(adapter);


                }

            });
            // Apart from this address, the request and its binding are the same as Tab1's.
            taskInsert.execute("https://app-server.example/vbdb/random.php");

        } catch(Exception e) {Toast.makeText(getActivity(),"Network Problem", Toast.LENGTH_SHORT).show();}
	lvProduct.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                product_chat selectedproduct = productList.get(position);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, selectedproduct.msg+"\n\n\nhttps://play.google.com/store/apps/details?id=com.ixroto.vbdb1");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

                // Returning false lets the ListView go on to open the context menu registered for
                // it above.
                return false;
            }
        });


        return view;

    }


}
