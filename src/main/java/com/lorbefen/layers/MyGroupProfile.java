/*
 * Shows one saved group's name, picture and member grid, and lets the group's creator rename it,
 * change its picture, add members, save or delete it, while any other member can only leave.
 * onCreate builds the member list from the signed-in user plus the members and newly picked
 * members carried in the launching intent, then watches the Groups node in the Realtime Database
 * to switch between creator and member controls. A picked image is compressed and uploaded to
 * Cloud Storage, and its download URL is kept in the static groupPicUrl. completeGroupCreation
 * writes that URL, the name and the members under Groups and each user's groupIds, and appends the
 * name to a Gson list kept in SharedPreferences.
 */
package com.lorbefen.layers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.LocOp;
import com.lorbefen.layers.model.Member;
import com.lorbefen.layers.model.MyNet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements the picker's single-image callback, so the BSImagePicker shown from groupCamera
 * reports its choice to onSingleImageSelected.
 */
public class MyGroupProfile extends AppCompatActivity implements BSImagePicker.OnSingleImageSelectedListener {
    public String TAG = MyGroupProfile.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance; onCreate resets it to the default image
     * URL, then the groupProfilePic extra or a finished upload replaces it, and
     * completeGroupCreation writes whatever it holds when Done is pressed.
     */
    public static String groupPicUrl;
    public FirebaseAuth mAuth;
    public FirebaseAuth.AuthStateListener mAuthListener;

    private FirebaseStorage storage;
    private StorageReference storageReference;
    private Uri photoUri;


    public EditText groupNameEditText;
    public ImageButton addGroupIb;


    public FloatingActionButton doneFAB;
    public FloatingActionButton leaveFAB;
    public FloatingActionButton deleteFAB;
    public ArrayList<Member> groupMembers = new ArrayList<>();

    public GridView gridView;
    public MembersAdapter membersAdapter;
    /**
     * Backs both the grid and the save: index 0 is always the signed-in user, then the intent's
     * existing members in their order, then any members picked in AddMembers; MembersAdapter and
     * completeGroupCreation both rely on this order.
     */
    public ArrayList<Member> mMembers = new ArrayList<>();
    /**
     * LocOp entries read from and written back to the groupList preference.
     */
    private ArrayList<LocOp> mGroup = new ArrayList<>();

    public String profilePic;
    public String uname;
    public String uid;
    public String groupName;
    public String groupId;
    public String groupPic;
    public String phonenumber;
    private DatabaseReference mDatabase;
    public ImageView groupCamera;
    public ImageView groupImageView;

    private TextView addMembersTv;
    private Button addMemsButt;
    private FrameLayout addMemFrame;
    private File actualImage;
    private File compressedImage;

    public LayoutInflater inflater;

