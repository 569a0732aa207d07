/*
 * Writes records read from an import file into the app's database and settings. The caller first
 * fills the public lists and `preferences`. It then calls `importData`, which either replaces
 * every table (`importAll`) or applies only the steps chosen in `ImportFields`. Each object goes
 * in parent-first: vehicles, categories, patterns, parts, notes, notifies, money types, fuel
 * types, expenses with their parts and patterns, images, then refills. After each parent group is
 * added, an `updateLink*` pass copies that group's `id` into the children still in memory,
 * matching them by import id or vehicle title. The per-type counters are totalled into `importCnt`
 * at the end.
 */
package kb2.soft.carexpenses.obj

import android.content.Context

import kb2.soft.carexpenses.common.AddData
import kb2.soft.carexpenses.common.AppSett
import kb2.soft.carexpenses.obj.category.FactoryCategory
import kb2.soft.carexpenses.obj.category.ItemCategory
import kb2.soft.carexpenses.obj.event.SourceEvent
import kb2.soft.carexpenses.obj.expense.FactoryExpense
import kb2.soft.carexpenses.obj.expense.ItemExpense
import kb2.soft.carexpenses.obj.exppart.FactoryExpPart
import kb2.soft.carexpenses.obj.exppart.ItemExpPart
import kb2.soft.carexpenses.obj.exppat.FactoryExpPat
import kb2.soft.carexpenses.obj.exppat.ItemExpPat
import kb2.soft.carexpenses.obj.fueltype.FactoryFuelType
import kb2.soft.carexpenses.obj.fueltype.ItemFuelType
import kb2.soft.carexpenses.obj.image.FactoryImage
import kb2.soft.carexpenses.obj.image.ItemImage
import kb2.soft.carexpenses.obj.menu.FactoryMenu
import kb2.soft.carexpenses.obj.menu.ItemMenu
import kb2.soft.carexpenses.obj.moneytype.FactoryMoneyType
import kb2.soft.carexpenses.obj.moneytype.ItemMoneyType
import kb2.soft.carexpenses.obj.note.FactoryNote
import kb2.soft.carexpenses.obj.note.ItemNote
import kb2.soft.carexpenses.obj.notify.FactoryNotify
import kb2.soft.carexpenses.obj.notify.ItemNotify
import kb2.soft.carexpenses.obj.part.FactoryPart
import kb2.soft.carexpenses.obj.part.ItemPart
import kb2.soft.carexpenses.obj.pattern.FactoryPattern
import kb2.soft.carexpenses.obj.pattern.ItemPattern
import kb2.soft.carexpenses.obj.refill.FactoryRefill
import kb2.soft.carexpenses.obj.refill.ItemRefill
import kb2.soft.carexpenses.obj.sett.FactorySett
import kb2.soft.carexpenses.obj.sett.ItemSettCards
import kb2.soft.carexpenses.obj.sett.ItemSettFilter
import kb2.soft.carexpenses.obj.vehicle.FactoryVehicle
import kb2.soft.carexpenses.obj.vehicle.ItemVehicle

/**
 * Holds one import session: the parsed lists, the settings from the file and the counters. The
 * link passes rewrite fields of the list items in place, so the lists must not be replaced between
 * `importData` steps.
 */
class Import(var context: Context) {

    /**
     * Total number of records added by the last `importData` call, summed from the private
     * counters below. Those counters are never reset in this class, so calling `importData` twice
     * on one instance adds the second run onto the first.
     */
    var importCnt: Int = 0
    private var importCntVeh: Int = 0
    private var importCntCat: Int = 0
    private var importCntPat: Int = 0
    private var importCntPatVeh: Int = 0
    private var importCntPart: Int = 0
    private var importCntPartVeh: Int = 0
    private var importCntNote: Int = 0
    private var importCntNoteVeh: Int = 0
    private var importCntNotify: Int = 0
    private var importCntNotifyVeh: Int = 0
    private var importCntExp: Int = 0
    private var importCntExpPart: Int = 0
    private var importCntExpPat: Int = 0
    private var importCntFuel: Int = 0
    private var importCntFuelType: Int = 0
    private var importCntImage: Int = 0
    private var importCntMoneyType: Int = 0

    /**
     * Filled only by `checkExistCount`: counts of rows already in the database, with each general
     * count excluding the rows of the chosen vehicle.
     */
    var existCntVeh: Int = 0
    var existCntPatVeh: Int = 0
    var existCntPartVeh: Int = 0
    var noteVehCnt: Int = 0
    var existCntNoteVeh: Int = 0
    var existCntNotifyVeh: Int = 0
    var notifyVehCnt: Int = 0
    var patVehCnt: Int = 0
    var existCntPat: Int = 0
    var partVehCnt: Int = 0
    var existCntPart: Int = 0
    var existCntNote: Int = 0
    var existCntNotify: Int = 0
    var existCntExp: Int = 0
    var existCntMoneyType: Int = 0
    var existCntFuelType: Int = 0
    var existCntFuel: Int = 0
    var existCntCat: Int = 0
    var existCntImage: Int = 0

