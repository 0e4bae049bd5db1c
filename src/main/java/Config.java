/*
 * Runs the game as a canvas with a fixed 240x320 logical screen. The constructor writes the screen
 * size into BaseCanvas, loads the number sprites, key icon and end image, and installs
 * FishingScreen as the first scene. After startThread, a loop calls currentScene.update at most
 * once per completed paint, asks for a repaint, and sleeps. Key presses become action bits held in
 * static pressed/held/key fields; scenes poll these through consumeAction, consumeKey and
 * isActionHeld, and get them as onKey calls. The pause screen and a two-page exit flow are drawn
 * and handled here ahead of the scene. Music and effects are played by index into the name tables,
 * depending on options.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Config extends GameCanvas implements Runnable {
    private static int canvasWidth;
    private static int canvasHeight;
    /**
     * Uses the system face, plain style and small size.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one CJK glyph in that font.
     */
    public static final int charWidth = font.charWidth("我".charAt(0));
    public static final int lineHeight = font.getHeight();
    public static int margin;
    /**
     * Index 0 and index 1 must both be non-zero for most music to play; index 2 sets the frame
     * delay in run.
     */
    public static int[] options;
    public static FeFish midlet;
    public static FishingScreen fishingScreen;
    private Thread thread;
    private static boolean paused;
    private static boolean running;
    private static AnimatedSprite[] numberSprites;
    public static AnimatedSprite keyIcon;
    /**
     * Set by paint and cleared after update, so the scene moves forward at most once per completed
     * paint. It starts true so the first frame updates.
     */
    private boolean needsUpdate = true;
    public static int frameDelay;
    private Image lastImage;
    /**
     * 0 shows the exit confirmation; 1 shows lastImage with the final choice.
     */
    private int exitPage;
    private Image markImage;
    private long keyPressTime = 0L;
    /**
     * A one-shot action, cleared by consumeAction or clearInput; heldAction is also cleared on
     * release.
     */
    private static int pressedAction;
    private static int pressedKey;
    private static int heldAction;
    public static int pendingTrack;
    private static String[] musicNames;
    private static String[] effectNames;
    public static SoundPlayer soundPlayer;
    /**
     * The looping track that resumes after pause, or -1 for none.
     */
    public static int currentMusic;
    public static boolean musicLoop;

    static {
        Config.options = new int[] { 1, 3, 2, 2, 0 };
        Config.paused = false;
        Config.running = false;
        Config.pendingTrack = -1;
        Config.musicNames = new String[] { "house", "shop", "seafood_center", "quay", "baitcollect", "food_center_shop", "village", "quest", "aquarium", "battle0", "battle1", "battle2", "catch", "catch_big", "catch_item", "fail", "intro", "ending", "fishing_spot_wave", "fishing_spot_wind", "fishing_spot_rader" };
        Config.effectNames = new String[] { "menu_move", "menu_ok", "village_move", "shop_item", "hit", "miss", "snd_catch", "fishing_spot_bird_light", "fishing_spot_bird_night", "fishing_spot_light", "fishing_spot_float", "fishing_spot_float2", "fishing_spot_fight", "fishing_spot_hit" };
        Config.soundPlayer = new SoundPlayer();
        Config.musicLoop = false;
    }

    public Config(final FeFish midlet) {
        Config.midlet = midlet;
        BaseCanvas.canvas = this;
        // The size is fixed whatever the device reports. The halves use a shift, and margin
        // becomes 4 because 320 >= 210.
        BaseCanvas.screenWidth = (Config.canvasWidth = 240);
        BaseCanvas.screenHeight = (Config.canvasHeight = 320);
        BaseCanvas.halfScreenWidth = Config.canvasWidth >> 1;
        BaseCanvas.halfScreenHeight = Config.canvasHeight >> 1;
        Config.margin = ((Config.canvasHeight >= 210) ? 4 : 2);
        Config.currentMusic = -1;
        Config.musicLoop = false;
        Config.numberSprites = new AnimatedSprite[2];
        // A loading failure is printed and construction goes on, leaving any sprite not yet loaded
        // null.
        try {
            if (this.lastImage == null) {
                this.lastImage = Image.createImage("/last.png");
            }
            Config.numberSprites[0] = new AnimatedSprite("small_number");
            Config.numberSprites[1] = new AnimatedSprite("normal_number");
            Config.keyIcon = new AnimatedSprite("key_icon");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs last, so FishingScreen.onEnter sees the sprites and BaseCanvas.canvas, which
        // getText needs.
        BaseCanvas.setScene(Config.fishingScreen = new FishingScreen());
    }

    public static void resetScreenSize() {
        BaseCanvas.screenWidth = (Config.canvasWidth = 240);
        BaseCanvas.screenHeight = (Config.canvasHeight = 320);
        BaseCanvas.halfScreenWidth = Config.canvasWidth >> 1;
        BaseCanvas.halfScreenHeight = Config.canvasHeight >> 1;
        Config.margin = ((Config.canvasHeight >= 210) ? 4 : 2);
    }

    /**
     * Sound always stops. Pausing is skipped while FishingScreen.assetsLoaded or exitShown is set;
     * otherwise input is cleared and the pause screen is requested.
     */
    protected final void hideNotify() {
        SoundPlayer.stopPlayer();
        if (FishingScreen.assetsLoaded) {
            return;
        }
        if (FishingScreen.exitShown) {
            return;
        }
        Config.paused = true;
        clearInput();
        this.repaintScreen();
    }

    public final void openWebsite() {
        new UrlOpenThread(this).start();
    }

    protected final void showNotify() {
        // Needs currentScene to be non-null; the constructor ensures this.
        BaseCanvas.currentScene.onEnter();
    }

    public final void startThread() {
        // running must be true before the thread starts, or run's loop ends at once.
        Config.running = true;
        (this.thread = new Thread(this)).start();
    }

    public static void exitGame() {
        // Clearing running also ends the loop in run, which then tears down the midlet a second
        // time.
        Config.running = false;
        Config.midlet.destroyApp(true);
        Config.midlet.notifyDestroyed();
    }

    @Override
    public final void run() {
        try {
            while (Config.running) {
                if (!Config.paused) {
                    // The update and the repaint request run under the canvas lock.
                    synchronized (this) {
                        try {
                            if (this.needsUpdate) {
                                if (BaseCanvas.currentScene != null) {
                                    BaseCanvas.currentScene.update();
                                }
                                this.needsUpdate = false;
                            }
                        }
                        catch (Exception ex) {}
                        this.repaintScreen();
                    }
                    // options[2] of 1 gives 185 ms, 2 or more gives 135 ms, and 0 or less gives 85
                    // ms.
                    Config.frameDelay = 85 + 50 * ((Config.options[2] > 0) ? ((Config.options[2] == 1) ? 2 : 1) : 0);
                }
                // Only the fishing screen uses frameDelay; other scenes sleep a fixed 120 ms.
                // While paused, the last delay is kept.
                if (BaseCanvas.currentScene == Config.fishingScreen) {
                    Thread.sleep(Config.frameDelay);
                }
                else {
                    Thread.sleep(120L);
                }
                Thread.yield();
            }
            if (Config.midlet != null) {
                Config.midlet.notifyDestroyed();
                Config.midlet.destroyApp(true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void repaintScreen() {
        this.repaint(0, 0, Config.canvasWidth, Config.canvasHeight);
    }

    public final void paint(final Graphics graphics) {
        graphics.setFont(Config.font);
        // The pause screen replaces everything: a centred message and a right-bottom label on
        // black.
        if (Config.paused) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.width, this.height);
            graphics.setColor(16777215);
            graphics.drawString("游戏已暂停", this.width / 2, this.height / 2, 17);
            graphics.drawString("返回", this.width, this.height, 40);
            return;
        }
        // When FishingScreen.assetsLoaded is set, nothing but the font is applied in this paint.
        if (!FishingScreen.assetsLoaded) {
            if (FishingScreen.exitShown) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, Config.canvasWidth, Config.canvasHeight);
                final int screenWidth = Config.canvasWidth;
                final int screenHeight = Config.canvasHeight;
                // Page 0 draws the confirmation with soft-key labels in the bottom-left and
                // bottom-right corners; page 1 draws lastImage full-screen.
                switch (this.exitPage) {
                    case 0: {
                        graphics.setColor(16777215);
                        graphics.drawString("确定退出", screenWidth / 2, 130, 17);
                        graphics.drawString("返回", 0, screenHeight, 36);
                        graphics.drawString("确定", screenWidth, screenHeight, 40);
                        return;
                    }
                    case 1: {
                        graphics.drawImage(this.lastImage, 0, 0, 0);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            else {
                BaseCanvas.currentScene.render(graphics);
                // Allows the loop's next update only after this frame has been drawn.
                this.needsUpdate = true;
                // The mark image is loaded once, on first need, and drawn anchored at the
                // top-right corner.
                if (FishingScreen.biteMark == 3) {
                    if (this.markImage == null) {
                        try {
                            this.markImage = Image.createImage("/zhi.png");
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    graphics.drawImage(this.markImage, Config.canvasWidth, 7, 24);
                }
            }
        }
    }

    // Maps device key codes to the game's action bits
    public final int getGameAction(final int keyCode) {
        // Digit keys 2, 4, 6 and 8 give the same bits as raw codes -1, -3, -4 and -2, and key 5
        // matches -5, -6 and 65540. Other listed digits give -1, which consumeAction(-1) also
        // accepts, and unlisted codes give 4096.
        switch (KeyMapper.translateKey(keyCode)) {
            case -7: {
                return 64;
            }
            case -6:
            case -5: {
                return 16;
            }
            case -4: {
                return 8;
            }
            case -3: {
                return 4;
            }
            case -2: {
                return 2;
            }
            case -1: {
                return 1;
            }
            case Canvas.KEY_POUND: {
                return 256;
            }
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9: {
                return -1;
            }
            case Canvas.KEY_NUM2: {
                return 1;
            }
            case Canvas.KEY_NUM4: {
                return 4;
            }
            case Canvas.KEY_NUM5: {
                return 16;
            }
            case Canvas.KEY_NUM6: {
                return 8;
            }
            case Canvas.KEY_NUM8: {
                return 2;
            }
            case 65540: {
                return 16;
            }
            default: {
                return 4096;
            }
        }
    }

    @Override
    public final void keyPressed(final int keyCode) {
        int action = this.getGameAction(keyCode);
        // In platform modes 3, 4 and 4096, raw code -6 gives action 128 instead of 16.
        switch (BaseCanvas.platformKeyMode) {
            case 3:
            case 4:
            case 4096: {
                if (keyCode == -6) {
                    action = 128;
                    break;
                }
                break;
            }
        }
        // Every press is recorded before dispatch, including presses handled by the pause and exit
        // branches.
        Config.heldAction = action;
        Config.pressedAction = action;
        Config.pressedKey = keyCode;
        this.keyPressTime = System.currentTimeMillis();
        if (Config.paused) {
            // Only action 64 resumes. Resuming restarts the remembered looping track and calls the
            // scene's onEnter again.
            if (action == 64) {
                Config.paused = false;
                clearInput();
                this.repaintScreen();
                if (Config.musicLoop) {
                    playMusic(Config.currentMusic, Config.musicLoop);
                }
                BaseCanvas.currentScene.onEnter();
            }
            return;
        }
        // While the exit flow is showing, keys never reach the scene. On page 0, action 16 ends
        // the flow and leaves 128 pending for the scene's next poll, and 64 moves to page 1. On
        // page 1, 16 opens the website, which then exits, and 64 exits at once.
        if (FishingScreen.exitShown) {
            switch (this.exitPage) {
                case 1: {
                    if (action == 16) {
                        try {
                            this.openWebsite();
                            FishingScreen.exitShown = false;
                        }
                        catch (Exception ex) {}
                    }
                    if (action == 64) {
                        exitGame();
                        FishingScreen.exitShown = false;
                        return;
                    }
                    break;
                }
                case 0: {
                    if (action == 16) {
                        FishingScreen.exitShown = false;
                        Config.pressedAction = 128;
                        Config.heldAction = 128;
                    }
                    if (action == 64) {
                        this.exitPage = 1;
                        return;
                    }
                    break;
                }
            }
            return;
        }
        if (BaseCanvas.currentScene != null) {
            // The scene gets both the raw key code and the mapped action.
            BaseCanvas.currentScene.onKey(keyCode, action);
        }
    }

    @Override
    public final void keyReleased(final int keyCode) {
        // Only the held state is cleared; pressedAction stays until consumed, so a quick tap is
        // still seen.
        Config.heldAction = 0;
    }

    public static boolean consumeAction(final int action) {
        // An argument of -1 consumes any pending action. Example: after key 5 (action 16),
        // consumeAction(16) returns true once and then false.
        if (Config.pressedAction == action || (action == -1 && Config.pressedAction != 0)) {
            Config.pressedAction = 0;
            return true;
        }
        return false;
    }

    public final boolean isActionHeld(final int action) {
        // True only while the same action is still held at least 400 ms after its press; each new
        // press restarts the timer.
        return Config.heldAction == action && System.currentTimeMillis() - this.keyPressTime >= 400L;
    }

    public static boolean consumeKey(final int keyCode) {
        // Works on the raw key code and is independent of the action fields.
        if (Config.pressedKey == keyCode) {
            Config.pressedKey = 0;
            return true;
        }
        return false;
    }

    public static void clearInput() {
        Config.heldAction = 0;
        Config.pressedAction = 0;
        Config.pressedKey = 0;
    }

    public static void playMusic(final int track, final boolean loop) {
        // An index of -1 or one past the table clears currentMusic and plays nothing.
        if (track >= Config.musicNames.length || track == -1) {
            Config.currentMusic = -1;
            return;
        }
        // Only looping requests are remembered, so keyPressed can resume them after a pause.
        if (loop) {
            Config.currentMusic = track;
            Config.musicLoop = loop;
        }
        // The check uses currentMusic, not track: while track 18, 19 or 20 is current, any
        // requested track plays even with options 0 or 1 off.
        if ((Config.options[1] != 0 && Config.options[0] != 0) || Config.currentMusic == 18 || Config.currentMusic == 19 || Config.currentMusic == 20) {
            Config.soundPlayer.playSound(Config.musicNames[track], loop);
        }
    }

    public static void playEffect(final int effect) {
        // Clears the loop flag so a later resume from pause does not restart music. Effects are
        // not gated by options.
        Config.musicLoop = false;
        Config.soundPlayer.playSound(Config.effectNames[effect], false);
    }

    public static void stopSounds() {
        SoundPlayer.stopPlayer();
    }

    public static void resetMusic() {
        SoundPlayer.stopPlayer();
        Config.currentMusic = -1;
        Config.musicLoop = false;
    }

    // Draws number right-aligned at x, one digit frame at a time from the last digit
    public static void drawNumber(final Graphics graphics, final int x, final int y, int number, final int font, final int anchor) {
        // font selects numberSprites[0] or [1]. Each digit steps left by the sprite width, so 305
        // draws 5 at x, 0 at x - w and 3 at x - 2w. Zero draws a single 0, and the loop ends only
        // through the break.
        for (int digit = 0; digit != -1; ++digit) {
            final int lastDigit = number % 10;
            Config.numberSprites[font].frames[lastDigit].drawAnchored(graphics, x - digit * Config.numberSprites[font].getCurrentWidth(), y, anchor | Graphics.VCENTER);
            number /= 10;
            if (number == 0) {
                break;
            }
        }
    }

}
