/*
 * Holds one pattern record with its category, recurrence settings (mileage or month period,
 * one-time mileage or date) and attached images, and moves it between the database, list display
 * and text import/export. Data arrives either from a cursor through readFields and initFields, or
 * from an import row through parse and checkCat. checkFields and prepareFields normalise the
 * values, addObject or updateObject write them through AddData.db, and addSubjects or
 * updateSubjects write the images. CAT, loaded by updateCatInfo or readFields, supplies the fuel
 * flag, colour and category id. COUNT_EXP, filled by the count queries, drives getChildCount and
 * checkDelete.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Calendar;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.obj.category.DbCategory;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilString;

//for patterns

public class ItemPat extends Item implements ItemListInterface, ItemExportInterface {

    /**
     * Row id; set by readFields, by getLastId after an insert, or by FoundExist when a matching
     * row exists.
     */
    public int ID = 0;
    public String NAME = "";
    public int AVATAR = 0;
    public long ID_CATEGORY = 0;
    public int PERIOD_TYPE = 0;
    public int PERIOD_MILEAGE = 0;
    public int PERIOD_MONTH = 0;
    public int PERIOD_MILEAGE_ONCE = 0;
    /**
     * Stored as an integer date; initFields treats any value above 19900000 as a set date and
     * mirrors it into PERIOD_DATE_ONCE_CALENDAR.
     */
    public int PERIOD_DATE_ONCE = 0;
    /**
     * Defaults to 1, but checkFields forces it to 0 unless the pattern is non-fuel with
     * PERIOD_TYPE above 0.
     */
    public int EVENT_SHOW = 1;
    public int PERIOD_FROM_FIRST = 0;
    public int PERIOD_DONE_AT_PURCHASE = 0;
    public int EXPENSE_WHEN = 0;
    /**
     * The constructor overwrites this default with the category's EXPENSE_TYPE.
     */
    public int EXPENSE_TYPE = 1;
    public int ID_VEHICLE = 0;
    public int FUEL_INCLUDES = 0;
    public ArrayList<ItemImage> IMAGES = new ArrayList<ItemImage>();
    public ItemCat CAT = new ItemCat();
    public String COMMENT = "";
    public Calendar PERIOD_DATE_ONCE_CALENDAR = Calendar.getInstance();
    /**
     * Set only by initFields; getSubTitle and prepareFields both depend on it.
     */
    public boolean PERIOD_DATE_ONCE_EXIST = false;
    /**
     * Stays 0 until checkExpCount or checkFuelCount runs, and is left unchanged when their cursor
     * is null.
     */
    private int COUNT_EXP = 0;
    /**
     * Filled from the "_id" import column; ID itself is not touched by parse.
     */
    public int IMPORT_ID = 0;

    /**
     * Set by parse and applied by checkCat only when no category is set yet.
     */
    int IMPORT_ID_CATEGORY = 0;
    /**
     * Filled by parse from the "id_vehicle" column, which getFields writes as a vehicle name; an
     * empty value becomes "-----".
     */
    String IMPORT_VEHICLE_NAME = "";
    int IMPORT_ID_VEHICLE = 0;
    boolean IMPORT_VEHICLE_FOUND = false;

    public ItemPat() {
        // OBJ_TYPE 5 tags this pattern's images in findImages, addSubjects, updateSubjects and the
        // delete calls.
        OBJ_TYPE = 5;
        if (AddData.CAT != null && AddData.CAT.ID > 0) {
            ID_CATEGORY = AddData.CAT.ID;
        }
        // Queries the database for the category, so constructing an ItemPat (as FoundExist does)
        // performs a lookup whenever ID_CATEGORY is above 0.
        updateCatInfo();
        EXPENSE_TYPE = CAT.EXPENSE_TYPE;
        PERIOD_DATE_ONCE_CALENDAR = Calendar.getInstance();
    }

    @Override
    public void readFields(Cursor c, int column) {
        // Column order must match the pattern query; each read advances column by one.
        ID = c.getInt(column++);
        NAME = c.getString(column++);
        COMMENT = c.getString(column++);
        AVATAR = c.getInt(column++);
        ID_CATEGORY = c.getInt(column++);
        PERIOD_TYPE = c.getInt(column++);
        PERIOD_MILEAGE = c.getInt(column++);
        PERIOD_MONTH = c.getInt(column++);
        PERIOD_MILEAGE_ONCE = c.getInt(column++);
        PERIOD_DATE_ONCE = c.getInt(column++);
        EVENT_SHOW = c.getInt(column++);
        EXPENSE_WHEN = c.getInt(column++);
        EXPENSE_TYPE = c.getInt(column++);
        ID_VEHICLE = c.getInt(column++);
        FUEL_INCLUDES = c.getInt(column++);
        PERIOD_FROM_FIRST = c.getInt(column++);
        PERIOD_DONE_AT_PURCHASE = c.getInt(column++);
        CAT = new ItemCat();
        // Category columns are read only if the cursor actually has columns past the pattern's
        // own, so a pattern-only query leaves CAT empty.
        if (ID_CATEGORY > 0 && c.getColumnCount() > column) {
            CAT.read(null, c, true, true, false, column);
            // A category without the fuel flag clears the pattern's flag; a category with the flag
            // keeps the pattern's own value.
            if (CAT.FUEL_INCLUDES == 0) FUEL_INCLUDES = CAT.FUEL_INCLUDES;
        }
    }

    @Override
    void initFieldFull() {
        // The fuel pattern counts every fuel row, while other patterns count rows linked to this
        // pattern's ID.
        if(this.ID == AddData.ID_PATTERN_FUEL) checkFuelCount();
        else checkExpCount();
    }

    @Override
    public void initFields(Context context) {
        PERIOD_DATE_ONCE_EXIST = PERIOD_DATE_ONCE > 19900000;
        if (PERIOD_DATE_ONCE_EXIST) PERIOD_DATE_ONCE_CALENDAR = UtilCalendar.getDate(PERIOD_DATE_ONCE);
        // Images are loaded only for non-fuel patterns; WITH_IMAGES chooses full or simple reads.
        if (FUEL_INCLUDES == 0) findImages(WITH_IMAGES);
    }

    @Override
    public void prepareFields() {
        // A positive CAT.ID overrides ID_CATEGORY, so a category picked into CAT is what gets
        // saved.
        if (CAT.ID > 0) ID_CATEGORY = CAT.ID;
        // Without a set date, the integer value is kept as it is rather than rebuilt from the
        // calendar.
        if (PERIOD_DATE_ONCE_EXIST) PERIOD_DATE_ONCE = UtilCalendar.getDate(PERIOD_DATE_ONCE_CALENDAR);
    }

    @Override
    public void checkFields() {
        // A fuel-flagged category combined with the fuel category id and the fuel avatar turns
        // this into a fuel pattern.
        if (CAT.FUEL_INCLUDES == 1 && ID_CATEGORY == DbCategory.ID_CATEGORY_FUEL && AVATAR == DbCategory.AVATAR_PATTERN_FUEL) {
            FUEL_INCLUDES = 1;
            EXPENSE_TYPE = 1;
        }
        // Fuel patterns carry no period or timing settings, and their expense type is fixed at 1.
        if (FUEL_INCLUDES == 1) {
            PERIOD_TYPE = 0;
            PERIOD_MILEAGE = 0;
            PERIOD_MONTH = 0;
            PERIOD_MILEAGE_ONCE = 0;
            PERIOD_DATE_ONCE = 0;
            EXPENSE_WHEN = 0;
            EXPENSE_TYPE = 1;
        }
        // These three flags depend on a period. For example, PERIOD_TYPE 0 with EVENT_SHOW 1 saves
        // EVENT_SHOW as 0.
        EVENT_SHOW = FUEL_INCLUDES == 0 && PERIOD_TYPE > 0 ? EVENT_SHOW : 0;
        PERIOD_FROM_FIRST = FUEL_INCLUDES == 0 && PERIOD_TYPE > 0 ? PERIOD_FROM_FIRST : 0;
        PERIOD_DONE_AT_PURCHASE = FUEL_INCLUDES == 0 && PERIOD_TYPE > 0 ? PERIOD_DONE_AT_PURCHASE : 0;

        // Fuel patterns are never bound to a vehicle.
        ID_VEHICLE = FUEL_INCLUDES == 0 ? ID_VEHICLE : 0;
    }

    public void updateCatInfo() {
        // CAT is replaced first, so with ID_CATEGORY 0 or no matching row it stays a fresh
        // ItemCat.
        CAT = new ItemCat();
        if (ID_CATEGORY > 0) {
            Cursor c = AddData.db.getCat(ID_CATEGORY);
            if (c != null) {
                c.moveToFirst();
                // moveToFirst comes before the count check; readFull runs only on a non-empty
                // cursor.
                if (c.getCount() > 0) CAT.readFull(c);
                c.close();
            }
        }
    }

    private void checkExpCount() {
        String SortOption = "_id";
        String[] ConditionOption = new String[]{String.valueOf(ID)};
        // The single condition argument is this pattern's ID, so ID must be set before counting.
        Cursor c = AddData.db.getExpPatForPat(SortOption, ConditionOption);
        if (c != null) {
            COUNT_EXP = c.getCount();
            c.close();
        }
    }

    private void checkFuelCount() {
        Cursor c = AddData.db.getFuelAll();
        if (c != null) {
            COUNT_EXP = c.getCount();
            c.close();
        }
    }

    @Override
    public void addObject() {
        AddData.db.addPat(NAME, AVATAR, ID_CATEGORY, PERIOD_TYPE, PERIOD_MILEAGE, PERIOD_MONTH, PERIOD_MILEAGE_ONCE,
                PERIOD_DATE_ONCE, EVENT_SHOW, EXPENSE_WHEN, EXPENSE_TYPE, ID_VEHICLE, FUEL_INCLUDES, PERIOD_FROM_FIRST,
                PERIOD_DONE_AT_PURCHASE);
    }

    @Override
    public void addSubjects() {
        // Each image is stamped with the current ID and OBJ_TYPE before insert, so ID must already
        // hold the saved row id, for example from getLastId after addObject.
        for (int i = 0; i < IMAGES.size(); i++) {
            IMAGES.get(i).ID_OBJECT = ID;
            IMAGES.get(i).TYPE_OBJECT = OBJ_TYPE;
            IMAGES.get(i).add();
        }
    }

    private void findImages(boolean read_images) {
        String SortOption = "_id";
        String[] ConditionOption = new String[]{String.valueOf(ID), String.valueOf(OBJ_TYPE)};
        Cursor c = AddData.db.getImageForObject(SortOption, ConditionOption);

        // The list is replaced even when the cursor is null, so a failed query leaves IMAGES empty
        // rather than stale.
        IMAGES = new ArrayList<ItemImage>();
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                // Steps through exactly getCount rows, advancing after each read.
                for (int i = 0; i < c.getCount(); i++) {
                    ItemImage IMAGE = new ItemImage();
                    if (read_images) IMAGE.readFull(c);
                    else IMAGE.readSimple(c);
                    IMAGES.add(IMAGE);
                    c.moveToNext();

                }
            }
            c.close();
        }
    }

    @Override
    public void updateObject() {
        AddData.db.updatePat(ID, NAME, AVATAR, ID_CATEGORY, PERIOD_TYPE, PERIOD_MILEAGE, PERIOD_MONTH,
                PERIOD_MILEAGE_ONCE, PERIOD_DATE_ONCE, EVENT_SHOW, EXPENSE_WHEN, EXPENSE_TYPE, ID_VEHICLE,
                FUEL_INCLUDES, PERIOD_FROM_FIRST, PERIOD_DONE_AT_PURCHASE);
    }

    @Override
    public void updateSubjects() {
        // Every stored image for this pattern is deleted and IMAGES is re-inserted, so IMAGES must
        // hold the complete set.
        AddData.db.deleteImageForObject(ID, OBJ_TYPE);
        for (int i = 0; i < IMAGES.size(); i++) {
            IMAGES.get(i).ID_OBJECT = ID;
            IMAGES.get(i).TYPE_OBJECT = OBJ_TYPE;
            IMAGES.get(i).add();
        }
    }

    /**
     * Returns 0 when deletion may proceed, 4 for a pattern with FUEL_INCLUDES 1 (no count is run),
     * and 2 when the count finds linked rows.
     */
    public int checkDelete() {
        int res = 0;
        if (FUEL_INCLUDES == 1) {
            res = 4;
        } else {
            // Unlike initFieldFull, this opens and closes the database around the count itself.
            AddData.openDB();
            if(this.ID == AddData.ID_PATTERN_FUEL) checkFuelCount();
            else checkExpCount();
            AddData.closeDB();
            if (COUNT_EXP > 0) res = 2;
        }
        return res;
    }

    @Override
    public void deleteObject() {
        AddData.db.delPat(ID);
    }

    @Override
    public void deleteSubjects() {
        AddData.db.deleteImageForObject(ID, OBJ_TYPE);
        // Removes notifications tied to this id along with the images; the pattern row itself is
        // removed by deleteObject.
        AddData.db.deleteNotifyForObject(ID, 0);
    }

    /**
     * The name must match whole (LIKE ignores ASCII case), so "Oil" does not find "Oil filter".
     * The first row by _id wins. On a match, this pattern takes that row's ID; with no match, 0
     * is returned and ID is unchanged.
     */
    public long FoundExist() {
        long res = 0;
        String SortOption = "_id";
        String FieldOption = "name LIKE ? "
                + "AND period_type=? "
                + "AND period_mileage=? "
                + "AND period_month=? "
                + "AND period_mileage_once=? "
                + "AND period_date_once=? ";
        String[] ConditionOption = new String[]{NAME, String.valueOf(PERIOD_TYPE), String.valueOf(PERIOD_MILEAGE),
                String.valueOf(PERIOD_MONTH), String.valueOf(PERIOD_MILEAGE_ONCE), String.valueOf(PERIOD_DATE_ONCE)};
        AddData.openDB();
        Cursor c = AddData.db.getPatFilteredSorted(SortOption, FieldOption, ConditionOption);
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                // readSimple fills only what is needed to take the id from the first matching row.
                ItemPat PAT_OTHER = new ItemPat();
                PAT_OTHER.readSimple(c);
                res = PAT_OTHER.ID;
                ID=PAT_OTHER.ID;
            }
            c.close();
        }
        AddData.closeDB();
        return res;
    }

    @Override
    public void getLastId() {
        // ID becomes the latest id reported by getPatLastId, read as a string and parsed; a null
        // cursor leaves ID unchanged.
        Cursor c = AddData.db.getPatLastId();
        if (c != null) {
            c.moveToFirst();
            ID = Integer.valueOf(c.getString(0));
            c.close();
        }
    }

    void checkCat() {
        // A category already set wins over the imported one; for example, ID_CATEGORY 0 with an
        // import value of 7 becomes 7.
        if (ID_CATEGORY == 0 && IMPORT_ID_CATEGORY > 0) ID_CATEGORY = IMPORT_ID_CATEGORY;
    }

    @Override
    public StringBuilder getFields(boolean for_all, String vehicle_name, boolean header) {
        // Labels match the names parse accepts, so exported rows can be read back. When for_all is
        // true, the vehicle column and the header suffix are omitted.
        return new StringBuilder().
                append(header ? "### pattern info" + (for_all ? "" : " (" + vehicle_name + ")") + nl : "").
                append(UtilString.getField("_id", ID, header)).
                append(UtilString.getField("name                                              ", NAME, header)).
                append(UtilString.getField("avatar", AVATAR, header)).
                append(UtilString.getField("id_category", ID_CATEGORY, header)).
                append(UtilString.getField("period_type", PERIOD_TYPE, header)).
                append(UtilString.getField("period_mileage", PERIOD_MILEAGE, header)).
                append(UtilString.getField("period_month", PERIOD_MONTH, header)).
                append(UtilString.getField("period_mileage_once", PERIOD_MILEAGE_ONCE, header)).
                append(UtilString.getField("period_date_once", PERIOD_DATE_ONCE, header)).
                append(UtilString.getField("event_show", EVENT_SHOW, header)).
                append(UtilString.getField("expense_when", EXPENSE_WHEN, header)).
                append(UtilString.getField("expense_type", EXPENSE_TYPE, header)).
                append(!for_all ? UtilString.getField("id_vehicle", vehicle_name, header) : "").
                append(UtilString.getField("fuel_includes", FUEL_INCLUDES, header)).
                append(UtilString.getField("period_from_first", PERIOD_FROM_FIRST, header)).
                append(UtilString.getFieldLast("period_done", PERIOD_DONE_AT_PURCHASE, header)).append(nl);
    }

    @Override
    public boolean parse(Context context, String[] column, String[] row, String separator) {
        // Returns true whenever both arrays are non-empty, whatever columns matched. A non-numeric
        // value in a numeric column makes Integer.parseInt throw.
        boolean res = false;
        if (column.length > 0 && row.length > 0) {
            String value, col_name;
            res = true;
            // Columns are matched by header name without regard to case. Header entries beyond the
            // row's length are skipped, and unknown names are ignored.
            for (int k = 0; k < column.length; k++) {
                if (k <= row.length - 1) {
                    col_name = column[k].trim();
                    value = row[k].trim();

                    if (col_name.equalsIgnoreCase("_id")) IMPORT_ID = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("name")) NAME = value;
                    else if (col_name.equalsIgnoreCase("avatar")) AVATAR = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("id_category")) IMPORT_ID_CATEGORY = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("period_type")) PERIOD_TYPE = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("period_mileage")) PERIOD_MILEAGE = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("period_month")) PERIOD_MONTH = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("period_mileage_once")) PERIOD_MILEAGE_ONCE = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("period_date_once")) {
                        PERIOD_DATE_ONCE = Integer.parseInt(value);
                        // Only the calendar is set here; PERIOD_DATE_ONCE_EXIST is derived later
                        // by initFields from the integer value.
                        if (PERIOD_DATE_ONCE > 20000000)  PERIOD_DATE_ONCE_CALENDAR = UtilCalendar.getDate(PERIOD_DATE_ONCE);
                    } else if (col_name.equalsIgnoreCase("event_show")) EVENT_SHOW = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("expense_when")) EXPENSE_WHEN = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("expense_type")) {
                        // An empty expense_type falls back to 1, matching the field default.
                        if (value.length() <= 0) value = "1";
                        EXPENSE_TYPE = Integer.parseInt(value);
                    } else if (col_name.equalsIgnoreCase("id_vehicle")) {
                        if (value.length() <= 0) value = "-----";
                        IMPORT_VEHICLE_NAME = value;
                    } else if (col_name.equalsIgnoreCase("fuel_includes")) FUEL_INCLUDES = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("period_from_first")) PERIOD_FROM_FIRST = Integer.parseInt(value);
                    else if (col_name.equalsIgnoreCase("period_done")) PERIOD_DONE_AT_PURCHASE = Integer.parseInt(value);
                }
            }
        }
        return res;
    }


    public int getId() {
        return this.ID;
    }

    public int getItemModificator() {
        return -1;
    }

    public String getTitle() {
        return NAME;
    }

    public String[] getSubTitle(Context context) {
        // Each part is empty when its setting is unset. For example, PERIOD_MILEAGE 10000 gives
        // the pat_every text, then 10000, then AppSett.unit_mileage.
        String period_mileage = PERIOD_MILEAGE > 0 ? context.getResources().getString(R.string.pat_every) + " " + PERIOD_MILEAGE + " " + AppSett.unit_mileage : "";
        String once_mileage = PERIOD_MILEAGE_ONCE > 0 ? context.getResources().getString(R.string.pat_add_period_once_mileage) + " " + PERIOD_MILEAGE_ONCE + " " + AppSett.unit_mileage : "";
        String period_month = PERIOD_MONTH > 0 ? context.getResources().getString(R.string.pat_every) + " " + context.getResources().getQuantityString(R.plurals.pat_period_month, PERIOD_MONTH, PERIOD_MONTH) : "";
        // The date part relies on PERIOD_DATE_ONCE_EXIST, so it is empty until initFields has run.
        String once_date = PERIOD_DATE_ONCE_EXIST ? context.getResources().getString(R.string.pat_add_period_once_date) + " " + UtilString.DateFormat(PERIOD_DATE_ONCE_CALENDAR, AppSett.date_format, AppSett.date_separator) : "";

        // The order is mileage period, month period, one-time mileage, one-time date.
        return new String[]{period_mileage, period_month, once_mileage, once_date};
    }

    public boolean[] getSubTitleHighLight() {
        return null;
    }

    public int getAvatarResId() {
        return AVATAR;
    }

    public String getAvatarResBase() {
        return "ic_cat_00";
    }

    public int getAvatarLayoutResId() {
        return R.drawable.round_layout;
    }

    public int getColor() {
        return -1;
    }

    public int getColorCode() {
        // The colour comes from the category, so it is only meaningful once CAT has been loaded.
        return CAT.COLOR;
    }

    public int getChildCount() {
        // Zero until initFieldFull or checkDelete has counted rows.
        return COUNT_EXP;
    }

    public ArrayList getSubItems() {
        return null;
    }

    public int getPeriodType() {
        // Reports EXPENSE_WHEN, not PERIOD_TYPE.
        return EXPENSE_WHEN;
    }

    public int getProgress() {
        return -1;
    }

    public Drawable getAvatarDrawable(Context context) {
        return null;
    }

    @Override
    public String getAvatarString() {
        return null;
    }

    /**
     * The dimension is converted to pixels by getDimension and truncated by the int cast.
     */
    public int getAvatarSizeInPx(Context context){return (int)context.getResources().getDimension(R.dimen.round_image_layout_size);}

    public int getImageCount() {
        // Null-safe: a null IMAGES counts as 0.
        return IMAGES != null ? IMAGES.size() : 0;
    }
}
