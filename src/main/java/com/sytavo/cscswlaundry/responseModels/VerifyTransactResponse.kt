/*
 * Holds a nullable Int status and message, with data-class equality and copy.
 */
package com.sytavo.cscswlaundry.responseModels

data class VerifyTransactResponse (
    var status: Int?,
    var message: String?
)
