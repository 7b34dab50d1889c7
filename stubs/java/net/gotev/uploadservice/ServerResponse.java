// Stand-in for gotev's android-upload-service ServerResponse: the HTTP status of the server's answer.
package net.gotev.uploadservice;

public final class ServerResponse {
	private final int httpCode;

	ServerResponse(int httpCode) {
		this.httpCode = httpCode;
	}

	public int getHttpCode() {
		return httpCode;
	}
}
