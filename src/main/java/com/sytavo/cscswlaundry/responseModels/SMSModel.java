/*
 * Has no fields, so Gson discards the whole SMS reply body.
 */
package com.sytavo.cscswlaundry.responseModels;

public class SMSModel {
}
