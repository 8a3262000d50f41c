// Stand-in for the Facebook SDK's CallbackManager: results are handed to the callback registered
// for their request code. The stand-in login and share dialogs deliver their results through
// onActivityResult on the main looper, as if their activity had returned at once.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** A result handler for one request code (the stand-in login and share register one). */
    interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    void registerHandler(int requestCode, ResultHandler handler);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler == null) return false;
                    handler.onResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerHandler(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
