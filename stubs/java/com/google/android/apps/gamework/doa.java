// Stand-in for the Dianle (Dianjoy) offer SDK: the class whose presence the code tests by name.
package com.google.android.apps.gamework;

public class doa {
}
