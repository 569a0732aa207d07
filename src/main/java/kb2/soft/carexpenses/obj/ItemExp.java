/*
 * An expense record for one vehicle, with its date, mileage, name, note and cost totals, plus
 * lists of pattern entries, part entries and images. Records loaded from the database pass through
 * readFields or readComplexFields and then initFields, which loads the attached entries and
 * rebuilds the totals. Imported text goes through parse. Saving runs addObject or updateObject for
 * the row, then addSubjects or updateSubjects for the attached entries, and getFields writes
 * export text. calcCost and denominate rebuild totals from the two entry lists, and
 * analyzeStatPeriod spreads those totals over a mileage and date span clamped to AddData.calcExp's
 * overall range. The list-display methods build titles, subtitles and avatars, and several of them
 * read the first pattern entry. The database, current vehicle, categories and overall ranges are
 * all shared through static AddData members.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.common.CalcFuel;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemExp extends Item implements ItemListInterface, ItemExportInterface {

	public int ID =0;
	/**
	 * Takes the current vehicle's ID when the object is built, and the constructor assigns it
	 * again.
	 */
	public int ID_VEHICLE =AddData.CURRENT_VEH.ID;
	public int DATE =0;
	public int MILEAGE =0;
	/**
	 * Holds a predicted mileage while no real one is stored. prepareFields sets it to the fuel
	 * prediction, to -1, or to 0 once MILEAGE is positive, and checkFields also clears it when
	 * both are positive.
	 */
	public int PREDICATED_MILEAGE =0;
	/**
	 * Stays at -1 by default, which is the only state in which prepareFields copies the fuel
	 * prediction in; a value of 0 makes prepareFields store -1 as the predicted mileage.
	 */
	public int ENTERED_MILEAGE =-1;
	public String NAME="";
	public String NOTE="";
	public float TOTAL_COSTWORK =0;
	public float TOTAL_COSTPART =0;
	/**
	 * Holds TOTAL_COSTPART plus TOTAL_COSTWORK; initFields, calcCost and denominate refresh it, so
	 * it is stale after editing either part until one of them runs.
	 */
	public float TOTAL_COST =0;
	
	public boolean need_remove = false;
	public boolean need_update = false;
	
	/**
	 * The four PATTERNS_ strings are filled only by preparePatternValues for export, with one
	 * value per pattern entry joined by ";".
	 */
	private String PATTERNS_ID="";
	private String PATTERNS_COSTPART="";
	private String PATTERNS_COSTWORK="";
	private String PATTERNS_NOTES="";

	//this exp
	public ArrayList <ItemExpPart> EXPPART_LIST=new ArrayList<ItemExpPart>();
	/**
	 * Several display methods read index 0 of this list, so it must hold at least one entry before
	 * display; findPats adds a default entry when the database has none.
	 */
	public ArrayList <ItemExpPat> EXPPAT_LIST=new ArrayList<ItemExpPat>();
	public ArrayList <ItemImage> IMAGES= new ArrayList<ItemImage>();

	public int PART_INDEX=0;
	public boolean PART_ADD_NO_EDIT=true;
	public int PAT_INDEX=0;
	public boolean PAT_ADD_NO_EDIT=true;

	/**
	 * Calendar form of DATE. initFields and parse rebuild it only when DATE is above 20000000, and
	 * prepareFields writes DATE back from it.
	 */
	public Calendar DATE_CALENDAR =Calendar.getInstance();

	//duplicate
	public int SAME_PAT_PART_ID=0;
	
	//import/export
	public int IMPORT_ID=0;
	/**
	 * parse fills this from the id_vehicle column, turning an empty value into "0".
	 */
	public String IMPORT_VEHICLE_NAME="";
	public boolean IMPORT_VEHICLE_FOUND=false;
	public int IMPORT_ID_PATTERN=0;
	public int IMPORT_ID_VEHICLE=AddData.CURRENT_VEH.ID;
	
	/**
	 * clearStat resets this to 0.
	 */
	public int STAGE=0;

	//set fuel
	public float FUEL_VOLUME=0;
	public float FUEL_VOLUMECOST=0;
	public int FUEL_MARK=0;
	/**
	 * A value of 1 marks a fuel record. initFields then adds a single fuel pattern entry instead
	 * of loading parts, patterns and images, and getItemModificator returns this value.
	 */
	public int IS_FUEL=0;

	//Statistic
	public int STAT_CAT_I=0;
	public int STAT_I=0;
	/**
	 * The four rates are written by analyzeStatPeriod: each total divided by the day span or the
	 * mileage span, or 0 when that span is not positive.
	 */
	public float COSTWORK_PER_DAY =0;
	public float COSTPART_PER_DAY =0;
	public float COSTWORK_PER_MIL =0;
	public float COSTPART_PER_MIL =0;

	public Calendar STAT_FIRST_DATE = Calendar.getInstance();
	public Calendar STAT_LAST_DATE = Calendar.getInstance();
	/**
	 * Integer dates derived from STAT_FIRST_DATE and STAT_LAST_DATE at the end of
	 * analyzeStatPeriod.
	 */
	public int STAT_FIRST_DAY=0;
	public int STAT_LAST_DAY=0;
	public int STAT_FIRST_MILEAGE=0;
	public int STAT_LAST_MILEAGE=0;
	public boolean STAT_SPREAD_DATE=false;
	public boolean STAT_SPREAD_MILEAGE=false;
	public boolean DAY_CONNECTED=false;
	public int PREVIOUS_ID_EXP_WITH_DM=-1;
	public int NEXT_ID_EXP_WITH_DM=-1;
	/** A waypoint entry CalcExp adds itself; it is not stored. */
	public boolean VIRTUAL=false;

	public ItemExp(){
		// Type code 2 is used as the owner type when images are looked up, saved and deleted for
		// this record.
		OBJ_TYPE=2;
		ID_VEHICLE=AddData.CURRENT_VEH.ID;
		IMAGES=new ArrayList<ItemImage>();
		EXPPART_LIST=new ArrayList<ItemExpPart>();
		EXPPAT_LIST = new ArrayList<ItemExpPat>();
		DATE_CALENDAR=Calendar.getInstance();
	}

	public ItemExp(Context context){
		// The context is not used; this only delegates to the no-argument constructor.
		this();
	}

	/** By date, then by mileage, both ascending. */
	public static Comparator<ItemExp> getMileageDateComparator(){
		return new Comparator<ItemExp>() {
			@Override
			public int compare(ItemExp a, ItemExp b) {
				// Example: with equal DATE values, an entry at mileage 900 sorts before one at
				// 1200; a different DATE decides alone, whatever the mileage.
				return a.DATE != b.DATE ? Integer.compare(a.DATE, b.DATE) : Integer.compare(a.MILEAGE, b.MILEAGE);
			}
		};
	}


	//Set data from db
	public void readFields(Cursor c, int cursor_offset){
		// Reads nine consecutive columns from cursor_offset in a fixed order (id, vehicle, date,
		// mileage, name, note, costpart, costwork, predicted mileage), so the query's column order
		// must match exactly.
		int	inc = cursor_offset;
		ID=c.getInt(inc++);
		ID_VEHICLE=c.getInt(inc++);
		DATE=c.getInt(inc++);
		MILEAGE=c.getInt(inc++);
		NAME=c.getString(inc++);
		NOTE=c.getString(inc++);
		TOTAL_COSTPART=c.getFloat(inc++);
		TOTAL_COSTWORK=c.getFloat(inc++);
		PREDICATED_MILEAGE=c.getInt(inc++);
	}


	//Set forms fields
	void readComplexFields(Context context, Cursor c, int cursor_offset){
		// Reads eleven columns from cursor_offset, with the id last and no vehicle or note column,
		// so NOTE is cleared rather than read.
		int	inc = cursor_offset;
		DATE=c.getInt(inc++);				//0	
		MILEAGE=c.getInt(inc++);			//1
		NAME=c.getString(inc++);				//2
		NOTE="";
		TOTAL_COSTPART=c.getFloat(inc++);	//3
		TOTAL_COSTWORK=c.getFloat(inc++);	//4
		PREDICATED_MILEAGE=c.getInt(inc++);	//5
		FUEL_VOLUME=c.getFloat(inc++);		//6
		FUEL_MARK=c.getInt(inc++);			//7
		FUEL_VOLUMECOST=c.getFloat(inc++);	//8
		IS_FUEL=c.getInt(inc++);			//9
		ID=c.getInt(inc++);					//10

	}


	public void recalcMileage(){
		// The current vehicle converts the value; addObject calls this only when
		// NEED_RECALC_MILEAGE is set.
		MILEAGE=AddData.CURRENT_VEH.getMileageToSave(MILEAGE);
	}

	public void initFields(Context context){
		// Dates of 20000000 or below leave DATE_CALENDAR at its construction time.
		if (DATE>20000000)DATE_CALENDAR = UtilCalendar.getDate(DATE);
		// A fuel record with zero volume gets zero cost totals.
		if((IS_FUEL==1)&&(FUEL_VOLUME==0)){
			TOTAL_COSTPART =0;
			TOTAL_COSTWORK =0;
		}
		// This total from the cursor values stays for fuel records; for other records calcCost
		// below replaces it.
		TOTAL_COST=TOTAL_COSTPART+TOTAL_COSTWORK;
		if (IS_FUEL==1){
			// Adds a fuel entry to EXPPAT_LIST without clearing the list first.
			initPatFuelInfo(context);
		}else{
			// findParts and findPats must run before calcCost, because calcCost sums both lists
			// and overwrites the totals read from the cursor.
			findParts();
			findPats();
			calcCost();
			findImages(WITH_IMAGES);
		}
	}
	
	@Override
	public void checkFields(){
		// An entered mileage takes precedence, so the predicted value is dropped when both are
		// positive.
		if ((PREDICATED_MILEAGE>0)&&(MILEAGE>0)){
			PREDICATED_MILEAGE=0;
		}
	}


	private void findImages(boolean withImages){
		// Looks images up by this record's ID and OBJ_TYPE and replaces IMAGES. readFull or
		// readSimple is chosen by withImages, and a null cursor leaves the list empty.
		Cursor c = AddData.db.getImageForObject ("_id", new String[] { String.valueOf(ID), String.valueOf(OBJ_TYPE)});
		IMAGES=new ArrayList<ItemImage>();
		if ((c!=null)){
			if (c.getCount()>0){
				c.moveToFirst();
				for (int i=0; i<c.getCount();i++){
					ItemImage IMAGE=new ItemImage();
					if (withImages) IMAGE.readFull(c);
					else IMAGE.readSimple(c);
					IMAGES.add(IMAGE);
					c.moveToNext();
				}
			}
			c.close();
		}
	}



	public void addObject(){
		// The mileage is converted before the insert only when NEED_RECALC_MILEAGE is set.
		if (NEED_RECALC_MILEAGE)recalcMileage();
		AddData.db.addExp(this);
	}

	/**
	 * Needs ID to be known first, for example through getLastId, because it stamps ID into each
	 * image, part entry and pattern entry. Part and pattern entries with an id of 0 or less are
	 * not saved.
	 */
	public void addSubjects(){
		int i;
		for (i=0;i<IMAGES.size();i++){
			IMAGES.get(i).ID_OBJECT=ID;
			IMAGES.get(i).TYPE_OBJECT=OBJ_TYPE;	
			IMAGES.get(i).add();
		}
		for (i=0;i<EXPPART_LIST.size();i++)
			if (EXPPART_LIST.get(i).ID_PART>0){
				EXPPART_LIST.get(i).ID_EXPENSE=ID;
				EXPPART_LIST.get(i).add();
			}
		for (i=0;i<EXPPAT_LIST.size();i++)
			if (EXPPAT_LIST.get(i).ID_PATTERN>0){
				EXPPAT_LIST.get(i).ID_EXPENSE=ID;
				EXPPAT_LIST.get(i).add();
			}
	}

	public void updateObject(){
		AddData.db.updateExp(this);
	}

	public void updateSubjects(){
		int i;
		// Stored images are deleted and re-added only when WITH_IMAGES is set; otherwise the
		// stored images are left as they are.
		if (WITH_IMAGES) {
			AddData.db.deleteImageForObject (ID, OBJ_TYPE);
			for (i=0;i<IMAGES.size();i++){
				IMAGES.get(i).ID_OBJECT=ID;
				IMAGES.get(i).TYPE_OBJECT=OBJ_TYPE;	
				IMAGES.get(i).add();
			}
		}
		// Parts and patterns are replaced by deleting every stored entry for ID and inserting the
		// lists again. Unlike addSubjects, these entries are neither filtered by id nor restamped
		// with ID here.
		AddData.db.deleteExpPartForExp(ID);
		AddData.db.deleteExpPatForExp(ID);
		for (i=0;i<EXPPART_LIST.size();i++){
			EXPPART_LIST.get(i).add();
		}
		for (i=0;i<EXPPAT_LIST.size();i++){
			EXPPAT_LIST.get(i).add();
		}
	}

	public void deleteObject(){
		// Removes only the expense row; deleteSubjects removes its images, part entries and
		// pattern entries.
		AddData.db.delExp(ID);
	}

	public void deleteSubjects(){
		AddData.db.deleteImageForObject (ID, OBJ_TYPE);
		AddData.db.deleteExpPartForExp(ID);
		AddData.db.deleteExpPatForExp(ID);
	}

	private void initPatFuelInfo(Context ctx){
		ItemExpPat EXPPAT=new ItemExpPat();
		ItemPat PAT=new ItemPat();	
		// Uses the shared fuel pattern id, then replaces its avatar and name with ones derived
		// from FUEL_MARK and FUEL_VOLUME. If no row comes back, an entry with an empty ItemPat is
		// still added.
		Cursor c = AddData.db.getPat(AddData.ID_PATTERN_FUEL);
		if ((c!=null)){
			c.moveToFirst();
			if (c.getCount()>0){
				PAT.readFullWithoutImages(c);
				PAT.AVATAR=ItemRefill.getFuelAvatarSrc(FUEL_MARK, FUEL_VOLUME);
				PAT.NAME=ItemRefill.getFuelTitle(ctx, FUEL_MARK, FUEL_VOLUME);
			}
			c.close();
		}
		EXPPAT.PAT=PAT;
		EXPPAT.ID_PATTERN=PAT.ID;
		EXPPAT_LIST.add(EXPPAT); 
	}

	public void findPats(){
		String SortOption="_id";
		String[] ConditionOption = new String[] {String.valueOf(ID)};
		Cursor c = AddData.db.getExpPatCatForExp(SortOption,ConditionOption);
		// The list is replaced, not appended to, so entries added before this call are lost.
		EXPPAT_LIST=new ArrayList<ItemExpPat>();
		if ((c!=null)){
			if (c.getCount()>0){
				c.moveToFirst();
				for (int i=0; i<c.getCount();i++){
					ItemExpPat EXPPAT=new ItemExpPat();
					EXPPAT.readFullWithoutImages(c);
					EXPPAT_LIST.add(EXPPAT);
					c.moveToNext();
				}
			}
			c.close();
		}
		// Guarantees at least one entry for the methods that read index 0.
		if (EXPPAT_LIST.size()==0)initDefaultPat();
	}

	/** The totals from the patterns that findPats has read, as initFields does. */
	public void initPats(){
		// calcCost also adds the part entries, so the totals include EXPPART_LIST as well.
		calcCost();
	}

	void findParts(){
		String SortOption="_id";
		String[] ConditionOption = new String[] {String.valueOf(ID)};
		// Rows whose ID_PART is 0 or less are skipped.
		Cursor c = AddData.db.getExpPartPartForExp(SortOption,ConditionOption);
		EXPPART_LIST=new ArrayList<ItemExpPart>();
		if ((c!=null)){
			if (c.getCount()>0){
				c.moveToFirst();
				for (int i=0; i<c.getCount();i++){
					ItemExpPart EXPPART=new ItemExpPart();
					EXPPART.readSimple(c);
					if (EXPPART.ID_PART>0){
						EXPPART_LIST.add(EXPPART);
					}
					c.moveToNext();
				}
			}
			c.close();
		}
	}


	/**
	 * Pattern entries whose category has EXPENSE_TYPE 1 add their costs and all others subtract
	 * them; part entries add COSTPART times COUNT_IN and COSTWORK once. Example: a type-1 entry
	 * with work 50 and part 20, another entry with part 5, and a part of cost 10 with count 3 and
	 * work 4 give work 54, part 45 and total 99.
	 */
	public void calcCost(){
		TOTAL_COSTPART=0;
		TOTAL_COSTWORK=0;
		if ((EXPPAT_LIST!=null)&&(EXPPAT_LIST.size()>0)){
			for (int i=0; i< EXPPAT_LIST.size(); i++){
				if (EXPPAT_LIST.get(i).PAT.EXPENSE_TYPE==1){
					TOTAL_COSTWORK=TOTAL_COSTWORK+EXPPAT_LIST.get(i).COSTWORK;
					TOTAL_COSTPART=TOTAL_COSTPART+EXPPAT_LIST.get(i).COSTPART;
				}else{
					TOTAL_COSTWORK=TOTAL_COSTWORK-EXPPAT_LIST.get(i).COSTWORK;
					TOTAL_COSTPART=TOTAL_COSTPART-EXPPAT_LIST.get(i).COSTPART;
				}
			}
		}
		if ((EXPPART_LIST!=null)&&(EXPPART_LIST.size()>0)){
			for (int i=0; i< EXPPART_LIST.size(); i++){
				TOTAL_COSTPART=TOTAL_COSTPART+EXPPART_LIST.get(i).COSTPART*EXPPART_LIST.get(i).COUNT_IN;
				TOTAL_COSTWORK=TOTAL_COSTWORK+EXPPART_LIST.get(i).COSTWORK;
			}
		}
		TOTAL_COST=TOTAL_COSTPART+TOTAL_COSTWORK;
	}

	public void initDefaultPat(){
		ItemPat PAT = new ItemPat();
		// Requires AddData.CATS to hold at least one category. The first category with
		// FUEL_INCLUDES 0 is chosen, and CATS[0] is used if none has it.
		PAT.ID_CATEGORY=AddData.CATS[0].ID;
		for (int i=0;i<AddData.CATS.length;i++){
			if(AddData.CATS[i].FUEL_INCLUDES==0) {
				PAT.ID_CATEGORY=AddData.CATS[i].ID;
				break;
			}
		}
		String SortOption="name";
		String FieldOption="id_category = ? ";
		String[] ConditionOption = new String[] {String.valueOf(PAT.ID_CATEGORY)};
		// Opens and closes the database itself, so callers must not depend on it staying open
		// afterwards.
		AddData.openDB();
		Cursor c = AddData.db.getPatFilteredSorted(SortOption,FieldOption,ConditionOption);	
		if ((c!=null)){
			if (c.getCount()>0){
				c.moveToFirst();
				// Takes the first pattern of that category by name; with no rows, PAT keeps only
				// its category and updateCatInfo still runs.
				PAT.readFullWithoutImages(c);
			}
			c.close();
		}
		PAT.updateCatInfo();
		AddData.closeDB();
		ItemExpPat EXPPAT=new ItemExpPat();
		EXPPAT.PAT=PAT;
		EXPPAT.ID_PATTERN=PAT.ID;
		EXPPAT_LIST.add(EXPPAT); 
	}

	/**
	 * Appends the pattern with the given id. Unlike initCat and initDefaultPat, it reads with
	 * readFull and does not call updateCatInfo.
	 */
	public void initPat(long id_pattern){
		ItemPat PAT = new ItemPat();
		AddData.openDB();
		Cursor c = AddData.db.getPatCat(id_pattern);	
		if ((c!=null)){
			if (c.getCount()>0){
				c.moveToFirst();
				PAT.readFull(c);
			}
			c.close();
		}
		AddData.closeDB();
		ItemExpPat EXPPAT=new ItemExpPat();
		EXPPAT.PAT=PAT;
		EXPPAT.ID_PATTERN=PAT.ID;
		EXPPAT_LIST.add(EXPPAT); 
	}

	/**
	 * Appends the first pattern of the category, ordered by _id.
	 */
	public void initCat(long id_category){
		ItemPat PAT = new ItemPat();
		AddData.openDB();
		String SortOption="_id";
		String FieldOption="id_category=?";
		String[] ConditionOption = new String[] {String.valueOf(id_category)};
		Cursor c = AddData.db.getPatFilteredSorted(SortOption,FieldOption,ConditionOption);	
		if ((c!=null)){
			if (c.getCount()>0){
				c.moveToFirst();
				PAT.readFull(c);
			}
			c.close();
		}
		PAT.updateCatInfo();
		AddData.closeDB();
		ItemExpPat EXPPAT=new ItemExpPat();
		EXPPAT.PAT=PAT;
		EXPPAT.ID_PATTERN=PAT.ID;
		EXPPAT_LIST.add(EXPPAT); 
	}

	/**
	 * Resets the statistic fields before analyzeStatPeriod runs again; DAY_CONNECTED and the
	 * neighbour ids are not touched.
	 */
	public void clearStat(){
		STAGE=0;
		STAT_CAT_I =0;
		STAT_I=0;
		STAT_FIRST_DAY=0;
		STAT_LAST_DAY=0;
		COSTWORK_PER_DAY=0;
		COSTPART_PER_DAY=0;
		COSTWORK_PER_MIL=0;
		COSTPART_PER_MIL=0;
		STAT_FIRST_DATE = Calendar.getInstance();
		STAT_LAST_DATE = Calendar.getInstance();
		STAT_FIRST_MILEAGE=0;
		STAT_LAST_MILEAGE=0;
		STAT_SPREAD_DATE=false;
		STAT_SPREAD_MILEAGE=false;
	}

	public void defineCatI(){
		// Scans CAT_CNT entries of AddData.CATS for the first pattern's category; the last match
		// wins, and with no match or no pattern STAT_CAT_I keeps its earlier value.
		for (int j=0;j<AddData.CAT_CNT;j++){
			if ((EXPPAT_LIST.size()>=1))
				if((AddData.CATS[j].ID==EXPPAT_LIST.get(0).PAT.ID_CATEGORY)) STAT_CAT_I=j;
		}
	}

	/**
	 * Requires a pattern entry at index 0, a set DATE_CALENDAR, and AddData.calcExp's overall
	 * ranges already computed. EXPENSE_WHEN values other than 0, 1, 2 and 4 match no case, so the
	 * fields keep their clearStat values and are only clamped below.
	 */
	public void analyzeStatPeriod(){
		ItemPat PAT = EXPPAT_LIST.get(0).PAT;
		switch (PAT.EXPENSE_WHEN){
		//Single once
		case 0:
			STAT_FIRST_MILEAGE=MILEAGE;
			STAT_LAST_MILEAGE=MILEAGE;
			STAT_FIRST_DATE=(Calendar)DATE_CALENDAR.clone();
			STAT_LAST_DATE=(Calendar)DATE_CALENDAR.clone();
			break;
			//Regular
		case 1:
			switch (PAT.PERIOD_TYPE){
			case 1:
				STAT_SPREAD_MILEAGE=true;
				STAT_FIRST_MILEAGE=MILEAGE;
				// Example: mileage 10000 with PERIOD_MILEAGE 15000 spans 10000 to 25000 before
				// clamping to the overall last mileage.
				STAT_LAST_MILEAGE=MILEAGE+PAT.PERIOD_MILEAGE;
				break;
			case 2:
				STAT_SPREAD_DATE=true;
				STAT_FIRST_DATE=(Calendar)DATE_CALENDAR.clone();
				STAT_LAST_DATE=(Calendar)DATE_CALENDAR.clone();
				// With PERIOD_MONTH 12, the span ends one day before the same calendar day twelve
				// months later.
				STAT_LAST_DATE.add(Calendar.MONTH, PAT.PERIOD_MONTH);
				STAT_LAST_DATE.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case 3:
				if (PAT.PERIOD_MILEAGE>0) {
					STAT_SPREAD_MILEAGE=true;
					STAT_FIRST_MILEAGE=MILEAGE;
					STAT_LAST_MILEAGE=MILEAGE+PAT.PERIOD_MILEAGE;
				}
				if (PAT.PERIOD_MONTH>0) {
					STAT_SPREAD_DATE=true;
					STAT_FIRST_DATE=(Calendar)DATE_CALENDAR.clone();
					STAT_LAST_DATE=(Calendar)DATE_CALENDAR.clone();
					STAT_LAST_DATE.add(Calendar.MONTH, PAT.PERIOD_MONTH);
					STAT_LAST_DATE.add(Calendar.DAY_OF_MONTH, -1);
				}
				break;
			default:
				STAT_SPREAD_MILEAGE=true;
				// These two assignments make STAT_FIRST_DATE and STAT_LAST_DATE the same Calendar
				// objects as calcExp's, unless the clamp below replaces them, so they must not be
				// changed in place.
				STAT_FIRST_MILEAGE=AddData.calcExp.ALL_FIRST_MILEAGE;
				STAT_LAST_MILEAGE=AddData.calcExp.ALL_LAST_MILEAGE;
				STAT_SPREAD_DATE=true;
				STAT_FIRST_DATE=AddData.calcExp.ALL_FIRST_DATE_CALENDAR;
				STAT_LAST_DATE=AddData.calcExp.ALL_LAST_DATE_CALENDAR;
				break;
			}
			break;
			//Regular with limit
		case 2:
			switch (PAT.PERIOD_TYPE){
			case 1:
				STAT_SPREAD_MILEAGE=true;
				STAT_FIRST_MILEAGE=MILEAGE;
				STAT_LAST_MILEAGE=MILEAGE+PAT.PERIOD_MILEAGE;
				// When the span runs past the overall last mileage, the date span is set from this
				// date to the overall last date, but STAT_SPREAD_DATE is left unchanged.
				if (STAT_LAST_MILEAGE>AddData.calcExp.ALL_LAST_MILEAGE){
					STAT_FIRST_DATE=(Calendar)DATE_CALENDAR.clone();
					STAT_LAST_DATE=(Calendar)AddData.calcExp.ALL_LAST_DATE_CALENDAR.clone();
				}
				break;
			case 2:
				STAT_SPREAD_DATE=true;
				STAT_FIRST_DATE=(Calendar)DATE_CALENDAR.clone();
				STAT_LAST_DATE=(Calendar)DATE_CALENDAR.clone();
				STAT_LAST_DATE.add(Calendar.MONTH, PAT.PERIOD_MONTH);
				STAT_LAST_DATE.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case 3:
				if (PAT.PERIOD_MILEAGE>0){
					STAT_SPREAD_MILEAGE=true;
					STAT_FIRST_MILEAGE=MILEAGE;
					STAT_LAST_MILEAGE=AddData.calcExp.ALL_LAST_MILEAGE;
				}
				// A one-time mileage limit only raises the end. Example: an end of 30000 and a
				// limit of 40000 give 40000, which the clamp below brings back to the overall last
				// mileage.
				if (PAT.PERIOD_MILEAGE_ONCE>0){
					STAT_SPREAD_MILEAGE=true;
					STAT_FIRST_MILEAGE=MILEAGE;
					if (PAT.PERIOD_MILEAGE_ONCE>STAT_LAST_MILEAGE){
						STAT_LAST_MILEAGE=PAT.PERIOD_MILEAGE_ONCE;
					}
				}
				if (PAT.PERIOD_MONTH>0){
					STAT_SPREAD_DATE=true;
					STAT_FIRST_DATE=(Calendar)DATE_CALENDAR.clone();
					STAT_LAST_DATE=AddData.calcExp.ALL_LAST_DATE_CALENDAR;
				}
				if (PAT.PERIOD_DATE_ONCE_EXIST){
					STAT_SPREAD_DATE=true;
					STAT_FIRST_DATE=(Calendar)DATE_CALENDAR.clone();
					// When the day difference from the current end to the one-time date is
					// positive, the one-time date becomes the end.
					int day_diff =UtilCalendar.CalcDayDiff(STAT_LAST_DATE, UtilCalendar.getDate(PAT.PERIOD_DATE_ONCE));
					if (day_diff>0){
						STAT_LAST_DATE = UtilCalendar.getDate(PAT.PERIOD_DATE_ONCE);
					}
				}
				break;
			default:
				STAT_SPREAD_MILEAGE=true;
				STAT_FIRST_MILEAGE=MILEAGE;
				STAT_LAST_MILEAGE=AddData.calcExp.ALL_LAST_MILEAGE;
				STAT_SPREAD_DATE=true;
				STAT_FIRST_DATE=(Calendar)DATE_CALENDAR.clone();
				STAT_LAST_DATE=AddData.calcExp.ALL_LAST_DATE_CALENDAR;
				break;
			}
			break;
			//Periodical
		case 4:
			switch (PAT.PERIOD_TYPE){
			case 1:
				STAT_SPREAD_MILEAGE=true;
				// Looks back instead of forward. Example: mileage 12000 with PERIOD_MILEAGE 10000
				// spans 2000 to 12000; if the overall first mileage is 5000, the date span is set
				// too and the clamp starts the span at 5000.
				STAT_FIRST_MILEAGE=MILEAGE-PAT.PERIOD_MILEAGE;
				STAT_LAST_MILEAGE=MILEAGE;
				if (STAT_FIRST_MILEAGE<AddData.calcExp.ALL_FIRST_MILEAGE){
					STAT_FIRST_DATE=(Calendar)AddData.calcExp.ALL_FIRST_DATE_CALENDAR.clone();
					STAT_LAST_DATE=(Calendar)DATE_CALENDAR.clone();
				}
				break;
			case 2:
				STAT_SPREAD_DATE=true;
				STAT_FIRST_DATE=(Calendar)DATE_CALENDAR.clone();
				// Starts PERIOD_MONTH months before this date and ends the day before it.
				STAT_FIRST_DATE.add(Calendar.MONTH, PAT.PERIOD_MONTH*-1);
				STAT_LAST_DATE=(Calendar)DATE_CALENDAR.clone();
				STAT_LAST_DATE.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case 3:
				if (PAT.PERIOD_MILEAGE>0){
					STAT_SPREAD_MILEAGE=true;
					STAT_FIRST_MILEAGE=AddData.calcExp.ALL_FIRST_MILEAGE;
					STAT_LAST_MILEAGE=MILEAGE;
				}
				if (PAT.PERIOD_MONTH>0) {
					STAT_SPREAD_DATE=true;
					STAT_FIRST_DATE=AddData.calcExp.ALL_FIRST_DATE_CALENDAR;
					STAT_LAST_DATE=(Calendar)DATE_CALENDAR.clone();
				}
				break;	
			default:
				STAT_SPREAD_MILEAGE=true;
				STAT_FIRST_MILEAGE=AddData.calcExp.ALL_FIRST_MILEAGE;
				STAT_LAST_MILEAGE=MILEAGE;
				STAT_SPREAD_DATE=true;
				STAT_FIRST_DATE=AddData.calcExp.ALL_FIRST_DATE_CALENDAR;
				STAT_LAST_DATE=(Calendar)DATE_CALENDAR.clone();
				break;
			}
			break;
		}
		// Every case ends inside the overall mileage and date range of calcExp; replaced dates are
		// copies, not the shared objects.
		if (STAT_LAST_MILEAGE>AddData.calcExp.ALL_LAST_MILEAGE){
			STAT_LAST_MILEAGE=AddData.calcExp.ALL_LAST_MILEAGE;
		}
		if (STAT_FIRST_MILEAGE<AddData.calcExp.ALL_FIRST_MILEAGE){
			STAT_FIRST_MILEAGE=AddData.calcExp.ALL_FIRST_MILEAGE;
		}
		if (STAT_LAST_DATE.getTimeInMillis()>AddData.calcExp.ALL_LAST_DATE_CALENDAR.getTimeInMillis()){
			STAT_LAST_DATE=(Calendar)AddData.calcExp.ALL_LAST_DATE_CALENDAR.clone();
		}
		if (STAT_FIRST_DATE.getTimeInMillis()<AddData.calcExp.ALL_FIRST_DATE_CALENDAR.getTimeInMillis()){
			STAT_FIRST_DATE=(Calendar)AddData.calcExp.ALL_FIRST_DATE_CALENDAR.clone();
		}
		STAT_FIRST_DAY=UtilCalendar.getDate(STAT_FIRST_DATE);
		STAT_LAST_DAY=UtilCalendar.getDate(STAT_LAST_DATE);
		// The span is a float, so the divisions below keep fractions. Example: work cost 300 over
		// 30 days gives 10 per day, and a span of 0 or less gives 0 instead of a division by zero.
		float date_diff=UtilCalendar.CalcDayDiff(STAT_FIRST_DATE, STAT_LAST_DATE);
		int mileage_diff = STAT_LAST_MILEAGE-STAT_FIRST_MILEAGE;
		COSTWORK_PER_DAY = date_diff>0?TOTAL_COSTWORK/date_diff:0;
		COSTPART_PER_DAY = date_diff>0?TOTAL_COSTPART/date_diff:0;
		COSTWORK_PER_MIL = mileage_diff>0?TOTAL_COSTWORK/mileage_diff:0;
		COSTPART_PER_MIL = mileage_diff>0?TOTAL_COSTPART/mileage_diff:0;
	}

	public void prepareFields(){
		// Meant to run before saving: DATE is taken from the calendar and the totals are rebuilt.
		DATE=UtilCalendar.getDate(DATE_CALENDAR);
		calcCost();
		int prev_PREDICATED_MILEAGE = PREDICATED_MILEAGE;
		int today = UtilCalendar.getDate(Calendar.getInstance());
		// The fuel prediction is copied only for records dated today whose mileage was never
		// entered, when the setting is on and a prediction exists. Example: a prediction of 45210
		// becomes PREDICATED_MILEAGE.
		if((ENTERED_MILEAGE==-1)
				&&(AppSett.exp_to_predicate_mileage)
				&&(AddData.calcFuel[CalcFuel.TANK_BOTH].stat.mileage_prediction_now>0)
				&&(DATE==today))PREDICATED_MILEAGE= AddData.calcFuel[CalcFuel.TANK_BOTH].stat.mileage_prediction_now;
		if (ENTERED_MILEAGE==0) {
			PREDICATED_MILEAGE=-1;
		}
		// Placed last, so an entered mileage overrides both rules above.
		if(MILEAGE>0)PREDICATED_MILEAGE=0;
		// Any change in the predicted mileage marks the object through setChangedWithCalc.
		if (prev_PREDICATED_MILEAGE!=PREDICATED_MILEAGE)setChangedWithCalc();
		
	}

	/**
	 * Sets ID and ID_OBJECT of each image to 0; addSubjects or updateSubjects stamps ID_OBJECT
	 * again with this record's ID.
	 */
	public void clearImageID(){
		for (int i=0;i<IMAGES.size();i++){
			IMAGES.get(i).ID=0;
			IMAGES.get(i).ID_OBJECT=0;
		}
	}

	/**
	 * Looks for a stored expense with the same vehicle, date, mileage and both totals, plus a name
	 * containing NAME when NAME is not empty. On a match it copies that ID into this object and
	 * returns it; otherwise it returns 0 and leaves ID as it was.
	 */
	public long FoundExist(){
		long found=0;
		String SortOption="_id";
		String FieldOption=NAME.length()>0? "name LIKE ? AND ":"";
		FieldOption=FieldOption
				+"id_vehicle=? AND "
				+"date=? AND "
				+"mileage=? AND "
				+"total_costpart=? AND "
				+"total_costwork=? ";
		String[] ConditionOption = new String[] {String.valueOf(ID_VEHICLE), 
				String.valueOf(DATE),
				String.valueOf(MILEAGE),
				String.valueOf(TOTAL_COSTPART),
				String.valueOf(TOTAL_COSTWORK)
		};
		// The name clause comes first in FieldOption, so its argument must be first in the array.
		// Example: NAME "oil" binds "%oil%" ahead of the five other values.
		if (NAME.length()>0){
			// name pattern is bound as the first argument
			String[] withName = new String[ConditionOption.length+1];
			withName[0]="%"+NAME+"%";
			System.arraycopy(ConditionOption, 0, withName, 1, ConditionOption.length);
			ConditionOption=withName;
		}
		AddData.openDB();
		Cursor c=AddData.db.getExpFilteredSorted(SortOption, FieldOption, ConditionOption);
		if ((c!=null)){
			c.moveToFirst();
			if (c.getCount()>0){
				ItemExp EXP_OTHER=new ItemExp();
				EXP_OTHER.readSimple(c);
				found=EXP_OTHER.ID;
				this.ID= EXP_OTHER.ID;
			}
			c.close();
		}
		AddData.closeDB();
		return found;
	}

	@Override
	public void getLastId() {
		AddData.openDB();
			Cursor c = AddData.db.getExpLastId ();
			if ((c!=null)){
				c.moveToFirst();
				ID = Integer.valueOf(c.getString(0));
				c.close();		
			}
		AddData.closeDB();
	}


	//Denomination

	public boolean denominate(){
		TOTAL_COSTPART=0;
		TOTAL_COSTWORK=0;
		if ((EXPPAT_LIST!=null)&&(EXPPAT_LIST.size()>0)){
			for (int i=0; i< EXPPAT_LIST.size(); i++){
				if (EXPPAT_LIST.get(i).PAT.EXPENSE_TYPE==1){
					TOTAL_COSTWORK=TOTAL_COSTWORK+EXPPAT_LIST.get(i).COSTWORK;
					TOTAL_COSTPART=TOTAL_COSTPART+EXPPAT_LIST.get(i).COSTPART;
				}else{
					TOTAL_COSTWORK=TOTAL_COSTWORK-EXPPAT_LIST.get(i).COSTWORK;
					TOTAL_COSTPART=TOTAL_COSTPART-EXPPAT_LIST.get(i).COSTPART;
				}
			}
		}
		if ((EXPPART_LIST!=null)&&(EXPPART_LIST.size()>0)){
			for (int i=0; i< EXPPART_LIST.size(); i++){
				TOTAL_COSTPART=TOTAL_COSTPART+EXPPART_LIST.get(i).COSTPART*EXPPART_LIST.get(i).COUNT_IN;
				TOTAL_COSTWORK=TOTAL_COSTWORK+EXPPART_LIST.get(i).COSTWORK;
			}
		}
		TOTAL_COST=TOTAL_COSTPART+TOTAL_COSTWORK;
		boolean changed;
		if ((TOTAL_COSTPART==0)&&(TOTAL_COSTWORK==0)){
			changed=false;
		}else{
			if ((EXPPAT_LIST!=null)&&(EXPPAT_LIST.size()>0)){
				for (int i=0; i< EXPPAT_LIST.size(); i++){
					EXPPAT_LIST.get(i).COSTWORK=EXPPAT_LIST.get(i).COSTWORK*AddData.DENOM_COEF;
					EXPPAT_LIST.get(i).COSTPART=EXPPAT_LIST.get(i).COSTPART*AddData.DENOM_COEF;
				}
			}
			if ((EXPPART_LIST!=null)&&(EXPPART_LIST.size()>0)){
				for (int i=0; i< EXPPART_LIST.size(); i++){
					EXPPART_LIST.get(i).COSTWORK=EXPPART_LIST.get(i).COSTWORK*AddData.DENOM_COEF;
					EXPPART_LIST.get(i).COSTPART=EXPPART_LIST.get(i).COSTPART*AddData.DENOM_COEF;
				}
			}
			changed=true;
		}
		return changed;
	}


	//Duplicate search
	public int sameSearch (String searchString){
		SAME_PAT_PART_ID=-1;
		if (searchString!=null){
			if (NAME.toLowerCase().contains(searchString.toLowerCase()))SAME_PAT_PART_ID=0; 
			if ((SAME_PAT_PART_ID<0)&&(NOTE.toLowerCase().contains(searchString.toLowerCase())))SAME_PAT_PART_ID=0; 
			if ((SAME_PAT_PART_ID<0)&&(EXPPAT_LIST!=null)&&(EXPPAT_LIST.size()>0)){
				for (int i=0;i<EXPPAT_LIST.size();i++){
					if ((SAME_PAT_PART_ID<0)&&(EXPPAT_LIST.get(i).NOTE.toLowerCase().contains(searchString.toLowerCase())))SAME_PAT_PART_ID=i; 
					if ((SAME_PAT_PART_ID<0)&&(EXPPAT_LIST.get(i).PAT.CAT.NAME.toLowerCase().contains(searchString.toLowerCase())))SAME_PAT_PART_ID=i;
					if ((SAME_PAT_PART_ID<0)&&(EXPPAT_LIST.get(i).PAT.CAT.COMMENT.toLowerCase().contains(searchString.toLowerCase())))SAME_PAT_PART_ID=i;
					if ((SAME_PAT_PART_ID<0)&&(EXPPAT_LIST.get(i).PAT.NAME.toLowerCase().contains(searchString.toLowerCase())))SAME_PAT_PART_ID=i;
					if ((SAME_PAT_PART_ID<0)&&(EXPPAT_LIST.get(i).PAT.COMMENT.toLowerCase().contains(searchString.toLowerCase())))SAME_PAT_PART_ID=i;
				}
			}
			if ((SAME_PAT_PART_ID<0)&&(EXPPART_LIST!=null)&&(EXPPART_LIST.size()>0)){
				for (int i=0;i<EXPPART_LIST.size();i++){
					if ((SAME_PAT_PART_ID<0)&&(EXPPART_LIST.get(i).COMMENT.toLowerCase().contains(searchString.toLowerCase())))SAME_PAT_PART_ID=100+i; 
					if ((SAME_PAT_PART_ID<0)&&(EXPPART_LIST.get(i).PART.NAME.toLowerCase().contains(searchString.toLowerCase())))SAME_PAT_PART_ID=100+i;
					if ((SAME_PAT_PART_ID<0)&&(EXPPART_LIST.get(i).PART.COMMENT.toLowerCase().contains(searchString.toLowerCase())))SAME_PAT_PART_ID=100+i;
				}
			}
		}
		return SAME_PAT_PART_ID;
	}

	public void actualize(){
		// Moves the record to now and clears both the real and the predicted mileage.
		DATE_CALENDAR=Calendar.getInstance();
		DATE=UtilCalendar.getDate(DATE_CALENDAR);
		MILEAGE=0;
		PREDICATED_MILEAGE=0;
	}

	/**
	 * Example: entries with pattern IDs 3 and 7 give "3; 7". Notes always get a trailing space
	 * before the separator, so notes "a" and "b" give "a ;b "; parse later splits on ";" and
	 * trims.
	 */
	private void preparePatternValues(){
		PATTERNS_ID=PATTERNS_COSTPART=PATTERNS_COSTWORK=PATTERNS_NOTES="";
		if ((EXPPAT_LIST!=null)&&(EXPPAT_LIST.size()>0)){
			for (int i=0; i< EXPPAT_LIST.size(); i++){
				String leading_space =i==0?"":" ";
				String separator =i==EXPPAT_LIST.size()-1?"":";";
				PATTERNS_ID=PATTERNS_ID+leading_space+Integer.toString(EXPPAT_LIST.get(i).PAT.ID)+separator;
				PATTERNS_COSTPART=PATTERNS_COSTPART+leading_space+UtilString.CleanDigit(Float.toString(EXPPAT_LIST.get(i).COSTPART))+separator;
				PATTERNS_COSTWORK=PATTERNS_COSTWORK+leading_space+UtilString.CleanDigit(Float.toString(EXPPAT_LIST.get(i).COSTWORK))+separator;
				PATTERNS_NOTES=PATTERNS_NOTES+EXPPAT_LIST.get(i).NOTE+" "+separator;
			}
		}
	}

	@Override
	public StringBuilder getFields(boolean for_all, String vehicle_name, boolean want_header){
		// Header mode writes the section heading and column names, and value mode first refreshes
		// the PATTERNS_ strings. When for_all is set, both the id_vehicle column and the vehicle
		// name in the heading are left out. The padded column names still match in parse, because
		// parse trims each header.
		if (!want_header)preparePatternValues();
		return new StringBuilder()			
				.append((want_header?"### "+ "expenses info" + (for_all?"":" ("+vehicle_name+")")+nl:""))
				.append(UtilString.getField("_id", 						ID, 										want_header))
				.append(!for_all?UtilString.getField("id_vehicle",		vehicle_name,								want_header):"")	
				.append(UtilString.getField("id_pattern     ", PATTERNS_ID,									want_header))
				.append(UtilString.getField("date     ",	DATE,										want_header))
				.append(UtilString.getField("mileage",			MILEAGE,									want_header))
				.append(UtilString.getField("predicated_mileage",PREDICATED_MILEAGE,						want_header))
				.append(UtilString.getField("name                                               ", 				NAME,										want_header))
				.append(UtilString.getField("note                                               ", 				NOTE,										want_header))
				.append(UtilString.getField("costpart",		PATTERNS_COSTPART,							want_header))
				.append(UtilString.getField("costwork",		PATTERNS_COSTWORK,							want_header))
				.append(UtilString.getField("comment",				PATTERNS_NOTES,								want_header))
				.append(UtilString.getField("total_costpart",	TOTAL_COSTPART,								want_header))
				.append(UtilString.getFieldLast("total_costwork",TOTAL_COSTWORK,							want_header))
				.append(nl);
	}

	@Override
	public boolean parse(Context context, String header[], String[] values, String separator){
		boolean res = false;
		if ((header.length>0)&&(values.length>0)){
			for (int i=0; i<header.length; i++){
				if (i<=values.length-1){
					String val=values[i].trim();
					String head=header[i].trim();
					if (head.equalsIgnoreCase("_id")){
						IMPORT_ID=Integer.parseInt(val);
					}else
						if (head.contains("id_vehicle")){
							IMPORT_VEHICLE_NAME=val.length()>0?val:"0";
						}else
							if (head.equalsIgnoreCase("id_pattern")){
								if (val.length()>0){
									int [] pats=UtilString.ParserLineIntValues(val);
									for (int pat: pats){
										ItemExpPat EXPPAT = new ItemExpPat();
										EXPPAT.IMPORT_ID_EXPENSE=IMPORT_ID;
										EXPPAT.IMPORT_ID_PATTERN = pat;
										EXPPAT_LIST.add(EXPPAT);
									}
								}
							}else
								if (head.equalsIgnoreCase("costpart")){
									if (val.length()>0){
										float [] cost_part=UtilString.ParserLineFloatValues(val, separator);
										for (int j=0; j<cost_part.length; j++){
											if (j<EXPPAT_LIST.size()){
												EXPPAT_LIST.get(j).COSTPART=cost_part[j];
											}
										}
									}
								}else
									if (head.equalsIgnoreCase("costwork")){
										if (val.length()>0){
											float [] cost_work=UtilString.ParserLineFloatValues(val, separator);
											for (int j=0; j<cost_work.length; j++){
												if (j<EXPPAT_LIST.size()){
													EXPPAT_LIST.get(j).COSTWORK=cost_work[j];
												}
											}
										}
									}else
										if (head.equalsIgnoreCase("comment")){
											if (val.length()>0){
												String [] notes=val.split(";");
												for (int j=0; j<notes.length; j++){
													if (j<EXPPAT_LIST.size()){
														EXPPAT_LIST.get(j).NOTE=notes[j].trim();
													}
												}
											}
										}else
											if (head.equalsIgnoreCase("date")){
												DATE=Integer.parseInt(val);
												// Dates of 20000000 or below leave DATE_CALENDAR
												// untouched.
												if (DATE>20000000) DATE_CALENDAR= UtilCalendar.getDate(DATE);
											}else
												if (head.equalsIgnoreCase("mileage")){
													// The decimal separator is normalised first and the
													// value is rounded, so "1234.6" becomes 1235.
													MILEAGE =Math.round(Float.parseFloat(UtilString.replaceSeparator(val, separator)));
												}else
													if (head.equalsIgnoreCase("name")){
														NAME=val;
													}else
														if (head.equalsIgnoreCase("note")){
															NOTE=val;
														}else
															if (head.equalsIgnoreCase("total_costpart")){
																TOTAL_COSTPART=Float.parseFloat(UtilString.replaceSeparator(val, separator));
															}else
																if (head.equalsIgnoreCase("total_costwork")){
																	TOTAL_COSTWORK=Float.parseFloat(UtilString.replaceSeparator(val, separator));
																}
				}
			}
			// Returns true once both arrays are non-empty, whether or not any header matched.
			res = true;
		}
		return res;
	}

	@Override
	public int getId() {return ID;}
	
	/**
	 * Returns 1 for fuel records, matching IS_FUEL.
	 */
	@Override
	public int getItemModificator() {return IS_FUEL;}

	@Override
	public int getPeriodType() {return -1;}
	
	@Override
	public int getProgress() {return -1;}


	@Override
	public String getTitle() {return EXPPAT_LIST.get(0).PAT.NAME;}

	@Override
	public String[] getSubTitle(Context context) {
		String comment=UtilString.DateFormat(DATE_CALENDAR, AppSett.date_format, AppSett.date_separator);
		// A real mileage is shown when it is positive; otherwise a predicted one, marked with "≈",
		// is shown only when the setting is on.
		if (MILEAGE>0) {comment = comment + "   " + UtilString.FloatFormatString(MILEAGE, 0, AppSett.digit_separator, AppSett.digit_thou) + " " + AppSett.unit_mileage;}
		else
			if(AppSett.exp_to_predicate_mileage && (PREDICATED_MILEAGE>0)) {comment = comment + "   " + "≈ " + UtilString.FloatFormatString(PREDICATED_MILEAGE, 0, AppSett.digit_separator, AppSett.digit_thou) + " " + AppSett.unit_mileage;}
		// Zero totals are not shown. The else belongs to the currency-order test, so a nonzero
		// cost puts the currency first when ORDER_CURRENCY is 0, and otherwise after the cost
		// multiplied by profit_is_positive.
		if (TOTAL_COST!=0) if (AddData.CURRENT_VEH.ORDER_CURRENCY==0) {comment = comment + "   " + AppSett.unit_currency +" "+UtilString.FloatFormatString(TOTAL_COST, AppSett.money_round, AppSett.digit_separator, AppSett.digit_thou);}
		else {comment = comment + "   " + UtilString.FloatFormatString(TOTAL_COST*AppSett.profit_is_positive, AppSett.money_round, AppSett.digit_separator, AppSett.digit_thou) + " " + AppSett.unit_currency;}
		return new String[]{comment, NAME};
	}

	@Override
	public boolean[] getSubTitleHighLight() {return null;}

	@Override
	public ArrayList getSubItems() {
		ArrayList<ItemExpPat> SUBPATS = new ArrayList<ItemExpPat>();
		ArrayList<ItemExpPart> SUBPARTS = new ArrayList<ItemExpPart>();
		if (EXPPAT_LIST.size()>0) {
			for (ItemExpPat itemExpPat: EXPPAT_LIST) {
				boolean found = false;
				for (ItemExpPat expPat: SUBPATS) {
					// Entries are collapsed by avatar value, and the first entry with each avatar
					// is kept. The trimmed counts below come from the full lists, but they are
					// applied to these reduced lists.
					if (expPat.PAT.AVATAR==itemExpPat.PAT.AVATAR) {
						found=true;
						break;
					}
				}
				if (!found) {
					SUBPATS.add(itemExpPat);
				}
			}
		}
		if (EXPPART_LIST.size()>0) {
			for (ItemExpPart itemExpPart: EXPPART_LIST) {
					boolean found = false;
				for (ItemExpPart expPart: SUBPARTS) {
					if (expPart.PART.AVATAR==itemExpPart.PART.AVATAR) {
						found=true;
						break;
					}
				}
					if (!found) {
						SUBPARTS.add(itemExpPart);
					}
				}
			}
			ArrayList SUBITEMS = new ArrayList();
			int total_max_count = 6;
			int total_pat_count = EXPPAT_LIST.size()-1;
			int total_part_count = EXPPART_LIST.size();
			// Trims whichever count is larger, or the pattern count on a tie. Example: 5 pattern
			// entries and 4 parts start at 4 and 4, then drop to 3 and 4, then to 3 and 3.
			while (total_pat_count+total_part_count>total_max_count) {
				if (total_part_count>total_pat_count){
					total_part_count--;
				}else{
					total_pat_count--;
				}
			}
			if (SUBPATS.size()>1) {
				for (int i = 1; i < SUBPATS.size(); i++) {
					if (i < total_pat_count+1) {
						SUBITEMS.add(SUBPATS.get(i).PAT);
					}
				}
			}
			if (SUBPARTS.size()>0) {
				for (int i = 0; i < SUBPARTS.size(); i++) {
					if (i < total_part_count){
						SUBITEMS.add(SUBPARTS.get(i).PART);
					}
				}
			}
			return SUBITEMS;
	}

	@Override
	public String getAvatarString() {return null;}

	@Override
	public int getAvatarLayoutResId() {return R.drawable.round_layout;}

	@Override
	public int getAvatarSizeInPx(Context context) {return (int) context.getResources().getDimension(R.dimen.round_image_layout_size);}

	/**
	 * Records that are not fuel, and whose first pattern has FUEL_INCLUDES 0, use the pattern's
	 * avatar; all others use a fixed fuel icon.
	 */
	@Override
	public int getAvatarResId() {return IS_FUEL==0 && EXPPAT_LIST.get(0).PAT.FUEL_INCLUDES==0 ? EXPPAT_LIST.get(0).PAT.AVATAR : R.drawable.ic_cat_37;}

	/**
	 * Returns a fixed base name in the same case that getAvatarResId uses the pattern's avatar,
	 * and null otherwise.
	 */
	@Override
	public String getAvatarResBase() {return IS_FUEL==0 && EXPPAT_LIST.get(0).PAT.FUEL_INCLUDES==0 ? "ic_cat_00" : null;}

	@Override
	public Drawable getAvatarDrawable(Context context) {return null;}

	@Override
	public int getColor() {return -1;}

	/**
	 * Takes the color of the first pattern's category.
	 */
	@Override
	public int getColorCode() {return EXPPAT_LIST.get(0).PAT.CAT.COLOR;}

	@Override
	public int getChildCount() {return 0;}

	/**
	 * Returns 0 when IMAGES is null.
	 */
	@Override
	public int getImageCount() {return IMAGES!=null?IMAGES.size():0;}
}