    /**
     * The lists hold the objects from the file. The link passes overwrite their database-side ids
     * (`idVehicle`, `idCategory`, `idParent`, `idObject`, `idExpense`, and so on) before each
     * object is added.
     */
    var vehicles: ArrayList<ItemVehicle> = ArrayList()	//read objects from file
    var categories: ArrayList<ItemCategory> = ArrayList()
    var patterns: ArrayList<ItemPattern> = ArrayList()
    var parts: ArrayList<ItemPart> = ArrayList()
    var expenses: ArrayList<ItemExpense> = ArrayList()
    var expParts: ArrayList<ItemExpPart> = ArrayList()
    var expPatterns: ArrayList<ItemExpPat> = ArrayList()
    var refills: ArrayList<ItemRefill> = ArrayList()
    var notes: ArrayList<ItemNote> = ArrayList()
    var fuelTypes: ArrayList<ItemFuelType> = ArrayList()
    var images: ArrayList<ItemImage> = ArrayList()
    var moneyTypes: ArrayList<ItemMoneyType> = ArrayList()
    var pages: ArrayList<ItemSettCards> = ArrayList()
    var filters: ArrayList<ItemSettFilter> = ArrayList()
    var menus: ArrayList<ItemMenu> = ArrayList()
    var notifies: ArrayList<ItemNotify> = ArrayList()

    /**
     * Settings read from the file: `importPreferences` copies them into `AppSett`, and
     * `updateLinkVeh` reads `selectedVehicle` from it to choose the current vehicle.
     */
    var preferences = ItemPref(context)


    /**
     * Sums twelve of the lists. Pages, filters, menus and notifies are left out, so a file holding
     * only those gives 0.
     */
    fun getImportFileDataCount(): Int {
        return vehicles.size + categories.size + patterns.size + parts.size + expenses.size +
                expParts.size + expPatterns.size + refills.size + notes.size + fuelTypes.size +
                images.size + moneyTypes.size
    }


