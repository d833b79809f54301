/*
 * Shows a user's profile settings screen: name, age, gender, which genders are enabled, an
 * auto-reply choice, a profile picture and a horizontal list of further pictures.
 * onActivityCreated registers the fragment on the application's Settings object, shows a progress
 * bar and starts MyDetailsTask; the content stays hidden until updateViews is handed a non-null
 * UserDetails. The initial flag stays true until updateViews has applied the loaded values, and
 * the checkbox and spinner listeners send no SettingTask while it is set, so filling the widgets
 * does not echo the values back as requests. Picture changes arrive through setCroppedImage,
 * refreshList and deleteImage, which edit subPictures, the pictures after the profile image, and
 * may append an empty Pictures entry when fewer than four are listed.
 */
package co.belmerel.belmerel.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.controller.slidingmenu.left.LeftSlidingMenuBuilderBase;
import co.belmerel.belmerel.model.adapters.ProfileSettingsImageAdapter;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.model.data.UserDetails;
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
import org.lucasr.twowayview.TwoWayView;

public class ProfileSettingsListFragment extends SherlockFragment{

	private View view;

	private ProgressBar progBar;
	private RelativeLayout settingsContentContainer;
	private ImageView profileImage;
	private TextView profileNameText, profileAgeText;
	private Button maleCheckBtn, femaleCheckBtn;
	private TwoWayView listView;
	private ProfileSettingsImageAdapter adapter;
	private CompoundButton malesCheck, femalesCheck;
	private Spinner autoReplyBtn;
	private MyDetailsTask task;
	private SettingTask settingTask;
	private UserDetails details;
	private Settings settings;
	private CheckBox genderCheck;
	private RelativeLayout genderContainer; 
	/**
	 * True from onActivityCreated until updateViews finishes; the settings listeners build their
	 * requests but do not execute them while it is set.
	 */
	private boolean initial=true;

	/**
	 * Entries after the first loaded picture, plus possibly one empty entry at the end; index i
	 * holds the picture with order i+2, as refreshList maps it.
	 */
	private ArrayList<Pictures> subPictures;
	
