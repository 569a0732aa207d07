package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;

import kb2.soft.carexpenses.common.AddData;

/**
 * A reminder of notify_table, shown by DialogPopupNotify. It comes from the pattern ID_PATTERN
 * when EVENT_SRC is 0 and from the note ID_NOTE when it is 1; the table keeps that id in one
 * parent_id column.
 */
public class ItemNotify extends Item {

	public int ID = 0;
	public int ID_VEHICLE = 0;
	public int EVENT_SRC = 0;
	public int ID_PATTERN = 0;
	public int ID_NOTE = 0;
	public String NOTE = "";
	/** An offset from the ic_cat_00 drawable. */
	public int AVATAR = 0;
	/** An index into AppConst.color_list. */
	public int COLOR = 0;
	public int MILEAGE = 0;
	public int DATE = 0;
	/** 1 when the reminder is overdue. */
	public int NOTIFY_MISSED = 0;
	/** 1 once the user has confirmed it. */
	public int NOTIFY_SHOWN = 0;

	@Override
	public void readFields(Cursor c, int offset) {
		int i = offset;
		ID = c.getInt(i++);
		ID_VEHICLE = c.getInt(i++);
		EVENT_SRC = c.getInt(i++);
		if (EVENT_SRC == 0) ID_PATTERN = c.getInt(i++); else ID_NOTE = c.getInt(i++);
		NOTE = c.getString(i++);
		AVATAR = c.getInt(i++);
		COLOR = c.getInt(i++);
		MILEAGE = c.getInt(i++);
		DATE = c.getInt(i++);
		NOTIFY_MISSED = c.getInt(i++);
		NOTIFY_SHOWN = c.getInt(i);
	}

	@Override public void initFields(Context context) {}
	@Override public void checkFields() {}
	@Override public void prepareFields() {}
	@Override public void addSubjects() {}
	@Override public void updateSubjects() {}
	@Override public void deleteSubjects() {}

	@Override
	public void addObject() {
		AddData.db.addNotify(this);
	}

	@Override
	public void updateObject() {
		AddData.db.updateNotify(this);
	}

	@Override
	public void deleteObject() {
		AddData.db.delNotify(ID);
	}

	@Override
	public void getLastId() {
		Cursor c = AddData.db.getNotifyLastId();
		if (c != null) {
			c.moveToFirst();
			ID = Integer.valueOf(c.getString(0));
			c.close();
		}
	}

	/** Saves the changed fields, as DialogPopupNotify does once the user confirms. */
	public void update(Context context) {
		update();
	}
}
