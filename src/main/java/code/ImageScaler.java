/*
 * Resizes an image by nearest-neighbour sampling: scaleImage reads the source pixels as ARGB ints,
 * scaleImageData picks one source pixel for each destination pixel by integer proportion, and the
 * result becomes a new image with alpha kept.
 */
package code;

import javax.microedition.lcdui.Image;

public final class ImageScaler {

	public final Image scaleImage(Image originalImage, int newWidth, int newHeight) {
		int[] rgbData = new int[originalImage.getWidth() * originalImage.getHeight()];
		originalImage.getRGB(rgbData, 0, originalImage.getWidth(), 0, 0, originalImage.getWidth(), originalImage.getHeight());
		rgbData = scaleImageData(rgbData, originalImage.getWidth(), originalImage.getHeight(), newWidth, newHeight);
		return Image.createRGBImage(rgbData, newWidth, newHeight, true);
	}

	private static int[] scaleImageData(int[] sourceData, int srcWidth, int srcHeight, int destWidth, int destHeight) {
		int[] outputData = new int[destWidth * destHeight];
		for (int y = 0; y < destHeight; y++) {
			int sourceY = (y * srcHeight) / destHeight;
			for (int x = 0; x < destWidth; x++) {
				// Truncating division keeps sourceX below srcWidth; scaling width 10 to 4 samples
				// columns 0, 2, 5 and 7.
				int sourceX = (x * srcWidth) / destWidth;
				outputData[(y * destWidth) + x] = sourceData[(sourceY * srcWidth) + sourceX];
			}
		}
		return outputData;
	}
}
