/*
 * Base activity that removes the window title and offers helpers to show a short toast, open
 * another activity, or finish while returning result code 2. Subclasses must call super.onCreate
 * before setContentView, because the title feature can only be requested before content is set.
 */
package com.solbevio.btcontrol.newversion.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hidTitle();
    }

    public void hidTitle() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    public void print(String m) {
        Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
    }

    public void toActivty(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void atActivty(Class cls) {
        Intent intent = new Intent(this, cls);
        // Result code 2 goes back to the caller together with an intent naming cls, and this
        // activity then finishes.
        setResult(2, intent);
        finish();
    }


}
