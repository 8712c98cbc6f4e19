/*
 * One adapter row: type picks how the row is drawn, and data holds the matching payload.
 */
package com.torraro.offers;

final class OfferItem {
	final PointsWallPage wall;

	public int type;
	public Object data;

	OfferItem(PointsWallPage wall) {
		this.wall = wall;
	}
}
