/*
 * SAX content handler shared by all answer parsers. parseMap resets the state, runs a reader with
 * this object as handler, and returns the map of leaf-tag texts. During the parse, startElement
 * opens a text buffer for every element, characters fills it, and endElement stores it under the
 * tag name and then drops it. As a result, an enclosing tag finds no buffer at its end. Subclasses
 * collect rows by overriding onItem.
 */
package com.mividor.paybox.model.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the answer parsers: collects the text of every leaf tag into a new map for each parse,
 * and hands each item element (its attributes) and each result element (the leaf tags read so
 * far) to onItem. Parse state lives in the one instance of each subclass.
 */
public abstract class MapParser extends DefaultHandler {

	private Map<String, String> resultMap = new HashMap<String, String>();

	private StringBuilder text;

	/**
	 * Exceptions are printed and dropped, so the map may hold only part of the answer.
	 */
	protected Map<String, String> parseMap(String xml) {
		// A fresh map before every parse, so maps returned by earlier calls keep their values.
		reset();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 禁止解析外部实体; a parser that does not know these features keeps its defaults.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(this);
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (Exception error) {
			error.printStackTrace();
		}
		// After a failed parse this is the map as far as the reader got, possibly empty.
		return resultMap;
	}

	/**
	 * Drops the state of the last parse; maps already handed out keep their values.
	 */
	public void reset() {
		resultMap = new HashMap<String, String>();
		text = null;
	}

	protected void onItem(Map<String, String> values) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		text = new StringBuilder();
		// An item's row is built from its attributes only; its child tags go to resultMap like any
		// other leaf.
		if (qName.equals("item")) {
			Map<String, String> values = new HashMap<String, String>();
			for (int index = 0; index < attrs.getLength(); index++) {
				values.put(attrs.getQName(index), attrs.getValue(index));
			}
			onItem(values);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text arriving while no buffer is open, such as between a child's end and its parent's
		// end, is dropped.
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	/**
	 * A child's start replaces its parent's text and its end clears it, so only leaf tags are stored.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (text != null) {
			// A repeated tag name overwrites the earlier value, so the returned map keeps the last
			// one.
			resultMap.put(qName, text.toString());
		}
		text = null;
		if (qName.equals("result")) {
			// Passes a copy, so each row keeps its values while later leaves go on overwriting
			// resultMap. Example: two result elements with a=1 and then a=2 give rows with a=1 and
			// a=2, while the returned map ends with a=2.
			onItem(new HashMap<String, String>(resultMap));
		}
	}
}
