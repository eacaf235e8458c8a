/*
 * Plain holder of a video's text fields, the same set VideoInfoFetcher fills.
 */
package video;

/** A video's information. */
public class VideoInfoResult {
    public String title;
    public String author;
    public String thumbnailUrl;
    public String description;
    public String duration;
    public String viewCount;
    public String likeCount;
}
