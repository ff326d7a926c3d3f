/*
 * Walks the home screen's view tree depth first and writes one line for each visible list item or
 * non-empty text, followed by the message of any dialog still showing. It asserts nothing, so it
 * fails only if launching throws.
 */
package com.jalvaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as the launcher does and prints what its home screen shows: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        Activity home = AppRunner.launch();
        System.out.println("== " + home.getClass().getSimpleName());
        print(home.getWindow().getDecorView(), "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
    }

    private static void print(View view, String indent) {
        // Returning here skips the whole subtree, because the children of a hidden view are not
        // shown either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // AdapterView is tested before ViewGroup because it is also a ViewGroup. Its rows are
        // printed from the adapter using each item's toString, including rows not laid out on
        // screen.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println(indent + "- " + adapter.getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            // Only text views holding at least one character reach this line, so blank labels
            // print nothing.
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        }
    }
}
