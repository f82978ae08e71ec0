/*
 * Uploads a byte payload: it optionally deflates it, passes it to the session's encrypt, whose
 * result serves as the key for both signing and sending, and signs the cookie, the original length
 * and an optional end time before one of three gateway calls sends it. UploadResult turns the
 * returned status and error code into retry, auth and block decisions and a code of at least three
 * characters.
 */
package com.zaltatro.framework.bilib.request;

import android.text.TextUtils;

import com.zaltatro.framework.bilib.base.GatewayHub;
import com.zaltatro.framework.bilib.base.ParamSigner;
import com.zaltatro.framework.bilib.transport.session.ClientSession;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.zip.Deflater;

public class Uploader {

	public Uploader() {
	}

	/**
	 * Produces zlib-format output, draining it 8 KB at a time until the deflater reports finished;
	 * end then releases the deflater's native memory.
	 */
	private byte[] compress(byte[] data) {
		if (data == null) {
			return null;
		}
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			int number = deflater.deflate(buf);
			bos.write(buf, 0, number);
		}
		deflater.end();
		return bos.toByteArray();
	}

	public UploadResult upload(byte[] data, boolean wantsCompression,
			long timestamp, long endTime, int uploadMode, boolean reset,
			boolean recoverCookie) {

		UploadResult result = new UploadResult();

		// Null or empty data sends nothing and returns a fresh result whose status and errorCode
		// are 0.
		if (data != null && data.length != 0) {
			int sourceLength = 0;
			if (wantsCompression) {
				sourceLength = data.length;
				data = compress(data);
			}

			byte[] key = ClientSession.getInstance().encrypt(data);

			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("cookie", ClientSession.getInstance().getCookie());

			// 0 when the payload is sent uncompressed
			params.put("length", sourceLength);
			if (endTime > 0) {
				params.put("t2", endTime);
			}

			params = ParamSigner.sign(params, ClientSession.signKey,
					ClientSession.signSecret, timestamp, key, true);

			try {
				GatewayHub.GatewayTransport sender = GatewayHub.getInstance();

				if (uploadMode == 1) {
					result = sender.sendMode1(params, key);
				} else if (uploadMode == 2) {
					result = sender.sendMode2(params, key);
				} else {
					result = sender.send(params, key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static class UploadResult {
		public int status;
		public int errorCode;
		public String errorMessage;

		public boolean isRetryable() {
			return errorCode == 1201 || errorCode == 1202;
		}

		/**
		 * Worked cases: status 1 gives "0", padded to "990"; errorCode 1203 gives "203"; errorCode
		 * 1005 gives "5", then "995"; with no code and no message the result is "999".
		 */
		public String getDisplayCode() {
			String code;
			
			if (status == 1) {
				code = "0";
			} else if (errorCode != 0) {
				code = String.valueOf(errorCode % 1000);
			} else {
				code = errorMessage;
			}

			if (code == null) {
				code = "";
			}
			while (code.length() < 3) {
				code = "9" + code;
			}

			return code;
		}

		public boolean isAuthFailure() {
			return !TextUtils.isEmpty(errorMessage)
					|| errorCode == 1203 || errorCode == 1299;
		}

		/**
		 * With b set, errorCode 1310 also counts; status 1 and errorCode 1311 count either way.
		 */
		public boolean isBlocked(boolean b) {
			if (b) {
				return status == 1 || errorCode == 1310 || errorCode == 1311;
			} else {
				return status == 1 || errorCode == 1311;
			}
		}
		
	}
}
