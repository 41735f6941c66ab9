package com.brivelio.powy;

import com.brivelio.powy.data.DatabaseHelper;
import com.brivelio.powy.util.tts.SpeechAnnouncer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric builds a new application for each test, but the app's singletons are plain statics
 * that outlive it: each test starts from none, with this test's application.
 */
public abstract class AppTest {

    protected PowyApplication app;

    @Before
    public final void clearSingletons() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SpeechAnnouncer.instance = null;
        app = (PowyApplication) RuntimeEnvironment.getApplication();
    }
}
