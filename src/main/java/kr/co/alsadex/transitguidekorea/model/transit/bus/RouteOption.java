/*
 * Holds the fixed summary values of one route option, plus a growable list of RouteLine entries
 * that addLine fills after construction.
 */
package kr.co.alsadex.transitguidekorea.model.transit.bus;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.menu.RouteLine;

/**
 * One in-city route option of a path search: its summary values and the stop strip shown in the
 * list row.
 */
public class RouteOption {

	private int transitType;

	private int pathIndex;

	private int totalTime;

	private int walkTime;

	private int transferCount;

	private int fare;

	/**
	 * Starts empty in the constructor; entries keep the order in which addLine was called.
	 */
	private ArrayList<RouteLine> routeLines;

	/**
	 * Values are stored as given, with no range checks.
	 */
	public RouteOption(int transitType, int pathIndex, int totalTime, int walkTime, int transferCount, int fare) {
		this.transitType = transitType;
		this.pathIndex = pathIndex;
		this.totalTime = totalTime;
		this.walkTime = walkTime;
		this.transferCount = transferCount;
		this.fare = fare;
		this.routeLines = new ArrayList<RouteLine>();
	}

	public void addLine(RouteLine line) {
		this.routeLines.add(line);
	}

	/**
	 * Returns the live list, not a copy, so any change the caller makes shows up in this option.
	 */
	public ArrayList<RouteLine> getRouteLines() {
		return this.routeLines;
	}

	public int getTransitType() {
		return this.transitType;
	}

	public int getPathIndex() {
		return this.pathIndex;
	}

	public int getTotalTime() {
		return this.totalTime;
	}

	public int getWalkTime() {
		return this.walkTime;
	}

	public int getTransferCount() {
		return this.transferCount;
	}

	public int getFare() {
		return this.fare;
	}

}
