/*
 * Callback reporting an int value together with the view it came from.
 */
package com.solbevio.code.listener;

import android.view.View;

public interface OnChangedListener {

    void OnChanged(View v, int value);
}
