package com.brivelio.powy;

import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * The device's parts that Robolectric's shadows leave out: torch callbacks that arrive on the
 * caller's looper after setTorchMode returns, as a device sends them to a callback registered
 * without a handler, a speech engine whose default voice speaks US English, one that has a default
 * language but no default voice, and a recorder that opens its output file in prepare and can't
 * stop before it starts.
 */
public final class DeviceShadows {

    @Implements(CameraManager.class)
    public static class TorchCameraManager extends ShadowCameraManager {
        @Implementation
        @Override
        protected void setTorchMode(final String cameraId, final boolean enabled) {
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TorchCameraManager.super.setTorchMode(cameraId, enabled);
                }
            });
        }
    }

    @Implements(TextToSpeech.class)
    public static class EnglishTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected Voice getDefaultVoice() {
            return new Voice("en-us", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        }
    }

    @Implements(TextToSpeech.class)
    public static class VoicelessTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected Locale getDefaultLanguage() {
            return Locale.US;
        }
    }

    /** The framework's own setters and prepare run; its native parts do nothing. */
    @Implements(MediaRecorder.class)
    public static class FileMediaRecorder {
        private boolean started;

        @Implementation
        protected void start() {
            started = true;
        }

        @Implementation
        protected void stop() {
            if (!started) {
                throw new IllegalStateException("stop called before start");
            }
            started = false;
        }
    }
}
