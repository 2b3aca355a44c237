// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

/** No EGL here: a context is a plain token that renderers and codec factories share. */
public class EglBase {
    public static class Context {
    }

    private Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
