/*
 * Holds the whole fishing session as static state: money, xp, level, stamina, equipped gear, bag,
 * keep net, tanks and quest data, plus the lure and cast animation for the current spot.
 * runLoadStep must be called repeatedly until gameStage turns 2, because it builds the containers
 * that the inventory methods later use without null checks. After loading, setupSpot prepares
 * sprites and lure motion for one spot. updateLure then advances the lure and drawLure paints it
 * for a given phase, with startCast and resetCast switching animation sequences between them.
 * releaseSprites drops the spot graphics until setupSpot runs again.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FishingGame {
    public static int spareCounter;
    public static int bonusCounter;
    public static int catchCounter;
    protected static boolean isPaused;
    protected static boolean isLoading;
    protected static int stageIndex;
    /**
     * One entry per quest slot; load step 3 sets each one to -1.
     */
    protected static int[] questProgress;
    protected static int[] questFlags;
    /**
     * Filled from quest.dat with as many rows and columns as its header gives.
     */
    protected static int[][] questTable;
    protected static boolean[] caughtFish;
    private static AnimatedSprite playerSprite;
    private static AnimatedSprite playerEffectSprite;
    public static AnimatedSprite playerAnimation;
    private static FrameImage spotFrame;
    /**
     * Two frames taken from the player effect sprite: index 0 from its frame 0, index 1 from its
     * frame 7.
     */
    private static FrameImage[] bobberFrames;
    private static AnimatedSprite effectAnimation;
    /**
     * Rows are picked by the player animation frame index when the line is drawn; each row is an
     * x, y pair added to baseX and baseY.
     */
    public static int[][] lureOffsets;
    public static int baseX;
    public static int baseY;
    /**
     * Lure position relative to baseX and baseY, in thousandths of a pixel; drawing divides by
     * 1000.
     */
    public static int lureX;
    public static int lureY;
    /**
     * Each is -1 or 1 and flips when the lure reaches an edge of its range.
     */
    private static int dirX;
    private static int dirY;
    /**
     * Range in whole pixels, a tenth of the spot frame's size; it is compared against lure
     * position divided by 1000, that is, times 1000.
     */
    private static int rangeX;
    private static int rangeY;
    /**
     * Movement per updateLure call, in thousandths of a pixel.
     */
    private static int stepX;
    private static int stepY;
    public static int counterA;
    public static int counterB;
    public static int counterC;
    public static int money;
    /**
     * Set to 65536 shifted left by the spot index, so spot 2 gives 262144.
     */
    private static int cameraScale;
    public static int currentSpot;
    public static int xp;
    public static int level;
    public static int levelProgress;
    private static int stamina;
    /**
     * Six slots indexed by item subtype minus 1; slot 4 holds bait and slot 5 the keep net, whose
     * rarity is its capacity.
     */
    public static FishData[] equippedItems;
    /**
     * Per-slot bonus that getLevelTotal adds to the level.
     */
    public static int[] equippedStats;
    /**
     * Caught items; its capacity is the rarity of equippedItems[5].
     */
    public static Vector keepNet;
    private static FishData starterBait;
    /**
     * At most 18 entries, a limit addToBag enforces.
     */
    public static Vector bagItems;
    /**
     * 1 while runLoadStep is still loading, 2 after.
     */
    public static int gameStage = 1;
    /**
     * Next case runLoadStep runs, 0 to 3.
     */
    public static int loadStep = 0;
    /**
     * How many leading entries of tanks are usable; it starts at 2 of 10.
     */
    public static int tankCount;
    public static int fishInTanks;
    public static int bagIndex;
    public static int unusedCounter;
    /**
     * -1 marks an empty entry.
     */
    public static int[] slotIndexes;
    public static FishData[] tanks;
    public static boolean isFishing;
    public static int fishTimer;
    public static int fishCountdown;
    /**
     * At 10 or more, drawLure stops drawing the line in phases 4 and 5.
     */
    public static int missCounter = 0;
    public static int nextPage;
    /**
     * 0xFFFFFF, white in the 24-bit RGB form that Graphics.setColor(int) takes.
     */
    public static int lineColor = 16777215;

    // Returns -1 if one of its kind is in a tank already, 1 if put in a free tank, 0 if no tank is free
    public static int putInTank(FishData item) {
        int result = 0;
        for (int i = 0; i < tankCount; i++) {
            // Duplicates are judged by value, not identity, so a second fish of the same kind is
            // refused even when a tank is free.
            if (tanks[i] != null && tanks[i].value == item.value) {
                result = -1;
                break;
            }
        }
        if (result == 0) {
            for (int i = 0; i < tankCount; i++) {
                // The result == 0 test stops after the first free slot, so the item fills one tank
                // only; it then leaves the keep net.
                if (tanks[i] == null && result == 0) {
                    result = 1;
                    tanks[i] = item;
                    fishInTanks++;
                    keepNet.removeElement(item);
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Matches by identity and clears only the first usable slot holding that exact object; it
     * returns false when the object is in none.
     */
    public static boolean takeFromTank(FishData item) {
        boolean found = false;
        for (int i = 0; i < tankCount; i++) {
            if (tanks[i] == item && !found) {
                found = true;
                tanks[i] = null;
                fishInTanks--;
            }
        }
        return found;
    }

    /**
     * Does one load step per call while gameStage is 1, moving the load bar through 0, 20, 40 and
     * 60.
     */
    public static void runLoadStep() throws IOException {
        if (gameStage == 1) {
            System.gc();
            switch (loadStep) {
                case 0:
                    FishingScreen.setLoadPercent(0);
                    // The portrait and stamina bar are built only once and are kept when a new
                    // game loads.
                    if (Config.fishingScreen.portrait == null) {
                        Config.fishingScreen.portrait = new AnimatedSprite("portrait");
                        Config.fishingScreen.staminaBar = new FrameImage("hp_bar");
                    }
                    // Starting values for a new game.
                    money = 50000;
                    cameraScale = 65536;
                    currentSpot = 0;
                    xp = 0;
                    level = 0;
                    levelProgress = 0;
                    stamina = 100;
                    counterA = 0;
                    counterB = 0;
                    counterC = 0;
                    loadStep = 1;
                    break;
                case 1:
                    FishingScreen.setLoadPercent(20);
                    // The bag must exist before addToBag runs below; 18 matches its slot limit.
                    bagItems = new Vector(18, 0);
                    equippedItems = new FishData[6];
                    equippedStats = new int[6];
                    // The starter bait gets a full pack before it goes into the bag; the other
                    // four loaded items go in as they are.
                    starterBait = FishData.loadFirst(3, 5, 0, true);
                    starterBait.quantity = starterBait.packSize;
                    addToBag(FishData.loadFirst(3, 1, 0, true));
                    addToBag(FishData.loadFirst(3, 2, 0, true));
                    addToBag(FishData.loadFirst(3, 3, 0, true));
                    addToBag(FishData.loadFirst(3, 4, 0, true));
                    addToBag(starterBait);
                    // The keep net item goes into slot 5 before the keep net Vector is made,
                    // because its rarity sets the Vector's capacity.
                    equippedItems[5] = FishData.loadFirst(3, 6, 0, true);
                    keepNet = new Vector(equippedItems[5].rarity, 10);
                    loadStep = 2;
                    break;
                case 2:
                    FishingScreen.setLoadPercent(40);
                    tanks = new FishData[10];
                    slotIndexes = new int[5];
                    tankCount = 2;
                    bagIndex = 0;
                    for (int i = 0; i < 5; i++) {
                        slotIndexes[i] = -1;
                    }
                    loadStep = 3;
                    break;
                case 3:
                    FishingScreen.setLoadPercent(60);
                    InputStream stream;
                    (stream = BaseCanvas.canvas.getClass().getResourceAsStream("/quest.dat")).skip(7L);
                    int r = BaseCanvas.readInt(stream);
                    int c = BaseCanvas.readInt(stream);
                    questTable = new int[r][c];
                    for (r = 0; r < questTable.length; r++) {
                        for (c = 0; c < questTable[r].length; c++) {
                            questTable[r][c] = BaseCanvas.readInt(stream);
                        }
                    }
                    stream.close();
                    questProgress = new int[5];
                    questFlags = new int[30];
                    caughtFish = new boolean[39];
                    for (int i = 0; i < questProgress.length; i++) {
                        questProgress[i] = -1;
                    }
                    isPaused = false;
                    isLoading = false;
                    // gameStage 2 makes every later call to runLoadStep do nothing.
                    gameStage = 2;
                    BaseCanvas.loadMax = 8;
                    BaseCanvas.loadPhase = 2;
            }
        }
    }

    /**
     * Drops the spot graphics so they can be collected; setupSpot must run before updateLure or
     * drawLure use them again. effectAnimation is left in place.
     */
    public static void releaseSprites() {
        FishingGame.playerSprite = null;
        FishingGame.playerEffectSprite = null;
        FishingGame.spotFrame = null;
        FishingGame.playerAnimation = null;
        FishingGame.bobberFrames = null;
        FishingGame.lureOffsets = null;
    }

    /**
     * Builds the sprites and random lure motion for a spot; it must run before any cast, update or
     * draw.
     */
    public static void setupSpot(int spot) {
        missCounter = 0;
        isFishing = false;
        cameraScale = 65536 << spot;
        currentSpot = spot;
        playerSprite = new AnimatedSprite("player");
        playerEffectSprite = new AnimatedSprite("player_effect");
        spotFrame = new AnimatedSprite("spot_boat", null, null, 0, 0, spot)
                .frames[spot];
        // Example: a 200 by 120 spot frame gives rangeX 20 and rangeY 12 pixels.
        rangeX = spotFrame.getWidth() / 10;
        rangeY = spotFrame.getHeight() / 10;
        // With frameDelay 100, 1000/100 is 10, so rangeX 20 gives 20000/10/3 = 666 and rangeY 12
        // gives 12000/10/2 = 600. A frameDelay above 1000 makes the divisor 0 and throws
        // ArithmeticException.
        stepX = rangeX * 1000 / (1000 / Config.frameDelay) / 3;
        stepY = rangeY * 1000 / (1000 / Config.frameDelay) / 2;
        // Each direction starts as -1 or 1 at random.
        dirX = BaseCanvas.randomInRange(0, 1) == 0 ? -1 : 1;
        dirY = BaseCanvas.randomInRange(0, 1) == 0 ? -1 : 1;
        lureX = BaseCanvas.randomInRange(-rangeX, rangeX);
        lureY = BaseCanvas.randomInRange(-rangeY, rangeY);
        baseX = BaseCanvas.halfScreenWidth;
        // The player stands below the screen centre by a third of its height on spot 3 and by half
        // otherwise, judged by FishingScreen.spot rather than the spot argument.
        baseY = BaseCanvas.halfScreenHeight
                + (playerSprite.getCurrentHeight() / (FishingScreen.spot == 3 ? 3 : 2));
        playerAnimation = AnimatedSprite.copyWith(playerSprite, 0, 0, 0, 1, 50,
                (byte) 0);
        playerAnimation.setOffset(baseX, baseY);
        playerAnimation.selectSequence(0);
        bobberFrames = new FrameImage[2];
        bobberFrames[0] = playerEffectSprite.frames[0];
        bobberFrames[1] = playerEffectSprite.frames[7];
        effectAnimation = AnimatedSprite.copyWith(playerEffectSprite, 0, 0, 0, 1, 50,
                (byte) 0);
        effectAnimation.resetSequence();
        effectAnimation.setOffset(baseX, baseY);
        // Rod tip offsets per player animation frame, one set per spot
        int[][][] lureSets = new int[5][][];
        lureSets[0] = new int[][] {
                new int[] { -2, -playerSprite.getFrameAnchorY(5) },
                new int[] { -13, -96 },
                new int[] { 14, -89 },
                new int[] { 0, -103 } };
        lureSets[1] = new int[][] {
                new int[] { -2, -playerSprite.getFrameAnchorY(5) },
                new int[] { -13, -96 },
                new int[] { 14, -89 },
                new int[] { 0, -103 } };
        lureSets[2] = new int[][] {
                new int[] { -2, -playerSprite.getFrameAnchorY(5) },
                new int[] { -13, -96 },
                new int[] { 14, -89 },
                new int[] { 0, -103 } };
        lureSets[3] = new int[][] {
                new int[] { -2, -playerSprite.getFrameAnchorY(5) },
                new int[] { -13, -96 },
                new int[] { 14, -89 },
                new int[] { 0, -103 } };
        lureSets[4] = new int[][] {
                new int[] { -2, -playerSprite.getFrameAnchorY(5) },
                new int[] { -13, -96 },
                new int[] { 14, -89 },
                new int[] { 0, -103 } };
        // The set is picked by FishingScreen.spot, so that value must be 0 to 4.
        lureOffsets = lureSets[FishingScreen.spot];
    }

    /**
     * Clears misses and returns the player to sequence 0, leaving the lure motion as it is.
     */
    public static void resetCast() {
        missCounter = 0;
        isFishing = false;
        playerAnimation.restart(1);
        playerAnimation.selectSequence(0);
    }

    /**
     * Restarts both animations: the player switches to sequence 1 and the effect starts from its
     * reset sequence.
     */
    public static void startCast() {
        effectAnimation.restart(1);
        effectAnimation.resetSequence();
        playerAnimation.restart(1);
        playerAnimation.selectSequence(1);
    }

    /**
     * True once the player animation has stopped playing.
     */
    public static boolean isLineIdle() {
        if (playerAnimation.playing) {
            return false;
        }
        return true;
    }

    /**
     * Moves the lure by its step on each call and reverses a direction once the lure reaches
     * either edge of its range; only phases 3 and 5 advance the effect animation.
     */
    public static void updateLure(int phase) {
        lureX += stepX * dirX;
        // The y move happens inside the test, so the new position is checked; the reversal comes
        // after the move, so the lure can pass the edge by up to one step.
        if ((lureY += stepY * dirY) >= rangeY * 1000 || lureY <= rangeY * -1000) {
            dirY = -dirY;
        }
        if (lureX >= rangeX * 1000 || lureX <= rangeX * -1000) {
            dirX = -dirX;
        }
        playerAnimation.update();
        if (phase == 3) {
            effectAnimation.update();
            // When the player animation ends in phase 3, the player moves to sequence 2 and the
            // effect to sequence 1 at offset 0,0. playing is then set false, so isLineIdle reports
            // true and later phase-3 calls take this branch again.
            if (!playerAnimation.playing) {
                playerAnimation.restart(1);
                playerAnimation.selectSequence(2);
                effectAnimation.restart(-1);
                effectAnimation.selectSequence(1);
                effectAnimation.setOffset(0, 0);
                playerAnimation.playing = false;
            }
        } else if (phase == 5) {
            effectAnimation.update();
        }
    }

    /**
     * Paints the line, bobber and effect for the given phase, then always draws the spot frame and
     * player animation last so they sit on top. Lure values become pixels by dividing by 1000.
     */
    public static void drawLure(Graphics g, int phase, int rodTipX, int rodTipY) {
        if (phase == 3) {
            effectAnimation.paintFrame(g, lureX / 1000, lureY / 1000, 0);
            // At player frame index 2, the first bobber frame goes at the player's offset plus the
            // lure. At current frame 5, a white line runs from the rod tip to offset row 0.
            if (playerAnimation.getFrameIndex() == 2) {
                bobberFrames[0].drawAt(g, playerAnimation.offsetX + lureX / 1000,
                        playerAnimation.offsetY + lureY / 1000);
            } else if (playerAnimation.getCurrentFrame() == 5) {
                g.setColor(255, 255, 255);
                bobberFrames[1].drawAnchored(g, rodTipX, rodTipY, 0);
                g.drawLine(rodTipX, rodTipY,
                        baseX + lureOffsets[0][0] + lureX / 1000,
                        baseY + lureOffsets[0][1] + lureY / 1000);
            }
        } else if (phase == 4 || phase == 5) {
            if (phase == 4) {
                bobberFrames[1].drawAnchored(g, rodTipX, rodTipY, 0);
            } else {
                effectAnimation.paintFrame(g, rodTipX, rodTipY, 0);
            }
            g.setColor(lineColor);
            if (missCounter < 10) {
                // The line end uses the offset row for the current frame index, so lureOffsets
                // needs a row for every index the animation reaches.
                g.drawLine(rodTipX, rodTipY,
                        baseX + lureOffsets[playerAnimation.getFrameIndex()][0] + lureX / 1000,
                        baseY + lureOffsets[playerAnimation.getFrameIndex()][1] + lureY / 1000);
            }
        }
        spotFrame.drawAt(g,
                baseX + lureX / 1000,
                baseY + lureY / 1000);
        playerAnimation.paintFrame(g, lureX / 1000, lureY / 1000, 0);
    }

    /**
     * Only fish above the player's level score. Size 2 gives 5000, so two raise a level; sizes 0
     * and 1 give 3334, so three give 10002, which is one level with 2 left over. At most one level
     * is gained per call.
     */
    public static void addLevelProgress(FishData fish) {
        int points = 0;
        if (fish.level > level) {
            if (fish.size == 2) {
                points += 5000;
            } else if (fish.size == 1) {
                points += 3334;
            } else if (fish.size == 0) {
                points += 3334;
            }
        }
        if ((levelProgress += points) >= 10000) {
            levelProgress -= 10000;
            level++;
        }
    }

    public static int getCameraScale() {
        return cameraScale;
    }

    public static void addMoney(int amount) {
        money += amount;
    }

    public static void addXp(int amount) {
        FishingGame.xp += amount;
    }

    public static void addLevel(int amount) {
        level += amount;
    }

    public static void setStamina(int value) {
        stamina = value;
    }

    public static void addStamina(int amount) {
        // Only the upper end is capped, at 100.
        if ((stamina += amount) >= 100) {
            stamina = 100;
        }
    }

    public static int getMoney() {
        return money;
    }

    public static int getXp() {
        return xp;
    }

    public static int getStamina() {
        return stamina;
    }

    /**
     * The base level plus the stat of every equipped slot.
     */
    public static int getLevelTotal() {
        return level + sumEquippedStats();
    }

    public static int sumEquippedStats() {
        int sum = 0;
        for (int i = 0; i < equippedStats.length; i++) {
            sum += equippedStats[i];
        }
        return sum;
    }

    /**
     * Puts an item into slot subtype minus 1 and returns what was there, so the caller can put it
     * back; subtype must be 1 to 6.
     */
    public static FishData equipItem(FishData item) {
        FishData returned = equippedItems[item.subtype - 1];
        if (item.subtype == 5) {
            // When the same kind of bait is already equipped, it only gains the new quantity, and
            // null is returned because no item was displaced.
            if (equippedItems[4] != null) {
                if (equippedItems[4].value == item.value) {
                    returned = null;
                    addBait(item.quantity);
                } else {
                    equippedItems[item.subtype - 1] = item;
                    equippedItems[item.subtype - 1].quantity = item.quantity;
                }
            } else {
                equippedItems[item.subtype - 1] = item;
                equippedItems[item.subtype - 1].quantity = item.quantity;
            }
        } else if (item.subtype == 6) {
            // A new keep net copies every caught item into a Vector sized by its rarity. If that
            // is smaller than the current count, all items are still kept and addToKeepNet refuses
            // more until the count drops.
            equippedItems[5] = item;
            Vector newOverflow = new Vector(item.rarity, 0);
            for (int i = 0; i < keepNet.size(); i++) {
                newOverflow.addElement(keepNet.elementAt(i));
            }
            keepNet = newOverflow;
        } else {
            equippedItems[item.subtype - 1] = item;
        }
        // maxLength 3 sets the slot stat to the item's rarity, 0 clears it, and other values keep
        // the previous stat.
        if (item.maxLength == 3) {
            equippedStats[item.subtype - 1] = item.rarity;
        } else if (item.maxLength == 0) {
            equippedStats[item.subtype - 1] = 0;
        }
        return returned;
    }

    public static FishData[] getEquippedItems() {
        return equippedItems;
    }

    public static Vector getKeepNet() {
        return keepNet;
    }

    public static Vector getBagItems() {
        return bagItems;
    }

    public static FishData getBagItem(int index) {
        return (FishData) bagItems.elementAt(index);
    }

    /**
     * The capacity comes from the rarity of the equipped keep net item.
     */
    public static int getKeepNetSize() {
        return equippedItems[5].rarity;
    }

    /**
     * A negative amount uses bait up; at zero or below, the slot empties. Bait must be equipped,
     * since the slot is read without a null check.
     */
    public static void addBait(int amount) {
        equippedItems[4].quantity += amount;
        if (equippedItems[4].quantity <= 0) {
            equippedItems[4] = null;
        }
    }

    /**
     * 0 when no bait is equipped or its quantity is used up; otherwise the bait's durability.
     */
    public static int getBaitDurability() {
        if (equippedItems[4] == null) {
            return 0;
        }
        int durability = equippedItems[4].durability;
        if (equippedItems[4].quantity <= 0) {
            durability = 0;
        }
        return durability;
    }

    /**
     * Bait must be equipped, since the slot is read without a null check.
     */
    public static int getBaitType() {
        return equippedItems[4].value;
    }

    /**
     * Adds only while fewer items than the net's capacity are held; false means the net is full.
     */
    public static boolean addToKeepNet(FishData item) {
        if (keepNet.size() < equippedItems[5].rarity) {
            keepNet.addElement(item);
            return true;
        }
        return false;
    }

    /**
     * Subtypes 5 and 9 stack: even a full bag of 18 takes one that matches an existing stack by
     * subtype and value. Its quantity merges into that stack, so the passed object itself is not
     * stored. Any other item needs a free slot.
     */
    public static boolean addToBag(FishData item) {
        if (bagItems.size() >= 18
                && item.subtype != 9
                && item.subtype != 5) {
            return false;
        }
        // Stackable items merge into an existing stack of the same kind
        if (item.subtype == 5
                || item.subtype == 9) {
            for (int i = 0; i < bagItems.size(); i++) {
                FishData data = (FishData) bagItems.elementAt(i);
                if (item.subtype == data.subtype && item.value == data.value) {
                    data.quantity += item.quantity;
                    return true;
                }
            }
        }
        // A stackable item with no matching stack still needs a free slot.
        if (bagItems.size() >= 18) {
            return false;
        }
        bagItems.addElement(item);
        return true;
    }

    public static void removeFromBag(FishData item) {
        bagItems.removeElement(item);
    }
}
