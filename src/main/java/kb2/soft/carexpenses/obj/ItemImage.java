/*
 * Holds one image attached to another record, located by ID_OBJECT and TYPE_OBJECT, both as a
 * Bitmap in BMP and as encoded bytes in IMAGE. readFields loads the row, reading the blob only
 * when WITH_IMAGES is set, and initFieldFull decodes it into BMP. prepareFields goes the other
 * way: it scales BMP down and compresses it into IMAGE before addObject or updateObject stores it.
 * The image can also be written to a file, whose path NOTE then holds for deleteObject to remove.
 * It can be exported and imported as Base64 text through getFields and parse.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.tool.UtilImage;
import kb2.soft.carexpenses.tool.UtilString;

public class ItemImage extends Item implements ItemExportInterface {
    public int ID = 0;
    /**
     * FoundExist matches on this and TYPE_OBJECT together, and both are passed to the database on
     * add and update.
     */
    int ID_OBJECT = 0;
    public String NOTE = "";
    public Bitmap BMP;
    /**
     * PNG bytes as stored in the database; null until readFields with WITH_IMAGES or prepareFields
     * fills it.
     */
    private byte[] IMAGE;

	public int IMPORT_ID = 0;
	int IMPORT_ID_OBJECT = 0;
	public boolean IMPORT_ID_OBJECT_FOUND = false;
    private int IMAGE_SIZE = 0;

	int TYPE_OBJECT = 0;

    public ItemImage() {
        OBJ_TYPE = 12;
    }

    public void initFields(Context context) {
    	
    }
    
    public void checkFields() {
    }
    
    public void readFields(Cursor c, int i) {
    	ID = c.getInt(i++);
		ID_OBJECT = c.getInt(i++);
		TYPE_OBJECT = c.getInt(i++);
		NOTE = c.getString(i++);
    	// When WITH_IMAGES is false the blob column is not read and IMAGE keeps its previous
    	// value, which is null on a new object.
    	if (WITH_IMAGES) {
			IMAGE = c.getBlob(i++);
		}
    }

    void initFieldFull() {
    	if (WITH_IMAGES) {
			// BitmapFactory returns null for bytes it cannot decode, so BMP may be null
			// afterwards.
			BMP = getImage(IMAGE);
		}
    }

    /**
     * BMP must be set. It is scaled down to the target size for TYPE_OBJECT and re-encoded as PNG
     * into IMAGE, which is what addObject and updateObject write.
     */
    public void prepareFields() {
    	Bitmap bmp = UtilImage.scaleDown(
    			BMP,
    			UtilImage.getTargetImageSize(TYPE_OBJECT),
    			false);
		IMAGE = getBytes(bmp);
    }
    
	public void addObject() {
		AddData.db.addImage(ID_OBJECT, TYPE_OBJECT, NOTE, IMAGE);
	}

	public void addSubjects() {
	}

	public void updateObject() {
		AddData.db.updateImage(ID, ID_OBJECT, TYPE_OBJECT, NOTE, IMAGE);
	}

	public void updateSubjects() {
	}

	/**
	 * ID is cleared after the row is deleted. A non-empty NOTE is taken as a file path, and that
	 * file is removed as well.
	 */
	public void deleteObject() {
		AddData.db.deleteImage(ID);
		ID = 0;
		if (NOTE.length() > 0) {
			deleteExistFile();
		}
	}
	
	/**
	 * Returns true when the file is gone afterwards, either because it was deleted or because it
	 * never existed.
	 */
	private boolean deleteExistFile() {
		boolean result = false;
    	File mImageFile = new File(NOTE);
    	if (mImageFile.exists()) {
        	if (mImageFile.delete()) {
            	result = true;
            }
        } else {
        	result = true;
        }
    	return result;
	}

	public void deleteSubjects() {
	}
    
	/**
	 * Opens the database, parses the first column of the first row as the new ID, then closes the
	 * database.
	 */
	public void getLastId() {
		AddData.openDB();
		Cursor c = AddData.db.getImageLastId();
		if (c != null) {
			c.moveToFirst();
			ID = Integer.valueOf(c.getString(0));
			c.close();
		}
		AddData.closeDB();
	}

	/**
	 * Checks every stored image without loading its blob, matching on owning id, owning type and
	 * encoded byte length. The first match's id is returned and copied into ID; otherwise the
	 * result is 0. IMAGE on this object must already hold bytes, for example after prepareFields.
	 */
	public long FoundExist() {
    	long found = 0;
		AddData.openDB();
		Cursor c = AddData.db.getImageAll();
		if (c!= null) {
			c.moveToFirst();
			for (int j=1; j<c.getCount()+1; j++) {
				ItemImage IMAGE_OTHER = new ItemImage();
            	IMAGE_OTHER.readFullWithoutImages(c);	//read without image
				if (	IMAGE_OTHER.ID_OBJECT == ID_OBJECT 
						&& IMAGE_OTHER.TYPE_OBJECT == TYPE_OBJECT 
						&& IMAGE_OTHER.IMAGE.length == IMAGE.length
						) {
						found = IMAGE_OTHER.ID;
						ID = IMAGE_OTHER.ID;
						break;
				} 
				c.moveToNext();
			}
			c.close();
		}
		AddData.closeDB();
		return found;
	}
	
    private byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, UtilImage.getImageQuality(TYPE_OBJECT), stream);
		return stream.toByteArray();
	}
    
	private Bitmap getImage(byte[] image) {
	  return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/**
	 * Writes BMP as PNG data, despite the .jpg name, to the TEMP folder under external storage.
	 * mkdir creates only the last level, so the parent folder must exist. The .nomedia file keeps
	 * media scanners from indexing the folder. NOTE is then set to the path and the row updated,
	 * so deleteObject can later remove the file. A failed write returns null and leaves both.
	 */
	public File getStoredImage(Context context) {
		File extDir = new File(Environment.getExternalStorageDirectory() + "/" 
    		+ context.getResources().getText(R.string.folder_name)+"/TEMP");
		boolean success = true;
		if (!extDir.exists()) {
			success = extDir.mkdir();
		}

		File fileData = null;
		if (success) {
			File mNoMedia = new File(extDir,".nomedia");
			if (!mNoMedia.exists()) {
				try {
					mNoMedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// The file name includes ID, so storing the same image again overwrites the earlier
			// file.
			fileData = new File(extDir, "image_"+ID+".jpg");
			try (OutputStream fOut = new FileOutputStream(fileData)) {
				BMP.compress(Bitmap.CompressFormat.PNG, UtilImage.getImageQuality(TYPE_OBJECT), fOut);
			    
				fOut.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			NOTE = fileData.getAbsolutePath();
			update(); 
		}
    	
		return fileData;
	}
	
	public byte[] getByte() {
		return getBytes(BMP);
	}
	
	/**
	 * Writes BMP as PNG into a uniquely named file in the app cache directory and returns that
	 * file. It returns null if the cache directory cannot be used or the temp file cannot be
	 * created. NOTE is not changed, so deleteObject does not remove this file.
	 */
	public File getTemporaryStoredImage(Context context) {
		File extDir = context.getCacheDir();
		boolean success = true;
		if (!extDir.exists()) {
			success = extDir.mkdir();
		}

		File fileData = null;
		if (success && extDir.isDirectory() && extDir.canWrite()) {
			try {
				fileData = File.createTempFile("image-", ".jpg", extDir);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// createTempFile leaves an empty file behind; deleting it lets the stream below create
			// the file afresh under the same unique name.
			if (fileData.exists()) {
				fileData.delete();
			}
			OutputStream fos = null;
			try {
			    fos = new FileOutputStream(fileData, true);
				BMP.compress(Bitmap.CompressFormat.PNG, UtilImage.getImageQuality(TYPE_OBJECT), fos);
			    
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
    	
		return fileData;
	}

	/**
	 * Always encodes at quality 100, whatever TYPE_OBJECT is. Base64.DEFAULT wraps the output into
	 * lines of 76 characters.
	 */
	private String BitMapToString(Bitmap bitmap) {
	    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
	    byte[] b = byteArrayBitmapStream.toByteArray();
	    return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/**
	 * Any decoding failure, including malformed Base64, yields null instead of throwing.
	 */
	private Bitmap StringToBitMap(String encodedString) {
	    try {
	        byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
	        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
	    } catch (Exception e) {
	        return null;
	    }
	}

	/**
	 * The image itself arrives Base64-encoded in encoded_image, not in values. The "image" tag only
	 * gives a size. Returns true only when encoded_image decodes to a bitmap. IMPORT_ID and
	 * IMPORT_ID_OBJECT keep the exporting side's ids.
	 */
	public boolean parse(Context context, String[] tags, String[] values, String encoded_image) {
		boolean result = false;
		if (tags.length > 0 && values.length > 0) {
			for (int i=0; i<tags.length; i++) {
				if (i <= values.length - 1 ) {
					String value = values[i].trim();
					String tag =  tags[i].trim();
					// The _id and id_object tests stand apart from the else-if chain, yet each tag
					// still matches at most one branch. ID_OBJECT itself is never set here; only
					// IMPORT_ID_OBJECT is.
					if (tag.equalsIgnoreCase("_id")) {
						IMPORT_ID = Integer.parseInt(value);
					}
					if (tag.equalsIgnoreCase("id_object")) {
						IMPORT_ID_OBJECT = Integer.parseInt(value);
					}
					if (tag.equalsIgnoreCase("type_object")) {
						TYPE_OBJECT = Integer.parseInt(value);
					} else if (tag.equalsIgnoreCase("note")) {
						NOTE = value;
					} else if (tag.equalsIgnoreCase("image")) {
						IMAGE_SIZE  = Integer.parseInt(value);
					}
				}
			}
			// With an empty encoded_image, BMP keeps its previous value and the result stays
			// false.
			if (encoded_image.length() != 0) {
				BMP = StringToBitMap(encoded_image);
				result = (BMP != null);
			}
		}
		return result;
	}

	/**
	 * Writes a tagged block of owner id, owner type and note, then an untagged line of id_object
	 * and type_object, then the Base64 image text, followed by the end marker. all, vehicle_name
	 * and with_tag are not used, and BMP must be non-null.
	 */
	@Override
	public StringBuilder getFields(boolean all, String vehicle_name, boolean with_tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("### image start info"+nl);
        sb.append(UtilString.getField("id_object", ID_OBJECT, true));
        sb.append(UtilString.getField("type_object", TYPE_OBJECT, true));
        sb.append(UtilString.getField("note", NOTE, true)+nl);
        sb.append(UtilString.getField("id_object", ID_OBJECT, false));
        sb.append(UtilString.getFieldLast("type_object", TYPE_OBJECT, false)+nl);
        sb.append(BitMapToString(BMP));
        sb.append("### image end"+nl);
        return sb;
	}

		
}
