package de.miviria.mymovement.model;

/**
 * The signed-in user's name and the token the server handed out for it.
 */
public class Credentials {

	protected String username;
	protected String token;

	public Credentials(String username, String token) {
		this.username = username;
		this.token = token;
	}

	public String getUsername() {
		return this.username;
	}

	public String getToken() {
		return this.token;
	}
}
