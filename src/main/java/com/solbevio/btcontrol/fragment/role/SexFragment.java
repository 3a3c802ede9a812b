/*
 * Two-button sex selector for role creation. A click sets the static sex field, 1 for the man view
 * and 0 for the women view, and swaps the background images so only the chosen button shows its
 * "on" image.
 */
package com.solbevio.btcontrol.fragment.role;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

/**
 * 性别
 */
public class SexFragment extends Fragment implements View.OnClickListener {


    private CustomTextView man;
    private CustomTextView women;
    /**
     * Public and static, so the host reads the choice directly, and all instances share it.
     */
    public static int sex =1 ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sex, container, false);
        // The layout shows man selected, so a new wizard starts from man, not the last choice.
        sex = 1;
        man = view.findViewById(R.id.sex_man);
        women = view.findViewById(R.id.sex_women);
        man.setOnClickListener(this);
        women.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference; clicks from any other view change nothing.
        if(v == man){
            sex = 1;
            man.setBackgroundResource(R.mipmap.role_sex_man_on);
            women.setBackgroundResource(R.mipmap.role_sex_women_off);
        }else if(v == women){
            sex = 0;
            man.setBackgroundResource(R.mipmap.role_sex_man_off);
            women.setBackgroundResource(R.mipmap.role_sex_women_on);
        }
    }
}
