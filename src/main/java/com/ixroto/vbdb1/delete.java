/*
 * Activity that lists messages and, after a confirm dialog, asks the server to remove the one
 * tapped. onCreate starts the read request. processFinish parses the reply into product_chat rows,
 * binds them, and only then installs this activity as the click listener. A confirmed delete posts
 * the message id, and on success starts a fresh copy of this activity so the list is fetched
 * again.
 */
package com.ixroto.vbdb1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.kosalgeek.android.json.JsonConverter;
import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class delete extends AppCompatActivity implements AsyncResponse,Serializable,AdapterView.OnItemClickListener {

    ListView lvProduct;
    ArrayList<product_chat> productList;
    FunDapter<product_chat> adapter;
    BindDictionary<product_chat> dict;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete1);
        // The reply is delivered to this activity's own processFinish, because the activity is
        // passed as the response handler.
        PostResponseAsyncTask taskRead = new PostResponseAsyncTask(this, this);
        taskRead.execute("https://app-server.example/vbdb/msg.php");
        lvProduct = (ListView) findViewById(R.id.lvProduct);
        registerForContextMenu(lvProduct);

    }

    @Override
    public void processFinish(String s) {
        // Any exception while parsing or binding the reply shows the "No chat found" toast instead
        // of a list.
        try {


            productList = new JsonConverter<product_chat>().toArrayList(s, product_chat.class);
            dict = new BindDictionary<product_chat>();
            dict.addStringField(R.id.t1, new StringExtractor<product_chat>() {
                @Override
                public String getStringValue(product_chat product, int position) {
                    return product.msg;
                }
            });
            dict.addStringField(R.id.t2, new StringExtractor<product_chat>() {
                @Override
                public String getStringValue(product_chat product, int position) {
                    return product.date;
                }
            });
            // Rows use R.layout.delete, while the screen itself is delete1.
            adapter = new FunDapter<product_chat>(delete.this, productList, R.layout.delete, dict);
            lvProduct.setAdapter(adapter);
            // The click listener is attached only after productList exists, so no tap can reach
            // onItemClick before the list is loaded.
            lvProduct.setOnItemClickListener(this);


        } catch(Exception e)
        {
            Toast.makeText(delete.this, "No chat found", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The row is declared final so the dialog's button listener can still read it after this
        // method returns.
        final product_chat selectedproduct = productList.get(position);



        new AlertDialog.Builder(this)
                .setTitle("Kya aap delete really krna chahte hai")
                .setMessage("Do you really want to delete")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {
                            HashMap<String, String> postData = new HashMap<String, String>();
                            // The server receives the row's id under "pid", plus "mobile" set to
                            // "android".
                            postData.put("pid", ""+selectedproduct.id);
                            postData.put("mobile", "android");
                            PostResponseAsyncTask taskUpdate = new PostResponseAsyncTask(delete.this, postData, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {

                                    // Any reply containing "success" counts as done. The activity
                                    // then starts a new copy of itself and finishes, which reloads
                                    // the list from the server. Any other reply leaves the list as
                                    // it is, with no message.
                                    if (s.contains("success")) {
                                        Toast.makeText(delete.this, "Delete Successfully", Toast.LENGTH_LONG).show();
                                        Intent i=new Intent();
                                        i.setClass(delete.this,delete.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }

                            });
                            taskUpdate.execute("https://app-server.example/vbdb/remove.php");

                        }catch(Exception e){  }



                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }
}
