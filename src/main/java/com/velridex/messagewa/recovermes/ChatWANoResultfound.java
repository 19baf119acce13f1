package com.velridex.messagewa.recovermes;

/**
 * Told by ChatWAProgrammingAdapter's filter whether a search matched nothing (true) or something
 * (false).
 */
public interface ChatWANoResultfound {
    void onnoresult(boolean noResult);
}
