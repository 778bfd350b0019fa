/*
 * Generic reply in which status stays 0 and message stays null when the reply omits them.
 */
package com.sytavo.cscswlaundry.responseModels;

public class NormalResponse {
    public int status;
    public String message;
}
