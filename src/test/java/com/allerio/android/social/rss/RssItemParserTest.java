package com.allerio.android.social.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.allerio.android.AppTestBase;

import java.io.StringReader;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

/** One feed item read into an RssItem, with the parser the feed reader uses (namespaces on). */
public class RssItemParserTest extends AppTestBase {

	/** Parses the first item of the document and checks the parser stopped on its end tag. */
	private static RssItem item(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<rss xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>" + xml + "<title>after</title></channel></rss>"));
		while (!(parser.next() == XmlPullParser.START_TAG && parser.getName().equals("item"))) {
			// to the item
		}
		RssItem item = new RssItemParser().parseItem(parser);
		assertEquals(XmlPullParser.END_TAG, parser.getEventType());
		assertEquals("item", parser.getName());
		return item;
	}

	@Test
	public void readsTheItemsFields() throws Exception {
		RssItem item = item("<item><source><title>nested</title></source><title>  Doors &amp;amp; halls </title><link> http://127.0.0.1:18093/www/news/1 </link>"
				+ "<description>&lt;p&gt;Opening &amp;amp; times&lt;/p&gt;</description><content:encoded>&lt;b&gt;Full&lt;/b&gt;</content:encoded>"
				+ "<comments>http://127.0.0.1:18093/c/1</comments><guid>news-1</guid><pubDate>Mon, 08 Jun 2015 09:00:00 GMT</pubDate>"
				+ "</item>");
		// Entities are unescaped once more after the parser's own decoding; nested end tags don't end the item.
		assertEquals("Doors & halls", item.getTitle());
		assertEquals("http://127.0.0.1:18093/www/news/1", item.getLink());
		assertEquals("<p>Opening & times</p>", item.getDescription());
		assertEquals("<b>Full</b>", item.getContent());
		assertEquals("http://127.0.0.1:18093/c/1", item.getComments());
		assertEquals("news-1", item.getGuid());
		assertEquals("Mon, 08 Jun 2015 09:00:00 GMT", item.getPubDate());

		RssItem plain = item("<item><title>News</title><description>Text only</description><dc:date>2015-06-08</dc:date></item>");
		assertEquals("News", plain.getTitle());
		// Without encoded content, the description is the content; dc:date stands for pubDate.
		assertEquals("Text only", plain.getContent());
		assertEquals("2015-06-08", plain.getPubDate());
	}

	@Test
	public void readsMediaOnlyInTheMediaNamespace() throws Exception {
		RssItem media = item("<item><title>Clip</title><media:thumbnail URL=\"http://127.0.0.1:18093/t.png\"/>"
				+ "<media:content url=\"http://127.0.0.1:18093/clip.mp4\" type=\"video/mp4\"/></item>");
		assertEquals("http://127.0.0.1:18093/t.png", media.getThumbnailUrl());
		assertEquals("http://127.0.0.1:18093/clip.mp4", media.getContentUrl());
		assertTrue(media.isPlaybackable());

		// Media in a group count as well.
		RssItem group = item("<item><media:group><media:thumbnail url=\"http://127.0.0.1:18093/g.png\"/>"
				+ "<media:content url=\"http://127.0.0.1:18093/g.mp3\" type=\"audio/mpeg\"/></media:group></item>");
		assertEquals("http://127.0.0.1:18093/g.png", group.getThumbnailUrl());
		assertEquals("http://127.0.0.1:18093/g.mp3", group.getContentUrl());
		assertEquals("audio/mpeg", group.getContentType());

		// Other namespaces' thumbnails are not media.
		RssItem other = item("<item xmlns:x=\"http://example.com/x\"><x:thumbnail url=\"http://127.0.0.1:18093/x.png\"/></item>");
		assertNull(other.getThumbnailUrl());
	}
}
