/*
 * Shows a scrolling list of videos fetched from a web endpoint, along with a native ad view, and
 * opens a player screen for the tapped entry. The fetch runs in the background. When its JSON
 * reply arrives, processFinish converts it to product_video_list items, binds each item's name and
 * thumbnail to a row layout and installs the adapter. The click listener reads the same
 * productList field, so taps only work once that reply has been handled.
 */
package com.ixroto.vbdb1;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class video_list extends AppCompatActivity {
    NativeExpressAdView adView;
    int x;
    ListView lvProduct;
    ImageView im;
    FunDapter<product_video_list> adapter;
    ArrayList<product_video_list> productList;
    BindDictionary<product_video_list> dict;

    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    String name,folder_name,video_id,video_name;
    private SQLiteDatabase db;

    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list1);

        lvProduct = (ListView) findViewById(R.id.lvProduct);
        registerForContextMenu(lvProduct);

        adView=(NativeExpressAdView)findViewById(R.id.adView1);
        // The ad request is sent once, before the list fetch, and loads independently of it.
        adView.loadAd(new AdRequest.Builder().build());

        try {
            HashMap<String, String> postData = new HashMap<String, String>();

            // postData is empty, so the request carries no parameters and the endpoint decides the
            // whole list.
            PostResponseAsyncTask taskInsert = new PostResponseAsyncTask(this, postData, new AsyncResponse() {
                @Override
                public void processFinish(String s) {
                    // productList is replaced with each reply, and the adapter built below wraps
                    // that same list, so row positions match indexes into it.
                    productList = new JsonConverter<product_video_list>().toArrayList(s, product_video_list.class);

                    //create dictionary
                    dict = new BindDictionary<product_video_list>();

                    dict.addStringField(R.id.t1, new StringExtractor<product_video_list>() {
                        @Override
                        public String getStringValue(product_video_list product, int position) {
                            return product.name;
                        }
                    });

                    dict.addDynamicImageField(R.id.im1, new StringExtractor<product_video_list>() {
                        @Override
                        public String getStringValue(product_video_list product, int position) {
                            // Each row's image URL is the YouTube thumbnail path for the item's
                            // video_id, ending in /0.jpg.
                            return "https://img.youtube.com/vi/" + product.video_id + "/0.jpg";

                        }
                    }, new DynamicImageLoader() {
                        @Override
                        public void loadImage(String url, ImageView view) {
                            // Picasso shows the loading2 drawable until the image arrives, then
                            // scales it to fill 1000 by 500 pixels, cropping any excess evenly
                            // from the centre.
                            Picasso.with(video_list.this).load(url).placeholder(R.drawable.loading2).resize(1000, 500)
                                    .centerCrop().into(view);
                        }
                    });

                    //copy dictionary into adapter
                    adapter = new FunDapter<product_video_list>(
                            video_list.this,		//context
                            productList,	    //list
                            R.layout.video_list,	//layout for row
                            dict
                    );

                    lvProduct.setAdapter(adapter);

                }
            });

            taskInsert.execute("https://media-host.example/vbdb/video_list1.php");


        } catch (Exception e) {
            Toast.makeText(video_list.this, "Network Problem", Toast.LENGTH_SHORT).show();
        }


        //when click on one of items
        lvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Before the reply has arrived, productList is null, so a tap throws here and
                    // the empty catch swallows it, leaving the screen unchanged.
                    product_video_list selectedproduct = productList.get(position);
                    //create intent to start new activity
                    Intent i = new Intent(video_list.this, final_video_play.class);
                    // The whole item travels as the extra named product, so product_video_list
                    // must be a type putExtra accepts, such as Serializable or Parcelable.
                    i.putExtra("product", selectedproduct);
                    startActivity(i);
                }
                catch (Exception e)
                {

                }


            }
        });
    }
}
