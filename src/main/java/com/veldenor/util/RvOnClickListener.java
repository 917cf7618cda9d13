/*
 * Click callback that reports only the clicked item's position.
 */
package com.veldenor.util;

public interface RvOnClickListener {
    void onItemClick(int position);
}
