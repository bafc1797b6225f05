/*
 * Fragment that only inflates the select_content_fragment layout and adds no behaviour or state of
 * its own.
 */
package com.dorranix.gfree.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorranix.gfree.R;

public class SelectContentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_content_fragment, container, false);
    }
}
