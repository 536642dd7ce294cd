/*
 * Locates the device's storage roots and gives file-path directories matching Storage Access
 * Framework DocumentFile handles. mSetAllFilesDocumentFiles must run first. It fills the static
 * root Files and DocumentFiles and reports, through one of three codes, whether the SD card is
 * absent, covered by a persisted write grant, or still needs one. mDocumentFileAdresara maps any
 * directory under those roots to a DocumentFile. mSaveSong uses it to write a song's XML beside
 * the song's file through FileUtility. The permission helpers request runtime read and write
 * access to external storage.
 */
package com.tormeno.stagebaxxDEMO.filesIO;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.widget.Toast;

import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.statics.MyStaticConstants;

import java.io.File;
import java.util.List;

public class StorageUtility {
    
	private final String TAG = StorageUtility.class.getSimpleName();
	
	
	/**
	 * Result codes of mSetAllFilesDocumentFiles: 0 when there is no secondary storage, 1 when a
	 * persisted write grant matches the SD root, and 2 when the SD card is present but no grant
	 * matches.
	 */
	public final static int mSD_PRIVILEGES_GRANTED = 1;
	public final static int mSD_NEED_PRIVILEGES = 2;
	public final static int mSD_DISMOUNTED = 0;
	
	/**
	 * These statics stay null until mSetAllFilesDocumentFiles runs. mDocumentFileAdresara compares
	 * directories against them.
	 */
	public static File SD_ROOT_DIR = null;
	public static File INTERNAL_ROOT_DIR = null;
	private static DocumentFile INTERNAL_ROOT_DocumentFile = null;
	private static DocumentFile SD_ROOT_DocumentFile = null;
	

	public StorageUtility(Activity activity) { }
	
	public List<UriPermission> mGetURIpermisionList(Activity activity){

		return activity.getContentResolver().getPersistedUriPermissions();
		 }
	
	/**
	 * Removes the app-private suffix from the primary external files directory. Example:
	 * "/storage/emulated/0/Android/data/<package>/files" becomes "/storage/emulated/0".
	 * DocumentFile.fromFile wraps that path directly, without a tree grant.
	 */
	private void mSetInternalStorageRootFolderFiles (Activity activity){
		
		//way -how to setExternalDir as File
		INTERNAL_ROOT_DIR = new File(mGetInternalStorageDir(activity).getPath().replaceAll("/Android/data/"+activity.getApplicationContext().getPackageName()+"/files", ""));
		
		//way -how to get DocumentFile from Directory/File
		INTERNAL_ROOT_DocumentFile = DocumentFile.fromFile(INTERNAL_ROOT_DIR);
	}
	
		private File mGetInternalStorageDir(Activity activity){

		return activity.getApplicationContext().getExternalFilesDirs(null)[0];
		}
		
	
		private File mGetSDcardDir(Activity activity){

		File SDDIR = null;
		try { 
			// Index 1 is the secondary storage volume. When it is missing, the out-of-range
			// exception is caught and null is returned, which makes mSetAllFilesDocumentFiles
			// report mSD_DISMOUNTED.
			SDDIR = activity.getApplicationContext().getExternalFilesDirs(null)[1];

		}catch (Exception e){
			e.printStackTrace();
		}
		
		return SDDIR; }
	
	
	public int mSetAllFilesDocumentFiles(Activity activity){
		
		//way -how to setExternalDir as File
		mSetInternalStorageRootFolderFiles(activity);
		
		
		
		// SD part
		File sdFile = mGetSDcardDir(activity);
		
		if (sdFile == null){SD_ROOT_DIR = null;
		return mSD_DISMOUNTED;} 
		else  
		{SD_ROOT_DIR = new File(sdFile.getPath().replaceAll("/Android/data/"+activity.getApplicationContext().getPackageName()+"/files", ""));}
		
		List<UriPermission> persistedUris = mGetURIpermisionList(activity);
		for (UriPermission persistedUri : persistedUris) {
		    Uri uri = persistedUri.getUri();
		    if (!persistedUri.isWritePermission()){continue;}

		    DocumentFile df = DocumentFile.fromTreeUri(activity.getBaseContext(), uri);
		    if (df == null){continue;}
		    // A tree grant is taken as the SD root when its lastModified time equals the SD root
		    // directory's, and the first such grant wins. Grants without write access are skipped
		    // before this check.
		    if (df.lastModified() == SD_ROOT_DIR.lastModified()){
		    	SD_ROOT_DocumentFile = df;
				Log.v(TAG, " ******2 SD_ROOT_DocumentFile "+SD_ROOT_DocumentFile.canWrite());
				return mSD_PRIVILEGES_GRANTED;
			}
		}

		// With no matching grant, the SD root falls back to a plain file-backed DocumentFile and
		// the caller is told privileges are still needed.
		SD_ROOT_DocumentFile = DocumentFile.fromFile(SD_ROOT_DIR);
		Log.v(TAG, " ******2 SD_ROOT_DocumentFile "+ (SD_ROOT_DocumentFile == null ?   "null" : SD_ROOT_DocumentFile.canWrite()));
		
		return mSD_NEED_PRIVILEGES;}
	
