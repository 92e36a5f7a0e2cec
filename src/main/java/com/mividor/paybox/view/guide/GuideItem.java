/*
 * Plain holder filled through its setters. GuideAdapter reads the code to pick a service, compares
 * the state with "1", and hands the colour to Color.parseColor.
 */
package com.mividor.paybox.view.guide;

/**
 * One cell of the home grid: the service code (an AppConstants business code), its state ("1"
 * when open) and its colour (#RRGGBB).
 */
public class GuideItem {
	private String content;
	private String state;
	private String color;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
