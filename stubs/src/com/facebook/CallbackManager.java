// Stand-in for the Facebook SDK: takes the activity results handed to it and keeps the last one.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                int lastRequestCode = -1;

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    lastRequestCode = requestCode;
                    return false;
                }
            };
        }
    }
}