    /**
     * Runs one import. In full mode (`importAll`) it deletes and re-adds whole tables. Otherwise
     * each flag in `fields` turns a delete or import step on or off, and most steps are limited to
     * `fields.idVehicle` or to general records (vehicle id 0). Steps must keep this order: a group
     * of children can be linked only after its parent group has been added and given ids.
     */
    fun importData(fields: ImportFields) {
        // Menus and settings cards are replaced first. Vehicles are then rebuilt, and
        // `updateLinkVeh` gives pages, filters and every child list the new vehicle ids before any
        // of them is added.
        if (fields.importAll) {
            importPreferences()
            AppSett.writePreference(context)
            importMenus(context)
            FactorySett.deleteAll(context)
            deleteVehAll()
            importVehAll()
            updateLinkVeh()
            importCards()
            importFilters()
            // Categories are replaced only if the file has some; an empty list keeps the existing
            // ones. Their ids are pushed into `patterns[].idCategory` before the patterns are
            // added.
            if (categories.size > 0) {
                deleteCatAll()
                importCatAll()
                updateLinkCat()
            }
            // With both patterns and categories in the file, all patterns are replaced. With
            // patterns but no categories, existing patterns stay and only general patterns not
            // already stored are added. Vehicle patterns are skipped in that case because
            // `importPatCheck(0)` filters on vehicle id 0.
            if (patterns.size > 0  &&  categories.size > 0) {
                deletePatAll()
                importPatAll()
                updateLinkPat()
            } else
                if (patterns.size > 0) {
                    importPatCheck(0)
                    updateLinkPat()
                }
            // Parts, notes and notifies are always cleared and re-added. `updateLinkPart` and
            // `updateLinkNote` run before `importNotifyAll`, so notifies already carry their
            // parent ids when stored.
            deletePartAll()
            importPartAll()
            updateLinkPart()
            deleteNoteAll()
            importNoteAll()
            updateLinkNote()

            deleteNotifyAll()
            importNotifyAll()

            deleteMoneyTypeAll()
            importMoneyTypeAll()
            // Fuel types are swapped only if the file has some. Either way, refills get their fuel
            // type links before `defineFuelType` fills the ones still unset.
            if (fuelTypes.size > 0) {
                deleteFuelTypeAll()
                importFuelTypeAll()
                updateLinkFuelType()
            }
            // Expenses must be added before `updateLinkExp` can give their ids to expense parts
            // and expense patterns, which are stored next. `updateExpAll` then runs on every
            // expense once its links exist.
            deleteExpAll()
            importExpAll()
            updateLinkExp()
            deleteExpPartAll()
            importExpPartAll()
            deleteExpPatAll()
            importExpPatAll()
            updateExpAll()

            FactoryPattern.resetPatternRefillId(context)
            deleteImageAll()
            // Stored images are always deleted, even when the file has none. The image list was
            // linked by the vehicle, pattern, note, part and expense passes above.
            if (images.size > 0) {
                importImageAll()
                updateLinkImage()
            }
            // Refills are added last so that their vehicle and fuel type ids are final.
            defineFuelType()
            deleteFuelAll()
            importFuelAll()
        } else {
            // Partial mode: `importApp` covers settings and menus here, and settings cards further
            // down once vehicle ids are known.
            if (fields.importApp) {
                importPreferences()
                AppSett.writePreference(context)
                importMenus(context)
            }
            if (fields.importVeh) {
                // `updateVeh` overwrites the existing vehicle `fields.idVehicle` with the file
                // vehicle at `indexVehicle`. Otherwise that vehicle is added as a new row, and its
                // new id is written back into `fields.idVehicle`, which all later per-vehicle
                // steps use. Both branches run only if the list is non-empty and the index is not
                // past its end.
                if (fields.updateVeh) {
                    val idVeh = fields.idVehicle
                    if ((vehicles.size > 0) && (fields.indexVehicle <= vehicles.size - 1)) {
                        val veh = vehicles[fields.indexVehicle]
                        updateVeh(idVeh, veh)
                    }
                } else {
                    if ((vehicles.size > 0) && (fields.indexVehicle <= vehicles.size - 1)) {
                        val veh = vehicles[fields.indexVehicle]
                        importVeh(veh)
                        fields.idVehicle = vehicles[fields.indexVehicle].id
                    }
                }
                // In update mode the chosen vehicle now has `id == idVeh`, so the children in the
                // file that match it by title are linked to the existing vehicle.
                updateLinkVeh()
            }
            if (fields.importApp) {
                FactorySett.deleteAll(context)
                importCards()
                importFilters()
            }
            // Category deletion decides how categories are imported: after a wipe everything is
            // added, otherwise only categories whose `foundExist()` returns 0.
            if (fields.deleteCat) {
                deleteCatAll()
            }
            if (fields.importCat) {
                if (fields.deleteCat) {
                    importCatAll()
                } else {
                    importCatCheck()
                }
                updateLinkCat()
            }
            // Patterns, parts, notes and notifies follow one shape. Vehicle id 0 selects general
            // records and `fields.idVehicle` selects the chosen vehicle's records, deletes run
            // before imports, and imports skip records already present.
            if (fields.deletePat) {
                deletePat(0)
            }
            if (fields.deletePatVeh) {
                deletePat(fields.idVehicle.toLong())
            }
            if (fields.importPat) {
                importPatCheck(0)
            }
            if (fields.importPatVeh) {
                importPatCheck(fields.idVehicle)
            }
            // Pattern ids must reach expense patterns, notifies and images before expenses and
            // images are imported below.
            if (fields.importPat || fields.importPatVeh) {
                updateLinkPat()
            }
            if (fields.deletePart) {
                deletePart(0)
            }
            if (fields.deletePartVeh) {
                deletePart(fields.idVehicle)
            }
            if (fields.importPart) {
                importPartCheck(0)
            }
            if (fields.importPartVeh) {
                importPartCheck(fields.idVehicle)
            }
            if (fields.importPart || fields.importPartVeh) {
                updateLinkPart()
            }
            if (fields.deleteNote) {
                deleteNote(0)
            }
            if (fields.deleteNoteVeh) {
                deleteNote(fields.idVehicle)
            }
            if (fields.importNote) {
                importNoteCheck(0)
            }
            if (fields.importNoteVeh) {
                importNoteCheck(fields.idVehicle)
            }
            if (fields.importNote || fields.importNoteVeh) {
                updateLinkNote()
            }

            if (fields.deleteNotify) {
                deleteNotify(0)
            }
            if (fields.deleteNotifyVeh) {
                deleteNotify(fields.idVehicle)
            }
            if (fields.importNotify) {
                importNotifyCheck(0)
            }
            if (fields.importNotifyVeh) {
                importNotifyCheck(fields.idVehicle)
            }

            // Money types and fuel types are not tied to a vehicle; the check imports add only
            // entries whose `foundExist()` returns 0.
            if (fields.deleteMoneytype) {
                deleteMoneyTypeAll()
            }
            if (fields.importMoneytype) {
                importMoneyTypeCheck()
            }
            if (fields.deleteFueltype) {
                deleteFuelTypeAll()
            }
            if (fields.importFueltype) {
                importFuelTypeCheck()
                updateLinkFuelType()
            }
            if (fields.deleteExp) {
                deleteExp(fields.idVehicle)
            }
            // Expenses are filtered by `fields.idVehicle`, or all are taken when it is 0. Expense
            // parts and patterns are added only if linking gave them a non-zero `idExpense`, so
            // rows whose expense was not imported are skipped.
            if (fields.importExp) {
                importExpCheck(fields.idVehicle)
                updateLinkExp()
                importExpPart()
                importExpPatAll()
                updateExpAll()
            }
            FactoryPattern.resetPatternRefillId(context)
            if (fields.deleteImage) {
                deleteImageAll()
            }
            if (fields.importImage) {
                importImageCheck()
                updateLinkImage()
            }
            // Runs whether or not refills are imported, and fills only refills left with fuel type
            // id 0 after linking.
            defineFuelType()
            if (fields.deleteRefills) {
                deleteFuel(fields.idVehicle)
            }
            if (fields.importRefills) {
                importFuelCheck(fields.idVehicle)
            }
        }
        // Only records counted by the add loops appear here. Settings, menus, cards and filters
        // are not counted, and neither are expense parts added through `importExpPart`.
        importCnt = importCntVeh + importCntCat + importCntPat + importCntPatVeh + importCntPart +
                importCntPartVeh + importCntNote + importCntNoteVeh + importCntNotify +
                importCntNotifyVeh + importCntMoneyType + importCntFuelType + importCntExp +
                importCntExpPart + importCntExpPat + importCntFuel + importCntImage
    }


    private fun updateLinkImage() {
    }



