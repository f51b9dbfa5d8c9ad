// Stand-in for the Facebook SDK's CallbackManager: the stand-in starts no Facebook activity, so no
// activity result is ever its own and onActivityResult always answers false (not handled).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
