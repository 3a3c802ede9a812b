/*
 * Pairs stored scale readings with family members. onCreate loads the account's waiting readings
 * from WeightTmpDB into an in-memory list. refresh renders that list into the adapter in the same
 * order, so a tapped row position indexes the list directly. A tap opens RoleGridDialog; picking a
 * member removes the reading from the list, stores it through assign, and redraws, closing the
 * screen once the list is empty.
 */
package com.solbevio.btcontrol.activity.report;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.WeightTmpDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.OnGridItemClicklisenter;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.dialog.RoleGridDialog;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the scale readings waiting in WeightTmpDB and gives the tapped one to the member picked in
 * RoleGridDialog, and closes when none is left. Always returns RESULT_OK: the dashboard turns
 * Google Fit off on any other result.
 */
public class WeightMatchingActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    private int accountId;
    private List<RoleDataInfo> readings;
    private ArrayAdapter<String> adapter;
    private RoleGridDialog roleGridDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_weight_matching, R.string.dynamicMatch);
        // Set before any other step so every exit path, including back, carries RESULT_OK.
        setResult(RESULT_OK);
        accountId = PrefsUtil.getInstance(this).getAccountInfo().getId();
        // Loaded once. From here on, the list and WeightTmpDB are kept in step by removing each
        // assigned reading from both.
        readings = WeightTmpDB.getInstance(this).findAll(accountId);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.weight_matching_lv);
        // The empty view shows when the account has no waiting readings.
        listView.setEmptyView(findViewById(R.id.weight_matching_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
    }

    private void refresh() {
        StandardUtil standardUtil = StandardUtil.getInstance(this);
        String unit = getString(standardUtil.getWeightExchangeUnit());
        // The adapter is rebuilt from scratch, keeping row i equal to readings.get(i).
        adapter.clear();
        for (RoleDataInfo r : readings) {
            // Row text is the reading's time, four spaces, then the weight converted to the chosen
            // unit, followed by the unit label.
            adapter.add(r.getWeight_time() + "    " + standardUtil.getWeightExchangeValue(r.getWeight(), r.getScaleWeight(), r.getScaleProperty()) + unit);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Built anew on each tap with the current member list, at 90% of the screen width.
        roleGridDialog = new RoleGridDialog(this, DataEngine.getInstance(this).findRoleALL(), (int) (ScreenUtils.getScreenWidth(this) * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        roleGridDialog.setOnGridItemClicklisenter(new OnGridItemClicklisenter() {
            @Override
            public void onItemClick(RoleInfo roleInfo, int p) {
                // position is the row tapped when the dialog opened. remove returns that reading
                // and shifts the later ones up, which the following refresh mirrors.
                assign(readings.remove(position), roleInfo);
                refresh();
                if (readings.isEmpty()) {
                    finish();
                }
            }
        });
        roleGridDialog.showDialog();
    }

    /** Stores the reading under the member, rebuilds that day's averages and drops it from the waiting list. */
    private void assign(RoleDataInfo reading, RoleInfo roleInfo) {
        reading.setRole_id(roleInfo.getId());
        // StandardUtil completes the reading using the chosen member before it is stored.
        StandardUtil.getInstance(this).fillFatWithImpedance(reading, roleInfo);
        RoleDataDBUtil.getInstance(this).createRoleData(reading);
        ArrayList<String> days = new ArrayList<String>();
        // Only the date part of the reading's time is kept, so just that one day is recomputed for
        // the member.
        days.add(TimeUtil.dateFormatChange(reading.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        DataEngine.getInstance(this).parseLocalRoleData(roleInfo.getId(), days);
        // The waiting entry is matched by account and reading time.
        WeightTmpDB.getInstance(this).remove(accountId, reading.getWeight_time());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // roleGridDialog stays null until the first tap. Dismissing it on pause keeps it from
        // outliving the paused screen.
        if (roleGridDialog != null) {
            roleGridDialog.dismiss();
        }
    }
}
