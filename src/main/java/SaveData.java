/*
 * Keeps all persistent progress in one 421-int array that is mirrored as record 1 of a
 * RecordStore. readData loads every slot with GameUtil.readPacked, or writes and keeps fresh
 * defaults when the store can't be read. writeData packs every slot into one buffer and stores it,
 * after first restoring fresh-game values when asked to reset. Between those two calls, the
 * accessors read and write slots directly: carrots, cutscene and instruction flags, the player
 * name, and a ten-entry high-score table per level with packed names. The carrot and name setters
 * save at once, while insertScore changes only the array.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

final class SaveData implements GameData {
    /**
     * Session state used by GameView for screen changes; it is not one of the saved slots.
     */
    static int currentScreen;
    static int previousScreen;
    static int pendingFlags;
    static int scoreLevel;
    static int selectedCostume;
    static int menuCursor;
    static int rowCursor;
    static int pageCursor;
    /**
     * Set by saveName and restoreName, and cleared by deleteSave.
     */
    static String playerName;
    /**
     * scores and names hold one level's table, filled by loadScores.
     */
    static int[] scores;
    static String[] names;
    static String saveFileName = "SaveData.dat";
    // 421 int slots: 0x1E score tables, 0x96 packed name codes, 0x186 player name, 0x198
    // instructions-seen flags
    static final int[] saveData = new int[421];

    static void setSlot(int slot, int value) {
        saveData[slot] = value;
    }

    private static void setSlots(int start, int[] values) {
        for (int i = 0; i < values.length; i++) {
            saveData[start + i] = values[i];
        }
    }

    static int getSlot(int slot) {
        return saveData[slot];
    }

    private static int[] readSlots(int start, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = saveData[start + i];
        }
        return values;
    }

    static void setInstructionsSeen(int index, boolean value) {
        setSlot(0x198 + index, value ? 1 : 0);
    }

    static void setCutsceneSeen(int index, boolean value) {
        setSlot(0x12 + index, value ? 1 : 0);
    }

    static boolean isCutsceneSeen(int index) {
        // slot 0 overrides the per-index flags: 1 forces off, 2 forces on
        if (saveData[0] == 1) {
            return false;
        }
        if (saveData[0] == 2) {
            return true;
        }
        if (getSlot(0x12 + index) == 1) {
            return true;
        }
        return false;
    }

    /**
     * writeData(true) then rebuilds the defaults and creates a new store, and readData loads the
     * array back from that store.
     */
    static void deleteSave() {
        try {
            RecordStore.deleteRecordStore(saveFileName);
        } catch (Exception e) {
            GameUtil.log(new StringBuffer().append("saveData ERROR").append(e).toString());
        }
        for (int i = 0; i < 421; i++) {
            saveData[i] = 0;
        }
        playerName = null;
        writeData(true);
        readData();
    }

    static int getCarrots() {
        return getSlot(3);
    }

    /**
     * Each call rewrites the whole save record.
     */
    static void addCarrots(int amount) {
        setSlot(3, getSlot(3) + amount);
        writeData(false);
    }

    /**
     * A balance may reach exactly zero: cost 5 with 5 carrots leaves 0 and returns true, but cost
     * 6 returns false and leaves the slot and store untouched.
     */
    static boolean trySpendCarrots(int cost) {
        int remaining;
        if ((remaining = getSlot(3) - cost) > -1) {
            setSlot(3, remaining);
            writeData(false);
            return true;
        }
        return false;
    }

    static void setCarrots(int value) {
        setSlot(3, value);
        writeData(false);
    }

    /**
     * For each of the 12 levels, defaultNames is shuffled again before its ten default scores are
     * inserted with their encoded names.
     */
    private static void initDefaults() {
        for (int i = 0; i < 12; i++) {
            GameUtil.shuffleFirst(GameData.defaultNames, 2);
            for (int rank = 0; rank < 10; rank++) {
                insertScore(i, GameData.defaultScores[i][rank], GameUtil.encodeName(GameData.defaultNames[rank]));
            }
        }
    }

    /**
     * Stored scores are in descending order, and equal scores rank above the stored entry. For a
     * table 900, 700, 500, a score of 700 gives rank 1; a score below all ten gives -1.
     */
    static int findRank(int level, int score) {
        int[] levelScores = getScores(level);
        for (int i = 0; i < 10; i++) {
            if (score >= levelScores[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each rank's name is made by joining the text unpacked from its two codes.
     */
    static void loadScores(int level) {
        scores = getScores(level);
        SaveData.names = new String[10];
        int[] codes = getNameCodes(level);
        for (int rank = 0; rank < 10; rank++) {
            SaveData.names[rank] = "";
            for (int part = 0; part < 2; part++) {
                SaveData.names[rank] = new StringBuffer().append(SaveData.names[rank]).append(new String(GameUtil.unpackName(codes[rank * 2 + part]))).toString();
            }
        }
    }

    private static int[] getScores(int level) {
        return readSlots(0x1E + level * 10, 10);
    }

    private static int[] getNameCodes(int level) {
        return readSlots(0x96 + level * 10 * 2, 20);
    }

    /**
     * The new score goes into the first slot whose score is not higher than it. Entries below that
     * slot are shifted down from the copies read before writing, so the old tenth entry drops out.
     * Inserting 700 into 900, 700, 500 puts it at slot 1 and moves the old 700 to slot 2. A score
     * below all ten is not stored, and nothing is saved to the store here.
     */
    static void insertScore(int level, int score, String name) {
        int[] levelScores = getScores(level);
        int[] codes = getNameCodes(level);
        int slot = 0;
        while (slot < 10) {
            if (score < levelScores[slot]) {
                slot++;
                continue;
            }
            setSlot(0x1E + level * 10 + slot, score);
            setSlots(0x96 + (level * 10 + slot) * 2, GameUtil.packBytes(name.getBytes()));
            // shift the lower entries down by one
            for (int next = slot + 1; next < 10; next++) {
                setSlot(0x1E + level * 10 + next, levelScores[next - 1]);
                for (int part = 0; part < 2; part++) {
                    setSlot(0x96 + (level * 10 + next) * 2 + part, codes[next * 2 - 2 + part]);
                }
            }
            break;
        }
    }

    /**
     * The encoded name is packed into the slots from 0x186, which restoreName reads as two ints.
     */
    static void saveName(String name) {
        String encoded = GameUtil.encodeName(name);
        setSlots(0x186, GameUtil.packBytes(encoded.getBytes()));
        playerName = encoded;
        writeData(false);
    }

    static void restoreName() {
        if (saveData[2] == 1) {
            playerName = new String(GameUtil.decodeName(readSlots(0x186, 2)));
        }
    }

    /**
     * If the store is missing or record 1 can't be read, fresh defaults are written instead. The
     * inner catch also covers a store that never opened and is still null. A read error part-way
     * leaves the earlier slots loaded and the rest unchanged.
     */
    static void readData() {
        InputStream in;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(saveFileName, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            in = new ByteArrayInputStream(data);
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception notOpen) {
            }
            writeData(true);
            return;
        }
        try {
            for (int i = 0; i < 421; i++) {
                saveData[i] = GameUtil.readPacked(in);
            }
            in.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Robin: readData readData Exception:").append(e).toString());
        }
    }

    /**
     * A reset zeroes slots 0, 1, 2, 4 and 5, sets slot 6 plus the first entry of
     * MenuScreen.levelOrder and slot 0x188 to 1, and refills the score tables. Every slot is then
     * packed into a fixed 1684-byte buffer. Failures are only logged.
     */
    static void writeData(boolean reset) {
        int offset = 0;
        byte[] buffer = new byte[1684];
        int startLevel = MenuScreen.levelOrder[0];
        try {
            if (reset) {
                saveData[4] = 0;
                saveData[5] = 0;
                saveData[2] = 0;
                saveData[0] = 0;
                saveData[6 + startLevel] = 1;
                saveData[0x188] = 1;
                saveData[1] = 0;
                initDefaults();
            }
            for (int index = 0; index < 421; index++) {
                offset = GameUtil.writePacked(saveData[index], buffer, offset);
            }
            RecordStore store = RecordStore.openRecordStore(saveFileName, true);
            // The first write adds the record, which becomes record 1; later writes replace it.
            if (store.getNumRecords() < 1) {
                store.addRecord(buffer, 0, 1684);
            } else {
                store.setRecord(1, buffer, 0, 1684);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            GameUtil.log(new StringBuffer().append("saveData ERROR").append(e).toString());
        }
    }
}
