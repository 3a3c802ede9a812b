package com.solbevio.btcontrol.newversion.view.fragment;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the main tab fragments. instance is the host activity, set on attach so it is ready in
 * onCreateView.
 */
public class BaseFragment extends Fragment {
    protected FragmentActivity instance;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        instance = getActivity();
    }

    public void print(String msg) {
        Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
    }
}