    /**
     * Gives `defineIdFuelType(1)` to each refill whose fuel type link is still 0, for example one
     * whose `importIdFuelType` matched no entry in `fuelTypes`.
     */
    private fun defineFuelType() {
        for (item in refills) {
            if (item.idFuelType == 0) {
                item.defineIdFuelType(1)
            }
        }
    }


    /**
     * Fills the `existCnt*` fields for vehicle `idVeh`. Per-vehicle counts come from
     * `id_vehicle=?` queries, and the general counts are table totals minus those. For example, 10
     * stored patterns with 3 on the vehicle give `existCntPatVeh` 3 and `existCntPat` 7.
     * `existCntExp` is counted for that vehicle only, while refills and images are whole-table
     * counts.
     */
    fun checkExistCount(idVeh: Int) {
        val curSel = arrayOf(idVeh.toString())
        existCntVeh = FactoryVehicle.getCount(context)
        existCntPatVeh = FactoryPattern.getFilteredSorted(context, "_id", "id_vehicle=?", curSel).size
        existCntPartVeh = FactoryPart.getFilteredSorted(context, "_id", "id_vehicle=?", curSel).size
        existCntNoteVeh = FactoryNote.getFilteredSorted(context, "_id", "id_vehicle=?", curSel).size
        existCntNotifyVeh = FactoryNotify.getFilteredSorted(context, "_id", "id_vehicle=?", curSel).size

        existCntCat = FactoryCategory.getCount(context)

        existCntPat = FactoryPattern.getCount(context) - existCntPatVeh
        existCntPart = FactoryPart.getCount(context) - existCntPartVeh
        existCntNote = FactoryNote.getCount(context) - existCntNoteVeh
        existCntNotify = FactoryNotify.getCount(context) - existCntNotifyVeh

        existCntExp = FactoryExpense.getFilteredSorted(context, "_id", "id_vehicle=?", curSel, true).size
        existCntMoneyType = FactoryMoneyType.getCount(context)

        existCntFuelType = FactoryFuelType.getCount(context)
        existCntFuel = FactoryRefill.getCount(context)
        existCntImage = FactoryImage.getCount(context)
    }


    private fun deleteCatAll() {
        FactoryCategory.delCatAll(context)
    }


    /**
     * Adds every category without a duplicate check, then reloads the cached category list so
     * later lookups see the new rows.
     */
    private fun importCatAll() {
        for (item in categories) {
            item.add()
            importCntCat++
        }
        FactoryCategory.requeryCategoryList(context)
    }


    /**
     * Adds only categories for which `foundExist()` returns 0; the skipped ones stay uncounted.
     */
    private fun importCatCheck() {
        for (item in categories) {
            if (item.foundExist() == 0) {
                item.add()
                importCntCat++
            }
        }
        FactoryCategory.requeryCategoryList(context)
    }


    /**
     * For each category, sets `idCategory` on every pattern whose `importIdCategory` equals that
     * category's `importId`. Patterns that match no category keep their earlier value.
     */
    private fun updateLinkCat() {
        for (idxCat in 0 until categories.size) {
            for (idxPat in 0 until patterns.size) {
                if (categories[idxCat].importId == patterns[idxPat].importIdCategory) {
                    patterns[idxPat].idCategory = categories[idxCat].id

                }
            }
        }
    }


    /**
     * The vehicle id goes in as the single `id_vehicle=?` argument, so 0 deletes only general
     * patterns.
     */
    private fun deletePat(vId: Long) {
        FactoryPattern.delPatAll(context, "id_vehicle=?", vId.toString())
    }


    private fun deletePatAll() {
        FactoryPattern.delPatAll(context)
    }


    /**
     * Copies each pattern's id to the expense patterns that reference its import id. It does the
     * same for notifies whose source is `PATTERN` and for images with `typeObject` 5. This has to
     * run after the patterns are added and before those children are stored.
     */
    private fun updateLinkPat() {
        for (idxPat in patterns.indices) {

            for (idxExpPat in expPatterns.indices) {
                if (patterns[idxPat].importId == expPatterns[idxExpPat].importIdPattern) {
                    expPatterns[idxExpPat].idPattern = patterns[idxPat].id
                }
            }

            for (idxNtf in notifies.indices) {
                if ((notifies[idxNtf].eventSrc == SourceEvent.PATTERN)  &&
                         (patterns[idxPat].importId == notifies[idxNtf].importIdParent)) {
                    notifies[idxNtf].idParent = patterns[idxPat].id
                }
            }

            for (idxImg in images.indices) {
                if (images[idxImg].importIdObject == patterns[idxPat].importId && images[idxImg].typeObject == 5) {
                    images[idxImg].idObject = patterns[idxPat].id
                }
            }
        }
    }

    /**
     * Gives each note's id to the notifies whose source is `NOTE` with a matching
     * `importIdParent`, and to images with `typeObject` 4 that reference the note's import id.
     */
    private fun updateLinkNote() {
        for (idxNote in notes.indices) {

            for (idxNtf in notifies.indices) {
                if ((notifies[idxNtf].eventSrc == SourceEvent.NOTE)  &&
                         (notes[idxNote].importId == notifies[idxNtf].importIdParent)) {
                    notifies[idxNtf].idParent = notes[idxNote].id
                }
            }

            for (idxImg in images.indices) {
                if (images[idxImg].importIdObject == notes[idxNote].importId  &&  images[idxImg].typeObject == 4) {
                    images[idxImg].idObject = notes[idxNote].id
                }
            }
        }
    }


