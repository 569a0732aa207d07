/*
 * Links one expense to one part, with part and work cost, counts in and out, and an installed
 * flag. Rows come in through readFields, which can also take a mileage column and the joined part
 * columns. addObject, updateObject and deleteObject write through AddData.db without opening it,
 * while updatePartInfo, updateExpInfo, getLastId and FoundExist each open and close the database
 * themselves. parse fills fields from named import values, and getFields writes them out under the
 * same names.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemExpPart extends Item implements Serializable, ItemExportInterface  {

	/**
	 * The ids are long, but readFields and getLastId fill them from int values.
	 */
	public long ID = 0;
	public long ID_EXPENSE = 0;
	public long ID_PART = 0;
	public String COMMENT = "";
	public float COSTPART = 0;
	public float COSTWORK = 0;
	public float COUNT_IN = 1;
	public float COUNT_OUT = 1;
	
	/**
	 * Snapshots of the costs taken by initFields, so later edits can be compared with the loaded
	 * values.
	 */
	public float COST_PART_ORIG = 0;
	public float COST_WORK_ORIG = 0;

	public ItemPart PART;
	public ItemExp EXP;
	public int INSTALLED = 0;
	public int MILEAGE = 0;
	public int IMPORT_ID = 0;
	/**
	 * Set by parse from the imported id_expense and id_part; nothing here copies them into
	 * ID_EXPENSE or ID_PART.
	 */
	int IMPORT_ID_EXPENSE = 0;
	int IMPORT_ID_PART = 0;

	public boolean ADD_NO_EDIT;
	
	@Override
	public void readFields(Cursor c, int offset) {
		// Nine fixed columns come first. With offset 0 and exactly 10 columns, index 9 is read as
		// MILEAGE. With more than 10 columns, mileage is skipped and the part is read starting at
		// index 9.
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
		// PART is always replaced, so it is an empty ItemPart when no part columns are present.
		PART = new ItemPart();
		if (ID_PART > 0 && c.getColumnCount()>10)
			PART.readOffseted(c, column, WITH_IMAGES);
	}

	public void updatePartInfo(){
		AddData.openDB();
		
		// PART is reset before the lookup, so an id of 0 or an unknown id leaves an empty part
		// rather than the previous one.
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

	/**
	 * The first column is parsed with Integer.valueOf, so a non-numeric value throws a
	 * NumberFormatException.
	 */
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

	@Override public void initFields(Context context){
		COST_PART_ORIG = COSTPART;
		COST_WORK_ORIG = COSTWORK;
	}
	@Override public void checkFields(){}
	@Override public void prepareFields(){}
	@Override public void addSubjects(){}
	@Override public void updateSubjects(){}
	@Override public void deleteSubjects(){}
	
	/**
	 * Besides loading EXP, this copies the expense's mileage into MILEAGE, but only when the
	 * expense row is found.
	 */
	public void updateExpInfo(){
		AddData.openDB();
		
		EXP = new ItemExp();
		if (ID_EXPENSE>0){
			Cursor c = AddData.db.getExp(ID_EXPENSE);
			if (c != null){
				if (c.getCount()>0){
					c.moveToFirst();
					EXP.readSimple(c);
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
	 * Finds the first row by lowest _id with the same expense, part, costs and counts. The comment
	 * only has to contain COMMENT, since it is wrapped in % for LIKE. Floats are compared through
	 * String.valueOf text, for example 12.5f as "12.5". On a match, ID is also set; with no match,
	 * 0 is returned.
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
	 * Returns false only when either array is empty. Header names without a matching value, and
	 * unknown names, are skipped. A malformed number throws a NumberFormatException from parseInt
	 * or parseFloat.
	 */
	public boolean parse(Context context, String[] header, String[] values, String separator) {
		boolean ok = true;
		if ((header.length > 0) && (values.length > 0)) {
			for (int i = 0; i< header.length;i++){
				if (i <= values.length-1){
					String value = values[i].trim();
					String name = header[i].trim();
					if (name.equalsIgnoreCase("id_expense"))	{
						IMPORT_ID_EXPENSE = Integer.parseInt(value); 
					}
					else
					if (name.equalsIgnoreCase("id_part")) {
						IMPORT_ID_PART = Integer.parseInt(value); 
					}
					else
					if (name.equalsIgnoreCase("comment")) {
						COMMENT = value;
					}
					else
					if (name.equalsIgnoreCase("costpart")) {
						// The decimal separator is normalised with the given separator before
						// Float.parseFloat.
						value = UtilString.replaceSeparator(value, separator);
						COSTPART = Float.parseFloat(value);
					}
					else
					if (name.equalsIgnoreCase("costwork")) {
						value = UtilString.replaceSeparator(value, separator);
						COSTWORK = Float.parseFloat(value);
					}
					else
					if (name.equalsIgnoreCase("count_in")) {
						value = UtilString.replaceSeparator(value, separator);
						COUNT_IN = Float.parseFloat(value); 
					}
					else
					if (name.equalsIgnoreCase("count_out")) {
						value = UtilString.replaceSeparator(value, separator);
						COUNT_OUT = Float.parseFloat(value); 
					}
					if (name.equalsIgnoreCase("installed")) {
						INSTALLED = Integer.parseInt(value); 
					}
				}
			}
		} else {
			ok = false;
		}
		return ok;
	}

	@Override
	public StringBuilder getFields(boolean all, String vehicle_name, boolean header) {
		StringBuilder s = new StringBuilder();

		// The header line is written only with names, and the vehicle name only when all is false.
		s.append((header ? "### exp-part info"+(all ? "" : " ("+vehicle_name+")")+nl: ""));

		// 1.id_expense;2.id_part;3.comment;4.costpart;5.costwork;6.count_in;7.count_out;8.installed
		s.append(UtilString.getField("id_expense", ID_EXPENSE, header));
		s.append(UtilString.getField("id_part", ID_PART, header));
		s.append(UtilString.getField("comment                                              ", COMMENT, header));
		s.append(UtilString.getField("costpart", COSTPART, header));
		s.append(UtilString.getField("costwork", COSTWORK, header));
		s.append(UtilString.getField("count_in", COUNT_IN, header));
		s.append(UtilString.getField("count_out", COUNT_OUT, header));
		s.append(UtilString.getField("installed", INSTALLED, header));
		
		s.append(nl);
		
		return s;
	}

	
}