    /**
     * Id of the group shown, from the groupId extra; every database path this screen writes or
     * removes is keyed by it.
     */
    private String grId;
    /**
     * The group's members as passed in the groupMembers extra; its size marks where newly added
     * members start in mMembers, and delete clears groupIds for each of them.
     */
    private ArrayList<MyNet> grMembers = new ArrayList<>();
    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
    // Shows the creator's controls while the screen lives; removed in onDestroy.
    private ValueEventListener groupsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygroup_profile);
        // Reset on every creation so a URL left in the static field by an earlier screen does not
        // carry over; it is replaced below when the intent names a picture.
        groupPicUrl = "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_PROJECT.appspot.com/o/groupimages%2FDEFAULT_GROUP_IMAGE?alt=media&token=YOUR_STORAGE_TOKEN";
        mDatabase = FirebaseDatabase.getInstance().getReference();


        uid = DataHolder.getUid();
        uname = DataHolder.getUserName();

        profilePic = DataHolder.getUserImage();

        phonenumber = DataHolder.getUserPhone();

        addMemFrame = (FrameLayout) findViewById(R.id.add_members_frame);

        //Add yourself to group as a member
        mMembers.add(new Member(uid, profilePic, uname, phonenumber, true, false,true));


        // The adapter wraps mMembers itself, so members appended below in onCreate show up without
        // copying.
        membersAdapter = new MembersAdapter(MyGroupProfile.this, R.layout.grid_member_item, mMembers);
        gridView = (GridView) findViewById(R.id.members_grid);
        gridView.setAdapter(membersAdapter);

        groupNameEditText = (EditText) findViewById(R.id.group_name);
        groupNameEditText.setOnEditorActionListener(new DoneOnEditorActionListener());

        doneFAB = (FloatingActionButton) findViewById(R.id.done_fab);
        leaveFAB = (FloatingActionButton) findViewById(R.id.leave_fab);
        deleteFAB = (FloatingActionButton) findViewById(R.id.delete_fab);

        doneFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                completeGroupCreation();
            }
        });

        // Leave takes the user out of the group; Delete (the creator's) removes it from everyone.
        leaveFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes only this user's entry under the group and the group from the user's own
                // groupIds; neither removal is awaited before returnToMain.
                mDatabase.child("Groups").child(grId).child("members").child(uid).removeValue();
                mDatabase.child("Users").child(uid).child("groupIds").child(grId).removeValue();
                returnToMain();
            }
        });
        deleteFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the whole group node, then the group id from the user's groupIds and
                // from each member passed in grMembers.
                mDatabase.child("Groups").child(grId).removeValue();
                mDatabase.child("Users").child(uid).child("groupIds").child(grId).removeValue();
                for (MyNet member : grMembers) {
                    mDatabase.child("Users").child(member.getMemberId()).child("groupIds").child(grId).removeValue();
                }
                returnToMain();
            }
        });

        Bundle extras = getIntent().getExtras();
        // Precondition: the intent carries extras, including a non-null groupMembers list, since
        // both are dereferenced here without a check.
        grId = extras.getString("groupId");
        groupName = extras.getString("groupName");
        if (groupName != null) {
            groupNameEditText.setText(groupName);

        }
        groupPic = extras.getString("groupProfilePic");
        grMembers = getIntent().getParcelableArrayListExtra("groupMembers");
        // Each passed member becomes a grid Member placed after the user at index 0, in the order
        // given.
        for (int i = 0; i < grMembers.size(); i++) {
            String memberId = grMembers.get(i).getMemberId();
            String memberImage = grMembers.get(i).getMemberImage();
            String memberName = grMembers.get(i).getMemberName();
            String memberPhone = grMembers.get(i).getMemberPhone();
            mMembers.add(new Member(memberId, memberImage, memberName, memberPhone, true, false,true));
        }
        // Members picked in AddMembers, which starts this screen again with them.
        if (getIntent().getBundleExtra("extra") != null) {
            // The bundle's selectedMembers must be an ArrayList of Member; they go after the
            // existing members, which is the range completeGroupCreation treats as new.
            mMembers.addAll((ArrayList<Member>) getIntent().getBundleExtra("extra").getSerializable("selectedMembers"));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("New Group");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        groupCamera = (ImageView) findViewById(R.id.group_camera);
        groupImageView = (ImageView) findViewById(R.id.group_pic);

        // With no groupProfilePic extra the view keeps its layout image and groupPicUrl stays on
        // the default URL.
        if (groupPic !=null) {


        Glide.with(this)
                .load(groupPic)
                .into(groupImageView);
            groupPicUrl = groupPic;}

        groupCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a single-selection picker tied to the app's FileProvider authority; the
                // chosen image comes back through onSingleImageSelected.
                BSImagePicker singleSelectionPicker = new BSImagePicker.Builder("com.lorbefen.layers.fileprovider")
                        .hideGalleryTile()
                        .build();
                singleSelectionPicker.show(getSupportFragmentManager(), "picker");
            }
        });
        addMemsButt = findViewById(R.id.add_members_button);
        addMemsButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.lorbefen.layers.AddMembers");
                // Copies every extra of this screen's intent, such as groupId and groupMembers, so
                // they travel to AddMembers; the groupName put after it replaces the copied name
                // with what is typed now.
                intent.putExtras(getIntent());
                if (groupNameEditText.getText() != null) {
                    String gName = groupNameEditText.getText().toString();
                    intent.putExtra("groupName", gName);
                }
                // Passes the current picture URL, including one from an upload that has already
                // finished.
                intent.putExtra("groupPic", groupPicUrl);
                startActivity(intent);

            }
        });


            addMemFrame = (FrameLayout) findViewById(R.id.add_members_frame);

        // Listens to the whole Groups node, so every change to any group reruns this callback and
        // rescans all groups for grId.
        groupsListener = (rootRef.child("Groups")).addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // With no Groups node, or no child keyed grId, no visibility is changed and the
                // layout defaults stay.
                if (snapshot.exists()) {


                    for(DataSnapshot snapshot1 : snapshot.getChildren()) {
                        String key = snapshot1.getKey();

                        String gcreator = snapshot1.child("groupcreator").getValue(String.class);

                        if (key.equals(grId)) {

                            // Only the group's creator may edit it or delete it
                            if (gcreator != null && gcreator.equals(uid)) {
                                addMemFrame.setVisibility(View.VISIBLE);
                                groupCamera.setVisibility(View.VISIBLE);
                                groupNameEditText.setFocusable(true);
                                leaveFAB.setVisibility(View.GONE);
                                deleteFAB.setVisibility(View.VISIBLE);
                            }

                            else {
                                // Anyone else gets a read-only name and only the Leave button;
                                // setFocusable(false) keeps the name field from taking focus for
                                // typing.
                                addMemFrame.setVisibility(View.GONE);
                                groupCamera.setVisibility(View.GONE);
                                groupNameEditText.setFocusable(false);
                                leaveFAB.setVisibility(View.VISIBLE);
                                deleteFAB.setVisibility(View.GONE);
                            }
                        }

                    }



                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // getGroupList returns null when the key was never saved, so an empty list is used before
        // completeGroupCreation appends to it.
        mGroup = getGroupList("groupList");
        if(mGroup ==null){
            mGroup = new ArrayList<>();
        }

        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops Groups callbacks from touching this finished activity's views.
        rootRef.child("Groups").removeEventListener(groupsListener);
    }


    private void saveToFirebaseStorage(){


        // With no compressed photo nothing is uploaded and groupPicUrl keeps its value.
        if ((photoUri) != null) {

            //Save photo to firebase Storage
            final StorageReference storageRef = storageReference.child("groupimages/" + UUID.randomUUID().toString());

            UploadTask uploadTask = storageRef.putFile(photoUri);


            Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing fails the chained task, so the completion listener below sees an
                    // unsuccessful task and leaves groupPicUrl unchanged.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return storageRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                        // The URL only changes when this callback runs, so a save made before the
                        // upload completes writes the previous groupPicUrl.
                        groupPicUrl = downloadUri.toString();

                        if (downloadUri != null) {



                        }
                    }

                }
            });

        }


    }


    @Override
    public void onSingleImageSelected(Uri uri) {
        // The chosen image is shown at once, before compression and upload finish.
        Glide.with(this)
                .load(uri)
                .into(groupImageView);


        // Treats the URI's path as a file on disk for the compressor.
        actualImage = new File(uri.getPath());
        try{
            // Scales the picture down to fit within 120 by 120 pixels and re-encodes it as JPEG at
            // quality 75 before upload.
            compressedImage = new Compressor(this)
                    .setMaxWidth(120)
                    .setMaxHeight(120)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .compressToFile(actualImage);
            photoUri = Uri.fromFile(compressedImage);
            saveToFirebaseStorage();
        } catch (IOException e){
            // On failure the trace is printed, photoUri stays as before and nothing is uploaded,
            // though the preview already shows the new image.
            e.printStackTrace();
        }

    }

    /**
     * Stores the whole list as one Gson JSON string in the default SharedPreferences under key,
     * replacing any earlier value; apply writes to disk asynchronously.
     */
    public void saveGroupList(ArrayList<LocOp> list, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(list);

        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Reverses saveGroupList: the TypeToken keeps the LocOp element type so Gson builds LocOp
     * objects rather than maps, and a missing key yields null.
     */
    public ArrayList<LocOp> getGroupList (String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        Type type = new TypeToken<ArrayList<LocOp>>() {}.getType();
        return gson.fromJson(json,type);
    }


    /**
     * Only an empty name fails, so a name of spaces passes TextUtils.isEmpty and is saved as
     * typed; on success the text is copied into groupName, which completeGroupCreation writes.
     */
    private boolean validateForm() {
        boolean valid = true;

        String gName = groupNameEditText.getText().toString();
        if (TextUtils.isEmpty(gName)) {
            groupNameEditText.setError("Required.");
            valid = false;
        } else {

            groupName = groupNameEditText.getText().toString();
            groupNameEditText.setError(null);
        }




        return valid;
    }


    /**
     * Hides the keyboard on the IME Done action and consumes it by returning true; any other
     * action returns false so the field handles it as usual.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }

    }

    /**
     * None of the setValue calls below is awaited before returnToMain, and a failed write is not
     * reported here.
     */
    private void completeGroupCreation() {
        if (!validateForm()) {
            return;
        }

        // Saves over the group this screen shows.
        groupId = grId;




        //Write the group's name, image and members
        DatabaseReference postRef1 = mDatabase.child("Groups").child(groupId);
        postRef1.child("groupname").setValue(groupName);
        postRef1.child("groupImage").setValue(groupPicUrl);
        for (int i = 0; i < mMembers.size(); i++) {


            String uid = mMembers.get(i).getUid();
            String name = mMembers.get(i).getName();
            String image = mMembers.get(i).getProfilePicString();

            // Name and image are rewritten for every member, existing ones included; a uid listed
            // twice only overwrites its own entry.
            postRef1.child("members").child(uid).child("name").setValue(name);
            postRef1.child("members").child(uid).child("image").setValue(image);
            // mMembers holds the user, the group's members, then those added here: only the added
            // ones start with locBool false, the others keep their sharing.
            if (i > grMembers.size()) {
                // Example: with two passed members, index 0 is the user, 1 and 2 are existing
                // members, and index 3 onward get locBool false.
                postRef1.child("members").child(uid).child("locBool").setValue(false);
            }


        }


        //Add this group to members
        for (int i = 0; i < mMembers.size(); i++) {

            // Each member, the user included, gets groupIds/<groupId> set to the id, so the group
            // is listed under that user.
            String uid = mMembers.get(i).getUid();
            DatabaseReference postRef2 = mDatabase.child("Users").child(uid).child("groupIds").child(groupId);
            postRef2.setValue(groupId);


        }

        // A new LocOp is appended on every save, even when this group's name is already in the
        // list, and the whole list is then written back.
        mGroup.add(new LocOp(groupName,false));
        saveGroupList(mGroup,"groupList");

        returnToMain();


    }

    /**
     * Starts MainActivity by its intent action and finishes this screen so Back does not return to
     * it.
     */
    private void returnToMain() {
        Intent intent = new Intent("com.lorbefen.layers.MainActivity");
        startActivity(intent);

        finish();
    }



    /**
     * Rows are read from the outer mMembers by position, the same list passed to super.
     */
    private class MembersAdapter extends ArrayAdapter<Member> {
        ViewHolder viewHolder;


        public MembersAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Member> objects) {
            super(context, resource, objects);
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // A fresh view is inflated on each call and convertView is never reused, so every cell
            // is built anew.
            inflater = getLayoutInflater();
            convertView = inflater.inflate(R.layout.grid_member_item, null);


            viewHolder = new ViewHolder();


            viewHolder.memberImageIv = (ImageView) convertView.findViewById(R.id.gridmem_iv);
            viewHolder.memberNameTv = (TextView) convertView.findViewById(R.id.gridmen_tv);


            Glide.with(MyGroupProfile.this)
                    .load(mMembers.get(position).getProfilePicString())
                    .into(viewHolder.memberImageIv);

            viewHolder.memberNameTv.setText(mMembers.get(position).getName());

            // Index 0 is the signed-in user added first in onCreate, so that cell is labelled You
            // instead of the stored name.
            if (position==0) {
                viewHolder.memberNameTv.setText("You");

            } else
                viewHolder.memberNameTv.setText(mMembers.get(position).getName());


            return convertView;
        }

        private class ViewHolder {
            ImageView memberImageIv;
            TextView memberNameTv;
        }
    }
}