    /**
     * Links expense parts and expense patterns only while their `idExpense` is still 0, so the
     * first matching expense wins. The expense `importId` must be positive. An expense pattern
     * with `importIdExpense` 0 is matched by position instead: with `importOrderExpense` 2 it gets
     * `expenses[2].id`. Images with `typeObject` 2 are linked by import id.
     */
    private fun updateLinkExp() {
        for (idxExp in expenses.indices) {

            for (idxExpPart in expParts.indices) {
                if (expenses[idxExp].importId == expParts[idxExpPart].importIdExpense  &&  expParts[idxExpPart].idExpense == 0
                    && expenses[idxExp].importId > 0) {
                    expParts[idxExpPart].idExpense = expenses[idxExp].id
                }
            }

            for (idxExpPat in expPatterns.indices) {
                if (expenses[idxExp].importId == expPatterns[idxExpPat].importIdExpense  &&  expPatterns[idxExpPat].idExpense == 0
                    && expenses[idxExp].importId > 0) {
                    expPatterns[idxExpPat].idExpense = expenses[idxExp].id
                }
                if (idxExp == expPatterns[idxExpPat].importOrderExpense  &&  expPatterns[idxExpPat].idExpense == 0  &&
                    expPatterns[idxExpPat].importIdExpense == 0) {
                    expPatterns[idxExpPat].idExpense = expenses[idxExp].id
                }
            }

            for (idxImg in images.indices) {
                if (images[idxImg].importIdObject == expenses[idxExp].importId  &&  images[idxImg].typeObject == 2) {
                    images[idxImg].idObject = expenses[idxExp].id
                }
            }
        }
    }


    /**
     * Adds patterns whose `idVehicle` equals `vehId` (0 means general) and that `foundExist()`
     * reports as new. Before each add, `checkCat` and `updateCatInfo` run on the pattern. The
     * counter is chosen by `vehId`.
     */
    private fun importPatCheck(vehId: Int) {
        for (idxPat in patterns.indices) {
            if (patterns[idxPat].idVehicle == vehId) {
                if (patterns[idxPat].foundExist() == 0) {
                    patterns[idxPat].checkCat()
                    patterns[idxPat].updateCatInfo()
                    patterns[idxPat].add()
                    when (vehId) {
                        0 -> importCntPat++
                        else -> importCntPatVeh++
                    }
                }
            }
        }
    }


    /**
     * Adds every pattern with `checkCat` but without `updateCatInfo`. Each pattern is counted as
     * general or per-vehicle by its own `idVehicle`, which `updateLinkVeh` may have set.
     */
    private fun importPatAll() {
        for (idxPat in patterns.indices) {
            patterns[idxPat].checkCat()
            patterns[idxPat].add()
            when (patterns[idxPat].idVehicle) {
                0 -> importCntPat++
                else -> importCntPatVeh++
            }
        }
    }


    private fun deletePart(vId: Int) {
        FactoryPart.delPartAll(context, "id_vehicle=?", vId.toString())
    }


    private fun deletePartAll() {
        FactoryPart.delPartAll(context)
    }


    /**
     * Gives each part's id to the expense parts that reference its import id, to notifies with
     * source `PART`, and to images with `typeObject` 3.
     */
    private fun updateLinkPart() {
        for (idxPart in parts.indices) {

            for (idxExpPart in expParts.indices) {
                if (parts[idxPart].importId == expParts[idxExpPart].importIdPart) {
                    expParts[idxExpPart].idPart = parts[idxPart].id
                }
            }

            for (idxNote in notifies.indices) {
                if ((notifies[idxNote].eventSrc == SourceEvent.PART)  &&
                         (parts[idxPart].importId == notifies[idxNote].importIdParent)) {
                    notifies[idxNote].idParent = parts[idxPart].id
                }
            }

            for (idxImg in images.indices) {
                if (images[idxImg].importIdObject == parts[idxPart].importId  &&  images[idxImg].typeObject == 3) {
                    images[idxImg].idObject = parts[idxPart].id
                }
            }
        }
    }


    /**
     * Same filter and count rule as `importPatCheck`: the vehicle id must equal `vehId` and
     * `foundExist()` must return 0.
     */
    private fun importPartCheck(vehId: Int) {
        for (idxPart in parts.indices) {
            if (parts[idxPart].idVehicle == vehId) {
                if (parts[idxPart].foundExist() == 0) {
                    parts[idxPart].add()
                    when (vehId) {
                        0 -> importCntPart++
                        else -> importCntPartVeh++
                    }
                }
            }
        }
    }


    private fun importPartAll() {
        for (item in parts) {
            item.add()
            when (item.idVehicle) {
                0 -> importCntPart++
                else -> importCntPartVeh++
            }
        }
    }


    private fun deleteNote(vId: Int) {
        FactoryNote.delNoteAll(context, "id_vehicle=?", vId.toString())
    }


    private fun deleteNoteAll() {
        FactoryNote.delNoteAll(context)
    }


