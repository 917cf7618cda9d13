/*
 * Callback with a single next action that takes no arguments.
 */
package com.veldenor.util;

public interface EpisodeNextPrevListener {
    void onNextClick();
}
