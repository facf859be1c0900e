/*
 * Holds app-wide session state in static fields: the signed-in user's details, the current group
 * and location, and many lists of groups, members, dialogs and calendar events. Every accessor is
 * static and works on the class-level fields, so a value set from one screen is read back
 * unchanged from any other. The single instance from getInstance carries no state of its own.
 * Setters store the reference they are given and getters return that same reference, so a caller
 * that changes a returned list changes it for every later reader. Nothing is filled in here, so
 * each field stays at its Java default until a caller sets it.
 */
package com.lorbefen.layers.model;

import java.util.ArrayList;
import java.util.List;

/**
 * There are no synchronized blocks or volatile fields, so reads and writes from different threads
 * follow plain Java memory rules.
 */
public class DataHolder {
    /**
     * Object fields start as null, so a getter called before its setter returns null rather than
     * an empty list.
     */
    private static ArrayList<String> dialogIds;
    private static ArrayList<DialogUser> dialogUsers;
    private static ArrayList<Member> mMembers;
    /**
     * groupIds and groupNames are set independently, and nothing in this class keeps them the same
     * length or in matching order.
     */
    private static ArrayList<String> groupIds;
    /**
     * The single current group id is held apart from the groupIds list, so setting one does not
     * touch the other.
     */
    private static String groupId;
    private static ArrayList<Group> mGroup;
    private static ArrayList<Group> nGroup;
    private static ArrayList<String> groupNames;
    private static String groupName;
    private static ArrayList<String> memberIds;
    private static ArrayList<MyNet> myNetMembers;
    private static ArrayList<String> gmemberIds;
    private static ArrayList<UnreadCount> unreadCounts;
    private static ArrayList<MyNet> groupMembers;
    private static ArrayList<MyNet> sharedGroupMembers;
    /**
     * A list of member lists with one inner list per entry; this class does not tie its order to
     * any other list here.
     */
    private static ArrayList<ArrayList<MyNet>> gMembers;
    private static ArrayList<MyNet> grMembers;
    private static ArrayList<GroupName> selGroup;
    private static ArrayList<String> entNames;
    private static ArrayList<String> extNames;
    /**
     * mMember and cMember are separate from mMembers declared above, and setting one leaves the
     * others unchanged.
     */
    private static ArrayList<Member> mMember;
    private static ArrayList<Member> cMember;
    private static ArrayList<CalEvent> calEvents;
    /**
     * Declared as List rather than ArrayList, so setDialogList accepts any List implementation,
     * including unmodifiable ones.
     */
    private static List<String> dialogList;
    private static ArrayList<String> idArray;
    /**
     * Reads false until setTranslate is called.
     */
    private static boolean translate;


    /**
     * Both coordinates read 0.0 until their setters run, so an unset position reads as latitude 0,
     * longitude 0.
     */
    private static double mLatitude;
    private static double mLongitude;



    private static String uid;
    private static String place;
    private static String userName;
    private static String userImage;
    private static String userPhone;
    private static String userEmail;
    private static String langCode;
    /**
     * Created once when the class loads; because every field is static, this object gives callers
     * an instance handle but adds no state.
     */
    private final static DataHolder holder = new DataHolder();

    public static String getGroupId() {
        return groupId;
    }

    public static void setGroupId(String groupId) {
        DataHolder.groupId = groupId;
    }

    public static String getGroupName() {
        return groupName;
    }

    public static void setGroupName(String groupName) {
        DataHolder.groupName = groupName;
    }

    public static String getUid() {
        return uid;
    }

    public static String getPlace() {
        return place;
    }

    public static void setPlace(String place) {
        DataHolder.place = place;
    }

    public static void setUid(String uid) {
        DataHolder.uid = uid;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        DataHolder.userName = userName;
    }

    public static String getUserImage() {
        return userImage;
    }