    /**
     * Adds new notes for vehicle `vehId` only, with 0 meaning general notes. Unlike
     * `importNoteAll`, it does not call `setNeedRecalcMileage(false)` first.
     */
    private fun importNoteCheck(vehId: Int) {
        for (idxNote in notes.indices) {
            if (notes[idxNote].idVehicle == vehId) {
                if (notes[idxNote].foundExist() == 0) {
                    notes[idxNote].add()
                    when (vehId) {
                        0 -> importCntNote++
                        else -> importCntNoteVeh++
                    }
                }
            }
        }
    }

    /**
     * Turns off mileage recalculation on each note before adding it, as the expense and refill
     * imports also do.
     */
    private fun importNoteAll() {
        for (idxNote in notes.indices) {
            notes[idxNote].setNeedRecalcMileage(false)
            notes[idxNote].add()
            when (notes[idxNote].idVehicle) {
                0 -> importCntNote++
                else -> importCntNoteVeh++
            }
        }
    }


    private fun deleteNotify(vId: Int) {
        FactoryNotify.deleteNotifyAll(context, "id_vehicle=?", vId.toString())
    }


    private fun deleteNotifyAll() {
        FactoryNotify.deleteNotifyAll(context)
    }


    /**
     * After each add, `generateLastId()` runs on the same notify, in both this check import and
     * `importNotifyAll`.
     */
    private fun importNotifyCheck(vehId: Int) {
        for (idxNtf in notifies.indices) {
            if (notifies[idxNtf].idVehicle == vehId) {
                if (notifies[idxNtf].foundExist() == 0) {
                    notifies[idxNtf].add()
                    notifies[idxNtf].generateLastId()
                    when (vehId) {
                        0 -> importCntNotify++
                        else -> importCntNotifyVeh++
                    }
                }
            }
        }
    }


    private fun importNotifyAll() {
        for (idxNtf in notifies.indices) {
            notifies[idxNtf].add()
            notifies[idxNtf].generateLastId()
            when (notifies[idxNtf].idVehicle) {
                0 -> importCntNotify++
                else -> importCntNotifyVeh++
            }
        }
    }


    private fun deleteMoneyTypeAll() {
        FactoryMoneyType.delMoneyTypeAll(context)
    }


    private fun importMoneyTypeCheck() {
        for (item in moneyTypes) {
            if (item.foundExist() == 0) {
                item.add()
                importCntMoneyType++
            }
        }
    }


    private fun importMoneyTypeAll() {
        for (item in moneyTypes) {
            item.add()
            importCntMoneyType++
        }
    }


    private fun deleteFuelTypeAll() {
        FactoryFuelType.delFuelTypeAll(context)
    }


    /**
     * Reloads the cached fuel type list after adding, so the ids read by `updateLinkFuelType` and
     * later lookups match the stored rows.
     */
    private fun importFuelTypeCheck() {
        for (item in fuelTypes) {
            if (item.foundExist() == 0) {
                item.add()
                importCntFuelType++
            }
        }
        FactoryFuelType.requeryFuelTypeList(context)
    }


    private fun importFuelTypeAll() {
        for (item in fuelTypes) {
            item.add()
            importCntFuelType++
        }
        FactoryFuelType.requeryFuelTypeList(context)
    }


    /**
     * Sets a refill's `idFuelType` when its `importIdFuelType` equals a fuel type's `importId`.
     * Refills that match nothing keep their value, and `defineFuelType` later fills them if it is
     * 0.
     */
    private fun updateLinkFuelType() {
        for (idxTyp in fuelTypes.indices) {
            for (idxFuel in refills.indices) {
                if (fuelTypes[idxTyp].importId == refills[idxFuel].importIdFuelType) {
                    refills[idxFuel].idFuelType = fuelTypes[idxTyp].id
                }
            }
        }
    }


    private fun deleteExp(vId: Int) {
        FactoryExpense.deleteExpenseAll(context, "id_vehicle=?", vId.toString())
    }


    private fun deleteExpAll() {
        FactoryExpense.deleteExpenseAll(context)
    }


    private fun deleteExpPartAll() {
        FactoryExpPart.delExpPartAll(context)
    }


    private fun deleteExpPatAll() {
        FactoryExpPat.delExpPatAll(context)
    }


    /**
     * `vId` 0 takes expenses of any vehicle; otherwise only those already linked to `vId`. In both
     * cases `foundExist()` must return 0.
     */
    private fun importExpCheck(vId: Int) {
        for (item in expenses) {
            if ((item.idVehicle == vId  ||  vId == 0)  &&  item.foundExist() == 0) {
                item.setNeedRecalcMileage(false)
                item.add()
                importCntExp++
            }
        }
    }


    private fun importExpAll() {
        for (item in expenses) {
            item.setNeedRecalcMileage(false)
            item.add()
            importCntExp++
        }
    }


    /**
     * Runs on every expense in the list, including ones skipped by `importExpCheck`. `findPats`
     * and `findParts` run after the expense parts and patterns are stored, and then `update()`
     * writes each expense back.
     */
    private fun updateExpAll() {
        for (item in expenses) {
            item.setNeedRecalcMileage(false)
            item.findPats()
            item.findParts()
            item.update()
        }
    }


    private fun importExpPartAll() {
        for (item in expParts) {
            item.add()
            importCntExpPart++
        }
    }


