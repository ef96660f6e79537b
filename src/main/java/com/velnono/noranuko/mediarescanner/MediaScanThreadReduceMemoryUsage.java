/*
 * Declares an empty thread subclass with no fields or behavior.
 */
package com.velnono.noranuko.mediarescanner;

public class MediaScanThreadReduceMemoryUsage extends Thread {

}
