/*
 * Shows one page of the intro. onCreate reads the background colour and page index from the
 * argument bundle that newInstance fills. onCreateView then fills the shared layout's title,
 * description and image list for that page, and onViewCreated paints the background view. The
 * fragment lifecycle runs these in that order, so both fields are set before any view code reads
 * them. Page 0 shows four images in a two-column grid; page 1 and any other value show a single
 * screenshot in one column.
 */
package com.brivelio.powy.gui.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelio.powy.R;
import com.brivelio.powy.gui.adapter.ImageAdapter;

public final class IntroFragment extends Fragment {

    /**
     * Colour int that onViewCreated applies to the intro_background view.
     */
    private int backgroundColor;
    /**
     * Selects the content: 0 for the first page, 1 for the second, and any other value for the
     * third.
     */
    private int page;

    /**
     * Both values go into the argument bundle rather than straight into the fields, so they can be
     * read back later by onCreate.
     */
    public static IntroFragment newInstance(int backgroundColor, int page) {
        IntroFragment fragment = new IntroFragment();

        Bundle args = new Bundle();
        args.putInt("backgroundColor", backgroundColor);
        args.putInt("page", page);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every page inflates this same layout; only the texts and images put into it differ by
        // page.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_intro_1, container, false);
        // Tag the view with its page index
        view.setTag(page);
        view.setFitsSystemWindows(false);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView descView = (TextView) view.findViewById(R.id.description);
        RecyclerView imagesView = (RecyclerView) view.findViewById(R.id.rv_images);

        if (page == 0) {
            // Two spans, vertical, not reversed, so the four images form a 2 x 2 grid.
            imagesView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
            imagesView.setAdapter(
                    new ImageAdapter(new int[]{R.drawable.intro_time, R.drawable.intro_cam, R.drawable.intro_torch, R.drawable.intro_mic})
            );
            titleView.setText(getContext().getString(R.string.intro_title_first));
            descView.setText(getContext().getString(R.string.intro_desc_first));
        } else if (page == 1) {
            // One span, so the single screenshot fills the whole row.
            imagesView.setLayoutManager(new GridLayoutManager(getContext(), 1));
            // The second argument is the intro_screenshot dimension, which getDimension has
            // already converted to pixels.
            imagesView.setAdapter(new ImageAdapter(new int[]{R.drawable.intro_change_shortcut}, getResources().getDimension(R.dimen.intro_screenshot)));
            titleView.setText(getContext().getString(R.string.intro_title_second));
            descView.setText(getContext().getString(R.string.intro_desc_second));
        } else {
            // Any page other than 0 and 1, negative values included, gets the third page's
            // content.
            imagesView.setLayoutManager(new GridLayoutManager(getContext(), 1));
            imagesView.setAdapter(new ImageAdapter(new int[]{R.drawable.intro_start_button}, getResources().getDimension(R.dimen.intro_screenshot)));
            titleView.setText(getContext().getString(R.string.intro_title_third));
            descView.setText(getContext().getString(R.string.intro_desc_third));
        }

        return view;
    }

    /**
     * Reads the required fragment arguments.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key throws while the fragment is being created, so a bad bundle fails at once
        // rather than showing page 0 on a zero colour.
        if (!getArguments().containsKey("backgroundColor"))
            throw new RuntimeException("Fragment must contain a \"backgroundColor\" argument!");
        backgroundColor = getArguments().getInt("backgroundColor");

        if (!getArguments().containsKey("page"))
            throw new RuntimeException("Fragment must contain a \"page\" argument!");
        page = getArguments().getInt("page");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has returned, so the inflated layout's intro_background view
        // exists to be coloured.
        view.findViewById(R.id.intro_background).setBackgroundColor(backgroundColor);
    }

}
