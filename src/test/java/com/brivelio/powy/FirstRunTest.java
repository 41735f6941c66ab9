/*
 * Follows the first run from the launcher through the intro pages to the main screen and the
 * background service, and checks the intro pager's layout after a drag. first_run turns false only
 * when the last intro page's button is pressed. The main screen opened from the intro with
 * from_intro then starts PowyService.
 */
package com.brivelio.powy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivelio.powy.gui.activity.IntroActivity;
import com.brivelio.powy.gui.activity.MainActivity;
import com.brivelio.powy.service.PowyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.widget.Button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends AppTest {

    @Test
    public void launcherOpensIntroWhoseLastPageStartsMainAndService() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // On a fresh database first_run is true, so MainActivity finishes at once and starts
        // IntroActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Intent toIntro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());
        assertTrue(main.isFinishing());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        Button button = (Button) intro.findViewById(R.id.bt_intro);
        assertEquals("Next", button.getText().toString());
        // After two Next clicks and an idle looper, the button reads OK, which marks the last
        // page.
        button.performClick();
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("OK", button.getText().toString());
        // Reaching the last page does not end the first run; only the OK click below stores false.
        assertEquals("true", app.getDatabase().stateTable.getValue("first_run"));
        button.performClick();

        Intent toMain = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.getBooleanExtra("from_intro", false));
        assertEquals("false", app.getDatabase().stateTable.getValue("first_run"));

        // Building the main screen from the intro's intent starts PowyService, which the shadow
        // records without running it.
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PowyService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void settledPageIsWholeAndScreenshotFitsItsFrame() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.vp_intro);
        // A fake drag 40 pixels left and back settles on page 0. Its title must then be fully
        // opaque, with no fade left over from the drag.
        pager.beginFakeDrag();
        pager.fakeDragBy(-40);
        pager.fakeDragBy(40);
        pager.endFakeDrag();
        assertEquals(1f, pager.findViewWithTag(0).findViewById(R.id.title).getAlpha(), 0f);

        View image = pager.findViewWithTag(1).findViewById(R.id.iv_image);
        // The image's parent frame takes the intro_screenshot dimension as its height, and the
        // image must be shorter so that it fits inside the frame.
        int frame = ((View) image.getParent()).getLayoutParams().height;
        assertEquals((int) intro.getResources().getDimension(R.dimen.intro_screenshot), frame);
        assertTrue(image.getLayoutParams().height < frame);
    }
}
