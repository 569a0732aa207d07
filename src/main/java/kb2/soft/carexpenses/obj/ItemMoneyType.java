/*
 * Models a currency type: its name, its unit, whether the unit goes before or after amounts, and
 * its rate, where EQUAL of this currency equals EQUAL_ORIG of the app currency. Rows are read from
 * a cursor and stored, updated or deleted through AddData.db. FoundExist looks for an identical
 * stored row so its id can be reused. parse and getFields convert to and from tagged import/export
 * text. The list methods show the name as title and the rate as a single subtitle line.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemMoneyType extends Item implements ItemListInterface, ItemExportInterface {

    public int ID = 0;
    
    public String NAME = "";                //name
    public String UNIT = "";    //unit
    public int ORDER_CURRENCY = 0; //order_currency
    /**
     * Both sides default to 1.0, which gives a one-to-one rate until a real rate is set.
     */
    public float EQUAL = 1.0f;          //equal
    public float EQUAL_ORIG = 1.0f;          //equal_orig
    
	public boolean ADD_NO_EDIT = true;

	public int IMPORT_ID = 0;
	public int IMPORT_NUMBER = 0;
	public boolean IMPORT_IMPORTED = false;

    public ItemMoneyType() {
        OBJ_TYPE = 8;
    }

    public void initFields(Context context) {
    	
    }
    
    public void checkFields() {
    }
    
    /**
     * Columns are taken in order starting at n: id, name, unit, order, equal, equal_orig. Unlike
     * fuel types, the strings are not trimmed.
     */
    public void readFields(Cursor c, int n) {
    	int i = n;
    	ID = c.getInt(i++);
    	NAME = c.getString(i++);
    	UNIT = c.getString(i++);
    	ORDER_CURRENCY = c.getInt(i++);
    	EQUAL = c.getFloat(i++);
    	EQUAL_ORIG = c.getFloat(i++);
    }

    public void prepareFields() {
    }
    
	public void addObject() {
		AddData.db.addMoneyType(NAME, UNIT, ORDER_CURRENCY, EQUAL, EQUAL_ORIG); 
	}

	public void addSubjects() {
	}

	public void getLastId() {
	}

	public void updateObject() {
		AddData.db.updateMoneyType(ID, NAME, UNIT, ORDER_CURRENCY, EQUAL, EQUAL_ORIG); 
	}

	public void updateSubjects() {
	}

	public void deleteObject() {
		AddData.db.deleteMoneyType(ID); 
	}

	public void deleteSubjects() {
	}
    
	/**
	 * All five value fields must match: name and unit ignoring case, order exactly, and both rates
	 * with float ==, so a rate that differs in any bit counts as a different row. A match returns
	 * its id and copies it into ID; otherwise the result is 0 and ID is unchanged. The method
	 * opens and closes the database itself.
	 */
	public long FoundExist() {
    	long found = 0;
		AddData.openDB();
		Cursor c = AddData.db.getMoneyTypeSorted("_id");
		if (c!= null) {
			c.moveToFirst();
			for (int j=1; j<c.getCount()+1; j++) {
				ItemMoneyType MONEYTYPE_OTHER = new ItemMoneyType();
            	MONEYTYPE_OTHER.readFull(c);
				if (	MONEYTYPE_OTHER.NAME.equalsIgnoreCase(NAME) && 
						MONEYTYPE_OTHER.UNIT.equalsIgnoreCase(UNIT) &&
						MONEYTYPE_OTHER.ORDER_CURRENCY == ORDER_CURRENCY && 
						MONEYTYPE_OTHER.EQUAL == EQUAL 
						&& MONEYTYPE_OTHER.EQUAL_ORIG == EQUAL_ORIG
						) {
						found = MONEYTYPE_OTHER.ID;
						ID = MONEYTYPE_OTHER.ID;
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
	 * unit is passed to replaceSeparator for both rate fields, the same role separator has in
	 * ItemFuelType.parse. Returns true whenever tags and values are non-empty, even if no tag
	 * matched. Non-numeric order or rate text throws NumberFormatException.
	 */
	public boolean parse(Context context, String[] tags, String[] values, String unit) {
		boolean result = false;
		if (tags.length > 0 && values.length > 0) {
			for (int i=0; i<tags.length; i++) {
				if (i <= values.length - 1 ) {
					String value = values[i].trim();
					String tag =  tags[i].trim();
					if (tag.equalsIgnoreCase("name")) {
						NAME = value;
					} else if (tag.equalsIgnoreCase("unit")) {
						UNIT = value;
					} else if (tag.equalsIgnoreCase("order_currency") || tags[i].equalsIgnoreCase("order ")) {
						ORDER_CURRENCY = Integer.parseInt(value);
					} else if (tag.equalsIgnoreCase("equal")) {
						EQUAL = Float.parseFloat(UtilString.replaceSeparator(value, unit));
					} else if (tag.equalsIgnoreCase("equal_orig")) {
						EQUAL_ORIG = Float.parseFloat(UtilString.replaceSeparator(value, unit));
					}
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Writes all five value fields, with a heading line only when with_tag is set; only_active and
	 * unit_dist are not used.
	 */
	@Override
	public StringBuilder getFields(boolean only_active, String unit_dist, boolean with_tag) {
        StringBuilder sb = new StringBuilder();
        sb.append(with_tag ? "### money_type info"+nl : "");
        sb.append(UtilString.getField("name     ", NAME, with_tag));
        sb.append(UtilString.getField("unit", UNIT, with_tag));
        sb.append(UtilString.getField("order_currency", ORDER_CURRENCY, with_tag));
        sb.append(UtilString.getField("equal", EQUAL, with_tag));
        sb.append(UtilString.getFieldLast("equal_orig", EQUAL_ORIG, with_tag));
        sb.append(nl);
        return sb;
	}
	
	@Override
	public int getId() {
		return ID;
	}

	@Override
	public String getTitle() {
		return NAME;
	}

	/**
	 * The left side uses this type's ORDER_CURRENCY and UNIT. The right side uses the current
	 * vehicle's ORDER_CURRENCY and the app currency unit, so AddData.CURRENT_VEH must be set. With
	 * both orders non-zero, EQUAL 2.0 and EQUAL_ORIG 150.0 give "2.0 UNIT = 150.0 unit", with
	 * order zero each unit goes before its amount.
	 */
	@Override
	public String[] getSubTitle(Context context) {
		// With both orders zero, EQUAL 2.0 and EQUAL_ORIG 150.0 give "UNIT 2.0 = unit 150.0",
		// where the right-hand unit is AppSett.unit_currency.
		String sub_title = "";
		if (ORDER_CURRENCY == 0) { 
			sub_title += UNIT+" "; 
		}
		sub_title += String.valueOf(EQUAL);
		if (ORDER_CURRENCY != 0) { 
			sub_title += " "+UNIT;
		}
		sub_title += " = ";
		if (AddData.CURRENT_VEH.ORDER_CURRENCY == 0) { 
			sub_title += AppSett.unit_currency+" "; 
		}
		sub_title += String.valueOf(EQUAL_ORIG);
		if (AddData.CURRENT_VEH.ORDER_CURRENCY != 0) { 
			sub_title += " "+AppSett.unit_currency;
		}
		return new String[]{sub_title};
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

	@Override
	public int getColor() {
		// Every currency type gets the same selection color, independent of its fields.
		return AppConst.color_selection;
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
		// The avatar shows the unit text rather than the name.
		return UNIT;
	}

}
