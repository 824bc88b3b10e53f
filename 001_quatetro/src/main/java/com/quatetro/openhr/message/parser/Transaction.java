package com.quatetro.openhr.message.parser;

/**
 * Represents a request / response tuple.
 */
public final class Transaction {

	/**
	 * Both fields stay null until set by the package-private setters.
	 */
	private String request;
	private String response;

	/**
	 * Sets the request.
	 * 
	 * @param request The request
	 */
	void setRequest(String request) {
		this.request = request;
	}

	/**
	 * Returns the request.
	 * 
	 * @return The request
	 */
	public String getRequest() {
		return request;
	}

	/**
	 * Sets the response.
	 * 
	 * @param response The response
	 */
	void setResponse(String response) {
		this.response = response;
	}

	/**
	 * Returns the response.
	 * 
	 * @return The response
	 */
	public String getResponse() {
		return response;
	}
}