    /**
     * Adds only expense parts that `updateLinkExp` linked to an expense and that are not already
     * stored. It does not change `importCntExpPart`.
     */
    private fun importExpPart() {
        for (item in expParts) {
            if ((item.idExpense != 0)  &&  (item.foundExist() == 0)) {
                item.add()
            }
        }
    }


    /**
     * Used in both modes, so even a full import skips expense patterns with no expense link or
     * with an existing match.
     */
    private fun importExpPatAll() {
        for (item in expPatterns) {
            if (item.idExpense != 0) {
                if (item.foundExist() == 0) {
                    item.add()
                    importCntExpPat++
                }
            }
        }
    }


    private fun deleteFuel(vId: Int) {
        FactoryRefill.deleteRefillAll(context, "id_vehicle=?", vId.toString())
    }


    private fun deleteFuelAll() {
        FactoryRefill.deleteRefillAll(context)
    }


    /**
     * Same selection as `importExpCheck`: `vId` 0 means refills of every vehicle, and duplicates
     * reported by `foundExist()` are skipped.
     */
    private fun importFuelCheck(vId: Int) {
        for (item in refills) {
            if ((item.idVehicle == vId  ||  vId == 0)  &&  item.foundExist() == 0) {
                item.setNeedRecalcMileage(false)
                item.add()
                importCntFuel++
            }
        }
    }


    private fun importFuelAll() {
        for (item in refills) {
            item.setNeedRecalcMileage(false)
            item.add()
            importCntFuel++
        }
    }


    private fun deleteImageAll() {
        FactoryImage.delImageAll(context)
    }


    private fun importImageCheck() {
        for (idxItem in images.indices) {
            if (images[idxItem].foundExist() == 0) {
                images[idxItem].add()
                importCntImage++
            }
        }
    }


    private fun importImageAll() {
        for (idxItem in images.indices) {
            images[idxItem].add()
            importCntImage++
        }
    }


    private fun deleteVehAll() {
        FactoryVehicle.deleleAll(context)
    }


    private fun importVehAll() {
        for (idxVeh in vehicles.indices) {
            vehicles[idxVeh].add()
            importCntVeh++
        }
    }


    private fun importVeh(veh: ItemVehicle) {
        veh.add()
        importCntVeh++
    }


    /**
     * Gives the file vehicle the id of the existing row before `update()`, so that row is
     * overwritten and the link passes later use this id.
     */
    private fun updateVeh(vId: Int, veh: ItemVehicle) {
        veh.id = vId
        veh.update()
    }


    /**
     * Matches children to vehicles by comparing titles without case. If two vehicles share a
     * title, the later one in the list wins, because each loop overwrites. Images match by import
     * id with `typeObject` 1. When a vehicle's title equals `preferences.selectedVehicle`, that
     * vehicle is saved as current and `needSelectLastVehicle` is cleared.
     */
    private fun updateLinkVeh() {
        for (idxVeh in vehicles.indices) {
            for (idxPat in patterns.indices) {
                if (patterns[idxPat].importVehicleName.equals(vehicles[idxVeh].title, ignoreCase = true)) {
                    patterns[idxPat].idVehicle = vehicles[idxVeh].id
                }
            }
            for (idxPart in parts.indices) {
                if (parts[idxPart].importVehicleName.equals(vehicles[idxVeh].title, ignoreCase = true)) {
                    parts[idxPart].idVehicle = vehicles[idxVeh].id
                }
            }
            for (idxNote in notes.indices) {
                if (notes[idxNote].importVehicleName.equals(vehicles[idxVeh].title, ignoreCase = true)) {
                    notes[idxNote].idVehicle = vehicles[idxVeh].id
                }
            }
            for (idxNoti in notifies.indices) {
                if (notifies[idxNoti].importVehicleName.equals(vehicles[idxVeh].title, ignoreCase = true)) {
                    notifies[idxNoti].idVehicle = vehicles[idxVeh].id
                }
            }
            for (idxExp in expenses.indices) {
                if (expenses[idxExp].importVehicleName.equals(vehicles[idxVeh].title, ignoreCase = true)) {
                    expenses[idxExp].idVehicle = vehicles[idxVeh].id
                }
            }
            for (idxFuel in refills.indices) {
                if (refills[idxFuel].importVehicleName.equals(vehicles[idxVeh].title, ignoreCase = true)) {
                    refills[idxFuel].idVehicle = vehicles[idxVeh].id
                }
            }
            for (idxImg in images.indices) {
                if (images[idxImg].importIdObject == vehicles[idxVeh].importId  &&  images[idxImg].typeObject == 1) {
                    images[idxImg].idObject = vehicles[idxVeh].id
                }
            }
            for (idxPage in pages.indices) {
                if (pages[idxPage].importVehicleName.equals(vehicles[idxVeh].title, ignoreCase = true)) {
                    pages[idxPage].idVehicle = vehicles[idxVeh].id
                }
            }
            for (idxFilter in filters.indices) {
                if (filters[idxFilter].importVehicleName.equals(vehicles[idxVeh].title, ignoreCase = true)) {
                    filters[idxFilter].idVehicle = vehicles[idxVeh].id
                }
            }
            if (preferences.selectedVehicle.equals(vehicles[idxVeh].title, ignoreCase = true)) {
                FactoryVehicle.setCurrentVehicleId(context, vehicles[idxVeh].id)
                AppSett.writeVehiclePreferences(context)
                AddData.needSelectLastVehicle = false
            }
        }
    }


