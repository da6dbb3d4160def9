/*
 * A title-less dialog with three reciter buttons and a button to download all pages. The
 * constructor reads the stored reading-mode reciter ID (0, 1 or 2) and marks the matching button
 * as selected and disabled. Tapping a reciter button opens a yes/no alert. On yes, the button's
 * tag becomes an ID, which is saved in MemorizeSettings, and the three buttons are restyled. The
 * download button closes this dialog and opens ProgressAllPagesDownloadDialog, but only while
 * fewer than PAGES_COUNT pages are on disk.
 */
package com.evtavia.memorization.presentation.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.engine.FileManager;
import com.evtavia.memorization.business.engine.MemorizeSettings;
import com.evtavia.memorization.presentation.QuranApplication;

public class RecitersDialog extends Dialog implements android.view.View.OnClickListener {

	
	/**
	 * The button whose ID matches the stored reciter is the one kept selected and disabled.
	 */
	private Button changeHosaryButton;
	private Button changeMenshawyButton;
	private Button changeAlafsyButton;
	private ImageButton downloadAllPagesButton;
	private Context _context;
	private MemorizeSettings settings;
	
	public static final int DOWNLOAD_OPERATION = 0;
	public static final int DELETE_OPERATION = 1;
	
	public RecitersDialog(Context context) {
		super(context);
		_context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the layout's own drawables show, not the
		// default dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.reciters_dialog);
		settings = MemorizeSettings.getInstance(context);
		
		changeAlafsyButton = (Button)findViewById(R.id.changeAlafasyButton);
		changeHosaryButton = (Button)findViewById(R.id.changeHosaryButton);
		changeMenshawyButton = (Button)findViewById(R.id.changeMenshawyButton);
		downloadAllPagesButton = (ImageButton)findViewById(R.id.downloadPagesButton);
		
		// IDs map 0 to Hosary, 1 to Menshawy and 2 to Alafasy. Any other stored ID leaves all
		// three buttons enabled in their default look.
		if(settings.getReadingModeReciterID() == 0){
			changeHosaryButton.setBackgroundResource(R.drawable.reciter_dialog_name_selected);
			changeHosaryButton.setTextColor(Color.BLACK);
			changeHosaryButton.setEnabled(false);
		}
		else if(settings.getReadingModeReciterID() == 1){
			changeMenshawyButton.setBackgroundResource(R.drawable.reciter_dialog_name_selected);
			changeMenshawyButton.setTextColor(Color.BLACK);
			changeMenshawyButton.setEnabled(false);
		}
		else if(settings.getReadingModeReciterID() == 2){
			changeAlafsyButton.setBackgroundResource(R.drawable.reciter_dialog_name_selected);
			changeAlafsyButton.setTextColor(Color.BLACK);
			changeAlafsyButton.setEnabled(false);
		}
		
		changeAlafsyButton.setOnClickListener(this);
		changeHosaryButton.setOnClickListener(this);
		changeMenshawyButton.setOnClickListener(this);
		downloadAllPagesButton.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {

		int ID = v.getId();
		switch (ID) {
		// All three reciter buttons share one path. The reciter is identified by the view's tag
		// string, not by its resource ID.
		case R.id.changeHosaryButton:
		case R.id.changeMenshawyButton:
		case R.id.changeAlafasyButton:
			changeReciter((String)v.getTag());
			break;
		case R.id.downloadPagesButton:
		
			
			// This dialog is dismissed before the progress dialog is built, so only one is on
			// screen. When every page is already counted, a long toast is shown instead and this
			// dialog stays open.
			if(FileManager.getDownloadedPagesCount() < (QuranApplication.PAGES_COUNT)){
				dismiss();
				ProgressAllPagesDownloadDialog downloadDialog = new ProgressAllPagesDownloadDialog(_context);
				downloadDialog.show();
				
			}
			else{
				Toast.makeText(_context, "تم تحميل جميع الصور سابقا", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The tag is final because the anonymous yes-listener reads it after this method has returned.
	 */
	private void changeReciter( final String tag) {
		
				 new AlertDialog.Builder(_context)
				 .setTitle("تغيير")
				 .setMessage("هل تريد تغيير القارئ")
				 .setPositiveButton("نعم", new DialogInterface.OnClickListener() {

				 public void onClick(DialogInterface dialog, int which) {
					 
					// The tag is compared case-insensitively and pos starts at 0, so a tag that
					// matches none of the three names selects ID 0 (Hosary).
					int pos = 0;
					if(tag.equalsIgnoreCase("Hosary")){
						pos = 0;
					}
					else if (tag.equalsIgnoreCase("Menshawy")){
						pos = 1;
					}
					else if(tag.equalsIgnoreCase("Afasy")){
						pos = 2;
					}
					
					 // Setting reciter
						if(settings.getReadingModeReciterID() != pos){
							
							// The branches below read the ID back from settings, so the restyle
							// reflects the value that was actually stored.
							settings.setReadingModeReciterID(pos);
							
							// Each branch marks one button as selected (black text, disabled) and
							// resets the other two to normal (white text, enabled). This leaves
							// exactly one reciter disabled for the known IDs.
							if(settings.getReadingModeReciterID() == 0){
								changeHosaryButton.setBackgroundResource(R.drawable.reciter_dialog_name_selected);
								changeHosaryButton.setTextColor(Color.BLACK);
								changeHosaryButton.setEnabled(false);
								
								changeMenshawyButton.setBackgroundResource(R.drawable.reciter_name_button);
								changeMenshawyButton.setTextColor(Color.WHITE);
								changeMenshawyButton.setEnabled(true);
								
								changeAlafsyButton.setBackgroundResource(R.drawable.reciter_name_button);
								changeAlafsyButton.setTextColor(Color.WHITE);
								changeAlafsyButton.setEnabled(true);
							}
							else if(settings.getReadingModeReciterID() == 1){
								changeMenshawyButton.setBackgroundResource(R.drawable.reciter_dialog_name_selected);
								changeMenshawyButton.setTextColor(Color.BLACK);
								changeMenshawyButton.setEnabled(false);
								
								changeHosaryButton.setBackgroundResource(R.drawable.reciter_name_button);
								changeHosaryButton.setTextColor(Color.WHITE);
								changeHosaryButton.setEnabled(true);
								
								changeAlafsyButton.setBackgroundResource(R.drawable.reciter_name_button);
								changeAlafsyButton.setTextColor(Color.WHITE);
								changeAlafsyButton.setEnabled(true);
							}
							else if(settings.getReadingModeReciterID() == 2){
								changeAlafsyButton.setBackgroundResource(R.drawable.reciter_dialog_name_selected);
								changeAlafsyButton.setTextColor(Color.BLACK);
								changeAlafsyButton.setEnabled(false);
								
								changeHosaryButton.setBackgroundResource(R.drawable.reciter_name_button);
								changeHosaryButton.setTextColor(Color.WHITE);
								changeHosaryButton.setEnabled(true);
								
								changeMenshawyButton.setBackgroundResource(R.drawable.reciter_name_button);
								changeMenshawyButton.setTextColor(Color.WHITE);
								changeMenshawyButton.setEnabled(true);
							}
						}
					

					}

				}).setNegativeButton("لا", new DialogInterface.OnClickListener() {

					// Answering no changes nothing; the alert closes by itself.
					public void onClick(DialogInterface dialog, int which) {
					}

				}).show();

	}
}
