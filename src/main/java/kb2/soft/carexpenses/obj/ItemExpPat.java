/*
 * Links one expense to one pattern, with part and work cost and a note. It follows the same flow
 * as the expense–part link: cursor reads with optional joined pattern columns, writes through
 * AddData.db, and getLastId and FoundExist opening and closing the database themselves.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import kb2.soft.carexpenses.common.AddData;

public class ItemExpPat extends Item implements Serializable {

	public long ID;
	public long ID_EXPENSE = 0;
	public long ID_PATTERN = 0;
	public float COSTPART = 0;
	public float COSTWORK = 0;
	public String NOTE = "";

	public float COST_PART_ORIG = 0;
	public float COST_WORK_ORIG = 0;

	public ItemPat PAT;
	public ItemExp EXP;
	public int IMPORT_ID = 0;

	int IMPORT_ID_EXPENSE = 0;
	int IMPORT_ORDER_EXPENSE = 0;
	int IMPORT_ID_PATTERN = 0;
	public boolean ADD_NO_EDIT;

	public ItemExpPat() {
	}

	/**
	 * The context is not used; this builds the same default object as the no-argument constructor.
	 */
	public ItemExpPat(Context context) {
	}

	@Override
	public void readFields(Cursor c, int offset) {
		// Six fixed columns come first. Pattern fields are read from the next column only when
		// ID_PATTERN is positive and more columns remain.
		int column = offset;
		ID = c.getInt(column++);
		ID_EXPENSE = c.getInt(column++);
		ID_PATTERN = c.getInt(column++);
		COSTPART = c.getFloat(column++);
		COSTWORK = c.getFloat(column++);
		NOTE = c.getString(column++);
		PAT = new ItemPat();
		if (ID_PATTERN > 0 && c.getColumnCount()>column)
			PAT.readOffseted(c, column, WITH_IMAGES);
	}

	/**
	 * PAT is reset first, and AddData.db is used without opening it, so the caller must keep the
	 * database open.
	 */
	public void updatePatInfo(){
		PAT = new ItemPat();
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

	@Override
	public void addObject() {
		// Work cost goes before part cost here, so the argument order must stay in line with the
		// parameters of addExpPat and updateExpPat.
		AddData.db.addExpPat(
				ID_EXPENSE, 
				ID_PATTERN, 
				COSTWORK, 
				COSTPART,
				NOTE
				);
	}

	@Override
	public void updateObject() {
		AddData.db.updateExpPat(
				ID,
				ID_EXPENSE, 
				ID_PATTERN, 
				COSTWORK, 
				COSTPART,
				NOTE
				);
	}

	@Override public void getLastId(){
		AddData.openDB();

		Cursor c = AddData.db.getExpPatLastId();
		if (c != null){
			c.moveToFirst();
			ID = Integer.valueOf(c.getString(0));
			c.close();
		}

		AddData.closeDB();
	}

	@Override public void initFields(Context context){
		COST_PART_ORIG = COSTPART;
		COST_WORK_ORIG = COSTWORK;
	}
	@Override public void checkFields(){}
	@Override public void prepareFields(){}
	@Override public void addSubjects(){}
	@Override public void updateSubjects(){}
	@Override public void deleteSubjects(){}

	@Override
	public void deleteObject() {
		AddData.db.delExpPat(ID);
	}

	/**
	 * Matches on expense, pattern and both costs only; NOTE is not compared. The lowest _id match
	 * sets ID and is returned, and 0 means none was found.
	 */
	public long FoundExist(){
		long id_found = 0;
		String OrderBy = "_id";

		String query = 
				"id_expense=? AND "+
				"id_pattern=? AND "+
				"costwork=? AND "+
				"costpart=? ";

		String[] params = {
				String.valueOf(ID_EXPENSE),
				String.valueOf(ID_PATTERN),
				String.valueOf(COSTWORK),
				String.valueOf(COSTPART)};

		AddData.openDB();

		Cursor c = AddData.db.getExpPatFilteredSorted(OrderBy, query, params);
		if (c != null){
			c.moveToFirst();
			if (c.getCount()>0) {
				ItemExpPat EXPPAT_OTHER = new ItemExpPat();
				EXPPAT_OTHER.readSimple(c);
				id_found = EXPPAT_OTHER.ID;
				ID = EXPPAT_OTHER.ID;
			}
			c.close();
		}
		AddData.closeDB();
		return id_found;
	}

}
