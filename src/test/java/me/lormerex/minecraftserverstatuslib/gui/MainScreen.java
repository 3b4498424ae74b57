/*
 * Helpers that act on the launched MainActivity's server list through its views, idling the main
 * looper after each action so the next read sees the result. pickPopupItem builds on
 * clickRowButton: it presses the row's popup button, takes the latest PopupWindow from the
 * application shadow, and clicks the menu entry whose item id matches.
 */
package me.lormerex.minecraftserverstatuslib.gui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import me.lormerex.minecraftserverstatus.gui.activity.MainActivity;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;

/**
 * Drives the server list as the user does, for the tests of the jobs that start from a row: the
 * expanded row's buttons and the row's popup menu.
 */
public final class MainScreen {

    public static MainActivity open() throws Exception {
        return (MainActivity) TestSupport.launchMain();
    }

    /** Clicks a button of the expanded row at position. */
    public static void clickRowButton(MainActivity main, int position, int buttonId) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(ViewIds.list);
        // getChildAt only counts laid-out rows, so the adapter position is shifted by the first
        // visible position; a row off screen or without the button throws.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the row's popup with its button and taps the item with itemId. */
    public static void pickPopupItem(MainActivity main, int position, int itemId) {
        clickRowButton(main, position, ViewIds.button_popup);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("popup shown", popup);
        ListView items = TestSupport.find(popup.getContentView(), ListView.class);
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                // The adapter's items are the popup's MenuItems, and the click goes through the
                // ListView as a tap would.
                items.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }
}
