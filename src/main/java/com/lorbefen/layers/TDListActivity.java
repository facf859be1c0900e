/*
 * Shows the to-do lists of the group held in DataHolder and lets the user create, open and delete
 * them. retrieveLists keeps a value listener on a query of Lists filtered by groupId, and each
 * snapshot rebuilds lists, which the ListAdapter displays. saveNewList and deleteList only write
 * to the database and rely on that listener for the rows; saveNewList also sends a notification
 * about the new list. A tap opens TDDetailActivity for the list, and a long press deletes it, but
 * only for its creator.
 */
package com.lorbefen.layers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lorbefen.layers.adapter.ListAdapter;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.GroupName;
import com.lorbefen.layers.model.ListModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

public class TDListActivity extends AppCompatActivity implements
        ListAdapter.ItemClickListener, ListAdapter.ItemLongClickListener {

    protected String TAG = TDListActivity.class.getSimpleName();
    private int clickCounter = 0;

    private String messageTitle;
    private String listTxt;
    private String listId;
    private String listName;
    private String sendListCreatorId;
    private String groupId;
    private DatabaseReference mRef;
    private ValueEventListener listsListener;
    private EditText input;
    private AlertDialog dialog;
    private String rid;
    private String deeplink;
    private String selGroupName;

    private ArrayList<String> listNames = new ArrayList<>();
    private ArrayList<String> listIds = new ArrayList<>();
    private ArrayList<ListModel> lists = new ArrayList<>();
    private ListAdapter adapter;
    private boolean onResumeBool = false;
    private ArrayList<GroupName> grMembers = new ArrayList<>();
    private ArrayList<String> idArray = new ArrayList<>();
    private ImageButton abBackButton;
    private ActionBar actionBar;

    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        // Read once here: groupId picks the lists shown and is written into new ones, and the uid
        // decides who may delete a list.
        groupId = DataHolder.getGroupId();
        sendListCreatorId = DataHolder.getUid();
        grMembers = DataHolder.getSelGroup();
        idArray = getIdsFromGroup(groupId);
        DataHolder.setIdArray(idArray);
        selGroupName = DataHolder.getGroupName();
        // Built once from the group name and user name, so it is the title passed to
        // sendPostAndroid for every list created while this screen is open.
        messageTitle = "New List Created for " + selGroupName + " Group by " + DataHolder.getUserName();
        // Sent with the push, which the To-do-list notification settings then govern.
        deeplink = "todolist";
        dialog = new SpotsDialog(this);

        LayoutInflater inflater = getLayoutInflater();
        View customNav = inflater.inflate(R.layout.tdl_actionbar, null);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(customNav);

        abBackButton = customNav.findViewById(R.id.backButton);
        abBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.toDo_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ListAdapter(this, lists);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
        recyclerView.setAdapter(adapter);
        retrieveLists();

    }

    /**
     * Unlike TDDetailActivity, resuming does not re-register; the listener added in onCreate keeps
     * the rows current.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A query built again with the same path, ordering and filter identifies the registration,
        // so the listener is detached even though the original Query object was not kept.
        rootRef.child("Lists").orderByChild("groupId").equalTo(groupId).removeEventListener(listsListener);
    }

    /**
     * Only the EditText is kept in a field, because validateForm reads it after OK is pressed; the
     * FrameLayout exists to inset the field by dialog_margin on both sides.
     */
    public void addNewList(View v) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Create New List");

        input = new EditText(this);
        input.setSingleLine();
        // Context.getColor(int) needs API level 23 or later.
        int color = getColor(R.color.green_dark);
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        input.setHint("New List...");
        input.setBackgroundTintList(colorStateList);

        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        input.setLayoutParams(params);
        container.addView(input);

        builder.setView(container);

        // The positive button closes the dialog in any case, so an empty name creates nothing and
        // the dialog still closes.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            saveNewList();
               }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            // What to do on Cancel.
            }
        });

        builder.create();
        builder.show();

    }

    /**
     * Besides checking, it copies the text into listName, which saveNewList writes; only an empty
     * string fails, so a name of spaces passes.
     */
    private boolean validateForm() {

        boolean valid = true;

        if (input.getText().toString().isEmpty()) {

            valid = false;
            input.setError("Required.");

        } else {

            listName = input.getText().toString();
            input.setError(null);

        }

        return valid;

    }

    private void saveNewList()
    {
        if (!validateForm()) {
            return;
        }

        dialog.show();
        rid = rootRef.push().getKey();
        mRef = rootRef.child("Lists").child(rid);
        // Three separate writes; groupId goes last and is what the query matches, so the row
        // appears once the name and creator are already in place.
        mRef.child("listName").setValue(listName);
        mRef.child("listCreatorId").setValue(sendListCreatorId);
        mRef.child("groupId").setValue(groupId);
        // Re-registers the listener, which first delivers the current data; the earlier listener
        // is removed there.
        retrieveLists();
        listTxt = "☑️" + " : " + listName;
        // HttpURLConnection resolves to a class in this package, since java.net is not imported;
        // any exception from sendPostAndroid is printed and dropped, and the list stays saved.
        HttpURLConnection http = new HttpURLConnection();
        try {
            http.sendPostAndroid(messageTitle, listTxt, deeplink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes right away, as setValue does not wait for the writes.
        dialog.dismiss();
    }

    private void retrieveLists()
    {
        lists.clear();

        // Matches only lists whose groupId child equals this group. saveNewList writes that child,
        // so new lists appear here. The listener stays registered and refires on every change
        // under the query, until the next call here or onDestroy removes it.
        if (listsListener != null) {
            rootRef.child("Lists").orderByChild("groupId").equalTo(groupId).removeEventListener(listsListener);
        }
        listsListener = rootRef.child("Lists").orderByChild("groupId").equalTo(groupId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Every snapshot rebuilds all rows, so lists deleted elsewhere go too.
                        lists.clear();
                        adapter.notifyDataSetChanged();

                        if (dataSnapshot.exists()) {

                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                // listName and listCreatorId are null for a node missing them, and
                                // are passed to ListModel that way.
                                String id = snapshot.getKey();
                                String listName = snapshot.child("listName").getValue(String.class);
                                String listCreatorId = snapshot.child("listCreatorId").getValue(String.class);

                                // Ids already shown are skipped.
                                if (!containsString(id)) {

                                    lists.add(new ListModel(id, listName, listCreatorId));
                                    adapter.notifyDataSetChanged();

                                }

                            }

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    @Override
    public void onItemClick(View view, int position) {

        // These extras are the listId and listName that TDDetailActivity reads in onCreate.
        String listId = lists.get(position).getListId();
        String listName = lists.get(position).getListName();
        Intent intent = new Intent(TDListActivity.this, TDDetailActivity.class);
        intent.putExtra("listId", listId);
        intent.putExtra("listName", listName);
        startActivity(intent);

    }

    @Override
    public void onItemLongClick(View view, final int position) {

        String listId = lists.get(position).getListId();
        String listCreatorId = lists.get(position).getListCreatorId();
        // A null creator goes to the message branch; the creator deletes at once, with no
        // confirmation step.
        if (listCreatorId != null && listCreatorId.equals(sendListCreatorId)) {

            deleteList(listId);
            adapter.notifyDataSetChanged();

        }
        else {

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setMessage("Only the list creator can delete this list");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    }
                });
            builder.show();

        }

    }

    private void deleteList(String listId)
    {
        // Removing the list node also removes every task stored beneath it, since TDDetailActivity
        // keeps tasks as children of Lists/<listId>. The rows come back with the listener's next
        // snapshot.
        lists.clear();
        rootRef.child("Lists").child(listId).removeValue();
        Toast.makeText(getApplicationContext(), "List deleted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Linear scan by list id over every row; true if any matches, false for an empty list.
     */
    private boolean containsString(String value) {

        boolean containsString = false;

        for (int j = 0; j < lists.size(); j++) {

            if (lists.get(j).getListId().equals(value)) {

                containsString = true;

            }

        }

        return containsString;

    }

    /**
     * Appends to the idArray field itself and returns that same list, adding the memberId of each
     * entry whose groupId matches; a member appearing twice in grMembers is added twice.
     */
    private ArrayList<String> getIdsFromGroup(String groupId){

        for(GroupName gm: grMembers) {
            if (gm.getGroupId().equals(groupId)) {
                idArray.add(gm.getMemberId());
            }
        }
        return idArray;
    }
}
