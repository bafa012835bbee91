package com.briroto.videoeditor.Utils;

/**
 * One saved video or sound in the gallery. strThumb is the video's frame image, "" when it has
 * none, or "audio" for a sound.
 */
public class ContentInfo {
    public String strPath;
    public String strThumb;
    public String strDate;
    public String strDuration;
}
