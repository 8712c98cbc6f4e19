package com.torraro.offers;

final class OfferItem {
	final WallOfferPage wall;

	public int type;
	public Object data;

	OfferItem(WallOfferPage wall) {
		this.wall = wall;
	}
}
