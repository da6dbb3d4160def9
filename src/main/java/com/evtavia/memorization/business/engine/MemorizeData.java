/*
 * Turns the memorization range into 1-based QuranAyah objects and page numbers. The range is
 * either the one saved in MemorizeSettings, held there as 0-based surah and ayah indexes, or the
 * same fields on a QuranBookMark. For each ayah it asks QuranDataBase for the page, and for each
 * surah it asks for the ayah count. getMemorizeData packs the playback options into one
 * QuranMemorize, the getMemorizeAyahs overloads walk the range ayah by ayah, and the first/last
 * helpers return only the range ends. Every call reads the settings or bookmark afresh, so results
 * always follow the latest saved values.
 */
package com.evtavia.memorization.business.engine;

import android.content.Context;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.models.QuranAyah;
import com.evtavia.memorization.business.models.QuranBookMark;
import com.evtavia.memorization.business.models.QuranMemorize;

import java.util.ArrayList;

public class MemorizeData {

	/**
	 * Builds one QuranMemorize from the current settings.
	 */
	public static QuranMemorize getMemorizeData(Context context) {

		String[] reciterNames = context.getResources().getStringArray(
				R.array.reciter_names);

		MemorizeSettings settings = MemorizeSettings.getInstance(context);

		QuranMemorize quranMemorize = new QuranMemorize();
		// Surah numbers become 1-based here, but the ayah values below are passed on as stored,
		// without the +1.
		quranMemorize.setStartSurahNumber(settings.getStartSura() + 1);
		quranMemorize.setEndSurahNumber(settings.getEndSura() + 1);

		quranMemorize.setPausedBetweenAyahsTime(settings.getPauseTime());
		// The stored reciter ID is used directly as an index into the reciter_names resource
		// array. It must be below that array's length, or this line throws
		// ArrayIndexOutOfBoundsException.
		quranMemorize.setReciterName(reciterNames[settings.getReciterID()]);
		quranMemorize.setRepeatEachAyahCount(settings.getAyahRepeateNum());
		quranMemorize.setRepeatLastAyahsCount(settings.getLastAyahRepeate());
		quranMemorize.setStackOfAyahs(settings.getAyahStack());

		quranMemorize.setStartAyah(settings.getStartAyah());
		quranMemorize.setEndAyah(settings.getEndAyah());

		return quranMemorize;
	}

	/**
	 * Lists every ayah of the saved range in reading order. Example: stored start sura 1 ayah 4
	 * and end sura 3 ayah 2 become surah 2 ayah 5 through surah 4 ayah 3. That yields 2:5 up to
	 * the last ayah of surah 2, then all of surah 3, then 4:1 to 4:3. If the end lies before the
	 * start, the loops run zero times and an empty list is returned.
	 */
	public static ArrayList<QuranAyah> getMemorizeAyahs(Context context) {

		ArrayList<QuranAyah> ayahs = new ArrayList<QuranAyah>();
		MemorizeSettings settings = MemorizeSettings.getInstance(context);
		QuranDataBase dataBase = QuranDataBase.getInstance(context);

		int startAyah = settings.getStartAyah() + 1;// start from 1
		int startSurah = settings.getStartSura() + 1;// start from 1
		int endSurah = settings.getEndSura() + 1;// start from 1
		// The end ayah is inclusive, since both loops below test with <=.
		int endAyah = settings.getEndAyah() + 1;

		if (startSurah == endSurah) {
			int surahnum = startSurah;
			for (int i = startAyah; i <= endAyah; i++) {
				QuranAyah quranAyah = new QuranAyah();
				quranAyah.setAyahNumber(i);
				quranAyah.setSurahNumber(surahnum);
				int pageNumber = dataBase.getPageNumber(surahnum, i);

				// In a single-surah range, the first ayah for which the database returns page 0
				// ends the list, and no later ayahs are added. The multi-surah branch has no such
				// check and stores whatever page comes back.
				if (pageNumber == 0)
					break;
				else {
					quranAyah.setPageNumber(pageNumber);
					ayahs.add(quranAyah);
				}
			}
		} else {
			for (int surah = startSurah; surah <= endSurah; surah++) {
				// Only the first surah starts at the saved start ayah, and only the last surah
				// stops at the saved end ayah. Surahs in between run from ayah 1 to the count from
				// getNumOfAyas.
				int tempStartAya = startAyah;
				int tempEndAya = endAyah;
				if (surah != startSurah)
					tempStartAya = 1;

				if (surah != endSurah)
					tempEndAya = dataBase.getNumOfAyas(surah);

				for (int j = tempStartAya; j <= tempEndAya; j++) {
					QuranAyah quranAyah = new QuranAyah();
					quranAyah.setAyahNumber(j);

					int pageNumber = dataBase.getPageNumber(surah, j);
					quranAyah.setPageNumber(pageNumber);
					quranAyah.setSurahNumber(surah);

					ayahs.add(quranAyah);
				}
			}
		}
		return ayahs;
	}

