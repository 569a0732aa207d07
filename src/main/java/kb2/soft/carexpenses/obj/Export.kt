/*
 * Writes the app's stored data into one text file, section by section, where each section is a
 * header row followed by one row per record, all built by the records' own getFields calls.
 * Callers set the options with loadVehicleAttributes, then call saveCSV, which picks the folder
 * and file name and hands a stream to saveFile. saveFile writes in this order: preferences, then
 * shared data (vehicles, fuel types, money types, categories and records stored under vehicle id
 * 0), then each chosen vehicle's records, then menus, reminder settings as comment lines and,
 * optionally, images. writeVehiclesToBuffer fills vehicleList, which the per-vehicle loop then
 * reads, and vehicleNameSelected changes per vehicle and is passed to every getFields call.
 */
package kb2.soft.carexpenses.obj

import android.content.Context
import android.os.Build
import android.os.Environment
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.Locale
import kb2.soft.carexpenses.common.AppSett
import kb2.soft.carexpenses.obj.category.FactoryCategory
import kb2.soft.carexpenses.obj.expense.FactoryExpense
import kb2.soft.carexpenses.obj.expense.ItemExpense
import kb2.soft.carexpenses.obj.exppart.FactoryExpPart
import kb2.soft.carexpenses.obj.exppart.ItemExpPart
import kb2.soft.carexpenses.obj.fueltype.FactoryFuelType
import kb2.soft.carexpenses.obj.image.FactoryImage
import kb2.soft.carexpenses.obj.image.ItemImage
import kb2.soft.carexpenses.obj.menu.FactoryMenu
import kb2.soft.carexpenses.obj.moneytype.FactoryMoneyType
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
import kb2.soft.carexpenses.obj.vehicle.FactoryVehicle
import kb2.soft.carexpenses.obj.vehicle.ItemVehicle
import kb2.soft.carexpenses.tool.UtilFile
import kb2.soft.carexpenses.tool.UtilString

class Export {

    /**
     * Line ending used only in the notification comment lines built here; other rows get their
     * endings from the items' getFields.
     */
    private val nl = "\r\n"
    /**
     * Read only by getName, where it selects the auto-backup file name form.
     */
    private var autoBackup: Boolean = false
    /**
     * Set by saveCSV and saveFile before any private writer runs, because those writers pass it to
     * the factories.
     */
    private lateinit var context: Context
    /**
     * Assigned in writeVehiclesToBuffer; being lateinit, the per-vehicle loop in saveFile works
     * only because that writer runs earlier in the same call.
     */
    private lateinit var vehicleList: List<ItemVehicle>
    /**
     * Used only when exportAll is false, to pick the one vehicle whose rows and sections are
     * written.
     */
    private var vehicleIdSelected: Int = 0
    private var exportAll: Boolean = false
    /**
     * Stays null until the per-vehicle loop reaches its first chosen vehicle. On the first call,
     * the preference and shared sections get null, while menus and images get the title of the
     * last chosen vehicle.
     */
    private var vehicleNameSelected: String? = null
    private var exportImages: Boolean = false

    /**
     * Must be called before saveCSV or saveFile to take effect; otherwise the defaults apply:
     * exportAll false with id 0, no images, and the non-backup file name.
     */
    fun loadVehicleAttributes(autoBackup : Boolean, export_all : Boolean, veh_id_selected : Int, export_images : Boolean) {
        this.autoBackup = autoBackup
        this.exportAll = export_all
        this.vehicleIdSelected = veh_id_selected
        this.exportImages = export_images
    }

    /**
     * Returns the written file, or null when nothing could be written. With masterMode the name is
     * fixed, so each master export replaces the previous one.
     */
    fun saveCSV(context: Context, fileName: String, masterMode: Boolean): File? {
        var file: File? = null
        this.context = context

        // Public Documents folder of shared storage; the app's own folder is created beneath it.
        val pickedDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS
        )
        val fileDir =
            File(pickedDir.absolutePath + File.separator + UtilFile.getAppFolderName(context))

        if (!fileDir.exists()) {
            // mkdirs creates the Documents folder too where it is absent.
            fileDir.mkdirs()
        }

