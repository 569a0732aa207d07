package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;

import kb2.soft.carexpenses.common.AddData;

/**
 * Base of the stored items. add, update and delete run the hooks in a fixed order with the
 * database open (AddData.openDB nests), and the read methods fill an item from the current row of
 * a cursor. The hooks are public so that subclasses in other packages can implement them;
 * initFieldFull and readComplexFields are package-private, as the items override them.
 */
public abstract class Item {
	protected static final String nl = "\r\n";
	/**
	 * Whether images are read with their data: ItemImage reads its blob and decodes it only while
	 * this is set, and the items load their image lists accordingly. A read without images clears it
	 * while the item initialises itself and restores it afterwards.
	 */
	public static boolean WITH_IMAGES = true;

	public int OBJ_TYPE = 0;
	/**
	 * When set, addObject converts the entered mileage through the current vehicle's mileage
	 * coefficients. An import, which brings stored mileages, clears it.
	 */
	public boolean NEED_RECALC_MILEAGE = true;
	public boolean ADD_NO_EDIT = false;
	private boolean CHANGED = false;

	public abstract void readFields(Cursor c, int offset);
	public abstract void initFields(Context context);
	public abstract void checkFields();
	public abstract void prepareFields();
	public abstract void addObject();
	public abstract void addSubjects();
	public abstract void updateObject();
	public abstract void updateSubjects();
	public abstract void deleteObject();
	public abstract void deleteSubjects();
	/** Sets ID to the id of the newest row, the one addObject has just written. */
	public abstract void getLastId();

	/** Initialises what needs more queries than initFields, e.g. counts or decoded images. */
	void initFieldFull() {
	}

	void readComplexFields(Context context, Cursor c, int offset) {
	}

	/**
	 * prepareFields runs before checkFields, because ItemPat checks the category id that
	 * prepareFields takes from CAT. getLastId runs before addSubjects, which link their rows to ID.
	 */
	public void add() {
		AddData.openDB();
		prepareFields();
		checkFields();
		addObject();
		getLastId();
		addSubjects();
		AddData.closeDB();
		setNotChanged();
	}

	public void update() {
		AddData.openDB();
		prepareFields();
		checkFields();
		updateObject();
		updateSubjects();
		AddData.closeDB();
		setNotChanged();
	}

	public void delete() {
		AddData.openDB();
		deleteSubjects();
		deleteObject();
		AddData.closeDB();
	}

	/**
	 * Reads the fields from column offset on, then runs initFields when init is set and
	 * initFieldFull when full is set. WITH_IMAGES takes the value images only for those two steps,
	 * so the columns themselves are read as the caller's setting says. The database must be open.
	 */
	public void read(Context context, Cursor c, boolean init, boolean full, boolean images, int offset) {
		readFields(c, offset);
		boolean with_images = WITH_IMAGES;
		WITH_IMAGES = images;
		if (init) initFields(context);
		if (full) initFieldFull();
		WITH_IMAGES = with_images;
		setNotChanged();
	}

	public void read(Cursor c) {
		readFull(c);
	}

	public void readFull(Cursor c) {
		read(null, c, true, true, true, 0);
	}

	public void readFullWithoutImages(Cursor c) {
		read(null, c, true, true, false, 0);
	}

	/** The columns only: no initFields, no initFieldFull. */
	public void readSimple(Cursor c) {
		read(null, c, false, false, WITH_IMAGES, 0);
	}

	/**
	 * Reads an item nested in a joined row, from column offset on. initFieldFull is left out: its
	 * counts would query the rows being read (a part counts its expense links, which hold parts).
	 */
	public void readOffseted(Cursor c, int offset, boolean images) {
		read(null, c, true, false, images, offset);
	}

	public void setChanged() {
		CHANGED = true;
	}

	public void setChangedWithCalc() {
		CHANGED = true;
	}

	public void setNotChanged() {
		CHANGED = false;
	}

	public boolean isChanged() {
		return CHANGED;
	}
}
