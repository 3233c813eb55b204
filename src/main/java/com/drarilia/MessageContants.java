/*
 * Holds a single integer message constant, msgSwitchFilter, set to 0x1.
 */
package com.drarilia;

public final class MessageContants {


    public static final int msgSwitchFilter = 0x1;


}
