/*
 * Has no fields, so a parsed reply keeps none of the body's values.
 */
package com.sytavo.cscswlaundry.models;

public class CoinCollectionResponse {
}
