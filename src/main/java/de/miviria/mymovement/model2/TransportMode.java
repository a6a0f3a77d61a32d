package de.miviria.mymovement.model2;

/**
 * A transport that also carries a mode string, which stays null until it is set.
 */
public class TransportMode extends Transport {

	protected String mode;

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		return mode;
	}

}
