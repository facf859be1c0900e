package com.lorbefen.layers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbefen.layers.adapter.VerticalListAdapter;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Member;
import com.lorbefen.layers.model.MyNet;

import java.util.ArrayList;

/**
 * Lists the user's network; a tap picks or unpicks a member. Done hands the picked members back to
 * the screen that opened this one, which is started again in place of the old one: MyGroupProfile
 * when a groupId came along, CreateGroup otherwise. The members go in the bundle extra "extra"
 * under "selectedMembers", together with all the extras this screen was given (groupName,
 * groupPic, and for a group profile its own).
 */
public class AddMembers extends AppCompatActivity implements VerticalListAdapter.OnVerticalItemClickListener {

    private ArrayList<Member> mMembers = new ArrayList<>();
    private VerticalListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_members);
        setTitle("Add members");

        RecyclerView recyclerView = findViewById(R.id.addMembersRV);
        adapter = new VerticalListAdapter(mMembers, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnVerticalItemClickListener(this);

        // Members already in the group are not offered again.
        final ArrayList<String> inGroup = new ArrayList<>();
        ArrayList<MyNet> groupMembers = getIntent().getParcelableArrayListExtra("groupMembers");
        if (groupMembers != null) {
            for (MyNet m : groupMembers) {
                inGroup.add(m.getMemberId());
            }
        }

        FirebaseDatabase.getInstance().getReference().child("Network").child(DataHolder.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            if (!inGroup.contains(ds.getKey())) {
                                mMembers.add(new Member(ds.getKey(), ds.child("senderImage").getValue(String.class),
                                        ds.child("senderName").getValue(String.class),
                                        ds.child("senderPhone").getValue(String.class), true, false, false));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

        findViewById(R.id.addMembersDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    @Override
    public void onVerticalItemClick(int position) {
        mMembers.get(position).toggleGroupSelection();
        adapter.notifyItemChanged(position);
    }

    private void done() {
        ArrayList<Member> selected = new ArrayList<>();
        for (Member m : mMembers) {
            if (m.isGroupSelected) {
                selected.add(m);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedMembers", selected);

        boolean profile = getIntent().hasExtra("groupId");
        Intent intent = new Intent(profile ? "com.lorbefen.layers.MyGroupProfile" : "com.lorbefen.layers.CreateGroup");
        intent.putExtras(getIntent());
        if (profile) {
            // MyGroupProfile reads its picture under this name.
            intent.putExtra("groupProfilePic", getIntent().getStringExtra("groupPic"));
        }
        intent.putExtra("extra", bundle);
        // Replaces the screen that opened this one, so Back does not return to the old copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
