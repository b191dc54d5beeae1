package com.fl.saas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

/**
 * Reports the media volume as a percentage of its maximum, or null when it can't be read, each
 * time the system says a volume changed and on refresh().
 */
final class AudioVolumeTracker {

    /** The system's broadcast for a stream volume change; it has no public constant. */
    static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    interface VolumeListener {
        void onVolumeChanged(Float volume);
    }

    private final Context context;
    private final VolumeListener listener;
    private boolean started;
    private boolean active = true;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    AudioVolumeTracker(Context context, VolumeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    void start() {
        if (started) return;
        started = true;
        IntentFilter filter = new IntentFilter(VOLUME_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        refresh();
    }

    void stop() {
        if (!started) return;
        started = false;
        context.unregisterReceiver(receiver);
    }

    /** While inactive (the host is paused) nothing is reported; becoming active reports again. */
    void setActive(boolean active) {
        this.active = active;
        if (active) refresh();
    }

    void refresh() {
        if (!started || !active) return;
        listener.onVolumeChanged(readVolume());
    }

    private Float readVolume() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) return null;
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (max <= 0) return null;
        return 100f * audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }
}
