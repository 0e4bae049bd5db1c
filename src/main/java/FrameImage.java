/*
 * Wraps a MIDP Image together with the size and placement of one drawable frame, which is either
 * the whole image or a cell of a shared sheet. Images are built from PNG bytes, optionally after
 * their palette has been recoloured and the chunk CRC recomputed so the platform decoder still
 * accepts them. Every draw call goes through drawWithOptions. That method turns anchor flags into
 * a top-left position, subtracts offsetX/offsetY, and limits or mirrors the output with clip
 * rectangles.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameImage {

    private Image image = null;
    /**
     * Subtracted from the draw position, so positive values move the frame left and up.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Position of this cell inside the shared image; 0 for a standalone image.
     */
    private int originX;
    private int originY;
    private int width;
    private int height;
    private boolean isSubImage = false;

    /**
     * x and y are a cell column and row: with 16x16 cells, column 2 row 1 gives origin (32, 16)
     * plus the source's own origin. The pixel data is shared, not copied.
     */
    public FrameImage(FrameImage source, int x, int y, int w, int h) {
        image = source.image;
        width = w;
        height = h;
        originX = (x * w) + source.originX;
        originY = (y * h) + source.originY;
        isSubImage = true;
    }
    
    /**
     * The second argument is not used; otherwise identical to the single-argument constructor.
     */
    public FrameImage(String name, int dummy) {
        byte[] data = null;
        try {
            InputStream is = name.getClass().getResourceAsStream("/" + name + ".png");
            data = readAll(is);
        } catch (IOException ex) {
        }
        image = createImage(data, null, null, 0, 0);
        width = image.getWidth();
        height = image.getHeight();
    }

    public FrameImage(String name) {
        byte[] data = null;
        try {
            InputStream is = name.getClass().getResourceAsStream("/" + name + ".png");
            data = readAll(is);
        } catch (IOException ex) {
        }
        image = createImage(data, null, null, 0, 0);
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * flags select palette effects as applied in applyColorEffects; 0 leaves the bytes untouched.
     */
    public FrameImage(byte[] data, int dummy, int[][] srcColors, int[][] dstColors, int flags, int blend) {
        image = createImage(data, srcColors, dstColors, flags, blend);
        width = image.getWidth();
        height = image.getHeight();
    }

    // Reads the stream to its end and closes it
    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        try {
            for (int n = is.read(chunk); n != -1; n = is.read(chunk)) {
                bytes.write(chunk, 0, n);
            }
        } finally {
            is.close();
        }
        return bytes.toByteArray();
    }

    private static Image createImage(byte[] data, int[][] srcColors, int[][] dstColors, int flags, int blend) {
        if (flags != 0) {
            // Works on a copy so the caller's byte array is never recoloured.
            byte[] newData = new byte[data.length];
            System.arraycopy(data, 0, newData, 0, data.length);
            applyColorEffects(newData, srcColors, dstColors, flags, blend);
            data = newData;
        }
        return Image.createImage(data, 0, data.length);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void drawAt(Graphics g, int x, int y) {
        // 20 is Graphics.TOP | Graphics.LEFT.
        drawWithOptions(g, x, y, 20, false);
    }

    public final void drawAnchored(Graphics g, int x, int y, int anchor) {
        drawWithOptions(g, x, y, anchor, false);
    }

    public final void drawMirrored(Graphics g, int x, int y, boolean flip) {
        drawWithOptions(g, x, y, 20, flip);
    }

    public final void drawWithOptions(Graphics g, int x, int y, int anchor, boolean flip) {
        if (image == null) {
            return;
        }
        // Converts the anchor point to a top-left corner: RIGHT moves left by the full width,
        // HCENTER by half, and BOTTOM and VCENTER do the same vertically; the image is then drawn
        // with anchor 0.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        }
        if (isSubImage) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            int drawX = x;
            int drawY = y;
            if (flip) {
                // Mirrors horizontally by drawing one-pixel-wide columns
                for (int i = 0; i < width; i++) {
                    g.setClip(drawX + i, drawY - offsetY, 1, height);
                    // Column i shows source column width-1-i, so with width 4, i=0 shows column 3
                    // and i=3 shows column 0.
                    g.drawImage(image, drawX - (width - 1 - (i << 1)) - originX, drawY - originY - offsetY, 0);
                }
            } else {
                // The clip leaves only this cell visible while the whole sheet is drawn shifted
                // back by the cell origin.
                g.setClip(drawX - offsetX, drawY - offsetY, width, height);
                g.drawImage(image, drawX - originX - offsetX, drawY - originY - offsetY, 0);
            }
            // Restores the caller's clip, which the drawing above replaced.
            g.setClip(clipX, clipY, clipW, clipH);
        } else {
            if (flip) {
                int drawX = x;
                int drawY = y;
                int pivot = 0;
                if (offsetX != 0) {
                    // With an offset the mirrored columns move left by the width minus the
                    // offset's size, e.g. width 20 and offsetX 5 give a shift of 15.
                    pivot = -(width - Math.abs(offsetX));
                }
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                for (int i = 0; i < width; i++) {
                    g.setClip(drawX + i + pivot, drawY - offsetY, 1, height);
                    g.drawImage(image, drawX - (width - 1 - (i << 1)) + pivot, drawY - offsetY, 0);
                }
                g.setClip(clipX, clipY, clipW, clipH);
            } else {
                g.drawImage(image, x - offsetX, y - offsetY, 0);
            }
        }
    }

    // Recolours the PNG palette (PLTE chunk) in place and rewrites the chunk's CRC
    private static byte[] applyColorEffects(byte[] data, int[][] srcColors, int[][] dstColors, int flags, int blend) {
        try {
            // Fallback start used when no "PLT" bytes are found.
            int start = 33;
            for (int i = 0; i < data.length - 3; i++) {
                if (data[i] == 'P' && data[i + 1] == 'L' && data[i + 2] == 'T') {
                    // Backs up over the 4-byte chunk length that precedes the type bytes.
                    start = i - 4;
                    break;
                }
            }
            int crc = -1;
            int offset = start;
            // Big-endian chunk data length; each palette entry is 3 bytes of red, green and blue.
            int size = (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
            offset += 4;
            // The PNG chunk CRC covers the type bytes and the data, starting from all ones.
            for (int i = 0; i < 4; i++) {
                crc = updateCrc(data[offset + i], crc);
            }
            offset += 4;
            for (int i = offset; i < offset + size; i += 3) {
                int r = data[i] & 0xFF;
                int g = data[i + 1] & 0xFF;
                int b = data[i + 2] & 0xFF;
                // Flag 4 turns the entry grey by averaging, so (30, 60, 90) becomes (60, 60, 60);
                // entries equal to (244, 244, 230) keep their colour here and under flags 1 and 2.
                if ((flags & 4) == 4) {
                    if (r != 244 || g != 244 || b != 230) {
                        r = (r + g + b) / 3;
                        g = r;
                        b = r;
                        data[i] = (byte) r;
                        data[i + 1] = (byte) g;
                        data[i + 2] = (byte) b;
                    }
                }
                // Flag 8 replaces the first exact match in srcColors with dstColors at the same
                // index, and later effects see the new colour.
                if ((flags & 8) == 8 && srcColors != null) {
                    for (int j = 0; j < srcColors.length; j++) {
                        if (srcColors[j][0] == r && srcColors[j][1] == g && srcColors[j][2] == b) {
                            data[i] = (byte) dstColors[j][0];
                            data[i + 1] = (byte) dstColors[j][1];
                            data[i + 2] = (byte) dstColors[j][2];
                            r = data[i] & 0xFF;
                            g = data[i + 1] & 0xFF;
                            b = data[i + 2] & 0xFF;
                            break;
                        }
                    }
                }
                // Flag 1 blends toward black and wins over flag 2, which blends toward white;
                // blend is the target's weight out of 255. For r=100 toward white with blend 128:
                // 255*128/255 + 100*127/255 = 128 + 49 = 177.
                if (((flags & 1) == 1 || (flags & 2) == 2) && (r != 244 || g != 244 || b != 230)) {
                    int target = 0;
                    if ((flags & 1) == 1) {
                        target = 0;
                    } else if ((flags & 2) == 2) {
                        target = 255;
                    }
                    if (blend >= 255) {
                        blend = 255;
                    }
                    r = target * blend / 255 + r * (255 - blend) / 255;
                    g = target * blend / 255 + g * (255 - blend) / 255;
                    b = target * blend / 255 + b * (255 - blend) / 255;
                    data[i] = (byte) r;
                    data[i + 1] = (byte) g;
                    data[i + 2] = (byte) b;
                }
                // The CRC takes each entry's final bytes, after all effects.
                crc = updateCrc(data[i], crc);
                crc = updateCrc(data[i + 1], crc);
                crc = updateCrc(data[i + 2], crc);
            }
            // After the final complement the CRC is written big-endian directly after the chunk
            // data.
            crc = ~crc;
            int end = start + 8 + size;
            data[end] = (byte) (crc >> 24);
            data[end + 1] = (byte) (crc >> 16);
            data[end + 2] = (byte) (crc >> 8);
            data[end + 3] = (byte) crc;
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Feeds one byte into the reflected CRC-32 used by PNG, bit by bit with polynomial 0xEDB88320
     * instead of a lookup table.
     */
    private static int updateCrc(byte data, int crc) {
        crc ^= data & 255;
        for (int i = 0; i < 8; i++) {
            if ((crc & 1) != 0) {
                crc = (crc >>> 1) ^ 0xEDB88320;
            } else {
                crc >>>= 1;
            }
        }
        return crc;
    }
}
