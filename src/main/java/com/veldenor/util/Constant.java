/*
 * One mutable static flag, shared process-wide, that Transaction writes and reads.
 */
package com.veldenor.util;

public class Constant {

    /**
     * The "success" value of the backend's last reply: 1 accepted, 0 refused.
     */
    public static int GET_SUCCESS_MSG;
}
