/*
 * Collects the attributes of each item element into a list and returns it. parseParams creates
 * that list afresh on every call before parseMap runs, because onItem appends to it during the
 * parse.
 */
package com.mividor.paybox.model.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the c_ic answer: the box's IC-card parameters, one item each with its tag and value (hex).
 */
public class IcParamParser extends MapParser {

	private static IcParamParser instance;

	private List<Map<String, String>> params;

	public static IcParamParser getInstance() {
		if (instance == null) {
			instance = new IcParamParser();
		}
		return instance;
	}

	public List<Map<String, String>> parseParams(String xml) {
		// A new list per call, so a list returned earlier is not touched by later parses.
		params = new ArrayList<Map<String, String>>();
		parseMap(xml);
		return params;
	}

	@Override
	protected void onItem(Map<String, String> values) {
		params.add(values);
	}
}
