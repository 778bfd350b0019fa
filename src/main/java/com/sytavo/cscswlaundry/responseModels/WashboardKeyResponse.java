/*
 * Carries the api_key from the getNewApiKey reply; it is null if the reply has none.
 */
package com.sytavo.cscswlaundry.responseModels;

public class WashboardKeyResponse {
    private String api_key;

    public String getApi_key() {
        return api_key;
    }
}
