/*
 * Sorts small task lists with `DateComparator` and `PriorityComparator` and checks the resulting
 * id order. The `task` helper varies only the id, deadline and priority of each task. `ids` joins
 * the task ids so that one string shows the whole order.
 */
package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;

import com.lorbefen.layers.model.TDL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The to-do sort orders that TDDetailActivity's menu applies. */
public class TaskOrderTest {

    private static TDL task(String id, long dlDate, int priorityNum) {
        return new TDL(id, "list", "", dlDate, "", priorityNum, "", "", false, "u1");
    }

    private static String ids(List<TDL> tasks) {
        StringBuilder sb = new StringBuilder();
        for (TDL t : tasks) sb.append(t.getTaskId());
        return sb.toString();
    }

    @Test
    public void deadlinesSortAscendingWithUndatedLast() {
        // Deadlines 0, 500, 300 and 0 sort to c(300), b(500), then a and d. The zero deadlines go
        // last and keep their order, because `Collections.sort` is stable.
        List<TDL> tasks = new ArrayList<>(Arrays.asList(task("a", 0, 0), task("b", 500, 0), task("c", 300, 0), task("d", 0, 0)));
        Collections.sort(tasks, new DateComparator());
        assertEquals("cbad", ids(tasks));
    }

    @Test
    public void prioritiesSortAscendingWithNoPriorityLast() {
        // Priorities 2, 0, 1 and 3 sort to c(1), a(2), d(3), then b(0): priority 0 goes last.
        List<TDL> tasks = new ArrayList<>(Arrays.asList(task("a", 0, 2), task("b", 0, 0), task("c", 0, 1), task("d", 0, 3)));
        Collections.sort(tasks, new PriorityComparator());
        assertEquals("cadb", ids(tasks));
        // Two tasks with priority 0 compare as equal.
        assertEquals(0, new PriorityComparator().compare(task("b", 0, 0), task("e", 0, 0)));
    }
}
