/**
 * Translates device key codes into one shared set, using a table row chosen by reset. A code found
 * in columns 0 to 7 maps in turn to -1, -2, -3, -4, -6, -7, -5 and -8; an unmatched code comes
 * back unchanged. Row 0 maps each of its codes to itself.
 */
public final class KeyMapper {
    private static int[][] keyTable;
    private static int currentRow = 0;

    public static void reset(int profile) {
        KeyMapper.currentRow = profile;
    }

    public static int translateKey(int keyCode) {
        // Columns are tried in order and the first match wins: in row 5, code -5 sits in columns 5
        // and 6, so it returns -7.
        if (keyCode == KeyMapper.keyTable[currentRow][0]) {
            return -1;
        }
        if (keyCode == KeyMapper.keyTable[currentRow][1]) {
            return -2;
        }
        if (keyCode == KeyMapper.keyTable[currentRow][2]) {
            return -3;
        }
        if (keyCode == KeyMapper.keyTable[currentRow][3]) {
            return -4;
        }
        if (keyCode == KeyMapper.keyTable[currentRow][4]) {
            return -6;
        }
        if (keyCode == KeyMapper.keyTable[currentRow][5]) {
            return -7;
        }
        if (keyCode == KeyMapper.keyTable[currentRow][6]) {
            return -5;
        }
        if (keyCode == KeyMapper.keyTable[currentRow][7]) {
            return -8;
        }
        return keyCode;
    }

    static {
        int[][] array = new int[7][];
        array[0] = new int[] { -1, -2, -3, -4, -6, -7, -5, -8 };
        array[1] = new int[] { -1, -6, -2, -5, -21, -22, -20, 100 };
        array[2] = new int[] { 1, 6, 2, 5, 22, 21, 20, 100 };
        array[3] = new int[] { -1, -2, -3, -4, -21, -22, -5, 100 };
        array[4] = new int[] { -1, -2, -3, -4, -6, -7, -5, -8 };
        array[5] = new int[] { -1, -2, -3, -4, -7, -5, -5, -8 };
        array[6] = new int[] { -1, -2, -3, -4, -202, -203, -5, -8 };
        KeyMapper.keyTable = array;
    }
}
