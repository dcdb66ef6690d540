/*
 * Builds an RSSFeed while a SAX parser streams the XML. startDocument creates the feed, each item
 * element appends a new RSSItem, and endElement passes the gathered text to a setter that it finds
 * by reflection from the element name. Elements before the first item set feed fields; after that,
 * every element goes to the most recent item. Enclosure and itunes:image attributes are held in
 * fields and applied when the element ends, and getResult is read once parsing is over.
 */
package org.zenrara.syndication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.zenrara.syndication.model.RSSFeed;
import org.zenrara.syndication.model.RSSItem;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Process the XML and add the data in the correct setter methods.
 *
 *
 */
public class RSSFeedHandler extends DefaultHandler {
    protected RSSFeed rssFeed;
    protected StringBuilder stringBuilder;
    /**
     * Stays non-null after the first item, which is how endElement tells feed-level elements from
     * item-level ones.
     */
    protected RSSItem rssItem;
    private String urlString;
    private int length;
    private String image;

    @Override
    public void startDocument() {
        this.rssFeed = new RSSFeed();
    }

    public RSSFeed getResult(){
        return this.rssFeed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The buffer is reset only at start tags, so a parent's end tag sees the text gathered
        // since its last child's start tag.
        stringBuilder = new StringBuilder();
        if (qName.equals("item") && rssFeed != null){
            this.rssItem = new RSSItem();
            this.rssFeed.addRSSItem(rssItem);
        }

        if( qName.equals("enclosure") ){
            int attributeCount = attributes.getLength();

            for( int i = 0; i < attributeCount; i++ ){
                String attrName = attributes.getQName(i);

                if( attrName.equals("url") ){
                    // Attributes are matched by qualified name, so "url" and "length" must appear
                    // without a prefix.
                    urlString = attributes.getValue(i);
                }else if( attrName.equals("length") ) {
                    this.length = Integer.parseInt( attributes.getValue(i) );
                }
            }
        }

        if ( qName.equals("itunes:image") ) {
            int attributeCount = attributes.getLength();

            for( int i = 0; i < attributeCount; i++ ) {
                if ( attributes.getQName(i).equals("href") ) {
                    this.image = attributes.getValue(i);
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so the chunks are appended.
        stringBuilder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {

        try{
            if (this.rssFeed != null && this.rssItem == null ){
                if(qName != null && qName.length() > 0){
                    // For example, "title" becomes "setTitle" and "pubDate" becomes "setPubDate",
                    // each called with one String argument.
                    String setterString = "set"
                            + qName.substring(0, 1).toUpperCase()
                            + qName.substring(1);

                    Method method = this.rssFeed.getClass().getMethod(setterString, String.class);
                    method.invoke(this.rssFeed, stringBuilder.toString());
                }
            } else if (this.rssItem != null) {
                if(qName.equals("enclosure")) {
                    rssItem.setEnclosure(this.urlString);
                    rssItem.setLength(this.length);
                } else if(qName.equals("itunes:image")) {
                    rssItem.setImage(this.image);
                } else {
                    if (qName.equals("content:encoded")) {
                        // Maps prefixed names onto plain setters, e.g. content:encoded to
                        // setContent; other prefixed names such as itunes:summary produce a setter
                        // name that cannot exist.
                        qName = "content";
                    } else if (qName.equals("itunes:duration")) {
                        qName = "duration";
                    } else if (qName.equals("itunes:author")) {
                        qName = "author";
                    }

                    String setterString = "set"
                            + qName.substring(0, 1).toUpperCase()
                            + qName.substring(1);

                    Method method = this.rssItem.getClass().getMethod(setterString, String.class);
                    method.invoke(this.rssItem, stringBuilder.toString());
                }
            }

        // elements without a matching setter are silently ignored
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }
}
