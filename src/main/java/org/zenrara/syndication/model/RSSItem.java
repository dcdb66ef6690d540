/*
 * Holds one feed item's fields and derives three values from them: the publication date parsed
 * from its feed text, the local file name cut from the enclosure url, and the duration turned into
 * milliseconds. The typed setters for the date and the length set the fields directly.
 */
package org.zenrara.syndication.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One feed item. RSSFeedHandler fills it through the String setters, by reflection.
 */
public class RSSItem implements Serializable {

    private String title;
    private String link;
    private String description;
    private String content;
    private String enclosure;
    private String duration;
    private String author;
    private String image;
    private Date pubDate;
    private int length;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * The feed's RFC 822 date, such as "Mon, 02 Jan 2023 10:00:00 -0300"; text that does not
     * parse leaves the date null.
     */
    public void setPubDate(String pubDate) {
        try {
            // Locale.US makes day and month names parse as English whatever the device's locale,
            // and trim drops whitespace around the feed text; each call creates its own
            // SimpleDateFormat, so no formatter is shared between threads.
            this.pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate.trim());
        } catch (ParseException e) {
            this.pubDate = null;
        }
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * The local file name of the episode: the last segment of the enclosure url's path.
     */
    public String getTargetFilename() {
        if (enclosure == null) {
            return null;
        }
        String path = enclosure.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The duration ("HH:MM:SS", "MM:SS" or seconds) in milliseconds; 0 when there is none.
     */
    public int getLengthFromDuration() {
        if (duration == null) {
            return 0;
        }
        int seconds = 0;
        try {
            // Each part multiplies the total by 60 and adds itself: "01:02:03" gives
            // ((0*60+1)*60+2)*60+3 = 3723 seconds, so 3723000 ms; "90" gives 90000. A part that is
            // not a number, or an empty one as in "1::2", makes the result 0.
            for (String part : duration.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }
}
