package com.brivelio.powy.util.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class that is responsible for telling the time using TTS (Text to Speech). Uses Singleton for keep
 * a single instance.
 */
public final class SpeechAnnouncer {

  /**
   * Instance
   */
  public static SpeechAnnouncer instance = null;

  /**
   * Text To Speech engine
   */
  public TextToSpeech tts;

  /**
   * TTS status
   */
  public boolean ready;

  /**
   * TTS init state
   */
  private final int initState = TextToSpeech.SUCCESS;

  private boolean enabled = false;

  public static String lastMessage = null;

  /**
   * Context cleared by PowyService together with the instance
   */
  public static Context context = null;

  /**
   * Does nothing until ready is set. The init listener calls this once on success, so the time is
   * spoken as soon as the engine is ready.
   */
  public final void tellTime(Context context) {
    if (ready) {
      Calendar calendar = Calendar.getInstance();
      Date now = calendar.getTime();
      SimpleDateFormat timeFormat;
      // Follows the device 12/24-hour setting, e.g. "2:05 PM" versus "14:05".
      if (!DateFormat.is24HourFormat(context)) {
        timeFormat = new SimpleDateFormat("h:mm a");
      } else {
        timeFormat = new SimpleDateFormat("HH:mm");
      }
      String time = timeFormat.format(now);
      // The four-argument speak exists only from Lollipop; older releases have only the
      // three-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // QUEUE_FLUSH drops anything still queued, so only the latest time is spoken.
        tts.speak(time, TextToSpeech.QUEUE_FLUSH, null, null);
      } else {
        tts.speak(time, TextToSpeech.QUEUE_FLUSH, null);
      }
    }
  }

  @SuppressWarnings("SpellCheckingInspection")
  private SpeechAnnouncer(final Context context) {
    tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
      @Override
      public void onInit(int status) {
        // Any status other than ERROR is treated as success.
        if (status != TextToSpeech.ERROR) {
          Locale locale;
          // Each branch reads the engine's default locale with the newest call the running release
          // offers; an engine with no default voice gives its default language.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && tts.getDefaultVoice() != null) {
            locale = tts.getDefaultVoice().getLocale();
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            locale = tts.getDefaultLanguage();
          } else {
            //noinspection deprecation
            locale = tts.getLanguage();
          }

          int result = tts.isLanguageAvailable(locale);
          if (result == TextToSpeech.LANG_MISSING_DATA) {
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            // NEW_TASK is needed because the captured context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
            // A toast needs a looper thread, so it is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(context, "Unsupported language.", Toast.LENGTH_SHORT).show();
              }
            });
          } else {
            tts.setLanguage(locale);
            // ready is set only here, so after missing data or an unsupported language no time is
            // ever spoken.
            ready = true;
            tellTime(context);
          }
        } else {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(context, "Error initializing TTS.", Toast.LENGTH_SHORT).show();
            }
          });
        }
      }
    });
  }

  /**
   * Get the TTS instance
   */
  public static SpeechAnnouncer getInstance(Context context) {
      // The first caller's context is captured by the init listener; contexts passed on later
      // calls are ignored.
      if (instance == null) {
          instance = new SpeechAnnouncer(context);
      }
    return instance;
  }

  /**
   * When the instance is created or not
   */
  public static boolean isCreated() {
    return instance != null;
  }
}
