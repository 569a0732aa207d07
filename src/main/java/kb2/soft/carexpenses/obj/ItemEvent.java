/*
 * Holds one event row whose data comes from either a pattern (EVENT_SRC 0) or a note (EVENT_SRC
 * 1). readFields fills it from a cursor in a fixed column order, and addObject writes the same
 * values through AddData.db.addEvent. updatePatInfo or updateNoteInfo load PAT or NOT by id, and
 * loadFields then copies name, avatar, colour, vehicle and period settings from whichever source
 * EVENT_SRC selects. getSubTitle and getSubTitleHighLight turn the future date and mileage and the
 * remaining differences into list text and highlight flags.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemEvent extends Item implements ItemListInterface {

	public int ID_VEHICLE = 0;
	
	public int ID_PATTERN = 0;
	public int ID_NOTE = 0;

	public int PERIOD_LAST_MILEAGE = 0;
	public int PERIOD_FIRST_MILEAGE = 0;
	public int PERIOD_LAST_DATE = 0;
	public int PERIOD_FIRST_DATE = 0;
	public int PERIOD_FUTURE_MILEAGE = 0;
	public int PERIOD_FUTURE_DATE = 0;
	public int PERIOD_FROM_FIRST = 0;
	
	public int RESOURCE = 0;
	public int ID = 0;
	public String NOTE = "";
	public int AVATAR = 0;
	public int COLOR = 0;
	public int EVENT_SRC = 0;
	public int COUNT_EXP = 0;
	public int PERIOD_RANGE = 0;
	
	public boolean EXP_EXIST = false;
	public boolean IS_MISSED = false;
	public boolean NEED_REMOVE = false;
	
	public int 	PERIOD_TYPE = 0;
	public int 	PERIOD_MILEAGE = 0;
	public int 	PERIOD_MONTH = 0;
	public int 	PERIOD_MILEAGE_ONCE = 0;
	public int 	PERIOD_DATE_ONCE = 0;

	public int 	PROGRESS = 0;

	public int 	DIFF_DATE = 0;
	public int 	DIFF_DATE_NEG = 0;
	public int 	DIFF_MILEAGE = 0;

	public ItemPat PAT = new ItemPat();
	public ItemNote NOT = new ItemNote();
	
	/**
	 * The vehicle defaults to AddData.CURRENT_VEH, so that field must be set before an event is
	 * built, or its dereference throws a NullPointerException.
	 */
	public ItemEvent() {
		OBJ_TYPE = 11;
		ID_VEHICLE = AddData.CURRENT_VEH.ID;
	}

	/**
	 * These lifecycle hooks and updateObject do nothing for events; only readFields and addObject
	 * touch the database row.
	 */
	@Override public void initFields(Context context){}
	@Override public void checkFields(){}
	@Override public void prepareFields(){}
	@Override public void addSubjects(){}
	@Override public void updateSubjects(){}
	@Override public void deleteSubjects(){}
	@Override public void getLastId(){}
	@Override public void deleteObject(){}

	@Override
	public void readFields(Cursor c, int offset) {
		// Column order must match the query that built the cursor. Only one of ID_PATTERN or
		// ID_NOTE is read, so the other keeps its earlier value, which is 0 for a new object.
		int column = offset;
		ID = c.getInt(column++);
		NOTE = c.getString(column++);
		COLOR = c.getInt(column++);
		AVATAR = c.getInt(column++);
		EVENT_SRC = c.getInt(column++);

		ID_VEHICLE = c.getInt(column++);
		// event_table keeps one parent_id: the pattern's id when EVENT_SRC is 0, else the note's.
		if (EVENT_SRC == 0) ID_PATTERN = c.getInt(column++); else ID_NOTE = c.getInt(column++);
		
		PERIOD_LAST_MILEAGE = c.getInt(column++);
		PERIOD_LAST_DATE =c.getInt(column++);
		PERIOD_FUTURE_MILEAGE = c.getInt(column++);
		PERIOD_FUTURE_DATE =c.getInt(column++);
		RESOURCE = c.getInt(column++);
		COUNT_EXP = c.getInt(column++);

		DIFF_MILEAGE = c.getInt(column++);
		DIFF_DATE = c.getInt(column++);
		DIFF_DATE_NEG = c.getInt(column++);

		PROGRESS = c.getInt(column++);
	}

	@Override
	public void addObject() {
		// Both parent ids are passed, one of which is normally 0 after readFields, together with
		// the computed diffs and progress.
		AddData.db.addEvent(
				NOTE, 
				COLOR, 
				AVATAR, 
				EVENT_SRC,
				ID_VEHICLE,
				ID_PATTERN,
				ID_NOTE,
				PERIOD_LAST_MILEAGE,
				PERIOD_LAST_DATE,
				PERIOD_FUTURE_MILEAGE,
				PERIOD_FUTURE_DATE,
				RESOURCE,
				COUNT_EXP,

				DIFF_MILEAGE,
				DIFF_DATE,
				DIFF_DATE_NEG,
				
				PROGRESS);
	}

	@Override
	public void updateObject() {
	}

	/**
	 * Uses AddData.db without opening it, so the caller must have it open. With ID_PATTERN 0 or an
	 * empty cursor, PAT keeps whatever it held before.
	 */
	public void updatePatInfo(){
		if (ID_PATTERN>0){
			Cursor c = AddData.db.getPat(ID_PATTERN);
			if (c != null){
				c.moveToFirst();
				if (c.getCount()>0) {
					PAT.readFull(c);
				}
				c.close();
			}
		}
	}

	/**
	 * Same as updatePatInfo, but for the note, selected by ID_NOTE.
	 */
	public void updateNoteInfo(){
		if (ID_NOTE>0){
			Cursor c = AddData.db.getNote(ID_NOTE);
			if (c != null){
				c.moveToFirst();
				if (c.getCount()>0) {
					NOT.readFull(c);
				}
				c.close();
			}
		}
	}
	
	/**
	 * Call after updatePatInfo or updateNoteInfo; otherwise the values come from an empty ItemPat
	 * or ItemNote. The note branch sets AVATAR to 0 and leaves PERIOD_FROM_FIRST unchanged, and an
	 * EVENT_SRC other than 0 or 1 changes nothing.
	 */
	public void loadFields() {
		if (EVENT_SRC == 0){
			NOTE = PAT.NAME;
			AVATAR = PAT.AVATAR;
			COLOR = PAT.CAT.COLOR;
			
			ID_VEHICLE = PAT.ID_VEHICLE;

			PERIOD_TYPE = PAT.PERIOD_TYPE;
			PERIOD_FROM_FIRST  = PAT.PERIOD_FROM_FIRST;
			PERIOD_MILEAGE = PAT.PERIOD_MILEAGE;
			PERIOD_MONTH = PAT.PERIOD_MONTH;
			PERIOD_MILEAGE_ONCE = PAT.PERIOD_MILEAGE_ONCE;
			PERIOD_DATE_ONCE = PAT.PERIOD_DATE_ONCE;
		}else
		if (EVENT_SRC == 1){
			NOTE = NOT.NOTE;
			AVATAR = 0;
			COLOR = NOT.COLOR;
			
			ID_VEHICLE = NOT.ID_VEHICLE;

			PERIOD_TYPE = NOT.PERIOD_TYPE;
			PERIOD_MILEAGE = NOT.PERIOD_MILEAGE;
			PERIOD_MONTH = NOT.PERIOD_MONTH;
			PERIOD_MILEAGE_ONCE = NOT.PERIOD_MILEAGE_ONCE;
			PERIOD_DATE_ONCE = NOT.PERIOD_DATE_ONCE;
		}
	}
	
	@Override public String[] getSubTitle(Context context) {
		// Only slots 0, 1, 4 and 5 are filled; the others stay empty strings so the list can index
		// all eight.
		String[] s = new String[8];
		// 0 - future mileage, 1 - mileage left
		// 4 - future date, 5 - days left
		for (int i=0;i<s.length;i++) {
			s[i]="";
		}

		if (PERIOD_FUTURE_DATE > 0){
			// The "≈ " prefix marks an estimated date, used when neither a month period nor a
			// fixed date is set.
			s[4] = 	(PERIOD_MONTH>0 || PERIOD_DATE_ONCE>0? "" : "\u2248 ")+
					UtilString.DateFormat(
					UtilCalendar.getDate(PERIOD_FUTURE_DATE), 
					AppSett.date_format,
					AppSett.date_separator);
			// DIFF_DATE wins over DIFF_DATE_NEG. For example, DIFF_DATE 0 and DIFF_DATE_NEG 12
			// give diff -12, but Math.abs makes the text read 12 days either way.
			int diff = 0;
			if (DIFF_DATE>0) {
				diff=DIFF_DATE;
			}else
			if (DIFF_DATE_NEG>0) {
				diff=-DIFF_DATE_NEG;
			}
			
			s[5] = (PERIOD_MONTH>0 || PERIOD_DATE_ONCE>0? "" : "\u2248 ")+
					context.getResources().getQuantityString(
					R.plurals.plural_days, 
					Math.abs(diff), 
					Math.abs(diff));
		}

		if (PERIOD_FUTURE_MILEAGE > 0){
			// Mileage text follows the same rule: "≈ " is added unless a mileage period or a fixed
			// mileage is set, and values are shown with 0 decimals.
			s[0] = (PERIOD_MILEAGE>0 || PERIOD_MILEAGE_ONCE>0? "" : "\u2248 ")+ 
					UtilString.FloatFormatString(
					PERIOD_FUTURE_MILEAGE, 
					0, 
					AppSett.digit_separator,
					AppSett.digit_thou
					 	)+
						" "+
						AppSett.unit_mileage;
			s[1] = (PERIOD_MILEAGE>0 || PERIOD_MILEAGE_ONCE>0? "" : "\u2248 ")+ 
					UtilString.FloatFormatString(
					DIFF_MILEAGE, 
					0, 
					AppSett.digit_separator,
					AppSett.digit_thou
					 	)+
						" "+
						AppSett.unit_mileage;
		}
		return s;
	}
	
	@Override public boolean[] getSubTitleHighLight() {
		boolean[] b = new boolean[8];
		// 1 - mileage left, 5 - days left
		for (int i=0;i<b.length;i++) {
			b[i]=false;
		}
		
		// Flags a slot when the future value is below the latest overall date or mileage in
		// AddData.calcExp. For example, a future date of 100 against ALL_LAST_DATE 120 is true. A
		// future value of 0 is also flagged whenever the latest value is positive, even though its
		// text slot is empty.
		b[5]=PERIOD_FUTURE_DATE < AddData.calcExp.ALL_LAST_DATE;
		b[1]=PERIOD_FUTURE_MILEAGE < AddData.calcExp.ALL_LAST_MILEAGE;
		return b;
	}

	@Override
	public String getTitle() {
		return NOTE;
	}

	@Override
	public String getAvatarString() {
		return null;
	}

	@Override
	public int getAvatarLayoutResId() { 
		return R.drawable.round_layout; 
	}

	@Override
	public int getAvatarSizeInPx(Context context) { 
		return (int)context.getResources()
				.getDimension(R.dimen.round_image_layout_size);
	}

	@Override
	public int getAvatarResId() { 
		return AVATAR; 
	}

	@Override
	public Drawable getAvatarDrawable(Context context) { 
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
	public String getAvatarResBase() { 
		return "ic_cat_00"; 
	}

	@Override
	public int getChildCount() { 
		return COUNT_EXP; 
	}

	public int getItemModificator(){ return EVENT_SRC; } 

	public int getPeriodType(){ return -1; } 

	/**
	 * The list id is the parent pattern or note id, not the event's own ID.
	 */
	@Override
	public int getId() { 
		return EVENT_SRC==0? ID_PATTERN:ID_NOTE; 
	}

	@Override public int getImageCount() { return 0; }

	@Override public int getProgress() { return PROGRESS; }

	@Override public ArrayList getSubItems() { return null; }

}
