/*
 * Reads the device's external audio library through the MediaStore content provider and turns the
 * rows into counts or lists of string maps for the views. Each method runs its own query, walks
 * the cursor once and closes it; a null cursor yields zero or an empty list. Track and folder
 * results pass through fileIsExists, so rows whose file is gone from disk are skipped, while album
 * and artist results are not checked against disk. getMusicList takes a MusicType code and a key
 * to narrow the tracks to one album, artist or folder.
 */
package com.rensario.cmeplayer_c.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.rensario.cmeplayer_c.model.MusicType;
import com.rensario.cmeplayer_c.tool.ToolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicUtil {
	/**
	 * Columns requested for album rows. getAlbumList looks each one up by name, so it must stay in
	 * this projection.
	 */
	private static String[] projAlbum = new String[] {  
        "album",  
        "numsongs",
        MediaStore.Audio.Albums._ID,
        MediaStore.Audio.Albums.ALBUM_ART  
    };
	
	/**
	 * Columns requested for artist rows, each read by name in getArtistList.
	 */
	private static String[] projArtist = new String[] {  
        "artist",  
        "number_of_tracks"
    };
	
	/**
	 * Only the file path is needed, because folders are derived from it.
	 */
	private static String[] projFolder = new String[] {   
        MediaStore.Audio.Media.DATA
    };
	

	/**
	 * Counts every album row the provider returns. Unlike the track methods, it checks no file on
	 * disk, and the sort order has no effect on the count.
	 */
	public static int getAlbumCount(Context mContext) {
		int count = 0;
		ContentResolver cr = mContext.getContentResolver();  
		
        Cursor cursor = cr.query(  
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,  
                null,  
                null,  
                null,  
                MediaStore.Audio.Media.ALBUM_KEY
                );  
        
        count = cursor == null ? 0 : cursor.getCount();  
        if (cursor != null) {
        	cursor.close();
        }
        
        return count;
	}
	
	/**
	 * Same as getAlbumCount but over artists. Every row counts, whatever its track total.
	 */
	public static int getArtistCount(Context mContext) {
		int count = 0;
		ContentResolver cr = mContext.getContentResolver();  
		
        Cursor cursor = cr.query(  
        		MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,  
                null,  
                null,  
                null,  
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " desc"
                );  
        
        count = cursor == null ? 0 : cursor.getCount();  
        if (cursor != null) {
        	cursor.close();
        }
        
        return count;
	}
	
	/**
	 * Counts only tracks whose DATA path still exists on disk. It walks the same rows as
	 * getMusicList with MusicType.Music, so the two agree, and the result can be lower than the
	 * provider's row count.
	 */
	public static int getMusicCount(Context mContext) {
		int count = 0;
		ContentResolver cr = mContext.getContentResolver();  
		
        Cursor cursor = cr.query(  
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  
                null,  
                null,  
                null,  
                MediaStore.Audio.Media.IS_MUSIC
                );  
        
        
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				
				if(!fileIsExists(filePath)) {
					continue;
				}
				
				count++;
			}
			cursor.close();
		}
        
        return count;
	}
	
	/**
	 * Builds one map per album with the keys id, count, name and artist. The "artist" key is
	 * filled from the ALBUM_ART column.
	 */
	public static List<Map<String, String>> getAlbumList(Context mContext) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		ContentResolver cr = mContext.getContentResolver();  
		
        Cursor cursor = cr.query(  
        		MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,  
                projAlbum,  
                null,  
                null,  
                MediaStore.Audio.Media.ALBUM_KEY
                );  
        
        
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The numeric columns are turned into strings because the maps hold only strings.
				int a_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
				int a_count = cursor.getInt(cursor.getColumnIndex("numsongs"));
				String a_name = cursor.getString(cursor.getColumnIndex("album"));
				String a_artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
				
				Map<String, String> item = new HashMap<String, String>();
				item.put("id", String.valueOf(a_id));
				item.put("count", String.valueOf(a_count));
				item.put("name", a_name);
				item.put("artist", a_artist);
				list.add(item);
			}
			cursor.close();
		}
        
        return list;
	}
	
	/**
	 * Builds one map per artist with its count and name, ordered by track count from high to low.
	 * For example, an artist with 12 tracks comes before one with 3.
	 */
	public static List<Map<String, String>> getArtistList(Context mContext) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		ContentResolver cr = mContext.getContentResolver();  
		
        Cursor cursor = cr.query(  
        		MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,  
        		projArtist,  
                null,  
                null,  
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " desc"
                ); 
        
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int a_count = cursor.getInt(cursor.getColumnIndex("number_of_tracks"));
				
				String a_name = cursor.getString(cursor.getColumnIndex("artist"));
				// The provider's "<unknown>" artist is shown as a display label instead.
				// ArtistActivity maps that label back before it queries, so the two strings must
				// stay the same.
				if(a_name.equals("<unknown>")) {
					a_name = "未知艺术家";
				}
				
				Map<String, String> item = new HashMap<String, String>();
				item.put("count", String.valueOf(a_count));
				item.put("name", a_name);
				list.add(item);
			}
			cursor.close();
		}
        
        return list;
	}

	/**
	 * Builds one entry per distinct parent folder of the tracks that still exist on disk.
	 */
	public static List<Map<String, String>> getFolderList(Context mContext) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		ContentResolver cr = mContext.getContentResolver();  
		
        Cursor cursor = cr.query(  
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  
        		projFolder,  
                null,  
                null,  
                MediaStore.Audio.Media.IS_MUSIC
                );  
        
        
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				
				String folder, a_name;
				if(!fileIsExists(filePath)) {
					continue;
				}
				
				// For example, /sdcard/Music/a.mp3 gives the path /sdcard/Music and the name
				// Music.
				folder = filePath.substring(0, filePath.lastIndexOf(File.separator));
				a_name = folder.substring(folder.lastIndexOf(File.separator)+1);
				
				Map<String, String> item = new HashMap<String, String>();
				item.put("name", a_name);
				item.put("path", folder);
				
				// indexOf compares maps with equals, that is by equal name and path, so a folder
				// already listed is skipped. The search is linear for each track.
				if(list.indexOf(item) >= 0) {
					continue;
				}
				
				list.add(item);
			}
			cursor.close();
		}
        
        return list;
	}
	
	/**
	 * Returns the existing tracks filtered by _type. MusicType.Music, or any code not handled,
	 * leaves where null and lists all tracks. Each map holds name (the display file name), singer,
	 * path and a duration string from ToolHelper.
	 */
	public static List<Map<String, String>> getMusicList(Context mContext, int _type, String _value) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		String where = null;
		String[] whereArgs = null;
		switch (_type) {
			case MusicType.Album: where = MediaStore.Audio.Media.ALBUM_ID + "=?";
				// String.valueOf returns a String unchanged, but a null _value becomes the text
				// "null".
				whereArgs = new String[] { String.valueOf(_value) };
				break;
			case MusicType.Artist: where = "artist=?";
				whereArgs = new String[] { String.valueOf(_value) };
				break;
			// For _value /sdcard/Music, /sdcard/Music/a.mp3 matches while /sdcard/Music/x/b.mp3 is
			// excluded. An underscore or percent sign in the folder name acts as a LIKE wildcard.
			case MusicType.Folder: where = MediaStore.Audio.Media.DATA + " LIKE ? AND "
					+ MediaStore.Audio.Media.DATA + " NOT LIKE ?";
				// Files directly in the folder _value, not in its subfolders.
				whereArgs = new String[] { _value + "/%", _value + "/%/%" };
				break;
			case MusicType.Music:
				break;
		}
		
		
		
		ContentResolver cr = mContext.getContentResolver();  
		
        Cursor cursor = cr.query(  
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  
                null,  
                where,  
                whereArgs,  
                MediaStore.Audio.Media.IS_MUSIC
                );  
        
        
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String a_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
				String a_singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				String filePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				String da = ToolHelper.getDuration(duration);
				
				if(!fileIsExists(filePath)) {
					continue;
				}
				
				
				Map<String, String> item = new HashMap<String, String>();
				item.put("name", a_name);
				item.put("singer", a_singer);
				item.put("path", filePath);
				item.put("duration", da);
				list.add(item);
				
			}
			cursor.close();
		}
        
        return list;
	}
	
	
	/**
	 * Returns true only when the path exists, whether it is a file or a directory. A null path
	 * makes new File throw, and the catch turns that, or any other exception, into false.
	 */
	public static boolean fileIsExists(String strFile)
	{
		boolean ok = false;
	    try
	    {
	        File f = new File(strFile);
	        if(f.exists())
	        {
	            ok = true;
	        }		   
	    }
	    catch(Exception e)
	    {
	    }
	    
	    return ok;
	}
	
    
}
