package com.pelrotor.app;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: hears what the app writes to its AudioTracks, and finds views by type. */
final class Probe implements ShadowAudioTrack.OnAudioDataWrittenListener {

    final List<byte[]> clips = new CopyOnWriteArrayList<>();
    volatile AudioTrack track;

    Probe() { ShadowAudioTrack.addAudioDataListener(this); }

    @Override
    public void onAudioDataWritten(AudioTrack t, byte[] data, AudioFormat f) {
        track = t;
        clips.add(data);
    }

    boolean playing() { return track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING; }

    /** Waits for the first clip, then (when the sound has an end) for that end. */
    Probe await(boolean end) throws InterruptedException {
        for (int i = 0; i < 1000 && (track == null || end && playing()); i++) Thread.sleep(10);
        return this;
    }

    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
