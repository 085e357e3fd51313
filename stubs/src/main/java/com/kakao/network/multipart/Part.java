/*
 * Stand-in for the Kakao SDK's multipart part (not the real Kakao SDK): one named part of a
 * multipart request.
 */
package com.kakao.network.multipart;

public interface Part {
	String getName();
}
