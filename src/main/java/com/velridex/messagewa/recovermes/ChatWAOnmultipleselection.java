package com.velridex.messagewa.recovermes;

/**
 * Told by ChatWAProgrammingAdapter when multi-select starts or ends, and how many rows are
 * selected.
 */
public interface ChatWAOnmultipleselection {
    void onSelectionclick(int count);

    void onMultipleselect(boolean isMultipleselect);
}
