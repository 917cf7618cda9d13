/*
 * Callback that hands over a picked image as a File.
 */
package com.veldenor.util;

import java.io.File;

public interface PickerListener {
    void onPicked(File image);
}
