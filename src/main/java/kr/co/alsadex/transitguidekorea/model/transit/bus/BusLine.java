package kr.co.alsadex.transitguidekorea.model.transit.bus;

import kr.co.alsadex.transitguidekorea.menu.TransportResources;

public class BusLine {
	
	private int routeId; 
	
	private int type; 
	
	private int order; 
	
	private int stopCount; 
	
	private String shortName; 
	
	private String longName; 
	
	/**
	 * shortName is filled from the fakeName argument.
	 */
	public BusLine(int route, int type, int orderNumber, int stop, String fakeName, String longName) {
		this.routeId = route;
		this.type = type;
		this.order = orderNumber;
		this.stopCount = stop;
		this.shortName = fakeName;
		this.longName = longName;
	}
	
	/**
	 * Always the same ARGB value, whatever the type.
	 */
	public int getBackgroundColor() {
		return 0xFFBFC3C8;
	}
	
	public String getLongName() {
		return this.longName;
	}

	/**
	 * Returns whatever TransportResources.getTransportIcon gives for this type.
	 */
	public int getTypeColor() {
		return TransportResources.getTransportIcon(this.type);
	}
	
	public int getRouteId() {
		return this.routeId;
	}

	public String getShortName() {
		return this.shortName;
	}
	
	public int getStopCount() {
		return this.stopCount;
	}

	public int getOrder() {
		return this.order;
	}
	
	public int getType() {
		return this.type;
	}

}
