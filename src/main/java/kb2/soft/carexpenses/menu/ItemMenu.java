/*
 * Represents one menu entry, built either from a database row or from a title, type, action,
 * position and avatar resource. It is saved, updated and deleted through dbMenu, and exported to
 * or imported from a flat text record. Flags are stored as int columns, and the boolean getters
 * read them back. For page-style actions, getSubpagesTitles turns the action code into an indexed
 * list of page titles.
 */
package kb2.soft.carexpenses.menu;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.Pair;

import java.util.ArrayList;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.database.DB;
import kb2.soft.carexpenses.database.dbMenu;
import kb2.soft.carexpenses.database.dbSett;
import kb2.soft.carexpenses.obj.Item;
import kb2.soft.carexpenses.obj.ItemExportInterface;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemMenu extends Item implements ItemExportInterface {

    /**
     * Sets the object type code on a new item, then hands the cursor to the inherited readFull.
     */
    public static ItemMenu Build(Cursor cur) {
        ItemMenu ITEM = new ItemMenu();
        ITEM.OBJ_TYPE = 14;
        ITEM.readFull(cur);
        return ITEM;
    }

    /**
     * Reads fourteen consecutive columns starting at index i, so the query's column order must
     * match exactly. For example, with i = 0, ID comes from column 0, POSITION from column 9 and
     * AVATAR_RES from column 13.
     */
    public void readFields(Cursor cursor, int i) {
        ID = cursor.getInt(i++);
        ID_PARENT = cursor.getInt(i++);
        TYPE = cursor.getInt(i++);
        ACTION = cursor.getInt(i++);
        ENABLED = cursor.getInt(i++);
        NEED_CHECK = cursor.getInt(i++);
        LOCK = cursor.getInt(i++);
        BASE = cursor.getInt(i++);
        VISIBLE = cursor.getInt(i++);
        POSITION = cursor.getInt(i++);
        NOTIFY_COUNT = cursor.getInt(i++);
        TITLE = cursor.getString(i++);
        SUBTITLE = cursor.getString(i++);
        // No post-increment here because this is the last column read.
        AVATAR_RES = cursor.getString(i);
    }

    /**
     * Builds an unsaved item: ID stays 0, ENABLED and VISIBLE keep their default of 1, and all
     * other fields keep their defaults.
     */
    public static ItemMenu Build(String title, int type, int action, int position, String res) {
        ItemMenu ITEM = new ItemMenu();
        ITEM.OBJ_TYPE = 14;
        ITEM.TITLE = title;
        ITEM.TYPE = type;
        ITEM.ACTION = action;
        ITEM.POSITION = position;
        ITEM.AVATAR_RES = res;
        return ITEM;
    }

    public int ID = 0;
    /**
     * IMPORTED_ID and IMPORTED_ID_PARENT are filled only by parse, so a key read from an import
     * never overwrites the local ID or ID_PARENT.
     */
    public int IMPORTED_ID = 0;
    public int ID_PARENT = 0;
    public int IMPORTED_ID_PARENT = 0;
    public int TYPE = 0;
    public int ACTION = 0;
    public int ENABLED = 1;
    public int NEED_CHECK = 0;
    public int LOCK = 0;
    public int BASE = 0;
    public int VISIBLE = 1;
    public int POSITION = 0;
    public int NOTIFY_COUNT = 0;
    public String AVATAR_RES = "";
    public String TITLE = "";
    public String PARENT_TITLE = "";
    public String SUBTITLE = "";

    public void addObject() {
        dbMenu.add(DB.mDB, this);
    }

    public void addSubjects() {
    }

    /**
     * Reads the first column of the first row as text and converts it to an int. A null cursor
     * leaves ID unchanged.
     */
    public void getLastId() {
        Cursor cur = dbMenu.getLastId();
        if (cur != null) {
            cur.moveToFirst();
            ID = Integer.valueOf(cur.getString(0));
            cur.close();
        }
    }

    public void initFields(Context con) {
    }

    public void updateObject() {
        dbMenu.update(this);
    }

    public void updateSubjects() {
    }

    public void deleteObject() {
        dbMenu.delete(this);
    }

    public void deleteSubjects() {
    }

    /**
     * Returns this so that setters can be chained onto Build.
     */
    public ItemMenu setIdParent(int id_parent) {
        ID_PARENT = id_parent;
        return this;
    }

    /**
     * True only for type 1 combined with action codes 110 through 115, the same codes that
     * getSubpagesTitles maps to title arrays.
     */
    public boolean haveSubpages() {
        return (TYPE == 1 && (ACTION == 110 || ACTION == 111 || ACTION == 112 || ACTION == 113 || ACTION == 114 || ACTION == 115));
    }

    /**
     * Each case picks a string array, and each entry's array index becomes the pair key. For
     * action 115 the result is (0, calculator), (1, summary), (2, detail). Any other action code
     * yields an empty list.
     */
    public ArrayList<Pair<Integer, String>> getSubpagesTitles(Context con) {
        ArrayList<Pair<Integer, String>> PAIRS = new ArrayList<Pair<Integer, String>>();
        String[] PAGES = null;
        switch (ACTION) {
            case 110:
                String CONTENT_EXP[] = con.getResources().getStringArray(R.array.graph_exp_header_array);
                PAGES = CONTENT_EXP;
                break;
            case 111:
                String CONTENT_FUEL[] = con.getResources().getStringArray(R.array.graph_fuel_header_array);
                PAGES = CONTENT_FUEL;
                break;
            case 112:
                String CONTENT_EVENT[] = con.getResources().getStringArray(R.array.home_exp_array);
                PAGES = CONTENT_EVENT;
                break;
            case 113:
                String[] CONTENT_BIFUEL = con.getResources().getStringArray(R.array.home_fuel_bi_array);
                String[] CONTENT_ONEFUEL = con.getResources().getStringArray(R.array.home_fuel_one_array);
                // The choice depends on the currently selected vehicle: a TANK_COUNT above 0
                // selects the bi array, and 0 or less selects the one array.
                if (AddData.CURRENT_VEH.TANK_COUNT > 0)
                    PAGES = CONTENT_BIFUEL;
                else PAGES = CONTENT_ONEFUEL;
                break;
            case 114:
                // For this code the titles come from the settings table, looked up with the action
                // code as the place.
                PAGES = dbSett.getPositionTitlesForPlace(con, ACTION);
                break;
            case 115:
                String CONTENT_F[] = new String[]{con.getResources().getString(R.string.calculator), con.getResources().getString(R.string.summary), con.getResources().getString(R.string.detail)};
                String CONTENT_I[] = new String[]{con.getResources().getString(R.string.overview), con.getResources().getString(R.string.detail)};
                // The three-entry list is the one returned for this action.
                PAGES = CONTENT_F;
                break;
        }
        // PAGES is still null when no case matched, so the list stays empty.
        if (PAGES != null) {
            for (int i = 0; i < PAGES.length; i++) {
                PAIRS.add(new Pair<Integer, String>(i, PAGES[i]));
            }
        }
        return PAIRS;
    }

    /**
     * Only an exact 1 counts as locked, so a value such as 2 returns false. The other flag getters
     * below follow the same rule.
     */
    public boolean isLocked() {
        boolean R = false;
        if (LOCK == 1) R = true;
        return R;
    }

    public boolean isBase() {
        boolean R = false;
        if (BASE == 1) R = true;
        return R;
    }

    public boolean isVisible() {
        boolean R = false;
        if (VISIBLE == 1) R = true;
        return R;
    }

    public boolean isEnabled() {
        boolean R = false;
        if (ENABLED == 1) R = true;
        return R;
    }

    public int getPosition() {
        return POSITION;
    }

    /**
     * Only items of type 1 qualify.
     */
    public boolean isBasable() {
        return (TYPE == 1);
    }

    public ItemMenu setVisible(int i) {
        VISIBLE = i;
        return this;
    }

    public ItemMenu setLocked() {
        LOCK = 1;
        return this;
    }

    /**
     * Stores true as 1 and false as 0.
     */
    public ItemMenu setLocked(boolean b) {
        int i = 0;
        if (b) i = 1;
        LOCK = i;
        return this;
    }

    public ItemMenu setBased() {
        BASE = 1;
        return this;
    }

    public void checkFields() {
    }

    public void prepareFields() {
    }

    /**
     * Each trimmed header name is matched, ignoring case, to the value at the same index. Headers
     * beyond the last value are skipped, and unknown names are ignored. A numeric field with
     * non-numeric or empty text makes Integer.parseInt throw NumberFormatException. Title, type
     * and other fields not listed here keep their current values. Returns false only when either
     * array is empty.
     */
    public boolean parse(Context con, String HEADER[], String VALUES[], String SEPARATOR) {
        boolean R = false;
        if (HEADER.length > 0 && VALUES.length > 0) {
            for (int i = 0; i < HEADER.length; i++) {
                if (i <= VALUES.length - 1) {
                    String VALUE = VALUES[i].trim();
                    String FIELD = HEADER[i].trim();
                    if (FIELD.equalsIgnoreCase("_id")) {
                        // The imported key goes into IMPORTED_ID and leaves ID untouched.
                        IMPORTED_ID = Integer.parseInt(VALUE);
                    }
                    if (FIELD.equalsIgnoreCase("id_parent")) {
                        IMPORTED_ID_PARENT = Integer.parseInt(VALUE);
                    }
                    if (FIELD.equalsIgnoreCase("action")) {
                        ACTION = Integer.parseInt(VALUE);
                    }
                    if (FIELD.equalsIgnoreCase("base")) {
                        BASE = Integer.parseInt(VALUE);
                    }
                    if (FIELD.equalsIgnoreCase("need_check")) {
                        NEED_CHECK = Integer.parseInt(VALUE);
                    }
                    if (FIELD.equalsIgnoreCase("visible")) {
                        VISIBLE = Integer.parseInt(VALUE);
                    }
                    if (FIELD.equalsIgnoreCase("position")) {
                        POSITION = Integer.parseInt(VALUE);
                    }
                }
            }
            R = true;
        }
        return R;
    }

    /**
     * The header line is written only when HEADER is true. Fields are written in a fixed order
     * that parse can read back, and the last one goes through getFieldLast.
     */
    public StringBuilder getFields(boolean FULL, String VEH_NAME, boolean HEADER) {
        StringBuilder SB = new StringBuilder();
        SB.append(HEADER ? "### menu info" + nl : "");
        SB.append(UtilString.getField("_id", ID, HEADER));
        SB.append(UtilString.getField("id_parent", ID_PARENT, HEADER));
        SB.append(UtilString.getField("action", ACTION, HEADER));
        SB.append(UtilString.getField("base", BASE, HEADER));
        SB.append(UtilString.getField("need_check", NEED_CHECK, HEADER));
        SB.append(UtilString.getField("visible", VISIBLE, HEADER));
        SB.append(UtilString.getFieldLast("position", POSITION, HEADER));

        // Ends the record with a line break.
        SB = new StringBuilder(SB.toString()).append(nl);
        return SB;
    }
}
