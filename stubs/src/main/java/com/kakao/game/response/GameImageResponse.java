/*
 * Stand-in for the Kakao SDK's game image upload answer (not the real Kakao SDK).
 */
package com.kakao.game.response;

public class GameImageResponse {
	private final String imageUrl;

	public GameImageResponse(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String toString() {
		return "GameImageResponse{imageUrl='" + imageUrl + "'}";
	}
}
