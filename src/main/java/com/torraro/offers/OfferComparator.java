/*
 * Compares AdInfo offers for sorting: offers that OfferPage reports as not yet shown come first,
 * ordered by descending point value.
 */
package com.torraro.offers;

import com.torraro.AdInfo;

import java.util.Comparator;

final class OfferComparator implements Comparator {
	final OfferPage helper;
	
	OfferComparator(OfferPage helper) {
		this.helper = helper;
	}
	
	@Override
	public final int compare(Object object1, Object object2) {
		AdInfo offer1 = (AdInfo) object1;
		AdInfo offer2 = (AdInfo) object2;
		Boolean shown1 = helper.wasShown(offer1.packageName);
		Boolean shown2 = helper.wasShown(offer2.packageName);
		if (!shown1 && !shown2) {
			return offer2.point.compareTo(offer1.point);
		} else if (shown1 && shown2) {
			Boolean installed1 = helper.isInstalled(offer1.packageName);
			Boolean installed2 = helper.isInstalled(offer2.packageName);
			// Among shown offers, uninstalled ones sort before installed ones, and two installed
			// offers tie. If neither is installed, the higher point value comes first.
			if (installed1 || installed2) {
				return installed1.compareTo(installed2);
			} else {
				return offer2.point.compareTo(offer1.point);
			}
		} else {
			return shown1.compareTo(shown2);
		}
	}
	
}
