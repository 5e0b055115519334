/*
 * One video entry from the server's JSON, where the video_name key fills name. It is Serializable
 * so Tab2 can pass it in an Intent.
 */
package com.ixroto.vbdb1;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class product_video_list implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("video_name")
    public String name;

    @SerializedName("video_id")
    public String video_id;

    @SerializedName("detail")
    public String detail;
}
