/*
 * One message from the server's JSON, with id, text and date as strings. It is Serializable so it
 * can be passed in Intent extras.
 */
package com.ixroto.vbdb1;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class product_chat implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("msg")
    public String msg;

    @SerializedName("date")
    public String date;

}
