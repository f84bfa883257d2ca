/* Stand-in for ZBar's net.sourceforge.zbar.ImageScanner, whose native scanner cannot run on this JVM:
   scans the luminance plane of a Y800 (or NV21) frame with zxing's decoders instead. */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {
	private SymbolSet results = new SymbolSet();

	public void setConfig(int symbology, int config, int value) {
	}

	/** Returns the number of codes found in the frame (0 when none). */
	public int scanImage(Image image) {
		results = new SymbolSet();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data,
					image.width, image.height, 0, 0, image.width, image.height, false);
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			results.symbols.add(new Symbol(result.getText()));
		} catch (Exception e) {
		}
		return results.symbols.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
