/*
 * Stand-in for the cocos2d-x engine's video player helper (org.cocos2dx.lib.Cocos2dxVideoHelper),
 * which is not rebuilt here. The stand-in engine plays no video, so there is nothing to stop, pause
 * or resume.
 */
package org.cocos2dx.lib;

public class Cocos2dxVideoHelper {
    public static void stopVideo(int index) {
    }

    public static void pauseVideo(int index) {
    }

    public static void resumeVideo(int index) {
    }
}
