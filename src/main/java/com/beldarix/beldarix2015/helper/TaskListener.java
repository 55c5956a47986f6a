package com.beldarix.beldarix2015.helper;

/** Progress of a background check: onStart before it runs, onComplete with its result count. */
public interface TaskListener {
    void onStart();

    void onComplete(int result);
}
