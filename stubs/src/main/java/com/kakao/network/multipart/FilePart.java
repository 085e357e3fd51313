/*
 * Stand-in for the Kakao SDK's file part (not the real Kakao SDK): a multipart part that carries a
 * file.
 */
package com.kakao.network.multipart;

import java.io.File;

public class FilePart implements Part {
	private final String name;
	private final File file;

	public FilePart(String name, File file) {
		this.name = name;
		this.file = file;
	}

	@Override
	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return "FilePart{name=" + name + ", file=" + file + "}";
	}
}
