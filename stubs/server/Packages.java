/*
 * Part of the stand-in for the app's servers: makes the plain placeholder files it serves (solid
 * PNG images, scene packages in the layout the scene unpacker reads) and serves stored bytes with
 * HEAD and Range support, also wrapped in jpg markers under "<name>.jpg" as the downloader asks
 * for in its host-list mode.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Packages {

	private Packages() {
	}

	/** A solid w x h RGB PNG of the colour 0xRRGGBB. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write((rgb >> 16) & 0xff);
					raw.write((rgb >> 8) & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream ih = new DataOutputStream(ihdr);
			ih.writeInt(w);
			ih.writeInt(h);
			ih.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}

	/**
	 * A sprite as the app's sprite loader reads it (one page, no header): name.bin holds the page
	 * count, name_0.bin one action "0" whose frame i draws image i at the origin, and each image is
	 * a solid w x h PNG stored as name_i.sp, one per colour.
	 */
	static void sprite(Map<String, byte[]> into, String dir, String name, int w, int h, int... colours) {
		sprite(into, dir, name, w, h, 0, colours);
	}

	/**
	 * The same with several actions: action "k" draws a frame per colour of actions[k], each its own
	 * image (numbered on across the actions) with its left edge at x of the origin.
	 */
	static void sprite(Map<String, byte[]> into, String dir, String name, int w, int h, float x, int[]... actions) {
		try {
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(page);
			o.writeByte(0);
			o.writeBoolean(false);
			int images = 0;
			for (int[] colours : actions) {
				images += colours.length;
			}
			o.writeShort(images);
			int image = 0;
			for (int[] colours : actions) {
				for (int colour : colours) {
					o.writeUTF(name + "_" + image + ".png");
					into.put(dir + name + "_" + image++ + ".sp", png(w, h, colour));
				}
			}
			o.writeShort(0);
			o.writeInt(actions.length);
			for (int k = 0; k < actions.length; k++) {
				o.writeUTF(String.valueOf(k));
				o.writeInt(k);
			}
			image = 0;
			for (int[] colours : actions) {
				o.writeInt(colours.length);
				o.writeFloat(0);
				o.writeFloat(0);
				for (int i = 0; i < colours.length; i++) {
					o.writeInt(1);
					o.writeInt(8);
					for (float f : new float[] {x, 0, w, h, image++, 1, 0, 0, 1, x, 0, 1}) {
						o.writeFloat(f);
					}
				}
				for (int i = 0; i < colours.length; i++) {
					o.writeInt(0);
					o.writeInt(0);
				}
			}
			into.put(dir + name + ".bin", new byte[] {1});
			into.put(dir + name + "_0.bin", page.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A zip of the given entries (name to bytes), in order. */
	static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(out);
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zos.putNextEntry(new ZipEntry(e.getKey()));
				zos.write(e.getValue());
				zos.closeEntry();
			}
			zos.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The string as DataOutputStream.writeUTF writes it (how the app stores its .bin scripts). */
	static byte[] utf(String s) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new DataOutputStream(out).writeUTF(s);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The data between a jpg start (FF D8) and end (FF D9) marker. */
	static byte[] jpgWrap(byte[] data) {
		byte[] out = new byte[data.length + 4];
		out[0] = (byte) 0xFF;
		out[1] = (byte) 0xD8;
		System.arraycopy(data, 0, out, 2, data.length);
		out[out.length - 2] = (byte) 0xFF;
		out[out.length - 1] = (byte) 0xD9;
		return out;
	}

	/** Serves the bytes whole, or the asked "bytes=a-b" range with 206. */
	static StubServer.Reply serve(String type, byte[] data, String range) {
		StubServer.Reply r = StubServer.Reply.bytes(type, data);
		r.headers.put("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=")) {
			String[] ab = range.substring(6).split("-", -1);
			try {
				long a = ab[0].isEmpty() ? data.length - Long.parseLong(ab[1]) : Long.parseLong(ab[0]);
				long b = ab.length < 2 || ab[1].isEmpty() || ab[0].isEmpty() ? data.length - 1 : Long.parseLong(ab[1]);
				b = Math.min(b, data.length - 1);
				if (a < 0 || a > b) {
					StubServer.Reply bad = StubServer.Reply.text(416, "text/plain", "bad range " + range);
					bad.headers.put("Content-Range", "bytes */" + data.length);
					return bad;
				}
				byte[] part = new byte[(int) (b - a + 1)];
				System.arraycopy(data, (int) a, part, 0, part.length);
				r.body = part;
				r.status = 206;
				r.headers.put("Content-Range", "bytes " + a + "-" + b + "/" + data.length);
			} catch (NumberFormatException e) {
				return StubServer.Reply.text(416, "text/plain", "bad range " + range);
			}
		}
		return r;
	}

	/** Starts at the first byte: a whole fetch or the first piece of one (counts as one download). */
	static boolean fromStart(String method, String range) {
		return !"HEAD".equals(method) && (range == null || range.startsWith("bytes=0-"));
	}
}
