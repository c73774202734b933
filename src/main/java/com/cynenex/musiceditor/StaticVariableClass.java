/*
 * Static helpers and app-wide static state for the audio editor. The helpers read a file's tags
 * into a Track and format sizes and clock times. They pick the temp directory AudioEditor/.Temp
 * and delete files together with their MediaStore rows. They also mark a MediaStore audio row as
 * music, alarm, notification or ringtone and install it as a system default or a contact's
 * ringtone. The delete helpers call scanMediaCard after each removal. That method and
 * setRingToneForContact reach the system through the static MainActivity.context. getAudioPath and
 * getAudioTempDir share one directory choice and create the directory as a side effect.
 */
package com.cynenex.musiceditor;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

public class StaticVariableClass {
	/**
	 * These public static fields act as shared state for other classes; apart from the initial
	 * values of merge_song_data, no_of_song and use_as_value, nothing in this class sets or reads
	 * them.
	 */
	public static ArrayList<Track> origanal_data_main;
	public @Nullable
	static String copy_path;
	public static @NonNull
	ArrayList<Track> merge_song_data = new ArrayList<Track>();
	public static short no_of_song = 0;
	public static @NonNull
	String[] use_as_value = {
			// items for the "use as" popup list
			"Music", "Default Ringtone", "Default Alarm", "Default Notification"
	};
	public static ProgressDialog progressDialog;

	public static boolean home_press;

