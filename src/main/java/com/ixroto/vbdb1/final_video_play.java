/*
 * Reads the product_video_list passed as the "product" extra, loads the embed page for its
 * video_id into the WebView, and fills the name and detail views from the same object.
 */
package com.ixroto.vbdb1;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Plays the chosen video (YouTube's embed page for its video_id) and shows its name and detail.
 */
public class final_video_play extends AppCompatActivity {
    WebView player;
    TextView name, detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_video_play);
        // The extra must be present, since the lines below use it without a check.
        product_video_list product = (product_video_list) getIntent().getSerializableExtra("product");
        player = (WebView) findViewById(R.id.player);
        name = (TextView) findViewById(R.id.video_name);
        detail = (TextView) findViewById(R.id.detail);
        player.getSettings().setJavaScriptEnabled(true);
        player.loadUrl("https://www.youtube.com/embed/" + product.video_id);
        name.setText(product.name);
        detail.setText(product.detail);
    }
}
