package org.zenrara.syndication.model;

/**
 * Base for classes that add behaviour to a feed item they hold.
 */
public class RSSItemDecorator {

    protected RSSItem rssItem;

    public RSSItemDecorator() {
        this(new RSSItem());
    }

    public RSSItemDecorator(RSSItem rssItem) {
        this.rssItem = rssItem;
    }

    public RSSItem getRssItem() {
        return rssItem;
    }
}
