/*
 * Builds one page of a thumbnail pager. create packs the page's position and the full list of
 * drawable ids into the fragment's arguments, and onCreateView later reads both back to show the
 * drawable at that position, cropped to fill the page.
 */
package com.talrilio.lib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page of the thumbnail pager: the thumbnail at its position.
 */
public class ThumbFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    private static final String ARG_THUMBS = "thumbs";

    /**
     * Arguments, unlike fields, are kept when the system recreates the fragment, so both values
     * survive that. Every page carries the whole list, not only its own id.
     */
    public static ThumbFragment create(int position, ArrayList<Integer> thumbs) {
        ThumbFragment fragment = new ThumbFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putIntegerArrayList(ARG_THUMBS, thumbs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView thumb = new ImageView(getActivity());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A position outside the list throws IndexOutOfBoundsException, e.g. position 3 in a list
        // of 3 ids.
        thumb.setImageResource(getArguments().getIntegerArrayList(ARG_THUMBS).get(getArguments().getInt(ARG_POSITION)));
        return thumb;
    }
}
