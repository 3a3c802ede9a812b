/*
 * Lets the user choose the weight and length units. onCreate checks the saved units in two radio
 * groups before attaching listeners, so only user changes reach onCheckedChanged. Each change
 * stores the new code in DataEngine and uploads both current units through HttpsBusiness. Failures
 * are shown as a toast.
 */
package com.solbevio.btcontrol.activity.setting;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;

/**
 * Picks the weight unit (1400 kg, 1401 lb, 1402 jin, 1403 st:lb) and the length unit (1400 cm,
 * 1401 ft-in). A choice is stored at once and sent to the server with both units.
 */
public class UnitSetActivity extends CommonActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Array order defines the codes: the radio at index i stands for unit 1400+i, in both arrays.
     */
    private static final int[] WEIGHT_IDS = {R.id.unit_set_kg, R.id.unit_set_lb, R.id.unit_set_jin, R.id.unit_set_st};
    private static final int[] LENGTH_IDS = {R.id.unit_set_cm, R.id.unit_set_ft};

    private RadioGroup weightGroup, lengthGroup;

    private DataEngine mDataEngine;

    private HttpsBusiness api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_unit_set, R.string.settingUnit);
        mDataEngine = DataEngine.getInstance(this);
        weightGroup = findViewById(R.id.unit_set_weight);
        lengthGroup = findViewById(R.id.unit_set_length);
        // Checked before the listener is attached, so the initial selection is neither stored nor
        // uploaded.
        weightGroup.check(WEIGHT_IDS[index(mDataEngine.getWeightUnit(), WEIGHT_IDS.length)]);
        lengthGroup.check(LENGTH_IDS[index(mDataEngine.getLengthUnit(), LENGTH_IDS.length)]);
        weightGroup.setOnCheckedChangeListener(this);
        lengthGroup.setOnCheckedChangeListener(this);
        api = new HttpsBusiness(this);
        // Success needs no action, because the unit was already stored locally. A failed upload
        // only shows a toast, and the local choice stays.
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object result, Type type) {
            }

            @Override
            public void onFailure(String msg, int code) {
                showToast(msg);
            }
        });
    }

    /**
     * Position of a unit code among the choices; an unknown code shows the first one (kg, cm).
     */
    private static int index(int unit, int count) {
        // For example, weight 1402 gives index 2 (jin), and 1405 gives 5, which is out of range,
        // so 0. For length, 1402 gives 2, which is not below 2, so index 0 (cm).
        int i = unit - 1400;
        return i >= 0 && i < count ? i : 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group is told apart by reference to choose which id table to search.
        int[] ids = group == weightGroup ? WEIGHT_IDS : LENGTH_IDS;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != checkedId) continue;
            if (group == weightGroup) {
                mDataEngine.setWeightUnit(1400 + i);
            } else {
                mDataEngine.setLengthUnit(1400 + i);
            }
            // Runs after the setter, so both units are read back with the new one included.
            api.updateUnit(mDataEngine.getLengthUnit(), mDataEngine.getWeightUnit());
        }
    }
}
