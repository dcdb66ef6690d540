/*
 * Drives the app up to MainActivity inside Robolectric, waits about a second of wall time, then
 * prints the action bar title, each drawer entry's title and the visible text under the frame
 * container. The text is gathered by a depth-first walk over the container's view tree.
 */
package com.ralmetor.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralmetor.R;

import com.ralmetor.app.drawer.NavDrawerItem;
import com.ralmetor.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (AppApplication, then MainActivity) and prints what the first
 * screen shows. Not part of the default test run: see the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = AppHost.start().get();
        // Runs twenty rounds of AppHost.idle spaced 50 ms apart, roughly one real second, so
        // background work can post its results before anything is read.
        for (int i = 0; i < 20; i++) {
            AppHost.idle();
            Thread.sleep(50);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        // The drawer adapter's items are NavDrawerItem objects, so the cast holds for every
        // position.
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.list_slidermenu)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer: " + ((NavDrawerItem) drawer.getItem(i)).getTitle());
        }
        printTexts(activity.findViewById(R.id.frame_container));
    }

    /**
     * Walks the tree parent before children; a view that is not VISIBLE is skipped with its whole
     * subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and TextView subclasses such as Button print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
