/*
 * Static helpers for the client's wire format: blocking reads of an exact byte count,
 * little-endian conversion between integers and header bytes, splitting a body at its first zero
 * byte, zlib compression, AES bodies and a DES-based wrap for the AES key. Read helpers signal
 * failure with -1, and the transform helpers with null.
 */
package com.mitenia.tcp;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class PkxTcpUtil {
	private final static String TAG = "PkxTcpUtil";
	static void PrintLog(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Fills the whole header array, looping because read may return fewer bytes than asked for;
	 * returns 0 when the array is full and -1 on end of stream or any exception.
	 */
	static int readPkxhead(InputStream is, byte[] head) {
		try {
			int offset = 0;
			int len = head.length;
			while (offset < len) {
				int ret = is.read(head, offset, len - offset);
				if (ret == -1) {
					PrintLog("readPkxhead... read = -1");
					return -1;
				}
				offset += ret;
			}

		} catch (Exception e) {
			PrintLog("readPkxhead... IOException");
			e.printStackTrace();
			return -1;
		}

		return 0;

	}

	/**
	 * Reads exactly len bytes into data in the same way; returns -1 on end of stream or an
	 * IOException.
	 */
	static int readPkxData(InputStream is, byte[] data, int len) {

		int offset = 0;
		while (offset < len) {

			try {
				int ret = is.read(data, offset, len - offset);
				if (ret == -1) {
					PrintLog("readPkxData... read = -1");
					return -1;
				}
				offset += ret;

			} catch (IOException e) {
				PrintLog("readPkxData... IOException");
				e.printStackTrace();
				return -1;
			}
		}
		return 0;

	}

	/**
	 * Bytes 0-3, little-endian, so 10 00 00 00 gives 16; a top byte of 0x80 or more wraps to a
	 * negative int.
	 */
	static int getPkxLength(final byte[] data) {

		return ((data[3] & 0xFF) * 256 * 256 * 256)
				+ ((data[2] & 0xFF) * 256 * 256) + ((data[1] & 0xFF) * 256)
				+ ((data[0] & 0xFF));
	}

	/**
	 * Bytes 4-5, little-endian, cast to short: 01 00 gives 1 and FF FF gives -1.
	 */
	static short getMT(final byte[] data) {
		return (short) (((data[5] & 0xFF) * 256) + ((data[4] & 0xFF)));

	}

	static short getST(final byte[] data) {

		return (short) (((data[7] & 0xFF) * 256) + ((data[6] & 0xFF)));
	}

	/**
	 * Bytes 8-11, little-endian, read the same way as the length field.
	 */
	static int getSeqno(final byte[] data) {

		return ((data[11] & 0xFF) * 256 * 256 * 256)
				+ ((data[10] & 0xFF) * 256 * 256) + ((data[9] & 0xFF) * 256)
				+ ((data[8] & 0xFF));
	}

	/**
	 * Copies the bytes from index_offset up to the first zero byte into out_json and everything
	 * after that zero into out_data; with no zero byte, everything goes to out_json and out_data
	 * stays empty. For example, 61 62 00 07 yields 61 62 and 07.
	 */
	static void parseMixStream(byte[] input_data, int index_offset,
			ByteArrayOutputStream out_json, ByteArrayOutputStream out_data) {
		int offset = index_offset;
		try {
			while (offset < input_data.length) {
				if (input_data[offset] != 0)
					offset += 1;
				else
					break;
			}

			if (offset < input_data.length) {
				out_json.write(input_data, index_offset, offset - index_offset);
				out_data.write(input_data, offset + 1, input_data.length
						- offset - 1);
			} else {
				out_json.write(input_data, index_offset, offset - index_offset);
			}
			out_json.flush();
			out_data.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Uses the default Deflater, which produces zlib-wrapped data; closing the stream writes the
	 * final block. Returns null on failure.
	 */
	public static byte[] zip(byte[] input) {
		byte[] output = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DeflaterOutputStream dos = new DeflaterOutputStream(baos);
			dos.write(input);
			dos.close();
			output = baos.toByteArray();
			baos.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Inflates zlib data in reads of up to 1024 bytes until the end; returns null on corrupt
	 * input.
	 */
	public static byte[] unZip(byte[] input) {
		byte[] output = null;
		int read_len = 0;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(input);
			InflaterInputStream iis = new InflaterInputStream(bais);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (true) {
				read_len = iis.read(buffer, 0, buffer.length);
				if (read_len == -1)
					break;
				baos.write(buffer, 0, read_len);
			}
			baos.flush();
			output = baos.toByteArray();
			baos.close();
			iis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Little-endian, so 0x01020304 gives 04 03 02 01; the byte cast keeps only the low 8 bits of
	 * each shifted value.
	 */
	static byte[] intToByte(int i) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (0xff & i);
		bytes[1] = (byte) ((0xff00 & i) >> 8);
		bytes[2] = (byte) ((0xff0000 & i) >> 16);
		bytes[3] = (byte) ((0xff000000 & i) >> 24);

		return bytes;
	}

	/**
	 * Little-endian: -1 gives FF FF and 255 gives FF 00.
	 */
	static byte[] shortToByte(short s) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (0xff & s);
		bytes[1] = (byte) ((0xff00 & s) >> 8);

		return bytes;
	}

	/**
	 * Wraps or unwraps the AES key with DES/ECB/PKCS5 under a fixed 8-byte key held here. Encoding
	 * encrypts the first len bytes, then XORs every later byte with byte 0. Decoding undoes the
	 * XOR in place on binary and then decrypts. Byte 0 never changes, so the XOR reverses exactly:
	 * 5A 0F becomes 5A 55 and back again.
	 */
	static byte[] octmm_v2(byte[] binary, int len, boolean isEncoded) {
		byte[] key = { 'P', 'L', 'A', 'C', 'E', 'H', 'L', 'D' };
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");
		Cipher cipher = null;

		byte[] output = null;
		try {
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

			if (isEncoded) {
				cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
				output = cipher.doFinal(binary, 0, len);
				if (output.length > 1) {
					for (int i = 1; i < output.length; i++) {
						output[i] ^= output[0];
					}
				}

			} else {
				if (binary.length > 1) {
					for (int i = 1; i < binary.length; i++) {
						binary[i] ^= binary[0];
					}
				}

				cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
				output = cipher.doFinal(binary, 0, len);
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {

			e.printStackTrace();
		} catch (BadPaddingException e) {

			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {

			e.printStackTrace();
		}

		return output;
	}

	/**
	 * AES/ECB/PKCS5 with the given key, which must be 16, 24 or 32 bytes. The output is padded to
	 * the next multiple of 16, adding a full block when the input is already aligned (16 bytes in,
	 * 32 out). Returns null when the cipher fails.
	 */
	static byte[] encrypt(byte[] encryptKey, byte[] input) {

		SecretKeySpec secretKeySpec = new SecretKeySpec(encryptKey, "AES");
		Cipher cipher = null;

		byte[] output = null;
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			output = cipher.doFinal(input);
			return output;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {

			e.printStackTrace();
		} catch (BadPaddingException e) {

			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reverses encrypt with the same mode; corrupt input, or a wrong key that breaks the padding,
	 * returns null.
	 */
	static byte[] decrypt(byte[] decryptKey, byte[] input) {

		SecretKeySpec secretKeySpec = new SecretKeySpec(decryptKey, "AES");
		Cipher cipher = null;
		byte[] output = null;
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			output = cipher.doFinal(input);
			return output;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {

			e.printStackTrace();
		} catch (BadPaddingException e) {

			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {

			e.printStackTrace();
		}
		return null;
	}

}
