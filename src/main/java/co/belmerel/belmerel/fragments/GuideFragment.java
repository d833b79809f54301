/*
 * Shows a full-screen guide dialog that cannot be cancelled, over a translucent dark background.
 * The first touch anywhere on it moves from the first page to the next with slide animations. The
 * button records that the first-install guide has been seen and then closes the dialog.
 */
package co.belmerel.belmerel.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;

public class GuideFragment extends DialogFragment implements View.OnTouchListener{

	private ViewFlipper viewFlipper;

	private Settings settings;

	private Button guideBtn;

	/**
	 * This is an instance method, so an existing fragment is needed to call it. It only returns a
	 * new GuideFragment.
	 */
	public GuideFragment newInstance(){
		return new GuideFragment();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.guide_swiping, container, false);
		view.setOnTouchListener(this);
		viewFlipper =  (ViewFlipper) view.findViewById(R.id.viewflipper);
		guideBtn = (Button) view.findViewById(R.id.guide2Btn);
		guideBtn.setOnClickListener(onGuideBtnClickListener);
		// Dims the screen behind with a translucent black window background.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xD0000000));
		// Back cannot close the dialog; only the button does.
		getDialog().setCancelable(false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		settings = (Settings) getActivity().getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the first page advances, so later touches change nothing. Returning false leaves
		// the touch unconsumed.
		if(viewFlipper.getDisplayedChild() == 0){
			viewFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
			viewFlipper.setOutAnimation(getActivity(), R.anim.out_to_left);
			viewFlipper.showNext();
		}
		return false;
	}

	private View.OnClickListener onGuideBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// Relies on settings from onActivityCreated. The flag is cleared before dismissing, so
			// the guide counts as seen.
			settings.setFirstInstall(false);
			getDialog().dismiss();
		}
	};


}
