/*
 * Stand-in for Google Play services' Api, as LocationServices.API hands it to the client builder.
 */
package com.google.android.gms.common.api;

public class Api {
}
