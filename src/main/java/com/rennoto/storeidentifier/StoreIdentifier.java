/*
 * Exposes one static method that returns a fixed, hard-coded store type string.
 */
package com.rennoto.storeidentifier;

public class StoreIdentifier {
    public static String getStoreType() {
        return "vivo";
    }
}
