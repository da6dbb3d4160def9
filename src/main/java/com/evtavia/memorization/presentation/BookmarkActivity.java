/*
 * Lists the saved bookmarks from QuranDataBase, opens the chosen one in QuranActivity or
 * MemorizeActivity, and deletes one after a confirmation dialog. The activity and its adapter
 * share bookmarkList: the adapter is built over it, so removing an entry and calling
 * notifyDataSetChanged drops the row. A delete runs in order: the dialog's Yes calls deleteCell,
 * which collapses the row with an animation. Only when the animation ends does it delete the
 * database record, remove the list entry and flag the row's view so it is not reused.
 */
package com.evtavia.memorization.presentation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.models.QuranBookMark;
import com.evtavia.memorization.business.models.QuranBookMark.BookMarkType;

import java.util.ArrayList;
import java.util.List;

public class BookmarkActivity extends AppCompatActivity implements OnItemClickListener {

	private ListView bookmarksListView;
	private ArrayList<QuranBookMark> bookmarkList;

	QuranDataBase qData;
	private  MyAnimListAdapter bookmarkAnimListAdapter;
	/**
	 * Length in milliseconds of the row collapse that runs before a bookmark is removed.
	 */
	static final int ANIMATION_DURATION = 200;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_juz);
		// The screen slides up on entry; onBackPressed plays the matching slide-down.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

		qData = QuranDataBase.getInstance(getApplicationContext());
		// Loads bookmarkList before the adapter is built over it; onResume reloads it again right
		// after this.
		getbookmarks();
		bookmarkAnimListAdapter = new MyAnimListAdapter(this,
				R.layout.bookmark_list_row, bookmarkList);
		bookmarksListView = (ListView) findViewById(R.id.surahlist);
		TextView emptyTextView = (TextView) findViewById(R.id.emptyTextView);
		// The empty view shows in place of the list whenever the adapter holds no bookmarks.
		bookmarksListView.setEmptyView(emptyTextView);
		bookmarksListView.setAdapter(bookmarkAnimListAdapter);
		bookmarksListView.setOnItemClickListener(this);

	}
	 /**
	  * The index comes from the row's position when getView bound it. Deletion waits for the
	  * animation so the row visibly shrinks first.
	  */
	 private void deleteCell(final View v, final int index) {
	        AnimationListener al = new AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	// The mark ID is read before remove(index), since after removal that index
	            	// points at the next bookmark.
	            	deleteBookmark(bookmarkList.get(index).getMarkId());
	                bookmarkList.remove(index);
	                ViewHolder vh = (ViewHolder) v.getTag();
	                // The collapsed view is left GONE with a shrunk height; the flag makes getView
	                // inflate a fresh row instead of reusing it.
	                vh.needInflate = true;
	                bookmarkAnimListAdapter.notifyDataSetChanged();
	     
	            }
	 
	            @Override
	            public void onAnimationRepeat(Animation animation) {}
	            @Override
	            public void onAnimationStart(Animation animation) {}
	        };
	 
	        collapse(v, al);
	    }
	 
	    private void collapse(final View v, AnimationListener al) {
	        // Height is taken once, before the animation starts, and each frame shrinks from that
	        // value.
	        final int initialHeight = v.getMeasuredHeight();
	 
	        Animation anim = new Animation() {
	            @Override
	            protected void applyTransformation(float interpolatedTime, Transformation t) {
	                if (interpolatedTime == 1) {
	                    v.setVisibility(View.GONE);
	                } else {
	                    // Height falls in step with interpolated time: a 120 px row at 0.25
	                    // becomes 120 - 30 = 90 px. At 1 the row is hidden instead of sized to 0.
	                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
	                    v.requestLayout();
	                }
	            }
	 
	            @Override
	            public boolean willChangeBounds() {
	                return true;
	            }
	        };
	 
	        if(al!=null){
	            anim.setAnimationListener(al);
	        }
	        anim.setDuration(ANIMATION_DURATION);
	        v.startAnimation(anim);
	    }

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_down);
    }


	/**
	 * Replaces bookmarkList with a fresh query result and returns it; an adapter sees the new list
	 * only if it is built over it afterwards.
	 */
	public ArrayList<QuranBookMark> getbookmarks() {
		bookmarkList = qData.getAllBookMarkes();
		return bookmarkList;
	}

	/**
	 * Shows a long toast whether or not the database reports that the delete succeeded.
	 */
	public void deleteBookmark(int cellId) {
		boolean isDel=  qData.deleteBookMarkByID(cellId);
		if(isDel){
			Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreates the adapter on the freshly loaded list each time the screen resumes, so the
		// rows match the database; the old adapter is cleared first.
		getbookmarks();
		if (bookmarkAnimListAdapter != null) {
			bookmarkAnimListAdapter.clear();
			bookmarkAnimListAdapter = null;
		}
		bookmarkAnimListAdapter = new MyAnimListAdapter(this,
				R.layout.bookmark_list_row, bookmarkList);
		bookmarksListView.setAdapter(bookmarkAnimListAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (bookmarkList != null) {
			// Only READLISTEN goes to QuranActivity; any other type, including MEMORIZE, takes the
			// memorize branch.
			if (bookmarkList.get(position).getBookmarkType() == BookMarkType.READLISTEN) {
				Intent intent = new Intent(getApplicationContext(), QuranActivity.class);
				intent.putExtra("mode", 1);
				intent.putExtra("PageNumber", bookmarkList.get(position)
						.getPageno());
				startActivity(intent);
			} else {
				Intent memorizeIntent = new Intent(getApplicationContext(),
						MemorizeActivity.class);
                int pageNum=bookmarkList.get(position).getPageno();
				// The whole bookmark goes as a Serializable extra, alongside its page and two
				// flags for MemorizeActivity.
				memorizeIntent.putExtra("bookmarkItem", bookmarkList.get(position));
                memorizeIntent.putExtra("PageNumber", pageNum);
                memorizeIntent.putExtra("removeSettings", true);
                memorizeIntent.putExtra("showAlert",false);
				startActivity(memorizeIntent);
			}

		}

	}

	/**
	 * MyAnimListAdapter extends ArrayAdapter custom adapter
	 */
	public class MyAnimListAdapter extends ArrayAdapter<QuranBookMark> {
		private LayoutInflater mInflater;


		/**
		 * Constructor
		 * 
		 * @param context
		 *            The current context.
		 * @param textViewResourceId
		 *            The resource ID for a layout file containing a TextView to
		 *            use when instantiating views.
		 * @param objects
		 *            The objects to represent in the ListView.
		 */
		public MyAnimListAdapter(Context context, int textViewResourceId,
				List<QuranBookMark> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			QuranBookMark cell = getItem(position);
			// A recycled view is reused unless a delete flagged it, in which case a fresh row is
			// inflated.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.bookmark_list_row, parent, false);
				setViewHolder(v);
			} else {
				ViewHolder vh = (ViewHolder) convertView.getTag();
				if (vh.needInflate) {
					v = mInflater.inflate(R.layout.bookmark_list_row, parent,
							false);
					setViewHolder(v);
				}
			}
			// Retrieve the TextView object and set text got from the data
			// structure

			ViewHolder vh = (ViewHolder) v.getTag();
			vh.suarhName.setText(cell.getSurahName());
			vh.pageNo.setText("" + cell.getPageno());
			if (cell.getBookmarkType() == BookMarkType.MEMORIZE) {
				vh.bookmarkTypeTextView.setText(R.string.memorize);
			} else {
				vh.bookmarkTypeTextView.setText(R.string.read_listen);
			}
			final View view1 = v;
			// The listener is set on every bind, replacing the one from the view's previous
			// position, so position and view1 match the row being shown.
			vh.deleteImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(BookmarkActivity.this)
							.setTitle("Delete Book mark")
							.setMessage("Are you sure you want to delete this bookmark?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteCell(view1,position);
										}
									})
							.setNegativeButton("No",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
										                } }) 
							.show();

				}
			});
			return v;

		}

		/**
		 * Caches the row's child views in a ViewHolder on the view's tag, with needInflate false.
		 */
		private void setViewHolder(View v) {
			ViewHolder vh = new ViewHolder();
			vh.suarhName = (TextView) v.findViewById(R.id.surahname);
			vh.pageNo = (TextView) v.findViewById(R.id.pageno);
			vh.deleteImg = (ImageView) v.findViewById(R.id.deleteimg);
			vh.bookmarkTypeTextView = (TextView) v
					.findViewById(R.id.bookmarkType);
			vh.needInflate = false;
			v.setTag(vh);
		}

	}

	/**
	 * Per-row cache of child views; needInflate marks a row view that was collapsed and must not
	 * be recycled.
	 */
	private class ViewHolder {
		public TextView suarhName;
		public TextView bookmarkTypeTextView;
		public TextView pageNo;
		public ImageView deleteImg;
		public boolean needInflate;

	}
}
