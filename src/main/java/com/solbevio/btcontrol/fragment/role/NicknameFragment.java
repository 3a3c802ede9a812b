/*
 * Wizard step that records the nickname typed into its text field. The value lives in a static
 * field that a watcher updates on every edit and that getNickName reads without a fragment
 * instance.
 */
package com.solbevio.btcontrol.fragment.role;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solbevio.view.edit.CustomEditText;
import com.dalletec.btcontrol.main.R;

/**
 * 昵称
 */
public class NicknameFragment extends Fragment {

    /**
     * Static like the other steps' values so RoleAddActivity reads it without the instance; never
     * null, and empty again for each new wizard.
     */
    private static String nickName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nickname, container, false);
        // Reset whenever this step's view is built.
        nickName = "";
        CustomEditText edit = view.findViewById(R.id.nickname_edit);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updated on every edit, so the latest text is always held, including an empty
                // string. No trimming is done.
                nickName = s.toString();
            }
        });
        return view;
    }

    /**
     * Returns the stored text as typed. It may be empty if nothing was entered.
     */
    public static String getNickName() {
        return nickName;
    }
}
