/*
 * Parses a public-data XML response with SAX into one BankInfo holding the header fields, plus
 * lists of BankInfo items grouped by the id attribute of their enclosing items element, and stores
 * the results in the shared data cache when the document ends. parsePubData sets up the parser
 * with the singleton as content handler and runs it. startElement records the current tag and
 * creates the header object, the lists and the item objects. characters copies element text into
 * dataInfo, and endElement files each finished item into the list chosen by currentItemId. All
 * parse state lives in fields of the one instance, so it carries over between parses and is shared
 * by every caller of getInstance.
 */
package com.mividor.paybox.model.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.cache.CacheHolder;

public class PubDataParser extends DefaultHandler {
	/**
	 * Created on the first getInstance call; the constructor is private, so getInstance is the
	 * only way to obtain a parser.
	 */
	private static PubDataParser instance = null;
	/**
	 * Replaced only when a header start tag is seen, so a response without a header returns the
	 * object from an earlier parse.
	 */
	private BankInfo dataInfo;
	/**
	 * 银行列表信息
	 */
	private List<BankInfo> bankList;
	/**
	 * 转账标题信息
	 */
	private List<BankInfo> transferTitleList;
	/**
	 * 欢迎界面信息
	 */
	private List<BankInfo> welcomeInfoList;
	/**
	 * 手机面值列表
	 */
	private List<BankInfo> phonePriceList;
	/**
	 * 广告列表
	 */
	private List<BankInfo> adList;
	
	/**
	 * Receives the values of avaiableFunction attributes on item elements; the list is created
	 * when an items element with id avaiableFunction starts.
	 */
	private List<String> avaiableFunctionList;
	
	/**
	 * qName of the element being read, or null after an end tag until the next start tag.
	 */
	private String currentTag;
	
	/**
	 * Text gathered for the current element; startElement resets it to an empty string.
	 */
	private String text;
	
	/**
	 * 临时保存当前Item,在endElement时根据当前Items中的id值，将当前Item添加到对应List中
	 */
	private BankInfo currentItem;
	
	/**
	 * 临时保存当前Items中的id属性值，用于获取当前Item对象后，根据当前id确定当前Item将被添加到哪一个List中
	 */
	private String currentItemId;
	
	
	/**
	 * 公钥文本可能分多段回调，用此字段拼接公钥
	 */
	private StringBuilder pubKeyBuilder;
	
	/**
	 * 更新描述文本可能分多段回调，用此字段拼接更新描述
	 */
	private StringBuilder verDescBuilder;
	
	private PubDataParser() {

	}
	
	public static PubDataParser getInstance() {

		if (PubDataParser.instance == null) {
			synchronized(PubDataParser.class) {
				// The second null check, made under the class lock, stops two threads that both
				// passed the first check from each creating an instance.
				if(PubDataParser.instance == null) {
					PubDataParser.instance = new PubDataParser();
				}
			}
		}

		return PubDataParser.instance;

	}

	public void setDataInfo(BankInfo dataInfo) {
		this.dataInfo = dataInfo;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setBankList(List<BankInfo> bankList) {
		this.bankList = bankList;
	}

	/**
	 * Any exception is printed and swallowed, and the result is then null.
	 */
	public BankInfo parsePubData(String response) {

		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Needed for the localName comparisons in startElement, since a parser that is not
			// namespace aware may report an empty localName.
			factory.setNamespaceAware(true);
			
			// 禁止解析外部实体
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			
			// The builders are reset once per parse, not per element, so all ver_desc or pub_key
			// text in one response collects in the same builder.
			pubKeyBuilder = new StringBuilder();
			verDescBuilder = new StringBuilder();
			
			SAXParser sp = factory.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			// Registers the static singleton; the dataInfo returned below belongs to the same
			// object when this method is called through getInstance.
			xr.setContentHandler(this.instance);
			
			// getBytes encodes the string with the platform default charset before the parser
			// reads it back as bytes.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
			
			InputSource inputSource = new InputSource(inputStream);
			
			// All handler callbacks run inside this call, so endDocument has already written the
			// cache by the time it returns.
			xr.parse(inputSource);

		} catch (Exception error) {
			error.printStackTrace();
			return null;
		}

		return this.dataInfo;
	}

