/*
 * Stand-in for the Facebook Android SDK enum com.facebook.HttpMethod (sign-in service). The
 * project only reads with GET.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
