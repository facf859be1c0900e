package com.lorbefen.layers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.layers.adapter.TDListAdapter;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.TDL;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TDDetailActivity extends AppCompatActivity
        implements
        TDListAdapter.OnVerticalItemClickListener,
        TDListAdapter.OnVerticalItemLongClickListener,
        TDListAdapter.OnVerticalCheckChangeListener {

    protected String TAG = TDDetailActivity.class.getSimpleName();

    private String taskId;
    private String cid;
    private String listId;
    private String listName;
    private EditText taskInputET;
    private Button addTaskBtn;
    private TextView abTextView;
    private ImageButton abBackButton;
    private ActionBar actionBar;
    private AlertDialog dialog;
    private DatabaseReference mRef;
    private ValueEventListener tasksListener;

    /**
     * Handed to the TDListAdapter when it is built, and afterwards only cleared, filled and sorted
     * in place, never reassigned.
     */
    private ArrayList<TDL> todoList = new ArrayList<>();
    private ArrayList<TDL> tempList = new ArrayList<>();
    private ArrayList<String> taskIds = new ArrayList<>();
    private RecyclerView tdlRecyclerView;
    private TDListAdapter tdListAdapter;
    private Context context;

    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

    private String rid;
    private String creatorId;
    private String sendCreatorId;
    private String assignedPic;
    private String deadlineTxt;
    private String priorityTxt;
    private long compTimeInMillis = 0;
    private String taskName;
    private String userName;
    /**
     * isChecked, compName, priority, deadline, compTime, dlDate and priorityNum, like the label
     * fields around them, hold per-task values read in the loop of retrieveTasks just before a TDL
     * is built from them; they are not state of the screen.
     */
    private boolean isChecked;
    private String compName;
    private String priority;
    private String deadline;
    private long compTime = 0;
    private long dlDate = 0;
    private int priorityNum = 0;
    private int taskPriority = 0;
    private String taskAssignedPic;
    private String taskDeadline;
    private String completionTxt;
    private String checkDate;
    private String checkTime;
    private String[] sortArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_detail);

        // Read once here: userName is what saveCheckStatus records as the completer, and the uid
        // is written as creatorId on new tasks and compared with it on long click.
        userName = DataHolder.getUserName();
        sendCreatorId = DataHolder.getUid();
        dialog = new SpotsDialog(this);

        // TDListActivity starts this screen with listId and listName extras; with no extras at
        // all, getExtras returns null and the next line throws.
        Bundle extras = getIntent().getExtras();
        listId = extras.getString("listId");
        listName = extras.getString("listName");

        taskInputET = findViewById(R.id.taskInputET);
        addTaskBtn  = findViewById(R.id.addTaskBtn);

        LayoutInflater inflater = getLayoutInflater();
        View customNav = inflater.inflate(R.layout.tdl_actionbar, null);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(customNav);

        abTextView = customNav.findViewById(R.id.abName_tv);
        abTextView.setText(listName);

        abBackButton = customNav.findViewById(R.id.backButton);
        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        tdlRecyclerView = findViewById(R.id.list_detailRv);
        // onDraw is overridden to draw nothing, so no divider lines appear while the decoration
        // still adds its spacing between rows.
        tdlRecyclerView.addItemDecoration(new DividerItemDecoration(getBaseContext(), DividerItemDecoration.VERTICAL)
        {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });
        tdListAdapter = new TDListAdapter(todoList, getBaseContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(),
                LinearLayoutManager.VERTICAL,false);
        tdlRecyclerView.setLayoutManager(layoutManager);
        tdlRecyclerView.setAdapter(tdListAdapter);
        tdListAdapter.setOnVerticalItemClickListener(this);
        tdListAdapter.setOnVerticalItemLongClickListener(this);
        tdListAdapter.setOnVerticalCheckChangeListener(this);

        // Keeps the add button visible only while the input holds text, so saveNewTask is normally
        // reached with a non-empty task name.
        taskInputET.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {

                String text = s.toString();
                if (!text.isEmpty()) {
                    addTaskBtn.setVisibility(View.VISIBLE);
                }
                else {
                    addTaskBtn.setVisibility(View.GONE);
                }
            }
        });

        addTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveNewTask();

            }
        });

        retrieveTasks();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is not removed when the screen pauses, so rows keep updating while another
        // screen is on top; each resume swaps in a fresh listener, which first delivers the
        // current data.
        retrieveTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same reference the listener was added to; tasksListener is set by the
        // retrieveTasks call in onCreate.
        rootRef.child("Lists").child(listId).removeEventListener(tasksListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_task, menu);

        // Spinner positions follow the order array: 1 sorts with DateComparator, 2 with
        // PriorityComparator, and 0, which a spinner also reports for its initial selection,
        // leaves the rows as received.
        sortArray = getResources().getStringArray(R.array.order);
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(this,
                R.layout.spin_item, sortArray);

        MenuItem item = menu.findItem(R.id.spinner);
        Spinner spin = (Spinner) MenuItemCompat.getActionView(item);

        spin.setAdapter(spinAdapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (i == 1) {

                    deadlineSort();

                } else if (i == 2) {

                    prioritySort();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each setValue is a separate write, and the listener can fire between them with a partly
     * written node. retrieveTasks falls back to defaults for any field not yet present. Because
     * taskName is written last, the task appears once its creatorId is in.
     */
    private void saveNewTask()
    {
        dialog.show();
        // Cleared before writing; the next snapshot rebuilds every row.
        todoList.clear();
        String task = taskInputET.getText().toString();
        // push().getKey() makes a unique, time-ordered key on the client without writing anything;
        // the writes below create the node under that key.
        rid = rootRef.push().getKey();
        mRef = rootRef.child("Lists").child(listId).child(rid);

        mRef.child("checkBool").setValue(false);
        mRef.child("deadline").setValue("");
        mRef.child("dlDate").setValue(0);
        mRef.child("priority").setValue("");
        mRef.child("priorityNum").setValue(0);
        mRef.child("compName").setValue("");
        mRef.child("compTimeInMillis").setValue(0);
        mRef.child("profilePic").setValue("");
        mRef.child("creatorId").setValue(sendCreatorId);
        mRef.child("taskName").setValue(task);
        hideKeyboard(this);
        // setValue returns before its write completes, so the dialog closes at once; the listener,
        // not this method, brings the new row on screen.
        dialog.dismiss();
    }

    private void retrieveTasks()
    {
        // Stays up until a snapshot arrives, where onDataChange dismisses it.
        dialog.show();
        todoList.clear();

        // One listener at a time: the one added by an earlier call (onCreate, then each onResume)
        // is removed first.
        if (tasksListener != null) {
            rootRef.child("Lists").child(listId).removeEventListener(tasksListener);
        }
        // addValueEventListener returns the listener it was given, kept so the next call and
        // onDestroy can detach it.
        tasksListener = rootRef.child("Lists").child(listId)
                .addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Every snapshot rebuilds all rows, so changed and deleted tasks show too.
                        todoList.clear();
                        tdListAdapter.notifyDataSetChanged();

                        // A list node that no longer exists, such as one deleted from
                        // TDListActivity, leaves the rows empty.
                        if (dataSnapshot.exists()) {

                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                String name = snapshot.child("taskName").getValue(String.class);
                                String tid = snapshot.getKey();

                                if (snapshot.child("checkBool").exists()) {

                                    isChecked = snapshot.child("checkBool").getValue(Boolean.class);

                                }
                                else {

                                    isChecked = false;

                                }

                                if (snapshot.child("deadline").exists()) {

                                    deadline = snapshot.child("deadline").getValue(String.class);

                                    // Example: a stored deadline d shows as "Deadline: d"; the
                                    // empty string that saveNewTask writes gives an empty label.
                                    if (!deadline.isEmpty()) {

                                        deadlineTxt = "Deadline: " + deadline;

                                    }
                                    else {

                                        deadlineTxt = "";

                                    }

                                }
                                else {

                                    deadlineTxt = "";

                                }

                                if (snapshot.child("dlDate").exists()) {

                                    // 0 is both the default for a missing dlDate and the value
                                    // saveNewTask writes.
                                    dlDate = snapshot.child("dlDate").getValue(long.class);

                                } else {

                                    dlDate = 0;

                                }

                                if (snapshot.child("priority").exists()) {

                                    priority = snapshot.child("priority").getValue(String.class);

                                    if (!priority.isEmpty()) {

                                        priorityTxt = priority;

                                    }
                                    else {

                                        priorityTxt = "";

                                    }

                                }
                                else {

                                    priorityTxt = "";

                                }

                                if (snapshot.child("priorityNum").exists()) {

                                    priorityNum = snapshot.child("priorityNum").getValue(Integer.class);

                                }
                                else {

                                    priorityNum = 0;

                                }

                                if (snapshot.child("compName").exists()) {

                                    compName = snapshot.child("compName").getValue(String.class);

                                }
                                else {

                                    completionTxt = null;

                                }

                                if (snapshot.child("compTimeInMillis").exists()) {

                                    compTime = snapshot.child("compTimeInMillis").getValue(long.class);

                                }
                                else {

                                    compTime = 0;
                                    completionTxt = null;

                                }

                                if (snapshot.child("creatorId").exists()) {

                                    creatorId = snapshot.child("creatorId").getValue(String.class);

                                }
                                else {

                                    creatorId = "";

                                }

                                if (snapshot.child("profilePic").exists()) {

                                    assignedPic = snapshot.child("profilePic").getValue(String.class);

                                }
                                else {

                                    assignedPic = "";

                                }

                                // Both formats use the device's default locale and time zone.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm a");
                                Date compDate = new Date(compTime);

                                // A completion time is required: saveCheckStatus writes 0 on
                                // untick, so an unticked task gets no completion text even if
                                // compName were still set. Example: compTime 0 gives null; a
                                // nonzero time gives "Completed by " + compName + " on " followed
                                // by the formatted date and time.
                                if (compName != null && compTime != 0) {

                                    completionTxt = "Completed by " + compName + " on " + dateFormat.format(compDate) + " at " + timeFormat.format(compDate);

                                }
                                else {

                                    completionTxt = null;

                                }

                                // The list node also holds listName, listCreatorId and groupId
                                // from TDListActivity; these leaves have no taskName child, so
                                // name is null and they are not shown as tasks, and neither is a
                                // task whose taskName has not arrived yet.
                                if (name != null) {

                                    if (!containsString(tid)) {

                                        todoList.add(new TDL(tid, name, deadlineTxt, dlDate, priorityTxt, priorityNum, completionTxt, assignedPic, isChecked, creatorId));

                                        // The adapter is notified after each added row, not once
                                        // per snapshot.
                                        tdListAdapter.notifyDataSetChanged();

                                    }

                                }

                            }

                        }

                        // Reached for every snapshot, including ones caused by this screen's own
                        // writes.
                        dialog.dismiss();

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    @Override
    public void onVerticalItemClick(int position) {

        // Copies the tapped row's fields into fields of the activity and hands them, with listId,
        // to TaskActivity as extras.
        taskId = todoList.get(position).getTaskId();
        taskName = todoList.get(position).getListName();
        taskAssignedPic = todoList.get(position).getProfilePicString();
        taskDeadline = todoList.get(position).getDeadineTxt();
        taskPriority = todoList.get(position).getPriorityNum();
        Intent intent = new Intent(this, TaskActivity.class);

        intent.putExtra("listId", listId);
        intent.putExtra("taskId", taskId);
        intent.putExtra("taskName", taskName);
        intent.putExtra("taskAssignedPic", taskAssignedPic);
        intent.putExtra("taskDeadline", taskDeadline);
        intent.putExtra("taskPriority", taskPriority);
        startActivity(intent);

    }

    /**
     * Static and needs only an activity; the 0 passes no flags to hideSoftInputFromWindow.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onVerticalItemLongClick(final int position) {

        // cid comes from the row's creatorId, which retrieveTasks sets to an empty string when the
        // field is missing.
        taskId = todoList.get(position).getTaskId();
        cid = todoList.get(position).getCreatorId();
        // Only the task's creator is offered deletion; anyone else sees a message and nothing is
        // written.
        if (cid.equals(sendCreatorId)) {

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle("Delete Task");
            builder.setMessage("Delete this task?");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    deleteTask();
                    tdListAdapter.notifyDataSetChanged();
                }
            });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Do nothing
            }
        });

        builder.create();
        builder.show();

        } else {

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setMessage("Only the task creator can delete this task");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();

        }

    }

    private void deleteTask()
    {
        todoList.clear();
        // Removes the task node with all its fields; the listener on the parent list sees the
        // change.
        rootRef.child("Lists").child(listId).child(taskId).removeValue();
        Toast.makeText(getApplicationContext(), "Task deleted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVerticalCheckChange(int position, boolean isAdded) {

        compTimeInMillis = System.currentTimeMillis();
        saveCheckStatus(todoList.get(position).getTaskId(), isAdded);

    }

    /**
     * One write, so the list listener rebuilds the rows once with the whole change. The completion
     * time comes from compTimeInMillis, which onVerticalCheckChange sets just before this call; an
     * untick clears who completed the task and when.
     */
    private void saveCheckStatus(String taskId, boolean isChecked)
    {
        dialog.show();
        // Emptied before the write, as in saveNewTask; the snapshot that follows updateChildren
        // restores every row.
        todoList.clear();
        Map<String, Object> status = new HashMap<>();
        status.put("checkBool", isChecked);
        status.put("compName", isChecked ? userName : "");
        // The int 0 is widened to long by the conditional, so both branches store a Long. Example:
        // ticking at time t writes checkBool true, compName userName and compTimeInMillis t, and
        // unticking writes false, "" and 0.
        status.put("compTimeInMillis", isChecked ? compTimeInMillis : 0);
        rootRef.child("Lists").child(listId).child(taskId).updateChildren(status);
        dialog.dismiss();
    }

    /**
     * Scans the whole list without stopping at the first match and returns true if any row has
     * this task id; an empty list gives false.
     */
    private boolean containsString(String value) {

        boolean containsString = false;

        for (int j = 0; j < todoList.size(); j++) {

            if (todoList.get(j).getTaskId().equals(value)) {

                containsString = true;

            }

        }

        return containsString;

    }

    private void deadlineSort() {
        Collections.sort(todoList, new DateComparator());
        tdListAdapter.notifyDataSetChanged();
    }

    /**
     * Same as deadlineSort but with PriorityComparator.
     */
    private void prioritySort() {
        Collections.sort(todoList, new PriorityComparator());
        tdListAdapter.notifyDataSetChanged();
    }

}