	/**
	 * SAX may deliver one element's text in several calls. Most fields get the chunks joined in
	 * text, while ver_desc and pub_key join them in the builders. currentTag is null after any
	 * end tag, so whitespace between elements is skipped. dataInfo exists only once a header
	 * element has started.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.currentTag != null) {
			String chunk = new String(ch, start, length);
			// value holds every chunk received so far, so each scalar setter below is called again
			// for each chunk and the last call has the full text; "abc" delivered as "ab" then "c"
			// gives setVersion("ab") and then setVersion("abc").
			this.text = this.text + chunk;
			String value = this.text;

			if (this.currentTag.equals("succeed")) {
				this.dataInfo.setSucceed(value);

			} else if (this.currentTag.equals("errMsg")) {
				this.dataInfo.setErrMsg(value);

			} else if (this.currentTag.equals("errCode")) {
				this.dataInfo.setErrCode(value);
			
			} else if (this.currentTag.equals("version")) {
				this.dataInfo.setVersion(value);

			} else if (this.currentTag.equals("download_url")) {
				this.dataInfo.setDownloadUrl(value);

			} else if (this.currentTag.equals("upload_html_path")) {
				this.dataInfo.setUploadHtmlPath(value);
			
			} else if (this.currentTag.equals("rate")) {
				this.dataInfo.setRate(value);
			
			} else if (this.currentTag.equals("max_limit")) {
				this.dataInfo.setMaxLimit(value);

			} else if (this.currentTag.equals("welcome_url")) {
				this.dataInfo.setWelcomeUrl(value);
			
			} else if (this.currentTag.equals("background_url")) {
				this.dataInfo.setBackgroundUrl(value);
			
			} else if (this.currentTag.equals("down_flag")) {
				this.dataInfo.setDownFlag(value);
			
			} else if (this.currentTag.equals("ver_desc")) {
				
				if(value != null && verDescBuilder != null) {
					// Only the new chunk is appended, because the builder already holds the
					// earlier chunks.
					verDescBuilder.append(chunk);
					
					this.dataInfo.setVerDesc(verDescBuilder.toString());
				}

			} else if (this.currentTag.equals("pub_key")) {
				
				//去除公钥中的空格
				if(value != null && pubKeyBuilder != null) {
					// Spaces are removed from each chunk before appending, so "AB CD" is stored as
					// "ABCD"; other whitespace such as line breaks is kept.
					pubKeyBuilder.append(chunk.replaceAll(" ", ""));
					
					this.dataInfo.setPubKey(pubKeyBuilder.toString());
				}
			
			} else if ("query_balance".equals(this.currentTag)) {
				// These function switches are trimmed, so surrounding whitespace or line breaks
				// inside the element are dropped.
				this.dataInfo.setQueryBalance(value.trim());

			} else if ("instant_transfer".equals(this.currentTag)) {
				this.dataInfo.setInstantTransfer(value.trim());
			} else if ("credit_card_repay".equals(this.currentTag)) {
				this.dataInfo.setCreditCardRepay(value.trim());

			} else if ("mobile_recharge".equals(this.currentTag)) {
				this.dataInfo.setMobileRecharge(value.trim());

			} else if ("buy_terminal".equals(this.currentTag)) {
				this.dataInfo.setBuyTerminal(value.trim());

			} else if ("yipaifu".equals(this.currentTag)) {
				this.dataInfo.setYipaifu(value.trim());
			
			} else if (this.currentTag.equals("china_mobile")) {
				
				if(value != null) {
					// Splits the new chunk rather than the joined text and adds every piece to the
					// list: "a,b" adds two entries, "a,,b" adds "a", "" and "b", and trailing
					// empty pieces are dropped by split.
					String[] textArray = chunk.split(",");

					if(textArray != null && textArray.length > 0) {
						
						for(int i = 0;i < textArray.length;i ++) {
							this.dataInfo.getChinaMobileList().add(textArray[i]);
						}
					}
				}
			
			} else if (this.currentTag.equals("china_unicom")) {
				
				if(value != null) {
					String[] textArray = chunk.split(",");

					if(textArray != null && textArray.length > 0) {
						
						for(int i = 0;i < textArray.length;i ++) {
							this.dataInfo.getChinaUnicomList().add(textArray[i]);
						}
					}
				}

			} else if (this.currentTag.equals("china_telecom")) {
				if(value != null) {
					String[] textArray = chunk.split(",");

					if(textArray != null && textArray.length > 0) {
						
						for(int i = 0;i < textArray.length;i ++) {
							this.dataInfo.getChinaTelecomList().add(textArray[i]);
						}
					}
				}
			} 
		}
	}
	


	public List<BankInfo> getBankList() {
		return bankList;
	}

	public void setTransferTitleList(List<BankInfo> transferTitleList) {
		this.transferTitleList = transferTitleList;
	}
	
	public List<BankInfo> getTransferTitleList() {
		return transferTitleList;
	}
	
	public void setWelcomeInfoList(List<BankInfo> welcomeInfoList) {
		this.welcomeInfoList = welcomeInfoList;
	}
	
	public List<BankInfo> getWelcomeInfoList() {
		return welcomeInfoList;
	}
	
	public void setPhonePriceList(List<BankInfo> phonePriceList) {
		this.phonePriceList = phonePriceList;
	}
	
	public List<BankInfo> getPhonePriceList() {
		return phonePriceList;
	}

	@Override
	public void endDocument() throws SAXException {
		// Publishes the results under fixed keys; a list whose items element was absent from this
		// response keeps whatever an earlier parse left, or null. transferTitleList and
		// welcomeInfoList are not cached and are reached only through their getters.
		CacheHolder.getInstance().getDataCache().put("pubDataInfo", this.dataInfo);
		
		CacheHolder.getInstance().getDataCache().put("pubBankListInfo", this.bankList);
		CacheHolder.getInstance().getDataCache().put("pubPhonePriceListInfo", this.phonePriceList);
		CacheHolder.getInstance().getDataCache().put("pubAdListInfo", this.adList);
		CacheHolder.getInstance().getDataCache().put("pubAvaiableListInfo", this.avaiableFunctionList);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// header and body need no work at their end tags; only item end tags file a finished
		// object.
		if (qName.equals("header")) {

		} else if (qName.equals("body")) {

		} else if(qName.equals("item")) {
			
			/*当前Item节点结束时，取出其id值，确定添加到哪一个List中*/
			if(currentItemId.equals("bank")) {
				// The item goes into the list chosen by the id of the most recent items start tag.
				// Ids with no branch here, such as avaiableFunction, drop the item.
				// transferTitleList and welcomeInfoList are not created by this parser and are
				// only set through their setters.
				this.bankList.add(this.currentItem);
				
			} else if(currentItemId.equals("transferTitle")) {
				this.transferTitleList.add(this.currentItem);
				
			} else if(currentItemId.equals("welcomeInfo")) {
				this.welcomeInfoList.add(this.currentItem);
			} else if(currentItemId.equals("mob")) {
				this.phonePriceList.add(this.currentItem);
			} else if(currentItemId.equals("ad")) {
				this.adList.add(this.currentItem);
			}
			
		} else {

		}

		// Clearing the tag makes characters ignore text that follows this end tag, such as
		// whitespace before the next sibling.
		this.currentTag = null;
	}

	public BankInfo getDataInfo() {
		return dataInfo;
	}

	public String getCurrentTag() {
		return this.currentTag;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes attrs) throws SAXException {

		// currentTag uses the qName while the items and item checks use localName, so a prefixed
		// tag such as p:version would match none of the names in characters.
		this.currentTag = qName;
		this.text = "";

		if (qName.equals("header")) {
			// A fresh BankInfo for each header element, so header fields from an earlier response
			// do not carry over.
			dataInfo = new BankInfo();
		}

		if (localName.equals("items")) {
			/*每一个Items节点开始时，根据其id值确定
			 * 将其下的Item节点值添加到对应的List中*/
			for (int index = 0; index < attrs.getLength(); index++) {
				if ("id".equals(attrs.getLocalName(index))) {
					
					// The id is kept until the next items start tag, so an items element without
					// an id files its items under the previous id.
					currentItemId = attrs.getValue(index);
					
					if(currentItemId.equals("bank")) {
						// A new list is made for each items element, so a second items element
						// with the same id replaces the list filled by the first.
						this.bankList = new ArrayList<BankInfo>();
						
					} else if(currentItemId.equals("mob")) {
						this.phonePriceList = new ArrayList<BankInfo>();
						
					} else if(currentItemId.equals("ad")) {
						this.adList = new ArrayList<BankInfo>();
					} else if(currentItemId.equals("avaiableFunction")) {
						this.avaiableFunctionList = new ArrayList<String>();
					}
					
				} 
			}
		} 
		
		if(localName.equals("item")) {
			
			// A new object for each item, filled from its attributes here and filed into a list
			// when the item ends.
			currentItem = new BankInfo();
			
			for (int index = 0; index < attrs.getLength(); index++) {
				if ("price".equals(attrs.getLocalName(index))) {
					currentItem.setPrice(attrs.getValue(index));

				} else if ("amount".equals(attrs.getLocalName(index))) {
					currentItem.setAmount(attrs.getValue(index));

				} else if ("maker".equals(attrs.getLocalName(index))) {
					currentItem.setMaker(attrs.getValue(index));

				} else if ("bank_no".equals(attrs.getLocalName(index))) {
					currentItem.setBankNo(attrs.getValue(index));

				} else if ("bank_name".equals(attrs.getLocalName(index))) {
					currentItem.setBankName(attrs.getValue(index));

				} else if ("logo_src".equals(attrs.getLocalName(index))) {
					currentItem.setLogoSrc(attrs.getValue(index));

				} else if ("credit_type".equals(attrs.getLocalName(index))) {
					currentItem.setCreditType(attrs.getValue(index));

				} else if ("verify_length".equals(attrs.getLocalName(index))) {
					currentItem.setVerifyLength(attrs.getValue(index));

				} else if ("verify_code".equals(attrs.getLocalName(index))) {
					currentItem.setVerifyCode(attrs.getValue(index));

				} else if ("bank_code".equals(attrs.getLocalName(index))) {
					currentItem.setBankCode(attrs.getValue(index));
					
				} else if ("mob_flag".equals(attrs.getLocalName(index))) {
					currentItem.setMobFlag(attrs.getValue(index));
					
				} else if ("avaiableFunction".equals(attrs.getLocalName(index))) {
					// This value goes into the function list, not onto currentItem, and the list
					// must already exist from an items element with id avaiableFunction.
					avaiableFunctionList.add(attrs.getValue(index));
				}
			}
		}
	}
	

}
