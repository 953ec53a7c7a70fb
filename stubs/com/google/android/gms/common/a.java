/*
 * Stand-in for Google Play services' ConnectionResult under its shrunk name.
 */
package com.google.android.gms.common;

public class a {
}
