/*
 * Lists every surah read from QuranDataBase and opens QuranActivity at the start page of the
 * tapped surah. onCreate fills detailArray through getSuraDetails before the adapter is built on
 * that same list. Because of this, the row order, the Arabic name array and the click positions
 * all share one index. A tap records the chosen surah ID and clears firstTime, and invalidateViews
 * then makes getView rebuild each row so that only the chosen row gets the selector background.
 */
package com.evtavia.memorization.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.engine.Connection;
import com.evtavia.memorization.business.models.QuranSurah;

import java.util.ArrayList;

public class SurahActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ArrayList<QuranSurah> detailArray;
    private ListView suraList;
    private surahAdapter suraAdapter;
    private int surahID;
    private QuranDataBase quranDataBase;
    /**
     * While this is true no row is highlighted; onItemClick sets it to false.
     */
    private boolean firstTime = false;
    protected Connection conn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surah);
        // This slide-up pair matches the slide-down pair used in onBackPressed.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        // get the surah list view
        suraList = (ListView) findViewById(R.id.surahlist);
        firstTime = true;
        quranDataBase=QuranDataBase.getInstance(this.getApplicationContext());
        // initialize connection
        conn = new Connection();
        getSuraDetails();
        suraAdapter = new surahAdapter(this, detailArray);
        suraList.setAdapter(suraAdapter);
        suraList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        suraList.setOnItemClickListener(this);

    }

    /**
     * Replaces detailArray with the database list. If there is no database instance it returns
     * null, but detailArray stays an empty list, so the adapter still receives a non-null list.
     */
    public ArrayList<QuranSurah> getSuraDetails() {
        detailArray = new ArrayList<QuranSurah>();

        if (quranDataBase == null) {
            return null;
        } else {
            detailArray=quranDataBase.getQuranSurahs();
            return detailArray;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-down animation applies to the finishing transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    public class surahAdapter extends ArrayAdapter<QuranSurah> {

        private String[] arabicSurahsNames;
        private ArrayList<QuranSurah> entries;
        private Activity activity;
        /**
         * Loaded once per adapter and applied to the Arabic name in every row.
         */
        private Typeface typeFace = Typeface.createFromAsset(
                SurahActivity.this.getAssets(), "fonts/Quraan_Othmani.ttf");


        public class ViewHolder {
            public TextView suarhName;
            public TextView surahIndex;
            public TextView surahPage;
            public TextView surahNameArabic;

        }

        public surahAdapter(Activity a,
                            ArrayList<QuranSurah> d) {
            super(a, R.layout.surah_list_row, d);
            entries = d;
            activity = a;
            // getView indexes this array by list position. It must hold the names in the same
            // order as the database list and have at least as many entries, or getView throws
            // ArrayIndexOutOfBoundsException.
            arabicSurahsNames = getResources().getStringArray(R.array.arabic_surah_names);

        }


        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            LayoutInflater vi = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so each call also
            // builds a fresh view holder.
            v = vi.inflate(R.layout.surah_list_row, null);
            final ViewHolder holder = new ViewHolder();
            holder.suarhName = (TextView) v.findViewById(R.id.suarh);
            holder.surahIndex = (TextView) v.findViewById(R.id.surahno);
            holder.surahPage = (TextView) v.findViewById(R.id.surahpage);
            holder.surahNameArabic = (TextView) v
                    .findViewById(R.id.surahNameArabic);
            holder.surahNameArabic.setTypeface(typeFace);

            if (firstTime) {
                v.setBackgroundResource(android.R.color.transparent);
            } else {

                // After the first tap, only the row whose surah ID equals surahID gets the
                // selector. Every other row is set to transparent because rows are rebuilt each
                // time.
                if (surahID == entries.get(position)
                        .getSurahID()) {
                    v.setBackgroundResource(R.drawable.list_view_selector);
                } else {
                    v.setBackgroundResource(android.R.color.transparent);

                }

            }

            v.setTag(holder);

            // Setting all values in listview
            if (entries.get(position) != null) {
                holder.suarhName.setText(entries.get(position)
                        .getSurahName());
                holder.surahIndex.setText(entries.get(position)
                        .getSurahID()
                        + "");

                // This text view shows the surah's ayah count.
                holder.surahPage.setText(entries.get(position)
                        .getNumOfAyahs()
                        + "");

                holder.surahNameArabic.setText(arabicSurahsNames[position]);
            }

            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        firstTime = false;
        // firstTime and surahID must be set before invalidateViews, so the rebuilt rows show the
        // new selection.
        surahID = detailArray.get(position).getSurahID();
        suraList.invalidateViews();
        Intent surah = new Intent(getApplicationContext(),
                QuranActivity.class);
        // QuranActivity receives the surah ID, the start page under PageNumber, and mode 1.
        surah.putExtra("surahIndex", detailArray.get(position).getSurahID());
        surah.putExtra("PageNumber", detailArray.get(position).getStartPage());
        surah.putExtra("mode", 1);
        this.startActivity(surah);

    }


}
