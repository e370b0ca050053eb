package unnamed;

/**
 * One row of the device's video list, as read from the MediaStore.
 */
public class VideoItem {
    public String path;
    public String title;
    public String duration;
    public String size;
}
