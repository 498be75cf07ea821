// Stand-in for the Matisse image picker (com.zhihu.matisse), which no registry serves: the system
// picker offers the camera itself, so the strategy is not used.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
