/*
 * Loads a frame set and its frame-index sequences from a binary ".sprite" resource, then plays one
 * sequence at a time. load fills frames either from individually stored images or by slicing one
 * sheet into FrameImage cells, and builds sequence from the stored sequence table or as the
 * identity order. update is called once per tick and advances frameIndex through sequence, shifts
 * offsetX/offsetY by the movement settings and counts down repeats. The paint methods draw
 * frames[sequence[frameIndex]] shifted by those offsets. copyWith makes a second player that
 * shares the loaded frames and sequences but has its own playback settings.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite {

    /**
     * Indexed by frame number; entries stay null when a frame filter skipped them, so only the
     * filtered frame can be drawn.
     */
    public FrameImage[] frames;
    /**
     * Every sequence read from the resource; stays null when the resource has no sequence block,
     * so selectSequence and resetSequence need that block to have been present.
     */
    private int[][] sequences;
    /**
     * Frame numbers in play order; a negative entry makes the paint methods draw nothing for that
     * step.
     */
    public int[] sequence;
    private int frameIndex = 0;
    private int defaultSequence;
    public int offsetX = 0;
    public int offsetY = 0;
    private int frameWidth;
    private int frameHeight;
    private int loopCount;
    private boolean visible = true;
    /**
     * True when all frames were cut from one sheet; size queries then return
     * frameWidth/frameHeight whatever the index.
     */
    private boolean uniform = true;
    public boolean mirrored = false;
    public int currentSequence;
    /**
     * Only state 0 lets update advance frames; any other value freezes playback while ticks keep
     * growing.
     */
    private byte state = 0;
    /**
     * Remaining passes; -1 plays endlessly because update only decrements positive counts, and 0
     * stops advancing.
     */
    private int repeatCount = -1;
    /**
     * Milliseconds accumulated since the last frame step, compared against speed.
     */
    private int ticks;
    public int speed;
    private int moveX;
    private int moveStep;
    private int moveDir;
    public boolean playing = true;
    /**
     * When set, running out of repeats also clears playing, so update stops doing anything.
     */
    private boolean loopsOnce;
    private int timer = -1;

    /**
     * Shares the frame, sequence and sequences arrays with the source by reference; movement,
     * repeat count, ticks, state and playing keep their field defaults.
     */
    private AnimatedSprite(AnimatedSprite source) {
        frames = source.frames;
        sequence = source.sequence;
        frameIndex = source.frameIndex;
        offsetX = source.offsetX;
        offsetY = source.offsetY;
        loopCount = source.loopCount;
        visible = source.visible;
        frameWidth = source.frameWidth;
        frameHeight = source.frameHeight;
        uniform = source.uniform;
        speed = source.speed;
        sequences = source.sequences;
    }

    public AnimatedSprite() {
    }

    public AnimatedSprite(String name) {
        load(name, null, null, 0, 0, -1);
    }

    public AnimatedSprite(String name, int[][] srcColors, int[][] dstColors, int flags) {
        load(name, srcColors, dstColors, flags, 0, -1);
    }

    public AnimatedSprite(String name, int[][] srcColors, int[][] dstColors, int flags, int blend) {
        load(name, srcColors, dstColors, flags, blend, -1);
    }

    public AnimatedSprite(String name, int[][] srcColors, int[][] dstColors, int flags, int blend, int frameFilter) {
        load(name, srcColors, dstColors, flags, blend, frameFilter);
    }

    // Loads a .sprite resource; frameFilter -1 loads all frames, otherwise only that frame
    private void load(String name, int[][] srcColors, int[][] dstColors, int flags, int blend, int frameFilter) {
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/" + name + ".sprite"));
            // Header layout: 7 skipped bytes, then frame count, frame width and frame height as
            // single unsigned bytes, so each is at most 255.
            is.skip(7L);
            int numFrames = is.read();
            frameWidth = is.read();
            frameHeight = is.read();
            frames = new FrameImage[numFrames];
            System.out.println("resName= " + name);
            System.out.println("width= " + frameWidth);
            System.out.println("height= " + frameHeight);
            System.out.println("numFrames= " + numFrames);
            // A zero frame width marks a resource where every frame is its own image prefixed by a
            // 4-byte length.
            if (frameWidth == 0) {
                uniform = false;
                for (int i = 0; i < numFrames; i++) {
                    int length = BaseCanvas.readInt(is);
                    // Only selected frames are decoded; the others are skipped together with their
                    // optional 4-byte offset pair so the stream stays aligned for the next frame.
                    if (frameFilter == -1 || frameFilter == i) {
                        byte[] data = new byte[length];
                        is.readFully(data);
                        frames[i] = new FrameImage(data, -1, srcColors, dstColors, flags, blend);
                        // A flag byte of 1 is followed by two shorts giving this frame's draw
                        // offset.
                        if (is.read() == 1) {
                            frames[i].offsetX = BaseCanvas.readShort(is);
                            frames[i].offsetY = BaseCanvas.readShort(is);
                        }
                    } else {
                        is.skip(length);
                        if (is.read() == 1) {
                            is.skip(4L);
                        }
                    }
                }
            } else {
                uniform = true;
                int length = BaseCanvas.readInt(is);
                byte[] data = new byte[length];
                is.readFully(data);
                FrameImage sheet = new FrameImage(data, -1, srcColors, dstColors, flags, blend);
                // Cells are numbered row by row: a 64x32 sheet with 16x16 frames gives 4 columns
                // and 2 rows, so the cell at row 1, column 2 becomes frame 6.
                int columns = sheet.getWidth() / frameWidth;
                int rows = sheet.getHeight() / frameHeight;
                int index = 0;
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < columns; col++) {
                        frames[index] = new FrameImage(sheet, col, row, frameWidth, frameHeight);
                        if (is.read() == 1) {
                            frames[index].offsetX = BaseCanvas.readShort(is);
                            frames[index].offsetY = BaseCanvas.readShort(is);
                        }
                        index++;
                    }
                }
            }
            defaultSequence = -1;
            // A flag byte of 1 introduces the sequence table: default index, sequence count, then
            // each sequence's length followed by one byte per entry.
            if (is.read() == 1) {
                defaultSequence = BaseCanvas.readShort(is);
                short numSequences = BaseCanvas.readShort(is);
                sequences = new int[numSequences][];
                for (int s = 0; s < numSequences; s++) {
                    short seqLen = BaseCanvas.readShort(is);
                    sequences[s] = new int[seqLen];
                    for (int k = 0; k < seqLen; k++) {
                        // The byte cast turns stored values above 127 negative, which the paint
                        // methods treat as blank steps.
                        sequences[s][k] = (byte) is.read();
                    }
                }
                sequence = sequences[defaultSequence];
                currentSequence = defaultSequence;
            } else {
                sequence = new int[numFrames];
                int i = 0;
                while (i < numFrames) {
                    // The index is taken before the increment, so each slot holds its own
                    // position, giving {0, 1, 2} for three frames.
                    sequence[i] = i++;
                }
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int getCurrentFrame() {
        return sequence[frameIndex];
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final int getCurrentWidth() {
        return getFrameWidth(sequence[frameIndex]);
    }

    public final int getCurrentHeight() {
        return getFrameHeight(sequence[frameIndex]);
    }

    public final int getFrameWidth(int index) {
        if (uniform) {
            return frameWidth;
        }
        // With per-frame images, an index at or past the end yields -1 instead of throwing.
        if (frames.length <= index) {
            return -1;
        }
        return frames[index].getWidth();
    }

    public final int getFrameHeight(int index) {
        if (uniform) {
            return frameHeight;
        }
        if (frames.length <= index) {
            return -1;
        }
        return frames[index].getHeight();
    }

    public final int getAnchorX() {
        return getFrameAnchorX(sequence[frameIndex]);
    }

    public final int getAnchorY() {
        return getFrameAnchorY(sequence[frameIndex]);
    }

    public final int getFrameAnchorX(int index) {
        // Out-of-range indices yield an anchor of 0.
        if (frames.length <= index) {
            return 0;
        }
        return frames[index].offsetX;
    }

    public final int getFrameAnchorY(int index) {
        if (frames.length <= index) {
            return 0;
        }
        return frames[index].offsetY;
    }

    public final void setFrame(int index) {
        // Positions past the end of the sequence are ignored, keeping the current frame.
        if (index < sequence.length) {
            frameIndex = index;
        }
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public final void setSequence(int[] seq) {
        sequence = seq;
        frameIndex = 0;
        // Clearing ticks makes the first step of the new sequence wait a full speed interval.
        ticks = 0;
    }

    public final void selectSequence(int index) {
        currentSequence = index;
        setSequence(sequences[currentSequence]);
    }

    public final void restart(int count) {
        setFrame(0);
        playing = true;
        // A count of -1 loops without end; a positive count plays that many passes before
        // stopping.
        repeatCount = count;
    }

    public final void setMovement(int x, int step, int dir) {
        moveX = x;
        moveStep = step;
        moveDir = dir;
    }

    public final void resetSequence() {
        currentSequence = defaultSequence;
        setSequence(sequences[defaultSequence]);
    }

    public final void paint(Graphics g, int x, int y) {
        paintMirrored(g, x, y, mirrored);
    }

    /**
     * Unlike paintAnchored this ignores visible, and the frame is always drawn with a top-left
     * anchor.
     */
    public final void paintMirrored(Graphics g, int x, int y, boolean flip) {
        x += offsetX;
        y += offsetY;
        int frame;
        if ((frame = sequence[frameIndex]) >= 0) {
            frames[frame].drawMirrored(g, x, y, flip);
        }
    }

    /**
     * The last argument is not used; the current frame is drawn with anchor 0, which FrameImage
     * treats as top-left.
     */
    public final void paintFrame(Graphics g, int x, int y, int unused) {
        paintAnchored(g, sequence[frameIndex], x, y, 0);
    }

    /**
     * frame is a frame number, not a sequence position; nothing is drawn when visible is false or
     * frame is negative.
     */
    public final void paintAnchored(Graphics g, int frame, int x, int y, int anchor) {
        if (visible) {
            x += offsetX;
            y += offsetY;
            if (frame >= 0) {
                frames[frame].drawAnchored(g, x, y, anchor);
            }
        }
    }

    /**
     * Returns null for a null source. The copy always has loopsOnce set, so after repeatCount
     * passes it stops on the sequence's last frame.
     */
    public static AnimatedSprite copyWith(AnimatedSprite source, int moveX, int moveStep, int moveDir, int repeatCount, int speed, byte state) {
        AnimatedSprite copy = null;
        if (source != null) {
            copy = new AnimatedSprite(source);
        }
        if (copy != null) {
            copy.state = 0;
            copy.repeatCount = repeatCount;
            copy.speed = speed;
            copy.moveX = moveX;
            copy.moveStep = moveStep;
            copy.moveDir = moveDir;
            copy.loopsOnce = true;
            copy.playing = true;
        }
        return copy;
    }

    // Advances the animation; called once per 50 ms tick
    public final void update() {
        if (playing) {
            // Each call counts as 50 ms; with speed 150 the frame advances on every third call.
            ticks += 50;
            if (timer >= 0) {
                timer--;
            }
            switch (state) {
                case 0:
                    // No repeats left means the animation has finished; too few elapsed
                    // milliseconds keeps the current frame.
                    if (repeatCount == 0 || ticks < speed) {
                        return;
                    }
                    if (moveDir != 0) {
                        // With bobbing movement the vertical direction reverses at the middle of
                        // the sequence and again on wrap, so in a 4-step sequence the offset moves
                        // one way for two steps and back for two.
                        if (frameIndex == sequence.length >> 1) {
                            moveDir = -moveDir;
                        }
                        setOffset(offsetX + moveX, offsetY + (moveStep * moveDir));
                    } else {
                        setOffset(offsetX + moveX, offsetY + moveStep);
                    }
                    // Wrapping to 0 marks one completed pass of the sequence.
                    if (++frameIndex >= sequence.length) {
                        frameIndex = 0;
                    }

                    if (state == 0 && frameIndex == 0) {
                        moveDir = -moveDir;
                        if (repeatCount > 0) {
                            repeatCount--;
                            if (repeatCount <= 0) {
                                // On the last repeat the position is set to the final frame, so
                                // the animation rests there instead of on the first frame.
                                setFrame(sequence.length - 1);
                                if (loopsOnce) {
                                    playing = false;
                                }
                            }
                        }
                    }

                    // Resetting to zero drops any excess, so a speed of 120 still advances only
                    // every third call (150 ms).
                    ticks = 0;
                    return;
                default:
                    return;
            }
        }
    }
}
