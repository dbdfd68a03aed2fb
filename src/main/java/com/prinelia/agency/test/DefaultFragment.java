package com.prinelia.agency.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Placeholder page that shows only its title.
 */
public class DefaultFragment extends Fragment {

    private static final String TITLE = "title";

    /**
     * Used by the framework when it re-creates the page; the title comes back from the arguments.
     */
    public DefaultFragment() {
    }

    public DefaultFragment(String title) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(getArguments() == null ? "" : getArguments().getString(TITLE));
        return textView;
    }
}
