/*
 * Holds one vehicle record and moves it between a database row, an editing form, and a text export
 * and import. readFields takes the columns in a fixed order. initFields turns the stored date
 * integers into Calendar objects and reloads the attached images, and prepareFields turns the
 * Calendars back into integers before addObject or updateObject write the same field list.
 * readInfoFromExp and readInfoFromFuel widen a shared set of INFO_ first and last mileage and date
 * values over the vehicle's expenses and refills; calcInfo then lets buy and sell data override
 * those values and derives the totals shown by getSubTitle. getFields and parse write and read the
 * export text by column name.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Calendar;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.common.CalcFuel;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilImage;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemVeh extends Item implements ItemListInterface, ItemExportInterface {
	public int ID = 0;
	public String NAME = "";
	public String COMMENT = "";
	public int AVATAR = 0;
	public int MIL_UNIT = 0;
	public int VOL_UNIT = 0;
	public int VOLMIL_UNIT = 0;
	public String CURRENCY = "";
	public int ORDER_CURRENCY = 0;
	public int MILADD_METHOD = 0;
	/**
	 * Number of extra tanks: isBiFuel treats 0 as a single tank, and checkFields lowers any value
	 * of 1 or more to 1.
	 */
	public int TANK_COUNT = 0;
	/**
	 * These tank defaults stay in effect until a database row or an import line replaces them.
	 */
	public float TANK_0_VOLUME = 50f;
	public float TANK_0_VOLUME_REST = 5f;
	public float TANK_1_VOLUME = 50f;
	public float TANK_1_VOLUME_REST = 5f;
	/**
	 * The buy, sell, birthday and last dates are kept as integers; prepareFields writes 0 when the
	 * matching _EXIST flag is false.
	 */
	public int SELL_DATE=0;
	public int BUY_DATE=0;
	public float SELL_PRICE=0;
	public float BUY_PRICE=0;
	public int SELL_MILEAGE=0;
	public int BUY_MILEAGE=0;
    public String MANUFACTURER = "";
    public String MODEL = "";
    public String MODIFICATION = "";
    public String EQUIPMENT = "";
    public String VIN = "";
    public int BODY = 0;
    public int COLOR = 0;
    public int ENGINE_VOLUME =2000;
    public int ENGINE_TYPE =0;
	public int TM_TYPE =0;
    /**
     * checkFields resets any value outside the range (0, 2] to 1.
     */
    public float MIL_COEF = 1.0f; // коэффициент пробега
    public int TIRE_W_DEF = 185;
    public int TIRE_H_DEF = 55;
    public int TIRE_R_DEF = 15;
    public int TIRE_W_SET = 185;
    public int TIRE_H_SET = 55;
    public int TIRE_R_SET = 15;
    /**
     * The three coefficients map entered mileage to saved mileage as round((entered - A) * B + C);
     * the defaults 0, 1.0 and 0 leave mileage unchanged.
     */
    public int MILEAGE_COEF_A = 0;
    public float MILEAGE_COEF_B = 1.0f;
    public int MILEAGE_COEF_C = 0;
    public float OIL_CAPACITY=0;
    public String OIL_TYPE="";
    public String KEY_CODE = "";
    public String MMS_CODE = "";
    public float TIRE_PRESSURE_BEFORE = 0f;
    public float TIRE_PRESSURE_BEHIND = 0;
    /**
     * Cleared to 0 by initFields and prepareFields whenever the matching date is absent.
     */
    public int BUY_CALC = 1;
    public int SELL_CALC = 1;
    public int LAST_MILEAGE = 0;
    public int LAST_DATE = 0;
    /** The tank whose range the combined statistics show: 0 first, 1 second, 2 the one with less left. Not stored. */
    public int TANK_MAIN = 0;
    /**
     * Has no initializer, so it starts at 0, which initFields treats as no birthday.
     */
    public int BIRTHDAY;
    public ArrayList<ItemImage> IMAGES = new ArrayList<ItemImage>();
	/**
	 * The _id column read by parse goes here, so parse leaves ID unchanged.
	 */
	public int IMPORT_ID = 0;
	/**
	 * Set by initFields from the integer thresholds or by parse. prepareFields reads these flags
	 * to decide whether a Calendar is stored or replaced by 0.
	 */
	public boolean BIRTHDAY_EXIST = false;
	public boolean SELL_DATE_EXIST = false;
	public boolean BUY_DATE_EXIST = false;
	public boolean LAST_DATE_EXIST = false;
	// service
    private int COUNT_EXP = 0; // количество расходов
    /**
     * COUNT_EXP and COUNT_FUEL are filled only by the readInfo methods, and getChildCount adds
     * them together.
     */
    private int COUNT_FUEL = 0; // количество затрат по топливу
	public boolean ADD_NO_EDIT = true;
	/**
	 * The value -1 marks that no nonzero mileage has been seen yet, and 0 plays the same role for
	 * INFO_FIRST_DATE; the readInfo loops test for these markers before taking a minimum.
	 */
	private int INFO_FIRST_MILEAGE = -1;
	private int INFO_LAST_MILEAGE = 0;
	private int INFO_TOTAL_MILEAGE = 0;
	private int INFO_FIRST_DATE = 0;
	private int INFO_LAST_DATE = 0;
	private int INFO_TOTAL_DATE = 0;
	public int IMPORT_FUEL_CNT=0;
	public int IMPORT_EXP_CNT=0;
	public int IMPORT_PAT_CNT=0;
	public int IMPORT_PART_CNT=0;
	public int IMPORT_NOTE_CNT=0;
    public int IMPORT_NOTIFY_CNT=0;
	/**
	 * These are editing copies of the integer dates and only reach the integer fields through
	 * prepareFields.
	 */
	public Calendar SELL_DATE_CALENDAR;
	public Calendar BUY_DATE_CALENDAR;
	public Calendar BIRTHDAY_CALENDAR;
	public Calendar LAST_DATE_CALENDAR;

	/**
	 * All four Calendars are created here, so form code can read them before initFields runs; each
	 * one starts at the current time.
	 */
	public ItemVeh() {
        super();
        OBJ_TYPE = 1;
        IMAGES = new ArrayList<ItemImage>();
        SELL_DATE_CALENDAR = Calendar.getInstance();
        BUY_DATE_CALENDAR = Calendar.getInstance();
        BIRTHDAY_CALENDAR = Calendar.getInstance();
        LAST_DATE_CALENDAR = Calendar.getInstance();
	}
	
	// vehicle with the restored title and default currency
	public ItemVeh(Context mContext) {
		super();
		OBJ_TYPE = 1;
		// The name, comment and currency text come from app resources and not from the database.
		NAME = (String) mContext.getResources().getText(R.string.veh_restored_title);
		COMMENT = (String) mContext.getResources().getText(
				R.string.veh_restored_subtitle);
		CURRENCY = mContext.getResources().getString(R.string.veh_currency_def);
		// parseInt throws if this resource string is not a whole number.
		ORDER_CURRENCY = Integer.parseInt(mContext.getResources().getString(
				R.string.veh_currency_order_def));
		SELL_DATE_CALENDAR = Calendar.getInstance();
		BUY_DATE_CALENDAR = Calendar.getInstance();
        BIRTHDAY_CALENDAR = Calendar.getInstance();
		LAST_DATE_CALENDAR = Calendar.getInstance();
	}

	@Override
	public void readFields(Cursor cursor, int offset) {
		ID = cursor.getInt(offset++);
		NAME = cursor.getString(offset++);
		COMMENT = cursor.getString(offset++);
		AVATAR = cursor.getInt(offset++);
		MIL_UNIT = cursor.getInt(offset++);
		VOL_UNIT = cursor.getInt(offset++);
		VOLMIL_UNIT = cursor.getInt(offset++);
		CURRENCY = cursor.getString(offset++);
		ORDER_CURRENCY = cursor.getInt(offset++);
		// The skipped column still advances offset so that every later field lines up; removing
		// this step would shift all the following values by one column.
		offset++; // unused column
		MILADD_METHOD = cursor.getInt(offset++);
		TANK_COUNT = cursor.getInt(offset++);
		TANK_0_VOLUME = cursor.getFloat(offset++);
		TANK_0_VOLUME_REST = cursor.getFloat(offset++);
		TANK_1_VOLUME = cursor.getFloat(offset++);
		TANK_1_VOLUME_REST = cursor.getFloat(offset++);
		SELL_DATE = cursor.getInt(offset++);
		BUY_DATE = cursor.getInt(offset++);
		SELL_PRICE = cursor.getFloat(offset++);
		BUY_PRICE = cursor.getFloat(offset++);
		SELL_MILEAGE = cursor.getInt(offset++);
		BUY_MILEAGE = cursor.getInt(offset++);
		MANUFACTURER = cursor.getString(offset++);
		MODEL = cursor.getString(offset++);
		MODIFICATION = cursor.getString(offset++);
		EQUIPMENT = cursor.getString(offset++);
		BIRTHDAY = cursor.getInt(offset++);
		VIN = cursor.getString(offset++);
		BODY = cursor.getInt(offset++);
		COLOR = cursor.getInt(offset++);
		ENGINE_VOLUME = cursor.getInt(offset++);
		ENGINE_TYPE = cursor.getInt(offset++);
		TM_TYPE = cursor.getInt(offset++);
		MIL_COEF = cursor.getFloat(offset++);
		TIRE_W_DEF = cursor.getInt(offset++);
		TIRE_H_DEF = cursor.getInt(offset++);
		TIRE_R_DEF = cursor.getInt(offset++);
		TIRE_W_SET = cursor.getInt(offset++);
		TIRE_H_SET = cursor.getInt(offset++);
		TIRE_R_SET = cursor.getInt(offset++);
		MILEAGE_COEF_A = cursor.getInt(offset++);
		MILEAGE_COEF_B = cursor.getFloat(offset++);
		MILEAGE_COEF_C = cursor.getInt(offset++);
		OIL_CAPACITY = cursor.getFloat(offset++);
		OIL_TYPE = cursor.getString(offset++);
		KEY_CODE = cursor.getString(offset++);
		MMS_CODE = cursor.getString(offset++);
		TIRE_PRESSURE_BEFORE = cursor.getFloat(offset++);
		TIRE_PRESSURE_BEHIND = cursor.getFloat(offset++);
		BUY_CALC = cursor.getInt(offset++);
		SELL_CALC = cursor.getInt(offset++);
		LAST_MILEAGE = cursor.getInt(offset++);
        LAST_DATE = cursor.getInt(offset++);
	}

    @Override
    void readComplexFields(Context context, Cursor cursor, int offset){
    }

	/** Чтение списка идентификаторов и имен */
	public void readNames(Cursor cursor) {
    	setNotChanged();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				ID = cursor.getInt(0);
				NAME = cursor.getString(1);
			}
		}
	}
	
	/**
	 * Fetches the row for the current ID and hands it to readFull. An empty result leaves every
	 * field unchanged. The cursor is closed whenever it is non-null.
	 */
	public void loadAllFields() {
	    Cursor c = AddData.db.getVeh(ID);
	    if (c != null) {
	        if (c.getCount() > 0) {
	            c.moveToFirst();
	            readFull(c);
	        }
	        c.close();
	    }
	}
	
	/** Инициализация параметров после чтения из базы */
	@Override
	public void initFields(Context mContext) {
		// A date counts as present only above its threshold; the birthday uses a lower threshold
		// than the other three dates. For example, a BIRTHDAY of 0 gives false, and the birthday
		// Calendar is then set to the current time.
		BIRTHDAY_EXIST = BIRTHDAY>19500000;
		BUY_DATE_EXIST = BUY_DATE>19900000;
		SELL_DATE_EXIST = SELL_DATE>19900000;
		LAST_DATE_EXIST = LAST_DATE>19900000;
		BIRTHDAY_CALENDAR = this.BIRTHDAY_EXIST ? UtilCalendar.getDate(BIRTHDAY) : Calendar.getInstance();
		BUY_DATE_CALENDAR = this.BUY_DATE_EXIST ? UtilCalendar.getDate(BUY_DATE) : Calendar.getInstance();
		SELL_DATE_CALENDAR = this.SELL_DATE_EXIST ? UtilCalendar.getDate(SELL_DATE) : Calendar.getInstance();
		LAST_DATE_CALENDAR = this.LAST_DATE_EXIST ? UtilCalendar.getDate(LAST_DATE) : Calendar.getInstance();
		// Without a buy or sell date, the matching calc flag is forced to 0 whatever the row held.
		this.BUY_CALC = this.BUY_DATE_EXIST ? this.BUY_CALC : 0;
		this.SELL_CALC = this.SELL_DATE_EXIST ? this.SELL_CALC : 0;
		// Replaces IMAGES with a freshly queried list instead of appending to it.
		findImages(WITH_IMAGES);
	}

	@Override
	public void checkFields() {
		// For example, a MIL_COEF of 2.5 or 0 becomes 1, while 1.3 is kept.
		if (MIL_COEF <= 0 || MIL_COEF > 2) {
			MIL_COEF = 1;
		}
		if (NAME.trim().length() == 0) {
			NAME = "Car";
		}
		// This only caps the value at 1; values below 1 pass through unchanged.
		if (TANK_COUNT >= 1) {
			TANK_COUNT = 1;
		}
	}

	@Override
	public void prepareFields() {
		// Performs the reverse of initFields. Without it, edits made to the Calendars never reach
		// the integer date fields that addObject and updateObject write.
		BIRTHDAY = this.BIRTHDAY_EXIST ? UtilCalendar.getDate(BIRTHDAY_CALENDAR) : 0;
		BUY_DATE = this.BUY_DATE_EXIST ? UtilCalendar.getDate(BUY_DATE_CALENDAR) : 0;
		SELL_DATE = this.SELL_DATE_EXIST ? UtilCalendar.getDate(SELL_DATE_CALENDAR) : 0;
		LAST_DATE = this.LAST_DATE_EXIST ? UtilCalendar.getDate(LAST_DATE_CALENDAR) : 0;
		BUY_CALC = this.BUY_DATE_EXIST ? this.BUY_CALC : 0;
		SELL_CALC = this.SELL_DATE_EXIST ? this.SELL_CALC : 0;
	}

    /**
     * Scans the vehicle's expenses, sorted by date and then mileage, and widens the INFO_
     * extremes. For example, mileages 0, 1200 and 900 give a first mileage of 900 and a last of
     * 1200, because 0 never counts as the first mileage. The INFO_ fields are not reset here, so
     * results combine with whatever earlier calls gathered.
     */
    public void readInfoFromExp() {
        String Sort = "date,mileage";
        String Field = "id_vehicle=?";
        String Condition = String.valueOf(ID);
        ItemExp EXP;
        Cursor expCursor = AddData.db.getExpFilteredSorted(Sort, Field, Condition);
        if (expCursor != null) {
            // On an empty cursor COUNT_EXP is 0, so the loop does not run.
            expCursor.moveToFirst();
            COUNT_EXP = expCursor.getCount();
            for (int j = 1; j < COUNT_EXP + 1; j++) {
                EXP = new ItemExp();
                EXP.readSimple(expCursor);
                if ((INFO_FIRST_MILEAGE > EXP.MILEAGE || INFO_FIRST_MILEAGE ==-1) && EXP.MILEAGE!=0) INFO_FIRST_MILEAGE = EXP.MILEAGE;
                if (INFO_LAST_MILEAGE < EXP.MILEAGE) INFO_LAST_MILEAGE = EXP.MILEAGE;
                if (INFO_FIRST_DATE > EXP.DATE || INFO_FIRST_DATE ==0) INFO_FIRST_DATE = EXP.DATE;
                if (INFO_LAST_DATE < EXP.DATE) INFO_LAST_DATE = EXP.DATE;
                expCursor.moveToNext();
            }
            expCursor.close();
        }
    }

    public void readInfoFromFuel(){
        String Sort = "date,mileage";
        String Field = "id_vehicle=?";
        String Condition = String.valueOf(ID);
        ItemRefill FUEL;
        // Runs the same scan as readInfoFromExp over refills and stores their count in COUNT_FUEL.
        Cursor fuelCursor = AddData.db.getFuelFilteredSorted(Sort, Field, Condition);
        if (fuelCursor != null) {
            fuelCursor.moveToFirst();
            COUNT_FUEL = fuelCursor.getCount();
            // First and last mileage and both dates build on the values gathered by
            // readInfoFromExp().
            for (int j = 1; j < COUNT_FUEL + 1; j++) {
                    FUEL = new ItemRefill();
                    FUEL.readSimple(fuelCursor);
                if ((INFO_FIRST_MILEAGE > FUEL.MILEAGE || INFO_FIRST_MILEAGE ==-1)  && FUEL.MILEAGE!=0) INFO_FIRST_MILEAGE = FUEL.MILEAGE;
                if (INFO_LAST_MILEAGE < FUEL.MILEAGE) INFO_LAST_MILEAGE = FUEL.MILEAGE;
                if (INFO_FIRST_DATE > FUEL.DATE || INFO_FIRST_DATE ==0) INFO_FIRST_DATE = FUEL.DATE;
                if (INFO_LAST_DATE < FUEL.DATE) INFO_LAST_DATE = FUEL.DATE;
                fuelCursor.moveToNext();
            }
            fuelCursor.close();
        }
    }

    /**
     * A positive buy or sell mileage or date replaces the gathered extreme. For example, a
     * BUY_MILEAGE of 10000 with a gathered last mileage of 25000 gives a total of 15000. The total
     * mileage stays 0 when no last mileage is known. Call this after the readInfo methods, because
     * it reads what they gathered.
     */
    public void calcInfo() {
        if (SELL_MILEAGE > 0) INFO_LAST_MILEAGE = SELL_MILEAGE;
        if (BUY_MILEAGE > 0) INFO_FIRST_MILEAGE = BUY_MILEAGE;
        if (SELL_DATE > 0) INFO_LAST_DATE = SELL_DATE;
        if (BUY_DATE > 0) INFO_FIRST_DATE = BUY_DATE;
        INFO_TOTAL_MILEAGE = INFO_LAST_MILEAGE>0 ? INFO_LAST_MILEAGE - INFO_FIRST_MILEAGE :0;
        // Gives the day count later passed to the plural days string in getSubTitle.
        INFO_TOTAL_DATE = UtilCalendar.CalcDayDiff(INFO_FIRST_DATE, INFO_LAST_DATE);
    }

    @Override
    public void addObject() {
        AddData.db.addVeh(NAME, COMMENT, AVATAR, MIL_UNIT,
                VOL_UNIT, VOLMIL_UNIT, CURRENCY, ORDER_CURRENCY,
                MILADD_METHOD, TANK_COUNT,
                TANK_0_VOLUME, TANK_0_VOLUME_REST, TANK_1_VOLUME, TANK_1_VOLUME_REST,
                SELL_DATE, BUY_DATE, SELL_PRICE, BUY_PRICE,
                SELL_MILEAGE, BUY_MILEAGE, MANUFACTURER, MODEL, MODIFICATION, EQUIPMENT,
                BIRTHDAY, VIN, BODY, COLOR, ENGINE_VOLUME, ENGINE_TYPE, TM_TYPE,
                MIL_COEF, TIRE_W_DEF, TIRE_H_DEF, TIRE_R_DEF, TIRE_W_SET, TIRE_H_SET, TIRE_R_SET,
                MILEAGE_COEF_A, MILEAGE_COEF_B, MILEAGE_COEF_C,
                OIL_CAPACITY, OIL_TYPE, KEY_CODE, MMS_CODE,
                TIRE_PRESSURE_BEFORE, TIRE_PRESSURE_BEHIND,
                BUY_CALC, SELL_CALC, LAST_MILEAGE, LAST_DATE);
    }

    @Override
    public void addSubjects() {
        // Each image is tagged with this vehicle's ID and OBJ_TYPE before it is added, so ID must
        // already hold the stored row's value.
        for (int i = 0; i < IMAGES.size(); i++) {
            IMAGES.get(i).ID_OBJECT = ID;
            IMAGES.get(i).TYPE_OBJECT = OBJ_TYPE;
            IMAGES.get(i).add();
        }
    }

    @Override
    public void updateObject() {
        AddData.db.updateVeh(ID, NAME, COMMENT, AVATAR, MIL_UNIT,
                VOL_UNIT, VOLMIL_UNIT, CURRENCY, ORDER_CURRENCY,
                MILADD_METHOD, TANK_COUNT,
                TANK_0_VOLUME, TANK_0_VOLUME_REST, TANK_1_VOLUME, TANK_1_VOLUME_REST,
                SELL_DATE, BUY_DATE, SELL_PRICE, BUY_PRICE,
                SELL_MILEAGE, BUY_MILEAGE, MANUFACTURER, MODEL, MODIFICATION, EQUIPMENT,
                BIRTHDAY, VIN, BODY, COLOR, ENGINE_VOLUME, ENGINE_TYPE, TM_TYPE,
                MIL_COEF, TIRE_W_DEF, TIRE_H_DEF, TIRE_R_DEF, TIRE_W_SET, TIRE_H_SET, TIRE_R_SET,
                MILEAGE_COEF_A, MILEAGE_COEF_B, MILEAGE_COEF_C,
                OIL_CAPACITY, OIL_TYPE, KEY_CODE, MMS_CODE,
                TIRE_PRESSURE_BEFORE, TIRE_PRESSURE_BEHIND,
                BUY_CALC, SELL_CALC, LAST_MILEAGE, LAST_DATE);
    }

    @Override
    public void updateSubjects() {
        // Deleting every stored image first and then re-adding the list makes IMAGES the full
        // replacement set, with no duplicates left from earlier saves.
        AddData.db.deleteImageForObject(ID, OBJ_TYPE);
        for (int i = 0; i < IMAGES.size(); i++) {
            IMAGES.get(i).ID_OBJECT = ID;
            IMAGES.get(i).TYPE_OBJECT = OBJ_TYPE;
            IMAGES.get(i).add();
        }
    }

    @Override
    public void deleteObject() {
        // Removes only the vehicle row; deleteSubjects removes the linked images, refills and
        // expenses.
        AddData.db.delVeh(ID);
    }

    @Override
    public void deleteSubjects() {
        AddData.db.deleteImageForObject(ID, OBJ_TYPE);
        // Refills and expenses are selected by their id_vehicle column, so every record of this
        // vehicle goes.
        AddData.db.delFuelAll("id_vehicle=?", String.valueOf(ID));
        AddData.db.delExpAll("id_vehicle=?", String.valueOf(ID));
    }

    @Override
    public void getLastId() {
        // Takes the first column of the first row as text and parses it into ID.
        Cursor c = AddData.db.getVehLastId();
        if (c != null) {
            c.moveToFirst();
            ID = Integer.valueOf(c.getString(0));
            c.close();
        }
    }

	public boolean haveAdditionalSettings() {
		// True as soon as any coefficient differs from its identity default of 0, 1 or 0.
		return MILEAGE_COEF_A != 0 || MILEAGE_COEF_B != 1 || MILEAGE_COEF_C != 0;
	}
	/**
	 * Example with A=100, B=1.5, C=50: entered 1100 gives (1100 - 100) * 1.5 + 50 = 1550. A
	 * mileage of 0 is returned unchanged.
	 */
	public int getMileageToSave(int entered_mileage) {
		int res = entered_mileage;
		if (haveAdditionalSettings() && entered_mileage !=0) {
			res = Math.round((entered_mileage - MILEAGE_COEF_A) * MILEAGE_COEF_B + MILEAGE_COEF_C);
		}
		return res;
	}

	/**
	 * Inverts getMileageToSave: saved 1550 gives (1550 - 50) / 1.5 + 100 = 1100. Rounding can make
	 * the round trip differ by one for some inputs. When B is 0, no division happens and the value
	 * comes back as it is.
	 */
	public int getMileageEntered(int saved_mileage) {
		int res = saved_mileage;
		if (haveAdditionalSettings() && saved_mileage !=0 && MILEAGE_COEF_B !=0) {
			res = Math.round((saved_mileage - MILEAGE_COEF_C) / MILEAGE_COEF_B + MILEAGE_COEF_A);
		}
		return res;
	}

	/** The date does not change the conversion. */
	public int getMileageEntered(int saved_mileage, int date) {
		return getMileageEntered(saved_mileage);
	}

	/** A vehicle with a second tank; TANK_COUNT 0 is one tank. */
	public boolean isBiFuel() {
		return TANK_COUNT > 0;
	}

	/** Volume of tank 1 (CalcFuel.TANK_SECOND); any other number means tank 0. */
	public float getTankVolume(int tank) {
		return tank != CalcFuel.TANK_SECOND ? TANK_0_VOLUME : TANK_1_VOLUME;
	}

	public float getTankVolumeRest(int tank) {
		// Uses the same tank choice as getTankVolume: any number other than TANK_SECOND selects
		// tank 0.
		return tank != CalcFuel.TANK_SECOND ? TANK_0_VOLUME_REST : TANK_1_VOLUME_REST;
	}

    @Override
	public StringBuilder getFields(boolean all, String vehicle_name,
			boolean header) {
        // With header true this builds the line of column names, otherwise the line of values, in
        // the same field order. The spaces inside some names are written as part of the output.
        // When all is false, the title line names the vehicle. Import matches columns by name, so
        // changing the order here does not break parse.
        return new StringBuilder(
				(header ? "### vehicle info" + (all ? "" : " ("+vehicle_name+")") + nl : "")
				+ UtilString.getField("_id", ID, header)
				+ UtilString.getField("name                ", NAME, header)
				+ UtilString.getField("comment                       ", COMMENT, header)
				+ UtilString.getField("mil_unit", MIL_UNIT, header)
				+ UtilString.getField("vol_unit", VOL_UNIT, header)
				+ UtilString.getField("volmil_unit", VOLMIL_UNIT, header)
				+ UtilString.getField("currency", CURRENCY, header)
				+ UtilString.getField("order_currency", ORDER_CURRENCY, header)
				+ UtilString.getField("miladd_method", MILADD_METHOD, header)
				+ UtilString.getField("tank_count", TANK_COUNT, header)
				+ UtilString.getField("tank_volume", TANK_0_VOLUME, header)
				+ UtilString.getField("tank_volume_rest", TANK_0_VOLUME_REST, header)
				+ UtilString.getField("tank_volume_1", TANK_1_VOLUME, header)
				+ UtilString.getField("tank_volume_rest_1", TANK_1_VOLUME_REST, header)
				+ UtilString.getField("sell_date", SELL_DATE, header)
				+ UtilString.getField("buy_date", BUY_DATE, header)
				+ UtilString.getField("sell_price  ", SELL_PRICE, header)
				+ UtilString.getField("buy_price  ", BUY_PRICE, header)
				+ UtilString.getField("sell_mileage", SELL_MILEAGE, header)
				+ UtilString.getField("buy_mileage", BUY_MILEAGE, header)
				+ UtilString.getField("veh_manufacturer", MANUFACTURER, header)
				+ UtilString.getField("veh_model         ", MODEL, header)
				+ UtilString.getField("veh_modification", MODIFICATION, header)
				+ UtilString.getField("veh_equipment", EQUIPMENT, header)
				+ UtilString.getField("veh_birthday", BIRTHDAY, header)
				+ UtilString.getField("veh_vin           ", VIN, header)
				+ UtilString.getField("key_code           ", KEY_CODE, header)
				+ UtilString.getField("mms_code           ", MMS_CODE, header)
				+ UtilString.getField("veh_body", BODY, header)
				+ UtilString.getField("veh_color", COLOR, header)
				+ UtilString.getField("engine_volume", ENGINE_VOLUME, header)
				+ UtilString.getField("engine_type", ENGINE_TYPE, header)
				+ UtilString.getField("tm_type", TM_TYPE, header)
				+ UtilString.getField("mil_coef", MIL_COEF, header)
				+ UtilString.getField("w_def", TIRE_W_DEF, header)
				+ UtilString.getField("h_def", TIRE_H_DEF, header)
				+ UtilString.getField("r_def", TIRE_R_DEF, header)
				+ UtilString.getField("w_set", TIRE_W_SET, header)
				+ UtilString.getField("h_set", TIRE_H_SET, header)
				+ UtilString.getField("r_set", TIRE_R_SET, header)
				+ UtilString.getField("coef_a", MILEAGE_COEF_A, header)
				+ UtilString.getField("coef_b", MILEAGE_COEF_B, header)
				+ UtilString.getField("coef_c", MILEAGE_COEF_C, header)
				+ UtilString.getField("oil_capacity", OIL_CAPACITY, header)
				+ UtilString.getField("oil_type", OIL_TYPE, header)
				+ UtilString.getField("tire_pressure_before", TIRE_PRESSURE_BEFORE, header)
				+ UtilString.getField("tire_pressure_behind", TIRE_PRESSURE_BEHIND, header)
				+ UtilString.getField("buy_calc", BUY_CALC, header)
				+ UtilString.getField("sell_calc", SELL_CALC, header)
				+ UtilString.getField("last_mileage", LAST_MILEAGE, header)
				+ UtilString.getFieldLast("last_date", LAST_DATE, header)
			+ nl);
	}

	@Override
	public boolean parse(Context context, String[] header,
			String[] values, String separator) {
		boolean correct = true;
		String v;
		String fn;
		int len = header.length;
		if (len > 0 && values.length > 0) {
			for (int i = 0; i < len; i++) {
				if (i <= values.length - 1) {
					v = values[i].trim();
					fn = header[i].trim();
					// This check is separate from the else-if chain below, so an _id column is
					// never also matched as another field.
					if (fn.equalsIgnoreCase("_id")) {
                        IMPORT_ID = Integer.parseInt(v);
                    }
					if (fn.equalsIgnoreCase("name")) {
						NAME = v;
					} else if (fn.equalsIgnoreCase("comment")) {
						COMMENT = v;
					} else if (fn.equalsIgnoreCase("mil_unit") || fn.equalsIgnoreCase("mileage_unit")) {
						MIL_UNIT = Integer.parseInt(v);
					} else if (fn.equalsIgnoreCase("vol_unit") || fn.equalsIgnoreCase("volume_unit")) {
						VOL_UNIT = Integer.parseInt(v);
					} else if (fn.equalsIgnoreCase("volmil_unit")) {
						VOLMIL_UNIT = Integer.parseInt(v);
					} else if (fn.equalsIgnoreCase("currency") || fn.equalsIgnoreCase("currency_unit")) {
						CURRENCY = v;
					} else if (fn.equalsIgnoreCase("order_currency") || fn.equalsIgnoreCase("currency_order")) {
						ORDER_CURRENCY = Integer.parseInt(v);
					} else if (fn.equalsIgnoreCase("miladd_method") || fn.equalsIgnoreCase("mileage_method")) {
						MILADD_METHOD = Integer.parseInt(v);
					} else if (fn.equalsIgnoreCase("tank_count")) {
                        // Decimal and count fields go through replaceSeparator before
                        // parsing. Plain integer fields do not, so a malformed number makes
                        // parseInt or parseFloat throw.
                        TANK_COUNT = Integer.parseInt(UtilString.replaceSeparator(v, separator));
					} else if (fn.equalsIgnoreCase("tank_volume")) {
                        TANK_0_VOLUME = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("tank_volume_rest")) {
                        TANK_0_VOLUME_REST = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("tank_volume_1")) {
                        TANK_1_VOLUME = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("tank_volume_rest_1")) {
                        TANK_1_VOLUME_REST = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("sell_date")) {
                        SELL_DATE = Integer.parseInt(v);
                        // Import uses a higher threshold than initFields. A date at or below it is
                        // kept as an integer, but the flag and Calendar stay as they were.
                        if (SELL_DATE>20000000) {
                            SELL_DATE_CALENDAR = UtilCalendar.getDate(SELL_DATE);
                            SELL_DATE_EXIST = true;
                        }
                    } else if (fn.equalsIgnoreCase("buy_date")) {
                        BUY_DATE = Integer.parseInt(v);
                        if (BUY_DATE >20000000) {
                            BUY_DATE_CALENDAR = UtilCalendar.getDate(BUY_DATE);
                            BUY_DATE_EXIST = true;
                        }
                    } else if (fn.equalsIgnoreCase("sell_price")) {
                        SELL_PRICE = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("buy_price")) {
                        BUY_PRICE = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("sell_mileage")) {
                        SELL_MILEAGE = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("buy_mileage")) {
                        BUY_MILEAGE = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("veh_manufacturer")) {
                        MANUFACTURER = v;
                    } else if (fn.equalsIgnoreCase("veh_model")) {
                        MODEL = v;
                    } else if (fn.equalsIgnoreCase("veh_modification")) {
                        MODIFICATION = v;
                    } else if (fn.equalsIgnoreCase("veh_equipment")) {
                        EQUIPMENT = v;
                    } else if (fn.equalsIgnoreCase("veh_birthday")) {
                        // The birthday follows the same threshold rule as the buy and sell dates
                        // above.
                        BIRTHDAY = Integer.parseInt(v);
                        if (BIRTHDAY>20000000) {
                            BIRTHDAY_CALENDAR = UtilCalendar.getDate(BIRTHDAY);
                            BIRTHDAY_EXIST = true;
                        }
                    } else if (fn.equalsIgnoreCase("veh_vin")) {
                        VIN = v;
                    } else if (fn.equalsIgnoreCase("key_code")) {
                        KEY_CODE = v;
                    } else if (fn.equalsIgnoreCase("mms_code")) {
                        MMS_CODE = v;
                    } else if (fn.equalsIgnoreCase("veh_body")) {
                        BODY = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("veh_color")) {
                        COLOR = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("engine_volume")) {
                        ENGINE_VOLUME = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("engine_type")) {
                        ENGINE_TYPE = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("tm_type")) {
                        TM_TYPE = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("mil_coef")) {
                        MIL_COEF = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("w_def")) {
                        TIRE_W_DEF = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("h_def")) {
                        TIRE_H_DEF = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("r_def")) {
                        TIRE_R_DEF = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("w_set")) {
                        TIRE_W_SET = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("h_set")) {
                        TIRE_H_SET = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("r_set")) {
                        TIRE_R_SET = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("coef_a")) {
                        MILEAGE_COEF_A = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("coef_b")) {
                        MILEAGE_COEF_B = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("coef_c")) {
                        MILEAGE_COEF_C = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("oil_capacity")) {
                        OIL_CAPACITY = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("oil_type")) {
                        OIL_TYPE = v;
                    } else if (fn.equalsIgnoreCase("tire_pressure_before")) {
                        TIRE_PRESSURE_BEFORE = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("tire_pressure_behind")) {
                        TIRE_PRESSURE_BEHIND = Float.parseFloat(UtilString.replaceSeparator(v, separator));
                    } else if (fn.equalsIgnoreCase("buy_calc")) {
                        BUY_CALC = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("sell_calc")) {
                        SELL_CALC = Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("last_mileage")) {
                        LAST_MILEAGE= Integer.parseInt(v);
                    } else if (fn.equalsIgnoreCase("last_date")) {
                        // Unlike the other dates, this sets neither a Calendar nor
                        // LAST_DATE_EXIST.
                        LAST_DATE = Integer.parseInt(v);
                    }
                }
			}
		} else {
			correct = false;
		}
		return correct;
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
	public String[] getSubTitle(Context mContext) {
        // Builds three subtitle lines: the date range, the mileage range, and the total mileage
        // over the total days. These rely on the readInfo methods and calcInfo having run; before
        // that, the initial INFO_ values are shown, including -1 as the first mileage.
        String dateInfo = UtilString.DateFormat(
                INFO_FIRST_DATE, AppSett.date_format, AppSett.date_separator) + " - " +
                UtilString.DateFormat(INFO_LAST_DATE, AppSett.date_format, AppSett.date_separator);
        String mileageInfo = UtilString.FloatFormatString(INFO_FIRST_MILEAGE, 0, AppSett.digit_separator, AppSett.digit_thou)
                + " - " +
                UtilString.FloatFormatString(INFO_LAST_MILEAGE, 0, AppSett.digit_separator, AppSett.digit_thou)
                + " " + AppSett.unit_mileage;
         String totalInfo = UtilString.FloatFormatString(INFO_TOTAL_MILEAGE,0,AppSett.digit_separator, AppSett.digit_thou)
                 +" "+ AppSett.unit_mileage
                 +" "+ mContext.getResources().getString(R.string.in)
                 +" "+ mContext.getResources().getQuantityString(
                 R.plurals.plural_days, INFO_TOTAL_DATE, INFO_TOTAL_DATE);
		return new String[]{dateInfo,mileageInfo,totalInfo};
	}

	@Override
	public int getAvatarResId() {
		// Returns 0 because the list picture comes from getAvatarDrawable and getAvatarResBase,
		// not from a fixed resource.
		return 0;
	}

    @Override
	public String getAvatarResBase() {
		// Fixed base name for the vehicle avatar resource.
		return "ic_veh_00";
	}

    @Override
    public int getColor() {
        return AppConst.color_selection;
    }

    @Override
    public int getColorCode() {
        return 0;
    }

    @Override
    public int getPeriodType() {
        return -1;
    }

	@Override
	public int getChildCount() {
		// Stays 0 until readInfoFromExp and readInfoFromFuel have run.
		return COUNT_EXP + COUNT_FUEL;
	}

    @Override
    public int getProgress() {
        return -1;
    }

    @Override
	public Drawable getAvatarDrawable(Context mContext) {
		BitmapDrawable DRW;
		// The first image is cropped to the round layout size. With no images the result is null.
		if (IMAGES.size()>0) {
            int px_size = mContext.getResources().getDimensionPixelSize(R.dimen.round_image_layout_size);
			Bitmap round_image = UtilImage.getCroppedBitmap(IMAGES.get(0).BMP,px_size);
			DRW = new BitmapDrawable(mContext.getResources(), round_image);
		}else {
			DRW = null;
		}
		return DRW;
	}

    @Override
    public int getAvatarLayoutResId(){
        return R.drawable.round_layout;
    }

    @Override
    public int getItemModificator() {
        return -1;
    }

    @Override
    public String getAvatarString() {
        return null;
    }

    @Override
	public int getAvatarSizeInPx(Context mContext) {
		// The dimension is a float, and the int cast truncates any fraction.
		return (int) mContext.getResources().getDimension(R.dimen.round_image_vehicle_avatar_size);
	}

	@Override
	public int getImageCount() {
		return 0;
	}

	@Override
	public boolean[] getSubTitleHighLight() {
		return null;
	}

	@Override
	public ArrayList getSubItems() {
		return null;
	}

    /**
     * Rebuilds IMAGES from the images stored for this ID and OBJ_TYPE; a null or empty cursor
     * leaves an empty list. withImages chooses readFull over readSimple for each image.
     */
    private void findImages(boolean withImages){
        ItemImage IMAGE;
        Cursor c = AddData.db.getImageForObject("_id",
                new String[] { String.valueOf(ID), String.valueOf(OBJ_TYPE) });
        IMAGES = new ArrayList<ItemImage>();
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    IMAGE = new ItemImage();
                    if (withImages) {IMAGE.readFull(c);}else{IMAGE.readSimple(c);}
                    IMAGES.add(IMAGE);
                    c.moveToNext();
                }
            }
            c.close();
        }
    }

}
