package org.zenrara.syndication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.zenrara.syndication.model.RSSFeed;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * This class reads the XML and gives access to all updates objects. It
 * works two ways, either it receives an InputStream of the rss file or
 * it receives an URL to a rss feed online
 *
 */
public class RSSFeedReader {
    public static RSSFeed read(URL url) throws SAXException, IOException {
        try (InputStream inputStream = url.openStream()) {
            return read(inputStream);
        }
    }

    /**
     * startDocument always creates the feed, so a parse that completes never returns null.
     * Malformed XML throws SAXException.
     */
    public static RSSFeed read(InputStream inputStream) throws SAXException, IOException {
        RSSFeed rssFeed = null;

        // The default factory is not namespace aware, so the handler sees prefixed names such as
        // "itunes:image" as qName.
        SAXParserFactory spf = SAXParserFactory.newInstance();

        try {
            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();

            // external entities are never resolved
            try {
                // Turning these off stops the parser from fetching external entities. A parser
                // that lacks the features keeps its defaults and parsing continues.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
                // parser does not offer these features
            }

            RSSFeedHandler rssFeedHandler = new RSSFeedHandler();

            InputSource inputSource = new InputSource(inputStream);

            xmlReader.setContentHandler(rssFeedHandler);
            xmlReader.parse(inputSource);

            rssFeed = rssFeedHandler.getResult();

        } catch (ParserConfigurationException e) {
            // A configuration failure is rethrown as a SAXException without a message, so callers
            // handle only the two declared exception types.
            throw new SAXException();
        }

        return rssFeed;
    }
}
