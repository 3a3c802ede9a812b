package com.solbevio.btcontrol.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base fragment holding its root view and host activity, both set by the subclass in onCreateView.
 */
public class LazyFragment extends Fragment {
    protected View mParentView;
    protected FragmentActivity instance;
}
