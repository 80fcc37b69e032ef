/*
 * Builds the sliding menu's list of five screen entries and turns taps into MainFragmentActivity
 * calls. onActivityCreated adds rows in the order that onListItemClick's positions 0 to 4 expect,
 * so reordering the adds changes which screen a row opens. A tap either just reveals the content,
 * when the matching fragment is already shown, or asks the activity to start that screen.
 */
package com.calbevel.facedate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.facedate.ui.HelpFragment;
import com.calbevel.facedate.ui.MainFragmentActivity;
import com.calbevel.facedate.ui.MutualFacesFragment;
import com.calbevel.facedate.ui.SearchFacesFragment;
import com.calbevel.facedate.ui.SocialFragment;
import com.calbevel.facedate.ui.user.MyFacesFragment;
import com.github.kevinsawicki.wishlist.TypefaceUtils;

/**
 * Sliding-menu list. Rows are matched to actions by position 0 to 4.
 */
public class LeftMenuFragment extends ListFragment {

	private SampleAdapter adapter;
	/**
	 * The last checked content row: rows 0, 2 and 3 update it. Row 1 puts the check back on this
	 * row instead of keeping its own.
	 */
	private int lastSelectedIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SampleAdapter(getActivity());
		
		// The id given to each item matches its position, and getItemId returns it.
		SampleItem myFaceItem = new SampleItem(0, getString(R.string.my_face), R.drawable.button_myface_male, true);
		myFaceItem.selected = true;
		
		SampleItem mySocialdataItem = new SampleItem(1, getString(R.string.my_social_apps), R.drawable.button_socialdata, true);
		SampleItem similarItem = new SampleItem(2, getString(R.string.find_faces), R.drawable.button_search_female, true);
		SampleItem likesItem = new SampleItem(3, getString(R.string.mutual_likes), R.drawable.button_mutual, true);
		SampleItem helpItem = new SampleItem(4, getString(R.string.help), R.drawable.button_help, true);
		
		adapter.add(myFaceItem);
		adapter.add(mySocialdataItem);
		adapter.add(similarItem);
		adapter.add(likesItem);
		adapter.add(helpItem);
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (getActivity() instanceof MainFragmentActivity) {
			MainFragmentActivity activity = (MainFragmentActivity) getActivity();
			switch (position) {
				case 0: //my face
					lastSelectedIndex = 0;
					if (activity.getmContent() instanceof MyFacesFragment) {
						activity.getSlidingMenu().showContent();
					} else {
						activity.startMyFaces();
					}
							
					break;
				case 1: //my social data
					// Row 1 closes the menu without animation first, then re-checks the previous
					// content row (e.g. 3 after mutual likes) before opening the social screen.
					activity.getSlidingMenu().toggle(false);
					if (activity.getmContent() instanceof SocialFragment) {
						activity.getSlidingMenu().showContent();
					} else {
						getListView().setItemChecked(lastSelectedIndex, true);
						activity.startSocialNetwork(null);
					}
					break;
				case 2: // search faces
					lastSelectedIndex = 2;
					if (activity.getmContent() instanceof SearchFacesFragment) {
						activity.getSlidingMenu().showContent();
					} else {
						activity.startSearchFaces();
					}
					break;
				case 3: // mutual faces
					lastSelectedIndex = 3;
					if (activity.getmContent() instanceof MutualFacesFragment) {
						activity.getSlidingMenu().showContent();
					} else {
						activity.startMutualFaces();
					}
					break;
	
				case 4: //help and feedback
					// Help does not update lastSelectedIndex, so a later tap on row 1 re-checks
					// the screen chosen before help.
					if (activity.getmContent() instanceof HelpFragment) {
						activity.getSlidingMenu().showContent();
					} else {
						activity.startHelp();
					}
					break;
		        default:
		        	break;
			}
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position).enabled;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so icon, title and typeface are set every time; a recycled
			// view still shows another item's values.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row, null);
			}
			SampleItem sampleItem = getItem(position);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			icon.setImageResource(sampleItem.iconRes);
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			title.setText(sampleItem.tag);
			
			TypefaceUtils.setTypeface("font/Roboto-Light.ttf", title);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).id;
		}

	}

	/**
	 * Plain holder for one menu row; the adapter reads its id, tag, iconRes and enabled fields.
	 */
	private class SampleItem {
		public int id;
		public String tag;
		public int iconRes;
		public boolean enabled;
		public boolean selected;

		public SampleItem(int id, String tag, int iconRes, boolean enabled) {
			this.id = id;
			this.tag = tag;
			this.iconRes = iconRes;
			this.enabled = enabled;
		}
	}

}
