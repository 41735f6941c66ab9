/*
 * Checks AdActivity's loading, retry and reward paths. In this environment an ad load fails once
 * the main looper runs. A reward is delivered by calling onRewarded directly with a lambda that
 * supplies the amount. The test then reads back the stored credit, the latest toast, and the
 * activity's result and finishing state.
 */
package com.brivelio.powy;

import android.app.Activity;
import android.view.View;

import com.brivelio.powy.gui.activity.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdScreenTest extends AppTest {

    /** Hands AdActivity a reward, as the ad's listener, on top of the given credit. */
    private AdActivity reward(int credit, int amount) {
        // The starting credit has to be stored before the reward arrives, because the reward is
        // added to what the state table holds.
        app.getDatabase().stateTable.setCredit(credit);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        ad.onRewarded(() -> amount);
        return ad;
    }

    @Test
    public void failedLoadShowsRetryWhichLoadsAgain() {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        View progress = ad.findViewById(R.id.pb_load);
        View retry = ad.findViewById(R.id.ll_container);
        // Idling delivers the failed load: the progress bar hides and the retry container shows.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // A retry click switches back to loading at once, before the looper runs. The second idle
        // shows that the new load fails the same way.
        ad.findViewById(R.id.b_retry).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void rewardAddsItsAmountAndSaysSo() {
        AdActivity ad = reward(0, 2);
        assertEquals(2, app.getDatabase().stateTable.getCredit());
        assertEquals("You have 2 credits now.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void bonusOnlyWhenRewardReachesMultipleOfFive() {
        // Credit 3 plus a reward of 2 reaches 5, a multiple of five. The stored total is 8, so the
        // bonus adds 3.
        reward(3, 2);
        assertEquals(8, app.getDatabase().stateTable.getCredit());
        assertEquals("Bonus! You have 8 credits now.", ShadowToast.getTextOfLatestToast());

        // A zero reward on credit 5 sits on a multiple of five without reaching it, so no bonus is
        // paid.
        reward(5, 0);
        assertEquals(5, app.getDatabase().stateTable.getCredit());
        assertEquals("You have 5 credits now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creditIsNeverStoredBelowZero() {
        // setCredit clamps the value, so -1 is stored as 0.
        app.getDatabase().stateTable.setCredit(-1);
        assertEquals(0, app.getDatabase().stateTable.getCredit());
    }
}
