/*
 * Checks EpsonPDFCreator under Robolectric. Pages from a JPEG and a binary PNM are added after
 * initFilePath, and the written PDF is read back with PDFBox. Each page's size must be the pixel
 * count times 72 over the resolution given. A page added before initFilePath is refused.
 */
package com.epson.epsonscansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EpsonPDFCreatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void makesAPageForEachJpegAndPnmSizedByItsResolution() throws Exception {
        File jpeg = folder.newFile("page.jpg");
        ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
        File pnm = folder.newFile("page.pnm");
        // A 2 by 3 grey P5 with maximum 255, a comment line and six one-byte samples; ISO-8859-1
        // turns each escape into exactly one byte.
        Files.write(pnm.toPath(), "P5\n# grey\n2 3\n255\n\0\1\2\3\4\5".getBytes(StandardCharsets.ISO_8859_1));
        File pdf = new File(folder.getRoot(), "out.pdf");
        EpsonPDFCreator creator = new EpsonPDFCreator();

        assertTrue(creator.initFilePath(pdf.getPath()));
        // 300 by 600 pixels at 300 dpi gives 72 by 144 points; at 150 and 200 dpi, 300 times 72
        // over 150 is 144 and 600 times 72 over 200 is 216.
        assertTrue(creator.addJpegFile(jpeg.getPath(), 300, 300));
        assertTrue(creator.addJpegFile(jpeg.getPath(), 150, 200));
        assertTrue(creator.addPNMFile(pnm.getPath(), 72, 72));
        // A JPEG passed as PNM is refused without spoiling the document, and finish still writes
        // three pages.
        assertFalse(creator.addPNMFile(jpeg.getPath(), 72, 72));
        assertTrue(creator.finish());

        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(3, document.getNumberOfPages());
            assertEquals(72f, document.getPage(0).getMediaBox().getWidth(), 0.01f);
            assertEquals(144f, document.getPage(0).getMediaBox().getHeight(), 0.01f);
            assertEquals(144f, document.getPage(1).getMediaBox().getWidth(), 0.01f);
            assertEquals(216f, document.getPage(1).getMediaBox().getHeight(), 0.01f);
            // 3 pixels high at 72 dpi is 3 points.
            assertEquals(3f, document.getPage(2).getMediaBox().getHeight(), 0.01f);
        }
    }

    @Test
    public void refusesAPageBeforeInitFilePath() {
        assertFalse(new EpsonPDFCreator().addJpegFile("page.jpg", 300, 300));
    }
}
