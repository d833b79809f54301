/*
 * Runs the profile settings screen: it inflates the layout, hides the content behind a progress
 * bar, and starts a MyDetailsTask to fetch the user's details. It also registers itself with the
 * application-wide Settings object. The public updateViews fills the name, age, toggles,
 * auto-reply spinner and up to five picture slots from a UserDetails, then swaps the progress bar
 * for the content. Each toggle or spinner change sends one SettingTask made of a key and an
 * integer. Picture slots are filled by setCroppedImage, which shows the bitmap, uploads it and
 * reveals the next empty slot; delete buttons reset a slot and send a DeletePictureTask with the
 * id held in the image's view tag. initializeComponents must run before updateViews or
 * setCroppedImage, since both use the view fields it assigns.
 */
package co.belmerel.belmerel.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.controller.slidingmenu.left.LeftSlidingMenuBuilderBase;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.model.data.UserDetails;
import co.belmerel.belmerel.model.request.tasks.DeletePictureTask;
import co.belmerel.belmerel.model.request.tasks.MyDetailsTask;
import co.belmerel.belmerel.model.request.tasks.SettingTask;
import co.belmerel.belmerel.model.request.tasks.UploadPictureTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ProfileSettingsFragment extends SherlockFragment {
	
	/**
	 * Application context cast to Settings; gives access to the main activity's title bar and
	 * holds the registration of this fragment.
	 */
	private Settings settings;
	/**
	 * Root view inflated in onCreateView; initializeComponents looks up every child through it, so
	 * it must be set first.
	 */
	private View view;
	private MyDetailsTask task;
	/**
	 * Holds the most recently created setting request; every listener overwrites it, so only the
	 * last request stays referenced.
	 */
	private SettingTask settingTask;
	/**
	 * Assigned through setMenuBuilder; if present when the view is created, its sliding menu is
	 * toggled once.
	 */
	private LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase;
	
	private ProgressBar progBar;
	private RelativeLayout settingsContentContainer;
	/**
	 * Main profile picture, slot order 1; the four first..fourth views below are slots for orders
	 * 2 to 5.
	 */
	private ImageView profileImage;
	private TextView profileNameText, profileAgeText;
	private RelativeLayout firstImageContainer;
	private ImageView firstProfileImage;
	private ImageView firstImageDelete;
	private RelativeLayout secondImageContainer;
	private ImageView secondProfileImage;
	private ImageView secondImageDelete;
	private RelativeLayout thirdImageContainer;
	private ImageView thirdProfileImage;
	private ImageView thirdImageDelete;
	private RelativeLayout fourthImageContainer;
	private ImageView fourthProfileImage;
	private ImageView fourthImageDelete;
	private CompoundButton malesCheck;
	private CompoundButton femalesCheck;
	private CompoundButton ownEventsCheck;
	private Spinner autoReplyBtn;
	/**
	 * Last UserDetails passed to updateViews; it is only stored here.
	 */
	private UserDetails details;
	private CheckBox genderCheck;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		view =  inflater.inflate(R.layout.profile_settings_layout, container, false);
		
		// The toggle only happens if setMenuBuilder was called before the view was created;
		// otherwise the menu is left as it is.
		if(leftSlidingMenuBuilderBase != null)
			leftSlidingMenuBuilderBase.getSlidingMenu().toggle();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// Requires the application class to be Settings; any other class makes this cast throw
		// ClassCastException.
		settings = (Settings) getActivity().getApplicationContext();
		settings.getMain().updateBarTitle(getActivity().getResources().getString(R.string.Settings));
		settings.setProfileSettingsFragment(this);
		
		// Views and listeners are bound before the details request starts, so the views exist and
		// the progress bar shows while it runs.
		initializeComponents();
		
		task = new MyDetailsTask(getActivity());
		task.execute();
	}
	
	public void setMenuBuilder(LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase)
	{
		this.leftSlidingMenuBuilderBase = leftSlidingMenuBuilderBase;
	}
	
	
	/**
	 * Listeners are fields so initializeComponents can attach them. CompoundButton.setChecked
	 * calls them whenever the state actually changes, so updateViews changing a toggle also sends
	 * a setting request.
	 */
	private CompoundButton.OnCheckedChangeListener onGenderCheckStateListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			// Gender uses 1 for checked and 2 for unchecked, unlike the other toggles, which use 1
			// and 0.
			settingTask = new SettingTask(getActivity(), "gender", isChecked ? 1 : 2);
			settingTask.execute();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onMalesCheckStateListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			settingTask = new SettingTask(getActivity(), "male", isChecked ? 1 : 0);
			settingTask.execute();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onFemaleCheckStateListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			settingTask = new SettingTask(getActivity(), "female", isChecked ? 1 : 0);
			settingTask.execute();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onOwnEventsCheckStateListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			settingTask = new SettingTask(getActivity(), "showMyEvents", isChecked ? 1 : 0);
			settingTask.execute();
		}
	};
	
	/**
	 * Deleting slot 2 turns it back into an empty "add" placeholder and hides slot 3, so no empty
	 * slot appears after an empty one.
	 */
	private OnClickListener onFirstDeleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			secondImageContainer.setVisibility(View.GONE);
			firstProfileImage.setAdjustViewBounds(true);
			firstProfileImage.setScaleType(ScaleType.CENTER);
			firstProfileImage.setImageResource(R.drawable.addimage);
			firstImageDelete.setVisibility(View.GONE);
			
			// The server id comes from the view tag set in updateViews; deleteImage sends nothing
			// when the tag is null.
			deleteImage(firstProfileImage.getTag());
		}
	};
	
	/**
	 * Besides resetting slot 3 and hiding slot 4, this shows slot 2's delete button again, so the
	 * newly last filled slot can be removed next.
	 */
	private OnClickListener onSecondDeleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			thirdImageContainer.setVisibility(View.GONE);
			secondProfileImage.setAdjustViewBounds(true);
			secondProfileImage.setScaleType(ScaleType.CENTER);
			secondProfileImage.setImageResource(R.drawable.addimage);
			secondImageDelete.setVisibility(View.GONE);
			firstImageDelete.setVisibility(View.VISIBLE);
			
			deleteImage(secondProfileImage.getTag());
		}
	};
	
	private OnClickListener onThirdDeleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			fourthImageContainer.setVisibility(View.GONE);
			thirdProfileImage.setAdjustViewBounds(true);
			thirdProfileImage.setScaleType(ScaleType.CENTER);
			thirdProfileImage.setImageResource(R.drawable.addimage);
			thirdImageDelete.setVisibility(View.GONE);
			secondImageDelete.setVisibility(View.VISIBLE);
			
			deleteImage(thirdProfileImage.getTag());
		}
	};
	
	/**
	 * Last slot: there is no further container to hide, so only the image is reset and slot 4's
	 * delete button is shown again.
	 */
	private OnClickListener onFourthDeleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			fourthProfileImage.setAdjustViewBounds(true);
			fourthProfileImage.setScaleType(ScaleType.CENTER);
			fourthProfileImage.setImageResource(R.drawable.addimage);
			fourthImageDelete.setVisibility(View.GONE);
			thirdImageDelete.setVisibility(View.VISIBLE);
			
			deleteImage(fourthProfileImage.getTag());
		}
	};
	
	private void initializeComponents() 
	{
		progBar = (ProgressBar) view.findViewById(R.id.settingsProgBar);
		settingsContentContainer = (RelativeLayout) view.findViewById(R.id.settingsContentContainer);
		profileImage = (ImageView) view.findViewById(R.id.profileImage);
		profileNameText = (TextView) view.findViewById(R.id.profileNameText);
		profileAgeText = (TextView) view.findViewById(R.id.profileAgeText);
		firstImageContainer = (RelativeLayout) view.findViewById(R.id.firstImageContainer);
		firstProfileImage = (ImageView) view.findViewById(R.id.firstProfileImage);
		firstImageDelete = (ImageView) view.findViewById(R.id.firstImageDelete);
		
		secondImageContainer = (RelativeLayout) view.findViewById(R.id.secondImageContainer);
		secondProfileImage = (ImageView) view.findViewById(R.id.secondProfileImage);
		secondImageDelete = (ImageView) view.findViewById(R.id.secondImageDelete);
		
		thirdImageContainer = (RelativeLayout) view.findViewById(R.id.thirdImageContainer);
		thirdProfileImage = (ImageView) view.findViewById(R.id.thirdProfileImage);
		thirdImageDelete = (ImageView) view.findViewById(R.id.thirdImageDelete);
		
		fourthImageContainer = (RelativeLayout) view.findViewById(R.id.fourthImageContainer);
		fourthProfileImage = (ImageView) view.findViewById(R.id.fourthProfileImage);
		fourthImageDelete = (ImageView) view.findViewById(R.id.fourthImageDelete);
		
		malesCheck = (CompoundButton) view.findViewById(R.id.enabledMale);
		femalesCheck = (CompoundButton) view.findViewById(R.id.enabledFemale);
		ownEventsCheck = (CompoundButton) view.findViewById(R.id.enabledOwnEvents);
		autoReplyBtn = (Spinner) view.findViewById(R.id.autoReplyBtn);
		genderCheck = (CheckBox) view.findViewById(R.id.genderCheck);
		
		genderCheck.setOnCheckedChangeListener(onGenderCheckStateListener);
		malesCheck.setOnCheckedChangeListener(onMalesCheckStateListener);
		femalesCheck.setOnCheckedChangeListener(onFemaleCheckStateListener);
		ownEventsCheck.setOnCheckedChangeListener(onOwnEventsCheckStateListener);
		// Maps the selected entry's text, ignoring case, to a value: "going" gives 2, "maybe"
		// gives 1, "off" gives 0. updateViews selects by position using the stored auto-reply
		// value, so the adapter's entry at position n must be the text that maps back to n (for
		// example, position 2 must read "going").
		autoReplyBtn.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{	
				if(autoReplyBtn.getSelectedItem().toString().equalsIgnoreCase("going"))
					settingTask = new SettingTask(getActivity(), "autoReply", 2);
				else if(autoReplyBtn.getSelectedItem().toString().equalsIgnoreCase("maybe"))
					settingTask = new SettingTask(getActivity(), "autoReply", 1);
				else if(autoReplyBtn.getSelectedItem().toString().equalsIgnoreCase("off"))
					settingTask = new SettingTask(getActivity(), "autoReply", 0);
				
				// Guards the case where no entry text has matched and no listener has yet created
				// a request.
				if(settingTask != null)
					settingTask.execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});

		firstImageDelete.setOnClickListener(onFirstDeleteClickListener);
		secondImageDelete.setOnClickListener(onSecondDeleteClickListener);
		thirdImageDelete.setOnClickListener(onThirdDeleteClickListener);
		fourthImageDelete.setOnClickListener(onFourthDeleteClickListener);
		
		// Content stays hidden behind the progress bar until updateViews reveals it.
		settingsContentContainer.setVisibility(View.GONE);
		progBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Must be called after onActivityCreated has bound the views. When count is 0 or above 5, no
	 * picture slot is touched, but the content is still revealed.
	 */
	public void updateViews(UserDetails details)
	{
		this.details = details;
		ArrayList<Pictures> pictures = details.getPictures();
		profileNameText.setText(details.getName());
		profileAgeText.setText(details.getAge());
		// Gender string "1" means checked; any other value unchecks it, which through the listener
		// sends gender 2 if the state changes.
		genderCheck.setChecked(details.getGender().equalsIgnoreCase("1"));
		
		// Only the string "true", in any case, checks the box; every other value leaves it
		// unchecked.
		if(!details.getOrientation().getFemale().equalsIgnoreCase("true"))
			femalesCheck.setChecked(false);
		else
			femalesCheck.setChecked(true);
		
		if(!details.getOrientation().getMale().equalsIgnoreCase("true"))
			malesCheck.setChecked(false);
		else
			malesCheck.setChecked(true);
		
		// Selects by position, so the auto-reply value is used directly as a spinner index.
		autoReplyBtn.setSelection(details.getAutoReply());
		ownEventsCheck.setChecked(details.isShowMyEvents());
		
		// The case is chosen by the number of pictures, and within it each picture goes to a slot
		// by its order string. A case only recognises orders up to its count: with 3 pictures, a
		// picture whose order is "4" is ignored.
		final int count = pictures.size();
		
		switch(count)
		{
			// One picture: only the main image is loaded, and slot 2's delete button is hidden.
			case 1:
			{
				for(int i = 0; i < count; i++)
				{
					if(pictures.get(i).getOrder().equalsIgnoreCase("1"))
					{
						profileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), profileImage);
						firstImageDelete.setVisibility(View.GONE);
					}
				}
				break;
			}
			
			// Two pictures: slot 2 is filled and deletable, and slot 3 is shown empty with its
			// delete hidden as the next place to add.
			case 2:
			{
				for(int i = 0; i < count; i++)
				{
					if(pictures.get(i).getOrder().equalsIgnoreCase("1"))
					{
						profileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), profileImage);
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("2"))
					{
						firstImageContainer.setVisibility(View.VISIBLE);
						firstProfileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), firstProfileImage);
						firstImageDelete.setVisibility(View.VISIBLE);
						secondImageContainer.setVisibility(View.VISIBLE);
						secondImageDelete.setVisibility(View.GONE);
					}
				}
				break;
			}
		
			// Three pictures: slots 2 and 3 are filled with both delete buttons visible, and slot
			// 4 is shown empty as the next add slot.
			case 3:
			{
				for(int i = 0; i < count; i++)
				{
					if(pictures.get(i).getOrder().equalsIgnoreCase("1"))
					{
						profileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), profileImage);
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("2"))
					{
						firstImageContainer.setVisibility(View.VISIBLE);
						firstProfileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), firstProfileImage);
						firstImageDelete.setVisibility(View.VISIBLE);
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("3"))
					{
						secondImageContainer.setVisibility(View.VISIBLE);
						secondProfileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), secondProfileImage);
						secondImageDelete.setVisibility(View.VISIBLE);
						thirdImageContainer.setVisibility(View.VISIBLE);
						thirdImageDelete.setVisibility(View.GONE);
					}
				}
				break;
			}
		
			
			case 4:
			{
				for(int i = 0; i < count; i++)
				{
					if(pictures.get(i).getOrder().equalsIgnoreCase("1"))
					{
						profileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), profileImage);
						
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("2"))
					{
						firstImageContainer.setVisibility(View.VISIBLE);
						firstProfileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), firstProfileImage);
						firstImageDelete.setVisibility(View.VISIBLE);
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("3"))
					{
						secondProfileImage.setTag(pictures.get(i).getId());
						secondImageContainer.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), secondProfileImage);
						secondImageDelete.setVisibility(View.VISIBLE);
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("4"))
					{
						thirdImageContainer.setVisibility(View.VISIBLE);
						thirdProfileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), thirdProfileImage);
						thirdImageDelete.setVisibility(View.VISIBLE);
						fourthImageContainer.setVisibility(View.VISIBLE);
						fourthImageDelete.setVisibility(View.GONE);
					}
				}
				break;
			}
		
			
			// Five pictures fill all four extra slots, so there is no empty add slot to reveal.
			case 5:
			{
				for(int i = 0; i < count; i++)
				{
					if(pictures.get(i).getOrder().equalsIgnoreCase("1"))
					{
						profileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), profileImage);
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("2"))
					{
						firstImageContainer.setVisibility(View.VISIBLE);
						firstProfileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), firstProfileImage);
						firstImageDelete.setVisibility(View.VISIBLE);
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("3"))
					{
						secondImageContainer.setVisibility(View.VISIBLE);
						secondProfileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), secondProfileImage);
						secondImageDelete.setVisibility(View.VISIBLE);
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("4"))
					{
						thirdImageContainer.setVisibility(View.VISIBLE);
						thirdProfileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), thirdProfileImage);
						thirdImageDelete.setVisibility(View.VISIBLE);
					}
					else if(pictures.get(i).getOrder().equalsIgnoreCase("5"))
					{
						fourthImageContainer.setVisibility(View.VISIBLE);
						fourthProfileImage.setTag(pictures.get(i).getId());
						ImageLoader.getInstance().displayImage(pictures.get(i).getUrl(), fourthProfileImage);
						fourthImageDelete.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
		
		progBar.setVisibility(View.GONE);
		settingsContentContainer.setVisibility(View.VISIBLE);
	}


	/**
	 * Order 1 replaces the main picture; orders 2 to 5 fill the matching slot and hide the
	 * previous slot's delete button. For example, order 3 fills slot 3, hides slot 2's delete and
	 * shows slot 3's; showNext(3) then reveals slot 4 as the next add slot. No view tag is set
	 * here, so a delete click on this slot uses whatever tag the view already held.
	 */
	public void setCroppedImage(String fileName, int order, Bitmap bitmap) 
	{
		switch(order)
		{
			case 1:
			{
				profileImage.setAdjustViewBounds(true);
				profileImage.setScaleType(ScaleType.FIT_XY);
				profileImage.setImageBitmap(bitmap);
				break;
			}
			
			case 2:
			{
				firstProfileImage.setAdjustViewBounds(true);
				firstProfileImage.setScaleType(ScaleType.FIT_XY);
				firstProfileImage.setImageBitmap(bitmap);
				firstImageContainer.setVisibility(View.VISIBLE);
				firstImageDelete.setVisibility(View.VISIBLE);
				break;
			}

			case 3:
			{
				secondProfileImage.setAdjustViewBounds(true);
				secondProfileImage.setScaleType(ScaleType.FIT_XY);
				secondProfileImage.setImageBitmap(bitmap);
				secondImageContainer.setVisibility(View.VISIBLE);
				firstImageDelete.setVisibility(View.GONE);
				secondImageDelete.setVisibility(View.VISIBLE);
				break;
			}

			case 4:
			{
				thirdProfileImage.setAdjustViewBounds(true);
				thirdProfileImage.setScaleType(ScaleType.FIT_XY);
				thirdProfileImage.setImageBitmap(bitmap);
				thirdImageContainer.setVisibility(View.VISIBLE);
				secondImageDelete.setVisibility(View.GONE);
				thirdImageDelete.setVisibility(View.VISIBLE);
				break;
			}

			case 5:
			{
				fourthProfileImage.setAdjustViewBounds(true);
				fourthProfileImage.setScaleType(ScaleType.FIT_XY);
				fourthProfileImage.setImageBitmap(bitmap);
				fourthImageContainer.setVisibility(View.VISIBLE);
				thirdImageDelete.setVisibility(View.GONE);
				fourthImageDelete.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		// The upload starts before the next slot is revealed; the display does not wait for its
		// result. An order outside 1 to 5 changes no view but is still uploaded.
		uploadImage(fileName, order);
		
		showNext(order);
	}



	/**
	 * Reveals the add slot after the one just filled and keeps the filled slot deletable. Order 1
	 * only makes slot 2's image visible, and order 5 has no further slot to reveal.
	 */
	private void showNext(int order) 
	{
		switch(order)
		{
			case 1:
			{
				firstProfileImage.setVisibility(View.VISIBLE);
				break;
			}
			
			case 2:
			{
				firstImageDelete.setVisibility(View.VISIBLE);
				secondImageContainer.setVisibility(View.VISIBLE);
				break;
			}
			
			case 3:
			{
				secondImageDelete.setVisibility(View.VISIBLE);
				thirdImageContainer.setVisibility(View.VISIBLE);
				break;
			}
		
			case 4:
			{
				thirdImageDelete.setVisibility(View.VISIBLE);
				fourthImageContainer.setVisibility(View.VISIBLE);
				break;
			}
			case 5:
			{
				fourthImageDelete.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	
	/**
	 * The upload is built only when external storage reports the mounted state; otherwise nothing
	 * is sent and nothing is logged.
	 */
	private void uploadImage(String fileName, int order)
	{
		try 
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File file = new File(fileName);
				String mime = "image/jpeg";
				int length = (int) file.length();

				// The multipart body has two parts: "order", the slot number as UTF-8 text, and
				// "file", the cropped image sent as image/jpeg.
				MultipartEntity entity = new MultipartEntity();
				Charset chars = Charset.forName("UTF-8");
				entity.addPart("order", new StringBody(String.valueOf(order), chars));

				if(file != null)
				{
					ContentBody cb = new FileBody(file, "image/jpeg");
					entity.addPart("file", cb);
				}

				// The mime type and order are passed alongside the entity; the request itself is
				// performed by UploadPictureTask.
				UploadPictureTask task = new UploadPictureTask(getActivity(), mime, entity, order);
				task.execute();
			}

		} 
		catch (IOException e) 
		{
			// An IOException while building the parts is only logged under the tag "file error";
			// no upload task is started.
			Log.e("file error", e.getMessage().toString());
		}
	}
	
	/**
	 * Takes the raw view tag; null means the slot has no server id from updateViews, so no request
	 * is made. Otherwise the tag's string form is the id sent.
	 */
	private void deleteImage(Object id)
	{
		if(id != null)
		{
			DeletePictureTask task = new DeletePictureTask(getActivity(), id.toString());
			task.execute();
		}
	}
}