	/**
	 * Set through setMenuBuilder; when present at onCreateView, its sliding menu is toggled as the
	 * settings screen opens.
	 */
	private LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.profile_settings_layout_with_list, container, false);
		// Only toggles if setMenuBuilder was called before the view is created.
		if(leftSlidingMenuBuilderBase != null)
			leftSlidingMenuBuilderBase.getSlidingMenu().toggle();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initial=true;
		// The application object holds the shared state; the cast throws if the application class
		// is not Settings.
		settings = (Settings) getActivity().getApplicationContext();
		settings.getMain().barLayout.findViewById(R.id.messageBtnContainer).setVisibility(View.GONE);
		settings.getMain().barLayout.findViewById(R.id.profileBtn).setVisibility(View.VISIBLE);
		settings.getMain().updateBarTitle(getActivity().getResources().getString(R.string.Settings));
		// Registered before the details request starts, so the fragment can already be reached
		// through Settings while it runs.
		settings.setProfileSettingsListFragment(this);
		initializeComponents();
		// A fresh list each time the activity is created; updateViews appends to it rather than
		// replacing it.
		subPictures = new ArrayList<Pictures>();
		task = new MyDetailsTask(getActivity());
		task.execute();
	}
	
	public void setMenuBuilder(LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase)
	{
		this.leftSlidingMenuBuilderBase=leftSlidingMenuBuilderBase;
	}

	private void initializeComponents()
	{
		progBar = (ProgressBar) view.findViewById(R.id.settingsProgBar);
		settingsContentContainer = (RelativeLayout) view.findViewById(R.id.settingsContentContainer);

		profileImage = (ImageView) view.findViewById(R.id.profileImage);
		profileNameText = (TextView) view.findViewById(R.id.profileNameText);
		profileAgeText = (TextView) view.findViewById(R.id.profileAgeText);
		maleCheckBtn = (Button) view.findViewById(R.id.maleCheckBtn);
		femaleCheckBtn = (Button) view.findViewById(R.id.femaleCheckBtn);
		listView = (TwoWayView) view.findViewById(R.id.twoWayList);
		// The adapter starts with no data; updateViews later supplies subPictures and attaches the
		// adapter to the list.
		adapter = new ProfileSettingsImageAdapter(this, getActivity(), null, listView);
		malesCheck = (CompoundButton) view.findViewById(R.id.enabledMale);
		femalesCheck = (CompoundButton) view.findViewById(R.id.enabledFemale);
		autoReplyBtn = (Spinner) view.findViewById(R.id.autoReplyBtn);

		maleCheckBtn.setOnClickListener(onMaleCheckClickListener);
		femaleCheckBtn.setOnClickListener(onFemaleCheckClickListener);

		malesCheck.setOnCheckedChangeListener(onMalesCheckStateListener);
		femalesCheck.setOnCheckedChangeListener(onFemaleCheckStateListener);

		autoReplyBtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Maps the spinner text to the value sent: Going 2, Maybe 1, Off 0.
				if(autoReplyBtn.getSelectedItem().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Going)))
				{
					settingTask = new SettingTask(getActivity(), "autoReply", 2);
				}
				else if(autoReplyBtn.getSelectedItem().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Maybe)))
				{
					settingTask = new SettingTask(getActivity(), "autoReply", 1);
				}
				else if(autoReplyBtn.getSelectedItem().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Off)))
				{
					settingTask = new SettingTask(getActivity(), "autoReply", 0);
				}
				// The condition below checks initial before reading details, so details, which is
				// null until updateViews stores it, is only read after the loaded values are
				// applied.
				if(settingTask!=null)
				{
					// no request while the initial values are being applied, nor for the value the
					// server has already, which the spinner reports again once it is laid out
					if(settingTask.getStatus()!=AsyncTask.Status.RUNNING && !initial && position != details.getAutoReply())
					{
						// Stored before sending so a later report of the same position is ignored;
						// e.g. picking Maybe at position 1 while 2 is stored records 1 and sends
						// autoReply 1.
						details.setAutoReply(position);
						settingTask.execute();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		profileImage.setOnClickListener(onProfileImageClickListener);

		// Content stays hidden behind the progress bar until updateViews gets details.
		settingsContentContainer.setVisibility(View.GONE);
		progBar.setVisibility(View.VISIBLE);
	}

	
	private View.OnClickListener onProfileImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Choosing a new profile picture is left to the main activity.
			settings.getMain().onMainProfileImageChange();
		}
	};
	
	public void updateViews(UserDetails details)
	{
		// Stored even when null, in which case nothing is shown and the progress bar stays
		// visible.
		this.details = details;
		if(details!=null)
		{
			ArrayList<Pictures> pictures = details.getPictures();
			profileNameText.setText(details.getName());
			profileAgeText.setText(details.getAge());
			// Gender "1" selects male; any other value selects female, matching the 1 and 2 the
			// gender buttons send.
			if(details.getGender().equalsIgnoreCase("1"))
			{
				maleCheckBtn.setSelected(true);
				maleCheckBtn.setTextColor(getActivity().getResources().getColor(android.R.color.white));
				femaleCheckBtn.setSelected(false);
				femaleCheckBtn.setTextColor(getActivity().getResources().getColor(R.color.actionbar_color));
			}
			else
			{
				maleCheckBtn.setSelected(false);
				maleCheckBtn.setTextColor(getActivity().getResources().getColor(R.color.actionbar_color));
				femaleCheckBtn.setSelected(true);
				femaleCheckBtn.setTextColor(getActivity().getResources().getColor(android.R.color.white));
			}
			// Orientation flags arrive as strings and only "true", in any case, counts as checked;
			// a setChecked that changes state fires the listeners, which send nothing because
			// initial is still true.
			if(!details.getOrientation().getFemale().equalsIgnoreCase("true"))
				femalesCheck.setChecked(false);
			else
				femalesCheck.setChecked(true);

			if(!details.getOrientation().getMale().equalsIgnoreCase("true"))
				malesCheck.setChecked(false);
			else
				malesCheck.setChecked(true);

			// The stored auto-reply value is used directly as the spinner position.
			autoReplyBtn.setSelection(details.getAutoReply());
			int count = pictures.size();
			if(count>0)
			{
				// The first picture becomes the profile image, with its id kept as the view's tag.
				profileImage.setTag(pictures.get(0).getId());
				ImageLoader.getInstance().displayImage(pictures.get(0).getUrl(), profileImage);
			}
			if(subPictures==null)
				subPictures = new ArrayList<Pictures>();
			// the first picture is the profile image, the rest go to the list
			if(count>0)
				subPictures.addAll(pictures.subList(1, pictures.size()));
			// An empty entry is appended while fewer than four are listed; e.g. three loaded
			// pictures give two list entries plus one empty entry.
			if(subPictures.size()<4)
			{
				subPictures.add(new Pictures());
			}
			adapter.setData(subPictures);
			listView.setAdapter(adapter);
			progBar.setVisibility(View.GONE);
			settingsContentContainer.setVisibility(View.VISIBLE);
			// Cleared last, once every widget holds the loaded values, so only later user changes
			// send requests.
			initial=false;
		}
	}
	/**
	 * The bitmap is not used; only the file name and picture order reach uploadImage.
	 */
	public void setCroppedImage(String fileName, int order, Bitmap bitmap)
	{
		uploadImage(fileName, order);
	}
	private View.OnClickListener onMaleCheckClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Selection and colours change at once, without waiting for the gender 1 request to
			// finish.
			maleCheckBtn.setSelected(true);
			maleCheckBtn.setTextColor(getActivity().getResources().getColor(android.R.color.white));
			femaleCheckBtn.setSelected(false);
			femaleCheckBtn.setTextColor(getActivity().getResources().getColor(R.color.actionbar_color));
			settingTask = new SettingTask(getActivity(), "gender", 1);
			settingTask.execute();
		}

	};
	private View.OnClickListener onFemaleCheckClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			maleCheckBtn.setSelected(false);
			maleCheckBtn.setTextColor(getActivity().getResources().getColor(R.color.actionbar_color));
			femaleCheckBtn.setSelected(true);
			femaleCheckBtn.setTextColor(getActivity().getResources().getColor(android.R.color.white));
			// Same as the male button, but sends gender 2.
			settingTask = new SettingTask(getActivity(), "gender", 2);
			settingTask.execute();
		}

	};

	private CompoundButton.OnCheckedChangeListener onMalesCheckStateListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Sends male as 1 or 0 for the new state, only once the loaded values have been
			// applied.
			settingTask = new SettingTask(getActivity(), "male", isChecked?1:0);
			if(!initial)
				settingTask.execute();
		}
	};

	private CompoundButton.OnCheckedChangeListener onFemaleCheckStateListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			settingTask = new SettingTask(getActivity(), "female", isChecked?1:0);
			if(!initial)
				settingTask.execute();
		}
	};

	private CompoundButton.OnCheckedChangeListener onOwnEventsCheckStateListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Sends showMyEvents as 1 or 0 under the same initial rule as the other checkboxes.
			settingTask = new SettingTask(getActivity(), "showMyEvents", isChecked?1:0);
			if(!initial)
				settingTask.execute();
		}
	};

	/**
	 * Takes the last entry in data whose order string equals order; order 1 replaces the profile
	 * image and any order n above 1 replaces list index n-2, which must already exist or remove
	 * throws.
	 */
	public void refreshList(ArrayList<Pictures> data, int order)
	{
		Pictures pic = null;
		for(int i=0; i<data.size(); i++)
		{
			if(data.get(i).getOrder().equalsIgnoreCase(String.valueOf(order)))
				pic = data.get(i);
		}
		if(pic!=null)
		{
			if(order>1)
			{
				subPictures.remove(order-2);
				subPictures.add(order-2,  pic);
				// If the slot just filled is the last one and fewer than four are listed, a new
				// empty entry is added; e.g. [A, empty] with order 3 becomes [A, P, empty].
				if(subPictures.size()<4 && subPictures.get(subPictures.size()-1).getId()!=null)
				{
					subPictures.add(subPictures.size(), new Pictures());
				}
				adapter.setData(subPictures);
				adapter.notifyDataSetChanged();
			}
			else
				changeProfileImage(pic);
		}
	}
	/**
	 * Builds a multipart body with an order text part in UTF-8 and the file as image/jpeg; if
	 * building the body throws an IOException, it is only logged and no upload starts.
	 */
	private void uploadImage(String fileName, int order)
	{
		File file;
		String mime="image/jpeg";
		try {
			UploadPictureTask task;
			file = new File(fileName);
			MultipartEntity entity = new MultipartEntity();

			Charset chars = Charset.forName("UTF-8");

			entity.addPart("order", new StringBody(String.valueOf(order), chars));
			if (file != null)
			{
				ContentBody cb = new FileBody(file, "image/jpeg");
				entity.addPart("file", cb);
			}


			task = new UploadPictureTask(getActivity(), mime, entity, order);
			task.execute();

		} catch (IOException e) {
			Log.e("file error", e.getMessage().toString());
		}

	}
	private void changeProfileImage(Pictures picture)
	{
		// Tags the view with the picture id, as updateViews does for the first picture.
		profileImage.setTag(picture.getId());
		ImageLoader.getInstance().displayImage(picture.getUrl(), profileImage);
	}
	/**
	 * If three entries remain and the last has an id, an empty entry is added back; e.g. four
	 * pictures less one give three plus an empty entry, while [A, B, C, empty] less A stays [B, C,
	 * empty].
	 */
	public void deleteImage(int position)
	{
		subPictures.remove(position);
		if(subPictures.size()==3 && subPictures.get(subPictures.size()-1).getId()!=null)
		{
			subPictures.add(new Pictures());
		}
		adapter.notifyDataSetChanged();
	}
}
