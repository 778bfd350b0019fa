/*
 * Gson fills referring_link from the key "~referring_link", tilde included.
 */
package com.sytavo.cscswlaundry.models;

import com.google.gson.annotations.SerializedName;

public class BranchBean {
    public String referring_uid;
    @SerializedName("~referring_link")
    public String referring_link;
}
