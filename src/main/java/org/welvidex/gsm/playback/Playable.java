package org.welvidex.gsm.playback;

public interface Playable {
    boolean isPlaying();

    boolean isPaused();

    void stop();

    void release();

    void addListener(Callback listener);

    void removeListener(Callback listener);

    interface Callback {
        void onFinished();
    }
}
