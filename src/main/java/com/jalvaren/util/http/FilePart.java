package com.jalvaren.util.http;

import java.io.File;

/**
 * A file sent as one part of a multipart POST, under the given form field name.
 */
public class FilePart {

	/**
	 * The form field name; the file's own name goes into the multipart filename.
	 */
	private final String name;
	private final File file;

	public FilePart(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

}
