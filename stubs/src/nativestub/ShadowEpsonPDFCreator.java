/*
 * STAND-IN for the PDF writer of the native library (libepsonscan2) behind EpsonPDFCreator,
 * handed on to PDFBox. Robolectric (robolectric.properties: shadows) routes the native methods
 * here: each page is sized from its image's pixels and resolutions (72 points an inch), with the
 * image drawn on it.
 */
package nativestub;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(className = "com.epson.epsonscansdk.EpsonPDFCreator", isInAndroidSdk = false)
public class ShadowEpsonPDFCreator {
    PDDocument document;
    String filePath;

    @Implementation
    protected boolean initFilePathJNI(String filePath) {
        destoryLibraryJNI();
        document = new PDDocument();
        this.filePath = filePath;
        return true;
    }

    @Implementation
    protected boolean addJpegFileJNI(String jpegFilePath, int resolutionX, int resolutionY) {
        try {
            return document != null && addPage(PDImageXObject.createFromFile(jpegFilePath, document), resolutionX, resolutionY);
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    @Implementation
    protected boolean addPNMFileJNI(String pnmFilePath, int resolutionX, int resolutionY) {
        try {
            return document != null && addPage(LosslessFactory.createFromImage(document, readPnm(pnmFilePath)), resolutionX, resolutionY);
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    private boolean addPage(PDImageXObject image, int resolutionX, int resolutionY) throws IOException {
        if (resolutionX <= 0 || resolutionY <= 0) {
            return false;
        }
        float width = image.getWidth() * 72f / resolutionX;
        float height = image.getHeight() * 72f / resolutionY;
        PDPage page = new PDPage(new PDRectangle(width, height));
        document.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
            content.drawImage(image, 0, 0, width, height);
        }
        return true;
    }

    /** Reads a binary PNM: P4 (1 bit, 1 is black), P5 (grey) or P6 (colour), 8 or 16 bit samples. */
    static BufferedImage readPnm(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            String magic = token(in);
            if (!magic.matches("P[456]")) {
                throw new IOException("not a binary PNM: " + path);
            }
            int width = Integer.parseInt(token(in));
            int height = Integer.parseInt(token(in));
            int max = magic.equals("P4") ? 1 : Integer.parseInt(token(in));
            if (width <= 0 || height <= 0 || max <= 0 || max > 65535) {
                throw new IOException("bad PNM size: " + path);
            }
            boolean rgb = magic.equals("P6");
            BufferedImage image = new BufferedImage(width, height, rgb ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < height; y++) {
                int bits = 0;
                for (int x = 0; x < width; x++) {
                    int r;
                    int g;
                    int b;
                    if (magic.equals("P4")) {
                        if (x % 8 == 0) {
                            bits = in.readUnsignedByte();
                        }
                        r = g = b = (bits & (0x80 >> (x % 8))) != 0 ? 0 : 255;
                    } else {
                        r = sample(in, max);
                        g = rgb ? sample(in, max) : r;
                        b = rgb ? sample(in, max) : r;
                    }
                    image.setRGB(x, y, r << 16 | g << 8 | b);
                }
            }
            return image;
        }
    }

    private static int sample(DataInputStream in, int max) throws IOException {
        int value = max > 255 ? in.readUnsignedShort() : in.readUnsignedByte();
        return value * 255 / max;
    }

    /** The next header token; comments run from # to the end of the line. */
    private static String token(DataInputStream in) throws IOException {
        StringBuilder token = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '#') {
                while ((c = in.read()) != -1 && c != '\n') {
                }
            } else if (Character.isWhitespace(c)) {
                if (token.length() > 0) {
                    break;
                }
            } else {
                token.append((char) c);
            }
        }
        if (token.length() == 0) {
            throw new IOException("truncated PNM header");
        }
        return token.toString();
    }

    @Implementation
    protected boolean finishJNI() {
        if (document == null) {
            return false;
        }
        try {
            document.save(filePath);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            destoryLibraryJNI();
        }
    }

    @Implementation
    protected boolean destoryLibraryJNI() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                return false;
            } finally {
                document = null;
            }
        }
        return true;
    }
}
