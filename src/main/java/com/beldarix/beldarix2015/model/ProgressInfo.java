/*
 * Carries one progress step as two ints, text and value, and ProgressTaskListener.progress is how
 * it reaches a listener.
 */
package com.beldarix.beldarix2015.model;

public class ProgressInfo {

    public int text;
    public int value;

    public ProgressInfo(int text, int value) {
        this.text = text;
        this.value = value;
    }

    public interface ProgressTaskListener {
        void progress(ProgressInfo progressInfo);
    }
}