    public static void setUserImage(String userImage) {
        DataHolder.userImage = userImage;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    public static void setUserPhone(String userPhone) {
        DataHolder.userPhone = userPhone;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    public static void setUserEmail(String userEmail) {
        DataHolder.userEmail = userEmail;
    }

    public static String getLangCode() {
        return langCode;
    }

    public static void setLangCode(String langCode) {
        DataHolder.langCode = langCode;
    }

    public static ArrayList<Member> getmMember() {
        return mMember;
    }

    /**
     * Replaces the stored reference outright; the list held before is not cleared or merged.
     */
    public static void setmMember(ArrayList<Member> mMember) {
        DataHolder.mMember = mMember;
    }

    public static ArrayList<Member> getcMember() {
        return cMember;
    }

    public static void setcMember(ArrayList<Member> cMember) {
        DataHolder.cMember = cMember;
    }

    public static ArrayList<String> getGroupIds() {
        return groupIds;
    }

    public static void setGroupIds(ArrayList<String> groupIds) {
        DataHolder.groupIds = groupIds;
    }

    public static ArrayList<String> getGroupNames() {
        return groupNames;
    }

    public static void setGroupNames(ArrayList<String> groupNames) {
        DataHolder.groupNames = groupNames;
    }

    public static ArrayList<String> getDialogIds() {
        return dialogIds;
    }

    public static boolean isTranslate() {
        return translate;
    }

    public static void setTranslate(boolean translate) {
        DataHolder.translate = translate;
    }

    public static void setDialogIds(ArrayList<String> dialogIds) {
        DataHolder.dialogIds = dialogIds;
    }

    public static ArrayList<Member> getmMembers() {
        return mMembers;
    }

    public static void setmMembers(ArrayList<Member> mMembers) {
        DataHolder.mMembers = mMembers;
    }

    public static ArrayList<DialogUser> getDialogUsers() {
        return dialogUsers;
    }

    public static void setDialogUsers(ArrayList<DialogUser> dialogUsers) {
        DataHolder.dialogUsers = dialogUsers;
    }

    public static ArrayList<MyNet> getMyNetMembers() {
        return myNetMembers;
    }

    public static void setMyNetMembers(ArrayList<MyNet> myNetMembers) {
        DataHolder.myNetMembers = myNetMembers;
    }

    public static ArrayList<Group> getmGroup() {
        return mGroup;
    }

    public static void setmGroup(ArrayList<Group> mGroup) {
        DataHolder.mGroup = mGroup;
    }

    public static ArrayList<Group> getnGroup() {
        return nGroup;
    }

    public static void setnGroup(ArrayList<Group> nGroup) {
        DataHolder.nGroup = nGroup;
    }

    public static ArrayList<String> getMemberIds() {
        return memberIds;
    }

    public static void setMemberIds(ArrayList<String> memberIds) {
        DataHolder.memberIds = memberIds;
    }

    public static ArrayList<UnreadCount> getUnreadCounts() {
        return unreadCounts;
    }

    public static void setUnreadCounts(ArrayList<UnreadCount> unreadCounts) {
        DataHolder.unreadCounts = unreadCounts;
    }

    public static ArrayList<MyNet> getGroupMembers() {
        return groupMembers;
    }

    public static void setGroupMembers(ArrayList<MyNet> groupMembers) {
        DataHolder.groupMembers = groupMembers;
    }

    public static ArrayList<MyNet> getSharedGroupMembers() {
        return sharedGroupMembers;
    }

    public static void setSharedGroupMembers(ArrayList<MyNet> sharedGroupMembers) {
        DataHolder.sharedGroupMembers = sharedGroupMembers;
    }

    public static ArrayList<ArrayList<MyNet>> getgMembers() {
        return gMembers;
    }

    public static void setgMembers(ArrayList<ArrayList<MyNet>> gMembers) {
        DataHolder.gMembers = gMembers;
    }

    public static ArrayList<GroupName> getSelGroup() {
        return selGroup;
    }

    public static void setSelGroup(ArrayList<GroupName> selGroup) {
        DataHolder.selGroup = selGroup;
    }

    public static ArrayList<String> getEntNames() {
        return entNames;
    }

    public static void setEntNames(ArrayList<String> entNames) {
        DataHolder.entNames = entNames;
    }

    public static ArrayList<String> getExtNames() {
        return extNames;
    }

    public static void setExtNames(ArrayList<String> extNames) {
        DataHolder.extNames = extNames;
    }

    /**
     * Always returns the same object, created when the class loaded.
     */
    public static DataHolder getInstance(){
        return holder;
    }

    public static ArrayList<CalEvent> getCalEvents() {
        return calEvents;
    }

    public static void setCalEvents(ArrayList<CalEvent> calEvents) {
        DataHolder.calEvents = calEvents;
    }

    public static ArrayList<MyNet> getGrMembers() {
        return grMembers;
    }

    public static void setGrMembers(ArrayList<MyNet> grMembers) {
        DataHolder.grMembers = grMembers;
    }

    public static ArrayList<String> getGmemberIds() {
        return gmemberIds;
    }

    public static void setGmemberIds(ArrayList<String> gmemberIds) {
        DataHolder.gmemberIds = gmemberIds;
    }

    public static List<String> getDialogList() {
        return dialogList;
    }

    public static void setDialogList(List<String> dialogList) {
        DataHolder.dialogList = dialogList;
    }

    public static ArrayList<String> getIdArray() {
        return idArray;
    }

    public static void setIdArray(ArrayList<String> idArray) {
        DataHolder.idArray = idArray;
    }

    public static double getmLatitude() {
        return mLatitude;
    }

    /**
     * Latitude and longitude have separate setters, so a reader running between the two calls can
     * see the new latitude with the old longitude.
     */
    public static void setmLatitude(double mLatitude) {
        DataHolder.mLatitude = mLatitude;
    }

    public static double getmLongitude() {
        return mLongitude;
    }

    public static void setmLongitude(double mLongitude) {
        DataHolder.mLongitude = mLongitude;
    }
}
