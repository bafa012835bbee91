package com.briroto.videoeditor.Utils;

/**
 * The kinds of job that MainActivity.ProcessVideo runs, each one native call.
 */
public class ComType {
    public static final int TYPE_CAPTURE = 1;
    public static final int TYPE_CROP = 2;
    public static final int TYPE_GIF = 3;
    public static final int TYPE_RESIZE = 4;
    public static final int TYPE_ROTATE = 5;
    public static final int TYPE_SOUND = 6;
    public static final int TYPE_SOUND_ADD = 7;
    public static final int TYPE_SPEED = 8;
    public static final int TYPE_TRIM = 9;
    public static final int TYPE_THUMB = 10;
}