	/**
	 * Walks the same saved range but keeps only ayahs whose page equals pageNumber. Each ayah in
	 * the range costs one getPageNumber lookup, even when few fall on that page. A page outside
	 * the range gives an empty list, not null.
	 */
	public static ArrayList<QuranAyah> getMemorizeAyahs(Context context,
			int pageNumber) {

		ArrayList<QuranAyah> ayahs = new ArrayList<QuranAyah>();
		MemorizeSettings settings = MemorizeSettings.getInstance(context);
		QuranDataBase dataBase = QuranDataBase.getInstance(context);

		int startAyah = settings.getStartAyah() + 1;// start from 1
		int startSurah = settings.getStartSura() + 1;// start from 1
		int endSurah = settings.getEndSura() + 1;// start from 1
		int endAyah = settings.getEndAyah() + 1;

		int startPage = dataBase.getPageNumber(startSurah, startAyah);
		int endPage = dataBase.getPageNumber(endSurah, endAyah);

		if (startSurah == endSurah) {

			int surahnum = startSurah;

			for (int i = startAyah; i <= endAyah; i++) {

				int pageNum = dataBase.getPageNumber(surahnum, i);

				if (pageNum == pageNumber) {

					QuranAyah quranAyah = new QuranAyah();
					quranAyah.setAyahNumber(i);
					quranAyah.setSurahNumber(surahnum);
					quranAyah.setPageNumber(pageNum);
					ayahs.add(quranAyah);
				}

			}
		} else {
			for (int surah = startSurah; surah <= endSurah; surah++) {

				int tempStartAya = startAyah;
				int tempEndAya = endAyah;
				if (surah != startSurah)
					tempStartAya = 1;

				if (surah != endSurah)
					tempEndAya = dataBase.getNumOfAyas(surah);

				for (int j = tempStartAya; j <= tempEndAya; j++) {
					int pageNum = dataBase.getPageNumber(surah, j);
					if (pageNum == pageNumber) {
						QuranAyah quranAyah = new QuranAyah();
						quranAyah.setAyahNumber(j);
						quranAyah.setPageNumber(pageNum);
						quranAyah.setSurahNumber(surah);
						ayahs.add(quranAyah);
					}

				}

			}
		}
		return ayahs;
	}

	/**
	 * Walks the bookmark's range instead of the saved settings, with the same 0-based to 1-based
	 * shift. It first checks pageNumber against the pages of the range's first and last ayahs.
	 * When the page lies outside them it returns null instead of an empty list, so callers must
	 * handle null. Example: a range spanning pages 10 to 12 gives null for page 13, and gives the
	 * ayahs printed on page 11 for page 11.
	 */
	public static ArrayList<QuranAyah> getMemorizeAyahs(Context context,
			int pageNumber, QuranBookMark qbm) {

		ArrayList<QuranAyah> ayahs = new ArrayList<QuranAyah>();
		QuranDataBase dataBase = QuranDataBase.getInstance(context);

		int startAyah = qbm.getStartAyah() + 1;// start from 1
		int startSurah = qbm.getStartSurah() + 1;// start from 1
		int endSurah = qbm.getEndSurah() + 1;// start from 1
		int endAyah = qbm.getEndAyah() + 1;

		int startPage = dataBase.getPageNumber(startSurah, startAyah);
		int endPage = dataBase.getPageNumber(endSurah, endAyah);

		// Both page bounds are inclusive.
		if (pageNumber >= startPage && pageNumber <= endPage) {
			if (startSurah == endSurah) {

				int surahnum = startSurah;

				for (int i = startAyah; i <= endAyah; i++) {

					int pageNum = dataBase.getPageNumber(surahnum, i);

					if (pageNum == pageNumber) {

						QuranAyah quranAyah = new QuranAyah();
						quranAyah.setAyahNumber(i);
						quranAyah.setSurahNumber(surahnum);
						quranAyah.setPageNumber(pageNum);
						ayahs.add(quranAyah);
					}

				}
			} else {
				for (int surah = startSurah; surah <= endSurah; surah++) {

					int tempStartAya = startAyah;
					int tempEndAya = endAyah;
					if (surah != startSurah)
						tempStartAya = 1;

					if (surah != endSurah)
						tempEndAya = dataBase.getNumOfAyas(surah);

					for (int j = tempStartAya; j <= tempEndAya; j++) {
						int pageNum = dataBase.getPageNumber(surah, j);
						if (pageNum == pageNumber) {
							QuranAyah quranAyah = new QuranAyah();
							quranAyah.setAyahNumber(j);
							quranAyah.setPageNumber(pageNum);
							quranAyah.setSurahNumber(surah);
							ayahs.add(quranAyah);
						}

					}

				}
			}
		} else
			ayahs = null;

		return ayahs;
	}

