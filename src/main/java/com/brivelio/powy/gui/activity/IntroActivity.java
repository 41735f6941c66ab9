/*
 * Runs a paged introduction and then hands off to MainActivity. A ViewPager shows the pages from
 * ColorPagerAdapter, and its page listener sets swipeFinished the first time page index 2 is
 * selected and switches the button label. onClick either advances one page or, once that flag is
 * set or page 2 is showing, marks the first run done in the state table and starts MainActivity.
 */
package com.brivelio.powy.gui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.brivelio.powy.PowyApplication;
import com.brivelio.powy.R;
import com.brivelio.powy.gui.adapter.ColorPagerAdapter;
import com.brivelio.powy.util.view.IntroPageTransformer;

/**
 * Activity that shows the introduction pages
 */
public class IntroActivity extends AppCompatActivity{
    private ViewPager pager;
    /**
     * Becomes true the first time page index 2 is selected and is never reset, so after that the
     * button ends the intro even if the user swipes back to an earlier page.
     */
    private boolean swipeFinished;

    // Buttons to go through the views
    public void onClick(View view){

        switch(view.getId()){

            // The button
            case R.id.bt_intro:
                if (!this.swipeFinished){

                    // Go to the next page unless the last one is showing
                    if (this.pager != null){
                        int actual = this.pager.getCurrentItem();

                        // Index 2 is treated as the last page, so on pages 0 and 1 the button
                        // moves forward one page and leaves the method without ending the intro.
                        if (actual != 2){
                            this.pager.setCurrentItem(this.pager.getCurrentItem()+1);
                            break;
                        }
                    } else {
                        // Without a pager there is no current page to check, so the click is
                        // ignored rather than ending the intro.
                        break;
                    }
                }

                // Set the app out of first run mode
                ((PowyApplication) this.getApplicationContext()).getDatabase().stateTable.markFirstRunDone();

                Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
                // finish() below removes the intro, so Back does not return to it; the from_intro
                // extra marks this launch for MainActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from_intro", true);
                this.startActivity(intent);
                this.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_intro);
        this.pager = (ViewPager) this.findViewById(R.id.vp_intro);

        this.pager.setAdapter(new ColorPagerAdapter(this.getSupportFragmentManager()));

        // Transformation
        IntroPageTransformer transformer = new IntroPageTransformer();

        // Page transformers are applied only on API 11 and up, so older devices get the default
        // slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.pager.setPageTransformer(false, transformer);
        }

        // Acquire views
        Button button = (Button) this.findViewById(R.id.bt_intro);

        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int i) {
                // Until the last page has been reached, every other page shows the next label.
                // Reaching index 2 sets the flag, and from then on every selection shows the ok
                // label.
                if (!IntroActivity.this.swipeFinished) {
                    if (i != 2) {
                        button.setText(IntroActivity.this.getString(R.string.intro_button_next));
                        return;
                    }
                }
                IntroActivity.this.swipeFinished = true;
                button.setText(IntroActivity.this.getString(R.string.intro_button_ok));
            }
        };
        this.pager.addOnPageChangeListener(listener);
    }
}