    /**
     * Copies the file settings into the `AppSett` fields. The caller then saves them with
     * `AppSett.writePreference`.
     */
    private fun importPreferences() {
        AppSett.dateFormat = preferences.dateFormat
        AppSett.dateSeparator = preferences.dateSeparator
        AppSett.moneyRound = preferences.moneyRound
        AppSett.digitRound = preferences.digitRound
        AppSett.digitSeparator = preferences.digitSeparator
        AppSett.digitThou = preferences.digitThou
        AppSett.calcRestPeriod = preferences.calcRestPeriod
        AppSett.calcTripCost = preferences.calcTripCost
        AppSett.showDlgExitApp = preferences.showDlgExitApp
        AppSett.showConsumptionTrue = preferences.showConsumptionTrue
        AppSett.refuelsBarShow = preferences.showRefillsBars
        AppSett.refuelsTripCostShow = preferences.showRefillsTripCost
        AppSett.settMileagePrediction = preferences.settMileagePrediction
        AppSett.theme = preferences.theme
        AppSett.animationEnabled = preferences.animationEnabled
        AppSett.imageQuality = preferences.imageQuality
        // `fabPosition` 0 shows only the floating button, 1 only the bar button, and 2 both. Any
        // other value hides both, since each flag tests its own pair.
        AppSett.showFabAdd = preferences.fabPosition == 0  ||  preferences.fabPosition == 2
        AppSett.showBarAdd = preferences.fabPosition == 1  ||  preferences.fabPosition == 2
        AppSett.cardColumnCountLandscape = preferences.cardColumnCountLandscape
        AppSett.cardColumnCountPortrait = preferences.cardColumnCountPortrait
        AppSett.eventPredictionField = preferences.eventPredictionField
        AppSett.autoBackupFrequency = preferences.autoBackupFreq
        AppSett.valueLabelChartCountLandscape = preferences.valueLabelChartCountLandscape
        AppSett.valueLabelChartCountPortrait = preferences.valueLabelChartCountPortrait
        AppSett.profitIsPositive = preferences.profitIsPositive
        AppSett.expToPredicateMileage = preferences.expToPredicateMileage
        AppSett.checkEnteredData = preferences.checkEnteredData
        AppSett.recordAutoSubstitution = preferences.recordAutoSubstitution
        AppSett.statFirstLaunchTime = preferences.statFirstLaunchTime
        AppSett.statUserRecordsCount = preferences.statUserRecordsCount
        AppSett.statUserAppLaunchCount = preferences.statUserAppLaunchCount
        AppSett.statUserGPPageVisited = preferences.statUserGPPageVisited
        AppSett.statUserProPageOpenedCount = preferences.statUserProPageOpenedCount
    }


    /**
     * Adds each card and filter with the `idVehicle` that `updateLinkVeh` set.
     * `FactorySett.deleteAll` has to run first, or the old entries stay in place.
     */
    private fun importCards() {
        for (item in pages) {
            item.add()
        }
    }


    private fun importFilters() {
        for (item in filters) {
            item.add()
        }
    }


    /**
     * Merges imported menus into the stored ones instead of adding rows. If none of the imported
     * menus is marked base, the first one becomes base. Each stored menu takes its flags, position
     * and import ids from the first imported menu with the same place and title, and is then
     * updated. A second pass sets parents.
     */
    private fun importMenus(context: Context) {
        val curMenus = FactoryMenu.getMenusForCategory(context, 0, true)
        if (menus.size > 0) {
            if (!menus.any { it.isBase == true }) {
                menus.get(0).isBase = true
            }
        }
        for (curMenu in curMenus) {
            for (idx in 0 until menus.size) {
                val menu = menus[idx]
                if ((curMenu.place == menu.place)  &&  (curMenu.title == menu.title)) {
                    curMenu.isBase = menu.isBase
                    curMenu.isVisible = menu.isVisible
                    curMenu.position = menu.position
                    curMenu.idParent = menu.idParent
                    curMenu.importedIdParent = menu.importedIdParent
                    curMenu.importedId  = menu.importedId
                    curMenu.update()
                    // Removing the matched entry means one imported menu cannot set two stored
                    // menus. The `break` right after it keeps the index loop off the shortened
                    // list.
                    menus.removeAt(idx)
                    break
                }
            }
        }

        // Links children through the copied import ids. If menu A has `importedId` 7 and menu B
        // has `importedIdParent` 7, then B gets A's `id` and is updated. Menus with
        // `importedIdParent` 0 are left alone.
        for (curMenu in curMenus) {
            val curChildMenu: ArrayList<ItemMenu> = ArrayList()
            for (menu in curMenus) {
                if (menu.importedIdParent != 0) {
                    if (curMenu.importedId == menu.importedIdParent) {
                        curChildMenu.add(menu)
                    }
                }
            }
            for (midx in curChildMenu) {
                midx.idParent = curMenu.id
                midx.update()
            }
        }
    }


    /**
     * Returns true when the line contains either of the two marker strings, and false for any
     * other line, including an empty one.
     */
    fun isOwnCsvFormat(line: String): Boolean {
        return line.contains("### CE")  ||  line.contains("### FM")
    }

    companion object {
        const val CSV_APP_CE = 0
        const val CSV_APP_FM = 1
    }

}
