/*
 * Holds one calendar record: the local row ID, the calendar's content ID_CAL, and its account
 * name, display name, owner and account type. Fields are filled from a content cursor by
 * readContent or from a local table cursor by readFields, then stored through AddData.db.
 * addWithCheck inserts or updates depending on whether ID_CAL is already stored. update opens and
 * closes the database itself, while addObject, addWithCheck and delete do not.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;

import kb2.soft.carexpenses.common.AddData;

public class ItemCal extends Item{
	public long ID = 0;
	public long ID_CAL = 0;
	public String ACCOUNT_NAME;
	public String CALENDAR_DISPLAY_NAME;
	public String OWNER_ACCOUNT;
	public String ACCOUNT_TYPE;
	
	public ItemCal(){
		super();
		OBJ_TYPE = 13;
		clear();
	}

    /**
     * ID_CAL is not reset here.
     */
    public void clear(){
		ID = 0;
		ACCOUNT_NAME = "";
		CALENDAR_DISPLAY_NAME = "";
		OWNER_ACCOUNT = "";
		ACCOUNT_TYPE = "";
	}
	
	/**
	 * Reads columns 0 to 4 of the cursor's current row without moving it, so the caller must
	 * position it first. An empty or null cursor leaves the fields unchanged.
	 */
	public void readContent(Cursor c){
		setNotChanged();
		if(c!=null && c.getCount()>0) {
			ID_CAL = c.getInt(0);
			ACCOUNT_NAME = c.getString(1);
			CALENDAR_DISPLAY_NAME = c.getString(2);
			OWNER_ACCOUNT = c.getString(3);
			ACCOUNT_TYPE = c.getString(4);
		}
	}

    /**
     * Reads six columns starting at index i: the local ID first, then ID_CAL and the four strings.
     */
    public void readFields(Cursor cursor, int i) {
        ID = cursor.getInt(i++);
        ID_CAL = cursor.getInt(i++);
        ACCOUNT_NAME = cursor.getString(i++);
        CALENDAR_DISPLAY_NAME = cursor.getString(i++);
        OWNER_ACCOUNT = cursor.getString(i++);
        ACCOUNT_TYPE = cursor.getString(i);
    }

    @Override
    public void addObject() {
        AddData.db.addCal(ID_CAL, ACCOUNT_NAME, CALENDAR_DISPLAY_NAME, OWNER_ACCOUNT, ACCOUNT_TYPE);
    }

    @Override
    public void addSubjects() {

    }

    @Override
    public void initFields(Context con) {

	}

    @Override
    public void checkFields() {

    }

    @Override
    public void prepareFields() {

    }

    @Override
    public void updateObject() {

    }

    @Override
    public void updateSubjects() {

    }

    @Override
    public void deleteObject() {

    }

    @Override
    public void deleteSubjects() {

    }

    @Override
    public void getLastId() {

    }

    /**
     * Looks up a stored row by ID_CAL. If none exists, inserts one. Otherwise copies that row's
     * local id into ID and updates it. A null cursor does nothing.
     */
    public void addWithCheck(){
		Cursor cur = AddData.db.getCalForContentId(ID_CAL);
		if(cur!=null) {
			if (cur.getCount() == 0) {
				AddData.db.addCal(ID_CAL, ACCOUNT_NAME, CALENDAR_DISPLAY_NAME, OWNER_ACCOUNT, ACCOUNT_TYPE);
			}
			else {
				cur.moveToFirst();
				ID = cur.getInt(0);
				AddData.db.updateCal(ID, ID_CAL, ACCOUNT_NAME, CALENDAR_DISPLAY_NAME, OWNER_ACCOUNT, ACCOUNT_TYPE);
			}
			cur.close();
		}
	}

    @Override
	public void update(){
		AddData.openDB();
		AddData.db.updateCal(ID, ID_CAL, ACCOUNT_NAME, CALENDAR_DISPLAY_NAME, OWNER_ACCOUNT, ACCOUNT_TYPE);
		AddData.closeDB();
	}
	
	/**
	 * Deletes by local ID, then resets the fields through clear, which leaves ID_CAL set.
	 */
	public void delete(){
		AddData.db.delCal(ID);
		clear();
	}

}
