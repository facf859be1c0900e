/*
 * Backs an expandable list whose group rows carry a title and a switch, and whose child rows show
 * plain text. Group titles come from listDataHeader by position, and each title is also the key
 * into listHash for that group's child strings. The switch state is read from swBools each time a
 * group row is bound. Nothing here writes to swBools, so a toggle that is not recorded there is
 * undone when the row is next bound.
 */
package com.lorbefen.layers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lorbefen.layers.R;

import java.util.HashMap;
import java.util.List;

/**
 * Notification settings list: one group per header with an on/off switch whose state is
 * swBools.get(groupPosition), and the children listed for that header in listHash. Toggling a
 * switch only reports it; the listener stores the new state in swBools.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> listDataHeader;
    private List<Boolean> swBools;
    private HashMap<String, List<String>> listHash;
    private OnGroupCheckChangedListener onGroupCheckChangedListener;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, List<Boolean> swBools, HashMap<String, List<String>> listHash) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.swBools = swBools;
        this.listHash = listHash;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in listHash counts as zero children instead of throwing.
        List<String> children = listHash.get(listDataHeader.get(groupPosition));
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listHash.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so the same id can name a different header after the lists change;
     * that is why ids are not reported as stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused; notif_group_item is inflated only when convertView is null.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notif_group_item, parent, false);
        }
        TextView groupHeader = convertView.findViewById(R.id.groupHeader);
        Switch groupSwitch = convertView.findViewById(R.id.groupSwitch);
        groupHeader.setText((String) getGroup(groupPosition));

        // The old listener is removed first, so setting the recycled switch's state does not
        // report a change for the group it showed before.
        groupSwitch.setOnCheckedChangeListener(null);
        // A position past the end of swBools, or a null entry, shows the switch off. For example,
        // with three headers and swBools [true], only group 0 starts checked.
        groupSwitch.setChecked(groupPosition < swBools.size() && Boolean.TRUE.equals(swBools.get(groupPosition)));
        // The listener captures the groupPosition of this bind, so after recycling it reports the
        // group the row now shows.
        groupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is read at toggle time, so a listener set after the rows were bound
                // still receives the change; with none set, the toggle is dropped.
                if (onGroupCheckChangedListener != null) {
                    onGroupCheckChangedListener.onGroupChecked(groupPosition, isChecked);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are recycled the same way as group rows; they use notif_child_item and carry
        // no switch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notif_child_item, parent, false);
        }
        TextView childHeader = convertView.findViewById(R.id.childHeader);
        childHeader.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * True, so child rows ("Notification tone", "Vibration") can be clicked.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnGroupCheckChangedListener(OnGroupCheckChangedListener onGroupCheckChangedListener) {
        this.onGroupCheckChangedListener = onGroupCheckChangedListener;
    }

    public interface OnGroupCheckChangedListener {
        void onGroupChecked(int groupPosition, boolean isChecked);
    }
}
