/*
 * Holds only the message of a registerWithPhone or bindUserPhone reply.
 */
package com.sytavo.cscswlaundry.models;

public class RegisterWithPhoneRepository {
    private String message;

    public String getMessage() {
        return message;
    }
}
