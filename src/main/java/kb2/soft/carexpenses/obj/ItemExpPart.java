package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemExpPart extends Item implements Serializable, ItemExportInterface  {

	public long ID = 0;
	public long ID_EXPENSE = 0;
	public long ID_PART = 0;
	public String COMMENT = "";
	public float COSTPART = 0;
	public float COSTWORK = 0;
	public float COUNT_IN = 1;
	public float COUNT_OUT = 1;
	
	public float COST_PART_ORIG = 0;
	public float COST_WORK_ORIG = 0;

	public ItemPart PART;
	public ItemExp EXP;
	public int INSTALLED = 0;
	public int MILEAGE = 0;
	public int IMPORT_ID = 0;
	int IMPORT_ID_EXPENSE = 0;
	int IMPORT_ID_PART = 0;

	public boolean ADD_NO_EDIT;
	
	@Override
	public void readFields(Cursor c, int offset) {
		int column = offset;
		ID = c.getInt(column++);
		ID_EXPENSE = c.getInt(column++);
		ID_PART = c.getInt(column++);
		COMMENT = c.getString(column++);
		COSTPART = c.getFloat(column++);
		COSTWORK = c.getFloat(column++);
		COUNT_IN = c.getFloat(column++);
		COUNT_OUT = c.getFloat(column++);
		INSTALLED = c.getInt(column++);
		if (c.getColumnCount()==column+1)
			MILEAGE = c.getInt(column++);
		PART = new ItemPart();
		// PART is always replaced. Part columns start right after INSTALLED and are read only when
		// the cursor has more than 10 columns.
		if (ID_PART > 0 && c.getColumnCount()>10)
			PART.readOffseted(c, column, WITH_IMAGES);
	}

	/**
	 * Opens and closes the database itself. PART stays an empty ItemPart when ID_PART is 0 or no
	 * row is found.
	 */
	public void updatePartInfo(){
		AddData.openDB();
		
		PART = new ItemPart();
		if (ID_PART>0){
			Cursor c = AddData.db.getPart(ID_PART);
			if (c != null){
				if (c.getCount()>0){
					c.moveToFirst();
					PART.readFull(c);
				}
				c.close();
			}
		}
		
		AddData.closeDB();
	}

	
	
	@Override
	public void addObject() {
		AddData.db.addExpPart(
				ID_EXPENSE, 
				ID_PART,
				COMMENT,
				COSTPART,
				COSTWORK,
				COUNT_IN,
				COUNT_OUT,
				INSTALLED);
	}

	@Override
	public void updateObject() {
		AddData.db.updateExpPart(
				ID,
				ID_EXPENSE, 
				ID_PART,
				COMMENT,
				COSTPART,
				COSTWORK,
				COUNT_IN,
				COUNT_OUT,
				INSTALLED);
	}

	@Override public void getLastId(){
		AddData.openDB();

		Cursor c = AddData.db.getExpPartLastId();
		if (c != null){
			c.moveToFirst();
			ID = Integer.valueOf(c.getString(0));
			c.close();
		}

		AddData.closeDB();
	}

	/**
	 * Keeps the costs as loaded, so they stay available after COSTPART and COSTWORK are edited.
	 */
	@Override public void initFields(Context context){
		COST_PART_ORIG = COSTPART;
		COST_WORK_ORIG = COSTWORK;
	}
	@Override public void checkFields(){}
	@Override public void prepareFields(){}
	@Override public void addSubjects(){}
	@Override public void updateSubjects(){}
	@Override public void deleteSubjects(){}
	
	public void updateExpInfo(){
		AddData.openDB();
		
		EXP = new ItemExp();
		if (ID_EXPENSE>0){
			Cursor c = AddData.db.getExp(ID_EXPENSE);
			if (c != null){
				if (c.getCount()>0){
					c.moveToFirst();
					EXP.readSimple(c);
					// MILEAGE is copied only when the expense row exists; otherwise it keeps its
					// previous value.
					MILEAGE = EXP.MILEAGE;
				}
				c.close();
			}
		}
		
		AddData.closeDB();
	}

	@Override
	public void deleteObject() {
		AddData.db.delExpPart(ID);
	}

	/**
	 * Matches COMMENT as a substring through LIKE, so % or _ inside it act as wildcards. Floats
	 * are compared through String.valueOf, so 1f is sent as "1.0". On a match, ID is set to the
	 * lowest _id; otherwise it returns 0 and ID is untouched.
	 */
	public long FoundExist(){
		long id_found = 0;
		String OrderBy = "_id";

		String query = 
				"comment LIKE ? AND "+
				"id_expense=? AND "+
				"id_part=? AND "+
				"costpart=? AND "+
				"costwork=? AND "+
				"count_in=? AND "+
				"count_out=? ";

		String[] params = {
				"%"+COMMENT+"%",
				String.valueOf(ID_EXPENSE),
				String.valueOf(ID_PART),
				String.valueOf(COSTPART),
				String.valueOf(COSTWORK),
				String.valueOf(COUNT_IN),
				String.valueOf(COUNT_OUT)};

		AddData.openDB();

		Cursor c = AddData.db.getExpPartFilteredSorted(OrderBy, query, params);
		if (c != null){
			c.moveToFirst();
			if (c.getCount()>0) {
				ItemExpPart EXPPART_OTHER = new ItemExpPart();
				EXPPART_OTHER.readSimple(c);
				id_found = EXPPART_OTHER.ID;
				ID = EXPPART_OTHER.ID;
			}
			c.close();
		}

		AddData.closeDB();
		return id_found;
	}

	/**
	 * Pairs names with values by index and ignores extra names. Names are trimmed and matched
	 * case-insensitively, and unknown names are skipped. Returns false only when either array is
	 * empty. A malformed number throws NumberFormatException.
	 */
	public boolean parse(Context m, String[] ItemName, String[] DataStr, String delimiter) {
		boolean ok = true;
		if ((ItemName.length > 0) && (DataStr.length > 0)) {
			for (int i = 0; i< ItemName.length;i++){
				if (i <= DataStr.length-1){
					String Field = DataStr[i].trim();
					String Item = ItemName[i].trim();
					if (Item.equalsIgnoreCase("id_expense"))	{
						// Imported ids go to IMPORT_ fields, not ID_EXPENSE or ID_PART.
						IMPORT_ID_EXPENSE = Integer.parseInt((Field)); 
					}
					else
					if (Item.equalsIgnoreCase("id_part")) {
						IMPORT_ID_PART = Integer.parseInt((Field)); 
					}
					else
					if (Item.equalsIgnoreCase("comment")) {
						COMMENT = Field;
					}
					else
					if (Item.equalsIgnoreCase("costpart")) {
						// The separator is normalised with the given delimiter before
						// Float.parseFloat.
						Field = UtilString.replaceSeparator(Field, delimiter);
						COSTPART = Float.parseFloat(Field);
					}
					else
					if (Item.equalsIgnoreCase("costwork")) {
						Field = UtilString.replaceSeparator(Field, delimiter);
						COSTWORK = Float.parseFloat(Field);
					}
					else
					if (Item.equalsIgnoreCase("count_in")) {
						Field = UtilString.replaceSeparator(Field, delimiter);
						COUNT_IN = Float.parseFloat(Field); 
					}
					else
					if (Item.equalsIgnoreCase("count_out")) {
						Field = UtilString.replaceSeparator(Field, delimiter);
						COUNT_OUT = Float.parseFloat(Field); 
					}
					// Stands outside the else chain. Only one name can match anyway, so the result
					// is the same.
					if (Item.equalsIgnoreCase("installed")) {
						INSTALLED = Integer.parseInt(Field); 
					}
				}
			}
		} else {
			ok = false;
		}
		return ok;
	}

	@Override
	public StringBuilder getFields(boolean ALL, String MODEL_NAME, boolean with_name) {
		StringBuilder s = new StringBuilder();
		String r = "\r\n";

		// The header line is written only with names, and the model name only when ALL is false.
		s.append((with_name ? "### exp-part info"+(ALL ? "" : " ("+MODEL_NAME+")")+r: ""));

		// 1.id_expense;2.id_part;3.comment;4.costpart;5.costwork;6.count_in;7.count_out;8.installed
		s.append(UtilString.getField("id_expense", ID_EXPENSE, with_name));
		s.append(UtilString.getField("id_part", ID_PART, with_name));
		s.append(UtilString.getField("comment                                              ", COMMENT, with_name));
		s.append(UtilString.getField("costpart", COSTPART, with_name));
		s.append(UtilString.getField("costwork", COSTWORK, with_name));
		s.append(UtilString.getField("count_in", COUNT_IN, with_name));
		s.append(UtilString.getField("count_out", COUNT_OUT, with_name));
		s.append(UtilString.getField("installed", INSTALLED, with_name));
		
		s.append(r);
		
		return s;
	}

	
}
