/*
 * Builds a read-only screen for one task from intent extras alone: a custom action bar with a back
 * button, the task name, a deadline line, a priority line and an optional assignee picture loaded
 * with Glide. Nothing is read from storage, so everything shown comes from the extras of the
 * launching intent.
 */
package com.lorbefen.layers;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows one task of a list from the extras TDDetailActivity sends: its name, deadline text,
 * priority (taskPriority indexes R.array.priority_array, 0 = none) and the assignee's picture.
 */
public class TaskActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task);

        // The intent must carry extras; a missing string extra is null and is handled below.
        Bundle extras = getIntent().getExtras();
        String taskName = extras.getString("taskName");
        String taskAssignedPic = extras.getString("taskAssignedPic");
        String taskDeadline = extras.getString("taskDeadline");
        int taskPriority = extras.getInt("taskPriority", 0);

        View customNav = LayoutInflater.from(this).inflate(R.layout.tdl_actionbar, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(customNav);
        ((TextView) customNav.findViewById(R.id.abName_tv)).setText("Task");
        customNav.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action bar's back button behaves like the system back key.
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.taskTitleTV)).setText(taskName);

        TextView deadlineTV = findViewById(R.id.taskDeadlineTV);
        // A null or empty deadline shows "No deadline" rather than a blank line.
        deadlineTV.setText(taskDeadline == null || taskDeadline.isEmpty() ? "No deadline" : taskDeadline);

        String[] priorities = getResources().getStringArray(R.array.priority_array);
        TextView priorityTV = findViewById(R.id.taskPriorityTV);
        // Index 0 and any index outside the array mean no priority; with a four-entry array, 3
        // shows its entry and 4 shows "No priority".
        if (taskPriority > 0 && taskPriority < priorities.length) {
            priorityTV.setText("Priority: " + priorities[taskPriority]);
        } else {
            priorityTV.setText("No priority");
        }

        // The picture view is only made visible and loaded when a non-empty URL was passed.
        if (taskAssignedPic != null && !taskAssignedPic.isEmpty()) {
            ImageView picIV = findViewById(R.id.taskPicIV);
            picIV.setVisibility(View.VISIBLE);
            Glide.with(this).load(taskAssignedPic).into(picIV);
        }
    }
}
