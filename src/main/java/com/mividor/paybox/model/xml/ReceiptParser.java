/*
 * Parses a receipt XML response with SAX into one AcquirerRevokeResult, setting a field for each
 * known leaf tag from its text, and stores that object in the shared data cache under "receipt".
 * startDocument creates the result, startElement and endElement track the current tag, and
 * characters passes the gathered text to the matching setter. parseReceipt returns the object, or
 * null when parsing throws. The one instance is created eagerly and its fields are shared by every
 * caller.
 */
package com.mividor.paybox.model.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.common.AcquirerRevokeResult;
import com.mividor.paybox.cache.CacheHolder;

/**
 * 签购单解析
 */
public class ReceiptParser extends DefaultHandler {

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static final ReceiptParser INSTANCE = new ReceiptParser();

	/**
	 * Replaced at each startDocument and set to null when a parse throws.
	 */
	AcquirerRevokeResult receipt;

	private String currentTag;

	private String text;

	public static ReceiptParser getInstance() {
		return INSTANCE;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	/**
	 * Exceptions are printed and swallowed, and the result is then null.
	 */
	public AcquirerRevokeResult parseReceipt(String responseXML) {

		try {

			// Not namespace aware; that is enough here because every check in this handler uses
			// the qName.
			SAXParserFactory factory = SAXParserFactory.newInstance();

			// 禁止解析外部实体
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}

			SAXParser sp = factory.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			// Registers the static INSTANCE; the receipt returned below belongs to the same object
			// when this method is called through getInstance.
			xr.setContentHandler(this.INSTANCE);
			
			// getBytes encodes the string with the platform default charset before the parser
			// reads it as bytes.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(responseXML.getBytes());
			
			InputSource inputSource = new InputSource(inputStream);

			xr.parse(inputSource);

		} catch (Exception error) {

			error.printStackTrace();
			// A failed parse returns null even if part of a result was already filled.
			this.receipt = null;
		}

		return this.receipt;
	}


	public String getCurrentTag() {
		return this.currentTag;
	}

	/**
	 * If SAX splits an element's text across calls, the chunks are joined, so each setter gets
	 * the whole text. currentTag is null after any end tag, so whitespace between elements is
	 * skipped.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (this.currentTag != null) {

			this.text = this.text + new String(ch, start, length);
			// Each setter is called again for every chunk with the whole text so far: "12.50"
			// delivered as "12." then "50" gives setTransAmount("12.") and then
			// setTransAmount("12.50").
			String value = this.text;
			
			// Tags are matched by exact qName; any other element's text is gathered but not
			// stored.
			if (this.currentTag.equals("succeed")) {
				this.receipt.setSucceed(value);
			} else if (this.currentTag.equals("errCode")) {
				this.receipt.setErrCode(value);
			} else if (this.currentTag.equals("errMsg")) {
				this.receipt.setErrMsg(value);
			} else if (this.currentTag.equals("merchant_name")) {
				this.receipt.setMerchantName(value);
			} else if (this.currentTag.equals("merchant_no")) {
				this.receipt.setMerchantNo(value);
			} else if (this.currentTag.equals("terminal_no")) {
				this.receipt.setTerminalNo(value);
			} else if (this.currentTag.equals("serial_no")) {
				this.receipt.setSerialNo(value);
			} else if (this.currentTag.equals("account_no")) {
				this.receipt.setAccountNo(value);
			} else if (this.currentTag.equals("card_type")) {
				this.receipt.setCardType(value);
			} else if (this.currentTag.equals("card_type_name")) {
				this.receipt.setCardTypeName(value);
			} else if (this.currentTag.equals("currency_type")) {
				this.receipt.setCurrencyType(value);
			} else if (this.currentTag.equals("trans_amount")) {
				this.receipt.setTransAmount(value);
			} else if (this.currentTag.equals("trans_type")) {
				this.receipt.setTransType(value);
			} else if (this.currentTag.equals("trans_type_name")) {
				this.receipt.setTransTypeName(value);
			} else if (this.currentTag.equals("trans_status")) {
				this.receipt.setTransStatus(value);
			} else if (this.currentTag.equals("merchant_fee")) {
				this.receipt.setMerchantFee(value);
			} else if (this.currentTag.equals("merchant_rate")) {
				this.receipt.setMerchantRate(value);
			} else if (this.currentTag.equals("acq_merchant_fee")) {
				this.receipt.setAcqMerchantFee(value);
			} else if (this.currentTag.equals("acq_merchant_rate")) {
				this.receipt.setAcqMerchantRate(value);
			} else if (this.currentTag.equals("acq_settle_date")) {
				this.receipt.setAcqSettleDate(value);
			} else if (this.currentTag.equals("merchant_settle_date")) {
				this.receipt.setMerchantSettleDate(value);
			} else if (this.currentTag.equals("create_time")) {
				this.receipt.setCreateTime(value);
			} else if (this.currentTag.equals("settle_status")) {
				this.receipt.setSettleStatus(value);
			} else if (this.currentTag.equals("settle_status_name")) {
				this.receipt.setSettleStatusName(value);
			} else if (this.currentTag.equals("settle_time")) {
				this.receipt.setSettleTime(value);
			} else if (this.currentTag.equals("sign_img")) {
				this.receipt.setSignImg(value);
			} else if (this.currentTag.equals("trans_id")) {
				this.receipt.setTransId(value);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		
		// Stores the same object that parseReceipt returns.
		CacheHolder.getInstance().getDataCache().put("receipt", this.receipt);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		this.currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		// A fresh result for each document, so no field from an earlier response carries over.
		receipt = new AcquirerRevokeResult();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {
		this.currentTag = qName;
		// Clears the text gathered for the previous element.
		this.text = "";
	}

}
