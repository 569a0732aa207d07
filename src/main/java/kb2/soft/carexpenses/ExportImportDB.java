/*
 * Copies the app's private database file and shared-preferences XML to and from a folder on
 * external storage, and moves that folder's files to and from a Dropbox account through the
 * Dropbox Sync API. exportDB writes ce_db.db, preferences.xml and time_last_changes.txt into DATA.
 * exportToDropbox uploads those three files, and importFromDropbox downloads them back under _DBX
 * names. checkTime loads the local and Dropbox timestamps into two static fields that callers can
 * compare. updateDBFromDropbox backs up the private database and then overwrites it, the
 * preferences and the local timestamp with the _DBX copies; reStartApp relaunches the process so
 * the replaced files are opened fresh. Most failures are only logged.
 */
package kb2.soft.carexpenses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.tool.BK;

/**
 * All members are static and nothing is instantiated; the two public timestamp fields are the only
 * state shared between calls.
 */
public class ExportImportDB {

	/**
	 * Millisecond value read from the local time_last_changes_DBX.txt by checkTime; stays 0 until
	 * that file has been read.
	 */
	public static long time_dbx_mili = 0;
	/**
	 * Millisecond value of the last local change, set by checkTime from time_last_changes.txt or
	 * by exportDB to the current time.
	 */
	public static long time_db_mili = 0;
    private static final String LOG_TAG = "LOG_TAG_DBX";
    /**
     * Line terminator written after each entry of the time file; readLine already drops CR and LF,
     * so the later replace calls find nothing to strip in lines read back.
     */
    private static String nl = "\r\n";

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; neither stream is closed
     * here, so the caller owns both.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Scans only the top level of parentDir and keeps plain files whose names start with VEH_ and
	 * end with .jpg, case-sensitively: VEH_2.jpg is kept, VEH_2.JPG and veh_2.jpg are not.
	 * listFiles returns null for a missing or unreadable folder, so the folder must exist before
	 * this call.
	 */
	private static List<File> getImageFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<>();
		File[] files = parentDir.listFiles();
		if (files.length > 0)
			for (File file : files) {
				if (!file.isDirectory()) {
					if (file.getName().endsWith(".jpg")
							&& file.getName().startsWith("VEH_")) {
						inFiles.add(file);
					}
				}
			}
		return inFiles;
	}	
	
	/**
	 * Each field is overwritten only when its file exists; a missing file leaves the field at its
	 * previous value, 0 at first use.
	 */
	public static void checkTime(Context ctx){
    	Log.d(LOG_TAG, ">>> checkTime start");
		String PrjFolder = (String) ctx.getResources().getText(R.string.folder_name);
		File fileDBtime = new File(Environment.getExternalStorageDirectory()
				+ "/" + PrjFolder + "/DATA/time_last_changes.txt");
		File fileDBXtime = new File(Environment.getExternalStorageDirectory()
				+ "/" + PrjFolder + "/DATA/time_last_changes_DBX.txt");

        if(fileDBtime.exists())
            time_db_mili = readTime(fileDBtime);
        if(fileDBXtime.exists())
            time_dbx_mili = readTime(fileDBXtime);
        Log.d(LOG_TAG, "checkTime time_db_mili = "+time_db_mili);
    	Log.d(LOG_TAG, "checkTime time_dbx_mili = "+time_dbx_mili);
	}

    /**
     * Returns the first line parsed as a long, or 0 when the file cannot be opened, is empty or
     * fails to read. A non-numeric first line throws NumberFormatException to the caller, because
     * only IOException is caught.
     */
    private static long readTime(File file){
        long time = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (fis != null) {
            // Closing fis in the finally block releases the file handle, so the reader wrapper is
            // not closed separately.
            @SuppressWarnings("resource")
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String buf_str = null;

            try {
                buf_str = reader.readLine(); // read time_last_changes
                if(buf_str != null) {
                    time = Long.parseLong(buf_str.replace(nl, ""));
                }
            } catch (IOException e) {
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        
        return time; 		
	}

    /**
     * Returns every line after the first, in file order, which in the format written by exportDB
     * are the image names; any open or read failure yields the lines gathered so far, possibly
     * none.
     */
    private static ArrayList<String> readImgList(File file){
        ArrayList<String> img_list = new ArrayList<String>();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (fis != null) {
            @SuppressWarnings("resource")
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String buf_str = null;
            int count = 0;

            try {
                // This first read consumes the timestamp line so that it never enters the list.
                buf_str = reader.readLine(); // read time_last_changes
                while ((buf_str = reader.readLine()) != null) {
                    img_list.add(count++,buf_str.replace(nl, ""));
                }
            } catch (IOException e) {
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        
        return img_list;
	}


	/**
	 * Restores DATA/ce_db.db into the app's databases/ce_db and DATA/preferences.xml into
	 * shared_prefs/<package>_preferences.xml. Only the project folder is created here, not DATA,
	 * so a missing DATA folder makes the first copy fail. The outcome is only logged.
	 */
	public static void importDB(Context ctx) {
    	Log.d(LOG_TAG, ">>> importDB start");		  
		boolean result = true;
        String PrjFolder = (String) ctx.getResources().getText(R.string.folder_name);
        String PkgName = (String) ctx.getResources().getText(R.string.package_name);
    	File extDir = new File(Environment.getExternalStorageDirectory() + "/" +
    			PrjFolder);
        boolean success = true;
        if (!extDir.exists()) {
        	success = extDir.mkdir();
        }       
        if (success) {
    		try {    			
    			//Copy DB from Sdcard
				File from = new File(Environment.getExternalStorageDirectory()
						+ "/" + PrjFolder + "/DATA/ce_db.db");
    	        File to = new File(ctx.getApplicationInfo().dataDir+"/databases/ce_db");
    	        result = CopyFile(from,to);

				//Copy Setting from Sdcard
				from = new File(Environment.getExternalStorageDirectory() + "/" + 
						        PrjFolder + "/DATA/preferences.xml");
		        to = new File(ctx.getApplicationInfo().dataDir+"/shared_prefs/"+PkgName+"_preferences.xml");
		        // Short-circuit: when the database copy failed, the preferences copy is not
		        // attempted.
		        if(!result || !CopyFile(from,to)){ result = false; }
    		}
		    catch (Exception e){
		        Toast.makeText(ctx, e.toString(), Toast.LENGTH_LONG).show();
		    }
		}
		    Log.d(LOG_TAG, "import data " + (result?"":"UN") + "completed");
    }	


	/**
	 * With update_app false, writes into DATA and rewrites the time file. With it true, writes
	 * into a separate DATA_BACKUP_V_<version>_<date> folder and skips the time file.
	 */
	public static void exportDB(Context ctx, boolean update_app) {
    	Log.d(LOG_TAG, ">>> exportDB start");
    	String PRJ_POSTFIX = "";
    	if(update_app){
			Calendar cal = Calendar.getInstance();
			// The suffix is built from AppSett.last_version and the BK.getDate result, so a
			// version string "7" gives a folder name of the form DATA_BACKUP_V_7_ followed by that
			// date text.
			PRJ_POSTFIX = "_BACKUP_V_" + AppSett.last_version + "_" + BK.getDate(cal);
		}
		boolean result = true;
        String PrjFolder = (String) ctx.getResources().getText(R.string.folder_name);
        String PkgName = (String) ctx.getResources().getText(R.string.package_name);
    	File extDir = new File(Environment.getExternalStorageDirectory() + "/" +
    			PrjFolder + "/DATA" + PRJ_POSTFIX);
        boolean success = true;
        if (!extDir.exists()) {
        	// mkdirs rather than mkdir, because neither the project folder nor the suffixed DATA
        	// folder may exist yet.
        	success = extDir.mkdirs();
        }       
        if (success) {
    		try {
		        //Save DB to Sdcard 
		        File from = new File(ctx.getApplicationInfo().dataDir+"/databases/ce_db");
		        File to = new File(Environment.getExternalStorageDirectory() + "/" +
		        				   PrjFolder + "/DATA" + PRJ_POSTFIX + "/" + "ce_db"+ ".db");
		        // Each later step runs only while result is still true, so the first failed copy
		        // makes the rest report failure.
		        result = CopyFile(from, to);
		         
		        //Save Setting to Sdcard
		        from = new File(ctx.getApplicationInfo().dataDir+"/shared_prefs/"+PkgName+"_preferences.xml");
		        to = new File(Environment.getExternalStorageDirectory() + "/" +
		        		      PrjFolder + "/DATA" + PRJ_POSTFIX + "/preferences.xml");
		        if(!result || !CopyFile(from,to)){ result = false; }
		        Log.d(LOG_TAG, "export SP completed");
				long time = System.currentTimeMillis();
				// The in-memory timestamp is updated whether or not the copies succeeded.
				time_db_mili = time;

				// File(parent, child) joins the leading-slash child under extDir, giving
				// extDir/time_last_changes.txt.
				File fileData = new File(extDir, "/time_last_changes.txt");
				// The old file must be removed because the stream below opens in append mode;
				// otherwise the new timestamp would follow the old contents, and readTime would
				// still return the old first line.
				if(fileData.exists()){
					if(!result || !fileData.delete()) result = false;
				}

				if(!update_app) {
					File parentDir = new File(Environment.getExternalStorageDirectory()
							+ "/" + PrjFolder + "/DATA" + PRJ_POSTFIX + "/");
					// The image names come from the same folder the data was just copied into; it
					// exists because mkdirs succeeded above.
					List<File> img_list = getImageFiles(parentDir);


					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(fileData, true);
						BufferedOutputStream bos = new BufferedOutputStream(fos, 0xFFFF);
						// File layout is the timestamp line, then one image name per line, each
						// ending in CRLF; with time 123 and one image it reads
						// "123\r\nVEH_1.jpg\r\n".
						String writeString = time + nl;
						// getBytes uses the platform default charset.
						byte[] bytes = writeString.getBytes();
						bos.write(bytes);
						for (int i = 0; i < img_list.size(); i++) {
							writeString = img_list.get(i).getName() + nl;
							bytes = writeString.getBytes();
							bos.write(bytes);
						}
						bos.flush();
						// Closing bos also closes fos; the finally block closes fos again, and on
						// that second close FileOutputStream does nothing.
						bos.close();

						Log.d(LOG_TAG, "export time completed [" + time + "]");
					} catch (IOException e) {
						e.printStackTrace();
						result = false;
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
								result = false;
							}
						}
					}
				}
		    }
		    catch (Exception e){
		        Toast.makeText(ctx, e.toString(), Toast.LENGTH_LONG).show();
		    	result = false;
		    }
    	}       
		Log.d(LOG_TAG, "export data " + (result?"":"UN") + "completed");
    }

	/**
	 * Copies <project>/<app_name>_autobackup.csv into DATA_BACKUP as
	 * <app_name>_v<version>_<date>.csv. A second run that produces the same date text overwrites
	 * the earlier copy.
	 */
	public static void exportBackupCSV(Context ctx){
		Log.d(LOG_TAG, ">>> exportDB start");
		String POSTFIX = "";
		Calendar cal = Calendar.getInstance();
		POSTFIX = "_v" + AppSett.last_version + "_" + BK.getDate(cal);
		boolean result = true;
		String PrjFolder = (String) ctx.getResources().getText(R.string.folder_name);
		File extDir = new File(Environment.getExternalStorageDirectory() + "/" +
				PrjFolder + "/DATA_BACKUP");
		boolean success = true;
		if (!extDir.exists()) {
			// mkdir creates only DATA_BACKUP, so the project folder must already exist.
			success = extDir.mkdir();
		}
		if (success) {
			try {
				//Backup CSV
				File from = new File(Environment.getExternalStorageDirectory() + "/" +
						PrjFolder + "/" + ctx.getResources().getText(R.string.app_name)+"_autobackup.csv");
				File to = new File(Environment.getExternalStorageDirectory() + "/" +
						PrjFolder + "/DATA_BACKUP/" + ctx.getResources().getText(R.string.app_name)+ POSTFIX +".csv");

				result = CopyFile(from, to);
			}
			catch (Exception e){
				Toast.makeText(ctx, e.toString(), Toast.LENGTH_LONG).show();
				result = false;
			}
		}
		Log.d(LOG_TAG, "export data " + (result?"":"UN") + "completed");
	}

    /**
     * Uploads the three local DATA files to the Dropbox root under their _DBX names. Each upload
     * runs only if the ones before it succeeded. A DbxException from opening the account's file
     * system ends the whole export as failed.
     */
    public static void exportToDropbox(Context ctx, DbxAccountManager dbxAccountManager) {
    	Log.d(LOG_TAG, ">>> exportToDropbox start");
    	boolean result = true;
    	
		DbxFileSystem dbxFiles;
		try {
			dbxFiles = DbxFileSystem.forAccount(dbxAccountManager.getLinkedAccount());
	    	final DbxPath db = new DbxPath("/ce_db_DBX.db");
	    	final DbxPath sp = new DbxPath("/preferences_DBX.xml");
			final DbxPath tm = new DbxPath("/time_last_changes_DBX.txt");
	        
	        String PrjFolder = (String) ctx.getText(R.string.folder_name);
	    	File fileDB = new File(Environment.getExternalStorageDirectory() + "/" + 
	    			PrjFolder + "/DATA/ce_db.db");
	    	File fileSP = new File(Environment.getExternalStorageDirectory() + "/" + 
	    			PrjFolder + "/DATA/preferences.xml");
	    	File fileTM = new File(Environment.getExternalStorageDirectory() + "/" + 
					PrjFolder + "/DATA/time_last_changes.txt");

	    	result = CopyFileToDbx(dbxAccountManager,dbxFiles,db,fileDB);
			if(!result || !CopyFileToDbx(dbxAccountManager,dbxFiles,sp,fileSP)){ result = false; }
			if(!result || !CopyFileToDbx(dbxAccountManager,dbxFiles,tm,fileTM)){ result = false; }

		} catch (DbxException e) {
			e.printStackTrace();
			result = false;
		}
		Log.d(LOG_TAG, "exportToDropbox data " + (result?"":"UN") + "completed");
	}
    
    /**
     * Deletes the local _DBX copies; a file that is already absent counts as success. If the
     * database copy cannot be deleted, the preferences copy is skipped by the short-circuit, and
     * the time copy is then skipped because result is false.
     */
    public static void deleteCopyDropbox(Context ctx) {
    	Log.d(LOG_TAG, ">>> deleteCopyDropbox start");
		boolean result = true;
    	String PrjFolder = (String) ctx.getResources().getText(R.string.folder_name);
    	File fileDB = new File(Environment.getExternalStorageDirectory() + "/" + 
    			PrjFolder + "/DATA/ce_db_DBX.db");
    	File fileSP = new File(Environment.getExternalStorageDirectory() + "/" + 
    			PrjFolder + "/DATA/preferences_DBX.xml");
		File fileTM = new File(Environment.getExternalStorageDirectory() + "/" +
				PrjFolder + "/DATA/time_last_changes_DBX.txt");
		if(!deleteExistFile(fileDB) || !deleteExistFile(fileSP)){ result = false; }
		if(!result || !deleteExistFile(fileTM)){ result = false; }

		Log.d(LOG_TAG, "deleteCopyDropbox data " + (result?"":"UN") + "completed");
    }
    
    /**
     * Returns true only when all three local export files are absent or deleted, stopping at the
     * first delete that fails.
     */
    public static boolean deleteCopyLocal(Context ctx) {
    	Log.d(LOG_TAG, ">>> deleteCopyLocal start");
		boolean result;
    	String PrjFolder = (String) ctx.getResources().getText(R.string.folder_name);
    	File fileDB = new File(Environment.getExternalStorageDirectory() + "/" + 
    			PrjFolder + "/DATA/ce_db.db");
    	File fileSP = new File(Environment.getExternalStorageDirectory() + "/" + 
    			PrjFolder + "/DATA/preferences.xml");
		File fileTM = new File(Environment.getExternalStorageDirectory() + "/" +
				PrjFolder + "/DATA/time_last_changes.txt");
		result = deleteExistFile(fileDB);
		if(!result || !deleteExistFile(fileSP)){ result = false; }
		if(!result || !deleteExistFile(fileTM)){ result = false; }

		Log.d(LOG_TAG, "deleteCopyLocal data " + (result?"":"UN") + "completed");
		return result;
    }
  
    /**
     * Downloads the three Dropbox files into DATA under their _DBX names, each only if the one
     * before it succeeded; remote files that are missing count as failure.
     */
    public static void importFromDropbox(Context ctx, DbxAccountManager dbxAccountManager) {
    	Log.d(LOG_TAG, ">>> importFromDropbox start");
		DbxFileSystem dbxFiles;
    	boolean result = true;
		try {
			dbxFiles = DbxFileSystem.forAccount(dbxAccountManager.getLinkedAccount());

	    	// Sets the Sync API's file cache size limit to 0 before any file is opened.
	    	dbxFiles.setMaxFileCacheSize(0);
	    	final DbxPath db = new DbxPath("/ce_db_DBX.db");
	    	final DbxPath sp = new DbxPath("/preferences_DBX.xml");
			final DbxPath tm = new DbxPath("/time_last_changes_DBX.txt");
	        
	        String PrjFolder = (String) ctx.getResources().getText(R.string.folder_name);
	    	File fileDB = new File(Environment.getExternalStorageDirectory() + "/" + 
	    			PrjFolder + "/DATA/ce_db_DBX.db");
	    	File fileSP = new File(Environment.getExternalStorageDirectory() + "/" + 
	    			PrjFolder + "/DATA/preferences_DBX.xml");
			File fileTM = new File(Environment.getExternalStorageDirectory() + "/" +
					PrjFolder + "/DATA/time_last_changes_DBX.txt");
			// Creates DATA and its parents up front, because CopyFileFromDbx uses createNewFile,
			// which needs the parent folder to exist.
			fileTM.getParentFile().mkdirs();
			result = CopyFileFromDbx(dbxAccountManager,dbxFiles,db,fileDB);
	        if(!result || !CopyFileFromDbx(dbxAccountManager,dbxFiles,sp,fileSP)){ result = false; }
			if(!result || !CopyFileFromDbx(dbxAccountManager,dbxFiles,tm,fileTM)){ result = false; }
		} catch (DbxException.Unauthorized e) {
			e.printStackTrace();
			result = false;
		} catch (DbxException e) {
			e.printStackTrace();
			result = false;
		}
		Log.d(LOG_TAG, "importFromDropbox data " + (result?"":"UN") + "completed");
    }   
    
    /**
     * Replaces the app's private database and preferences, and the local time file, with the _DBX
     * copies from DATA. It first saves the current database as a timestamped backup.
     */
    static void updateDBFromDropbox (Context ctx) {
    	Log.d(LOG_TAG, ">>> updateDBFromDropbox start");
		boolean result = true;
        String PrjFolder = (String) ctx.getResources().getText(R.string.folder_name);
        String PkgName = (String) ctx.getResources().getText(R.string.package_name);
    	File extDir = new File(Environment.getExternalStorageDirectory() + "/" +
    			PrjFolder);
        boolean success = true;
        if (!extDir.exists()) {
        	success = extDir.mkdir();
        }       
        if (success) {    
		    Calendar cal = Calendar.getInstance();
		    String eday = BK.CorrectLengthBefore(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2, "0");
		    // Calendar.MONTH is zero-based, hence the +1. The padded parts produce names such as
		    // "ce_db_BACKUP 20240305 0907.db": month index 2 becomes "03", day 5 becomes "05", and
		    // hour 9 with minute 7 becomes "0907".
		    String emounth = BK.CorrectLengthBefore(String.valueOf(cal.get(Calendar.MONTH)+1), 2, "0");
		    String eyear = BK.CorrectLengthBefore(String.valueOf(cal.get(Calendar.YEAR)), 4, "0");
		    String ehour = BK.CorrectLengthBefore(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2, "0");
		    String emin = BK.CorrectLengthBefore(String.valueOf(cal.get(Calendar.MINUTE)), 2, "0");
	
            //Back up current DB to Sdcard
	        File from = new File(ctx.getApplicationInfo().dataDir + "/databases/ce_db");
	        File to = new File(Environment.getExternalStorageDirectory() + "/" + 
	        				   PrjFolder + "/DATA/ce_db_BACKUP "+eyear+emounth+eday+" "+ehour+emin+".db");
	        // If the backup cannot be written, every later copy is skipped, so the private
	        // database is never replaced without a backup.
	        result = CopyFile(from, to);
	        //Copy Dropbox DB from Sdcard
	        from = new File(Environment.getExternalStorageDirectory() + "/" + 
			        PrjFolder + "/DATA/ce_db_DBX.db");
	        to = new File(ctx.getApplicationInfo().dataDir + "/databases/ce_db");
	        if(!result || !CopyFile(from, to)){ result = false; }
		         
	        //Copy Dropbox Setting from Sdcard
	        from = new File(Environment.getExternalStorageDirectory() + "/" + 
	        		      PrjFolder + "/DATA/preferences_DBX.xml");
	        to = new File(ctx.getApplicationInfo().dataDir + "/shared_prefs/" + PkgName + "_preferences.xml");
	        if(!result || !CopyFile(from, to)){ result = false; }

			//Copy Dropbox TIME over local TIME
			from = new File(Environment.getExternalStorageDirectory() + "/" +
					PrjFolder + "/DATA/time_last_changes_DBX.txt");
			to = new File(Environment.getExternalStorageDirectory() +"/"+PrjFolder+"/DATA/time_last_changes.txt");
			// Copying the Dropbox time file over the local one leaves both files, and so both
			// values checkTime reads, equal.
			if(!result || !CopyFile(from, to)){ result = false; }

		}
		Log.d(LOG_TAG, "updateDBFromDropbox data " + (result?"":"UN") + "completed");
    }
    
    /**
     * Schedules ActivityMain through AlarmManager 100 ms ahead and then ends the process with
     * System.exit(0), so code after a call to this method never runs. The pending alarm, held by
     * the system service, starts the app again.
     */
    public static void reStartApp(Context ctx) {  
    	Log.d(LOG_TAG, ">>> reStartApp start");
        Intent mStartActivity = new Intent(ctx, ActivityMain.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }
    
	/**
	 * Returns true when the file did not exist or was deleted, and false only when a delete
	 * failed.
	 */
	private static boolean deleteExistFile(File toDel){
		boolean result = true;
		if(toDel.exists())
			result = toDel.delete();
		return result;		
	}


	/**
	 * Returns false when the remote path does not exist or an IOException occurs, which is logged.
	 * Otherwise the local target is replaced with the remote file's contents.
	 */
	private static boolean CopyFileFromDbx(DbxAccountManager mDbxAcctMgr, DbxFileSystem dbxFiles, DbxPath from, File to){
		boolean copied = false;
		try {			
			if(DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount()).exists(from)){
				Log.d(LOG_TAG, "file from Dropbox "+from.getName() + " exists");
				DbxFile dbxFile = dbxFiles.open(from);
				try {
			    	// Asks the Sync API to move the open file to its newest available version
			    	// before its contents are read.
			    	dbxFile.update();
					if(to.exists()) {
						to.delete();
					}
					if(to.createNewFile()){
			            try (FileOutputStream out = new FileOutputStream(to);
			                    FileInputStream in = dbxFile.getReadStream()) {
			                copyStream(in, out);
			            }
				    }
				} finally {
			        // Closes the remote file even when reading or writing the local copy throws.
			        dbxFile.close();
				}
		        Log.d(LOG_TAG, "copy from "+from.getName() + " to " + to.getName() + " completed!");
		        copied = true;
			}		
	    	} catch (IOException e) {
	    		Log.d(LOG_TAG, "copy from "+from.getName() + " to " + to.getName() +  " error -"+e.toString());
	    	}
		return copied;
	}
	
	/**
	 * Copies the whole file from position 0 through channels; FileOutputStream truncates any
	 * existing target. Any exception, such as a missing source or target folder, is logged and
	 * gives false.
	 */
	private static boolean CopyFile(File from, File to) {
		boolean copied = false;
		try (FileChannel srcFrom = new FileInputStream(from).getChannel();
				FileChannel dstTo = new FileOutputStream(to).getChannel()) {
			dstTo.transferFrom(srcFrom, 0, srcFrom.size());
			Log.d(LOG_TAG, "copy from "+from.getName() + " to " + to.getName() + " completed!");
			copied = true;
		} catch (Exception e) {
			Log.d(LOG_TAG, "copy from "+from.getName() + " to " + to.getName() + " error -"+e.toString());
			copied = false;
		}
		return copied;
	}

	/**
	 * Any existing remote file at the path is deleted first, so create makes a fresh file there.
	 * The second argument false to writeFromExistingFile asks the library to copy the local file
	 * rather than take it over. Each exception is printed, and the method returns false.
	 */
	private static boolean CopyFileToDbx(DbxAccountManager mDbxAcctMgr, DbxFileSystem dbxFiles, DbxPath to, File from){
		DbxFile dbxFile;
		boolean result = false;
		try {			
			if(DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount()).exists(to)){
				DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount()).delete(to);
			}
			dbxFile = dbxFiles.create(to);
			try {
	    		dbxFile.writeFromExistingFile(from, false);
			} finally {
		        // The remote file is closed whether or not the write throws.
		        dbxFile.close();
			}
	        result = true;
    	} catch (DbxException.Unauthorized e1) {		
    		e1.printStackTrace();
		} catch (DbxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
   	
  }
