/*
 * Plays a short notification sound from a SoundPool that is tied to the host activity's lifecycle.
 * onCreate builds the pool and starts loading the sound, alertNewMessage plays it, and onDestroy
 * releases the pool. The other lifecycle callbacks do nothing. Every pool call is wrapped so that
 * any exception is logged as a warning and never reaches the caller.
 */
package com.ralrarex.modules;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import com.ralrarex.modules.base.ActivityModule;
import com.ralrarex.ontkernel.R;

/**
 * Plays the new-message sound for its host activity. The pool lives from onCreate to onDestroy.
 */
public class SoundPlayModule implements ActivityModule {

    private static final String tag = SoundPlayModule.class.getSimpleName();

    /**
     * Null before onCreate, if onCreate threw, and after onDestroy.
     */
    private SoundPool mSoundPool;
    /**
     * The sound ID returned by load; play uses it to name the sound.
     */
    private int mNewMessageSoundId;

    @Override
    public void onCreate(Bundle savedInstance, Activity host) {
        try {
            // Allows up to 10 streams at once on the ring stream; the last argument is the
            // sample-rate quality, left at 0.
            mSoundPool = new SoundPool(10, AudioManager.STREAM_RING, 0);
            // SoundPool loads in the background, so a play call made before loading finishes may
            // produce no sound.
            mNewMessageSoundId = mSoundPool.load(host, R.raw.newmessage, 1);
        } catch (Exception ex) {
            Log.w(tag, "onCreate: " + ex.getMessage());
        }
    }

    public void alertNewMessage() {
        try {
            // Full volume on both channels, priority 1, loop 0 (play once) and normal rate 1f.
            mSoundPool.play(mNewMessageSoundId, 1, 1, 1, 0, 1f);
        } catch (Exception ex) {
            Log.w(tag, "alertNewMessage: " + ex.getMessage());
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run twice, or after a failed onCreate, without error.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}
