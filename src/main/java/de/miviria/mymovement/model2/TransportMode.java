package de.miviria.mymovement.model2;

/**
 * A photo that also carries the full image's URL, which stays null until it is set.
 */
public class TransportMode extends Transport {

	protected String imageUrl;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
