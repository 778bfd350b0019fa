/*
 * Holds the getNewMessage reply: an int status and a list of messages, each with title, body and
 * datetime as strings. When a key is missing, Gson leaves msgs null and status 0, so callers check
 * msgs before iterating.
 */
package com.sytavo.cscswlaundry.responseModels;

import java.util.ArrayList;

public class NewMessageResponse {
    private int status;
    private ArrayList<MsgsBean> msgs;

    public int getStatus() {
        return status;
    }

    public ArrayList<MsgsBean> getMsgs() {
        return msgs;
    }

    public static class MsgsBean {
        private String title;
        private String body;
        private String datetime;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getDatetime() {
            return datetime;
        }
    }
}
