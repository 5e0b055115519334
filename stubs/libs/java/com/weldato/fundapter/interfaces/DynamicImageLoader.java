// Stand-in for the FunDapter library (not served by any registry): loads the image at a URL into a row's ImageView.
package com.weldato.fundapter.interfaces;

import android.widget.ImageView;

public interface DynamicImageLoader {
    void loadImage(String url, ImageView view);
}
