package com.aldatia.auth.util;

/**
 * One barcode scan read from the scanner's result Intent (see NPQRCodeTool.parseActivityResult).
 * The no-argument form stands for a cancelled or failed scan: every value is null.
 * (zxing's own IntentResult holds the same values, but its constructors are not public.)
 */
public class NPQRCodeResult {
	/**
	 * Any field may be null.
	 */
	private final String contents;
	private final String formatName;
	private final byte[] rawBytes;
	private final Integer orientation;
	private final String errorCorrectionLevel;
	private final String barcodeImagePath;

	public NPQRCodeResult() {
		this(null, null, null, null, null, null);
	}

	public NPQRCodeResult(String contents, String formatName, byte[] rawBytes, Integer orientation,
			String errorCorrectionLevel, String barcodeImagePath) {
		this.contents = contents;
		this.formatName = formatName;
		// The array is stored as given, not copied, so later changes to the caller's array show
		// through here.
		this.rawBytes = rawBytes;
		this.orientation = orientation;
		this.errorCorrectionLevel = errorCorrectionLevel;
		this.barcodeImagePath = barcodeImagePath;
	}

	/**
	 * The scanned text, or null when nothing was scanned.
	 */
	public String getContents() {
		return contents;
	}
}
