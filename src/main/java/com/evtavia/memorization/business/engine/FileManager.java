/*
 * Resolves app file paths under one base folder on external storage and answers what is stored
 * there: whether a file exists, and how many sounds a surah or reciter has or pages are present.
 * An instance holds one absolute local path, set by setlocalPath and read by getLocalPath. The
 * static methods create the base, Sounds and PagesAndroid folders, count files while skipping
 * names containing "tmp", and delete a reciter's folders or leftover temporary page files. Sound
 * files sit at Sounds, then the lower-cased reciter name, then the three-digit surah folder.
 */
package com.evtavia.memorization.business.engine;

import android.os.Environment;
import android.util.Log;

import com.evtavia.memorization.presentation.QuranApplication;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileManager
{

	/**
	 * Paths passed to the methods below are relative to this folder and start with a slash, such
	 * as "/Sounds/...".
	 */
	public static final String baseLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Amr";
	/**
	 * Evaluated when the class loads, so QuranApplication._context must already be set before
	 * FileManager is first used, or class initialization fails.
	 */
	public static final String baseLocalPath1 = QuranApplication._context.getExternalFilesDir(null).getAbsolutePath() + "/Amr";
	private String localPath;

	public boolean isFileExists(String fileName)
	{
		File file = new File(baseLocalPath + fileName);
		
		return file.exists();
	}
	
	public static void createBaseDirectories()
	{
		// The .nomedia marker is made only when the base folder is new; createNoMediaFile adds it
		// to a folder that already exists.
		if (!(new File(baseLocalPath).exists()))
		{
			File file1 = new File(baseLocalPath);
			// mkdir makes one level only, so the base folder has to exist before the two
			// subfolders below are made.
			file1.mkdir();
			file1 = new File(baseLocalPath + "/.nomedia");
			try
			{
				file1.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		if (!(new File(baseLocalPath + "/PagesAndroid").exists()))
		{
			File file1 = new File(baseLocalPath + "/PagesAndroid");
			file1.mkdir();
		}
		
		

		if (!(new File(baseLocalPath + "/Sounds").exists()))
		{
			File file1 = new File(baseLocalPath + "/Sounds");
			file1.mkdir();
		}
	}
	
	public static boolean isBaseDirectoryCreated()
	{
		
		File baseDirectory = new File(baseLocalPath);
		return baseDirectory.exists();
	}
	
	public static boolean isNoMediaFileCreated()
	{
		Log.e("Create No Media file ::", "can not create no media file");
		File nomediaFile = new File(baseLocalPath + "/.nomedia");
		return nomediaFile.exists();
	}

	public static void createNoMediaFile()
	{
		File nomediaFile = new File(baseLocalPath + "/.nomedia");
		try
		{
			nomediaFile.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean MakeDir(String fileName)
	{
		File file = new File(fileName);
		// The path is used as given, not joined to the base folder; mkdirs also returns false when
		// the folder already exists.
		return file.mkdirs();
	}

	public void setlocalPath(String fileName)
	{
		// Stores the absolute path, so getLocalPath returns null until this is called.
		this.localPath = baseLocalPath + fileName;
	}

	public String getLocalPath()
	{
		return localPath;

	}

	public void deleteFile()
	{

	}

	public boolean renameFile(String oldFileName, String newFileName)
	{
		File oldfile = new File(oldFileName);
		File newfile = new File(newFileName);

		// Both paths are used as given; renameTo reports failure by returning false rather than
		// throwing.
		return oldfile.renameTo(newfile);
	}

	public void createDirectory()
	{

	}
	
	public static int getNumberOfAyatDownloaded(String reciterName,int surahNumber)
	{
		int numofDownloadedFiles = 0;
		String formatedSurahNumber = String.format(Locale.US, "%03d", surahNumber);
		StringBuilder localPath = new StringBuilder("/Sounds" + "/" + reciterName.toLowerCase() + "/" + formatedSurahNumber);
		File file = new File(baseLocalPath + localPath.toString());
		// A missing surah folder is created and counted as zero files.
		if (!file.exists())
		{
			file.mkdirs();
		}
		else
		{
			String[] filesNames = file.list();
			if (filesNames == null)
			{
				numofDownloadedFiles = 0;
			}
			else
			{
				// A name containing "tmp" anywhere is skipped, so "002005.mp3.tmp" is not counted
				// while "002005.mp3" is.
				for (String string : filesNames)
				{
					// unfinished downloads are not counted
					if (!string.contains("tmp"))
					{
						numofDownloadedFiles++;
					}
				}
			}
		}
		return numofDownloadedFiles;
		
	}
	
	public int createPagesDirectory()
	{
		int numofDownloadedFiles = 0;
		File file = new File(baseLocalPath + "/PagesAndroid");
		
		if (!file.exists())
		{
			file.mkdirs();
		}
		
		return numofDownloadedFiles;
	}
	
	public static int getDownloadedPagesCount()
	{
		int numofDownloadedFiles = 0;
		File file = new File(baseLocalPath + "/PagesAndroid");
		if (!file.exists())
		{
			file.mkdirs();
		}
		else
		{
			String[] filesNames = file.list();
			if (filesNames == null)
			{
				numofDownloadedFiles = 0;
			}
			else
			{
				for (String string : filesNames)
				{
					// unfinished downloads are not counted
					if (!string.contains("tmp"))
					{
						numofDownloadedFiles++;
					}
				}
			}
		}
		return numofDownloadedFiles;
	}
	
	public static int getReciterDownloadedAyat(String reciterDirName)
	{
		int filesDownloaded = 0;
		File file = new File(baseLocalPath + "/Sounds/" + reciterDirName);
		if (!file.exists())
		{
			file.mkdirs();
		}
		else
		{
			// Each entry in every surah subfolder is counted with no filter on names, and plain
			// files lying directly in the reciter folder are ignored.
			File[] surahsDirs = file.listFiles();

			// If surahs directories exist, means reciter exist
			if (surahsDirs == null || surahsDirs.length < 1)// no reciter
			{
				return filesDownloaded;
			}

			for (File surahDir : surahsDirs)
			{
				if (surahDir.isDirectory())
				{
					filesDownloaded += surahDir.list().length;
				}
			}

			return filesDownloaded;
		}
		// Reached only when the reciter folder was missing and has just been created.
		return 0;
	}
	
	public static void deleteReciterDirectory(String reciterName)
	{
		StringBuilder localPath = new StringBuilder("/Sounds" + "/" + reciterName.toLowerCase());

		File reciterFodler = new File(baseLocalPath + localPath.toString());
		if (reciterFodler.exists())
		{
			// Only folders named 001 to 114 are emptied; File.delete removes a folder only when it
			// is empty, so the reciter folder stays if anything else is left inside it.
			for (int i = 1; i <= 114; i++)
			{
				String formatedSurahNumber = String.format(Locale.US, "%03d", i);

				File surahSoundsFodler = new File(baseLocalPath + localPath.toString() + "/" + formatedSurahNumber);
				if (surahSoundsFodler.exists())
				{
					File[] surahSoundsFiles = surahSoundsFodler.listFiles();
					for (File file : surahSoundsFiles)
					{
						file.delete();
					}
					surahSoundsFodler.delete();
				}
			}
			reciterFodler.delete();
		}
	}
	
	public static void deleteTempFiles()
	{
		File file = new File(baseLocalPath + "/PagesAndroid");
		String[] filesNames = file.list();
		if (filesNames != null)
		{
			for (String string : filesNames)
			{
				// Only PagesAndroid is scanned, so temporary files under Sounds are left in place.
				if (string.contains("tmp"))
				{
					File tempfile = new File(file, string);
					tempfile.delete();
				}
			}
		}
	}

}
