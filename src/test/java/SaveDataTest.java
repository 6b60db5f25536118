/*
 * Round-trips SaveData through the emulator's in-memory record stores: each test writes or reads
 * through SaveData's static arrays and fields, then checks what a fresh read brings back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveDataTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void aScoreAndANameComeBackFromTheStore() {
        SaveData.deleteSave();
        SaveData.saveName("ROBIN");
        SaveData.setSlot(2, 1);
        SaveData.insertScore(3, 99999, SaveData.playerName);
        SaveData.addCarrots(150);
        // Clearing the in-memory copies means the asserts below can only pass if readData and
        // restoreName reload them from the store.
        Arrays.fill(SaveData.saveData, 0);
        SaveData.playerName = null;

        SaveData.readData();
        SaveData.loadScores(3);
        SaveData.restoreName();
        assertEquals(99999, SaveData.scores[0]);
        assertEquals("ROBIN", SaveData.names[0]);
        assertEquals("ROBIN", SaveData.playerName);
        assertEquals(150, SaveData.getCarrots());
    }

    @Test
    public void aSaveLeavesTheStoreClosedSoAResetCanDeleteIt() throws Exception {
        SaveData.saveName("ROBIN");
        // Deleting a record store that is still open throws, so this only passes if saveName
        // closed the store; writeData then runs with no store present.
        RecordStore.deleteRecordStore(SaveData.saveFileName);
        SaveData.writeData(false);
    }

    @Test
    public void aMissingStoreGivesTheDefaults() {
        String name = SaveData.saveFileName;
        // A name unique to this run, so readData finds no store and falls back to the defaults.
        SaveData.saveFileName = "missing" + System.nanoTime();
        Arrays.fill(SaveData.saveData, 0);

        SaveData.readData();
        assertEquals(1, SaveData.getSlot(6 + MenuScreen.levelOrder[0]));
        assertEquals(0, SaveData.getCarrots());
        for (int level = 0; level < 12; level++) {
            SaveData.loadScores(level);
            // Sorting a clone leaves the shared defaults in their own order; the largest default
            // must head the loaded table and the smallest must end it.
            int[] weights = (int[]) GameData.defaultScores[level].clone();
            Arrays.sort(weights);
            assertEquals(weights[9], SaveData.scores[0]);
            assertEquals(weights[0], SaveData.scores[9]);
            assertTrue(SaveData.names[9].length() > 0);
        }
        // the defaults were stored as well
        Arrays.fill(SaveData.saveData, 0);
        SaveData.readData();
        assertEquals(1, SaveData.getSlot(6 + MenuScreen.levelOrder[0]));
        // Puts the shared file name back so later tests use the usual store.
        SaveData.saveFileName = name;
    }
}
