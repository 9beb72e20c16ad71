/*
 * Renders each page of a PDF file at 300 DPI and counts near-white grey pixels to judge whether
 * every page is blank. A page is blank when those pixels reach the given percentage of its area;
 * one non-blank page makes the result false, and a file with no pages gives true.
 */
package zalriRia.pdf;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfBoxExtension {

	
	public Boolean isBlank(final String filePath, final Integer percentage) throws IOException {
		final PDDocument document = PDDocument.load(new File(filePath));
		int counter = 0;
		int notblank = 0;
		try {
			final PDFRenderer pdfRenderer = new PDFRenderer(document);
			for (final PDPage page : document.getPages()) {
				// counter is the zero-based page index given to the renderer, so it must advance
				// once per page.
				final BufferedImage image = pdfRenderer.renderImageWithDPI(counter, 300, ImageType.RGB);
				long totalblankpixels = 0;
				final int height = image.getHeight();
				final int width = image.getWidth();
				// For example, a 2480 by 3508 image with percentage 99 gives 8612841.6, so at
				// least 8612842 blank pixels are needed.
				final Double minimumblankpixels = (double) width * height * percentage/100.0;
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						final Color pixel = new Color(image.getRGB(x, y));
						// a grey pixel at or near full brightness counts as blank
						if (pixel.getRed() == pixel.getGreen() && pixel.getRed() == pixel.getBlue() && pixel.getRed() >= 248) {
							totalblankpixels++;
						}
					}
				}
				if (totalblankpixels >= minimumblankpixels) {
					System.out.println("Pagina " + counter + " vuota");
				} else {
					System.out.println("Pagina " + counter + " piena");
					notblank++;
				}
				counter++;
			}
		} finally {
			document.close();
		}
		
		
		
		if (notblank > 0) {
			return false;
		} else {
			return true;
		}
	}
}
