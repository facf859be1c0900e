/*
 * Collects a new group's name, picture and members and writes the group to Firebase Realtime
 * Database. The signed-in user is put first in the member grid; members picked elsewhere arrive
 * under the extra bundle's selectedMembers key, and the groupName and groupPic keys that the
 * add-members button sends out are read back into the form. A picked picture is compressed and
 * uploaded to Firebase Storage, and its download URL replaces groupPicUrl when the upload
 * finishes. Done validates the name, writes the group and each member's link, saves a local list
 * in SharedPreferences, then returns to the main screen.
 */
package com.lorbefen.layers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.LocOp;
import com.lorbefen.layers.model.Member;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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

public class CreateGroup extends AppCompatActivity implements BSImagePicker.OnSingleImageSelectedListener {

    public String groupName, groupId, uid, uname, profilePic, phonenumber, groupPic;
    public ArrayList<Member> groupMembers = new ArrayList<>();
    public MembersAdapter membersAdapter;
    public ArrayList<Member> mMembers = new ArrayList<>();
    public String TAG = CreateGroup.class.getSimpleName();
    public ImageButton addGroupIb;
    public EditText groupNameEditText;
    public GridView gridView;
    public FloatingActionButton doneFAB;
    /**
     * Static, so it is shared by every instance; onCreate resets it, a groupPic extra replaces it,
     * and a finished upload replaces it again. Whatever it holds when Done is tapped is written as
     * groupImage.
     */
    public static String groupPicUrl;
    public ImageView groupCamera, groupImageView;
    public LayoutInflater inflater;
    private File actualImage;
    private File compressedImage;
    private FirebaseStorage storage;
    private StorageReference storageReference;
    private Uri photoUri;

    public FirebaseAuth mAuth;
    public FirebaseAuth.AuthStateListener mAuthListener;
    private DatabaseReference mDatabase;
    /**
     * Local list of created groups, loaded from and saved back to SharedPreferences under the key
     * groupList.
     */
    private ArrayList<LocOp> mGroup = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        groupPicUrl = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/groupimages%2FYOUR_IMAGE_ID?alt=media&token=YOUR_DOWNLOAD_TOKEN";

        mDatabase = FirebaseDatabase.getInstance().getReference();
        uid = DataHolder.getUid();
        uname = DataHolder.getUserName();
        profilePic = DataHolder.getUserImage();
        phonenumber = DataHolder.getUserPhone();

        // The creator goes in first, at index 0, which is the position MembersAdapter labels You.
        mMembers.add(new Member(uid, profilePic, uname, phonenumber, true, false, true));

        membersAdapter = new MembersAdapter(this, R.layout.grid_member_item, mMembers);
        gridView = (GridView) findViewById(R.id.members_grid);
        gridView.setAdapter(membersAdapter);

        groupNameEditText = (EditText) findViewById(R.id.group_name);
        groupNameEditText.setOnEditorActionListener(new DoneOnEditorActionListener());
        doneFAB = (FloatingActionButton) findViewById(R.id.done_fab);

        doneFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeGroupCreation();
            }
        });

        //Extract membership array from Intent
        // Initialize an empty bundle
        Bundle bundle = null;
        // Get the intent
        Intent intent = getIntent();
        // Get the Extra Bundle from the intent
        bundle = intent.getBundleExtra("extra");

        // getExtras is non-null whenever the intent carries any extra, including the extra bundle,
        // so the branch below can run with groupName or groupPic absent; each is then null and
        // checked before use.
        Bundle groupBundle = this.getIntent().getExtras();

        // Check if the bundle is present
        if (bundle != null) {
            // Get array list from bundle and save as an ArrayList
            this.groupMembers = (ArrayList<Member>)bundle.getSerializable("selectedMembers");
            // Selected members follow the creator, and the Done button is shown only when such a
            // bundle arrived.
            mMembers.addAll(groupMembers);
            membersAdapter.notifyDataSetChanged();
            doneFAB.setVisibility(View.VISIBLE);
        }

        if (groupBundle != null){
            groupName = groupBundle.getString("groupName");
            if(groupName!= null) {
                groupNameEditText.setText(groupName);
            }
            groupPic = groupBundle.getString("groupPic");

            // The toolbar gets its title and back arrow only in this branch, when the intent had
            // extras.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("New Group");
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        groupCamera = (ImageView) findViewById(R.id.group_camera);
        groupImageView = (ImageView) findViewById(R.id.group_pic);

        // A picture URL passed in the intent is shown and also becomes the URL that Done will
        // save.
        if(groupPic != null){
            Glide.with(this).load(groupPic).into(groupImageView);
            groupPicUrl = groupPic;
        }

        groupCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the image picker with the gallery tile hidden; the chosen image comes back
                // through onSingleImageSelected.
                new BSImagePicker.Builder("com.lorbefen.layers.fileprovider")
                        .hideGalleryTile()
                        .build()
                        .show(getSupportFragmentManager(), "picker");
            }
        });

        addGroupIb = (ImageButton) findViewById(R.id.add_members_ib) ;
        addGroupIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addMembers = new Intent("com.lorbefen.layers.AddMembers");
                if(groupNameEditText.getText()!=null) {
                    addMembers.putExtra("groupName", groupNameEditText.getText().toString());
                }
                addMembers.putExtra("groupPic", groupPicUrl);
                startActivity(addMembers);
            }
        });

        // getGroupList returns null when nothing is stored under the key, because Gson yields null
        // for a null JSON string, so an empty list is used instead.
        mGroup = getGroupList("groupList");
        if (mGroup==null){
            mGroup = new ArrayList<>();
        }
    }

    /**
     * Uploads the compressed picture under groupimages with a random UUID name, then chains a
     * request for its download URL. Rethrowing the upload failure inside the continuation makes
     * the chained task fail, so on any failure groupPicUrl keeps its previous value. Nothing
     * happens while no picture has been compressed.
     */
    private void saveToFirebaseStorage() {
        if (photoUri != null) {
            final StorageReference storageRef = storageReference.child("groupimages/" + UUID.randomUUID().toString());
            storageRef.putFile(photoUri).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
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
                        groupPicUrl = downloadUri.toString();
                        if (downloadUri == null) {
                            return;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSingleImageSelected(Uri uri) {
        // The picked image is shown at once, before compression and upload.
        Glide.with(this).load(uri).into(groupImageView);
        actualImage = new File(uri.getPath()); // Actual Image
        try {
            // Scales the image to fit within 120 by 120 pixels as a JPEG at quality 75. If
            // compression throws, photoUri is not updated and no upload starts.
            compressedImage = new Compressor(this)
                    .setMaxWidth(120)
                    .setMaxHeight(120)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .compressToFile(actualImage);
            photoUri = Uri.fromFile(compressedImage); // Setting image Uri of compressed Image
            saveToFirebaseStorage(); // saving compressed image to firebase storage
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the whole list as one JSON string under key, replacing any earlier value; apply
     * writes asynchronously.
     */
    public void saveGroupList(ArrayList<LocOp> gmIds, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(gmIds);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Reverses saveGroupList, using a TypeToken so Gson builds an ArrayList of LocOp rather than a
     * list of generic maps.
     */
    public ArrayList<LocOp> getGroupList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<LocOp>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Only an empty name fails; the field then shows Required. and groupName is left unchanged. A
     * non-empty name is copied into groupName and any earlier error is cleared.
     */
    private boolean validateForm() {
        boolean valid = true;

        String gName = groupNameEditText.getText().toString();
        if (gName.isEmpty()) {
            groupNameEditText.setError("Required.");
            valid = false;
        } else {
            groupName = groupNameEditText.getText().toString();
            groupNameEditText.setError(null);
        }

        return valid;
    }

    private void completeGroupCreation(){
        if (!validateForm()){
            return;
        }

        // push().getKey() makes a unique key on the client without a round trip, so the group's
        // child values can be written straight away.
        groupId = mDatabase.child("Groups").push().getKey();
            // Each setValue is its own write, so the nodes are written one by one rather than as
            // one atomic update.
            DatabaseReference postifyDb = mDatabase.child("Groups").child(groupId);
            postifyDb.child("groupname").setValue(groupName);
            postifyDb.child("groupImage").setValue(groupPicUrl);
            postifyDb.child("groupcreator").setValue(uid);
            // For members [me, a] this writes Groups/key/members/me and Groups/key/members/a, each
            // with name, image and locBool false.
            for (int i=0; i<mMembers.size();i++){
                String uid = mMembers.get(i).getUid();
                String name = mMembers.get(i).getName();
                String imageUrl = mMembers.get(i).getProfilePicString();

                postifyDb.child("members").child(uid).child("name").setValue(name);
                postifyDb.child("members").child(uid).child("image").setValue(imageUrl);
                postifyDb.child("members").child(uid).child("locBool").setValue(false);
            }
            // Every member, creator included, gets Users/uid/groupIds/key set to the group key. A
            // uid listed twice just rewrites the same nodes.
            for (int i=0; i<mMembers.size();i++) {
                String uid = mMembers.get(i).getUid();
                mDatabase.child("Users").child(uid).child("groupIds").child(groupId).setValue(groupId);
            }
        // The local entry holds only the group name and false, not the group key.
        mGroup.add(new LocOp(groupName, false));
        saveGroupList(mGroup, "groupList");

        // Finishing removes this screen, so Back from the main screen does not return to the form.
        Intent goToSelect = new Intent("com.lorbefen.layers.MainActivity");
        startActivity(goToSelect);
        finish();
    }

    /**
     * Grid adapter whose getView reads the activity's mMembers, the same list passed to the
     * superclass.
     */
    private class MembersAdapter extends ArrayAdapter<Member> {

        ViewHolder viewHolder;

        public MembersAdapter(Context context, int resource, ArrayList<Member> mMembers) {
            super(context, resource, mMembers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call, and convertView is not reused.
            inflater = getLayoutInflater();
            View memberView = inflater.inflate(R.layout.grid_member_item, null);
            viewHolder = new ViewHolder();
            viewHolder.memberImageIv = (ImageView) memberView.findViewById(R.id.gridmem_iv);
            viewHolder.memberNameTv = (TextView) memberView.findViewById(R.id.gridmen_tv);

            Glide.with(CreateGroup.this).load(mMembers.get(position).getProfilePicString()).into(viewHolder.memberImageIv);
            // Index 0 is the creator added in onCreate, so it is labelled You instead of by name.
            if(position == 0){
                viewHolder.memberNameTv.setText("You");
            } else {
                viewHolder.memberNameTv.setText(mMembers.get(position).getName());
            }
            return memberView;
        }

        private class ViewHolder {
            ImageView memberImageIv;
            TextView memberNameTv;
        }
    }

    /**
     * On the keyboard's Done action it hides the soft keyboard and returns true to consume the
     * event; any other action returns false so default handling runs.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm =
                        (InputMethodManager) v.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

}
