// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /**
     * Optional pairs are ignored here, unlike WebRTC.
     */
    boolean isTrue(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.key.equals(key)) return "true".equals(pair.value);
        }
        return false;
    }
}
