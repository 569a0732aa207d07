/*
 * Keeps the app's navigation menu in the SQLite table menu_table and serves it as a list held in
 * memory. Reads go through getMenus, which loads rows sorted by position the first time it is
 * called. requeryMenuList seeds a default tree when the table is empty and then runs
 * checkItemsVisibility, which can rewrite rows and insert the default set again. Child items point
 * to their header through idParent, and getMenusForCategory uses that link to build one level of
 * the menu. Write methods change the database only; the cached list stays as it is until
 * requeryMenuList runs again.
 */
package kb2.soft.carexpenses.obj.menu

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import kb2.soft.carexpenses.R
import kb2.soft.carexpenses.common.AddData
import kb2.soft.carexpenses.common.AppSett
import kb2.soft.carexpenses.obj.FactoryObj

/**
 * A singleton, so every caller in the process shares the cached menuList.
 */
object FactoryMenu:FactoryObj() {
    /**
     * An empty list means the menu has not been loaded yet; getMenus checks this before it reads
     * the database.
     */
    private var menuList:List<ItemMenu> = ArrayList()
    /**
     * Gets the highest _id in menu_table, or 0 when the table has no rows. createDefault calls
     * this right after inserting a header, so the children it adds next can point to that header's
     * id.
     */
    fun getLastId(context: Context):Int{
        val  all = getMenuLastId(context)
        var res = 0
        if (all.count > 0) {
            all.moveToFirst()
            // The id column is read as a string and parsed, so a non-numeric value would throw
            // here.
            res = all.getString(0).toInt()
        }
        all.close()
        return res
    }

    /**
     * Maps each ItemMenu field to its column, with place stored by its value in the action column.
     * The row id returned by insert is ignored, which is why callers use getLastId instead.
     */
    private fun addMenu(db:SQLiteDatabase, item: ItemMenu){
        val cv = ContentValues()
        cv.put("id_parent", item.idParent)
        cv.put("type", item.type)
        cv.put("enabled", item.isEnabled)
        cv.put("need_check", item.needCheck)
        cv.put("lock", item.isLocked)
        cv.put("base", item.isBase)
        cv.put("visible", item.isVisible)
        cv.put("position", item.position)
        cv.put("notify_count", item.notifyCount)
        cv.put("title", item.title)
        cv.put("subtitle", item.subTitle)
        cv.put("avatar", item.avatarRes)
        cv.put("action", item.place.value)
        db.insert("menu_table", null, cv)
    }

    fun addMenu(context: Context, item: ItemMenu){
        addMenu(AddData.getDataBase(context), item)
    }

    /**
     * Uses the same column mapping as the private addMenu, so a new field must be added to both.
     * Only the row whose _id equals item.id is changed.
     */
    fun updateMenu(context: Context, item: ItemMenu){
        val cv = ContentValues()
        cv.put("id_parent", item.idParent)
        cv.put("type", item.type)
        cv.put("enabled", item.isEnabled)
        cv.put("need_check", item.needCheck)
        cv.put("lock", item.isLocked)
        cv.put("base", item.isBase)
        cv.put("visible", item.isVisible)
        cv.put("position", item.position)
        cv.put("notify_count", item.notifyCount)
        cv.put("title", item.title)
        cv.put("subtitle", item.subTitle)
        cv.put("avatar", item.avatarRes)
        cv.put("action", item.place.value)
        AddData.getDataBase(context).update("menu_table", cv, "_id = " + item.id, null)
    }

    fun deleteMenu(context: Context, item: ItemMenu){
        AddData.getDataBase(context).delete("menu_table", "_id = " + item.id, null)
    }

    /**
     * Besides deleting every row, this removes menu_table's entry from sqlite_sequence, the table
     * SQLite uses for AUTOINCREMENT counters. New ids then do not continue from the old maximum.
     */
    fun deleteMenuAll(context: Context){
        AddData.getDataBase(context).delete("menu_table", null, null)
        AddData.getDataBase(context).delete("sqlite_sequence", "name = 'menu_table'", null)
    }

    private fun getMenuLastId(context: Context): Cursor {
       // The limit clause rides inside the orderBy argument, so the cursor holds at most one row,
       // the newest _id.
       return AddData.getDataBase(context).query("menu_table", arrayOf("_id")
               ,null ,null ,null ,null ,"_id DESC limit 1")
    }

