/*
 * Robolectric tests that drive each item kind through add, read, update, FoundExist and delete on
 * the database AddData holds. Before each test the shared AddData.db is cleared, rebuilt by
 * getDataBase from the application context and opened. A vehicle named Current is then added and
 * set as AddData.CURRENT_VEH, and after each test the database is closed. Rows are read back into
 * fresh items with readFull or readSimple, with first and count handling the cursors.
 */
package kb2.soft.carexpenses.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.obj.event.DbEvent;

/**
 * Each item kind stored, read back, changed and deleted through the item itself, on the database
 * AddData opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    @Before
    public void open() {
        // Cleared so that getDataBase is not handed a DB left in AddData by another test class.
        AddData.db = null;
        AddData.getDataBase(RuntimeEnvironment.getApplication());
        AddData.openDB();
        // Every test starts with a current vehicle, added after the database is open because add
        // writes through it.
        ItemVeh veh = new ItemVeh();
        veh.NAME = "Current";
        veh.add();
        AddData.CURRENT_VEH = veh;
    }

    @After
    public void close() {
        AddData.closeDB();
    }

    /**
     * Closes the cursor after counting, so a query can be counted inline; 0 means the row is gone.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Leaves closing to the caller, which reads the row first.
     */
    private static Cursor first(Cursor c) {
        c.moveToFirst();
        return c;
    }

    /**
     * A blank 20 by 10 bitmap is enough, since the tests only check that an image is stored and
     * read back.
     */
    private static ItemImage image() {
        ItemImage image = new ItemImage();
        image.BMP = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        return image;
    }

    @Test
    public void vehicleWithItsImage() {
        ItemVeh veh = new ItemVeh();
        veh.NAME = "Van";
        veh.MILEAGE_COEF_B = 1.5f;
        veh.IMAGES.add(image());
        // add stores the image with the vehicle, so readFull finds exactly one image for it.
        veh.add();

        ItemVeh read = new ItemVeh();
        Cursor c = first(AddData.db.getVeh(veh.ID));
        read.readFull(c);
        c.close();
        assertEquals("Van", read.NAME);
        assertEquals(1.5f, read.MILEAGE_COEF_B, 0);
        assertEquals(1, read.IMAGES.size());
        assertNotNull(read.IMAGES.get(0).BMP);

        // The same owner and image bytes are found again; the read without images keeps the bytes.
        ItemImage copy = image();
        copy.ID_OBJECT = veh.ID;
        copy.TYPE_OBJECT = veh.OBJ_TYPE;
        // prepareFields is called on the unsaved copy before FoundExist looks for a match and
        // returns its ID.
        copy.prepareFields();
        assertEquals(read.IMAGES.get(0).ID, copy.FoundExist());

        read.NAME = "Truck";
        read.update();
        c = first(AddData.db.getVeh(veh.ID));
        read.readSimple(c);
        c.close();
        assertEquals("Truck", read.NAME);

        read.delete();
        assertEquals(0, count(AddData.db.getVeh(veh.ID)));
        // Deleting the vehicle also removes its images, found by owner ID and object type.
        assertEquals(0, count(AddData.db.getImageForObject("_id",
                new String[]{String.valueOf(veh.ID), String.valueOf(veh.OBJ_TYPE)})));
    }

    @Test
    public void expenseWithItsPartsAndPatterns() {
        ItemCat cat = new ItemCat();
        cat.NAME = "Service";
        cat.add();
        ItemPat pat = new ItemPat();
        pat.NAME = "Oil change";
        pat.ID_CATEGORY = cat.ID;
        pat.add();
        ItemPart part = new ItemPart();
        part.NAME = "Oil filter";
        part.add();

        ItemExp exp = new ItemExp();
        exp.NAME = "Spring service";
        exp.MILEAGE = 12000;
        ItemExpPat expPat = new ItemExpPat();
        expPat.ID_PATTERN = pat.ID;
        expPat.COSTPART = 30;
        expPat.COSTWORK = 20;
        expPat.PAT = pat;
        exp.EXPPAT_LIST.add(expPat);
        ItemExpPart expPart = new ItemExpPart();
        expPart.ID_PART = part.ID;
        expPart.COSTPART = 12.5f;
        expPart.COUNT_IN = 4;
        exp.EXPPART_LIST.add(expPart);
        // One add writes the expense together with its pattern row and its part row.
        exp.add();

        ItemExp read = new ItemExp();
        Cursor c = first(AddData.db.getExpFilteredSorted("_id", "_id=?", String.valueOf(exp.ID)));
        read.readFull(c);
        c.close();
        assertEquals("Spring service", read.NAME);
        assertEquals(12000, read.MILEAGE);
        assertEquals("Oil change", read.EXPPAT_LIST.get(0).PAT.NAME);
        assertEquals("Service", read.EXPPAT_LIST.get(0).PAT.CAT.NAME);
        assertEquals(30f, read.EXPPAT_LIST.get(0).COSTPART, 0);
        assertEquals(20f, read.EXPPAT_LIST.get(0).COSTWORK, 0);
        assertEquals("Oil filter", read.EXPPART_LIST.get(0).PART.NAME);
        // 30 + 20 for the pattern, 12.5 * 4 for the parts.
        assertEquals(100f, read.TOTAL_COST, 0.001);
        // FoundExist on the stored expense finds its own row.
        assertEquals(exp.ID, exp.FoundExist());

        // Raising the work cost from 20 to 40 lifts the total from 100 to 120: 30 + 40 + 12.5 * 4.
        read.EXPPAT_LIST.get(0).COSTWORK = 40;
        read.update();
        c = first(AddData.db.getExpFilteredSorted("_id", "_id=?", String.valueOf(exp.ID)));
        read = new ItemExp();
        read.readFull(c);
        c.close();
        // The update rewrites the pattern and part rows without doubling them.
        assertEquals(1, read.EXPPAT_LIST.size());
        assertEquals(1, read.EXPPART_LIST.size());
        assertEquals(120f, read.TOTAL_COST, 0.001);

        // The part counts the expense that uses it, so it may not be deleted.
        assertEquals(2, part.checkDelete());
        read.delete();
        assertEquals(0, count(AddData.db.getExpFilteredSorted("_id", "_id=?", String.valueOf(exp.ID))));
        // Deleting the expense also removes its pattern rows.
        assertEquals(0, count(AddData.db.getExpPatForPat("_id", new String[]{String.valueOf(pat.ID)})));
        // With the expense gone, checkDelete on the part drops from 2 to 0.
        assertEquals(0, part.checkDelete());
    }

    @Test
    public void patternWithItsCategory() {
        ItemCat cat = new ItemCat();
        cat.NAME = "Tyres";
        cat.COLOR = 5;
        cat.add();
        // AddData.CAT is read when the pattern is constructed: it is cleared again before add, yet
        // the pattern ends up in that category.
        AddData.CAT = cat;
        ItemPat pat = new ItemPat();
        AddData.CAT = null;
        pat.NAME = "Tyre swap";
        pat.PERIOD_TYPE = 2;
        pat.PERIOD_MONTH = 6;
        pat.add();
        assertEquals(cat.ID, pat.ID_CATEGORY);

        ItemPat read = new ItemPat();
        Cursor c = first(AddData.db.getPatCat(pat.ID));
        read.readFull(c);
        c.close();
        assertEquals("Tyre swap", read.NAME);
        assertEquals(6, read.PERIOD_MONTH);
        assertEquals("Tyres", read.CAT.NAME);
        assertEquals(5, read.CAT.COLOR);
        // The category counts this pattern as its one child.
        assertEquals(1, read.CAT.getChildCount());

        ItemPat same = new ItemPat();
        same.NAME = "Tyre swap";
        same.PERIOD_TYPE = 2;
        same.PERIOD_MONTH = 6;
        // An unsaved pattern with the same name and period fields matches the stored one.
        assertEquals(pat.ID, same.FoundExist());

        read.PERIOD_MONTH = 12;
        read.update();
        c = first(AddData.db.getPatCat(pat.ID));
        read.readFull(c);
        c.close();
        assertEquals(12, read.PERIOD_MONTH);

        read.delete();
        assertEquals(0, count(AddData.db.getPatCat(pat.ID)));
        // Deleting the pattern leaves its category in place.
        assertEquals(cat.ID, cat.FoundExist());
        cat.delete();
        assertEquals(0, count(AddData.db.getCat(cat.ID)));
    }

    @Test
    public void partNoteAndFuelType() {
        // The part editor stores, changes and deletes parts (PartEditorTest); here only the duplicate.
        ItemPart part = new ItemPart();
        part.NAME = "Wiper";
        part.COMMENT = "front";
        part.add();
        ItemPart same = new ItemPart();
        // Name and comment differ from the stored part only in case, and they still match.
        same.NAME = "WIPER";
        same.COMMENT = "Front";
        assertEquals(part.ID, same.FoundExist());

        ItemNote note = new ItemNote();
        note.NOTE = "Check the brakes";
        note.MILEAGE = 5000;
        note.add();
        ItemNote noteRead = new ItemNote();
        Cursor c = first(AddData.db.getNote(note.ID));
        noteRead.readFull(c);
        c.close();
        assertEquals("Check the brakes", noteRead.NOTE);
        assertEquals(5000, noteRead.MILEAGE);
        noteRead.MILEAGE = 6000;
        noteRead.update();
        c = first(AddData.db.getNote(note.ID));
        noteRead.readSimple(c);
        c.close();
        assertEquals(6000, noteRead.MILEAGE);
        noteRead.delete();
        assertEquals(0, count(AddData.db.getNote(note.ID)));

        ItemFuelType type = new ItemFuelType();
        type.NAME = "LPG";
        type.PARSE = "lpg";
        type.TANK_NUMB = 2;
        type.add();
        // LAST_PRICE is set after add, so only update stores it.
        type.LAST_PRICE = 0.9f;
        type.update();
        ItemFuelType typeRead = new ItemFuelType();
        c = AddData.db.getFuelTypeSorted("_id");
        // Sorted by _id, the last row is the type just added.
        c.moveToLast();
        typeRead.readFull(c);
        c.close();
        assertEquals(type.ID, typeRead.ID);
        assertEquals(0.9f, typeRead.LAST_PRICE, 0.0001);
        ItemFuelType sameType = new ItemFuelType();
        // Name and parse swap their case, and the type still matches.
        sameType.NAME = "lpg";
        sameType.PARSE = "LPG";
        sameType.TANK_NUMB = 2;
        assertEquals(type.ID, sameType.FoundExist());
        type.delete();
        // 0 means no stored type matches.
        assertEquals(0, sameType.FoundExist());
    }

    @Test
    public void eventKeepsItsPatternOrNoteInParentId() {
        // getId returns ID_PATTERN for source 0 and ID_NOTE for source 1, as the reads below show.
        ItemEvent fromPattern = new ItemEvent();
        fromPattern.EVENT_SRC = 0;
        fromPattern.ID_PATTERN = 7;
        fromPattern.NOTE = "Oil change";
        fromPattern.PROGRESS = 40;
        fromPattern.add();
        ItemEvent fromNote = new ItemEvent();
        fromNote.EVENT_SRC = 1;
        fromNote.ID_NOTE = 9;
        fromNote.DIFF_MILEAGE = 300;
        fromNote.add();

        // Rows come in _id order, so the pattern's event is read first.
        Cursor c = AddData.getDataBase(null).query(DbEvent.DB_EVENT_TABLE, null, null, null, null, null, "_id");
        c.moveToFirst();
        ItemEvent read = new ItemEvent();
        read.readFull(c);
        assertEquals(7, read.getId());
        assertEquals("Oil change", read.NOTE);
        assertEquals(40, read.PROGRESS);
        c.moveToNext();
        read = new ItemEvent();
        read.readFull(c);
        c.close();
        assertEquals(9, read.getId());
        assertEquals(300, read.DIFF_MILEAGE);
    }
}
