// Stand-in for the cloudconfig SDK's CloudConfigInitializer: gives the SDK its context (kept by
// CloudConfigStore, which holds all of the SDK's state).
package com.ijinshan.cloudconfig.init;

import android.content.Context;

import com.ijinshan.cloudconfig.store.CloudConfigStore;

public class CloudConfigInitializer {
    public static void setApplicationContext(Context context) {
        CloudConfigStore.setApplicationContext(context);
    }
}
