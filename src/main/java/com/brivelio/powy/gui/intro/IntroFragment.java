package com.brivelio.powy.gui.intro;

import android.os.Bundle;
import android.support.v4.b.j;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelio.powy.R;
import com.brivelio.powy.gui.adapter.ImageAdapter;

/**
 * Intro page that shows a title, a description and an image grid chosen by its "page" argument, on
 * a background colour passed as an argument.
 */
public final class IntroFragment extends j {

    private int backgroundColor;
    private int page;

    /**
     * Both values go into the argument bundle rather than straight into the fields, so they can be
     * read back later by a(Bundle).
     */
    public static IntroFragment newInstance(int backgroundColor, int page) {
        IntroFragment fragment = new IntroFragment();

        Bundle args = new Bundle();
        args.putInt("backgroundColor", backgroundColor);
        args.putInt("page", page);

        // The bundle can only be attached while n is negative; otherwise this throws instead of
        // replacing the arguments.
        if (fragment.n >= 0) {
            throw new IllegalStateException("Fragment already active");
        }
        fragment.p = args;

        return fragment;
    }

    /**
     * Builds the page view. Page 0 shows four images; page 1 and every other value each show a
     * single screenshot.
     */
    @Override
    public final View a(ViewGroup container) {
        View view = h().getLayoutInflater().inflate(R.layout.fragment_intro_1, container, false);
        // Tag the view with its page index
        view.setTag(page);
        // The layout stays where it is placed and gets no padding for the status or navigation
        // bars.
        view.setFitsSystemWindows(false);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView descView = (TextView) view.findViewById(R.id.description);
        RecyclerView imagesView = (RecyclerView) view.findViewById(R.id.rv_images);

        if (page == 0) {
            // Two spans with orientation 1 (vertical), not reversed, so the four images form a 2 x
            // 2 grid.
            imagesView.setLayoutManager(new GridLayoutManager(g(), 2, 1, false));
            imagesView.setAdapter(
                    new ImageAdapter(new int[]{R.drawable.intro_time, R.drawable.intro_cam, R.drawable.intro_torch, R.drawable.intro_mic})
            );
            titleView.setText(g().getString(R.string.intro_title_first));
            descView.setText(g().getString(R.string.intro_desc_first));
        } else if (page == 1) {
            imagesView.setLayoutManager(new GridLayoutManager(g(), 1));
            // The single screenshot is passed the intro_screenshot dimension along with it, unlike
            // page 0.
            imagesView.setAdapter(new ImageAdapter(new int[]{R.drawable.intro_change_shortcut}, i().getDimension(R.dimen.intro_screenshot)));
            titleView.setText(g().getString(R.string.intro_title_second));
            descView.setText(g().getString(R.string.intro_desc_second));
        } else {
            imagesView.setLayoutManager(new GridLayoutManager(g(), 1));
            imagesView.setAdapter(new ImageAdapter(new int[]{R.drawable.intro_start_button}, i().getDimension(R.dimen.intro_screenshot)));
            titleView.setText(g().getString(R.string.intro_title_third));
            descView.setText(g().getString(R.string.intro_desc_third));
        }

        return view;
    }

    /**
     * Reads the required fragment arguments.
     */
    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // A missing argument fails fast with a RuntimeException rather than leaving the field at
        // 0.
        if (!p.containsKey("backgroundColor"))
            throw new RuntimeException("Fragment must contain a \"backgroundColor\" argument!");
        backgroundColor = p.getInt("backgroundColor");

        if (!p.containsKey("page"))
            throw new RuntimeException("Fragment must contain a \"page\" argument!");
        page = p.getInt("page");
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // The colour goes on the intro_background child, not on the root view that was inflated.
        view.findViewById(R.id.intro_background).setBackgroundColor(backgroundColor);
    }

}
