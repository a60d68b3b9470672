/*
 * Verbs FGJsonRequest can send; a new request starts as GET.
 */
package com.pelmevio.facturagorila.network;

public enum FGJsonRequestOperationType {
    GET,
    POST,
    PUT,
    DELETE
}
