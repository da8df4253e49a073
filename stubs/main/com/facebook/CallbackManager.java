/*
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result to whatever was
 * registered for its request code (the stand-in LoginManager registers its sign-in).
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** Takes the result of a screen that was started with the request code it is registered for. */
    public interface Receiver {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Receiver> receivers = new HashMap<>();

    public void register(int requestCode, Receiver receiver) {
        receivers.put(requestCode, receiver);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Receiver receiver = receivers.get(requestCode);
        if (receiver == null) {
            return false;
        }
        receiver.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
