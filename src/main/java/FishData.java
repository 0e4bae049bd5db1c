/*
 * Reads item records from the "fishing_data.dat" resource and turns each record that matches a
 * filter into a FishData holding prices, size ranges, a display name and optionally one sprite
 * frame. loadFiltered scans every record, reads its four header ints, and either skips the rest or
 * parses the category-specific fields. loadAll and loadFirst are narrower entry points into
 * loadFiltered. The filter, the field layout and the name and sprite choice all key on the same
 * category and subtype codes.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class FishData {

    protected FrameImage sprite;
    protected String displayName;
    protected int category;
    protected int subtype;
    protected int value;
    protected int flags;
    protected int basePrice;
    protected int level;
    /**
     * Category 1 only: three rows of two ints read in row order; null for category 2.
     */
    protected int[][] lengths;
    protected int[] sizeCounts;
    protected int[] sizePrices;
    protected int packSize;
    protected int price;
    protected int minLength;
    protected int maxLength;
    protected int rarity;
    protected int durability;
    public int quantity;
    public int size;
    public int length;
    public int tier;
    public int priority;
    public String description;

    public FishData() {
    }

    private FishData(int category, int subtype, int value, int flags) {
        this.category = category;
        this.subtype = subtype;
        this.value = value;
        this.flags = flags;
    }

    public static FishData[] loadAll(int category, int flags) {
        return loadFiltered(category, -1, -1, flags, false);
    }

    public static FishData loadFirst(int category, int subtype, int value, boolean loadSprite) {
        // With no matching record the returned array is empty and the [0] access throws
        // ArrayIndexOutOfBoundsException.
        return loadFiltered(category, subtype, value, -1, loadSprite)[0];
    }

    // Reads all records from the data file that match the filter; -1 matches any subtype, value or flags
    public static FishData[] loadFiltered(int category, int subtype, int value, int flags, boolean loadSprite) {
        System.gc();
        DataInputStream stream = null;
        // Initial capacity 7, growing by one element at a time.
        Vector vector = new Vector(7, 1);
        try {
            stream = new DataInputStream(BaseCanvas.canvas.getClass().getResourceAsStream("/fishing_data.dat"));
            // After 7 skipped header bytes the file holds a record count and then the records back
            // to back.
            stream.skip(7L);
            int count = BaseCanvas.readInt(stream);
            for (int index = 0; index < count; index++) {
                // fieldCount counts the ints after itself, including the four header ints read
                // next.
                int fieldCount = BaseCanvas.readInt(stream);
                int recCategory = BaseCanvas.readInt(stream);
                int recSubtype = BaseCanvas.readInt(stream);
                int recValue = BaseCanvas.readInt(stream);
                int recFlags;
                // Every requested flag bit must be set in the record, and the category is also
                // matched bitwise, so a category of 0 accepts every record; -1 switches off the
                // flag, subtype and value tests.
                if ((((recFlags = BaseCanvas.readInt(stream)) & flags) != flags && flags != -1)
                        || (recCategory & category) != category || (recSubtype != subtype && subtype != -1)
                        || (recValue != value && value != -1)) {
                    // Skips the rest of the record: fieldCount ints of 4 bytes minus the 16 header
                    // bytes already read, e.g. fieldCount 9 skips 20 bytes.
                    stream.skip((fieldCount << 2) - 16);
                } else {
                    FishData item = new FishData(recCategory, recSubtype, recValue, recFlags);
                    // Matched records are read field by field with no trailing skip, so these
                    // reads must consume exactly the record's remaining ints for the next record
                    // to line up.
                    if (recCategory == 1 || recCategory == 2) {
                        item.basePrice = BaseCanvas.readInt(stream);
                        item.level = BaseCanvas.readInt(stream);
                        if (recCategory == 1) {
                            item.lengths = new int[3][2];
                            for (int row = 0; row < 3; row++) {
                                for (int col = 0; col < 2; col++) {
                                    item.lengths[row][col] = BaseCanvas.readInt(stream);
                                }
                            }
                        } else {
                            item.lengths = null;
                        }
                    } else if (recCategory == 3) {
                        item.packSize = BaseCanvas.readInt(stream);
                        item.price = BaseCanvas.readInt(stream);
                        item.minLength = BaseCanvas.readInt(stream);
                        item.maxLength = BaseCanvas.readInt(stream);
                        item.rarity = BaseCanvas.readInt(stream);
                        // Only subtype 5 records carry the extra durability int.
                        if (recSubtype == 5) {
                            item.durability = BaseCanvas.readInt(stream);
                        }
                    }
                    // Categories 1 and 2 are picked first; every other category is picked by
                    // subtype, and an unlisted subtype leaves no sprite and a name offset of 0.
                    String spriteName = null;
                    int nameOffset = 0;
                    if (recCategory == 1) {
                        spriteName = "fish";
                        nameOffset = 165;
                    } else if (recCategory == 2) {
                        spriteName = "aquarium_fish";
                        nameOffset = 194;
                    } else if (recSubtype == 1) {
                        spriteName = "item_rod";
                        nameOffset = 244;
                    } else if (recSubtype == 2) {
                        spriteName = "item_reel";
                        nameOffset = 255;
                    } else if (recSubtype == 4) {
                        spriteName = "item_line";
                        nameOffset = 277;
                    } else if (recSubtype == 3) {
                        spriteName = "item_float";
                        nameOffset = 267;
                    } else if (recSubtype == 5) {
                        spriteName = "item_bait";
                        nameOffset = 287;
                    } else if (recSubtype == 6) {
                        spriteName = "item_fishing_net";
                        nameOffset = 329;
                    } else if (recSubtype == 7) {
                        spriteName = "item_aquarium";
                        nameOffset = 299;
                    } else if (recSubtype == 8) {
                        spriteName = "item_aquarium_item";
                        nameOffset = 304;
                    } else if (recSubtype == 9) {
                        spriteName = "item_food";
                        nameOffset = 309;
                    } else if (recSubtype == 10) {
                        spriteName = "item_quest";
                        nameOffset = 327;
                    }
                    // The record's value is added to the per-type text offset, so consecutive
                    // values select consecutive names.
                    item.displayName = BaseCanvas.getText(nameOffset + recValue);
                    if (spriteName != null && loadSprite) {
                        // Passing the value as the frame filter decodes only that frame; the
                        // sprite resource is reopened for each matching record, and the value must
                        // be a valid frame number.
                        item.sprite = new AnimatedSprite(spriteName, null, null, 0, 0, recValue).frames[recValue];
                    }
                    vector.addElement(item);
                }
            }
            stream.close();
        } catch (IOException ex) {
            try {
                stream.close();
            } catch (IOException innerEx) {
                innerEx.printStackTrace();
            }
            ex.printStackTrace();
        }
        // Copies into a typed array because the Vector holds plain Objects.
        FishData[] items = new FishData[vector.size()];
        for (int index = 0; index < items.length; index++) {
            items[index] = (FishData) vector.elementAt(index);
        }
        return items;
    }
}
