/*
 * Generic click callback passing both the clicked item and its position.
 */
package com.veldenor.util;

public interface RvTOnClickListener<T> {
    void onItemClick(T t, int position);
}
