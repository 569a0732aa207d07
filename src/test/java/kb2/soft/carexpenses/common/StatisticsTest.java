package kb2.soft.carexpenses.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import kb2.soft.carexpenses.obj.DataStatExp;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.ItemExpPat;
import kb2.soft.carexpenses.obj.ItemFuelType;
import kb2.soft.carexpenses.obj.ItemImage;
import kb2.soft.carexpenses.obj.ItemPat;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.obj.ItemVeh;
import kb2.soft.carexpenses.obj.fueltype.FactoryFuelType;
import kb2.soft.carexpenses.obj.menu.Place;
import kb2.soft.carexpenses.obj.sett.FactorySett;
import kb2.soft.carexpenses.obj.sett.ItemSettFilter;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilFuel;

/**
 * The statistics AddData.recalc computes for the current vehicle, on records stored in a real
 * database, and the unit conversions they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void open() {
		AddData.db = null;
		AddData.getDataBase(context);
		AddData.openDB();
		AppSett.CONSUMPTION_UNIT = AppSett.VOLUME_UNIT = AppSett.MILEAGE_UNIT = 0;
		ItemVeh veh = new ItemVeh();
		veh.NAME = "Test";
		veh.add();
		AddData.CURRENT_VEH = veh;
	}

	@After
	public void close() {
		AddData.closeDB();
	}

	private static ItemRefill refill(int date, int mileage, int mark, float volume, float price, int tank) {
		ItemRefill refill = new ItemRefill();
		refill.ID_VEHICLE = AddData.CURRENT_VEH.ID;
		refill.DATE = date;
		refill.MILEAGE = mileage;
		refill.MARK = mark;
		refill.VOLUME = volume;
		refill.VOLUMECOST = price;
		refill.COST = volume * price;
		refill.ID_FUELTYPE = 1;
		refill.CURRENT_TANK = tank;
		refill.add();
		return refill;
	}

	private static ItemPat pattern(int category) {
		ItemPat pat = new ItemPat();
		pat.NAME = "Pattern " + category;
		pat.ID_CATEGORY = category;
		pat.updateCatInfo();
		pat.add();
		return pat;
	}

	private static ItemExp expense(int date, int mileage, ItemPat pat, float part, float work) {
		ItemExp exp = new ItemExp();
		exp.DATE_CALENDAR = UtilCalendar.getDate(date);
		exp.MILEAGE = mileage;
		ItemExpPat link = new ItemExpPat();
		link.ID_PATTERN = pat.ID;
		link.PAT = pat;
		link.COSTPART = part;
		link.COSTWORK = work;
		exp.EXPPAT_LIST.add(link);
		exp.add();
		return exp;
	}

	private static ItemRefill stored(ItemRefill refill) {
		Cursor c = AddData.db.getFuel(refill.ID);
		c.moveToFirst();
		ItemRefill read = new ItemRefill();
		read.read(c);
		c.close();
		return read;
	}

	/**
	 * Tank of 50 L. A full tank (mark 10) at 10 000 km, 20 L partial (mark 4) at 10 300, full again
	 * at 10 800, 20 days later. Burnt between the full tanks: 50 + 20 + 35 - 50 = 55 L over 800 km,
	 * 6.875 L/100 km; fuel 40 + 20 + 35 = 95 L costing 60 + 32 + 52.5 = 144.5; average price
	 * 144.5 / 95. Trip cost per 100 km over the segment: 100 * (32 + 52.5) / 800 = 10.5625; the
	 * average one: 100 * price_sr * 55 / 800. Distances 300 and 500, 400 on average over two
	 * intervals; 2.75 L and 40 km a day. With 50 L in the tank at 6.875 the range reaches
	 * 10 800 + 727 km.
	 */
	@Test
	public void fullAndPartialRefillsGiveConsumptionCostAndMileage() {
		refill(20240101, 10000, 10, 40, 1.5f, 0);
		ItemRefill partial = refill(20240111, 10300, 4, 20, 1.6f, 0);
		ItemRefill full = refill(20240121, 10800, 10, 35, 1.5f, 0);
		AddData.recalc(context);

		StatFuel stat = AddData.calcFuel[CalcFuel.TANK_FIRST].stat;
		assertTrue(stat.valid);
		assertEquals(3, stat.count_refill);
		assertEquals(2, stat.count_full);
		assertEquals(6.875f, stat.consumption_sr, 1e-4);
		assertEquals(6.875f, stat.consumption_last, 1e-4);
		assertEquals(95f, stat.volume_sym, 1e-4);
		assertEquals(144.5f, stat.cost_sym, 1e-4);
		assertEquals(144.5f / 95, stat.price_sr, 1e-4);
		assertEquals(10.5625f, stat.trip_cost_last, 1e-4);
		assertEquals(100 * (144.5f / 95) * 55 / 800, stat.trip_cost_sr, 1e-3);
		assertEquals(800, stat.mileage_sym);
		assertEquals(400, stat.mileage_sr);
		assertEquals(500, stat.mileage_max);
		assertEquals(300, stat.mileage_min);
		assertEquals(2.75f, stat.volume_day_sr, 1e-4);
		assertEquals(40f, stat.mileage_day_sr, 1e-4);
		assertEquals(10800 + 727, stat.mileage_prediction);
		// A single tank: the combined figures are the first tank's.
		assertEquals(6.875f, AddData.calcFuel[CalcFuel.TANK_BOTH].stat.consumption_sr, 1e-4);
		assertEquals(144.5f, AddData.calcFuel[CalcFuel.TANK_BOTH].stat.cost_sym, 1e-4);
		// Stored per record: the partial refill takes the consumption of its segment.
		assertEquals(6.875f, stored(partial).CONSUMPTION[0], 1e-4);
		assertEquals(10.5625f, stored(full).TRIP_COST[0], 1e-4);
		ItemFuelType fuelType = FactoryFuelType.get(context, 1);
		assertEquals(1.5f, fuelType.LAST_PRICE, 0);
		assertEquals(1.5f, AddData.LAST_VOLUMECOST, 0);
		assertEquals(10, AddData.LAST_MARK);
		assertTrue(AddData.LAST_FULL_TANK);
	}

	/**
	 * The second tank (50 L): full at 10 100 and at 10 900 with 28 L, so 28 L over 800 km, 3.5
	 * L/100 km. Both tanks: 95 + 58 L, 144.5 + 46.4, and 55 + 28 L over 10 000 to 10 900 km.
	 */
	@Test
	public void secondTankIsCountedApart() {
		AddData.CURRENT_VEH.TANK_COUNT = 1;
		refill(20240101, 10000, 10, 40, 1.5f, 0);
		refill(20240105, 10100, 10, 30, 0.8f, 1);
		refill(20240111, 10300, 4, 20, 1.6f, 0);
		refill(20240121, 10800, 10, 35, 1.5f, 0);
		refill(20240125, 10900, 10, 28, 0.8f, 1);
		AddData.recalc(context);

		assertEquals(6.875f, AddData.calcFuel[CalcFuel.TANK_FIRST].stat.consumption_sr, 1e-4);
		assertEquals(95f, AddData.calcFuel[CalcFuel.TANK_FIRST].stat.volume_sym, 1e-4);
		StatFuel second = AddData.calcFuel[CalcFuel.TANK_SECOND].stat;
		assertEquals(3.5f, second.consumption_sr, 1e-4);
		assertEquals(58f, second.volume_sym, 1e-4);
		assertEquals(46.4f, second.cost_sym, 1e-4);
		StatFuel both = AddData.calcFuel[CalcFuel.TANK_BOTH].stat;
		assertEquals(5, both.count_refill);
		assertEquals(153f, both.volume_sym, 1e-4);
		assertEquals(190.9f, both.cost_sym, 1e-3);
		assertEquals(83f * 100 / 900, both.consumption_sr, 1e-4);
	}

	/**
	 * Category 1 (index 0): 150 (100 parts, 50 work) on 10 March at 5 000 km and 40 (work) on 20
	 * May at 7 000. Category 2: 80 (parts) on 15 April at 6 000. A refill of 30 L for 45 on 5 April
	 * at 5 500 counts in the fuel category 7. All: 315, of which expenses 270 (parts 180, work 90)
	 * and fuel 45; categories 190, 80, 45, so 100, 42 and 24 percent; 5 000 to 7 000 km; 315 / 4
	 * a record, twelve times that a year. April
	 * and May: 80 + 40 + 45 = 165. Mileage on 1 April, 22 of the 26 days from 10 March (5 000) to
	 * 5 April (5 500): 5 000 + 500 * 22 / 26 = 5 423, so the period covers 7 000 - 5 423 km. The
	 * report filtered to category 1 keeps 40.
	 */
	@Test
	public void expensesGiveStageAndCategoryTotals() {
		ItemPat first = pattern(1);
		ItemPat second = pattern(2);
		expense(20240310, 5000, first, 100, 50);
		refill(20240405, 5500, 10, 30, 1.5f, 0);
		expense(20240415, 6000, second, 80, 0);
		expense(20240520, 7000, first, 0, 40);
		AddData.recalc(context);
		CalcExp calc = AddData.calcExp;

		DataStatExp all = calc.getStageData(context, 0, 0, 0, false, true);
		assertEquals(315f, all.cost_all_sum, 1e-3);
		assertEquals(270f, all.cost_exp_sum, 1e-3);
		assertEquals(180f, all.cost_part_sum, 1e-3);
		assertEquals(90f, all.cost_work_sum, 1e-3);
		assertEquals(45f, all.cost_fuel_sum, 1e-3);
		assertEquals(30f, all.stage_volume, 1e-3);
		assertEquals(4, all.stage_count);
		assertEquals(3, all.stage_exp_count);
		assertEquals(190f, all.category_cost_sum[0], 1e-3);
		assertEquals(80f, all.category_cost_sum[1], 1e-3);
		assertEquals(45f, all.category_cost_sum[6], 1e-3);
		assertEquals(Arrays.asList(100, 42, 0, 0, 0, 0, 24), toList(all.category_percentage));
		assertEquals(3, all.all_id_expenses_list.size());
		assertEquals(1, all.all_id_refills_list.size());
		assertEquals(2000, all.stage_mileage);
		assertEquals(315f / 4 * 12, all.cost_all_avy, 1e-3);

		DataStatExp period = calc.getStageData(context, 6, 20240401, 20240531, false, true);
		assertEquals(165f, period.cost_all_sum, 1e-3);
		assertEquals(40f, period.category_cost_sum[0], 1e-3);
		assertEquals(80f, period.category_cost_sum[1], 1e-3);
		assertEquals(3, period.stage_count);
		assertEquals(5423, period.stage_mileage_start);
		assertEquals(7000 - 5423, period.stage_mileage);

		assertEquals(165f, calc.getReportData(context, 20240401, 20240531).cost_all_sum, 1e-3);
		ItemSettFilter filter = FactorySett.getSettFilterForPlace(context, Place.F_SUB_EXPENSES_AT_REPORT, AddData.CURRENT_VEH.ID);
		filter.setCategoriesFilter(new ArrayList<>(Arrays.asList(1)));
		filter.update();
		DataStatExp report = calc.getReportData(context, 20240401, 20240531);
		assertEquals(40f, report.cost_all_sum, 1e-3);
		assertEquals(0f, report.category_cost_sum[1], 0);
	}

	/**
	 * With predictions on, an expense without mileage on 16 March, between 1 000 km on 1 March
	 * and 1 300 on 31 March, is saved with 1 000 + 300 * 15 / 30 = 1 150, and keeps its image.
	 */
	@Test
	public void mileageOfAnExpenseWithoutOneIsPredicted() {
		ItemPat pat = pattern(1);
		expense(20240301, 1000, pat, 10, 0);
		ItemExp exp = new ItemExp();
		exp.DATE_CALENDAR = UtilCalendar.getDate(20240316);
		ItemExpPat link = new ItemExpPat();
		link.ID_PATTERN = pat.ID;
		link.PAT = pat;
		exp.EXPPAT_LIST.add(link);
		ItemImage image = new ItemImage();
		image.BMP = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		exp.IMAGES.add(image);
		exp.add();
		expense(20240331, 1300, pat, 10, 0);
		AppSett.exp_to_predicate_mileage = true;
		AddData.recalc(context);
		AppSett.exp_to_predicate_mileage = false;

		Cursor c = AddData.db.getExp(exp.ID);
		c.moveToFirst();
		ItemExp stored = new ItemExp();
		stored.readSimple(c);
		c.close();
		assertEquals(1150, stored.PREDICATED_MILEAGE);
		c = AddData.db.getImageForObject("_id", new String[]{String.valueOf(exp.ID), String.valueOf(exp.OBJ_TYPE)});
		assertTrue(c.moveToFirst());
		assertTrue(c.getBlob(4).length > 0);
		c.close();
	}

	private static ArrayList<Integer> toList(int[] values) {
		ArrayList<Integer> list = new ArrayList<>();
		for (int v : values) list.add(v);
		return list;
	}

	@Test
	public void vehicleWithoutRecordsComputes() {
		AddData.recalc(context);
		assertFalse(AddData.calcFuel[CalcFuel.TANK_BOTH].stat.valid);
		assertEquals(3, AddData.calcFuel[CalcFuel.TANK_BOTH].stat.code_valid);
		assertEquals(0f, AddData.calcFuel[CalcFuel.TANK_FIRST].stat.volume_sym, 0);
		assertTrue(AddData.calcExp.EXPS.isEmpty());
		assertEquals(0f, AddData.calcExp.getStageData(context, 0, 0, 0, false, true).cost_all_sum, 0);
		assertEquals(0f, AddData.calcExp.getReportData(context, 20240101, 20241231).cost_all_sum, 0);
	}

	/**
	 * Each unit set converts both ways. By hand: 10 US gallons (37.85 L) over 300 miles (482.7
	 * km) are 7.8413 L/100 km; 8 L over 100 km are 235 / 8 = 29.375 US mpg, and with 33.7 kWh a
	 * gallon 3370 / (8.98 * 1.609) / 8 = 29.15 MPGE. 10 m3 over 100 miles are 1000 / 160.9 = 6.215
	 * m3/100 km, whichever way they are converted.
	 */
	@Test
	public void unitsConvertBothWays() {
		AppSett.VOLUME_UNIT = 1;
		AppSett.MILEAGE_UNIT = 1;
		assertEquals(37.85f * 100 / 482.7f, UtilFuel.calcConsumption(10, 300), 1e-4);
		AppSett.VOLUME_UNIT = AppSett.MILEAGE_UNIT = 0;
		AppSett.CONSUMPTION_UNIT = 2;
		assertEquals(29.375f, UtilFuel.calcConsumption(8, 100), 1e-4);
		AppSett.CONSUMPTION_UNIT = 9;
		assertEquals(29.15f, UtilFuel.calcConsumption(8, 100), 1e-2);
		AppSett.VOLUME_UNIT = 5;
		AppSett.MILEAGE_UNIT = 1;
		AppSett.CONSUMPTION_UNIT = 12;
		assertEquals(1000 / 160.9f, UtilFuel.calcConsumption(10, 100), 1e-3);
		for (int volume = 0; volume <= 5; volume++)
			for (int mileage = 0; mileage <= 1; mileage++)
				for (int consumption = 0; consumption <= 19; consumption++) {
					AppSett.VOLUME_UNIT = volume;
					AppSett.MILEAGE_UNIT = mileage;
					AppSett.CONSUMPTION_UNIT = consumption;
					float c = UtilFuel.calcConsumption(40, 500);
					String units = volume + "/" + mileage + "/" + consumption;
					assertTrue(units, c > 0);
					assertEquals(units, 40f, UtilFuel.calcVolume(500, c), 1e-3);
					assertEquals(units, 500f, UtilFuel.calcMileage(40, c), 1e-2);
				}
	}
}
