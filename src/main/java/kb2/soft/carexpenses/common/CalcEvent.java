package kb2.soft.carexpenses.common;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import kb2.soft.carexpenses.obj.ItemEvent;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.ItemNotify;
import kb2.soft.carexpenses.obj.exppat.DbExpPat;
import kb2.soft.carexpenses.tool.UtilCalendar;

/**
 * The events of the current vehicle (event_table) and its reminders (notify_table), computed by
 * recalc after calcExp. Each pattern and each note with a period gives an event: its next mileage
 * and date follow from the last expense with the pattern (a note from its own mileage and date)
 * and the period; a one-time mileage or date counts until a record reaches it. When only one of
 * the two is set, the other is predicted from the mileage per day. An event whose reminder is on
 * gives a reminder once it falls due (its date or mileage is reached); a reminder the user has
 * confirmed is not given again for the same point.
 */
public class CalcEvent {

	/** The vehicle's mileage per day over its records; 0 without two mileages. */
	public static float MILEAGE_PER_DAY = 0;

	public static void Create() {
		String veh_id = String.valueOf(AddData.CURRENT_VEH.ID);
		int today = UtilCalendar.getDate(Calendar.getInstance());
		int mileage = AddData.calcExp.ALL_LAST_MILEAGE;
		int first = AddData.calcExp.ALL_FIRST_MILEAGE;
		MILEAGE_PER_DAY = first > 0 && mileage > first
				? (float) (mileage - first) / (UtilCalendar.CalcDayDiff(AddData.calcExp.ALL_FIRST_DATE, AddData.calcExp.ALL_LAST_DATE) + 1) : 0;
		AddData.db.delEventAll("id_vehicle=?", veh_id);
		AddData.db.delNotifyAll("id_vehicle=? AND notify_shown=0", veh_id);
		Cursor c = AddData.db.getPatCatFilteredSorted("_id", "period_type>0 AND (id_vehicle=0 OR id_vehicle=?)", veh_id);
		while (c.moveToNext()) {
			ItemEvent event = new ItemEvent();
			event.PAT.readFullWithoutImages(c);
			event.ID_PATTERN = event.PAT.ID;
			Cursor exps = AddData.db.getExpFilteredSorted("date DESC,mileage DESC", "id_vehicle=? AND _id IN (SELECT id_expense FROM "
					+ DbExpPat.DB_EXPPAT_TABLE + " WHERE id_pattern=?)", veh_id, String.valueOf(event.PAT.ID));
			event.COUNT_EXP = exps.getCount();
			if (exps.moveToFirst()) {
				ItemExp exp = new ItemExp();
				exp.readSimple(exps);
				event.PERIOD_LAST_MILEAGE = exp.MILEAGE;
				event.PERIOD_LAST_DATE = exp.DATE;
			}
			exps.close();
			calc(event, event.PAT.EVENT_SHOW, today, mileage, MILEAGE_PER_DAY);
		}
		c.close();
		c = AddData.db.getNoteSorted("_id");
		while (c.moveToNext()) {
			ItemEvent event = new ItemEvent();
			event.EVENT_SRC = 1;
			event.NOT.readSimple(c);
			if (event.NOT.PERIOD_TYPE == 0 || (event.NOT.ID_VEHICLE != 0 && event.NOT.ID_VEHICLE != AddData.CURRENT_VEH.ID)) continue;
			event.ID_NOTE = event.NOT.ID;
			event.PERIOD_LAST_MILEAGE = event.NOT.MILEAGE;
			event.PERIOD_LAST_DATE = event.NOT.DATE;
			calc(event, event.NOT.EVENT_SHOW, today, mileage, MILEAGE_PER_DAY);
		}
		c.close();
	}

