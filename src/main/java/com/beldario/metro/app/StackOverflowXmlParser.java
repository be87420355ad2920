/*
 * Walks start tags with a pull parser while keeping the current section map, group list and item
 * list, so each new element is attached to the newest container above it. End tags are skipped, so
 * nesting is inferred from order alone.
 */
package com.beldario.metro.app;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the ticker file: section elements (by name) hold named groups, a group holds items, and
 * an item's line elements give its header line first and then its ticker text. The result maps
 * each section name to its groups, each group name to its items, each item a list of lines.
 */
public class StackOverflowXmlParser {
	public HashMap<String, HashMap> parse(InputStream in) throws XmlPullParserException, IOException {
		HashMap<String, HashMap> sections = new HashMap<String, HashMap>();
		HashMap<String, ArrayList> groups = null;
		ArrayList<ArrayList<String>> items = null;
		ArrayList<String> lines = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if (tag.equals("section")) {
					groups = new HashMap<String, ArrayList>();
					// A repeated section name replaces the earlier section, and a missing name
					// attribute becomes a null key.
					sections.put(parser.getAttributeValue(null, "name"), groups);
				} else if (tag.equals("group")) {
					items = new ArrayList<ArrayList<String>>();
					// A group before any section, or an item before any group, finds a null
					// container, so the file must open them in that order.
					groups.put(parser.getAttributeValue(null, "name"), items);
				} else if (tag.equals("item")) {
					lines = new ArrayList<String>();
					items.add(lines);
				} else if (tag.equals("line")) {
					// nextText reads the text and leaves the parser on the line's end tag, which
					// the loop's next then steps past.
					lines.add(parser.nextText());
				}
			}
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
		return sections;
	}
}
