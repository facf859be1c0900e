/*
 * Drives the to-do list screen and the task detail screen under Robolectric as user u1, with
 * DataHolder filled by signedInToFamily after FirebaseDatabase.reset() before each test. Each test
 * builds an activity, lets Launcher.run turn the main looper so database listeners deliver, then
 * checks the laid-out rows through rowTexts and the stored values through read. What another
 * member would do on their own phone is written straight to a database reference, so the screens'
 * live listeners are checked while open and again after the activity is destroyed, when the
 * adapter must keep its last count.
 */
package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.GroupName;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** To-do lists and tasks, as user u1 in the Family group of the seed. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Keys of the seed's Family group and its Groceries list; the tests build database paths from
     * them, so they must match the seed data exactly.
     */
    static final String FAMILY = "-P8Txq--GroupFamily0", GROCERIES = "-P8y46P-ListGrocery0";
    /**
     * Task keys inside Groceries; the second test writes fields onto these tasks and reads them
     * back by these keys.
     */
    static final String MILK = "-P8y4L2VTaskMilk0000", BREAD = "-P8y4Zh-TaskBread000";

    /** DataHolder as MainActivity fills it for u1 with Family as the current group. */
    static void signedInToFamily() {
        // DataHolder is static, so these setters decide who the screens act as for the whole test;
        // setUp calls this after the reset so each test starts from the same user and group.
        DataHolder.setUid("u1");
        DataHolder.setUserName("Ann Martin");
        DataHolder.setUserPhone("+33611111111");
        DataHolder.setUserEmail("ann@example.com");
        DataHolder.setUserImage("");
        DataHolder.setGroupId(FAMILY);
        DataHolder.setGroupName("Family");
        // The selected-group list holds one GroupName per member of FAMILY, u1 and then u2.
        ArrayList<GroupName> sel = new ArrayList<>();
        sel.add(new GroupName(FAMILY, "Family", "u1", "Ann Martin", ""));
        sel.add(new GroupName(FAMILY, "Family", "u2", "Bob Durand", ""));
        DataHolder.setSelGroup(sel);
    }

    /**
     * Unlike Launcher.read, this returns the plain value (a Map for a node, a Boolean or String
     * for a leaf) rather than the snapshot; it stays null if the listener has not fired within the
     * 200 ms run or the read is cancelled.
     */
    static Object read(String path) {
        final Object[] out = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(com.google.firebase.database.DatabaseError e) { }
        });
        Launcher.run(200);
        return out[0];
    }

    /**
     * Measuring and laying out at 1080x1920 makes the RecyclerView bind rows for its current
     * adapter data; without it, children would still show the previous state.
     */
    private static ArrayList<String> rowTexts(RecyclerView rv, int textId) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        ArrayList<String> texts = new ArrayList<>();
        // Only attached children are read, in on-screen order, so rows below the 1920-pixel height
        // would not appear in the result.
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first search that checks v itself first and returns the first match in child order, or
     * null when the tree holds no view of that type.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        signedInToFamily();
    }


    @Test
    public void listsAreShownCreatedDeletedAndOpened() {
        // setup() takes the activity through create, start and resume, which is when it begins
        // listening to the lists.
        ActivityController<TDListActivity> screen = Robolectric.buildActivity(TDListActivity.class).setup();
        TDListActivity activity = screen.get();
        Launcher.run(500);
        RecyclerView rv = activity.findViewById(R.id.toDo_list);
        assertEquals("[Groceries]", rowTexts(rv, R.id.tdListName).toString());

        // The click handler ignores its View argument here, so null stands in for the tapped
        // button.
        activity.addNewList(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first EditText takes the new list's name before the positive button is
        // pressed.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Chores");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(500);
        assertEquals("[Groceries, Chores]", rowTexts(rv, R.id.tdListName).toString());

        // Row 0 is Groceries; the started intent must carry its key as listId, which
        // TDDetailActivity later reads.
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TDDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GROCERIES, next.getStringExtra("listId"));

        // The creator (u1) deletes the new list by a long press.
        rv.getChildAt(1).performLongClick();
        Launcher.run(500);
        assertEquals("[Groceries]", rowTexts(rv, R.id.tdListName).toString());
        // The Lists node comes back as a Map keyed by list id, so a size of 1 shows the long press
        // removed the list from the database and not only from the adapter.
        java.util.Map<?, ?> lists = (java.util.Map<?, ?>) read("Lists");
        assertEquals(1, lists.size());

        // Bob deletes Groceries on his phone; once closed, the screen follows the lists no more.
        FirebaseDatabase.getInstance().getReference("Lists").child(GROCERIES).removeValue();
        Launcher.run(500);
        // Removing Groceries from outside empties the adapter while the screen is live.
        assertEquals(0, rv.getAdapter().getItemCount());
        // Once destroyed, a list written for FAMILY under a new key must not reach the adapter, so
        // the count stays 0.
        screen.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("Lists").child("-P9Bob-ListChores00").child("groupId").setValue(FAMILY);
        Launcher.run(500);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void tasksAreAddedTickedDeletedSortedAndOpened() {
        // Kept to set up task fields now and to play another member's phone near the end.
        DatabaseReference list = FirebaseDatabase.getInstance().getReference("Lists").child(GROCERIES);
        // Bread gets dlDate 100 and milk priorityNum 1, so spinner positions 1 and 2 give
        // different orders below, and milk shows as high priority on its task screen.
        list.child(BREAD).child("dlDate").setValue(100);
        list.child(MILK).child("priorityNum").setValue(1);
        // TDDetailActivity loads the list named by listId, as the list screen's intent carries it.
        Intent intent = new Intent().putExtra("listId", GROCERIES).putExtra("listName", "Groceries");
        ActivityController<TDDetailActivity> screen = Robolectric.buildActivity(TDDetailActivity.class, intent).setup();
        Activity activity = screen.get();
        Launcher.run(500);
        RecyclerView rv = activity.findViewById(R.id.list_detailRv);
        assertEquals("[Buy milk, Buy bread]", rowTexts(rv, R.id.taskNameTV).toString());

        ((EditText) activity.findViewById(R.id.taskInputET)).setText("Buy eggs");
        activity.findViewById(R.id.addTaskBtn).performClick();
        Launcher.run(500);
        // The new task is appended after the seeded ones.
        assertEquals("[Buy milk, Buy bread, Buy eggs]", rowTexts(rv, R.id.taskNameTV).toString());

        // Only the creator may delete: Buy bread is u2's, Buy eggs is u1's.
        for (int row = 1; row <= 2; row++) {
            // Each long press is followed at once by pressing the positive button of the latest
            // dialog; only u1's new task disappears after the run.
            rv.getChildAt(row).performLongClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Launcher.run(500);
        assertEquals("[Buy milk, Buy bread]", rowTexts(rv, R.id.taskNameTV).toString());

        // Tick, then untick, Buy milk: who did it is recorded and shown, and cleared again.
        ((CheckBox) rv.getChildAt(0).findViewById(R.id.tdl_cb)).performClick();
        Launcher.run(500);
        // read returns the stored Boolean, so this checks the tick reached the database, not just
        // the checkbox.
        assertEquals(true, read("Lists/" + GROCERIES + "/" + MILK + "/checkBool"));
        assertEquals("Ann Martin", read("Lists/" + GROCERIES + "/" + MILK + "/compName"));
        // The completion line begins with the completer's name followed by a date; only the prefix
        // is compared.
        assertTrue(rowTexts(rv, R.id.completionTV).get(0).startsWith("Completed by Ann Martin on "));
        ((CheckBox) rv.getChildAt(0).findViewById(R.id.tdl_cb)).performClick();
        Launcher.run(500);
        assertEquals(false, read("Lists/" + GROCERIES + "/" + MILK + "/checkBool"));
        // Called only to rebind the rows so row 0 reflects the untick before its visibility is
        // checked.
        rowTexts(rv, R.id.taskNameTV);
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.completionTV).getVisibility());

        // The first Spinner in the window is the sort control; positions 1 and 2 each reorder the
        // two tasks.
        Spinner sort = find(activity.getWindow().getDecorView(), Spinner.class);
        sort.setSelection(1);
        Launcher.run(300);
        assertEquals("[Buy bread, Buy milk]", rowTexts(rv, R.id.taskNameTV).toString());
        sort.setSelection(2);
        Launcher.run(300);
        assertEquals("[Buy milk, Buy bread]", rowTexts(rv, R.id.taskNameTV).toString());
        // Bread's stored tick and completer are read after both sorts, which reorder only the
        // display.
        assertEquals(true, read("Lists/" + GROCERIES + "/" + BREAD + "/checkBool"));
        assertEquals("Bob Durand", read("Lists/" + GROCERIES + "/" + BREAD + "/compName"));

        // After the sort at position 2, row 0 is milk, so the task screen opens for it.
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        // The task screen is built from the very intent the detail screen started, so its extras
        // are checked as sent.
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, next).setup().get();
        assertEquals("Buy milk", ((TextView) task.findViewById(R.id.taskTitleTV)).getText().toString());
        assertEquals("Priority: High", ((TextView) task.findViewById(R.id.taskPriorityTV)).getText().toString());

        // Back from the task, Bob ticks Buy milk and deletes Buy bread on his phone; both show.
        screen.pause().resume();
        list.child(MILK).updateChildren(java.util.Map.<String, Object>of("checkBool", true, "compName", "Bob Durand", "compTimeInMillis", 1797400800000L));
        list.child(BREAD).removeValue();
        Launcher.run(500);
        assertEquals("[Buy milk]", rowTexts(rv, R.id.taskNameTV).toString());
        // A tick made on another phone shows with that member's name from compName.
        assertTrue(rowTexts(rv, R.id.completionTV).get(0).startsWith("Completed by Bob Durand on "));
        // Once closed, the screen follows the list no more.
        screen.pause().stop().destroy();
        // Writing bread back after destroy must leave the adapter at one item, showing the
        // listener was removed.
        list.child(BREAD).child("taskName").setValue("Buy bread");
        Launcher.run(500);
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
