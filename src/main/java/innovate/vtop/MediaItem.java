/*
 * Holds a video's display name and path; both are set only by the constructor and read through the
 * two getters, and no code here changes them.
 */
package innovate.vtop;

/**
 * One video in the list: its file name and its full path.
 */
public class MediaItem {

    private String videoName;
    private String path;

    public MediaItem(String videoName, String path) {
        this.videoName = videoName;
        this.path = path;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getPath() {
        return path;
    }
}
