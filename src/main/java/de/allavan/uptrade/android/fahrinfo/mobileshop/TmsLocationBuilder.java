/*
 * Mutable location value handed to the ticket shop library. Chained setters fill in the
 * identifier, name, region and geo position, and the interface getters read them back; any field
 * never set returns null. tmsType has no setter, so getTMSType always returns 0. Each setter
 * returns this, allowing calls like new TmsLocationBuilder().setTmsName(n).setTmsIdentifier(id).
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.location.Location;

import de.rendavia.mticket.TICKeosMobileShopLocation;

/**
 * Location handed to the TicKeos library
 */
public final class TmsLocationBuilder implements TICKeosMobileShopLocation {
	private int tmsType;
	private String tmsIdentifier;
	private String tmsName;
	private String tmsRegion;
	private Location geoLocation;

	public final TmsLocationBuilder setGeoLocation(Location geoLocation) {
		this.geoLocation = geoLocation;
		return this;
	}

	public final TmsLocationBuilder setTmsIdentifier(String tmsIdentifier) {
		this.tmsIdentifier = tmsIdentifier;
		return this;
	}

	public final TmsLocationBuilder setTmsName(String tmsName) {
		this.tmsName = tmsName;
		return this;
	}

	public final TmsLocationBuilder setTmsRegion(String tmsRegion) {
		this.tmsRegion = tmsRegion;
		return this;
	}

	@Override
	public final int getTMSType() {
		return tmsType;
	}

	@Override
	public final String getTMSIdentifier() {
		return tmsIdentifier;
	}

	@Override
	public final String getTMSName() {
		return tmsName;
	}

	@Override
	public final String getTMSRegion() {
		return tmsRegion;
	}

	@Override
	public final Location getTMSGeoLocation() {
		return geoLocation;
	}
}
