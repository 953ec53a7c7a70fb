/*
 * Pulls an application number out of XML text, such as the KML written by KmlExporter, where it is
 * the text of the value element inside a Data element whose name attribute is appno. openFile
 * turns a File into a buffered stream, and parseAppNumber and readAppNumber then walk that stream
 * with the same pull-parsing steps. Both methods store a new factory and parser in the instance
 * fields on every call, so one instance should not run two parses at the same time. Errors are
 * printed rather than thrown.
 */
package com.briderio.rrscs.smartgaganG2C.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppNumberParser {
	XmlPullParserFactory parserFactory = null;
	XmlPullParser parser = null;

	/**
	 * Returns null, after printing the stack trace, when the file cannot be opened for reading.
	 */
	public InputStream openFile(File f) {
		InputStream infile = null;
		try {
			infile = new BufferedInputStream(new FileInputStream(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return infile;

	}

	/**
	 * Returns an empty string when no appno entry is found or parsing fails. Because the loop runs
	 * on to END_DOCUMENT, the last matching entry wins when there are several.
	 */
	public String parseAppNumber(InputStream infile) {
		String appNoString = "";
		try {
			parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parser = parserFactory.newPullParser();
			// A null encoding lets the parser work out the encoding from the stream itself.
			parser.setInput(infile, null);
			int event = parser.getEventType();
			// takes the text of the <value> inside <Data name="appno">
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and other non-tag events, but it is only used under
				// START_TAG.
				String name = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					// Both the tag name and the attribute value are matched case-insensitively, so
					// name="AppNo" also counts.
					if ((name.equalsIgnoreCase("Data"))
							&& (parser
									.getAttributeValue(null, "name")
									.equalsIgnoreCase("appno"))) {
						// nextTag skips whitespace text between <Data> and <value>, such as the
						// indentation of a formatted file.
						int eventType = parser.nextTag();
						// An empty Data element ends right away, and nothing is taken from it.
						if (!(eventType == XmlPullParser.END_TAG)) {
							name = parser.getName();

							if (name.equalsIgnoreCase("value")) {
								// Using next() rather than nextText() means an empty value element
								// gives END_TAG here and leaves the result unchanged.
								eventType = parser.next();

								if (eventType == XmlPullParser.TEXT) {
									appNoString = String.valueOf(parser
											.getText());
								}
							}

						}
					}
				}
				event = parser.next();

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return appNoString;
	}

	/**
	 * Runs exactly the same steps as parseAppNumber, so either method gives the same answer for
	 * the same stream.
	 */
	public String readAppNumber(InputStream infile) {
		String appNoString = "";
		try {
			parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parser = parserFactory.newPullParser();
			parser.setInput(infile, null);
			int event = parser.getEventType();
			// takes the text of the <value> inside <Data name="appno">
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if ((name.equalsIgnoreCase("Data"))
							&& (parser
									.getAttributeValue(null, "name")
									.equalsIgnoreCase("appno"))) {
						int eventType = parser.nextTag();
						if (!(eventType == XmlPullParser.END_TAG)) {
							name = parser.getName();

							if (name.equalsIgnoreCase("value")) {
								eventType = parser.next();

								if (eventType == XmlPullParser.TEXT) {
									appNoString = String.valueOf(parser
											.getText());
								}
							}

						}
					}
				}
				event = parser.next();

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return appNoString;
	}
}
