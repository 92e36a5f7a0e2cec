/*
 * Reads a trade-result XML response with SAX and maps six known leaf tag names to their text.
 * characters only gathers text, and endElement stores the joined text when a known tag closes. The
 * map object is the same one returned by every call, so a caller that keeps an earlier result sees
 * it cleared and refilled by the next parse.
 */
package com.mividor.paybox.model.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of known leaf tags into resultMap. The map is emptied at each parse, and left
 * empty when the response fails to parse.
 */
public class TradeResultParser extends DefaultHandler{

	/**
	 * Created by getInstance with a check-then-create and no lock.
	 */
	private static TradeResultParser instance;
	
	private String currentTag;
	
	/**
	 * The same map is returned by every parseTradeResult call and cleared at its start.
	 */
	private Map<String, String> resultMap = new HashMap<String, String>();
	
	private String tradeStatus;
	
	private String text;
	
	private String lastValue;
	
	public static TradeResultParser getInstance() {
		
		if(instance == null) {
			instance = new TradeResultParser();
		}
		
		return instance;
	}
	
	public Map<String, String> parseTradeResult(String xml) {
		
		// Clearing first keeps keys from an earlier response out of this result.
		resultMap.clear();
		try {
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			
			// 禁止解析外部实体
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			
			SAXParser parser = factory.newSAXParser();
			
			XMLReader reader = parser.getXMLReader();
			
			// Registers the static instance, which holds the resultMap returned below when this
			// method is called through getInstance.
			reader.setContentHandler(instance);
			
			// A StringReader passes the characters straight to the parser with no byte encoding
			// step.
			InputSource source = new InputSource(new StringReader(xml));
			
			reader.parse(source);
			
		} catch (Exception error) {
			error.printStackTrace();
			resultMap.clear();
		}
		
		return resultMap;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// Text after an end tag, such as whitespace between elements, is skipped because
		// currentTag is null then.
		if(currentTag != null) {
			String value = new String(ch, start, length);
			
			this.text = this.text + value;
		}
	}
	
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		// 外层节点结束时当前标签已被清空
		if(currentTag == null) {
			// For <header><succeed>1</succeed></header>, the succeed end tag stores "1" and clears
			// the tag, so the header end tag returns here.
			return;
		}
		
		if(currentTag.equals("tradeId")) {
			// Storing at the end tag puts the full joined text in the map even when SAX delivered
			// it in several chunks.
			resultMap.put("tradeId", text);
		} else if(currentTag.equals("timeStamp")) {
			resultMap.put("timeStamp", text);
		} else if(currentTag.equals("mbsSeqNo")) {
			resultMap.put("mbsSeqNo", text);
		} else if(currentTag.equals("succeed")) {
			resultMap.put("succeed", text);
		} else if(currentTag.equals("errCode")) {
			resultMap.put("errCode", text);
		} else if(currentTag.equals("errMsg")) {
			resultMap.put("errMsg", text);
		}
		
		this.currentTag = null;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {
		
		if(localName.equals("header")) {
			
		}
		
		currentTag = qName;
		// Starts the text for this element empty, so it is not mixed with the previous element's
		// text.
		text = new String();
		
	}
}
