/*
 * Represents a vehicle part record: it reads the part from a database cursor, writes it and its
 * attached images through AddData.db, and derives stock and wear figures from the part's expense
 * entries. checkCount scans the expense-part rows ordered by mileage and counts them. When asked,
 * it also sums quantities in and out and builds a mileage total from install and removal rows,
 * turning that into a depreciation percentage that getProgress caps at 100. getFields and parse
 * write and read a header/value text form of the part. checkDelete and FoundExist open and close
 * the database themselves; the other database methods open nothing.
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

public class ItemPart extends Item implements ItemListInterface, ItemExportInterface {
	
	public int ID=0;
	public int ID_VEHICLE=0; // ID of vehicle to which part is belonged
	public String NAME="";
	public String COMMENT="";
	public int AVATAR=0;
	public ArrayList<ItemImage> IMAGES=new ArrayList<ItemImage>();

	/**
	 * Set by checkCount on every call; getChildCount returns it and checkDelete tests it.
	 */
	private int COUNT_EXP=0; // number of expenses for this part
	public int IMPORT_ID=0;
    String IMPORT_VEHICLE_NAME="";
	int IMPORT_ID_VEHICLE=0;
	boolean IMPORT_VEHICLE_FOUND=false;
    // Calculated fields
	public float COUNT_TOTAL=0; // COUNT_IN minus COUNT_OUT
	public float COUNT_IN=0;
	public float COUNT_OUT=0;
	public int REUSABLE=0;
	public int RECYCLE_MILEAGE=0;
	public int BASIC_MILEAGE=0;
	public int TOTAL_MILEAGE=0; // includes basic_mileage
	/**
	 * Whole percent of RECYCLE_MILEAGE reached by TOTAL_MILEAGE; it is not capped here and can
	 * exceed 100.
	 */
	public int DEPRECIATION=0;
	
	public ItemPart(){
		super();
		// Together with ID, this type code keys the rows in the image table that belong to this
		// part.
		OBJ_TYPE=3;
	}
	
	@Override
	public void initFields(Context context){
		// Counts expenses only, skipping the balance and mileage pass and the image load.
		checkCount(false);
	}
	@Override
	void initFieldFull(){
		// Full init computes balances and depreciation, then reloads IMAGES.
		checkCount(true);
		findImages(Item.WITH_IMAGES);
	}
	@Override
	public void checkFields(){
	}
	@Override
	public void prepareFields(){
	}
	
	@Override
	public void readFields(Cursor cursor, int pos){
		// Reads eight consecutive columns starting at pos, so the query's column order must match
		// this order.
		ID=cursor.getInt(pos++);
		ID_VEHICLE=cursor.getInt(pos++);
		NAME=cursor.getString(pos++);
		COMMENT=cursor.getString(pos++);
		AVATAR=cursor.getInt(pos++);
		REUSABLE=cursor.getInt(pos++);
		RECYCLE_MILEAGE=cursor.getInt(pos++);
		BASIC_MILEAGE=cursor.getInt(pos++);
	}
	
	
	@Override
	public void addObject(){
		AddData.db.addPart(ID_VEHICLE,NAME,COMMENT,AVATAR,REUSABLE,RECYCLE_MILEAGE,BASIC_MILEAGE);
	}
	@Override
	public void addSubjects(){
		for (int i=0;i<IMAGES.size();i++){
			// Each image takes this part's ID as owner, so ID must already hold the stored row id,
			// e.g. from getLastId after addObject.
			IMAGES.get(i).ID_OBJECT=ID;
			IMAGES.get(i).TYPE_OBJECT=OBJ_TYPE;
			IMAGES.get(i).add();
		}
	}
	
	@Override
	public void updateObject(){
		AddData.db.updatePart(ID,ID_VEHICLE,NAME,COMMENT,AVATAR,REUSABLE,RECYCLE_MILEAGE,BASIC_MILEAGE);
	}
	@Override
	public void updateSubjects(){
		// Images are replaced rather than merged: all stored rows for this part go first, then the
		// current list is re-added.
		AddData.db.deleteImageForObject(ID, OBJ_TYPE);
		for (int i=0;i<IMAGES.size();i++){
			IMAGES.get(i).ID_OBJECT=ID;
			IMAGES.get(i).TYPE_OBJECT=OBJ_TYPE;
			IMAGES.get(i).add();
		}
	}
	
	@Override
	public void deleteObject(){
		AddData.db.delPart(ID);
	}
	@Override
	public void deleteSubjects(){
		AddData.db.deleteImageForObject(ID, OBJ_TYPE);
	}
	
	private void checkCount(boolean calc_balance){
		String SortOption="e.mileage";
		String FieldOption="ep.id_part=? ";
		String[] ConditionOption=new String[] {String.valueOf(ID)};
		Cursor cursor=AddData.db.getExpPartFiltered(SortOption, FieldOption, ConditionOption);
		if (cursor!=null) {
			COUNT_EXP=cursor.getCount();
			if (calc_balance){
				COUNT_IN=0;
				COUNT_OUT=0;
				boolean now_installed=false;
				// Mileage starts from BASIC_MILEAGE, the distance the part had before any rows.
				TOTAL_MILEAGE=BASIC_MILEAGE;
				cursor.moveToFirst();
				ItemExpPart EXPPART;
				for (int i=0;i<COUNT_EXP;i++){
					EXPPART=new ItemExpPart();
					EXPPART.readFullWithoutImages(cursor);
					EXPPART.updateExpInfo();
					// Rows come sorted by mileage, so installs and removals pair up. Install at
					// 10000 and removal at 15000 give basic -10000 +15000, i.e. basic+5000;
					// now_installed remembers whether the last such row was an install.
					if (EXPPART.INSTALLED==1) { TOTAL_MILEAGE=TOTAL_MILEAGE+EXPPART.MILEAGE;now_installed=false; }
					if (EXPPART.INSTALLED==2) { TOTAL_MILEAGE=TOTAL_MILEAGE-EXPPART.MILEAGE;now_installed=true; }
					COUNT_IN=COUNT_IN+EXPPART.COUNT_IN;
					COUNT_OUT=COUNT_OUT+EXPPART.COUNT_OUT;
					cursor.moveToNext();
				}
				COUNT_TOTAL=COUNT_IN-COUNT_OUT;
				// A part still fitted is credited up to the latest known mileage: install at 10000
				// with ALL_LAST_MILEAGE 12000 adds 2000.
				if (now_installed) TOTAL_MILEAGE=TOTAL_MILEAGE+AddData.calcExp.ALL_LAST_MILEAGE;
				// Integer division, e.g. 5000*100/20000 = 25; a zero recycle mileage yields 0
				// instead of dividing by zero.
				DEPRECIATION=RECYCLE_MILEAGE>0 ? (TOTAL_MILEAGE*100/RECYCLE_MILEAGE) : 0;
			}
			cursor.close();
		}
	}
	
	public int checkDelete(){
		AddData.openDB();
		checkCount(false);
		AddData.closeDB();
		// 2 means expenses still reference this part; 0 means none do.
		return (COUNT_EXP > 0 ? 2 : 0);
	}
	
	public long FoundExist(){
		long found=0;	
		AddData.openDB();
		Cursor c=AddData.db.getPartSorted("_id");
		if (c!=null) {
			ItemPart PART_OTHER;
			c.moveToFirst();
		
			// Runs once per row; the index only counts, and the cursor advances at the bottom.
			for (int i=1;i<c.getCount()+1;i++){
				PART_OTHER=new ItemPart();
				PART_OTHER.readSimple(c);
				// Name and comment match ignoring case, vehicle and avatar must match exactly; the
				// first match's ID is adopted and returned, otherwise 0 is returned and ID is left
				// unchanged.
				if (PART_OTHER.NAME.equalsIgnoreCase(NAME) && PART_OTHER.COMMENT.equalsIgnoreCase(COMMENT)
						&& PART_OTHER.ID_VEHICLE==ID_VEHICLE && PART_OTHER.AVATAR==AVATAR){
					found=PART_OTHER.ID;
					ID=PART_OTHER.ID;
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
	public void getLastId(){
		Cursor cursor=AddData.db.getPartLastId();
		if (cursor!=null){
			cursor.moveToFirst();
			// The first column is read as text and parsed to an int.
			ID=Integer.valueOf(cursor.getString(0));
			cursor.close();
		}
	}

	@Override
	public StringBuilder getFields(boolean for_all, String vehicle_name, boolean want_header) {
		// The title line appears only with want_header, and the vehicle column only when not
		// exporting all vehicles.
		return new StringBuilder()
				.append((want_header ? "### parts info"+(for_all ? "" : " ("+vehicle_name+")")+nl : ""))
				.append(UtilString.getField("_id",ID,want_header))
				.append((!for_all ? UtilString.getField("id_vehicle",vehicle_name,want_header) : ""))
				.append(UtilString.getField("name                                              ",NAME,want_header))
				.append(UtilString.getField("comment                                              ",COMMENT,want_header))
				.append(UtilString.getField("avatar",AVATAR,want_header))
				.append(UtilString.getField("reusable",REUSABLE,want_header))
				.append(UtilString.getField("recycle_mileage",RECYCLE_MILEAGE,want_header))
				.append(UtilString.getFieldLast("basic_mileage",BASIC_MILEAGE,want_header))
				.append(nl);
	}
	

	@Override
    public boolean parse(Context context, String[] header, String[] values, String separator){
    	// Returns false only when header or values is empty; a non-numeric numeric field throws
    	// NumberFormatException instead.
    	boolean parsed=true;
    	if (header.length>0 && values.length>0){
    		for (int i=0;i<header.length;i++){
    			// Header columns with no matching value are skipped.
    			if (i<=values.length-1){
	    			String val=values[i].trim();
	    			String head=header[i].trim();
		    		// This test stands apart from the else-if chain below, so "_id" is also
		    		// checked against every later branch.
		    		if (head.equalsIgnoreCase("_id")) IMPORT_ID=Integer.parseInt(val);
		    		if (head.equalsIgnoreCase("id_vehicle")) {
						// An empty vehicle value is stored as "0"; only the name is kept here, not
						// a resolved vehicle id.
						IMPORT_VEHICLE_NAME=val.length()>0 ? val : "0";
					}
		    		else if (head.equalsIgnoreCase("name")) NAME=val;
		    		else if (head.equalsIgnoreCase("comment")) COMMENT=val;
		    		else if (head.equalsIgnoreCase("avatar")) AVATAR=Integer.parseInt(val);
		    		else if (head.equalsIgnoreCase("reusable")) REUSABLE=Integer.parseInt(val);
		    		else if (head.equalsIgnoreCase("recycle_mileage")) RECYCLE_MILEAGE=Integer.parseInt(val);
		    		else if (head.equalsIgnoreCase("basic_mileage")) BASIC_MILEAGE=Integer.parseInt(val);
	    		}
    		}
    	}
    	else parsed=false;
    	return parsed;
    }

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public String getTitle() {
		return NAME;
	}

	@Override
	public String[] getSubTitle(Context context) {
		return new String[] {COMMENT};
	}

	@Override
	public String getAvatarResBase() {
		return "ic_cat_00";
	}

	@Override
	public int getAvatarResId() {
		return AVATAR;
	}

	@Override
	public int getColor() {
		return AppConst.color_selection;
	}

	@Override
	public int getColorCode() {
		return -1;
	}

	@Override
	public int getChildCount() {
		return COUNT_EXP;
	}

	@Override
	public ArrayList getSubItems(){
		return null;
	}

	@Override
	public Drawable getAvatarDrawable(Context context) {
		return null;
	}

	@Override
	public String getAvatarString() {
		return null;
	}

	@Override
	public int getAvatarSizeInPx(Context context) {
		return (int) context.getResources().getDimension(R.dimen.round_image_layout_size);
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
	public boolean[] getSubTitleHighLight() {
		return null;
	}

	@Override
	public int getProgress() {
		// Returns -1 unless the part is reusable with a positive recycle mileage; otherwise
		// DEPRECIATION is capped at 100.
		return (REUSABLE==1 && RECYCLE_MILEAGE>0 ? (DEPRECIATION>100 ? 100 : DEPRECIATION) : -1);
	}

	@Override
	public int getAvatarLayoutResId() {
		return R.drawable.square_layout;
	}

	@Override
	public int getItemModificator() {
		return -1;
	}

	
	// Find images attached to this item
		private void findImages(boolean withImages) {
			Cursor cursor = AddData.db.getImageForObject(
					"_id",
					new String[] { String.valueOf(ID),
							String.valueOf(OBJ_TYPE) });
			// The list is reset before the query result is checked, so a null cursor leaves no
			// images.
			IMAGES = new ArrayList<ItemImage>();

			if (cursor != null) {
				if (cursor.getCount() > 0) {

					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						ItemImage IMAGE = new ItemImage();
						// withImages chooses between readFull and readSimple for each row.
						if (withImages)
							IMAGE.readFull(cursor);
						else
							IMAGE.readSimple(cursor);
						IMAGES.add(IMAGE);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		}

}
