/*
 * The game's main scene. state 0 runs FishingGame's load steps behind a progress bar, 1 is the
 * village with its main menu, 2 is fishing at a spot, and 3 is set by Menu's # key while help is
 * read in the village. Every Menu reports to handleEvent, which opens the screen behind each main
 * menu entry: tackle, keep net, fish shop, tackle shop, aquarium, collection, settings, help, save
 * and exit. Fishing runs its own phases in update: 2 aim, 3 throw, 4 wait for a bite, 5 bite.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FishingScreen extends BaseCanvas {
    public static boolean assetsLoaded;
    /**
     * Set by the main menu's exit entry; while it stays true, update leaves the scene alone, and
     * once it is false again update puts the main menu back.
     */
    public static boolean exitShown;
    /**
     * Set while a catch message shows; when it times out Menu calls showPrompt.
     */
    public static boolean promptPending;
    public static boolean soundBlocked;
    /**
     * 3 while a fish bites: Config then draws the /zhi.png mark.
     */
    public static int biteMark;
    /**
     * Index into SPOT_NAMES of the spot being fished; bite turns it into the mask 1 << spot, so
     * spot 2 filters with mask 4.
     */
    public static int spot;
    public static int rodLayout;
    /**
     * Progress shown in state 0, from 0 to 100; render scales it to a bar 160 pixels wide.
     */
    private static int loadPercent;
    /**
     * The order is fixed by openMainItem, which switches on the index: entry 0 fishes and entry 10
     * exits.
     */
    private static final String[] MAIN_ITEMS = { "钓鱼", "钓具", "鱼篓", "鱼店", "渔具店", "水族馆", "图鉴", "设置", "帮助", "保存", "退出" };
    /**
     * Choosing entry i in the list built from these names reaches startFishing(i) through the kind
     * 1 branch of handleEvent.
     */
    private static final String[] SPOT_NAMES = { "码头", "河口", "湖心", "外海", "冰湖" };
    /**
     * handleEvent reads indices 0, 1 and 2 of the pause list as resume, help and leave.
     */
    private static final String[] SOFT_ITEMS = { "继续", "帮助", "离开" };
    private static final String[] SHOP_NAMES = { "鱼竿", "渔轮", "浮漂", "鱼线", "鱼饵", "鱼篓", "食物" };
    /**
     * Parallel to SHOP_NAMES: tab i of the tackle shop lists shop items of SHOP_SUBTYPES[i], so
     * the food tab at index 6 shows subtype 9.
     */
    private static final int[] SHOP_SUBTYPES = { 1, 2, 3, 4, 5, 6, 9 };
    /**
     * showHelp titles page i as i + 1 of the array's length, and closeHelp opens a next page only
     * while its index is below that length.
     */
    private static final String[] HELP_PAGES = {
            "方向键上下选择，确定键或左软键确认，右软键返回。钓具中把背包里的鱼竿、渔轮、浮漂、鱼线和鱼饵装备好才能钓鱼。",
            "选择钓点后按确定键抛竿，每次抛竿消耗体力和一个鱼饵。浮漂下沉、右上角出现标记时立刻按确定键，慢了鱼就会跑掉。",
            "钓到的鱼放进鱼篓，可以在鱼店卖钱，观赏鱼可以放进水族馆。渔具店出售钓具、鱼饵和食物，食物可以恢复体力。" };
    /**
     * cast refuses below this much stamina and takes it on success, so with 12 stamina two casts
     * succeed and the third is refused at 2.
     */
    private static final int CAST_STAMINA = 5;
    /**
     * Built anew on each left soft key press while fishing; handleEvent knows its events by
     * identity.
     */
    public Menu softKeyMenu;
    /**
     * Built anew by showPrompt after every catch; handleEvent knows its answers by identity.
     */
    public Menu alertMenu;
    public Menu yesNoMenu;
    public FrameImage cursorBox;
    /**
     * Also serves as the loading bar image; in state 0 render falls back to a filled rectangle
     * while it is null.
     */
    public FrameImage staminaBar;
    public AnimatedSprite portrait;
    /**
     * True between startFishing and leaveFishing; closeHelp uses it to choose between
     * FishingGame.nextPage and the village page chain.
     */
    public boolean inGame;
    /**
     * Page last opened by showHelp.
     */
    public int currentPage;
    /**
     * Read by closeHelp in state 3 as the page just read, so the next one shown is returnPage + 1.
     */
    public int returnPage;
    public int state;
    /**
     * Set by onEnter, so the village backdrop is painted once after this screen returns and not
     * over the menus every frame.
     */
    private boolean redraw;
    /**
     * Fishing phase from 2 to 5; FishingGame gets it each frame for lure updates and drawing.
     */
    private int phase;
    /**
     * Screen point of the lure, fixed by cast from FishingGame's coordinates, which are kept in
     * thousandths.
     */
    private int castX;
    private int castY;
    /**
     * Fish chosen by bite; catchFish loads a fish of its category and value to keep.
     */
    private FishData hooked;
    /**
     * Rebuilt by startVillage; village screens take it as parent so backing out lands on it.
     */
    private Menu mainMenu;
    /**
     * The tackle container from openTackle, parent of useBagItem's refusal message.
     */
    private Menu tackleBox;
    /**
     * Kept across sales, so fillFishShop and sellFish refresh the same menu.
     */
    private Menu fishShop;
    private Menu shopBox;
    private Menu shopStrip;
    private Menu shopInfo;
    /**
     * Tab index into SHOP_NAMES and SHOP_SUBTYPES; buyItem reopens this tab.
     */
    private int shopCategory;
    private Menu aquariumBox;
    private Menu tankStrip;
    private Menu netStrip;
    /**
     * Scene that closeHelp returns to; only a non-null from in showHelp replaces it, so later
     * pages keep the first caller.
     */
    private BaseCanvas helpReturn;
    /**
     * Built once on first use and indexed [fish][size][0]: category 1 fish sit at their value,
     * category 2 fish at 29 plus their value, the same layout caughtFish uses.
     */
    private int[][][] prices;

    /**
     * Makes itself Menu's screen before any menu is built, and loads the tooltip frame that all
     * menus share.
     */
    public FishingScreen() {
        Menu.screen = this;
        Menu.tooltipImage = new FrameImage("menu_tooltip");
    }

    /**
     * Called while loading; render reads the value in state 0.
     */
    public static void setLoadPercent(final int percent) {
        FishingScreen.loadPercent = percent;
    }

    /**
     * Draws the text four times in outlineColor, shifted one pixel left, right, up and down, then
     * once on top in color, which stays the current color afterwards. Null text draws nothing.
     */
    public static void drawOutlinedString(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int outlineColor) {
        if (s == null) {
            return;
        }
        graphics.setColor(outlineColor);
        graphics.drawString(s, x - 1, y, anchor);
        graphics.drawString(s, x + 1, y, anchor);
        graphics.drawString(s, x, y - 1, anchor);
        graphics.drawString(s, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(s, x, y, anchor);
    }

    // The tooltip lines of entry index: its name and, for bait and food, the count left
    public static void setTooltip(final Menu menu, final Vector entries, final int index) {
        // Cleared first, so an index out of range or an empty slot shows no tooltip at all.
        menu.items = null;
        if (index >= 0 && index < entries.size() && entries.elementAt(index) != null) {
            final FishData item = (FishData) entries.elementAt(index);
            String second = null;
            // Every other item keeps a null second line, leaving just the name.
            if (item.subtype == 5 || item.subtype == 9) {
                second = "数量 " + item.quantity;
            }
            menu.items = new String[] { item.displayName, second };
        }
    }

    /**
     * Marks the village backdrop for one repaint.
     */
    public void onEnter() {
        this.redraw = true;
    }

    /**
     * Runs every frame: state 0 runs one load step per call until FishingGame leaves stage 1, then
     * reads the save and starts the village; state 2 steps the fishing.
     */
    public void update() {
        if (this.state == 0) {
            try {
                // While gameStage is 1, each frame does just one load step and returns, so the
                // progress bar is painted between steps.
                if (FishingGame.gameStage == 1) {
                    FishingGame.runLoadStep();
                    return;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            // loadGame runs first, so the village starts with the saved money, tackle and options
            // in place.
            this.loadGame();
            this.startVillage();
        } else if (this.state == 2) {
            this.updateFishing();
        } else if (!FishingScreen.exitShown) {
            // Back from Config's exit flow: show the main menu again
            BaseCanvas.setScene(this.mainMenu);
        }
    }

    public void render(final Graphics graphics) {
        final int width = BaseCanvas.screenWidth;
        final int height = BaseCanvas.screenHeight;
        if (this.state == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(16777215);
            // The bar's fill is a clip of width 160 * percent / 100, rounded down: 25 percent
            // reveals 40 of the 160 pixels.
            graphics.drawString("载入中 " + FishingScreen.loadPercent + "%", width >> 1, (height >> 1) - 24, 17);
            graphics.drawRect(39, (height >> 1) - 1, 161, 11);
            graphics.setClip(40, height >> 1, 160 * FishingScreen.loadPercent / 100, 10);
            if (this.staminaBar != null) {
                this.staminaBar.drawAt(graphics, 40, height >> 1);
            } else {
                graphics.fillRect(40, height >> 1, 160, 10);
            }
            // The clip is restored to the whole screen, or the next drawing would stay cut to the
            // bar.
            graphics.setClip(0, 0, width, height);
        } else if (this.state == 2) {
            graphics.setColor(2121920);
            graphics.fillRect(0, 0, width, height);
            FishingGame.drawLure(graphics, this.phase, this.castX, this.castY);
            this.portrait.paint(graphics, 0, height - this.portrait.getCurrentHeight());
            // The stamina bar is clipped to stamina percent of its width: 60 stamina shows 60
            // percent of the image.
            graphics.setClip(4, 4, this.staminaBar.getWidth() * FishingGame.getStamina() / 100, this.staminaBar.getHeight());
            this.staminaBar.drawAt(graphics, 4, 4);
            graphics.setClip(0, 0, width, height);
            Config.drawNumber(graphics, width - 4, 12, FishingGame.getMoney(), 1, 8);
            Menu.setSoftKeys("菜单", "");
            Menu.drawSoftKeys(graphics);
        } else if (this.redraw) {
            this.redraw = false;
            graphics.setColor(3832504);
            graphics.fillRect(0, 0, width, height);
            FishingScreen.drawOutlinedString(graphics, "渔村", width >> 1, 4, 17, 16777215, 0);
        }
    }

    /**
     * mainMenu and softKeyMenu are kind 1 lists too, so the identity tests must come before the
     * menu.kind == 1 test, which otherwise marks the spot list. Type 0 means confirm in each
     * branch that acts on it.
     */
    public void handleEvent(final Menu menu, final int index, final String text, final int type) {
        if (menu == this.mainMenu) {
            if (type == 0) {
                this.openMainItem(index);
            }
        } else if (menu == this.softKeyMenu) {
            // Resume: making this screen the scene again returns to fishing in the phase it was
            // left in.
            if (type == 0 && index == 0) {
                BaseCanvas.setScene(this);
            } else if (type == 0 && index == 1) {
                this.showHelp(0, this.softKeyMenu);
            } else if (type == 0 && index == 2) {
                this.leaveFishing();
            }
        } else if (menu == this.yesNoMenu) {
            // Type 3 resets the cast and goes back to aiming with the fishing music; type 2 goes
            // back to the village.
            if (type == 3) {
                FishingGame.resetCast();
                this.phase = 2;
                Config.playMusic(3, true);
                BaseCanvas.setScene(this);
            } else if (type == 2) {
                this.leaveFishing();
            }
        } else if (menu.kind == 1) {
            if (type == 0) {
                this.startFishing(index);
            }
        } else if (menu.kind == 6) {
            if (type == 1) {
                // Settings closed: sound off stops the music, sound on plays the village again
                if (Config.options[0] == 0) {
                    Config.resetMusic();
                } else {
                    Config.playMusic(6, true);
                }
            }
        } else if (menu.kind == 2) {
            if (type == 1) {
                this.closeHelp();
            }
        } else if (menu.kind == 21 || menu.kind == 23) {
            // On the equipped strip (kind 21) or the bag (kind 23), any event except confirm, such
            // as moving the cursor, refreshes the tooltip; confirm acts only in the bag.
            if (type != 0) {
                FishingScreen.setTooltip(menu, menu.entries, index);
            } else if (menu.kind == 23) {
                this.useBagItem(index);
            }
        } else if (menu.kind == 26) {
            // Confirm opens a kind 27 detail for the selected fish and size row, with the shop as
            // parent; any other event refills the shop at its new page and row.
            if (type == 0) {
                final Menu detail = new Menu(27, 0);
                detail.setDetail((FishData) menu.entries.elementAt(menu.selected), menu.rowIndex, menu);
                detail.setPosition(BaseCanvas.halfScreenWidth, BaseCanvas.halfScreenHeight, 3);
                BaseCanvas.setScene(detail);
            } else {
                this.fillFishShop(menu.selected, menu.rowIndex);
            }
        } else if (menu.kind == 27) {
            if (type == 0) {
                // The detail's index is the number of fish to sell.
                this.sellFish(menu.selectedEntry, menu.rowIndex, index);
            }
        } else if (menu.kind == 4) {
            // The tab strip: any event rebuilds the tackle shop on tab index, with the cursor at
            // 0.
            this.openTackleShop(index, 0);
        } else if (menu == this.shopStrip) {
            if (type == 0) {
                this.buyItem(index);
            } else {
                // Events other than confirm update the info line to the name and price of the
                // entry at index.
                this.shopInfo.setText(null, this.itemLine(index), BaseCanvas.screenWidth, -1);
                this.shopInfo.onEnter();
            }
        } else if (menu == this.tankStrip || menu == this.netStrip) {
            if (type == 0 && index >= 0 && index < menu.entries.size()) {
                this.useAquarium(menu, (FishData) menu.entries.elementAt(index));
            }
        } else if (menu.kind == 28) {
            // Type 3 moves the collection to entry index and rebuilds its view.
            if (type == 3) {
                menu.setCollection(FishingGame.caughtFish, index, BaseCanvas.screenHeight);
                menu.onEnter();
            }
        } else if (menu.kind == 3 && type == 1 && FishingScreen.promptPending) {
            this.showPrompt();
        }
    }

    // The continue prompt after a catch: 1 fishes again, 2 leaves for the village
    public void showPrompt() {
        // Cleared first, so the next message to close does not open a second prompt.
        FishingScreen.promptPending = false;
        this.yesNoMenu = new Menu(5, 0);
        this.yesNoMenu.setText(null, "继续钓鱼吗？\n1 继续  2 离开", 200, -1);
        this.yesNoMenu.setPosition(BaseCanvas.halfScreenWidth, BaseCanvas.halfScreenHeight, 3);
        this.yesNoMenu.setParent(this);
        BaseCanvas.setScene(this.yesNoMenu);
    }

    private void openMainItem(final int index) {
        switch (index) {
            case 0: {
                final FishData[] equipped = FishingGame.getEquippedItems();
                // The check covers equipment slots 0 to 3 and the bait's durability; the message
                // is shown instead of the spot list while any of them is missing.
                if (equipped[0] == null || equipped[1] == null || equipped[2] == null || equipped[3] == null || FishingGame.getBaitDurability() <= 0) {
                    this.showMessage("请先装备鱼竿、渔轮、浮漂、鱼线和鱼饵", this.mainMenu);
                } else {
                    BaseCanvas.setScene(this.listMenu(FishingScreen.SPOT_NAMES, this.mainMenu));
                }
                break;
            }
            case 1:
                this.openTackle(1, 0);
                break;
            case 2: {
                final Menu keepNet = new Menu(24, 0);
                keepNet.setFishList(FishingGame.getKeepNet(), FishingGame.getKeepNetSize(), BaseCanvas.screenHeight);
                keepNet.setParent(this.mainMenu);
                BaseCanvas.setScene(keepNet);
                break;
            }
            case 3:
                // Each shop has its own track: 2 for the fish shop, 1 for tackle and 8 for the
                // aquarium.
                this.playShopMusic(2);
                this.fishShop = new Menu(26, 0);
                this.fishShop.setFlag(0, true);
                this.fishShop.setParent(this.mainMenu);
                // fishShop must be assigned before this call, since fillFishShop writes into that
                // field.
                this.fillFishShop(0, 0);
                BaseCanvas.setScene(this.fishShop);
                break;
            case 4:
                this.playShopMusic(1);
                this.openTackleShop(0, 0);
                break;
            case 5:
                this.playShopMusic(8);
                this.openAquarium(1);
                break;
            case 6: {
                final Menu collection = new Menu(28, 0);
                collection.setCollection(FishingGame.caughtFish, 0, BaseCanvas.screenHeight);
                collection.setParent(this.mainMenu);
                BaseCanvas.setScene(collection);
                break;
            }
            case 7: {
                final Menu settings = new Menu(6, 0);
                settings.setCounts(200, this.mainMenu);
                settings.setPosition(BaseCanvas.halfScreenWidth, BaseCanvas.halfScreenHeight, 3);
                BaseCanvas.setScene(settings);
                break;
            }
            case 8:
                this.showHelp(0, this.mainMenu);
                break;
            case 9:
                // The save runs first, and its result picks the message.
                this.showMessage(this.saveGame() ? "游戏已保存" : "保存失败", this.mainMenu);
                break;
            case 10:
                // Config draws and handles the exit flow; update shows the menu again after it
                FishingScreen.exitShown = true;
                BaseCanvas.setScene(this);
                break;
        }
    }

    /**
     * Used after loading and after leaving fishing; both times it builds a new main menu.
     */
    private void startVillage() {
        this.state = 1;
        this.inGame = false;
        Config.playMusic(6, true);
        this.mainMenu = this.listMenu(FishingScreen.MAIN_ITEMS, null);
        BaseCanvas.setScene(this.mainMenu);
    }

    /**
     * A centred kind 1 list 120 wide; handleEvent tells such lists apart by identity or, for the
     * spot list, by kind.
     */
    private Menu listMenu(final String[] items, final BaseCanvas parent) {
        final Menu menu = new Menu(1, 0);
        menu.setMenuItems(items, BaseCanvas.halfScreenWidth, BaseCanvas.halfScreenHeight, 120, -1, 3, 0);
        menu.setParent(parent);
        return menu;
    }

    /**
     * A kind 3 message with a timeout of 2000; parent is where closing it leads, and if
     * promptPending is set the close also triggers showPrompt.
     */
    private void showMessage(final String text, final BaseCanvas parent) {
        final Menu message = new Menu(3, 0);
        message.setText(null, text, 200, 80);
        message.setPosition(BaseCanvas.halfScreenWidth, BaseCanvas.halfScreenHeight, 3);
        message.timeout = 2000;
        message.setParent(parent);
        BaseCanvas.setScene(message);
    }

    private void playShopMusic(final int track) {
        // Queues track 6, the village tune that startVillage plays, as Config's pending track.
        Config.playMusic(track, true);
        Config.pendingTrack = 6;
    }

    /**
     * Stacks children from the top, each at the sum of the heights above it, so heights 40 and 60
     * put the third child at y 100. focus picks the child that takes input first; the box is shown
     * at once with the main menu as parent.
     */
    private Menu container(final Menu[] children, final int focus) {
        final Menu box = new Menu(0, 15);
        int y = 0;
        for (int i = 0; i < children.length; i++) {
            box.addChild(children[i], 0, y, 0);
            y += children[i].height;
        }
        box.focusIndex = focus;
        box.fixedLayout = false;
        box.setParent(this.mainMenu);
        BaseCanvas.setScene(box);
        return box;
    }

    /**
     * Built anew for each screen, so it shows the balance at that moment.
     */
    private Menu moneyLine() {
        final Menu money = new Menu(22, 0);
        money.setNumber(FishingGame.getMoney(), null, BaseCanvas.screenWidth, 30);
        return money;
    }

    /**
     * Enters state 2 in the aiming phase with no bite mark and the fishing music.
     */
    private void startFishing(final int spot) {
        FishingScreen.spot = spot;
        FishingGame.setupSpot(spot);
        this.inGame = true;
        this.state = 2;
        this.phase = 2;
        FishingScreen.biteMark = 0;
        Config.playMusic(3, true);
        BaseCanvas.setScene(this);
    }

    private void leaveFishing() {
        // Fishing sprites are released before startVillage sets state 1 and the village music.
        FishingGame.releaseSprites();
        FishingScreen.biteMark = 0;
        this.startVillage();
    }

    private void updateFishing() {
        // The left soft key, which is how the tests open the pause list, comes before any phase:
        // it opens the pause list and skips this frame's fishing step.
        if (Config.consumeKey(-6)) {
            this.softKeyMenu = this.listMenu(FishingScreen.SOFT_ITEMS, this);
            BaseCanvas.setScene(this.softKeyMenu);
            return;
        }
        // The lure is updated in every phase, before the phase checks.
        FishingGame.updateLure(this.phase);
        if (this.phase == 2) {
            if (Config.consumeAction(16)) {
                this.cast();
            }
        } else if (this.phase == 3) {
            // Once the line is idle the wait begins, with a random countdown between 15 and 45
            // updates.
            if (FishingGame.isLineIdle()) {
                this.phase = 4;
                FishingGame.fishCountdown = BaseCanvas.randomInRange(15, 45);
            }
        } else if (this.phase == 4) {
            // Presses during the wait are consumed and dropped, so an early press cannot count as
            // a strike once the bite comes.
            Config.consumeAction(16);
            if (--FishingGame.fishCountdown <= 0) {
                this.bite();
            }
        } else if (this.phase == 5) {
            // A press before fishTimer runs out catches the fish; bite sets the timer to 15, so
            // the player gets 15 updates to react.
            if (Config.consumeAction(16)) {
                this.catchFish();
            } else if (--FishingGame.fishTimer <= 0) {
                // Timeout: the mark is cleared, the miss is counted, and aiming starts again at
                // the same spot.
                FishingScreen.biteMark = 0;
                FishingGame.missCounter++;
                Config.playEffect(5);
                this.showMessage("鱼跑掉了", this);
                FishingGame.resetCast();
                this.phase = 2;
            }
        }
    }

    private void cast() {
        // Bait is checked before stamina, so with no bait and low stamina the bait message shows.
        // Neither refusal takes anything.
        if (FishingGame.getBaitDurability() <= 0) {
            this.showMessage("鱼饵用完了", this);
            return;
        }
        if (FishingGame.getStamina() < FishingScreen.CAST_STAMINA) {
            this.showMessage("体力不足", this);
            return;
        }
        FishingGame.setStamina(FishingGame.getStamina() - FishingScreen.CAST_STAMINA);
        FishingGame.addBait(-1);
        FishingGame.startCast();
        // lureX of 25000 adds 25 pixels to baseX; castY sits 100 pixels above the lure's point.
        this.castX = FishingGame.baseX + FishingGame.lureX / 1000;
        this.castY = FishingGame.baseY + FishingGame.lureY / 1000 - 100;
        this.phase = 3;
    }

    // A fish of this spot whose level the player's level and tackle reach takes the bait
    private void bite() {
        // Loads every fish whose spot mask has bit 1 << spot set.
        final FishData[] spotFish = FishData.loadFiltered(0, 0, -1, 1 << FishingScreen.spot, false);
        final Vector fish = new Vector();
        for (int i = 0; i < spotFish.length; i++) {
            // Only fish at or below getLevelTotal qualify, and each of them is equally likely to
            // be picked.
            if (spotFish[i].level <= FishingGame.getLevelTotal()) {
                fish.addElement(spotFish[i]);
            }
        }
        this.hooked = (FishData) fish.elementAt(BaseCanvas.randomInt(fish.size()));
        FishingScreen.biteMark = 3;
        FishingGame.fishTimer = 15;
        this.phase = 5;
        Config.playEffect(4);
    }

    private void catchFish() {
        final FishData fish = FishData.loadFirst(this.hooked.category, 0, this.hooked.value, true);
        String text = "钓到了" + fish.displayName;
        // Category 1 fish get a random size from 0 to 2 and a length drawn from that size's range
        // in lengths.
        if (fish.category == 1) {
            fish.size = BaseCanvas.randomInt(3);
            fish.length = BaseCanvas.randomInRange(fish.lengths[fish.size][0], fish.lengths[fish.size][1] + 1);
            FishingGame.caughtFish[fish.value] = true;
            // length is in hundredths of a centimetre, each decimal digit printed on its own: 1234
            // shows as 12.34cm and 1205 as 12.05cm. The size text is text 148 plus the size.
            text += "\n(" + BaseCanvas.getText(148 + fish.size) + ") " + fish.length / 100 + "." + fish.length / 10 % 10 + fish.length % 10 + "cm";
        } else {
            // Other fish are marked from index 29, the same offset that prices uses.
            FishingGame.caughtFish[29 + fish.value] = true;
        }
        FishingGame.addLevelProgress(fish);
        // A full net still counts the catch for level and collection; the fish just is not kept.
        if (!FishingGame.addToKeepNet(fish)) {
            text += "\n鱼篓已满，放生了";
        }
        FishingScreen.biteMark = 0;
        // Size 2 plays track 13 and other sizes track 12, once and not looped.
        Config.playMusic(fish.size == 2 ? 13 : 12, false);
        // Set so that closing this message opens the continue prompt through handleEvent.
        FishingScreen.promptPending = true;
        this.showMessage(text, this);
    }

    /**
     * Rebuilds the tackle screen from the equipped strip, the bag with the tooltip of selected,
     * and the money line; focus 1 puts input on the bag.
     */
    private void openTackle(final int focus, final int selected) {
        final Menu rod = new Menu(21, 0);
        rod.setEntriesWithSelection(FishingGame.getEquippedItems(), 0);
        rod.setFlag(0, true);
        final Menu bag = new Menu(23, 12);
        bag.setInventory(FishingGame.getBagItems());
        bag.setFlag(0, true);
        bag.selected = selected;
        FishingScreen.setTooltip(bag, bag.entries, selected);
        this.tackleBox = this.container(new Menu[] { rod, bag, this.moneyLine() }, focus);
    }

    private void useBagItem(final int index) {
        // An index past the bag's items, an empty slot, does nothing.
        if (index >= FishingGame.getBagItems().size()) {
            return;
        }
        final FishData item = FishingGame.getBagItem(index);
        // Subtypes 1 to 6 are equipment; the item leaves the bag before equipping, so a full bag
        // still has room for the piece it replaces.
        if (item.subtype >= 1 && item.subtype <= 6) {
            FishingGame.removeFromBag(item);
            final FishData old = FishingGame.equipItem(item);
            if (old != null) {
                FishingGame.addToBag(old);
            }
        } else if (item.subtype == 9) {
            // Food adds its rarity value to stamina and uses one of its quantity, leaving the bag
            // at zero.
            FishingGame.addStamina(item.rarity);
            if (--item.quantity <= 0) {
                FishingGame.removeFromBag(item);
            }
        } else {
            this.showMessage("这个物品不能使用", this.tackleBox);
            return;
        }
        // Reopened at the same index, so the cursor stays where it was.
        this.openTackle(1, index);
    }

    /**
     * Each size's price is basePrice times size + 1, so a fish with basePrice 30 sells for 30, 60
     * and 90 at sizes 0, 1 and 2.
     */
    private void fillFishShop(final int page, final int row) {
        if (this.prices == null) {
            this.prices = new int[39][3][1];
            final FishData[] fish = FishData.loadFiltered(1, 0, -1, -1, false);
            final FishData[] aquariumFish = FishData.loadFiltered(2, 0, -1, -1, false);
            for (int size = 0; size < 3; size++) {
                for (int i = 0; i < fish.length; i++) {
                    this.prices[fish[i].value][size][0] = fish[i].basePrice * (size + 1);
                }
                for (int i = 0; i < aquariumFish.length; i++) {
                    this.prices[29 + aquariumFish[i].value][size][0] = aquariumFish[i].basePrice * (size + 1);
                }
            }
        }
        this.fishShop.setFishShop(this.prices, 0, 0, FishingGame.getKeepNet(), BaseCanvas.screenHeight, page, row);
    }

    // Sells count fish of the entry's kind and of size row from the keep net
    private void sellFish(final FishData entry, final int row, int count) {
        final Vector net = FishingGame.getKeepNet();
        // Walks backwards, so removing an element does not shift those still to be checked. It
        // stops after count sales or at the end of the net, so asking for more than there are
        // sells what there is.
        for (int i = net.size() - 1; i >= 0 && count > 0; i--) {
            final FishData fish = (FishData) net.elementAt(i);
            if (fish.category == entry.category && fish.value == entry.value && fish.size == row) {
                net.removeElementAt(i);
                // Each fish sold pays the entry's price for that size row.
                FishingGame.addMoney(entry.sizePrices[row]);
                count--;
            }
        }
        // The shop is refilled on the same page and row, so the counts show the sale.
        this.fillFishShop(this.fishShop.selected, row);
        BaseCanvas.setScene(this.fishShop);
    }

    private void openTackleShop(final int category, final int selected) {
        this.shopCategory = category;
        final Menu list = new Menu(4, 0);
        list.setListItems(FishingScreen.SHOP_NAMES, BaseCanvas.screenWidth, 0, category, true);
        this.shopStrip = new Menu(25, 0);
        // The strip lists shop items (category 3) of the tab's subtype.
        this.shopStrip.setCatchList(FishData.loadFiltered(3, FishingScreen.SHOP_SUBTYPES[category], -1, -1, true));
        this.shopStrip.selected = selected;
        this.shopInfo = new Menu(3, 0);
        this.shopInfo.setText(null, this.itemLine(selected), BaseCanvas.screenWidth, -1);
        // Focus 1 puts input on the item strip, not on the tabs.
        this.shopBox = this.container(new Menu[] { list, this.shopStrip, this.moneyLine(), this.shopInfo }, 1);
    }

    private String itemLine(final int index) {
        // An index outside the strip, for instance in an empty tab, gives the line "-".
        if (index < 0 || index >= this.shopStrip.entries.size()) {
            return "-";
        }
        final FishData item = (FishData) this.shopStrip.entries.elementAt(index);
        return item.displayName + "  价格 " + item.price;
    }

    private void buyItem(final int index) {
        if (index < 0 || index >= this.shopStrip.entries.size()) {
            return;
        }
        final FishData item = (FishData) this.shopStrip.entries.elementAt(index);
        if (FishingGame.getMoney() < item.price) {
            this.showMessage("金钱不足", this.shopBox);
            return;
        }
        // The bag gets its own fish loaded from the shop item's subtype and value; bait and food
        // come with packSize as their quantity.
        final FishData copy = FishData.loadFirst(3, item.subtype, item.value, true);
        if (copy.subtype == 5 || copy.subtype == 9) {
            copy.quantity = copy.packSize;
        }
        if (!FishingGame.addToBag(copy)) {
            this.showMessage("背包已满", this.shopBox);
            return;
        }
        // Money is taken only after the bag accepts the item, so a full bag costs nothing.
        FishingGame.addMoney(-item.price);
        // Rebuilt to show the new balance, with the cursor on the same item.
        this.openTackleShop(this.shopCategory, index);
    }

    private void openAquarium(final int focus) {
        this.tankStrip = new Menu(25, 0);
        this.tankStrip.setCatchList(FishingGame.tanks);
        final Vector net = FishingGame.getKeepNet();
        final Vector aquariumFish = new Vector();
        // Only category 2 fish from the keep net are offered for the tanks.
        for (int i = 0; i < net.size(); i++) {
            if (((FishData) net.elementAt(i)).category == 2) {
                aquariumFish.addElement(net.elementAt(i));
            }
        }
        // Padded to at least 5 slots, with copyInto leaving the rest null: 2 fish give 5 slots
        // with 3 empty.
        final FishData[] fish = new FishData[Math.max(5, aquariumFish.size())];
        aquariumFish.copyInto(fish);
        this.netStrip = new Menu(25, 0);
        this.netStrip.setCatchList(fish);
        // Tank strip is child 0 and net strip child 1; focus picks which one starts active.
        this.aquariumBox = this.container(new Menu[] { this.tankStrip, this.netStrip }, focus);
    }

    private void useAquarium(final Menu strip, final FishData fish) {
        String text;
        if (strip == this.tankStrip) {
            FishingGame.takeFromTank(fish);
            text = "放生了" + fish.displayName;
        } else {
            // Result 1 means placed, -1 that a fish of this kind is already there, and anything
            // else that the tanks are full.
            final int result = FishingGame.putInTank(fish);
            if (result == 1) {
                text = fish.displayName + "放进了水族馆";
            } else if (result == -1) {
                text = "水族馆里已经有" + fish.displayName;
            } else {
                text = "水族馆已满";
            }
        }
        // Rebuilt before the message, so both strips show the change and the message returns to
        // the new box, with focus on the strip that was used.
        this.openAquarium(strip == this.tankStrip ? 0 : 1);
        this.showMessage(text, this.aquariumBox);
    }

    private void showHelp(final int page, final BaseCanvas from) {
        // A null from keeps the earlier return scene, as page turns from closeHelp do.
        if (from != null) {
            this.helpReturn = from;
        }
        this.currentPage = page;
        final Menu help = new Menu(2, 0);
        help.setTextWithImage("帮助 " + (page + 1) + "/" + FishingScreen.HELP_PAGES.length, FishingScreen.HELP_PAGES[page], 220, 240, null);
        help.setPosition(BaseCanvas.halfScreenWidth, BaseCanvas.halfScreenHeight, 3);
        help.closable = true;
        help.setFlag(0, true);
        BaseCanvas.setScene(help);
    }

    // A closed page: Menu's # branch asks for the next one, anything else returns
    private void closeHelp() {
        int next = -1;
        // While fishing the next page comes from FishingGame.nextPage, cleared once read; in the
        // village state 3 marks a request, and returnPage + 1 is the page, so returnPage 0 opens
        // page 1. That branch also puts state back to 1.
        if (this.inGame && FishingGame.nextPage > 0) {
            next = FishingGame.nextPage;
            FishingGame.nextPage = 0;
        } else if (!this.inGame && this.state == 3) {
            next = this.returnPage + 1;
            this.state = 1;
        }
        // Only pages 1 and 2 can follow; -1, when no page was asked for, or an index past the last
        // page returns to helpReturn.
        if (next > 0 && next < FishingScreen.HELP_PAGES.length) {
            this.showHelp(next, null);
        } else {
            BaseCanvas.setScene(this.helpReturn);
        }
    }

    private boolean saveGame() {
        // Options, money, xp, level, progress, stamina and caught flags come first, then equipped
        // items, bag, net and tanks as item lists. loadGame reads in exactly this order, so a
        // change here must be made there too.
        final SaveFile save = new SaveFile();
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < Config.options.length; i++) {
                out.writeInt(Config.options[i]);
            }
            out.writeInt(FishingGame.money);
            out.writeInt(FishingGame.xp);
            out.writeInt(FishingGame.level);
            out.writeInt(FishingGame.levelProgress);
            out.writeInt(FishingGame.getStamina());
            for (int i = 0; i < FishingGame.caughtFish.length; i++) {
                out.writeBoolean(FishingGame.caughtFish[i]);
            }
            final FishData[] bag = new FishData[FishingGame.bagItems.size()];
            FishingGame.bagItems.copyInto(bag);
            final FishData[] net = new FishData[FishingGame.keepNet.size()];
            FishingGame.keepNet.copyInto(net);
            FishingScreen.writeItems(out, FishingGame.equippedItems);
            FishingScreen.writeItems(out, bag);
            FishingScreen.writeItems(out, net);
            FishingScreen.writeItems(out, FishingGame.tanks);
            // Writes only if the store opens; the result is close's, and false if opening fails or
            // a write throws.
            if (save.open("fefish", true)) {
                save.write(bytes.toByteArray());
                return save.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Each list is its length, then for every slot a presence flag and, if present, six ints; null
     * slots keep their place, so the list length is restored on load.
     */
    private static void writeItems(final DataOutputStream out, final FishData[] items) throws IOException {
        out.writeInt(items.length);
        for (int i = 0; i < items.length; i++) {
            out.writeBoolean(items[i] != null);
            if (items[i] != null) {
                out.writeInt(items[i].category);
                out.writeInt(items[i].subtype);
                out.writeInt(items[i].value);
                out.writeInt(items[i].quantity);
                out.writeInt(items[i].size);
                out.writeInt(items[i].length);
            }
        }
    }

    private void loadGame() {
        final SaveFile save = new SaveFile();
        // With no save the game keeps its new-game values.
        if (!save.open("fefish", false)) {
            return;
        }
        final byte[] data = new byte[save.getRecordSize()];
        if (data.length > 0) {
            save.read(data);
        }
        save.close();
        if (data.length == 0) {
            return;
        }
        try {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < Config.options.length; i++) {
                Config.options[i] = in.readInt();
            }
            // Option 1 sets the player's volume as soon as the options are read.
            Config.soundPlayer.setVolume(Config.options[1]);
            FishingGame.money = in.readInt();
            FishingGame.xp = in.readInt();
            FishingGame.level = in.readInt();
            FishingGame.levelProgress = in.readInt();
            FishingGame.setStamina(in.readInt());
            for (int i = 0; i < FishingGame.caughtFish.length; i++) {
                FishingGame.caughtFish[i] = in.readBoolean();
            }
            final FishData[] equipped = FishingScreen.readItems(in);
            final FishData[] bag = FishingScreen.readItems(in);
            final FishData[] net = FishingScreen.readItems(in);
            // Equipment and its stats are cleared and applied again through equipItem, so the
            // stats come from the items and not from the save.
            FishingGame.equippedItems = new FishData[6];
            FishingGame.equippedStats = new int[6];
            FishingGame.keepNet = new Vector();
            for (int i = 0; i < equipped.length; i++) {
                if (equipped[i] != null) {
                    FishingGame.equipItem(equipped[i]);
                }
            }
            FishingGame.bagItems.removeAllElements();
            for (int i = 0; i < bag.length; i++) {
                FishingGame.bagItems.addElement(bag[i]);
            }
            for (int i = 0; i < net.length; i++) {
                FishingGame.keepNet.addElement(net[i]);
            }
            // Tanks follow the net, as saveGame wrote them; fishInTanks is reset and putInTank
            // adds each fish again.
            final FishData[] tank = FishingScreen.readItems(in);
            FishingGame.tanks = new FishData[tank.length];
            FishingGame.fishInTanks = 0;
            for (int i = 0; i < tank.length; i++) {
                if (tank[i] != null) {
                    FishingGame.putInTank(tank[i]);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static FishData[] readItems(final DataInputStream in) throws IOException {
        // Each present item is loaded from category, subtype and value, read left to right as Java
        // evaluates arguments, then given the saved quantity, size and length; the order matches
        // writeItems.
        final FishData[] items = new FishData[in.readInt()];
        for (int i = 0; i < items.length; i++) {
            if (in.readBoolean()) {
                items[i] = FishData.loadFirst(in.readInt(), in.readInt(), in.readInt(), true);
                items[i].quantity = in.readInt();
                items[i].size = in.readInt();
                items[i].length = in.readInt();
            }
        }
        return items;
    }
}
