/*
 * Represents one vehicle note, including its text, colour, optional repeat period and attached
 * images, and moves it between the database, list views and a text export/import format. A note is
 * loaded with readFields and then initFields, which turns the int dates into Calendar objects and
 * loads the images. Before it is saved, prepareFields turns those calendars back into ints, which
 * the add and update methods then write through AddData.db. Images are stored apart from the note,
 * keyed by the note's ID and OBJ_TYPE, so they can only be written once ID holds the stored row's
 * key, as getLastId sets it after an insert.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Calendar;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemNote extends Item implements ItemListInterface, ItemExportInterface {
	public int ID = 0;
	public int DATE;
	public int ID_VEHICLE = 0;
	public int MILEAGE = 0;
	public String NOTE = "";
	public String COMMENT = "";
	public int COLOR = 0;
	public int PERIOD_TYPE = 0;
	public int PERIOD_MILEAGE = 0;
	public int PERIOD_MONTH = 0;
	public int PERIOD_MILEAGE_ONCE = 0;
	public int PERIOD_DATE_ONCE = 0;
	/**
	 * Set to true by initFields only when a stored one-time date passes the threshold check; while
	 * it is false, prepareFields writes 0 into PERIOD_DATE_ONCE.
	 */
	public boolean PERIOD_DATE_ONCE_EXIST = false;
	public int EVENT_SHOW = 0;
	public ArrayList<ItemImage> IMAGES = new ArrayList<ItemImage>();
	
	public Calendar DATE_CALENDAR = Calendar.getInstance();
	public Calendar DATE_ONCE_CALENDAR = Calendar.getInstance();
	
	/**
	 * Filled only by parse; the vehicle column's text goes into IMPORT_VEHICLE_NAME, and
	 * ID_VEHICLE is left untouched.
	 */
	public int IMPORT_ID = 0;
	String IMPORT_VEHICLE_NAME = "";
	int IMPORT_ID_VEHICLE = 0;
	boolean IMPORT_VEHICLE_FOUND = false;
	public int IMPORT_EXP_CNT = 0;
	
	public ItemNote(){
		// The value 4 is the object type under which this note's images are stored and looked up.
		OBJ_TYPE = 4;
		IMAGES = new ArrayList<ItemImage>();
		DATE_ONCE_CALENDAR = Calendar.getInstance();
	}
	
	@Override
	public void readFields(Cursor data, int i) {
		// Columns are read strictly in this order, starting at index i, so the cursor's column
		// order must match it exactly.
		ID = data.getInt(i++);
		DATE = data.getInt(i++);
		ID_VEHICLE = data.getInt(i++);
		MILEAGE = data.getInt(i++);
		NOTE = data.getString(i++);
		COMMENT = data.getString(i++);
		COLOR = data.getInt(i++);
		PERIOD_TYPE = data.getInt(i++);
		PERIOD_MILEAGE = data.getInt(i++);
		PERIOD_MONTH = data.getInt(i++);
		PERIOD_MILEAGE_ONCE = data.getInt(i++);
		PERIOD_DATE_ONCE = data.getInt(i++);
		EVENT_SHOW = data.getInt(i++);
	}
	@Override
	public void initFields(Context ctx) {
		// Values at or below 20000000, such as 0, leave DATE_CALENDAR holding the time at which
		// this object was constructed.
		if (DATE>20000000){
			DATE_CALENDAR = UtilCalendar.getDate(DATE);
		}
		if (PERIOD_DATE_ONCE>20000000){
			DATE_ONCE_CALENDAR = UtilCalendar.getDate(PERIOD_DATE_ONCE);
			PERIOD_DATE_ONCE_EXIST=true;
		}
		// Images are looked up by ID, so ID must already be set by readFields.
		findImages(Item.WITH_IMAGES);
	}
	@Override
	public void checkFields() {
		// A note without a period type can never show an alert: EVENT_SHOW is forced to 0, and
		// getAvatarResId then picks the no-alert icon.
		EVENT_SHOW = PERIOD_TYPE>0 ? EVENT_SHOW : 0;
	}

	@Override
	public void prepareFields() {
		DATE = UtilCalendar.getDate(DATE_CALENDAR);
		PERIOD_DATE_ONCE = PERIOD_DATE_ONCE_EXIST ? UtilCalendar.getDate(DATE_ONCE_CALENDAR) : 0;
	}

	@Override
	public void addObject() {
		if (NEED_RECALC_MILEAGE) recalcMileage();
		// No ID is passed; the database assigns one, and getLastId reads it back afterwards.
		AddData.db.addNote(DATE, ID_VEHICLE, MILEAGE, NOTE, COMMENT, COLOR, PERIOD_TYPE, PERIOD_MILEAGE, PERIOD_MONTH, PERIOD_MILEAGE_ONCE, PERIOD_DATE_ONCE, EVENT_SHOW);
	}
	@Override
	public void addSubjects(){
		for (int i=0;i<IMAGES.size();i++){
			IMAGES.get(i).ID_OBJECT=ID;
			IMAGES.get(i).TYPE_OBJECT=OBJ_TYPE;
			IMAGES.get(i).add();
		}
	}
	@Override
	public void updateObject() {
		AddData.db.updateNote(ID, DATE, ID_VEHICLE, MILEAGE, NOTE, COMMENT, COLOR, PERIOD_TYPE, PERIOD_MILEAGE, PERIOD_MONTH, PERIOD_MILEAGE_ONCE, PERIOD_DATE_ONCE, EVENT_SHOW);	
	}
	@Override
	public void updateSubjects() {
		// All stored images are deleted and the current list is re-added, so IMAGES must hold the
		// complete set, not just the new images.
		AddData.db.deleteImageForObject(ID, OBJ_TYPE);
		for (int i=0;i<IMAGES.size();i++){
			IMAGES.get(i).ID_OBJECT=ID;
			IMAGES.get(i).TYPE_OBJECT=OBJ_TYPE;
			IMAGES.get(i).add();
		}
	}
	
	public void recalcMileage() {
		MILEAGE = AddData.CURRENT_VEH.getMileageToSave(MILEAGE);
	}
	
	@Override
	public void deleteObject() {
		AddData.db.delNote(ID);
	}

	@Override
	public void deleteSubjects() {
		AddData.db.deleteImageForObject(ID, OBJ_TYPE);
		// Notifications are removed under type 1L, not OBJ_TYPE.
		AddData.db.deleteNotifyForObject(ID, 1L);
	}
	
	/**
	 * Scans every note in _id order, comparing all fields, with text compared case-insensitively.
	 * On the first match it copies that note's ID into this object and returns it; it returns 0 if
	 * nothing matches. It opens and closes the database itself.
	 */
	public long FoundExist() {
		long found = 0;
		int j;
		AddData.openDB();
		Cursor c = AddData.db.getNoteSorted("_id");
		if (c != null) {
			c.moveToFirst();
			// j runs from 1 to the count, so the body runs once per row; with an empty cursor it
			// does not run at all.
			for (j = 1; j < c.getCount() + 1; j++) {
				ItemNote NOTE_OTHER = new ItemNote();
				NOTE_OTHER.readSimple(c);
				if (NOTE_OTHER.DATE==DATE && NOTE_OTHER.ID_VEHICLE == ID_VEHICLE && 
					NOTE_OTHER.MILEAGE==MILEAGE && NOTE_OTHER.NOTE.equalsIgnoreCase(NOTE) && NOTE_OTHER.COMMENT.equalsIgnoreCase(COMMENT) && 
					NOTE_OTHER.COLOR == COLOR && NOTE_OTHER.PERIOD_TYPE == PERIOD_TYPE && NOTE_OTHER.PERIOD_MILEAGE == PERIOD_MILEAGE && 
					NOTE_OTHER.PERIOD_MONTH == PERIOD_MONTH && NOTE_OTHER.PERIOD_MILEAGE_ONCE == PERIOD_MILEAGE_ONCE && 
					NOTE_OTHER.PERIOD_DATE_ONCE == PERIOD_DATE_ONCE && NOTE_OTHER.EVENT_SHOW == EVENT_SHOW) {
					found = NOTE_OTHER.ID;
					ID = NOTE_OTHER.ID;
					break;
				}
				c.moveToNext();
			}
			c.close();
		}
		AddData.closeDB();
		return found;
	}
	
	@Override
	public void getLastId() {
		Cursor c = AddData.db.getNoteLastId();
		if (c != null) {
			c.moveToFirst();
			// The key is read as text from the first column of the first row and then converted to
			// an int.
			ID = Integer.valueOf(c.getString(0));
			c.close();
		}
	}
	
	public boolean haveAdditionalSettings(){
		// True when the note repeats (PERIOD_TYPE > 0) or is bound to a vehicle.
		return PERIOD_TYPE>0 || ID_VEHICLE>0;
	}
	
	// Export - import
	@Override
	public StringBuilder getFields(boolean for_all, String vehicle_name, boolean show_name) {
		StringBuilder out = new StringBuilder();
		// The heading is written only in named mode; a single-vehicle export adds the vehicle name
		// in brackets.
		if (show_name) out.append("### notes info"+(for_all ? "" : " ("+vehicle_name+")")+nl);
		out.append( UtilString.getField("_id",ID, show_name));
		out.append( UtilString.getField("date",DATE, show_name));
		out.append( UtilString.getField("mileage",MILEAGE, show_name));
		// The id_vehicle column is written only for a single-vehicle export, and it carries the
		// vehicle name rather than its numeric ID.
		out.append( !for_all ? UtilString.getField("id_vehicle",vehicle_name, show_name) : "");
		// The label is padded with spaces, but parse trims each header, so "note" followed by
		// spaces still matches "note" on import.
		out.append( UtilString.getField("note                                              ",NOTE, show_name));
		out.append( UtilString.getField("comment                                              ",COMMENT, show_name));
		out.append( UtilString.getField("color",COLOR, show_name));
		out.append( UtilString.getField("period_type",PERIOD_TYPE, show_name));
		out.append( UtilString.getField("period_mileage",PERIOD_MILEAGE, show_name));
		out.append( UtilString.getField("period_month",PERIOD_MONTH, show_name));
		out.append( UtilString.getField("period_mileage_once",PERIOD_MILEAGE_ONCE, show_name));
		out.append( UtilString.getField("period_date_once",PERIOD_DATE_ONCE, show_name));
		out.append( UtilString.getFieldLast("event_show",EVENT_SHOW, show_name));
		out.append(nl);
		return out;
	}
	
	@Override
	public boolean parse(Context ctx, String[] header, String[] line, String separator){
		String value = "";
		String hTxt = "";
		boolean ok = false;
		// Returns false only when either array is empty. Headers that have no matching value are
		// skipped, and unknown headers are ignored.
		if (header.length>0 && line.length>0){
			ok = true;
			for (int i=0; i<header.length; i++){
				if (i>line.length-1) continue;
				value = line[i].trim();
				hTxt = header[i].trim();
				if (hTxt.equalsIgnoreCase("_id")){
					// Integer.parseInt throws on empty or non-numeric text; only the date and
					// id_vehicle columns default an empty value to "0".
					IMPORT_ID = Integer.parseInt(value);
				}else if (hTxt.equalsIgnoreCase("date")){
					if (value.length()<=0) value = "0";
					DATE=Integer.parseInt(value);
					// This uses the same threshold as initFields: for example, a date of 0 leaves
					// DATE_CALENDAR unchanged.
					if (DATE>20000000){
						DATE_CALENDAR = UtilCalendar.getDate(DATE);
					}
				}else if (hTxt.equalsIgnoreCase("id_vehicle")){
					if (value.length()<=0) value = "0";
					// Only the name is kept here; no lookup of a vehicle ID happens in this
					// method.
					IMPORT_VEHICLE_NAME=value;
				}else if (hTxt.equalsIgnoreCase("mileage")){
					MILEAGE=Integer.parseInt(value);
				}else if (hTxt.equalsIgnoreCase("note")){
					NOTE=value;
				}else if (hTxt.equalsIgnoreCase("comment")){
					COMMENT=value;
				}else if (hTxt.equalsIgnoreCase("color")){
					COLOR=Integer.parseInt(value);
				}else if (hTxt.equalsIgnoreCase("period_type")){
					PERIOD_TYPE=Integer.parseInt(value);
				}else if (hTxt.equalsIgnoreCase("period_mileage")){
					PERIOD_MILEAGE=Integer.parseInt(value);
				}else if (hTxt.equalsIgnoreCase("period_month")){
					PERIOD_MONTH=Integer.parseInt(value);
				}else if (hTxt.equalsIgnoreCase("period_mileage_once")){
					PERIOD_MILEAGE_ONCE=Integer.parseInt(value);
				}else if (hTxt.equalsIgnoreCase("period_date_once")){
					PERIOD_DATE_ONCE=Integer.parseInt(value);
				}else if (hTxt.equalsIgnoreCase("event_show")){
					EVENT_SHOW=Integer.parseInt(value);
				}
			}
		}
		return ok;
	}
	
	// Item implements
	@Override
	public int getId() {
		return ID;
	}
	@Override
	public String getTitle() {
		return NOTE;
	}
	@Override
	public String[] getSubTitle(Context ctx) {
		return new String[]{COMMENT};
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
	public int getAvatarSizeInPx(Context ctx) {
		return (int)ctx.getResources().getDimension(R.dimen.round_image_layout_size);
	}
	@Override
	public int getAvatarResId() {
		return EVENT_SHOW > 0 ? R.drawable.ic_alert : R.drawable.ic_note_no_alert;
	}
	@Override
	public String getAvatarResBase() {
		return null;
	}
	@Override
	public Drawable getAvatarDrawable(Context ctx) {
		return null;
	}
	@Override
	public int getColor() {
		// COLOR is used directly as an index into AppConst.color_list, so it must lie within that
		// array's bounds.
		return AppConst.color_list[COLOR];
	}
	@Override
	public int getColorCode() {
		return 0;
	}
	@Override
	public int getChildCount() {
		return 0;
	}
	@Override
	public int getImageCount() {
		return IMAGES!=null ? IMAGES.size() : 0;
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
	public int getItemModificator() {
		return -1;
	}
	@Override
	public boolean[] getSubTitleHighLight() {
		return null;
	}
	@Override
	public ArrayList getSubItems() {
		return null;
	}
	
	// Images
	private void findImages(boolean with_images) {
		// Images are selected by this note's ID and OBJ_TYPE, ordered by _id.
		Cursor c = AddData.db.getImageForObject("_id", new String[] { String.valueOf(ID), String.valueOf(OBJ_TYPE) });
		// The list is replaced even when the cursor is null, so any images held before this call
		// are dropped.
		IMAGES = new ArrayList<ItemImage>();
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int j = 0; j < c.getCount(); j++) {
					ItemImage IMAGE = new ItemImage();
					// Item.WITH_IMAGES, as passed by initFields, decides whether each image is
					// read with readFull or readSimple.
					if (with_images){
						IMAGE.readFull(c);
					}else{
						IMAGE.readSimple(c);
					}
					IMAGES.add(IMAGE);
					c.moveToNext();
				}
			}
			c.close();
		}
	}
	
}
