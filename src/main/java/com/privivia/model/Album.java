package com.privivia.model;

/**
 * One downloaded album: where its zip came from and the folder it was extracted into.
 */
public class Album {

	public String name;
	private String sourceUrl;
	private String destUrl;

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getDestUrl() {
		return destUrl;
	}

	public void setDestUrl(String destUrl) {
		this.destUrl = destUrl;
	}
}
