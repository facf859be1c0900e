package com.lorbefen.layers.model;

/**
 * One to-do list: its key under Lists, its name and the uid of the user who created it.
 * listCreatorId may be null for lists written without one.
 */
public class ListModel {
    private String listId;
    private String listName;
    private String listCreatorId;

    public ListModel(String listId, String listName, String listCreatorId) {
        this.listId = listId;
        this.listName = listName;
        this.listCreatorId = listCreatorId;
    }

    public String getListId() {
        return listId;
    }

    public String getListName() {
        return listName;
    }

    public String getListCreatorId() {
        return listCreatorId;
    }
}
