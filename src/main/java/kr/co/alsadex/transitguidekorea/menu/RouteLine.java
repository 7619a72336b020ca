/*
 * Holds one named route line with a numeric code, a display colour and the BusType entries added
 * to it.
 */
package kr.co.alsadex.transitguidekorea.menu;

import android.graphics.Color;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.route.model.BusType;

public class RouteLine {
	private String name;
	private ArrayList<BusType> items; // 노선리스트
	private int color;
	private int code;

	public RouteLine(String name, String type, int code, int color) {
		this.name = name;
		this.code = code;
		items = new ArrayList<BusType>();

		// Keeps only the red, green and blue parts, so the stored colour is always opaque, e.g.
		// 0x80FF0000 becomes 0xFFFF0000.
		int r = android.graphics.Color.red(color);
		int g = android.graphics.Color.green(color);
		int b = android.graphics.Color.blue(color);
		this.color = Color.rgb(r, g, b);
	}

	public ArrayList<BusType> getItems() {
		return items;
	}

	public int getColor() {
		return color;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void addItem(BusType busType) {
		this.items.add(busType);
	}
}
