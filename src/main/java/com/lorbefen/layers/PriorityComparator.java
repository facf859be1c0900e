package com.lorbefen.layers;

import com.lorbefen.layers.model.TDL;

import java.util.Comparator;

/**
 * Orders by ascending priority number with 0 last. For example, 2, 0, 1 sorts as 1, 2, 0.
 */
class PriorityComparator implements Comparator<TDL>
{
    @Override
    public int compare(TDL tdl1, TDL tdl2)
    {
        int priority1 = tdl1.getPriorityNum();
        int priority2 = tdl2.getPriorityNum();

        // Priority 0 sorts after every other priority, and two 0s are equal
        if(priority1 == 0) return priority2 == 0 ? 0 : 1;
        else if (priority2 == 0) return -1;
        else return (Integer.compare(tdl1.getPriorityNum(), tdl2.getPriorityNum())) ;

    }
}
