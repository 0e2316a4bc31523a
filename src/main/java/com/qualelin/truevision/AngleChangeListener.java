/*
 * Callback that receives one view-angle change as a double array named for pitch, heading and
 * fovy.
 */
package com.qualelin.truevision;

public interface AngleChangeListener {
    void angleChange(double[] pitch_heading_fovy);
}
