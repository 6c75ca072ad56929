/*
 * Decodes the text of a QR code held in a PNG file, with ZXing reading pixels that java.awt
 * loaded.
 */
package com.welvirel.capturecam.core;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Reads the text of a QR code PNG file. */
final class Qr {
	static String decode(File png) throws Exception {
		BufferedImage image = ImageIO.read(png);
		int w = image.getWidth(), h = image.getHeight();
		// Pixels are packed row by row with a scan width of w, the layout RGBLuminanceSource
		// expects.
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
	}
}