	public static @Nullable
	Track getTrackObjFromPath(@NonNull final String filename) {
		MediaPlayer mp = null;
		String title = "unknown title";
		String albume = "unknown albume";
		String artiest = "unknow artiest";
		String strDuration = null;
		MediaMetadataRetriever metaRetriver;

		metaRetriver = new MediaMetadataRetriever();
		// This call sits outside the try, so an exception from setDataSource reaches the caller
		// rather than producing a Track with default values.
		metaRetriver.setDataSource(filename);

		try {
			title = metaRetriver
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			if (title == null) {
				// fall back to the file name without its extension
				String t[] = filename.split("/");
				// Takes the last path segment and cuts it at the last dot, e.g.
				// "/sdcard/song.flac" becomes "song"; a name with no dot, or only a leading one,
				// is kept whole.
				title = t[t.length - 1];
				if (title.lastIndexOf('.') > 0)
					title = title.substring(0, title.lastIndexOf('.'));
			}

			albume = metaRetriver
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			if (albume == null)
				albume = "unknown albume";

			artiest = metaRetriver
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			if (artiest == null)
				artiest = "unknown artist";

			strDuration = metaRetriver
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Some files carry no duration tag. The player is muted and started only so
			// getDuration has a prepared source; the duration is read once and the player is
			// released on both the success and failure paths.
			if (strDuration == null) {
				// no duration tag: measure it by preparing a silent player
				mp = new MediaPlayer();

				try {
					mp.setDataSource(filename);
					mp.prepare();
					mp.setVolume(0, 0);
					mp.start();
					strDuration = "" + mp.getDuration();
					mp.stop();
					mp.release();

				} catch (Exception e) {
					e.printStackTrace();
					mp.release();
				}

			}

		} catch (Exception e) {

			// Any failure while reading the tags resets the three text fields to their defaults,
			// but strDuration keeps whatever value it held when the exception hit.
			e.printStackTrace();
			title = "unknown title";
			albume = "unknown albume";
			artiest = "unknow artiest";
		} finally {
			try {
				// Released in finally so the native retriever is freed whether or not reading
				// succeeded.
				metaRetriver.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return new Track(0, filename, title, albume, artiest, strDuration);

	}

	// this function is for geting the audio file size
	public static @NonNull
	String audioFileSizeInMb(final @NonNull File file) {
		String output;
		// Below 1048576 bytes the value is length/1024, e.g. 2048 bytes gives "2.00kb"; above
		// it, 3145728 gives "3.00mb". String.format uses the default locale, so the separator may
		// be a comma.
		if (file.length() < (1024 * 1024)) {
			output = String.format("%.02f", file.length() / (1024f)) + "kb";
		} else {
			output = String.format("%.02f", file.length() / (1024f * 1024f)) + "mb";
		}

		return output;
	}

	public static void testDeleteFile(@NonNull final Context myCxt,
			@NonNull final String filename) {
		final File myFile = new File(filename);
		// The return value of delete is not checked, so the MediaStore row whose DATA column
		// equals the path is removed even if the file itself stays on disk.
		myFile.delete();
		myCxt.getContentResolver().delete(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { filename });

	}

	/**
	 * Empties a directory one level deep. Each direct child is deleted, its MediaStore row is
	 * dropped and the path is rescanned. A path that is not a directory is left alone.
	 */
	public static void tempDeleteFile(@NonNull final Context myCxt,
			@NonNull final String filename) {

		final File myFile = new File(filename);

		if (myFile.isDirectory()) {
			String[] children = myFile.list();
			for (String child : children) {
				// A failure on one child is swallowed so the loop goes on with the rest.
				try {
					new File(myFile, child).delete();
					myCxt.getContentResolver().delete(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							MediaStore.MediaColumns.DATA + "=?",
							new String[] { new File(myFile, child).toString() });
					scanMediaCard(new File(myFile, child).toString());
				} catch (Exception e) {
				}
			}
		}
	}

	public static @Nullable
	String getTimeFormate(final long orig_milli_time) {
		long milli_time = orig_milli_time;
		String hour_part; // hh
		String hour_min; // hh:mm
		String hour_min_sec; // hh:mm:ss
		String full_time; // hh:mm:ss.mmm
		int hour, minute, second, millisecond;

		hour = (int) (milli_time / (3600 * 1000));
		// The long literal keeps hour*3600*1000 in long arithmetic. The later products stay small
		// enough for int because minute and second are already below 60.
		milli_time = milli_time - (hour * 3600 * 1000L);
		minute = (int) (milli_time / (60 * 1000));
		milli_time = milli_time - (minute * 60 * 1000);
		second = (int) (milli_time / (1000));
		milli_time = milli_time - (second * 1000);
		millisecond = (int) (milli_time);

		if (hour < 10)
			hour_part = "0" + hour;
		else
			hour_part = "" + hour;

		if (minute < 10)
			hour_min = hour_part + ":0" + minute;
		else
			hour_min = hour_part + ":" + minute;
		if (second < 10)
			hour_min_sec = hour_min + ":0" + second;
		else
			hour_min_sec = hour_min + ":" + second;

		if (millisecond < 10)
			full_time = hour_min_sec + ".00" + millisecond;
		else if (millisecond < 100)
			full_time = hour_min_sec + ".0" + millisecond;
		else
			full_time = hour_min_sec + "." + millisecond;

		return full_time;
	}

	// returen the temp audio file path
	public static @NonNull
	String getAudioPath(String file_name, String ext) {
		File dir;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { // from KitKat on, the
														// primary external
														// storage is always
														// used
			dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/AudioEditor/.Temp");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			// Before KitKat, the SECONDARY_STORAGE environment variable is used when it is set.
			// The removable card is then chosen only if it has at least 150000000 bytes free and
			// the directory exists or can be made; every other case lands on primary external
			// storage.
			if (System.getenv("SECONDARY_STORAGE") != null) {

				dir = new File(System.getenv("SECONDARY_STORAGE")
						+ "/AudioEditor/.Temp");

				if (new File(System.getenv("SECONDARY_STORAGE"))
						.getFreeSpace() < 150000000L) { // here we are cheking
														// the available space
														// is more than 150mb
														// or not
					// not enought
					// space is
					// avileble
					// in sd card
					dir = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/AudioEditor/.Temp");

					if (!dir.exists()) {
						dir.mkdirs();
					}
				} else {
					// enough space
					if (!dir.exists()) {
						if (!dir.mkdirs()) {
							// can't create the dir on the sd card, fall back
							// to the primary external storage
							dir = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/AudioEditor/.Temp");
							if (!dir.exists()) {
								// The result of this fallback mkdirs is not checked, so the
								// returned path can point into a directory that still does not
								// exist.
								dir.mkdirs();
							}
						}

					}

				}

			} else {
				dir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/AudioEditor/.Temp");
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
		}

		return dir.getAbsolutePath() + "/" + file_name + "." + ext;
	}

	// return the temp dir path audio file path
	public static @NonNull
	String getAudioTempDir() {
		File dir;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { // from KitKat on, the
														// primary external
														// storage is always
														// used
			dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/AudioEditor/.Temp");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			if (System.getenv("SECONDARY_STORAGE") != null) {

				dir = new File(System.getenv("SECONDARY_STORAGE")
						+ "/AudioEditor/.Temp");

				if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000L) { // here
																							// we
																							// are
																							// cheking
																							// the
																							// available
																							// space
																							// is
																							// more
																							// than
																							// 150mb
																							// or
																							// not

					dir = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/AudioEditor/.Temp");

					if (!dir.exists()) {
						dir.mkdirs();
					}
				} else {
					if (!dir.exists()) {
						if (!dir.mkdirs()) {
							dir = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/AudioEditor/.Temp");
							if (!dir.exists()) {
								dir.mkdirs();
							}
						}
					}

				}

			} else {
				dir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/AudioEditor/.Temp");
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
		}

		return dir.getAbsolutePath();
	}

	public static void scanMediaCard(@NonNull final String file) {
		try {
			// The path is trimmed, so leading or trailing spaces in the caller's string do not
			// reach the scanner.
			String[] pathToScan = { file.trim() };
			// Uses the static MainActivity.context instead of a passed context. Any exception,
			// including one from that context being unset, is swallowed, so a failed scan goes
			// unreported.
			MediaScannerConnection
					.scanFile(MainActivity.context, pathToScan, null,
							new ScanCompletedListener());
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes every entry in the parent directory of file_path, the given file included. Each
	 * entry also loses its MediaStore row and is rescanned, one level deep, with failures per
	 * entry swallowed.
	 */
	public static void deleteAllDirFile(@NonNull final Context myCxt,
			@NonNull final String file_path) {
		File myFile = new File(file_path);
		final File parentDir = new File(myFile.getParent());

		if (parentDir.isDirectory()) {
			String[] children = parentDir.list();
			for (String child : children) {
				try {
					new File(parentDir, child).delete();
					myCxt.getContentResolver().delete(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							MediaStore.MediaColumns.DATA + "=?",
							new String[] { new File(parentDir, child).toString() });
					scanMediaCard(new File(parentDir, child).toString());
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The scan result is ignored; the listener exists only because scanFile takes one.
	 */
	static class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
		@Override
		public void onScanCompleted(final String path, final Uri uri) {
		}
	}

	/**
	 * Sets the audio to be a ringtone, notification or alarm
	 * 
	 * @param file
	 *            The audio file that is going to have its type set
	 * @param type
	 *            The audio type its going to have, can be: 0 for music, 1 for
	 *            alarm, 2 for notification, 3 for ringtone
	 * @param myCxt
	 *            The context necessary to access the content resolver
	 */

	public static void setAudioType(final String file, final int type,
			final Context myCxt) {

		ContentValues ContentValue = new ContentValues();
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file);
		// The audio row is found by matching the DATA column to the exact path string, so a path
		// spelled differently from the stored one matches no row and nothing changes.
		final Cursor cur = myCxt.getContentResolver().query(uri, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { file },
				null);

		if (cur.moveToFirst()) {
			if (cur.getCount() > 0) {
				// Column 0 of the result is taken as the row id and appended to the collection URI
				// below to address this single file.
				String ring_id = cur.getString(0);

				// Exactly one of the four IS_ flags ends up true, so the row is not left tagged as
				// two kinds at once. Values outside 0 to 3 put no flags, and the update then
				// writes an empty set.
				switch (type) {

				case 0: // set as music
					ContentValue.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					ContentValue.put(MediaStore.Audio.Media.IS_NOTIFICATION,
							false);
					ContentValue.put(MediaStore.Audio.Media.IS_ALARM, false);
					ContentValue.put(MediaStore.Audio.Media.IS_MUSIC, true);
					break;

				case 1: // set as alarm

					ContentValue.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					ContentValue.put(MediaStore.Audio.Media.IS_NOTIFICATION,
							false);
					ContentValue.put(MediaStore.Audio.Media.IS_ALARM, true);
					ContentValue.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;

				case 2: // set as notification

					ContentValue.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					ContentValue.put(MediaStore.Audio.Media.IS_NOTIFICATION,
							true);
					ContentValue.put(MediaStore.Audio.Media.IS_ALARM, false);
					ContentValue.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;

				case 3: // set as ringtone

					ContentValue.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					ContentValue
							.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					ContentValue.put(MediaStore.Audio.Media.IS_ALARM, false);
					ContentValue.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;

				}
				myCxt.getContentResolver().update(uri, ContentValue,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { file });
				Uri newUri = ContentUris.withAppendedId(uri,
						Long.valueOf(ring_id));
				switch (type) {
				case 1:
					// Set this file as default Alarm
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						// From API 23, writing system defaults needs the user's grant. Without it,
						// the settings screen is opened instead and the default stays unchanged,
						// so the caller has to call again once the grant is given. NEW_TASK is
						// added because myCxt may not be an activity.
						if (Settings.System.canWrite(myCxt)) {
							RingtoneManager.setActualDefaultRingtoneUri(myCxt,
									RingtoneManager.TYPE_ALARM, newUri);
						} else {
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:"
									+ myCxt.getPackageName()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							myCxt.startActivity(intent);
						}

					} else
						RingtoneManager.setActualDefaultRingtoneUri(myCxt,
								RingtoneManager.TYPE_ALARM, newUri);

					break;
				case 2:
					// Set this file as Notification
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						if (Settings.System.canWrite(myCxt)) {
							RingtoneManager.setActualDefaultRingtoneUri(myCxt,
									RingtoneManager.TYPE_NOTIFICATION, newUri);
						} else {
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:"
									+ myCxt.getPackageName()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							myCxt.startActivity(intent);
						}
					} else
						RingtoneManager.setActualDefaultRingtoneUri(myCxt,
								RingtoneManager.TYPE_NOTIFICATION, newUri);

					break;
				case 3:
					// Set this file as default Ringtone
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						if (Settings.System.canWrite(myCxt)) {
							RingtoneManager.setActualDefaultRingtoneUri(myCxt,
									RingtoneManager.TYPE_RINGTONE, newUri);

						} else {
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:"
									+ myCxt.getPackageName()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							myCxt.startActivity(intent);
						}
					} else
						RingtoneManager.setActualDefaultRingtoneUri(myCxt,
								RingtoneManager.TYPE_RINGTONE, newUri);
					break;

				}
			}

		}
		// Closed on every path through the method, whether or not a row matched.
		cur.close();
	}

	public static void setRingToneForContact(final String file,
			final Context myCxt, final Uri contactData) {
		Cursor c = myCxt.getContentResolver().query(contactData, null, null,
				null, null);
		if (c.moveToFirst()) {
			String id = c.getString(c
					.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			ContentValues values = new ContentValues();
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file);
			// c is closed and reused for the media query, so the close below applies to this
			// second cursor.
			c.close();
			c = myCxt.getContentResolver().query(uri, null,
					MediaStore.MediaColumns.DATA + "=?",
					new String[] { file }, null);
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					String ring_id = c.getString(0);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
					myCxt.getContentResolver().update(uri, values,
							MediaStore.MediaColumns.DATA + "=?",
							new String[] { file });
					Uri newUri = ContentUris.withAppendedId(uri,
							Long.valueOf(ring_id));

					// The contact update goes through MainActivity.context's resolver rather than
					// myCxt. It writes the ringtone URI as a string into CUSTOM_RINGTONE of the
					// contact addressed by its _ID.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

						Uri contactUri = Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_URI, id);
						final ContentValues contactValues = new ContentValues();
						contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
								newUri.toString());
						MainActivity.context
								.getContentResolver().update(contactUri, contactValues,
										null, null);
					}

				}
			}
		}
		// Whether or not the contact was found, the cursor that is still open is closed here: the
		// media cursor if the contact row existed, otherwise the original contact cursor.
		if (c != null) {
			c.close();
		}
	}
}
