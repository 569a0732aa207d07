package kb2.soft.carexpenses.obj;

import java.util.ArrayList;

/**
 * One calendar day of CalcExp: its date, the mileage reached by then, the stages it falls in
 * (all, last and this year, last and this month) and the expenses counted on it.
 */
public class DataDay {

	public int date = 0;
	public int mileage = 0;
	public boolean stage_al = false;
	public boolean stage_ly = false;
	public boolean stage_ty = false;
	public boolean stage_lm = false;
	public boolean stage_tm = false;
	/** Per category index, the positions in CalcExp.EXPS of the expenses counted on this day. */
	public ArrayList<Integer>[] exp_i;

	@SuppressWarnings("unchecked")
	public void init(int categoryCount) {
		exp_i = new ArrayList[categoryCount];
		for (int c = 0; c < categoryCount; c++) exp_i[c] = new ArrayList<Integer>();
	}

	public void addExp(ItemExp exp) {
		exp_i[exp.STAT_CAT_I].add(exp.STAT_I);
	}
}
