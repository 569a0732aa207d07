package kb2.soft.carexpenses.obj;

import android.content.Context;

/**
 * Writing an item as a line of the export file, and reading it back from one.
 */
public interface ItemExportInterface {
	StringBuilder getFields(boolean all, String vehicle_name, boolean header);
	boolean parse(Context context, String[] header, String[] values, String separator);
}
