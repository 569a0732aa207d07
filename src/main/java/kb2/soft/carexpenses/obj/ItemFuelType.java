/*
 * Models a fuel type with its name, parse label, tank number, last price and color, and moves it
 * between the database, tagged import/export text and list display. readFields fills the fields
 * from a cursor. addObject, updateObject and deleteObject pass them to AddData.db. FoundExist
 * matches the current values against stored rows so that an existing id can be reused. parse fills
 * the fields from parallel tag and value arrays, and getFields writes them back out. The list
 * methods show PARSE as the title and derive the color from the tank number.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemFuelType extends Item implements ItemListInterface, ItemExportInterface {

    public int ID = 0;
    
    public String NAME = "";
    public String PARSE = "";
    public int TANK_NUMB = 1;
    public float LAST_PRICE = 0f;
    public int COLOR = 0;
    
	public boolean ADD_NO_EDIT = true;
	
	public int IMPORT_ID = 0;

    public ItemFuelType() {
        // Sets the inherited OBJ_TYPE to 7; ItemMoneyType uses 8 and ItemImage uses 12.
        OBJ_TYPE = 7;
    }

    public void initFields(Context context) {
    	
    }
    
    public void checkFields() {
    }
    
    /**
     * Columns are read in fixed order from i: id, name, parse, tank number, last price, color.
     * This must follow the query's column order.
     */
    public void readFields(Cursor c, int i) {
    	
    	ID = c.getInt(i++);
    	// Name and parse are trimmed, so stored padding does not affect the case-insensitive
    	// comparisons in FoundExist.
    	NAME = c.getString(i++).trim();
    	PARSE = c.getString(i++).trim();
    	TANK_NUMB = c.getInt(i++);
    	LAST_PRICE = c.getFloat(i++);
    	COLOR = c.getInt(i++);
    }

    public void prepareFields() {
    }
    
	public void addObject() {
		AddData.db.addFuelType(NAME, PARSE, TANK_NUMB, LAST_PRICE, COLOR);
	}

	public void addSubjects() {
	}

	public void updateObject() {
		AddData.db.updateFuelType(ID, NAME, PARSE, TANK_NUMB, LAST_PRICE, COLOR);
	}

	public void updateSubjects() {
	}

	public void deleteObject() {
		AddData.db.deleteFuelType(ID);
	}

	public void deleteSubjects() {
	}
    
	/**
	 * Scans every stored fuel type in _id order and returns the id of the first one whose name and
	 * parse match ignoring case and whose tank number and color are equal. LAST_PRICE is not
	 * compared, so the same fuel at another price still counts as existing. A match also copies
	 * the id into ID. With no match or a null cursor it returns 0 and leaves ID unchanged. The
	 * method opens and closes the database itself.
	 */
	public long FoundExist() {
    	long found = 0;
		AddData.openDB();
		Cursor c = AddData.db.getFuelTypeSorted("_id");
		if (c!= null) {
			c.moveToFirst();
			// j runs from 1 to count, so each row is visited once; the cursor advances only after
			// a non-matching row.
			for (int j=1; j<c.getCount()+1; j++) {
				ItemFuelType FUELTYPE_OTHER = new ItemFuelType();
            	FUELTYPE_OTHER.readFull(c);
				if (FUELTYPE_OTHER.NAME.equalsIgnoreCase(NAME)
					&& FUELTYPE_OTHER.PARSE.equalsIgnoreCase(PARSE)
					&& FUELTYPE_OTHER.TANK_NUMB == TANK_NUMB
					&& FUELTYPE_OTHER.COLOR == COLOR
					) {
						found = FUELTYPE_OTHER.ID;
						ID = FUELTYPE_OTHER.ID;
						break;
				} 
				c.moveToNext();
			}
			c.close();
		}
		AddData.closeDB();
		return found;
	}
	
	/**
	 * Reads the first column of the first row as text and converts it with Integer.valueOf, so a
	 * non-numeric value throws NumberFormatException.
	 */
	public void getLastId() {
		Cursor c = AddData.db.getFuelTypeLastId();
		if (c != null) {
			c.moveToFirst();
			ID = Integer.valueOf(c.getString(0));
			c.close();
		}
	}

	/**
	 * Tags and values are paired by index. Tags past the end of values are skipped and unknown
	 * tags are ignored. The mil_coef tag fills LAST_PRICE. An empty tank_numb becomes 1, while
	 * empty or non-numeric text for the other numbers throws NumberFormatException. Returns true
	 * only when a name was set; with empty tags or values it returns false and changes nothing.
	 */
	public boolean parse(Context context, String[] tags, String[] values, String separator) {
		boolean result = false;
		if (tags.length > 0 && values.length > 0) {
			for (int i=0; i<tags.length; i++) {
				if (i <= values.length - 1 ) {
					String value = values[i].trim();
					String tag =  tags[i].trim();
					if (tag.equalsIgnoreCase("name")) {
						NAME = value;
					} else if (tag.equalsIgnoreCase("parse")) {
						PARSE = value;
					} else if (tag.equalsIgnoreCase("tank_numb")) {
						if (value.length() <= 0) { value = "1"; }
						TANK_NUMB = Integer.parseInt(value);
					} else if (tag.equalsIgnoreCase("mil_coef")) {
						// The decimal separator is normalised through replaceSeparator with separator
						// before parsing.
						LAST_PRICE = Float.parseFloat(UtilString.replaceSeparator(value, separator));
					} else if (tag.equalsIgnoreCase("color")) {
						COLOR = Integer.parseInt(value);
					}
				}
			}
			// A missing parse label falls back to the name: name "Diesel" with no parse tag gives
			// PARSE "Diesel".
			if (PARSE.length() == 0 && NAME.length() > 0) {
				PARSE = NAME; 
			}
			if (NAME.length() != 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * With with_tag set, a heading line comes before the fields; all and vehicle_name are not
	 * used. LAST_PRICE is not written, so reading the text back through parse leaves it at 0.
	 */
	@Override
	public StringBuilder getFields(boolean all, String vehicle_name, boolean with_tag) {
        StringBuilder sb = new StringBuilder();
        sb.append(with_tag ? "### fuel_type info"+nl : "");
        sb.append(UtilString.getField("name     ", NAME, with_tag));
        sb.append(UtilString.getField("parse                          ", PARSE, with_tag));
        sb.append(UtilString.getField("tank_numb", TANK_NUMB, with_tag));
        sb.append(UtilString.getFieldLast("color", COLOR, with_tag));
        sb.append(nl);
        return sb;
	}
	
	@Override
	public int getId() {
		return ID;
	}

	/**
	 * The list title is the parse label, while the avatar text below uses NAME.
	 */
	@Override
	public String getTitle() {
		return PARSE;
	}

	@Override
	public String[] getSubTitle(Context context) {
		return null;
	}

	@Override
	public int getItemModificator() {
		return -1;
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
	public int getImageCount() {
		return 0;
	}

	/**
	 * Tank 1 gets color_fuel_0; any other tank number, including 0, gets color_fuel_1.
	 */
	@Override
	public int getColor() {
		if (TANK_NUMB == 1) return AppConst.color_fuel_0;
		return AppConst.color_fuel_1;
	}

	@Override
	public int getColorCode() {
		return -1;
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
	public int getChildCount() {
		return -1;
	}

	@Override
	public ArrayList getSubItems() {
		return null;
	}

	@Override
	public int getAvatarLayoutResId() {
		return R.drawable.round_layout;
	}

	@Override
	public Drawable getAvatarDrawable(Context context) {
		return null;
	}

	@Override
	public int getAvatarSizeInPx(Context context) {
		return (int) context.getResources().getDimension(R.dimen.round_image_layout_size);
	}

	@Override
	public String getAvatarString() {
		return this.NAME;
	}

}