	/** Completes the event from its source and last record, stores it and, when due, its reminder. */
	private static void calc(ItemEvent event, int event_show, int today, int mileage, float per_day) {
		event.loadFields();
		event.ID_VEHICLE = AddData.CURRENT_VEH.ID;
		int last_mileage = event.PERIOD_LAST_MILEAGE;
		int last_date = event.PERIOD_LAST_DATE;
		int future_mileage = event.PERIOD_MILEAGE > 0 && last_mileage > 0 ? last_mileage + event.PERIOD_MILEAGE : 0;
		if (event.PERIOD_MILEAGE_ONCE > last_mileage && (future_mileage == 0 || event.PERIOD_MILEAGE_ONCE < future_mileage))
			future_mileage = event.PERIOD_MILEAGE_ONCE;
		int future_date = 0;
		if (event.PERIOD_MONTH > 0 && last_date > 0) {
			Calendar cal = UtilCalendar.getDate(last_date);
			cal.add(Calendar.MONTH, event.PERIOD_MONTH);
			future_date = UtilCalendar.getDate(cal);
		}
		if (event.PERIOD_DATE_ONCE > 19900000 && event.PERIOD_DATE_ONCE > last_date && (future_date == 0 || event.PERIOD_DATE_ONCE < future_date))
			future_date = event.PERIOD_DATE_ONCE;
		if (future_mileage == 0 && future_date == 0) return;
		boolean fixed_mileage = future_mileage > 0;
		boolean fixed_date = future_date > 0;
		if (!fixed_date && per_day > 0) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, (int) Math.ceil((future_mileage - mileage) / per_day));
			future_date = UtilCalendar.getDate(cal);
		}
		if (!fixed_mileage && per_day > 0 && mileage > 0)
			future_mileage = mileage + Math.round(UtilCalendar.CalcDayDiff(today, future_date) * per_day);
		event.PERIOD_FUTURE_MILEAGE = future_mileage;
		event.PERIOD_FUTURE_DATE = future_date;
		event.DIFF_MILEAGE = future_mileage > 0 ? future_mileage - mileage : 0;
		int days = future_date > 0 ? UtilCalendar.CalcDayDiff(today, future_date) : 0;
		event.DIFF_DATE = Math.max(days, 0);
		event.DIFF_DATE_NEG = Math.max(-days, 0);
		// The share of the period gone, by mileage or by date, whichever is further.
		int progress = 0;
		if (future_mileage > last_mileage && last_mileage > 0)
			progress = (mileage - last_mileage) * 100 / (future_mileage - last_mileage);
		if (future_date > last_date && last_date > 0)
			progress = Math.max(progress, UtilCalendar.CalcDayDiff(last_date, today) * 100 / UtilCalendar.CalcDayDiff(last_date, future_date));
		event.PROGRESS = Math.min(Math.max(progress, 0), 100);
		event.add();

		boolean due = (future_date > 0 && future_date <= today) || (future_mileage > 0 && future_mileage <= mileage);
		if (event_show == 0 || !due) return;
		String parent = String.valueOf(event.getId());
		Cursor c = AddData.db.getNotifyFilteredSorted("_id", "id_vehicle=? AND event_src=? AND parent_id=? AND notify_shown=1",
				String.valueOf(event.ID_VEHICLE), String.valueOf(event.EVENT_SRC), parent);
		boolean shown = false;
		while (c.moveToNext()) {
			ItemNotify old = new ItemNotify();
			old.readSimple(c);
			// A predicted value moves with the records, so only the set ones name the point.
			shown |= (!fixed_mileage || old.MILEAGE == future_mileage) && (!fixed_date || old.DATE == future_date);
		}
		c.close();
		if (shown) return;
		ItemNotify notify = new ItemNotify();
		notify.ID_VEHICLE = event.ID_VEHICLE;
		notify.EVENT_SRC = event.EVENT_SRC;
		notify.ID_PATTERN = event.ID_PATTERN;
		notify.ID_NOTE = event.ID_NOTE;
		notify.NOTE = event.NOTE;
		notify.AVATAR = event.AVATAR;
		notify.COLOR = event.COLOR;
		notify.MILEAGE = future_mileage;
		notify.DATE = future_date;
		notify.NOTIFY_MISSED = (future_date > 0 && future_date < today) || (future_mileage > 0 && future_mileage < mileage) ? 1 : 0;
		notify.add();
	}

	/**
	 * Days until the event falls due, by its date or by its mileage at MILEAGE_PER_DAY, whichever
	 * comes first: 0 or less once due.
	 */
	public static int getDueDays(ItemEvent event) {
		int days = event.PERIOD_FUTURE_DATE > 0 ? event.DIFF_DATE - event.DIFF_DATE_NEG : Integer.MAX_VALUE;
		if (event.PERIOD_FUTURE_MILEAGE > 0 && event.DIFF_MILEAGE <= 0) days = Math.min(days, 0);
		else if (event.PERIOD_FUTURE_MILEAGE > 0 && MILEAGE_PER_DAY > 0)
			days = Math.min(days, (int) Math.ceil(event.DIFF_MILEAGE / MILEAGE_PER_DAY));
		return days;
	}

	/**
	 * The reminders of the current vehicle not yet confirmed, oldest first. The database stays
	 * open, as recalc leaves it, for the popup that shows them.
	 */
	public static ArrayList<ItemNotify> getNotifies() {
		ArrayList<ItemNotify> notifies = new ArrayList<ItemNotify>();
		Cursor c = AddData.db.getNotifyFilteredSorted("_id", "id_vehicle=? AND notify_shown=0", String.valueOf(AddData.CURRENT_VEH.ID));
		while (c.moveToNext()) {
			ItemNotify notify = new ItemNotify();
			notify.readSimple(c);
			notifies.add(notify);
		}
		c.close();
		return notifies;
	}
}
