// Stand-in for the Google Play services SDK: the client handle that GameHelper hands to Games.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