        fileDir.isDirectory
        fileDir.canWrite()

        // Writing happens only if the folder now exists as a directory and is writable; otherwise
        // file stays null.
        if (fileDir.isDirectory && fileDir.canWrite()) {
            file = File(fileDir, "" + this.getName(fileName, masterMode))

            // The old file is removed first, so the append-mode stream opened below starts with an
            // empty file rather than adding to a previous export.
            if (file.exists()) {
                file.delete()
            }

            var output: FileOutputStream? = null

            try {
                output = FileOutputStream(file, true)
                // saveFile closes its buffered wrapper, which also closes output; the second close
                // in finally has no effect on an already closed FileOutputStream.
                this.saveFile(context, output)
            }
            catch (e: IOException) {
                e.printStackTrace()
                // The partly written file stays on disk, but the caller receives null. Exceptions
                // other than IOException are not caught here.
                file = null
            }
            finally {
                try {
                    output?.close()
                }
                catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // Null when the folder is missing or not writable, or when a write threw an IOException.
        return file
    }

    /**
     * Writes every section to fos and closes it at the end. An IOException from any writer is
     * printed and rethrown, so the caller sees it and the remaining sections are skipped.
     */
    @Throws(IOException::class)
    fun saveFile(context: Context, fos: OutputStream) {
        this.context = context
        // Rows are collected in a 65535-byte buffer, so the underlying stream receives large
        // writes instead of one write per row.
        val bos = BufferedOutputStream(fos, 65535)

        writePrefToBuffer(bos) // pref

        // vehicle's data (for all cars)
        this.writeVehiclesToBuffer(bos, true) // vehicles
        this.writeFuelTypesToBuffer(bos, true) // fuel types                -- for all cars
        this.writeMoneyTypesToBuffer(bos, true) // money types              -- for all cars

        // Records stored with id_vehicle 0 are written in the shared part with all = true, apart
        // from any vehicle.
        val idSelection = arrayOf("0")
        writeCategoriesToBuffer(bos, true) // categories               -- for all cars
        val itemPatternList = FactoryPattern.getFilteredSorted(context, "_id", "id_vehicle=?", idSelection)
        if (itemPatternList.isNotEmpty()) {
            writePatternsToBuffer(bos, itemPatternList, true) // patterns
        }
        val itemPartList = FactoryPart.getFilteredSorted(context, "_id", "id_vehicle=?", idSelection)
        if (itemPartList.isNotEmpty()) {
            writePartsToBuffer(bos, itemPartList, true) // parts
        }
        val itemNoteList = FactoryNote.getFilteredSorted(context, "_id", "id_vehicle=?", idSelection)
        if (itemNoteList.isNotEmpty()) {
            writeNotesToBuffer(bos, itemNoteList, true) // notes
        }
        val itemNotify = FactoryNotify.getFilteredSorted(context, "date", "id_vehicle=?", idSelection)
        if (itemNotify.isNotEmpty()) {
            writeNotifiesToBuffer(bos, itemNotify, true) // notifications
        }

        // vehicles' data (all cars if export all, otherwise only the selected car)
        if (vehicleList.isNotEmpty()) {
            val nVeh = vehicleList.size

            for (i in 0 until nVeh) {
                // Example: with exportAll false, vehicleIdSelected 3 and vehicle ids 1, 3, 5, only
                // vehicle 3's sections are written; with exportAll true, all three are written in
                // turn.
                if (exportAll || vehicleList[i].id == vehicleIdSelected) {
                    val vehSelection = arrayOf(vehicleList[i].id.toString())
                    // Set before the sections so that every getFields call below receives this
                    // vehicle's title.
                    vehicleNameSelected = vehicleList[i].title

                    val itemPatternList1 = FactoryPattern.getFilteredSorted(context, "_id", "id_vehicle=?", vehSelection)
                    if (itemPatternList1.isNotEmpty()) {
                        writePatternsToBuffer(bos, itemPatternList1, false) // patterns
                    }
                    val itemPartList1 = FactoryPart.getFilteredSorted(context, "_id", "id_vehicle=?", vehSelection)
                    if (itemPartList1.isNotEmpty()) {
                        writePartsToBuffer(bos, itemPartList1, false) // parts
                    }
                    // Per-vehicle notes, expenses and refills are ordered by date, then mileage,
                    // whereas the shared notes above are ordered by _id.
                    val itemNoteList1 = FactoryNote.getFilteredSorted(context, "date,mileage", "id_vehicle=?", vehSelection)
                    if (itemNoteList1.isNotEmpty()) {
                        writeNotesToBuffer(bos, itemNoteList1, false) // notes
                    }
                    val itemExpenseList = FactoryExpense.getFilteredSorted(context, "date,mileage", "id_vehicle=?", vehSelection, true)
                    if (itemExpenseList.isNotEmpty()) {
                        writeExpsToBuffer(bos, itemExpenseList, false) // expenses
                    }
                    // The filter names the column through the alias e, unlike the plain id_vehicle
                    // filters around it, so it depends on how FactoryExpPart builds its query.
                    val itemExpPartList = FactoryExpPart.getFilteredSorted(context, "_id", " e.id_vehicle = ?", vehSelection)
                    if (itemExpPartList.isNotEmpty()) {
                        writeExpPartsToBuffer(bos, itemExpPartList, false)  // exp_parts of the vehicle's expenses
                    }
                    val itemNotify1 = FactoryNotify.getFilteredSorted(context, "date", "id_vehicle=?", vehSelection)
                    if (itemNotify1.isNotEmpty()) {
                        writeNotifiesToBuffer(bos, itemNotify1, false) // notifications
                    }
                    val itemRefillList = FactoryRefill.getFilteredSorted(context, "date,mileage", "id_vehicle=?", vehSelection)
                    if (itemRefillList.isNotEmpty()) {
                        writeRefillsToBuffer(bos, itemRefillList, false) // refills
                    }
                    // Filters and cards are looked up by vehicle id even when empty; their writers
                    // skip the section if nothing is found.
                    writeFiltersToBuffer(bos, false, vehicleList[i].id) // filters
                    writeCardsToBuffer(bos, false, vehicleList[i].id) // cards
                }
            }
        }
        // Menus come after all vehicle sections and use all = true.
        writeMenusToBuffer(bos, true) // menus (independent from vehicle)

        // notifies written as comments
        var sb = getNotifyHeaders()
        var uSb = sb.toString().toByteArray()
        bos.write(uSb)
        val arrSb = writeNotifies()
        val n = arrSb.size
        for (i in 0 until n) {
            sb = arrSb[i]
            uSb = sb.toString().toByteArray()
            bos.write(uSb)
        }

        // Images are the final section and are read only when export_images was true in
        // loadVehicleAttributes.
        if (exportImages) {
            val itemImageList = FactoryImage.getAll(context, true)
            if (itemImageList.isNotEmpty()) {
                writeImagesToBuffer(bos, itemImageList, true) // images (independent from vehicle)
            }
        }

        // finish
        bos.flush()
        // Closing the buffer also closes fos, so callers must not write to their stream after this
        // call.
        bos.close()
    }

    /**
     * Writes two rows from the same preference object: first with the header flag true, then false
     * for the values.
     */
    private fun writePrefToBuffer(bos: BufferedOutputStream) {
        try {
            val itemPref = ItemPref(context)
            var sb: StringBuilder

            sb = itemPref.getFields(true, vehicleNameSelected, true) // pref headers
            var uSb = sb.toString().toByteArray()
            bos.write(uSb)
            sb = itemPref.getFields(true, vehicleNameSelected, false)
            uSb = sb.toString().toByteArray()
            bos.write(uSb)
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Unlike the other lists, images get no separate header row; each image is passed through
     * getFields with the header flag true. Its bytes are built before freeMemory, so releasing
     * memory does not affect what is written.
     */
    private fun writeImagesToBuffer(bos: BufferedOutputStream, imageList: List<ItemImage>, all: Boolean) {
        try {
            for (image in imageList) {
                val uSb = image.getFields(all, vehicleNameSelected, true).toString().toByteArray()
                image.freeMemory()
                bos.write(uSb)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Same shape as the other list writers: the header comes from element 0, then one row follows
     * for every element, including element 0. An empty list would throw on index 0, which is why
     * saveFile checks isNotEmpty before each call.
     */
    private fun writeRefillsToBuffer(bos: BufferedOutputStream, itemRefillList: List<ItemRefill>, all: Boolean) {
        try {
            var sb: StringBuilder = itemRefillList[0].getFields(all, vehicleNameSelected, true)
            var uSb = sb.toString().toByteArray()
            bos.write(uSb)
            for (refill in itemRefillList) {
                sb = refill.getFields(all, vehicleNameSelected, false)
                uSb = sb.toString().toByteArray()
                bos.write(uSb)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Expense-part rows for one vehicle, with the header taken from the first entry; the caller
     * ensures the list is not empty.
     */
    private fun writeExpPartsToBuffer(bos: BufferedOutputStream, itemExpPartList: List<ItemExpPart>, all: Boolean) {
        try {
            var sb: StringBuilder = itemExpPartList[0].getFields(all, vehicleNameSelected, true)
            var uSb = sb.toString().toByteArray()
            bos.write(uSb)
            for (expPart in itemExpPartList) {
                sb = expPart.getFields(all, vehicleNameSelected, false)
                uSb = sb.toString().toByteArray()
                bos.write(uSb)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Expense rows, which the caller loads already sorted by date and mileage, with a header from
     * the first expense.
     */
    private fun writeExpsToBuffer(bos: BufferedOutputStream, itemExpenseList: List<ItemExpense>, all: Boolean) {
        try {
            var sb: StringBuilder = itemExpenseList[0].getFields(all, vehicleNameSelected, true)
            var uSb = sb.toString().toByteArray()
            bos.write(uSb)
            for (expense in itemExpenseList) {
                sb = expense.getFields(all, vehicleNameSelected, false)
                uSb = sb.toString().toByteArray()
                bos.write(uSb)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Used for both shared and per-vehicle notifications; the all flag passed by the caller tells
     * getFields which form to build.
     */
    private fun writeNotifiesToBuffer(bos: BufferedOutputStream, itemNotifyList: List<ItemNotify>, all: Boolean) {
        try {
            var sb: StringBuilder = itemNotifyList[0].getFields(all, vehicleNameSelected, true)
            var uSb = sb.toString().toByteArray()
            bos.write(uSb)
            for (notify in itemNotifyList) {
                sb = notify.getFields(all, vehicleNameSelected, false)
                uSb = sb.toString().toByteArray()
                bos.write(uSb)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    private fun writeNotesToBuffer(bos: BufferedOutputStream, itemNoteList: List<ItemNote>, all: Boolean) {
        try {
            var sb: StringBuilder = itemNoteList[0].getFields(all, vehicleNameSelected, true)
            var uSb = sb.toString().toByteArray()
            bos.write(uSb)
            for (note in itemNoteList) {
                sb = note.getFields(all, vehicleNameSelected, false)
                uSb = sb.toString().toByteArray()
                bos.write(uSb)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    private fun writePartsToBuffer(bos: BufferedOutputStream, itemPartList: List<ItemPart>, all: Boolean) {
        try {
            var sb: StringBuilder = itemPartList[0].getFields(all, vehicleNameSelected, true)
            var uSb = sb.toString().toByteArray()
            bos.write(uSb)
            for (part in itemPartList) {
                sb = part.getFields(all, vehicleNameSelected, false)
                uSb = sb.toString().toByteArray()
                bos.write(uSb)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    private fun writePatternsToBuffer(bos: BufferedOutputStream, itemPatternList: List<ItemPattern>, all: Boolean) {
        try {
            var sb: StringBuilder = itemPatternList[0].getFields(all, vehicleNameSelected, true)
            var uSb = sb.toString().toByteArray()
            bos.write(uSb)
            for (pattern in itemPatternList) {
                sb = pattern.getFields(all, vehicleNameSelected, false)
                uSb = sb.toString().toByteArray()
                bos.write(uSb)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Unlike the pattern and part writers, this one loads its own list and checks for emptiness
     * itself, so an empty category table writes nothing.
     */
    private fun writeCategoriesToBuffer(bos: BufferedOutputStream, all: Boolean) {
        try {
            val categories = FactoryCategory.getAll(context)
            if (categories.isNotEmpty()) {
                var sb: StringBuilder = categories[0].getFields(all, vehicleNameSelected, true) // category headers
                var uSb = sb.toString().toByteArray()
                bos.write(uSb)
                for (category in categories) {
                    sb = category.getFields(all, vehicleNameSelected, false)
                    uSb = sb.toString().toByteArray()
                    bos.write(uSb)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Fuel types are loaded through their own factory call and written only if at least one
     * exists.
     */
    private fun writeFuelTypesToBuffer(bos: BufferedOutputStream, all: Boolean) {
        try {
            val fuelTypes = FactoryFuelType.getFuelTypes(context)
            if (fuelTypes.isNotEmpty()) {
                var sb: StringBuilder = fuelTypes[0].getFields(all, vehicleNameSelected, true) // fuel headers
                var uSb = sb.toString().toByteArray()
                bos.write(uSb)
                for (type in fuelTypes) {
                    sb = type.getFields(all, vehicleNameSelected, false)
                    uSb = sb.toString().toByteArray()
                    bos.write(uSb)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * The false passed to getAll is a filter flag of FactoryMoneyType; the rows written are
     * whatever that call returns.
     */
    private fun writeMoneyTypesToBuffer(bos: BufferedOutputStream, all: Boolean) {
        try {
            val moneyTypes = FactoryMoneyType.getAll(context, false)
            if (moneyTypes.isNotEmpty()) {
                var sb: StringBuilder = moneyTypes[0].getFields(all, vehicleNameSelected, true) // money headers
                var uSb = sb.toString().toByteArray()
                bos.write(uSb)
                for (type in moneyTypes) {
                    sb = type.getFields(all, vehicleNameSelected, false)
                    uSb = sb.toString().toByteArray()
                    bos.write(uSb)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Builds the name from the current local time. Calendar.MONTH counts from 0, hence the +1, and
     * each part is left-padded with zeros. trim removes leading and trailing characters up to the
     * space code, and inner spaces become underscores.
     */
    fun getName(FileName: String, masterMode: Boolean): String {
        if (masterMode) {
            return "_MasterBackup.csv"
        } else {
            val calendar = Calendar.getInstance()
            val day = UtilString.correctLengthBefore(calendar.get(Calendar.DAY_OF_MONTH).toString(), 2, "0")
            val month = UtilString.correctLengthBefore((calendar.get(Calendar.MONTH) + 1).toString(), 2, "0")
            val year = UtilString.correctLengthBefore(calendar.get(Calendar.YEAR).toString(), 4, "0")
            val hour = UtilString.correctLengthBefore(calendar.get(Calendar.HOUR_OF_DAY).toString(), 2, "0")
            val minute = UtilString.correctLengthBefore(calendar.get(Calendar.MINUTE).toString(), 2, "0")

            // Example: FileName " My Car " and model "AB 12" give
            // My_Car_ab_12_autobackup_v<version>_<year><month>.csv. Because only year and month
            // are used, every auto backup within the same month gets the same name, and saveCSV
            // deletes the older file.
            if (autoBackup) {
                return "${FileName.trim { it <= ' ' }.replace(" ", "_")}_${Build.MODEL.replace(" ", "_").lowercase(Locale.getDefault())}_autobackup_v${AppSett.currentVersion}_$year$month.csv"
            } else {
                // Example: the same FileName on day 5 of month 3 at 09:07 gives
                // My_Car_v<version>_<year>0305_0907.csv. Two exports in the same minute share a
                // name, and the later one replaces the earlier.
                return "${FileName.trim { it <= ' ' }.replace(" ", "_")}_v${AppSett.currentVersion}_$year$month$day" + "_$hour$minute.csv"
            }

        }
    }

    /**
     * The line starting with ### and the column titles begin the reminder block; "type" is padded
     * to 10 characters so that the tab-separated values line up with the rows from writeNotifies.
     */
    private fun getNotifyHeaders(): StringBuilder {
        // notifications as comment
        return StringBuilder("### notifications info$nl" + UtilString.correctLengthAfter("type", 10, " ") + " \tvalue" + nl)
    }

    /**
     * Returns exactly three rows, popup, push and calendar, each with its label padded to 10
     * characters, a tab and the current AppSett setting string.
     */
    private fun writeNotifies(): ArrayList<StringBuilder> {
        val arrSb = ArrayList<StringBuilder>()

        // notifications as comments
        arrSb.add(StringBuilder(UtilString.correctLengthAfter("popup", 10, " ") + " \t" + AppSett.reminderPopup.settString + nl))
        arrSb.add(StringBuilder(UtilString.correctLengthAfter("push", 10, " ") + " \t" + AppSett.reminderPush.settString + nl))
        arrSb.add(StringBuilder(UtilString.correctLengthAfter("calendar", 10, " ") + " \t" + AppSett.reminderCalendar.settString + nl))

        return arrSb
    }

    /**
     * Called with all = false for each chosen vehicle. The header is taken from the first filter
     * found, so a vehicle without filters adds no section.
     */
    private fun writeFiltersToBuffer(bos: BufferedOutputStream, all: Boolean, idVehicle: Int) {
        try {
            // Filters are read for the vehicle of the loop. Cards below are read the same way.
            val filters = FactorySett.getSettFilterAll(context, idVehicle)
            if (filters.isNotEmpty()) {
                var sb: StringBuilder = filters[0].getFields(all, vehicleNameSelected, true) // filter headers
                var uSb = sb.toString().toByteArray()
                bos.write(uSb)
                for (filter in filters) {
                    sb = filter.getFields(all, vehicleNameSelected, false)
                    uSb = sb.toString().toByteArray()
                    bos.write(uSb)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Same shape as writeFiltersToBuffer, but for the card settings of idVehicle.
     */
    private fun writeCardsToBuffer(bos: BufferedOutputStream, all: Boolean, idVehicle: Int) {
        try {
            val cards = FactorySett.getSettCardsAll(context, idVehicle)
            if (cards.isNotEmpty()) {
                var sb: StringBuilder = cards[0].getFields(all, vehicleNameSelected, true) // card headers
                var uSb = sb.toString().toByteArray()
                bos.write(uSb)
                for (card in cards) {
                    sb = card.getFields(all, vehicleNameSelected, false)
                    uSb = sb.toString().toByteArray()
                    bos.write(uSb)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Menus are read without any vehicle filter; the header comes from the first menu.
     */
    private fun writeMenusToBuffer(bos: BufferedOutputStream, all: Boolean) {
        try {
            val menuList = FactoryMenu.getMenus(context)
            if (menuList.isNotEmpty()) {
                var sb: StringBuilder = menuList[0].getFields(all, vehicleNameSelected, true) // menu headers
                var uSb = sb.toString().toByteArray()
                bos.write(uSb)
                for (menu in menuList) {
                    sb = menu.getFields(all, vehicleNameSelected, false)
                    uSb = sb.toString().toByteArray()
                    bos.write(uSb)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Besides writing rows, this assigns vehicleList for the later loop in saveFile. The header
     * comes from the first vehicle even if it is not chosen, so when the chosen id matches no
     * vehicle, only the header row is written.
     */
    private fun writeVehiclesToBuffer(bos: BufferedOutputStream, all: Boolean) {
        try {
            vehicleList = FactoryVehicle.getVehicles(context)
            if (vehicleList.isNotEmpty()) {
                var sb: StringBuilder = vehicleList[0].getFields(all, vehicleNameSelected, true) // veh headers
                var uSb = sb.toString().toByteArray()
                bos.write(uSb)
                for (vehicle in vehicleList) {
                    if (exportAll || vehicle.id == vehicleIdSelected) {
                        sb = vehicle.getFields(all, vehicleNameSelected, false)
                        uSb = sb.toString().toByteArray()
                        bos.write(uSb)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }
}
