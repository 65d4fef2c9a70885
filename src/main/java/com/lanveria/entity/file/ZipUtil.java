/*
 * Whole byte arrays go through java.util.zip filters in memory; both decoders share readAll, which
 * drains the stream into a growing buffer and closes it.
 */
package com.lanveria.entity.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Packs and unpacks packet bodies: zlib (encodeZip/decodeZip) and gzip (decodeGZip). A body that
 * cannot be unpacked gives an empty array.
 */
public class ZipUtil {

	public static byte[] encodeZip(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the deflater finishes the zlib stream and writes its trailer, so the bytes are
		// complete only after this block; on an IOException the partial bytes are still returned.
		try (DeflaterOutputStream zip = new DeflaterOutputStream(out)) {
			zip.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static byte[] decodeZip(byte[] data) {
		try {
			// Truncated or non-zlib data makes the inflater throw a ZipException, an IOException,
			// which is caught below.
			return readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	public static byte[] decodeGZip(byte[] data) {
		try {
			// GZIPInputStream reads and checks the gzip header in its constructor, so a bad header
			// fails here.
			return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
