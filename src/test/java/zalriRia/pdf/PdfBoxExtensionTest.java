/*
 * Tests the blank-page check on PDFs built with PDFBox in a temporary folder, covering mixed
 * pages, all-blank pages, the percentage threshold, an empty document and a missing file.
 */
package zalriRia.pdf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfBoxExtensionTest {

	@TempDir
	Path folder;

	private final PdfBoxExtension extension = new PdfBoxExtension();

	/**
	 * Writes a PDF of one-inch pages; a marked page has its left half filled black.
	 */
	private String pdf(final boolean... marked) throws IOException {
		// Page count plus nanoTime keeps each generated file name distinct within the folder.
		final String path = folder.resolve(marked.length + "-" + System.nanoTime() + ".pdf").toString();
		try (PDDocument document = new PDDocument()) {
			for (final boolean mark : marked) {
				final PDPage page = new PDPage(new PDRectangle(72, 72));
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					if (mark) {
						// 72 points is one inch, so this 36 by 72 rectangle covers exactly half
						// the page.
						content.addRect(0, 0, 36, 72);
						content.fill();
					}
				}
			}
			document.save(path);
		}
		return path;
	}

	@Test
	void aMarkedPageAfterABlankOneIsNotBlank() throws IOException {
		assertFalse(extension.isBlank(pdf(false, true), 95));
	}

	@Test
	void allBlankPagesAreBlank() throws IOException {
		assertTrue(extension.isBlank(pdf(false, false), 95));
	}

	@Test
	void percentageSetsTheThreshold() throws IOException {
		final String half = pdf(true);
		// About half the page is white, so the page counts as blank at 45 and not at 55.
		assertTrue(extension.isBlank(half, 45));
		assertFalse(extension.isBlank(half, 55));
	}

	@Test
	void noPagesIsBlank() throws IOException {
		// No arguments make a document with zero pages, which must still count as blank.
		assertTrue(extension.isBlank(pdf(), 95));
	}

	@Test
	void aMissingFileThrows() {
		assertThrows(IOException.class, () -> extension.isBlank(folder.resolve("missing.pdf").toString(), 95));
	}
}
