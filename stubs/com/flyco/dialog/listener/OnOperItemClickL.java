/*
 * Stand-in for FlycoDialog's OnOperItemClickL (com.flyco.dialog); see ActionSheetDialog.
 */
package com.flyco.dialog.listener;

import android.widget.AdapterView;
import android.view.View;

/**
 * Stands in for FlycoDialog's item-click listener of its sheets (the library is not served here).
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
