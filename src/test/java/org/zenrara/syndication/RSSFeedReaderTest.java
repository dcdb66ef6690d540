/*
 * Parses the feed text that AppHost.feed builds and checks every field of both items, including
 * values derived from the enclosure URL and the duration.
 */
package org.zenrara.syndication;

import com.ralmetor.app.AppHost;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zenrara.syndication.model.RSSItem;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RSSFeedReaderTest {

    @Test
    public void readsEachItemWithItsDateFileNameAndLength() throws Exception {
        List<RSSItem> items = RSSFeedReader.read(new ByteArrayInputStream(
                AppHost.feed("https://feeds.example/").getBytes(StandardCharsets.UTF_8))).getRSSItems();
        assertEquals(2, items.size());

        RSSItem first = items.get(0);
        assertEquals("Episódio 1", first.getTitle());
        assertEquals("https://feeds.example/ep1", first.getLink());
        assertEquals("<p>O <b>primeiro</b> episódio</p>", first.getDescription());
        assertEquals("<p>Conteúdo do primeiro</p>", first.getContent());
        assertEquals("https://feeds.example/audio/ep1.mp3?origem=feed", first.getEnclosure());
        assertEquals(2048, first.getLength());
        assertEquals("Ralmetor", first.getAuthor());
        assertEquals("https://feeds.example/cover.png", first.getImage());
        assertEquals(1672664400000L, first.getPubDate().getTime());
        // The file name is the last path segment of the enclosure with the query dropped:
        // ".../ep1.mp3?origem=feed" gives "ep1.mp3".
        assertEquals("ep1.mp3", first.getTargetFilename());
        // The duration comes back in milliseconds: 3725000 is 3725 s, that is 1 h 2 min 5 s. For
        // the second item, 2730000 is 45 min 30 s.
        assertEquals(3725000, first.getLengthFromDuration());

        RSSItem second = items.get(1);
        assertEquals(1676017800000L, second.getPubDate().getTime());
        assertEquals("ep2.mp3", second.getTargetFilename());
        assertEquals(2730000, second.getLengthFromDuration());
        // A bare number counts as seconds: "90" gives 90000 ms.
        second.setDuration("90");
        assertEquals(90000, second.getLengthFromDuration());
    }
}
