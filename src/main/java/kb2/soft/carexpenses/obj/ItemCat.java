/*
 * Represents an expense category: name, comment, expense type, color, and flags for statistics
 * inclusion and fuel. It also holds a count of the pattern rows linked to the category. It is read
 * from a cursor, stored through AddData.db, exported and imported as text, and shown in lists
 * through the list-interface getters. checkDelete and FoundExist open and close the database
 * themselves, while checkCount and the add, update and delete methods use AddData.db as they find
 * it.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemCat extends Item implements ItemListInterface, ItemExportInterface {
	public int ID = 0;
	public String NAME = "";
	public String COMMENT = "";
    public int COLOR = 0;
    public int STAT_INCLUDED = 1;
    public int FUEL_INCLUDES = 0;
    public int EXPENSE_TYPE = 1;
    /**
     * Filled only by checkCount, so getChildCount reports the value from the last count.
     */
    private int COUNT_PAT = 0;

	public int IMPORT_ID = 0;
	public int STAT_I = 0;


    public ItemCat() {
        super();
        OBJ_TYPE = 6;
    }

    /**
     * Loads the linked pattern count.
     */
    void initFieldFull(){
        checkCount();
    }

    /**
     * Reads seven consecutive columns from index i. EXPENSE_TYPE is read before COLOR, so the
     * query's column order must match this sequence.
     */
    public void readFields(Cursor cursor, int i) {
        ID = cursor.getInt(i++);
        NAME = cursor.getString(i++);
        COMMENT = cursor.getString(i++);
        EXPENSE_TYPE = cursor.getInt(i++);
        COLOR = cursor.getInt(i++);
        STAT_INCLUDED = cursor.getInt(i++);
        FUEL_INCLUDES = cursor.getInt(i);
    }

    /**
     * Counts pattern-category rows whose id_category equals this ID. A null cursor keeps the
     * previous count.
     */
    private void checkCount() {
        String SortOption = "_id";
        String FieldOption = "id_category=? ";
        String ConditionOption = String.valueOf(ID);
        Cursor cur = AddData.db.getPatCatFilteredSorted(SortOption, FieldOption, ConditionOption);
        if (cur != null) {
            COUNT_PAT = cur.getCount();
            cur.close();
        }
    }

    public void addObject() {
        AddData.db.addCat(NAME, COMMENT, EXPENSE_TYPE, COLOR, STAT_INCLUDED, FUEL_INCLUDES);
    }

    public void addSubjects() {
    }

    public void initFields(Context con) {
    }

    /**
     * A fuel category is always included in statistics: FUEL_INCLUDES 1 forces STAT_INCLUDED to 1,
     * otherwise STAT_INCLUDED is left as it is.
     */
    public void checkFields() {
        STAT_INCLUDED = FUEL_INCLUDES == 1 ? 1 : STAT_INCLUDED;
    }

    public void prepareFields() {
    }

    public void updateObject() {
        AddData.db.updateCat(ID, NAME, COMMENT, EXPENSE_TYPE, COLOR, STAT_INCLUDED, FUEL_INCLUDES);
    }

    public void updateSubjects() {
    }

    public void deleteObject() {
        AddData.db.delCat(ID);
    }

    public void deleteSubjects() {
    }

    /**
     * Returns 3 for a fuel category without querying, 1 if any pattern row references the
     * category, and 0 otherwise.
     */
    public int checkDelete(){
        int result = 0;
        if(FUEL_INCLUDES==1) result = 3;
        else{
            AddData.openDB();
            checkCount();
            AddData.closeDB();
            if(COUNT_PAT>0) result = 1;
        }
        return result;
    }

    /**
     * Scans every category in _id order, comparing name and comment ignoring case, and color,
     * STAT_INCLUDED and FUEL_INCLUDES exactly. The first match's id is copied into ID and
     * returned. A return of 0 means no match was found.
     */
    public long FoundExist(){
        long FOUND_ID = 0;
        AddData.openDB();
        Cursor c = AddData.db.getCatSorted("_id");
        if(c!=null) {
            c.moveToFirst();
            // j runs from 1 to the row count, giving one pass per row.
            for (int j = 1; j < c.getCount() + 1; j++) {
                ItemCat CAT_OTHER = new ItemCat();
                CAT_OTHER.readSimple(c);
                if (CAT_OTHER.NAME.equalsIgnoreCase(NAME)) {
                    if (CAT_OTHER.COMMENT.equalsIgnoreCase(COMMENT)) {
                        if (CAT_OTHER.COLOR==COLOR) {
                            if (CAT_OTHER.STAT_INCLUDED==STAT_INCLUDED) {
                                if (CAT_OTHER.FUEL_INCLUDES==FUEL_INCLUDES) {
                                    FOUND_ID = CAT_OTHER.ID;
                                    ID = CAT_OTHER.ID;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Advances only after the comparison, so break leaves the cursor on the matching
                // row.
                c.moveToNext();
            }
            c.close();
        }
        AddData.closeDB();
        return FOUND_ID;
    }

    public void getLastId() {
        Cursor cur = AddData.db.getCatLastId();
        if (cur != null) {
            cur.moveToFirst();
            ID = Integer.valueOf(cur.getString(0));
            cur.close();
        }
    }

    @Override
    public boolean parse(Context con, String HEADER[], String VALUES[], String SEPARATOR) {
        boolean parsed = false;
        if (HEADER.length > 0 && VALUES.length > 0) {
            for (int i = 0; i < HEADER.length; i++) {
                if (i <= VALUES.length - 1) {
                    String VALUE = VALUES[i].trim();
                    String FIELD = HEADER[i].trim();

                    if (FIELD.equalsIgnoreCase("_id")) {
                        IMPORT_ID = Integer.parseInt(VALUE);
                    } else if (FIELD.equalsIgnoreCase("name")) {
                        NAME = VALUE;
                    } else if (FIELD.equalsIgnoreCase("comment")) {
                        COMMENT = VALUE;
                    } else if (FIELD.equalsIgnoreCase("color")) {
                        COLOR = Integer.parseInt(VALUE);
                    } else if (FIELD.equalsIgnoreCase("stat_included")) {
                        STAT_INCLUDED = Integer.parseInt(VALUE);
                    } else if (FIELD.equalsIgnoreCase("fuel_includes")) {
                        FUEL_INCLUDES = Integer.parseInt(VALUE);
                    } else if (FIELD.equalsIgnoreCase("expense_type")) {
                        // A blank expense_type falls back to 1, so "" becomes "1" and then
                        // EXPENSE_TYPE = 1.
                        if(VALUE.length()<=0) VALUE = "1";
                        EXPENSE_TYPE = Integer.parseInt(VALUE);
                    }
                }
            }
            parsed=true;
        }
        return parsed;
    }

    /**
     * Writes the header line only when HEADER is true, then the fields, with the last one through
     * getFieldLast.
     */
    public StringBuilder getFields(boolean FULL, String VEH_NAME, boolean HEADER) {
        StringBuilder SB = new StringBuilder();
        SB.append(HEADER?"### category info"+nl:"");
        SB.append(UtilString.getField("_id", ID, HEADER));
        SB.append(UtilString.getField("name                                              ", NAME, HEADER));
        SB.append(UtilString.getField("comment                                            ", COMMENT, HEADER));
        SB.append(UtilString.getField("color", COLOR, HEADER));
        SB.append(UtilString.getField("stat_included", STAT_INCLUDED, HEADER));
        SB.append(UtilString.getField("fuel_includes", FUEL_INCLUDES, HEADER));
        SB.append(UtilString.getFieldLast("expense_type", EXPENSE_TYPE, HEADER));
        SB.append(nl);
        return SB;
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public int getItemModificator() {
        return -1;
    }

    @Override
    public String getTitle() {
        return NAME;
    }

    @Override
    public String[] getSubTitle(Context con) {
        return new String[]{COMMENT};
    }

    @Override
    public boolean[] getSubTitleHighLight() {
        return null;
    }

    @Override
    public int getAvatarResId() {
        return -1;
    }

    @Override
    public String getAvatarResBase() {
        return null;
    }

    @Override
    public int getColor() {
        return -1;
    }

    @Override
    public int getColorCode() {
        return COLOR;
    }

    @Override
    public int getChildCount() {
        return COUNT_PAT;
    }

    @Override
    public Drawable getAvatarDrawable(Context con) {
        return null;
    }

    @Override
    public String getAvatarString() {
        return NAME.length() > 0 ? NAME.substring(0, 1) : "?";
    }

    @Override
    public int getAvatarSizeInPx(Context con) {
        return (int) con.getResources().getDimension(R.dimen.round_image_layout_size);
    }

    @Override
    public int getImageCount() {
        return 0;
    }

    @Override
    public int getPeriodType() {
        return -1;
    }

    @Override
    public int getProgress() {
        return -1;
    }

    @Override
    public int getAvatarLayoutResId() {
        return R.drawable.round_layout;
    }

    @Override
    public ArrayList getSubItems() {
        return null;
    }

}
