package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.tool.UtilCalendar;

/**
 * A refill or another fuel record (a trip, a tank mark) of rec_table. MARK is the record's kind,
 * the index of its title in data_mark_array. The fuel type is stored twice: ID_TYPE_PARSED holds
 * the older text column type, ID_FUELTYPE the id of a fueltype_table row.
 */
public class ItemRefill extends Item {

	public int ID = 0;
	public int DATE = 0;
	public int ID_VEHICLE = 0;
	public String NOTE = "";
	public int MILEAGE = 0;
	public float VOLUME = 0;
	public float VOLUMECOST = 0;
	public float COST = 0;
	public String ID_TYPE_PARSED = "";
	public int ID_FUELTYPE = 0;
	public int MARK = 0;
	public int MILEAGE_ADD = 0;
	public int CURRENT_TANK = 0;
	public int USED_TANK = 0;
	public float TANK_REST = 0;
	/** Consumption and trip cost of the first tank at 0, of the second at 1; 2 is for their sum. */
	public float[] CONSUMPTION = new float[3];
	public float[] TRIP_COST = new float[3];
	public float MIL_COEF = 1;
	public int MISSED = 0;

	/** What the refill list shows, filled by FragmentFuels. */
	public boolean INFO_FINAL_RECORD = false;
	public String INFO_FUELTYPE_NAME = "";
	public int INFO_FUELTYPE_COLOR = 0;
	public int INFO_MARK_AVATAR = 0;
	public int INFO_WEIGHT_0 = 0;
	public int INFO_WEIGHT_1 = 0;
	public int INFO_WEIGHT_VOID = 0;

	/** Derived by initFields: a refill to a full tank (10, 12), a tank mark (6, 8, 12). */
	public Calendar DATE_CALENDAR = Calendar.getInstance();
	public boolean FULLTANK = false;
	public boolean CHECKPOINT = false;
	/** Computed by CalcFuel, never stored; a virtual record is one CalcFuel adds itself. */
	public boolean VIRTUAL = false;
	public int STAGE = 0;
	public int MILEAGE_FOR_MILDAY = 0;
	public float VOLMIL = 0;
	public float COSTMIL = 0;
	public float VOLDAY = 0;
	public float MILDAY = 0;
	public int DAY_DIFF = 0;

	public ItemRefill() {
	}

	public ItemRefill(Context context) {
	}

	/** The columns in the order of rec_table. */
	@Override
	public void readFields(Cursor c, int offset) {
		int i = offset;
		ID = c.getInt(i++);
		DATE = c.getInt(i++);
		ID_VEHICLE = c.getInt(i++);
		NOTE = c.getString(i++);
		MILEAGE = c.getInt(i++);
		VOLUME = c.getFloat(i++);
		VOLUMECOST = c.getFloat(i++);
		COST = c.getFloat(i++);
		ID_TYPE_PARSED = c.getString(i++);
		ID_FUELTYPE = c.getInt(i++);
		MARK = c.getInt(i++);
		MILEAGE_ADD = c.getInt(i++);
		CURRENT_TANK = c.getInt(i++);
		USED_TANK = c.getInt(i++);
		TANK_REST = c.getFloat(i++);
		CONSUMPTION[0] = c.getFloat(i++);
		TRIP_COST[0] = c.getFloat(i++);
		CONSUMPTION[1] = c.getFloat(i++);
		TRIP_COST[1] = c.getFloat(i++);
		MIL_COEF = c.getFloat(i++);
		MISSED = c.getInt(i);
	}

	@Override public void initFields(Context context) {
		DATE_CALENDAR = UtilCalendar.getDate(DATE);
		FULLTANK = MARK == 10 || MARK == 12;
		CHECKPOINT = MARK == 6 || MARK == 8 || MARK == 12;
	}
	@Override public void checkFields() {}
	@Override public void prepareFields() {}
	@Override public void addSubjects() {}
	@Override public void updateSubjects() {}
	@Override public void deleteSubjects() {}

	@Override
	public void addObject() {
		if (NEED_RECALC_MILEAGE) MILEAGE = AddData.CURRENT_VEH.getMileageToSave(MILEAGE);
		AddData.db.addFuel(this);
	}

	@Override
	public void updateObject() {
		AddData.db.updateFuel(this);
	}

	@Override
	public void deleteObject() {
		AddData.db.delFuel(ID);
	}

	@Override
	public void getLastId() {
		Cursor c = AddData.db.getFuelLastId();
		if (c != null) {
			c.moveToFirst();
			ID = Integer.valueOf(c.getString(0));
			c.close();
		}
	}

	/** The picture of a record of this mark; a tank level with fuel added differs from one without. */
	public static int getFuelAvatarSrc(int mark, float volume) {
		switch (mark) {
			case 2: case 4: return R.drawable.ic_tank_add;
			case 6: return R.drawable.ic_checkpoint;
			case 7: return volume > 0 ? R.drawable.ic_tank_rest_add : R.drawable.ic_tank_rest;
			case 8: return R.drawable.ic_checkpoint_add;
			case 10: return R.drawable.ic_tank_full;
			case 12: return R.drawable.ic_checkpoint_full;
			default: return R.drawable.ic_waypoint;
		}
	}

	/** The title of this mark from data_mark_array; a mark outside it takes the title of 0. */
	public static String getFuelTitle(Context context, int mark, float volume) {
		String[] titles = context.getResources().getStringArray(R.array.data_mark_array);
		return titles[mark >= 0 && mark < titles.length ? mark : 0];
	}
}
