/*
 * Holds one campaign advert: its id, campaign id, name, banner URL, link type, and the info page
 * and exhibitor it can point to. It offers getters only, though other classes in the same package
 * can reach the fields directly.
 */
package com.allerio.android.utils.advertisement;

public class CampaignAdvertisement {


	long id;
	long campaignId;
	String bannerUrl;
	int linkType;
	long infoPageId;
	long exhibitorId;
	String name;
	
	/**
	 * The parameter order differs from the field order: name comes before bannerUrl here.
	 */
	public CampaignAdvertisement(long id, long campaignId, String name, String bannerUrl, int linkType, long infoPageId, long exhibitorId ) {
		this.id = id;
		this.campaignId = campaignId;
		this.bannerUrl  = bannerUrl;
		this.linkType = linkType;
		this.infoPageId = infoPageId;
		this.exhibitorId = exhibitorId;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public int getLinkType() {
		return linkType;
	}

	public long getInfoPageId() {
		return infoPageId;
	}

	public long getExhibitorId() {
		return exhibitorId;
	}

	public String getName() {
		return name;
	}

	
}
