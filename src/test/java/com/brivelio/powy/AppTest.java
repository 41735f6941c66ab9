package com.brivelio.powy;

import com.brivelio.powy.data.DatabaseHelper;
import com.brivelio.powy.util.tts.SpeechAnnouncer;

import org.junit.Before;

import java.lang.reflect.Field;

/**
 * Robolectric builds a new application for each test, but the app's singletons are plain statics
 * that outlive it: each test starts from none.
 */
public abstract class AppTest {

    @Before
    public final void clearSingletons() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SpeechAnnouncer.instance = null;
    }
}
