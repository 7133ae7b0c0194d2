/*
 * Builds synthetic inputs: a 640 x 480 luma plane with a light rectangle (220) on a dark ground
 * (40). frame adds an NV21 chroma plane filled with one value, and picture writes a binary PGM
 * header instead. In both, the text lines follow the image bytes as UTF-8, so whatever reads the
 * input finds them after the pixels.
 */
package com.pelrofen.idcardscan.sdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Test inputs for the engine stand-in: a light card on a dark ground, followed by the card's
 * printed lines, one "TYPE TEXT" a line.
 */
public final class TestCards {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    /** The card: 300 x 189, half of the 600 x 378 frame the crops are laid out in. */
    public static final int LEFT = 170, TOP = 145, RIGHT = 469, BOTTOM = 333;

    public static final String FRONT = "0 110101199001011234\n1 张三\n2 男\n3 汉\n4 19900101\n"
            + "5 北京市东城区\n";
    public static final String BACK = "7 2020.01.01-2030.01.01\n14 北京市公安局\n";

    private TestCards() {
    }

    /** An NV21 frame; chroma 128 is grey, anything else colour. */
    public static byte[] frame(boolean withCard, int chroma, String lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(luma(withCard));
        // An NV21 VU plane holds half as many bytes as the luma plane: 640 x 480 / 2 = 153600, so
        // the image part is 460800 bytes before the text.
        byte[] vu = new byte[WIDTH * HEIGHT / 2];
        java.util.Arrays.fill(vu, (byte) chroma);
        out.writeBytes(vu);
        out.writeBytes(lines.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** A binary PGM picture, the lines after it. */
    public static File picture(File folder, String name, boolean withCard, String lines)
            throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // "P5" marks a binary greyscale PGM with a maximum value of 255; there is no chroma,
            // so the picture is always grey.
            out.write(("P5\n" + WIDTH + " " + HEIGHT + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            out.write(luma(withCard));
            out.write(lines.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static byte[] luma(boolean withCard) {
        byte[] y = new byte[WIDTH * HEIGHT];
        for (int row = 0; row < HEIGHT; row++) {
            for (int col = 0; col < WIDTH; col++) {
                // Inclusive comparisons match the inclusive LEFT, TOP, RIGHT and BOTTOM bounds.
                boolean card = withCard && col >= LEFT && col <= RIGHT && row >= TOP && row <= BOTTOM;
                y[row * WIDTH + col] = (byte) (card ? 220 : 40);
            }
        }
        return y;
    }
}
