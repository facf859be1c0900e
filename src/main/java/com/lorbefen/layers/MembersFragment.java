/*
 * Shows the signed-in user's incoming requests from the Firebase Inbox node, the user's Network,
 * and address-book contacts who are registered Users, each in its own RecyclerView. onCreateView
 * binds each list to an adapter over a field list and starts one-time reads of Inbox and Network.
 * Once READ_CONTACTS is granted, it reads the device contacts. Contacts are matched to Users by
 * phone number through a live Users listener, or reloaded from Gson JSON in SharedPreferences when
 * the contact count equals the one saved last time. Accepting a request writes the link into both
 * users' Network nodes; adding a member writes an Inbox entry for that user. After changes the
 * lists go to the host activity, which must implement the four data-pass interfaces.
 */
package com.lorbefen.layers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorbefen.layers.adapter.ContactsAdapter;
import com.lorbefen.layers.adapter.InboxAdapter;
import com.lorbefen.layers.adapter.MemberAdapter;
import com.lorbefen.layers.adapter.MyNetAdapter;
import com.lorbefen.layers.model.Contact;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Inbox;
import com.lorbefen.layers.model.Member;
import com.lorbefen.layers.model.MyNet;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

public class MembersFragment extends Fragment implements InboxAdapter.OnInboxItemClickListener, InboxAdapter.OnInboxAcceptClickListener, InboxAdapter.OnInboxDeclineClickListener,
        MyNetAdapter.OnMyNetClickListener, MyNetAdapter.OnIconClickListener, MemberAdapter.OnMemberClickListener, MemberAdapter.OnMemberAddClickListener {

    protected String TAG = MembersFragment.class.getSimpleName();

    /**
     * Host activity, set in onAttach(Activity); the preference helpers below open the default
     * shared preferences through it, so they need the fragment attached.
     */
    public MainActivity activity;

    public LayoutInflater inflater;

    public TextView contactsTv;
    /**
     * Device contacts with a number that are not yet matched to a registered user;
     * retrievePhoneNumbers takes a contact out when it finds its user, so that contact is not
     * matched again.
     */
    public ArrayList<Contact> list;
    private ContactsAdapter adapterContacts;
    public RecyclerView membersListView;
    /**
     * Contacts matched to registered users, bound to memberAdapter; once the adapter holds it, it
     * is cleared and refilled rather than replaced.
     */
    public ArrayList<Member> mMember;
    public MemberAdapter memberAdapter;

    /**
     * Every contact row: plain rows with a null uid built by queryContacts, plus user rows added
     * on a match; kept in name order and handed to the host through passcData.
     */
    public ArrayList<Member> cMember=new ArrayList<>();

    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Result of the last full contact read; its size is what listSize is compared against.
     */
    public ArrayList<Contact> listContacts;

    private InboxAdapter inboxAdapter;
    public RecyclerView inbxListView;
    /**
     * Incoming requests shown by inboxAdapter; positions from the inbox callbacks index into this
     * list.
     */
    public ArrayList<Inbox> mInbox=new ArrayList<>();

    private MyNetAdapter mynetAdapter;
    public TextView myNetTv;
    public RecyclerView netwkListView;
    /**
     * Network entries shown by mynetAdapter; onMyNetClick and onIconClick index it by adapter
     * position.
     */
    public ArrayList<MyNet> mMyNet=new ArrayList<>();

    private FirebaseAuth mAuth;
    private FirebaseUser user;
    /**
     * Database root; every read and write in this class is a path under it.
     */
    DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

    /**
     * Network members as Member rows, handed to DataHolder as entries are read.
     */
    private ArrayList<Member> mMembers=new ArrayList<>();

    /**
     * Ids of users already in the network; retrievePhoneNumbers does not offer these again.
     */
    private ArrayList<String> memberIds = new ArrayList<>();

    public TableRow createGroupTr;

    /**
     * rid holds the push key of the last Inbox entry written by onMemberAddClick; uid is the
     * signed-in user's id.
     */
    private String rid, uid;
    private String senderPic, userName, userImage, userPhone;

    /**
     * Contact count saved at the last full read, kept in the "listsp" preferences under
     * "listSize_"; 0 when nothing was saved.
     */
    private int listSize=0;

    /**
     * Phone numbers of network members, filled by retrieveNetwork; queryContacts leaves contacts
     * with these exact numbers out.
     */
    private ArrayList<String> mPhone = new ArrayList<>();

    /**
     * The Users query that retrievePhoneNumbers listens to, and its listener; removed with the view.
     */
    private Query usersQuery;
    private ValueEventListener usersListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read first, because queryContacts, reached through checkPermission below, does nothing
        // while userPhone is null.
        userPhone = DataHolder.getUserPhone();

        View view = inflater.inflate(R.layout.fragment_members, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        createGroupTr = view.findViewById(R.id.createGroup);
        createGroupTr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group screen is opened by an implicit action string, so some activity must
                // declare that action or startActivity throws.
                Intent intent = new Intent("com.lorbefen.layers.CreateGroup");
                startActivity(intent);
            }
        });

        mInbox=new ArrayList<>();
        // Firebase delivers the answer later on the main thread, by which time inboxAdapter below
        // has been created for the callback to notify.
        retrieveInbox();

        mMyNet=new ArrayList<>();
        retrieveNetwork();

        mMember = new ArrayList<>();
        cMember = new ArrayList<>();
        list = new ArrayList<>();

        inbxListView = view.findViewById(R.id.inboxRv);
        // The empty onDraw keeps the decoration from drawing its divider line; the same is done
        // for the other two lists.
        inbxListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL){
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            }
        });
        inboxAdapter = new InboxAdapter(mInbox, getContext());
        inbxListView.setLayoutManager(new LinearLayoutManager(getContext()));
        inbxListView.setAdapter(inboxAdapter);
        inboxAdapter.setOnInboxItemClickListener(this);
        inboxAdapter.setOnInboxAcceptClickListener(this);
        inboxAdapter.setOnInboxDeclineClickListener(this);


        myNetTv = view.findViewById(R.id.myNetTv);
        netwkListView = view.findViewById(R.id.myNetworkRv);
        netwkListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL){
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            }
        });
        mynetAdapter = new MyNetAdapter(mMyNet, getContext());
        netwkListView.setLayoutManager(new LinearLayoutManager(getContext()));
        netwkListView.setAdapter(mynetAdapter);
        mynetAdapter.setOnMyNetClickListener(this);
        mynetAdapter.setOnIconClickListener(this);


        contactsTv = view.findViewById(R.id.contactsTv);
        // mMember was just set to a new empty list, so the header is hidden at this point.
        if(mMember.size()>0){
            contactsTv.setVisibility(View.VISIBLE);
        } else {
            contactsTv.setVisibility(View.GONE);
        }

        membersListView = view.findViewById(R.id.membersRv);
        membersListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL){
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            }
        });
        memberAdapter = new MemberAdapter(mMember, getContext());
        membersListView.setLayoutManager(new LinearLayoutManager(getContext()));
        membersListView.setAdapter(memberAdapter);
        memberAdapter.setOnMemberClickListener(this);
        memberAdapter.setOnMemberAddClickListener(this);

        // The saved contact count lets queryContacts tell whether the address book changed since
        // its last full read.
        SharedPreferences sp = getActivity().getSharedPreferences("listsp", Context.MODE_PRIVATE);
        listSize = sp.getInt("listSize_", 0);

        // Runs after all three adapters exist, since queryContacts can notify memberAdapter
        // straight away.
        checkPermission();

        // retrieveNetwork has not answered yet, so mMyNet is still empty and the heading starts
        // hidden.
        if (mMyNet.isEmpty()){
            myNetTv.setVisibility(View.GONE);
        }

        ((MainActivity) getActivity())
                .setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
                    @Override
                    public void onRefresh() {
                        //Refresh your fragment here
                        memberAdapter.notifyDataSetChanged();
                    }
                });

        return view;
    }

    /**
     * Reads once each Inbox entry whose receiverId is the signed-in user's id and appends one row
     * per entry. A sender named X with phone 555 yields the message "X (555) has added you".
     * mInbox is not cleared here; onCreateView gives it a new list before calling. Read errors are
     * ignored.
     */
    public void retrieveInbox(){
        rootRef.child("Inbox").orderByChild("receiverId").equalTo(DataHolder.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.exists()){
                    for(DataSnapshot ds : snapshot.getChildren()){
                        final String key = ds.getKey();
                        final String senderId = ds.child("senderId").getValue(String.class);
                        final String senderName = ds.child("senderName").getValue(String.class);
                        final String senderPhone = ds.child("senderPhone").getValue(String.class);
                        final String senderPic = ds.child("senderPic").getValue(String.class);

                        final String msg = senderName+" ("+senderPhone+")"+" has added you";

                        // Passed as key, sender id, name, picture, phone and message; the entry
                        // key is kept so deleteInbxEntry can remove it later.
                        mInbox.add(new Inbox(key, senderId, senderName, senderPic, senderPhone, msg));
                        inboxAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * memberIds, mMembers, mMyNet and mPhone are cleared, so each call, such as the one from
     * updateNetwork, lists the network once.
     */
    private void retrieveNetwork(){

        uid = DataHolder.getUid();

        // These two are cleared at call time, while mMyNet and mPhone are cleared only when the
        // answer arrives.
        memberIds.clear();
        mMembers.clear();

        rootRef.child("Network").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                mMyNet.clear();
                mPhone.clear();
                if(snapshot.exists()){

                    for(DataSnapshot ds : snapshot.getChildren()){

                        final String id = ds.getKey();
                        final String name = ds.child("senderName").getValue(String.class);
                        final String image = ds.child("senderImage").getValue(String.class);
                        final String phone = ds.child("senderPhone").getValue(String.class);

                        // Each child key is the other user's id; the same entry feeds the network
                        // list, the number filter and the member id list.
                        mMyNet.add(new MyNet(id, name, image, phone));
                        mPhone.add(phone);
                        memberIds.add(id);

                        mMembers.add(new Member(id, image, name, phone, true, false,false ));
                        // setmMembers is called after each entry, with mMembers holding the
                        // entries read so far.
                        DataHolder.setmMembers(mMembers);

                        // A user who is now in the network is dropped from the suggested members
                        // by uid.
                        for (int i=0; i<mMember.size(); i++){
                            if (mMember.get(i).getUid().equals(id)) {
                                mMember.remove(i);
                                memberAdapter.notifyDataSetChanged();
                            }
                        }
                        // queryContacts may have run before this answer filled mPhone, so a
                        // plain contact row with this number goes too.
                        for (int i=cMember.size()-1; i>=0; i--){
                            if (cMember.get(i).getUid()==null && cMember.get(i).getPhonenumber().equals(phone)) {
                                cMember.remove(i);
                            }
                        }

                        mynetAdapter.notifyDataSetChanged();
                    }
                }

                // Sent after the loop even when the snapshot is empty, in which case the host
                // receives empty lists.
                passMemberIds(memberIds);
                passMyData(mMyNet);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * The support Fragment's onAttach(Context) calls this for an activity host, so activity is set
     * on attach; a host other than MainActivity fails the cast.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (MainActivity)activity;
        super.onAttach(activity);
    }

    /**
     * Host callbacks for cMember, mMember, the network list and the member ids; all are taken from
     * the host in onAttach(Context).
     */
    OncDataPass cdataPasser;
    public interface OncDataPass {
        public void oncDataPass(ArrayList<Member> data);
    }

    OnmDataPass mdataPasser;
    public interface OnmDataPass {
        public void onmDataPass(ArrayList<Member> data);
    }

    OnMyDataPass myDataPasser;
    public interface OnMyDataPass {
        public void onMyDataPass(ArrayList<MyNet> data);
    }

    /**
     * The host must implement all four interfaces; a missing one throws ClassCastException at
     * attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        cdataPasser = (OncDataPass) context;
        mdataPasser = (OnmDataPass) context;
        myDataPasser = (OnMyDataPass) context;
        mMemberIdPasser = (OnMemberIdDataPass) context;
    }

    /**
     * These forwarders need onAttach to have run first; before it the passer fields are null.
     */
    public void passcData(ArrayList<Member> mem){
        cdataPasser.oncDataPass(mem);
    }

    public void passmData(ArrayList<Member> mem){
        mdataPasser.onmDataPass(mem);
    }

    public void passMyData(ArrayList<MyNet> mem){
        myDataPasser.onMyDataPass(mem);
    }

    OnMemberIdDataPass mMemberIdPasser;
    public interface OnMemberIdDataPass{
        public void onMemberIdDataPass(ArrayList<String> mem);
    }

    public void passMemberIds(ArrayList<String> mem){
        mMemberIdPasser.onMemberIdDataPass(mem);
    }

    /**
     * Stores the list as Gson JSON in the default shared preferences under key; apply writes to
     * disk in the background.
     */
    public void saveArrayList(ArrayList<Contact> list, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored under key, as Gson gives null for a null string, so
     * callers must check.
     */
    public ArrayList<Contact> getArrayList(String key){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        // The TypeToken keeps the element type, so the JSON comes back as Contact objects rather
        // than untyped maps.
        Type type = new TypeToken<ArrayList<Contact>>(){}.getType();

        return gson.fromJson(json, type);
    }

    /**
     * Same JSON scheme, used with the keys "mMemberList" and "cMemberList".
     */
    public void saveMemberList(ArrayList<Member> member, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(member);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when the key was never saved, as on a first run; queryContacts checks this
     * before reading.
     */
    public ArrayList<Member> getMemberList(String key){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        Type type = new TypeToken<ArrayList<Member>>(){}.getType();

        return gson.fromJson(json, type);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Removing the Users listener stops its callback from touching the adapters of a destroyed
     * view. usersListener is null when retrievePhoneNumbers never ran, as when the contact count
     * had not changed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (usersListener != null) {
            usersQuery.removeEventListener(usersListener);
        }
    }

    /**
     * Listens to all users while the view lasts, so every change to Users reruns the match.
     * keepSynced keeps the local cache of that query current.
     */
    private void retrievePhoneNumbers() {

        // Ordering by phonenumber only sets the child order; the whole Users node is delivered
        // each time.
        Query query = rootRef.child("Users").orderByChild("phonenumber");
        query.keepSynced(true);

        usersQuery = query;
        usersListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if(snapshot.exists()){

                    Set<String> ids = new LinkedHashSet<>();

                    for(DataSnapshot ds : snapshot.getChildren()){

                        final String uid = ds.getKey();
                        final String image = ds.child("image").getValue(String.class);
                        final String name = ds.child("username").getValue(String.class);
                        final String phonenumber = ds.child("phonenumber").getValue(String.class);

                        // Users already in the network (read before this listener first fires)
                        // are not offered again.
                        if (phonenumber!=null && !memberIds.contains(uid)){
                            // Scans the unmatched contacts, comparing only each contact's first
                            // number.
                            for (int i=0; i<list.size(); i++){

                                // Contacts without a number are skipped. The numbers are compared
                                // from their last digits: a stored "+15551234" matches a contact
                                // numbered "5551234", a short code such as "123" only "123".
                                if (list.get(i).numbers.size()>0) {
                                    if (PhoneNumberUtils.compare(phonenumber, list.get(i).numbers.get(0).number)) {

                                        // The same user goes into both lists: mMember feeds the
                                        // adapter, cMember the combined, name-sorted list.
                                        mMember.add(new Member(uid, image, name, phonenumber, true, false, false));
                                        cMember.add(new Member(uid, image, name, phonenumber, true, false, false));

                                        memberAdapter.notifyDataSetChanged();

                                        // A matched contact is removed from list so later users
                                        // are not matched against it again, and its plain row in
                                        // cMember gives way to the user's row added above.
                                        Contact matched = list.remove(i);

                                        for (int j=0; j<cMember.size(); j++){
                                            // Only the first plain row with that number is
                                            // removed; another contact with the same number keeps
                                            // its row.
                                            if (cMember.get(j).getUid()==null && matched.numbers.get(0).number.equals(cMember.get(j).getPhonenumber())) {
                                                cMember.remove(j);
                                                break;
                                            }
                                        }

                                    }
                                    // Sorting and handing both lists to the host happen after each
                                    // contact that has a number, matched or not, so the host can
                                    // be called many times per snapshot.
                                    Collections.sort(cMember, new Comparator<Member>() {
                                        @Override
                                        public int compare(Member o1, Member o2) {
                                            return o1.getName().compareTo(o2.getName());
                                        }
                                    });

                                    passcData(cMember);
                                    passmData(mMember);
                                }
                            }
                        }

                        // Saved once per user in the snapshot, so the cache holds the latest
                        // matches for the next start with an unchanged contact count.
                        saveMemberList(mMember, "mMemberList");
                        saveMemberList(cMember, "cMemberList");

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Deletes the entry in the database and drops the row at pos locally without waiting for the
     * write; pos must still index that entry in mInbox.
     */
    private void deleteInbxEntry(String key, int pos){
        rootRef.child("Inbox").child(key).removeValue();
        mInbox.remove(pos);
        inboxAdapter.notifyDataSetChanged();
    }

    /**
     * Links two users both ways: under the user's own Network node it stores the sender's name,
     * image and phone, and under the sender's node the user's details from DataHolder. Each field
     * is a separate write. retrieveNetwork then rereads the user's node, which also takes the new
     * member out of the suggestions.
     */
    private void updateNetwork(String senderId, String senderName, String senderImage, String senderPhone){

        uid = DataHolder.getUid();
        userName = DataHolder.getUserName();
        userImage = DataHolder.getUserImage();
        userPhone = DataHolder.getUserPhone();

        DatabaseReference refA = rootRef.child("Network").child(uid).child(senderId);
        refA.child("senderName").setValue(senderName);
        refA.child("senderImage").setValue(senderImage);
        refA.child("senderPhone").setValue(senderPhone);

        DatabaseReference refB = rootRef.child("Network").child(senderId).child(uid);
        refB.child("senderName").setValue(userName);
        refB.child("senderImage").setValue(userImage);
        refB.child("senderPhone").setValue(userPhone);

        retrieveNetwork();
    }

    /**
     * Does nothing while userPhone is null. Otherwise it reads every device contact and either
     * rebuilds the rows and starts the user match, or reloads the lists saved last time.
     */
    private void queryContacts(){

        if (userPhone!=null) {

            listContacts = new ContactFetcher(getActivity()).fetchAll();

            // A changed count means a full rebuild: saved 42 with 43 contacts now rebuilds and
            // rematches, while 42 and 42 reuses the saved lists.
            if(listSize!=listContacts.size()){

                for (int i=0; i<listContacts.size(); i++){

                    // Contacts without numbers add nothing, and only the first number of each is
                    // used.
                    if (!listContacts.get(i).numbers.isEmpty()) {

                        // Skips the user's own number, using the same comparison as the user
                        // match.
                        if (!PhoneNumberUtils.compare(userPhone, listContacts.get(i).numbers.get(0).number)) {

                            // An exact string check, unlike the compare above: "+15551234" in
                            // mPhone does not keep out a contact saved as "5551234".
                            if (!mPhone.contains(listContacts.get(i).numbers.get(0).number)) {

                                String name = listContacts.get(i).getName();
                                String number = listContacts.get(i).numbers.get(0).number;

                                list.add(listContacts.get(i));
                                // Plain rows carry a null uid and picture; retrieveNetwork and
                                // retrievePhoneNumbers find them by that null uid and phone
                                // number.
                                cMember.add(new Member(null, null, name, number, false, false, false));

                            }
                        }

                        // The list is sorted again after each contact with numbers, so it ends in
                        // name order.
                        Collections.sort(list, new Comparator<Contact>() {
                            @Override
                            public int compare(Contact o1, Contact o2) {
                                return o1.getName().compareTo(o2.getName());
                            }
                        });
                    }
                }

                listSize = listContacts.size();
                SharedPreferences sp = getActivity().getSharedPreferences("listsp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("listSize_", listSize);
                // commit writes synchronously, so the new count is on disk before the match
                // starts.
                editor.commit();

                saveMemberList(cMember, "cMemberList");

                passcData(cMember);

                // Starts the live user match over list; this is the one call that attaches the
                // Users listener.
                retrievePhoneNumbers();

            } else {

                // mMember is cleared and refilled because memberAdapter holds this list; cMember
                // below has no adapter here and is simply replaced.
                mMember.clear();

                if (getMemberList("mMemberList")!=null) {

                    mMember.addAll(getMemberList("mMemberList"));
                    passmData(mMember);
                    memberAdapter.notifyDataSetChanged();
                }

                if (getMemberList("cMemberList")!=null) {
                    cMember = getMemberList("cMemberList");
                    DataHolder.setcMember(cMember);
                    passcData(cMember);
                }
            }
        }
    }

    /**
     * Reads contacts at once when READ_CONTACTS is granted; otherwise asks for it on Android 6.0
     * and later, and the answer arrives in onRequestPermissionsResult. Below 6.0 nothing is
     * requested.
     */
    private void checkPermission() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {

            // You can use the contacts functions.
            queryContacts();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case PERMISSIONS_REQUEST_READ_CONTACTS:

                // grantResults is empty when the request is interrupted, which counts as not
                // granted here.
                if (grantResults.length > 0 && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {
                    queryContacts();
                }

                break;
        }
    }

    @Override
    public void onInboxItemClick(int position) {

    }

    @Override
    public void onInboxAcceptClick(int position) {
        // updateNetwork reads the entry before deleteInbxEntry removes it; in the other order,
        // position would point at the next entry or past the end.
        updateNetwork(mInbox.get(position).getSenderId(), mInbox.get(position).getSenderName(), mInbox.get(position).getSenderImage(), mInbox.get(position).getSenderPhone());
        deleteInbxEntry(mInbox.get(position).getKey(), position);
    }

    @Override
    public void onInboxDeclineClick(int position) {
        // Declining only deletes the request; no network link is written.
        deleteInbxEntry(mInbox.get(position).getKey(), position);
    }

    @Override
    public void onMyNetClick(int position) {
        // The member's user id serves as the chat's dialog id.
        startChat(mMyNet.get(position).getMemberId(), mMyNet.get(position).getMemberName(), mMyNet.get(position).getMemberImage());
    }

    @Override
    public void onMemberClick(int position) {

    }

    /**
     * Sends a request by writing an Inbox entry addressed to the chosen user, the entry
     * retrieveInbox reads on that user's side. It then rebuilds the member's rows with the sixth
     * constructor argument set to true and saves both lists.
     */
    @Override
    public void onMemberAddClick(int position) {

        String senderName = DataHolder.getUserName();
        String senderId = DataHolder.getUid();
        senderPic = DataHolder.getUserImage();
        String senderPhone = DataHolder.getUserPhone();

        String receiverId = mMember.get(position).getUid();

        // push().getKey() only makes a new unique key; nothing is written until the setValue calls
        // below.
        rid = rootRef.push().getKey();

        DatabaseReference refInbx = rootRef.child("Inbox").child(rid);
        refInbx.child("senderId").setValue(senderId);
        refInbx.child("senderName").setValue(senderName);
        refInbx.child("senderPic").setValue(senderPic);
        refInbx.child("senderPhone").setValue(senderPhone);
        refInbx.child("receiverId").setValue(receiverId);

        final String uid = mMember.get(position).getUid();
        final String profilePicString = mMember.get(position).getProfilePicString();
        final String name = mMember.get(position).getName();
        final String phonenumber = mMember.get(position).getPhonenumber();

        // The row is removed and appended again, so it moves to the end of mMember with its sixth
        // constructor argument now true.
        for (int i=0; i<mMember.size(); i++){
            if (mMember.get(i).getUid().equals(uid)) {

                mMember.remove(i);
                mMember.add(new Member(uid, profilePicString, name, phonenumber, true, true, false));
                passmData(mMember);
                memberAdapter.notifyDataSetChanged();
            }
        }

        saveMemberList(mMember, "mMemberList");

        // cMember rows are found by phone number, so a plain contact row with that number also
        // becomes a user row carrying receiverId.
        for (int i=0; i<cMember.size(); i++){
            if (cMember.get(i).getPhonenumber().equals(phonenumber)) {
                cMember.remove(i);
                cMember.add(new Member(receiverId, profilePicString, name, phonenumber, true, true, false));
                passcData(cMember);
            }
        }

        saveMemberList(cMember, "cMemberList");

    }

    /**
     * Opens the member's info screen by implicit action, passing id, name, image and phone as
     * extras.
     */
    @Override
    public void onIconClick(int position) {

        String memberId = mMyNet.get(position).getMemberId();
        final String memberName = mMyNet.get(position).getMemberName();
        final String memberImage = mMyNet.get(position).getMemberImage();
        String memberPhone = mMyNet.get(position).getMemberPhone();

        Intent infoIntent = new Intent("com.lorbefen.layers.InfoActivity");
        infoIntent.putExtra("id", memberId);
        infoIntent.putExtra("name", memberName);
        infoIntent.putExtra("image", memberImage);
        infoIntent.putExtra("phone", memberPhone);
        startActivity(infoIntent);
    }

    /**
     * Opens the message screen by implicit action, with dialogId, dialogName and dialogIcon as the
     * extra keys.
     */
    public void startChat(String dialogId, String dialogName, String dialogIcon) {

        Intent msgIntent = new Intent("com.lorbefen.layers.MessageActivity");
        msgIntent.putExtra("dialogId", dialogId);
        msgIntent.putExtra("dialogName", dialogName);
        msgIntent.putExtra("dialogIcon", dialogIcon);

        startActivity(msgIntent);
    }
}
