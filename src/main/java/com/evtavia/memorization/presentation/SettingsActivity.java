/*
 * Builds the settings screen for a memorization session, where the user picks a start and end
 * surah and ayah, a reciter, and either stacking or non-stacking mode, each mode with its own
 * pause and repeat seek bars. onCreate looks up the views and adapters (intilize), restores the
 * stored values from MemorizeSettings (getSavedValues), and only then attaches the radio, seek bar
 * and spinner listeners. The listeners update fields that hold zero-based surah and ayah indexes
 * and the chosen counts. The end surah list, and the end ayah list when both ends share a surah,
 * are trimmed so they begin at the start choice, and listener positions are shifted back to
 * absolute indexes. Save writes the fields through MemorizeSettings and returns RESULT_OK with a
 * mode and a page number; back returns RESULT_CANCELED.
 */
package com.evtavia.memorization.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.engine.MemorizeSettings;
import com.evtavia.memorization.presentation.adapters.SurahNamesAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsActivity extends Activity 
{

	/**
	 * Zero-based surah index, equal to a position in the full surah list; the end index is rebuilt
	 * from the trimmed end list as start index plus spinner position.
	 */
	private int startSuraNumbr;
	private int endSurahNumber;
	
	/**
	 * Sent as the "mode" extra of the result intent on save.
	 */
	private static final int ZERO_MODE = 0;
	
	private Spinner startSurahSpinner;
	private Spinner endSurahSpinner;
	private Spinner reciterSpinner;
	private Spinner startAyaSpinner;
	private Spinner endAyaSpinner;
	/**
	 * Zero-based ayah positions within the full ayah list of their surah, even when the end
	 * spinner shows a trimmed list.
	 */
	private int startAyaNo;
	private int endAyaNo;
	private int ReciterNum;
	/**
	 * 1 when stacking mode is selected, 0 for non-stacking; getSavedValues sets it from
	 * getAyahStack() == 1.
	 */
	private int ayastacknumber;
	
	private TextView stackPauseSecondsTitleTxt ;
	private SeekBar stackPauseSecondsSBar ;
	private  TextView stackPauseSecondsTxt ;
	private TextView stackRepeaLastTtitleTxt ;
	private SeekBar stackRepeatSBar ;
	private TextView stacklastAyaTxt ;
	
	private TextView nonStackPauseTimeTitleTxt ;
	private  SeekBar nonStackPauseSecondsSBar ; 
	private TextView nonStackPauseTimeTxt ;
	private TextView nonStackRepeatTitleTxt ; 
	private SeekBar nonStackRepeatSBar ;
	private TextView nonStackRepeatText ;
	
		
	private MemorizeSettings memorizeSettings;
	private QuranDataBase quranDataBase;
	private ArrayList<String> endSurahNames;
	private ArrayList<String> surahNames;
	private ArrayList<String> endAyaArray;
	private ArrayList<String> startAyaArray;
	private RadioButton stackingRadioBtn;
	private RadioButton nonStackingRadioBtn;
	public ArrayList<String> recitrs;
	/**
	 * Shared by both pause seek bars: whichever bar last moved, or the active bar on a mode
	 * switch, sets it.
	 */
	private int PauseTimeNo;
	/**
	 * Both repeat counts start at 1 and stay at least 1, because the seek bar listeners store
	 * progress + 1.
	 */
	private int LastAyahRepeateNo = 1;
	private int AyarepeatNumber = 1 ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// Must be set before intilize, since getSuraNames and getStartAya return null while the
		// database reference is null.
		quranDataBase = QuranDataBase.getInstance(getApplicationContext());
		
		// Order matters: views and adapters first, then stored values, then listeners, so the
		// setChecked and setProgress calls in getSavedValues run before any listener is registered
		// and fire none of them.
		intilize();
		getSavedValues();
		setSeekBarListener();
		
		// Each radio listener also flips the other button; the nested callback repeats the same
		// state, and the chain stops because setChecked notifies only when the checked state
		// actually changes.
		stackingRadioBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	        {
	            if (stackingRadioBtn.isChecked())
	            {
	            	setStackEnabled(true);
	            	nonStackingRadioBtn.setChecked(false);
	            	setNonStackEnabled(false);
	            	ayastacknumber = 1 ;
	            	// Switching mode copies the newly active bar's progress into the shared pause
	            	// field, so save uses that mode's pause and not the other bar's.
	            	PauseTimeNo =stackPauseSecondsSBar.getProgress();
	            }
	            else
	            {
	            	PauseTimeNo =nonStackPauseSecondsSBar.getProgress();
	            	ayastacknumber = 0 ;
	            	setStackEnabled(false);
	            	nonStackingRadioBtn.setChecked(true);
	            	setNonStackEnabled(true);
	            }
	        }
	    });
		
		nonStackingRadioBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	        {
	            if (nonStackingRadioBtn.isChecked())
	            {
	            	ayastacknumber = 0 ;
	            	setStackEnabled(false);
	            	stackingRadioBtn.setChecked(false) ;
	            	setNonStackEnabled(true);
	            	PauseTimeNo =nonStackPauseSecondsSBar.getProgress();
	            }
	            else
	            {
	            	PauseTimeNo =stackPauseSecondsSBar.getProgress();
	            	ayastacknumber = 1 ;
	            	setStackEnabled(true);
	            	stackingRadioBtn.setChecked(true) ;
	            	setNonStackEnabled(false);
	            }
	        }
	    });
		
		// Spinner listeners are set after getSavedValues, so restoring the stored selections does
		// not go through them.
		setSpinnersListeners();
		// Save stores the current fields and returns RESULT_OK with the start page, then closes
		// the screen.
		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveClick();
			}
		});
	}
	

	private void setNonStackEnabled(boolean nonStackEnabled)
	{
		nonStackPauseTimeTitleTxt.setEnabled(nonStackEnabled);
		nonStackPauseSecondsSBar.setEnabled(nonStackEnabled);
		nonStackPauseTimeTxt.setEnabled(nonStackEnabled);
		nonStackRepeatTitleTxt.setEnabled(nonStackEnabled);
		nonStackRepeatSBar.setEnabled(nonStackEnabled);
		nonStackRepeatText.setEnabled(nonStackEnabled);
		
	}


	private void setStackEnabled(boolean stackEnabled)
	{
		stackPauseSecondsTitleTxt.setEnabled(stackEnabled);	
		stackPauseSecondsSBar.setEnabled(stackEnabled);
		stackPauseSecondsTxt.setEnabled(stackEnabled);
		stackRepeaLastTtitleTxt.setEnabled(stackEnabled);
		stackRepeatSBar.setEnabled(stackEnabled);
		stacklastAyaTxt.setEnabled(stackEnabled);
		
	}


	 private void setSeekBarListener() 
	 {
		    // Pause bars store progress directly as seconds: progress 5 shows "5" followed by the
		    // _seconds string.
		    stackPauseSecondsSBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					stackPauseSecondsTxt.setText(PauseTimeNo+getString(R.string._seconds));
					
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				 PauseTimeNo=progress;
				 stackPauseSecondsTxt.setText(PauseTimeNo+getString(R.string._seconds));
				}
		    });
		    stackRepeatSBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					stacklastAyaTxt.setText(LastAyahRepeateNo+getResources().getString(R.string.time));
					
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					  // Progress 0 means one repeat; getSavedValues sets progress to the stored
					  // count minus 1, so a stored 3 gives progress 2.
					  LastAyahRepeateNo = progress+1;
					  stacklastAyaTxt.setText(LastAyahRepeateNo+getResources().getString(R.string.time));				
				 }
		    });
		    nonStackRepeatSBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					nonStackRepeatText.setText(AyarepeatNumber+getResources().getString(R.string.time));
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					AyarepeatNumber = progress+1;
					nonStackRepeatText.setText(AyarepeatNumber+getResources().getString(R.string.time));				
				 }
		    });
		    
		  
		    // Writes the same PauseTimeNo as the stacking pause bar; only the bar enabled for the
		    // current mode can be moved.
		    nonStackPauseSecondsSBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					nonStackPauseTimeTxt.setText(PauseTimeNo+getString(R.string._seconds));
					
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				 PauseTimeNo=progress;
				 nonStackPauseTimeTxt.setText(PauseTimeNo+getString(R.string._seconds));
				}
		    });
		 
	}

	private void saveClick() 
	{
	   
		// Passes the fields as they stand; the spinner and seek bar listeners have kept them in
		// step with the widgets.
		memorizeSettings.saveSettings(startSuraNumbr, endSurahNumber,
				 startAyaNo, endAyaNo, ReciterNum,PauseTimeNo,ayastacknumber,LastAyahRepeateNo,AyarepeatNumber);
			   
			   Toast.makeText(getApplicationContext(),"Items saved successfully",Toast.LENGTH_LONG).show();
			   Intent memorizeIntent = new Intent();
			   memorizeIntent.putExtra("mode", ZERO_MODE);
			   MemorizeSettings settings = MemorizeSettings.getInstance(getApplicationContext());
			   // Reads the start back from the settings object and adds 1 to each zero-based index
			   // before asking for the page; start surah 0 and ayah 0 become sura 1, aya 1.
			   int sura = settings.getStartSura() + 1;
			   int aya = settings.getStartAyah() + 1;
			   QuranDataBase quranDataBase = QuranDataBase.getInstance(getApplicationContext());
			   int pageNumber = quranDataBase.getPageNumber(sura, aya);
			   memorizeIntent.putExtra("PageNumber", pageNumber);
			   // The caller gets the page of the start ayah in the "PageNumber" extra.
			   setResult(RESULT_OK, memorizeIntent);
			   finish();
	}
	
	private void setSpinnersListeners() 
	{
 
		   // Each listener below is registered in a posted Runnable, so it is added only after
		   // onCreate returns and after the selections getSavedValues made; the reciter listener
		   // at the end is attached directly.
		   startSurahSpinner.post(new Runnable(){
        	 
        	   public void run() {
        		   startSurahSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			           
        			   @Override
			           public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
        			   {
        			      fillSettingsData(position);
			           }
			           
        			   @Override
			           public void onNothingSelected(AdapterView<?> arg0) {
			               
			           }
			       });
             }
		   });
			   
		   
		   endSurahSpinner.post(new Runnable(){
        	 
        	   public void run() {
        		   endSurahSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			           
        			   @Override
			           public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
        			   {
        			       // The end spinner lists surahs from the start surah on, so position 0
        			       // is the start surah; adding startSuraNumbr gives the absolute index,
        			       // for example start 2 and position 3 give surah index 5.
        			       changeLastSurahData(startSuraNumbr + position);
        			   }
			           
        			   @Override
			           public void onNothingSelected(AdapterView<?> arg0) {
			               
			           }
			       });
             }
		   });
		   
		   startAyaSpinner.post(new Runnable(){
        	 
        	   public void run() {
        		   startAyaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			          
        			   @SuppressWarnings("unchecked")
					   @Override
			           public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
        			   {
        			        startAyaNo = position;
        			        // The end index is start position plus end position, so the two
        			        // compare equal only when the end spinner is at position 0, that is
        			        // when the range starts and ends in one surah.
        			        int startSurahSelection = startSurahSpinner.getSelectedItemPosition();  
        			        int endSurahSelection = startSurahSpinner.getSelectedItemPosition()
        					                     + endSurahSpinner.getSelectedItemPosition();
        			        
        			        if (startSurahSelection == endSurahSelection)
        			        {
        			        	// The end list is the start list minus its first numOfRemove
        			        	// items, so the size difference is how many leading ayahs it
        			        	// already drops.
        			        	int numOfRemove = startAyaArray.size() - endAyaArray.size();
        			        	boolean setSelection = false;
        			        	int previousSelection = 0;
        			        	// Remembers the absolute end ayah (trimmed position plus offset)
        			        	// when it still lies after the new start, so it can be selected
        			        	// again after the list is rebuilt.
        			        	if (startAyaNo < (numOfRemove + endAyaSpinner.getSelectedItemPosition()))
        			        	{
        			        		setSelection = true;
        			        		previousSelection = endAyaSpinner.getSelectedItemPosition() + numOfRemove;
        			        	}
        			        	
        			        	// When the new start is before ayahs already dropped, those cannot
        			        	// be restored by removing more, so the end list is recloned in
        			        	// full from the start list.
        			        	if (startAyaNo < numOfRemove)
        			        	{
        			        		endAyaArray.clear();
        			        		endAyaArray = null;
        			        		endAyaArray = (ArrayList<String>) startAyaArray.clone();
        			        		numOfRemove =0;
        			        	}
        			        	
        			        	// Drops items until the list begins at the new start ayah. Example
        			        	// with 7 ayahs, old start 3 (4 items left) and end position 2
        			        	// (absolute 5): choosing start 1 reclones, removes 1, and selects
        			        	// 5 - 1 = 4, keeping absolute end 5.
        			        	for (int j = numOfRemove; j < startAyaNo; j++) 
        			        	{
        				            endAyaArray.remove(0);
        				            numOfRemove++;
        			        	}
        			        	
        			        	SpinnerAdapter AyaNoAdapter  = new SpinnerAdapter(SettingsActivity.this, 
    				            		android.R.layout.simple_spinner_item, endAyaArray);
        			        	endAyaSpinner.setAdapter(AyaNoAdapter);
        			        	// Without a kept selection the end falls to the first shown item,
        			        	// which is the start ayah itself; in the example above, choosing
        			        	// start 6 leaves one item and endAyaNo 6.
        			        	endAyaNo = numOfRemove;
        			        	
        			        	if(setSelection)
        			        	{
        			        		// Converts the kept absolute end back to a position in the
        			        		// trimmed list and stores the absolute value.
        			        		endAyaSpinner.setSelection(previousSelection - numOfRemove);
        			        		endAyaNo = previousSelection;
        			        	}
        			        }
			           }
			           
        			   @Override
			           public void onNothingSelected(AdapterView<?> arg0) {
			               
			           }
			       });
             }
		   });
		   
		   endAyaSpinner.post(new Runnable(){
        	 
        	   public void run() {
        		   endAyaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			           
        			   @Override
			           public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
        			   {
        		
        				   int startSurahSelection = startSurahSpinner.getSelectedItemPosition();  
        			        int endSurahSelection = startSurahSpinner.getSelectedItemPosition()
        					                     + endSurahSpinner.getSelectedItemPosition();
        			        // In the same surah the list starts at the start ayah, so its offset
        			        // is added back; otherwise the list is complete and the position is
        			        // already absolute.
        			        if (startSurahSelection == endSurahSelection)
        			        	endAyaNo = (position+startAyaNo);
        			        else
        			        	endAyaNo = position;
			           }
			           
        			   @Override
			           public void onNothingSelected(AdapterView<?> arg0) {
			               
			           }
			       });
             }
		   });
		   
		
		   // The reciter position is stored as is as the reciter number; getSavedValues restores
		   // it as a spinner position.
		   reciterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			   
    			   @Override
		           public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
    			   {
    				   setReciterNames(position);
		           }
		           
    			   @Override
		           public void onNothingSelected(AdapterView<?> arg0) {
		               
		           }
		       });
		   
		   
}

  public void intilize()
	{ 
		// The start list holds every surah; the end list is trimmed below to begin at the stored
		// start surah.
		surahNames = getSuraNames();		
		endSurahNames = getSuraNames();
		stackingRadioBtn = (RadioButton) findViewById(R.id.stackingRadioButton);
		stackPauseSecondsTitleTxt = (TextView) findViewById(R.id.stackPauseTimeTitleTxt);
		stackPauseSecondsSBar = (SeekBar) findViewById(R.id.stackPauseTimeSBar);
		stackPauseSecondsTxt = (TextView) findViewById(R.id.stackingPauseTimeTextView);
		stackRepeaLastTtitleTxt = (TextView) findViewById(R.id.stackLastAyaRepeatTitleTxt);
		stackRepeatSBar = (SeekBar) findViewById(R.id.stackRepeatLastAyahSBar);
		stacklastAyaTxt = (TextView) findViewById(R.id.stacklastAyaRepeatTxt);
		nonStackingRadioBtn = (RadioButton) findViewById(R.id.nonstackingRadioButton);
		nonStackPauseTimeTitleTxt = (TextView) findViewById(R.id.nonStackPauseTimeTitleTxt);
		nonStackPauseSecondsSBar = (SeekBar) findViewById(R.id.nonStackPauseTimeSeekBar);
		nonStackPauseTimeTxt = (TextView) findViewById(R.id.nonStackPauseTimeTextView);
		nonStackRepeatTitleTxt = (TextView) findViewById(R.id.nonStackRepeatTitleTxt);
		nonStackRepeatSBar = (SeekBar) findViewById(R.id.nonStackRepeatEachAyahSBar);
		nonStackRepeatText = (TextView) findViewById(R.id.nonStackRepeatEachAyahTxt);
		startSurahSpinner = (Spinner) findViewById(R.id.spinnerStartSurah);
		endSurahSpinner = (Spinner) findViewById(R.id.spinnerEndsurah);
		reciterSpinner = (Spinner) findViewById(R.id.spinnerreciter);
		startAyaSpinner = (Spinner) findViewById(R.id.spinnerstartayah);
		endAyaSpinner = (Spinner) findViewById(R.id.spinnernuberofayah);
	
	    memorizeSettings = MemorizeSettings.getInstance(getApplicationContext());
	    
	    SurahNamesAdapter SurahAdapter = new SurahNamesAdapter(this, android.R.layout.simple_spinner_item,surahNames);
		startSurahSpinner.setAdapter(SurahAdapter);
		// Counts the names dropped from the end list: a stored start surah of 2 drops two names,
		// so end position 0 then stands for surah index 2.
		int numOfRemoveItems = 0;
		if(memorizeSettings.getStartSura()!=0)
		{    	
			for (int index = 0 ; index < memorizeSettings.getStartSura() ; index++)
			{
				numOfRemoveItems++;
				endSurahNames.remove(0);
				
			}
		}
		
		SurahNamesAdapter surahNamesAdapter = new SurahNamesAdapter(this, android.R.layout.simple_spinner_item,endSurahNames);
	
		// The drop count is handed to the end surah adapter together with the trimmed list.
		surahNamesAdapter.setStartPosition(numOfRemoveItems);
		endSurahSpinner.setAdapter(surahNamesAdapter);
	    
	    String [] reciters = getResources().getStringArray(R.array.reciter_names);
	    recitrs = new ArrayList<String>(Arrays.asList(reciters));
	    SpinnerAdapter reciterAdapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item,recitrs);
		reciterSpinner.setAdapter(reciterAdapter);
	    
	}

	public void getSavedValues()
	{
		
        // The stored pause fills the shared field in both modes; only the active mode's bar and
        // label are set from it.
        PauseTimeNo = memorizeSettings.getPauseTime();
        
        // Restores one mode: sets its bar and label from storage, shows the default "0" seconds
        // and "1" time on the inactive mode's labels, and disables the inactive controls.
        if(memorizeSettings.getAyahStack() == 1)
        {
        	stackingRadioBtn.setChecked(true);
        	nonStackingRadioBtn.setChecked(false);
        	ayastacknumber=1;   	
        	
        	// Progress is one below the count, matching the progress + 1 rule in the repeat bar
        	// listeners.
        	stackRepeatSBar.setProgress(memorizeSettings.getLastAyahRepeate() - 1);
        	LastAyahRepeateNo=memorizeSettings.getLastAyahRepeate() ;
        	
        	stackPauseSecondsTxt.setText(memorizeSettings.getPauseTime()+getString(R.string._seconds));
        	nonStackPauseTimeTxt.setText("0"+getString(R.string._seconds));
        	
        	stackPauseSecondsSBar.setProgress(memorizeSettings.getPauseTime());
        	stacklastAyaTxt.setText(memorizeSettings.getLastAyahRepeate()+getResources().getString(R.string.time));
        	nonStackRepeatText.setText("1"+getResources().getString(R.string.time));
        	
            setStackEnabled(true);
            setNonStackEnabled(false);
        }
        else
        {
        	stackingRadioBtn.setChecked(false);
        	nonStackingRadioBtn.setChecked(true);
        	ayastacknumber=0;
        	
        	nonStackRepeatSBar.setProgress(memorizeSettings.getAyahRepeateNum() - 1);
        	AyarepeatNumber = memorizeSettings.getAyahRepeateNum();
        	
        	nonStackPauseTimeTxt.setText(memorizeSettings.getPauseTime()+getString(R.string._seconds));
        	stackPauseSecondsTxt.setText("0"+getString(R.string._seconds));
        	
        	nonStackPauseSecondsSBar.setProgress(memorizeSettings.getPauseTime());
        	stacklastAyaTxt.setText("1"+getResources().getString(R.string.time));
        	nonStackRepeatText.setText(memorizeSettings.getAyahRepeateNum()+getResources().getString(R.string.time));
        	
        	setStackEnabled(false);
            setNonStackEnabled(true);
        }
        // Position 0 is left alone, since it is the spinner's first item already.
        if(memorizeSettings.getStartSura()!=0)
        {
        	startSurahSpinner.setSelection(memorizeSettings.getStartSura(), true);
        }
        // Fills the start ayah list for the stored surah, even when it is surah index 0.
        fillStartSuraData(memorizeSettings.getStartSura()) ;
        if(memorizeSettings.getEndSura()!=0)
        {
        	// The end list starts at the start surah, so the stored end is shifted by the start
        	// index; start 2 and end 5 select position 3.
        	endSurahSpinner.setSelection(memorizeSettings.getEndSura()-memorizeSettings.getStartSura(), true);
        } 
        fillEndSuraData(memorizeSettings.getEndSura());
        // Reciter 0 needs no selection call, since that is the first item; the field is set in
        // both cases.
        if(memorizeSettings.getReciterID() != 0)
        reciterSpinner.setSelection(memorizeSettings.getReciterID(), true);
        ReciterNum = memorizeSettings.getReciterID();
	}

	private void fillStartSuraData(int surahNumber)
	{
		int nextSurahNumber = surahNumber + 1;
        // If getStartAya throws, startAyaArray and startSuraNumbr keep their earlier values.
        try
        {
        	startAyaArray = getStartAya(nextSurahNumber);   
        	startSuraNumbr = surahNumber;
        }
        catch (Exception exception)
        {
        }
        
        SpinnerAdapter AyaNoAdapter  = new SpinnerAdapter(this,
			            		android.R.layout.simple_spinner_item, startAyaArray);
        startAyaSpinner.setAdapter(AyaNoAdapter);
        
        // Selects the stored start ayah only when it exists in this surah; otherwise startAyaNo
        // keeps its earlier value.
        if(memorizeSettings.getStartAyah() < startAyaArray.size())
        {
        	startAyaSpinner.setSelection(memorizeSettings.getStartAyah(), true);
        	startAyaNo = memorizeSettings.getStartAyah();
        }
        
	}

	private void fillEndSuraData(int surahNumber)
	{
    	// Aya numbers of the end surah
        int nextSurahNumber = surahNumber + 1;
        try{
        	endAyaArray = getStartAya(nextSurahNumber);   
        	endSurahNumber = surahNumber;
        }catch (Exception exception){
        }    
        
	    // For a range within one surah, the end ayah list is trimmed to start at the stored start
	    // ayah, matching what the start ayah listener builds.
	    if(memorizeSettings.getStartSura() == memorizeSettings.getEndSura())
	    {
	        for (int index = 0 ; index < memorizeSettings.getStartAyah() ; index++)
			{
	        	endAyaArray.remove(0);
			}  
	    }
		
		SpinnerAdapter AyaNoAdapter  = new SpinnerAdapter(this, 
			    	 android.R.layout.simple_spinner_item, endAyaArray);
		endAyaSpinner.setAdapter(AyaNoAdapter);
	   
		if(memorizeSettings.getStartSura() == memorizeSettings.getEndSura())
		{
	    	// In the same surah the selection is the end ayah minus the start ayah, its position
	    	// in the trimmed list; stored start 3 and end 5 select position 2.
	    	if((memorizeSettings.getEndAyah() - memorizeSettings.getStartAyah()) < startAyaArray.size())
	    	{
	        	endAyaSpinner.setSelection((memorizeSettings.getEndAyah() - memorizeSettings.getStartAyah()), true);
	        }	
	    }
	    else if(memorizeSettings.getEndAyah() < endAyaArray.size())
    	{
        	endAyaSpinner.setSelection(memorizeSettings.getEndAyah(), true);
        }	
	    // Stores the absolute end ayah from storage whether or not a selection was made above.
	    endAyaNo = memorizeSettings.getEndAyah();
	    	
	}
	
	//--------------- BACK PRESS EVENT ------------------------------
	@Override
	public void onBackPressed() {
		// Lets the caller tell a back press from a save, which reports RESULT_OK.
		setResult(RESULT_CANCELED);
		super.onBackPressed();

	}
	//---------------------------Set Reciter Name depend on selection-----------------------//
	
	public void setReciterNames(int reciterID)
	{
		ReciterNum = reciterID;
	}
	
	//---------------------------Get Sura Names-----------------------//
	
	public ArrayList<String> getSuraNames()
	{
		// Returns null when no database instance has been set.
		ArrayList<String> result = null;
		if(quranDataBase!=null)
		{
			result = quranDataBase.getsurahsNames();
		}
		return result;
	}
	//---------------------------Get Start Aya -----------------------//
	
	public ArrayList<String> getStartAya(int surahNumber)
	{
		ArrayList<String> result = null;
		
		if(quranDataBase != null)
		{			
			// The surah number passed here is one above the zero-based index, as every caller in
			// this class adds 1 first.
			result = quranDataBase.getStartAyahOfSurah(surahNumber);
		}
		return result;
	}
	
	
	
	//fill start aya and end surah/aya spinners with data
	
		public void fillSettingsData(int surahNumber)
		{
		        // Runs when the start surah changes: loads that surah's ayahs, resets the start to
		        // its first ayah, and rebuilds the end surah and end ayah lists to begin at the
		        // new start.
		        int nextSurahNumber = surahNumber + 1;
		        try
		        {
		        	startAyaArray = getStartAya(nextSurahNumber);   
		        	startSuraNumbr = surahNumber;
			        SpinnerAdapter AyaNoAdapter  = new SpinnerAdapter(this,
				            		android.R.layout.simple_spinner_item, startAyaArray);
				        startAyaSpinner.setAdapter(AyaNoAdapter);
				        // The start goes back to ayah 0, so the loop below removes nothing and the
				        // end ayah list starts whole.
				        startAyaNo = 0;									
						int numofRemovedItems = 0 ;
						if(surahNumber >= 0)
				    	{
				    		// A fresh list is fetched and trimmed to the new start surah; the drop
				    		// count becomes the adapter's start position, as in intilize.
				    		endSurahNames = getSuraNames();
					    	for (int index = 0 ; index < surahNumber ; index++)
							{
					    		endSurahNames.remove(0);
					    		numofRemovedItems++ ;
							}
				    	}
						
						
						SurahNamesAdapter surahNamesAdapter = new SurahNamesAdapter(this, android.R.layout.simple_spinner_item,endSurahNames);
						surahNamesAdapter.setStartPosition(numofRemovedItems);
						endSurahSpinner.setAdapter(surahNamesAdapter);
												
					    // The end surah now shows the start surah at position 0, so the end ayah
					    // list is loaded for that same surah.
					    endAyaArray = getStartAya(surahNumber+1);
						int numOfRemove = 0 ;
				        for (int index = 0 ; index < startAyaNo ; index++)
						{
				        	endAyaArray.remove(0);
				        	numOfRemove++ ;
						}
				        
				    	SpinnerAdapter endAyaNoAdapter  = new SpinnerAdapter(this, 
					            		android.R.layout.simple_spinner_item, endAyaArray);
				        	endAyaSpinner.setAdapter(endAyaNoAdapter);
				        	// With nothing removed, endAyaNo is 0, the first ayah; any exception
				        	// inside the try leaves the steps done so far in place.
				        	endAyaNo = numOfRemove ;   
		        }
		        catch (Exception exception)
		        {
		        }    
		}
		
		
		private void changeLastSurahData(int surahNumber)
		{
			
			  // Takes an absolute zero-based surah index and loads its ayahs through getStartAya
			  // with index + 1.
			  endAyaArray = getStartAya(surahNumber + 1);
			  endSurahNumber = surahNumber;
				int numOfRemove = 0 ;
			    // Only when the end surah is the start surah are ayahs before the start ayah
			    // dropped, so the end cannot be set before the start.
			    if(surahNumber == startSuraNumbr)
			    {
			        for (int index = 0 ; index < startAyaNo ; index++)
					{
			        	endAyaArray.remove(0);
			        	numOfRemove++ ;
					}
			        
			    }
			  
				SpinnerAdapter AyaNoAdapter  = new SpinnerAdapter(this, 
					    	 android.R.layout.simple_spinner_item, endAyaArray);
			    endAyaSpinner.setAdapter(AyaNoAdapter);
			    // The end resets to the first ayah shown: the start ayah in the same surah (start
			    // 4 gives 4), otherwise ayah 0.
			    endAyaNo = numOfRemove; 
			
		}
		//---------------------Adapter for aya number and reciter spinners -----------//
		
		public class SpinnerAdapter extends ArrayAdapter<String> {
			
			/**
			 * Used for its layout inflater when building drop-down rows; data is the same list
			 * handed to the ArrayAdapter base.
			 */
			private Activity context;
			ArrayList<String> data = null;
			
			public SpinnerAdapter(Activity context, int resource, ArrayList<String> data) {
				super(context, resource, data);
				this.context = context;
				this.data = data;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
			
			/**
			 * Drop-down rows use the spinner_layout row, reusing convertView when given, while the
			 * closed spinner keeps the base view from getView.
			 */
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if(row == null){
					LayoutInflater inflater = context.getLayoutInflater();
					row = inflater.inflate(R.layout.spinner_layout, parent, false);
				}
				
				// Reads the text straight from the data list; a null item, or a row without the
				// choice view, leaves the row's text as it was.
				String item = data.get(position);
				if(item !=null){
					TextView suraNameText = (TextView)row.findViewById(R.id.choice);
					if(suraNameText !=null)
						suraNameText.setText(item);
				}
				return row;
			}
		}

}
