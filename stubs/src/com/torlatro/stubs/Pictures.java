package com.torlatro.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Placeholder pictures for the stand-in servers: solid-colour PNGs made in code. Not part of the app. */
public final class Pictures {

	private Pictures() {
	}

	/** A colour (0xRRGGBB) that depends only on name, never too dark or too light. */
	public static int colourOf(String name) {
		int h = name.hashCode();
		h ^= (h >>> 16) * 0x45d9f3b;
		int r = 0x30 + ((h >>> 16) & 0xFF) * 0xA0 / 0xFF;
		int g = 0x30 + ((h >>> 8) & 0xFF) * 0xA0 / 0xFF;
		int b = 0x30 + (h & 0xFF) * 0xA0 / 0xFF;
		return (r << 16) | (g << 8) | b;
	}

	/** A width x height PNG (8-bit RGB) of one colour. */
	public static byte[] solid(int width, int height, int rgb) {
		try {
			byte[] row = new byte[1 + 3 * width]; // filter byte 0, then the pixels
			for (int x = 0; x < width; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < height; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] { 8, 2, 0, 0, 0 }); // depth 8, RGB, deflate, no filter, no interlace

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