	private boolean mNeedPermission(Context context){
		
		int permissionReadCheck = ContextCompat.checkSelfPermission(context,
		        Manifest.permission.READ_EXTERNAL_STORAGE);
		int permissionWriteCheck = ContextCompat.checkSelfPermission(context,
		        Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		// Both permissions must be granted. If either is missing, a request is needed.
		if (permissionReadCheck == PackageManager.PERMISSION_GRANTED
				& permissionWriteCheck == PackageManager.PERMISSION_GRANTED) {
			
			return false;
		}
		
		return true; }
	
	private void mRequestPermissions(Activity activity){
		
				    ActivityCompat.requestPermissions( activity,
				            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
				            MyStaticConstants.mREQUEST_READ_WRITE_STORAGE);	 
				}
	
	public void mGrantPermissions(Context context, Activity activity){
		
	    //check storage permissions
	    //request them if needed
	    if (this.mNeedPermission(context)){
	        // Both branches send the same request. Only the toast text and its length depend on
	        // whether the system advises showing a rationale.
	        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
	                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	            Toast.makeText(context, "Allow access please!",
	                    Toast.LENGTH_LONG).show();
	            this.mRequestPermissions(activity);	            
	        }else {
	            Toast.makeText(context, "Granting permisions...",
	                    Toast.LENGTH_SHORT).show();
	            this.mRequestPermissions(activity);
	            
			}
	    }
	}    
	
	/**
	 * Walks up the parents until one of the two cached roots matches, then resolves back down by
	 * name. Directories outside both roots, or a folder not found on the way down, give null.
	 * mSetAllFilesDocumentFiles must run first.
	 */
	public static DocumentFile mDocumentFileAdresara(File adresar) {
		
		if (adresar == null){return null;}
		
		if (adresar.equals(SD_ROOT_DIR)){return SD_ROOT_DocumentFile;}
		else if (adresar.equals(INTERNAL_ROOT_DIR)){return INTERNAL_ROOT_DocumentFile;}
		
		DocumentFile rodic = mDocumentFileAdresara(adresar.getParentFile());
		// Example: with SD root "/storage/X", the directory "/storage/X/Music/Live" recurses up to
		// the root, then resolves findFile("Music") and findFile("Live"). A path under neither
		// root recurses up to "/", whose parent is null.
		return rodic == null ? null : rodic.findFile(adresar.getName());
	}
	
	public static boolean mSaveSong(PolozkaPlaylistu song){
		// The XML is named after the song's file plus ".xml", for example "live.wav" gives
		// "live.wav.xml", in the same folder.
		DocumentFile adresar = mDocumentFileAdresara(song.mGetFile().getParentFile());
		
		if (adresar == null){return false;}
		
		if (adresar.canWrite()) {
			
			//──────EXIST────────
			FileUtility fu = new FileUtility();
			DocumentFile df = adresar.findFile(song.mGetFile().getName()+".xml");
			if (df!=null){
				if (fu.SaveSong(df.getUri(), song.mGetContext() , song)){song.mAfterSaveProperties(); return true;}
				// A failed write reports false, as a folder that cannot be written does.
				return false;
			}else{
			//────NOT EXIST─────
			df = adresar.createFile("txt/xml", song.mGetFile().getName()+".xml");
			if (df!=null){
				if (fu.SaveSong(df.getUri(), song.mGetContext() , song)){song.mAfterSaveProperties(); return true;}
				df.delete();
				return false;
				}
			}
		}
		
		return false;
	}
	
}