    /**
     * Builds the default tree. Each group inserts a Place.NONE header and reads its id with
     * getLastId before adding children, so this order must be kept. Only the home item is marked
     * base and locked. The pro item is added with no setIdParent_2 call.
     */
    private fun createDefault(context: Context){
        var im: ItemMenu = ItemMenu.build(context, context.resources.getString(R.string.mm_header_start), 1, Place.T_MENU_HOME_EXP, 0, "ic_menu_dashboard")
        im.isLocked = true
        im.isBase = true
        addMenu(context, im)

        //SAVE DATA
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.mm_header_data), 3, Place.NONE, 0, "ic_menu_data"))
        // Has to run after the header insert and before the children; reading it earlier would
        // attach the children to the previous row.
        val lastId = getLastId(context)
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.vehicles), 1, Place.F_MENU_VEHICLES, 0, "ic_menu_vehicles").setIdParent_2(lastId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.fuel_types), 1, Place.F_MENU_FUEL_TYPES, 0, "ic_menu_fuel_types").setIdParent_2(lastId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.money_types), 1, Place.F_MENU_MONEY_TYPES, 0, "ic_menu_money_types").setIdParent_2(lastId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.categories), 1, Place.F_MENU_CATEGORIES, 0, "ic_menu_categories").setIdParent_2(lastId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.patterns), 1, Place.F_MENU_PATTERNS, 0, "ic_menu_patterns").setIdParent_2(lastId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.parts), 1, Place.T_MENU_PARTS, 0, "ic_menu_parts").setIdParent_2(lastId))

        //REGISTER DATA
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.records), 3, Place.NONE, 0, "ic_menu_records"))
        val lastId_1 = getLastId(context)
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.expenses), 1, Place.F_MENU_EXPENSES_NONPROFIT, 0, "ic_menu_non_profit").setIdParent_2(lastId_1))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.profits), 1, Place.F_MENU_EXPENSES_PROFIT, 0, "ic_menu_profit").setIdParent_2(lastId_1))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.refills), 1, Place.F_MENU_REFILLS, 0, "ic_menu_refills").setIdParent_2(lastId_1))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.notes), 1, Place.F_MENU_NOTES, 0, "ic_menu_notes").setIdParent_2(lastId_1))

        //ANALYZE DATA
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.statistic), 3, Place.NONE, 0, "ic_menu_stat"))
        val lastId_2 = getLastId(context)
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.events), 1, Place.F_MENU_EVENTS, 0, "ic_menu_events").setIdParent_2(lastId_2))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.statistic) + " - " + context.resources.getString(R.string.expenses), 1, Place.T_MENU_STAT_EXP, 0, "ic_menu_stat_expenses").setIdParent_2(lastId_2))
        // Here the parent is assigned directly and the item is also forced visible, unlike its
        // siblings.
        im = ItemMenu.build(context, context.resources.getString(R.string.statistic) + " - " + context.resources.getString(R.string.refills), 1, Place.T_MENU_STAT_FUEL, 0, "ic_menu_stat_refills")
        im.idParent = lastId_2
        im.isVisible = true
        addMenu(context, im)
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.charts) + " - " + context.resources.getString(R.string.expenses), 1, Place.T_MENU_CHART_EXP, 0, "ic_menu_chart_expenses").setIdParent_2(lastId_2))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.charts) + " - " + context.resources.getString(R.string.refills), 1, Place.T_MENU_CHART_FUEL, 0, "ic_menu_chart_refills").setIdParent_2(lastId_2))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.mm_header_reports) + " - " + context.resources.getString(R.string.expenses), 1, Place.F_MENU_REPORT_EXP, 0, "ic_menu_report_expenses").setIdParent_2(lastId_2))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.mm_header_reports) + " - " + context.resources.getString(R.string.refills), 1, Place.F_MENU_REPORT_FUEL, 0, "ic_menu_report_refills").setIdParent_2(lastId_2))

        //TOOLS
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.mm_header_tools), 3, Place.NONE, 0, "ic_menu_tools"))
        val lastId_3 = getLastId(context)
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.calculator) + " - " + context.resources.getString(R.string.consumption), 1, Place.F_MENU_CALCULATOR_FUEL, 0, "ic_menu_calculator").setIdParent_2(lastId_3))

        //PRO VERSION
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.pro_text_10), 2, Place.A_MENU_PRO, 0, "ic_menu_discount"))

        //SETTINGS
        im = ItemMenu.build(context, context.resources.getString(R.string.settings_and_control), 3, Place.NONE, 0, "ic_menu_settings")
        im.isLocked = true
        addMenu(context, im)
        val setId = getLastId(context)
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.settings_app), 2, Place.A_MENU_SETTINGS, 0, "ic_menu_settings").setIdParent_2(setId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.settings_menu), 2, Place.A_MENU_TUNE, 0, "ic_menu_tune").setIdParent_2(setId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.backup), 2, Place.A_MENU_BACKUP, 0, "ic_menu_backup").setIdParent_2(setId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.reminders_settings_title), 2, Place.A_MENU_NOTIFIES, 0, "ic_menu_alarm").setIdParent_2(setId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.sett_cloud_title_dbx), 2, Place.A_MENU_CLOUD_DBX, 0, "ic_menu_dropbox").setIdParent_2(setId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.sett_cloud_title_gdr), 2, Place.A_MENU_CLOUD_GDR, 0, "ic_menu_google_drive").setIdParent_2(setId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.help), 2, Place.A_MENU_SITE_FAQ, 0, "ic_menu_help").setIdParent_2(setId))
        addMenu(context, ItemMenu.build(context, context.resources.getString(R.string.feedback), 2, Place.D_MENU_FEEDBACK, 0, "ic_menu_mail").setIdParent_2(setId))

    }

    /**
     * Hits the database only when the cache is empty, so after the first load an empty table is
     * seen only through requeryMenuList.
     */
    fun getMenus(context: Context):List<ItemMenu>{
        if (menuList.isEmpty()) requeryMenuList(context)
        return menuList
    }
    /**
     * Seeds the defaults when the table is empty, then reloads. Rows that checkItemsVisibility
     * inserts or updates afterwards are not reflected in menuList until the next call.
     */
    fun requeryMenuList(context: Context){
        if (getSorted(context).isEmpty())createDefault(context)
        menuList = getSorted(context)
        checkItemsVisibility(context, menuList)
    }

    /**
     * Turns every row, ordered by position, into an ItemMenu. An empty cursor gives an empty list,
     * and the cursor is closed on both paths.
     */
    private fun getSorted(context: Context): MutableList<ItemMenu> {
        val mList = mutableListOf<ItemMenu>()
        val allCursor = getMenuSorted(context, "position")
        if (allCursor.count > 0) {
            allCursor.moveToFirst()
            for (i in 0 until allCursor.count) {
                mList.add(ItemMenu.build(context, allCursor))
                allCursor.moveToNext()
            }
        }
        allCursor.close()
        return mList
    }

    /**
     * Returns null when no item has that place; if several match, the one with the lowest position
     * wins.
     */
    fun getItemMenuForAction(context:Context, mPlace: Place):ItemMenu?{
        return getMenus(context).firstOrNull { x -> x.place == mPlace }
    }

    /**
     * Category 0 is treated as the top level and gets no back entry. For any other category, a
     * back item with Place.NONE is built in memory and never stored. For example, passing the data
     * header's id with all false gives the back item plus that header's visible, enabled children.
     */
    fun getMenusForCategory(context: Context, category: Int, all: Boolean):List<ItemMenu>{
        val mList = mutableListOf<ItemMenu>()
        if (category != 0) mList.add(ItemMenu.build(context, context.resources.getString(R.string.back), 4, Place.NONE, 0, "ic_menu_back"))
        // With all set, every cached item is returned whatever its parent, visibility or enabled
        // state.
        if (all) {
            mList.addAll(getMenus(context))
        } else {
            getMenus(context)
                    .filter { x -> x.isVisible && x.idParent == category && x.isEnabled }
                    .forEach { mList.add(it) }
        }
        return mList
    }

    /**
     * Repairs visibility flags and the base item on the freshly loaded list.
     */
    private fun checkItemsVisibility(context: Context, menuList: List<ItemMenu>) {
        if (AppSett.specialLanguageEnabled) {
            if (AppSett.specialUserEnabled) {
                if (AppSett.specialServerEnabled) {

                }
            }
        }

        var anyBase = false
        var anyVisible = false
        // anyBase and anyVisible are taken from the flags as loaded, before this pass turns items
        // off.
        menuList
                .forEach {
                    // Runs only until the flag is set at the end, making every item visible once
                    // and saving each one through update().
                    if (!AppSett.correctMenuVisibility) {
                        it.isVisible = true
                        it.update()
                    }
                    if (it.isBase) anyBase = true
                    if (it.isVisible) anyVisible = true

                    // These changes and the next two steps are made only on the objects in memory;
                    // nothing here calls update(), so they are not written back.
                    when(it.place){
                        Place.A_MENU_SPEC_AVTOBOLT,
                        Place.A_MENU_SPEC_INTOUCH,
                        Place.A_MENU_SPEC_REMONTISTA -> {
                            it.isEnabled = false
                            it.isVisible = false
                        }
                            else->{}
                    }
                    if (it.place == Place.A_MENU_PRO) it.isEnabled = true
                    // A disabled item is always hidden, while the pro item was enabled just above,
                    // so it keeps its stored visibility.
                    it.isVisible = it.isVisible && it.isEnabled
                }

        // When no item is base, the home item is promoted and saved. If that item is also missing,
        // the whole default set is inserted again alongside the existing rows.
        if (!anyBase){
            val homeItem = menuList.firstOrNull { x -> x.place == Place.T_MENU_HOME_EXP }
            if (homeItem == null) createDefault(context)
            else {
                homeItem.isBase = true
                homeItem.needCheck = 3
                homeItem.update()
            }
        }

        // A menu with nothing visible gets the default set added too, not a reset of the existing
        // rows.
        if (!anyVisible) {
            createDefault(context)
        }
        AppSett.correctMenuVisibility = true
    }

    private fun getMenuSorted(context: Context, order: String): Cursor {
        return AddData.getDataBase(context).query("menu_table", null, null ,null ,null ,null ,order)
    }

    /**
     * Finds the index of the item with the given id, falling back to 0 when it is absent. For
     * example, indexOfFirst gives -1 for a missing id, which is coerced to 0.
     */
    fun getPosition(fuelTypes: List<ItemMenu>, id: Int): Int {
        return fuelTypes.indexOfFirst { it.id == id }.coerceAtLeast(0)
    }

    /**
     * Looks the id up in the cached list, not the database, so rows added after the last load
     * return null.
     */
    fun get(context: Context, id: Int):ItemMenu?{
        return getMenus(context).firstOrNull { it.id == id }
    }
}
