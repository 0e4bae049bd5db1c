/*
 * Serves as the base scene type, whose hooks do nothing until a subclass overrides them, and as
 * the holder of shared static screen, scene and text state. setScene clears Config's input before
 * the new scene's onEnter runs and before it becomes currentScene. Text is addressed by a 1-based
 * index into the offset/length table of /text.tmx: loadTexts reads the table and can preload
 * strings, and getText returns a cached string or reopens the resource and seeks to it. wrapText
 * splits a string into lines that fit a pixel width, using findWrapBreak and isWideChar to choose
 * break points.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas {
    public static int lastAction;
    public static int pageIndex;
    /**
     * The scene that Config's loop updates and paints and that receives forwarded key events.
     */
    public static BaseCanvas currentScene;
    public static int platformKeyMode;
    public static int softKeyMode;
    public static boolean forceSound;
    public static int loadMax;
    public static int loadPhase;
    public static int frameTicks;
    public static int menuLevel;
    public static int pendingScene;
    public static int pendingAction;
    public static boolean initialized;
    public static int soundEnabled;
    private static Random random;
    public static int vibrateEnabled;
    public static int screenWidth;
    public static int screenHeight;
    public static int halfScreenWidth;
    public static int halfScreenHeight;
    /**
     * Must be set before loadTexts or getText runs, because its class is used to open /text.tmx.
     */
    public static Config canvas;
    /**
     * Stays 0 unless loadTexts gets a non-negative count; getText treats 0 as nothing cached.
     */
    private static int textCount;
    /**
     * Per entry, [0] is the byte offset from the start of /text.tmx, used by getText's skipBytes,
     * and [1] is the byte length.
     */
    private static int[][] textOffsets;
    private static String[] texts;

    public void onEnter() {
    }

    public void onKey(final int keyCode, final int action) {
    }

    public void update() {
    }

    public void render(final Graphics graphics) {
    }

    public void handleEvent(final Menu menu, final int index, final String text, final int type) {
    }

    /**
     * Order matters: keys pressed in the old scene are dropped, and the new scene is initialised
     * before the loop can see it.
     */
    public static void setScene(final BaseCanvas currentScene) {
        Config.clearInput();
        currentScene.onEnter();
        BaseCanvas.currentScene = currentScene;
    }

    public static int randomInt(final int bound) {
        return randomInRange(0, bound);
    }

    /**
     * Returns a value in [min, max) when max > min, and 0 (not min) when the bounds are equal.
     * Math.abs(Integer.MIN_VALUE) stays negative, so the remainder can fall below min; the first
     * clamp covers that. Example: min 3, max 7, nextInt -10 gives 10 % 4 = 2, so the result is 5.
     */
    public static int randomInRange(final int min, final int max) {
        if (max == min) {
            return 0;
        }
        int n = min + Math.abs(BaseCanvas.random.nextInt()) % (max - min);
        if (n < min) {
            n = min;
        }
        if (n > max) {
            n = max - 1;
        }
        return n;
    }

    /**
     * Big-endian: bytes 00 00 01 02 give 258. At end of stream read() returns -1, and & 0xFF turns
     * that into 255, so a short stream gives 0xFF bytes, not an error.
     */
    public static int readInt(final InputStream inputStream) {
        int read = 0;
        int read2 = 0;
        int read3 = 0;
        int read4 = 0;
        try {
            read = (inputStream.read() & 0xFF);
            read2 = (inputStream.read() & 0xFF);
            read3 = (inputStream.read() & 0xFF);
            read4 = (inputStream.read() & 0xFF);
        } catch (Exception ex) {
        }
        return read << 24 | read2 << 16 | read3 << 8 | read4;
    }

    /**
     * The same big-endian read over two bytes; the cast keeps the sign, so FF FE gives -2.
     */
    public static short readShort(final InputStream inputStream) {
        int read = 0;
        int read2 = 0;
        try {
            read = inputStream.read() & 0xFF;
            read2 = inputStream.read() & 0xFF;
        } catch (Exception ex) {
        }
        return (short)(read << 8 | read2);
    }

    // Reads the offset/length table of /text.tmx and preloads the first `preload` strings
    public static void loadTexts(final int preload) {
        DataInputStream stream = null;
        try {
            // The first int is the entry count, and that many offset/length pairs follow it. A
            // count of zero or less preloads nothing.
            BaseCanvas.textOffsets = new int[readInt(stream = new DataInputStream(BaseCanvas.canvas.getClass().getResourceAsStream("/text.tmx")))][2];
            if (preload <= 0) {
                BaseCanvas.texts = new String[BaseCanvas.textOffsets.length];
            }
            else {
                BaseCanvas.texts = new String[preload];
            }
            for (int i = 0; i < BaseCanvas.textOffsets.length; ++i) {
                BaseCanvas.textOffsets[i][0] = readInt(stream);
                BaseCanvas.textOffsets[i][1] = readInt(stream);
            }
            int count = BaseCanvas.textOffsets.length;
            // Only a non-negative preload records textCount. With -1, every string is read, but
            // textCount keeps its earlier value.
            if (preload >= 0) {
                count = preload;
                BaseCanvas.textCount = count;
            }
            // Strings are read one after another straight after the table, so this needs the first
            // count strings to be stored in table order with no gaps; the offsets are not used here.
            // A preload larger than the table throws, and the catch below handles it.
            for (int j = 0; j < count; ++j) {
                final byte[] array = new byte[BaseCanvas.textOffsets[j][1]];
                stream.read(array, 0, array.length);
                BaseCanvas.texts[j] = new String(array, 0, array.length, "UTF-8");
            }
            stream.close();
        }
        catch (Exception ex) {
            // Whatever was assigned before the failure stays in place, such as a table with only
            // part of the strings cached.
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Exception ex2) {}
            }
        }
    }

    /**
     * Indices are 1-based: text index is textOffsets[index - 1]. The first call loads the table
     * without setting textCount, so later calls read from the resource.
     */
    public static String getText(final int index) {
        String s = null;
        if (BaseCanvas.textOffsets == null) {
            loadTexts(-1);
        }
        // Re-reads from the resource when index lies past the cache or nothing was recorded as
        // cached. On any failure the result stays null.
        if (index > BaseCanvas.texts.length || BaseCanvas.textCount <= 0) {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(BaseCanvas.canvas.getClass().getResourceAsStream("/text.tmx"));
                // The stream is new, so the skip is measured from the start of the file and the
                // stored offset is absolute.
                stream.skipBytes(BaseCanvas.textOffsets[index - 1][0]);
                final byte[] array = new byte[BaseCanvas.textOffsets[index - 1][1]];
                stream.read(array, 0, array.length);
                s = new String(array, 0, array.length, "UTF-8");
                stream.close();
            }
            catch (Exception ex) {
                if (stream != null) {
                    try {
                        stream.close();
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        else {
            s = BaseCanvas.texts[index - 1];
        }
        return s;
    }

    /**
     * Fits lines greedily. The inner loop moves i from one break point to the next while the
     * trimmed text still fits maxWidth pixels. When it stops fitting, the line falls back to the
     * previous break, or is cut one character at a time if its first segment is already too wide.
     * An empty text throws in findWrapBreak. Example: "ab cd" where only "ab" fits gives "ab" and then "cd".
     */
    public static String[] wrapText(final String text, final int maxWidth, final Font font) {
        final Vector vector = new Vector();
        int lineStart = 0;
        final int length = text.length();
        String line = null;
        int i;
        do {
            i = lineStart;
            // Index of the next newline after the line start, or -1; a newline always ends the
            // line.
            int newline = text.indexOf('\n', lineStart);
            do {
                final int segmentStart = i;
                final String previousLine = line;
                i = findWrapBreak(text, i);
                if (newline >= 0 && newline < i) {
                    i = newline;
                }
                line = text.substring(lineStart, i).trim();
                if (font.stringWidth(line) > maxWidth) {
                    // segmentStart == lineStart means even the first segment is too wide. The line
                    // becomes the longest prefix that fits, or stays over-wide if no prefix fits.
                    if (segmentStart == lineStart) {
                        for (int k = line.length() - 1; k > 0; --k) {
                            final String prefix = line.substring(0, k);
                            if (font.stringWidth(prefix) <= maxWidth) {
                                i = segmentStart + k;
                                line = prefix;
                                break;
                            }
                        }
                        break;
                    }
                    i = segmentStart;
                    line = previousLine;
                    break;
                }
                else {
                    // With no newline reached, the loop keeps adding segments until the end of the
                    // text.
                    if (i != newline) {
                        continue;
                    }
                    // Steps past the newline so it goes on no line and the next line starts after
                    // it.
                    ++i;
                    break;
                }
            } while (i < length);
            vector.addElement(line);
            lineStart = i;
        } while (i < length);
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }

    // Next possible line break: after a wide character, after the next space, or before a wide character
    private static int findWrapBreak(final String text, int index) {
        if (isWideChar(text.charAt(index))) {
            return index + 1;
        }
        int space;
        // indexOf returns 0 only when index is 0 and text starts with a space, so this skips that
        // one leading space.
        while ((space = text.indexOf(' ', index)) == 0) {
            ++index;
        }
        int end = space;
        if (space == -1) {
            end = text.length();
        }
        else {
            // The break falls after the space, so the space stays on the current line, where trim
            // removes it.
            ++end;
        }
        // A wide character before the space becomes the break, so it starts the next segment.
        for (int i = index + 1; i < end; ++i) {
            if (isWideChar(text.charAt(i))) {
                return i;
            }
        }
        return end;
    }

    // CJK, compatibility ideograph and full-width ranges
    private static boolean isWideChar(final int c) {
        return (c >= 11904 && c < 44032) || (c >= 63744 && c < 64256) || (c >= 65280 && c < 65504);
    }

    static {
        BaseCanvas.initialized = false;
        // Seeded by the default Random constructor; all random helpers share it.
        BaseCanvas.random = new Random();
        BaseCanvas.texts = null;
    }
}
