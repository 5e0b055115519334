/*
 * Fragment that downloads a video list and shows each entry's name with a thumbnail, where tapping
 * a row opens final_video_play with that entry. The JSON reply becomes product_video_list objects.
 * A FunDapter binds name to t1 and loads into im1 a thumbnail address built from video_id, using
 * Picasso. productList is assigned only when the reply arrives, and the tap handler reads it by
 * row position.
 */
package com.ixroto.vbdb1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
import com.clockbyte.admobadapter.expressads.AdmobExpressAdapterWrapper;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Tab2 extends Fragment {

    ListView lvProduct;
    ArrayList<product_video_list> productList;
    FunDapter<product_video_list> adapter;
    AdmobExpressAdapterWrapper adapterWrapper;
    BindDictionary<product_video_list> dict;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab22, container, false);
        lvProduct = (ListView)view.findViewById(R.id.lvProduct);
        registerForContextMenu(lvProduct);
        try {

            HashMap<String, String> postData = new HashMap<String, String>();


                PostResponseAsyncTask taskInsert = new PostResponseAsyncTask(getActivity(), postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        productList = new JsonConverter<product_video_list>().toArrayList(s, product_video_list.class);
                        dict = new BindDictionary<product_video_list>();
                        dict.addStringField(R.id.t1, new StringExtractor<product_video_list>() {
                            @Override
                            public String getStringValue(product_video_list product, int position) {
                                return product.name;
                            }
                        });
                        dict.addDynamicImageField(R.id.im1, new StringExtractor<product_video_list>() {
                            @Override
                            public String getStringValue(product_video_list obj, int position) {

                                return "https://img.youtube.com/vi/"+obj.video_id+"/0.jpg";
                            }
                        }, new DynamicImageLoader() {
                            @Override
                            public void loadImage(String link, ImageView img) {
                                // Picasso shows loading2 until the download finishes, then scales
                                // the image to fill 1000 by 500 pixels. centerCrop trims whichever
                                // side overshoots, so the image fills the box without being
                                // stretched.
                                Picasso.with(getActivity())
                                        .load(link)

                                        .placeholder(R.drawable.loading2)
                                        .resize(1000, 500)
                                        .centerCrop()

                                        .into(img);

                            }
                        });
                        // Rows use R.layout.tab2, while the fragment's own screen is tab22.
                        adapter = new FunDapter<product_video_list>(getActivity(), productList, R.layout.tab2, dict);
                        lvProduct.setAdapter(adapter);


                    }

                });
                taskInsert.execute("https://app-server.example/vbdb/video_list1.php");

        } catch(Exception e) {Toast.makeText(getActivity(),"Network Problem", Toast.LENGTH_SHORT).show();}


        lvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap before the reply has arrived finds productList still null. The resulting
                // exception lands in the empty catch, so the tap does nothing.
                try {
                    product_video_list selectedproduct = productList.get(position);
                    Intent i = new Intent(getActivity(), final_video_play.class);
                    // product_video_list is Serializable, so the whole entry travels in the Intent
                    // under the key "product". The player screen must read it with that same key.
                    i.putExtra("product", selectedproduct);
                    startActivity(i);
                } catch(Exception e) {

                }
            }
        });


        return view;

    }


}
