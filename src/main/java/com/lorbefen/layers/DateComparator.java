/*
 * Orders TDL entries by their dlDate value in ascending order, with zero dates placed after all
 * non-zero ones.
 */
package com.lorbefen.layers;

import com.lorbefen.layers.model.TDL;

import java.util.Comparator;

class DateComparator implements Comparator<TDL> {
    @Override
    public int compare(TDL tdl1, TDL tdl2) {
        long x, y;
        x = tdl1.getDlDate();
        y = tdl2.getDlDate();

        // entries without a date sort last
        if (x==0 && y==0) {
            return 0;
        }
        else if (x==0) {
            return 1;
        }
        else if (y==0) {
            return -1;
        }
        else return Long.compare(tdl1.getDlDate(), tdl2.getDlDate());
    }
}