	/**
	 * Returns the page holding the first ayah of the saved range. It uses the same +1 shift as
	 * getMemorizeAyahs, so the page agrees with that list's first entry.
	 */
	public static int getFirstMemorizePageNumber(Context context) {
		MemorizeSettings settings = MemorizeSettings.getInstance(context);
		QuranDataBase dataBase = QuranDataBase.getInstance(context);
		int startAyah = settings.getStartAyah() + 1;// start from 1
		int startSurah = settings.getStartSura() + 1;// start from 1
		int startPage = dataBase.getPageNumber(startSurah, startAyah);

		return startPage;
	}

	/**
	 * Same as the settings version, but reads the start from the bookmark.
	 */
	public static int getFirstMemorizePageNumber(Context context,
			QuranBookMark qbm) {
		QuranDataBase dataBase = QuranDataBase.getInstance(context);
		int startAyah = qbm.getStartAyah() + 1;// start from 1
		int startSurah = qbm.getStartSurah() + 1;// start from 1
		int startPage = dataBase.getPageNumber(startSurah, startAyah);

		return startPage;
	}

	/**
	 * Returns the page holding the last ayah of the saved range, found from the 1-based end surah
	 * and end ayah.
	 */
	public static int getLastMemorizePageNumber(Context context) {
		MemorizeSettings settings = MemorizeSettings.getInstance(context);
		QuranDataBase dataBase = QuranDataBase.getInstance(context);

		int endSurah = settings.getEndSura() + 1;// start from 1
		int endAyah = settings.getEndAyah() + 1;
		int endPage = dataBase.getPageNumber(endSurah, endAyah);

		return endPage;

	}

	/**
	 * Same as the settings version, but reads the end from the bookmark.
	 */
	public static int getLastMemorizePageNumber(Context context,
			QuranBookMark qbm) {
		QuranDataBase dataBase = QuranDataBase.getInstance(context);
		int endSurah = qbm.getEndSurah() + 1;// start from 1
		int endAyah = qbm.getEndAyah() + 1;
		int endPage = dataBase.getPageNumber(endSurah, endAyah);

		return endPage;
	}

	/**
	 * Returns the range start as a QuranAyah with its page filled in. Example: stored sura 0 ayah
	 * 0 gives surah 1 ayah 1.
	 */
	public static QuranAyah getFirstAyahInMemorize(Context context) {
		QuranAyah ayah = new QuranAyah();
		MemorizeSettings settings = MemorizeSettings.getInstance(context);
		QuranDataBase dataBase = QuranDataBase.getInstance(context);
		int startAyah = settings.getStartAyah() + 1;// start from 1
		int startSurah = settings.getStartSura() + 1;// start from 1
		int startPage = dataBase.getPageNumber(startSurah, startAyah);

		ayah.setAyahNumber(startAyah);
		ayah.setSurahNumber(startSurah);
		ayah.setPageNumber(startPage);

		return ayah;
	}

	/**
	 * Bookmark counterpart of the method above, with the same +1 shift on surah and ayah.
	 */
	public static QuranAyah getFirstAyahInMemorize(Context context,
			QuranBookMark qbm) {
		QuranAyah ayah = new QuranAyah();
		QuranDataBase dataBase = QuranDataBase.getInstance(context);
		int startAyah = qbm.getStartAyah() + 1;// start from 1
		int startSurah = qbm.getStartSurah() + 1;// start from 1
		int startPage = dataBase.getPageNumber(startSurah, startAyah);

		ayah.setAyahNumber(startAyah);
		ayah.setSurahNumber(startSurah);
		ayah.setPageNumber(startPage);

		return ayah;
	}

	/**
	 * Returns the range end as a QuranAyah, 1-based, with the page looked up from the database.
	 */
	public static QuranAyah getLastAyahInMemorize(Context context) {

		QuranAyah ayah = new QuranAyah();
		MemorizeSettings settings = MemorizeSettings.getInstance(context);
		QuranDataBase dataBase = QuranDataBase.getInstance(context);

		int endSurah = settings.getEndSura() + 1;// start from 1
		int endAyah = settings.getEndAyah() + 1;
		int endPage = dataBase.getPageNumber(endSurah, endAyah);

		ayah.setAyahNumber(endAyah);
		ayah.setSurahNumber(endSurah);
		ayah.setPageNumber(endPage);

		return ayah;
	}

	/**
	 * Bookmark counterpart of the method above; it reads only the end fields of qbm.
	 */
	public static QuranAyah getLastAyahInMemorize(Context context,
			QuranBookMark qbm) {

		QuranAyah ayah = new QuranAyah();
		QuranDataBase dataBase = QuranDataBase.getInstance(context);

		int endSurah = qbm.getEndSurah() + 1;// start from 1
		int endAyah = qbm.getEndAyah() + 1;
		int endPage = dataBase.getPageNumber(endSurah, endAyah);

		ayah.setAyahNumber(endAyah);
		ayah.setSurahNumber(endSurah);
		ayah.setPageNumber(endPage);

		return ayah;
	}
}
