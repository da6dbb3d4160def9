/*
 * Shows a dialog for choosing which of three reciters reading mode uses, for downloading or
 * deleting a reciter's full audio, and for downloading every page. The constructor loads the
 * layout, highlights and disables the button for the reciter whose ID is stored in
 * MemorizeSettings, and sends every button's clicks to onClick. onClick routes by view id and
 * reads the reciter name from the clicked view's tag. Each reciter action then asks for
 * confirmation in an AlertDialog. Download and delete are not carried out here but are reported to
 * the OnAudioDialogDismissListener, while a reciter change is saved to the settings and the
 * buttons are restyled in place.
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
import com.evtavia.memorization.business.engine.Connection;
import com.evtavia.memorization.business.engine.FileManager;
import com.evtavia.memorization.business.engine.MemorizeSettings;
import com.evtavia.memorization.presentation.QuranApplication;

public class RecitersDialogOrg extends Dialog implements android.view.View.OnClickListener
{
	public static final String RECITER_NAME = "reciterName";
	public static final String OPERATION = "operation";
	/**
	 * Operation codes passed as the first argument of onAudioDialogDismiss, so the listener can
	 * tell a download request from a delete request.
	 */
	public static final int DOWNLOAD_OPERATION = 0;
	public static final int DELETE_OPERATION = 1;
	
	private Button changeAlafsyButton;
	private Button changeHosaryButton;
	private Button changeMenshawyButton;
	
	private ImageButton downloadAllPagesButton;
	
	private ImageButton delAlafsyImageButton;
	private ImageButton delHosaryImageButton;
	private ImageButton delMenshawyImageButton;
	
	private ImageButton downloadAlafasyImageButton;
	private ImageButton downloadHosaryImageButton;
	private ImageButton downloadMenshawyImageButton;
		
	private Connection conn;
	private MemorizeSettings settings;
	/**
	 * Kept for the toasts, the nested confirmation dialogs and string lookups, all of which need a
	 * Context after construction.
	 */
	private Context _context;
	/**
	 * Receives the confirmed download and delete requests, because this dialog does neither
	 * itself.
	 */
	private OnAudioDialogDismissListener onAudioDialoglistener;
	
	public RecitersDialogOrg(Context context, OnAudioDialogDismissListener listener) 
	{
		super(context);
		_context = context;
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own drawables form the visible dialog
		// shape.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.reciters_dialog);
		onAudioDialoglistener = listener;
		conn = new Connection();
		settings = MemorizeSettings.getInstance(context);
		changeAlafsyButton = (Button) findViewById(R.id.changeAlafasyButton);
		changeHosaryButton = (Button) findViewById(R.id.changeHosaryButton);
		changeMenshawyButton = (Button) findViewById(R.id.changeMenshawyButton);
		downloadAllPagesButton = (ImageButton) findViewById(R.id.downloadPagesButton);
		
		// Stored ID 0 maps to the Hosary button, 1 to Menshawy and 2 to Alafasy. Any other value
		// leaves all three buttons enabled and unhighlighted.
		if (settings.getReadingModeReciterID() == 0)
		{
			changeHosaryButton.setBackgroundResource(R.drawable.reciter_dialog_name_selected);
			changeHosaryButton.setTextColor(Color.BLACK);
			changeHosaryButton.setEnabled(false);
		}
		else if (settings.getReadingModeReciterID() == 1)
		{
			changeMenshawyButton.setBackgroundResource(R.drawable.reciter_dialog_name_selected);
			changeMenshawyButton.setTextColor(Color.BLACK);
			changeMenshawyButton.setEnabled(false);
		}
		else if (settings.getReadingModeReciterID() == 2)
		{
			changeAlafsyButton.setBackgroundResource(R.drawable.reciter_dialog_name_selected);
			changeAlafsyButton.setTextColor(Color.BLACK);
			changeAlafsyButton.setEnabled(false);
		}
			
		changeAlafsyButton.setOnClickListener(this);
		changeHosaryButton.setOnClickListener(this);
		changeMenshawyButton.setOnClickListener(this);
		downloadAllPagesButton.setOnClickListener(this);
			
		delAlafsyImageButton = (ImageButton) findViewById(R.id.delAlafasyImageButton);
		delHosaryImageButton = (ImageButton) findViewById(R.id.delHosaryImageButton);
		delMenshawyImageButton = (ImageButton) findViewById(R.id.delMenshawyImageButton);
		
		downloadAlafasyImageButton = (ImageButton) findViewById(R.id.downAlafasyImageButton);
		downloadHosaryImageButton = (ImageButton) findViewById(R.id.downHosaryImageButton);
		downloadMenshawyImageButton = (ImageButton) findViewById(R.id.downMenshawyImageButton);
		
		delAlafsyImageButton.setOnClickListener(this);
		delHosaryImageButton.setOnClickListener(this);
		delMenshawyImageButton.setOnClickListener(this);
		
		downloadAlafasyImageButton.setOnClickListener(this);
		downloadHosaryImageButton.setOnClickListener(this);
		downloadMenshawyImageButton.setOnClickListener(this);
	}
	
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.downloadPagesButton:
				// Page downloading is offered only while fewer than PAGES_COUNT pages are on disk.
				// This dialog is dismissed first, so the progress dialog replaces it rather than
				// stacking over it.
				if(FileManager.getDownloadedPagesCount() < QuranApplication.PAGES_COUNT)
				{
					dismiss();
					ProgressAllPagesDownloadDialog downloadDialog = new ProgressAllPagesDownloadDialog(_context);
					downloadDialog.show();
				}
				else
					Toast.makeText(_context, "All pages already have been downloaded", Toast.LENGTH_LONG)
					.show();
				
				break;
				
			case R.id.changeHosaryButton:
			case R.id.changeMenshawyButton:
			case R.id.changeAlafasyButton:
				// Relies on each reciter button carrying its reciter name as a String tag in the
				// layout, because the confirmation code maps that tag to an ID.
				changeReciter((String)v.getTag());
				break;
				
			case R.id.downHosaryImageButton:
			case R.id.downMenshawyImageButton:
			case R.id.downAlafasyImageButton:
				String reciterName = (String)v.getTag();
				// A reciter with fewer than all the ayat downloaded counts as incomplete and can be
				// downloaded again.
				if(FileManager.getReciterDownloadedAyat(reciterName) < QuranApplication.QURAN_AYAT_COUNT)
					downloadReciter(reciterName);
				else
					Toast.makeText(_context, "All Quran sounds have  been downloaded for this reciter", Toast.LENGTH_LONG)
					.show();
				break;
			
			case R.id.delHosaryImageButton:
			case R.id.delMenshawyImageButton:
			case R.id.delAlafasyImageButton:
				reciterName = (String)v.getTag();
				
				// Deleting is offered only when at least one aya of this reciter is on disk. With
				// zero downloaded, the toast is shown instead.
				if(FileManager.getReciterDownloadedAyat(reciterName) > 0)
					delReciter((String)v.getTag());
				else 
					Toast.makeText(_context, "All sounds have been deleted", Toast.LENGTH_LONG)
					.show();
				break;
		}
	}

	/**
	 * Asks for confirmation before a full download. Yes closes both dialogs, checks the network,
	 * turns the tag into a position and hands the request to the listener. No just closes both
	 * dialogs.
	 */
	private void downloadReciter(final String tag) 
	{
		new AlertDialog.Builder(_context)
	    .setTitle("Download sound files")
	    .setMessage("Are you sure you want to download entire Quran recitation by the selected Reciter. It may take several minutes depending on your Internet speed")
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	// The reciters dialog is closed before the network check, so with no connection
	        	// the user is left with only the toast.
	        	dismiss();
	        	dialog.dismiss();
	 
	    		if (!conn.isNetworkConnected(_context)) 
				{
					Toast.makeText(_context,
							_context.getString(R.string.please_check_your_network_connection), Toast.LENGTH_LONG)
							.show();
				}
				else 
				{
					// Tags are matched ignoring case, so "hosary" gives 0 and "AFASY" gives 2. A
					// tag matching none of the three names keeps the default 0, the same position
					// as Hosary.
					int pos = 0;
					
					if(tag.equalsIgnoreCase("Hosary"))
						pos = 0;
					else if(tag.equalsIgnoreCase("Menshawy"))
						pos = 1;
					else if(tag.equalsIgnoreCase("Afasy"))
						pos = 2;
										
					onAudioDialoglistener.onAudioDialogDismiss(DOWNLOAD_OPERATION, tag, pos);
				}
	        }
	     })
	     .setNegativeButton("No", new DialogInterface.OnClickListener() 
	     {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	dismiss();
	            dialog.dismiss();
	        }
	     })
	     .show();
	}

	/**
	 * Same confirmation pattern as downloadReciter but with no network check. The position
	 * argument is always 0 here, so only the tag identifies the reciter in a delete request.
	 */
	private void delReciter(final String tag) 
	{
		new AlertDialog.Builder(_context)
	    .setTitle("Delete sound files")
	    .setMessage("Are you sure you want to remove the entire Quran for the selected reciter?")
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	dismiss();
	        	onAudioDialoglistener.onAudioDialogDismiss(DELETE_OPERATION, tag, 0);
	        }
	     })
	     .setNegativeButton("No", new DialogInterface.OnClickListener() 
	     {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	dismiss();
	            dialog.dismiss();
	        }
	     })
	     .show();
	}

	/**
	 * Unlike download and delete, a change is applied right here and the reciters dialog stays
	 * open, so the user sees the new highlight immediately.
	 */
	private void changeReciter(final String tag) 
	{
		new AlertDialog.Builder(_context)
	    .setTitle("Change reciter")
	    .setMessage("Are you sure you want to change reciter?")
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	int pos = 0;
				if(tag.equalsIgnoreCase("Hosary"))
					pos = 0;
				else if(tag.equalsIgnoreCase("Menshawy"))
					pos = 1;
				else if(tag.equalsIgnoreCase("Afasy"))
					pos = 2;
				
				// Nothing is saved or restyled when the chosen reciter is already the stored one.
				// The selected button is disabled anyway, so this mainly guards an unexpected tag.
				if (settings.getReadingModeReciterID() != pos)
				{
					settings.setReadingModeReciterID(pos);
					// After storing the new ID, exactly one button gets the selected drawable,
					// black text and disabled state, and the other two get the normal drawable,
					// white text and re-enabled. For example, moving from Hosary (0) to the
					// "Afasy" tag saves 2, selects the Alafasy button and re-enables Hosary and
					// Menshawy.
					if (settings.getReadingModeReciterID() == 0)
					{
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
					else if (settings.getReadingModeReciterID() == 1)
					{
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
					else if (settings.getReadingModeReciterID() == 2)
					{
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
	     })
	     .setNegativeButton("No", new DialogInterface.OnClickListener() 
	     {
	        // Left empty because an AlertDialog button closes the alert on its own. The reciters
	        // dialog stays open here, whereas the No handlers in downloadReciter and delReciter
	        // also dismiss it.
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	
	        }
	     })
	     .show();
	}
}
