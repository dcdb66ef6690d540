package org.zenrara.syndication.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed feed: the channel's own fields, set by RSSFeedHandler before the first item, and the
 * items in feed order.
 */
public class RSSFeed implements Serializable {

    private String title;
    private String link;
    private String description;
    private String language;
    private final List<RSSItem> rssItems = new ArrayList<>();

    public void addRSSItem(RSSItem rssItem) {
        rssItems.add(rssItem);
    }

    public List<RSSItem> getRSSItems() {
        return rssItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
