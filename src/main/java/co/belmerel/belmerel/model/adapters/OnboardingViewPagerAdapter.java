/*
 * Turns each string of the onboarding string array into one pager page: getItem wraps the string
 * in a Bundle under "text", and PageFragment shows it as large centred text.
 */
package co.belmerel.belmerel.model.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belmerel.belmerel.R;

/**
 * The three onboarding pages; reaching the third ends onboarding.
 */
public class OnboardingViewPagerAdapter extends FragmentPagerAdapter {

	private final String[] pages;

	public OnboardingViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		pages = context.getResources().getStringArray(R.array.onboarding_array);
	}

	@Override
	public Fragment getItem(int position) {
		// Called only for positions whose fragment the manager does not already hold.
		Fragment page = new PageFragment();
		Bundle args = new Bundle();
		args.putString("text", pages[position]);
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	/**
	 * Public and static with no constructor of its own, so Android can re-create it from saved
	 * state; the text rides in its arguments and comes back with it.
	 */
	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = new TextView(getActivity());
			text.setGravity(Gravity.CENTER);
			text.setTextSize(22);
			text.setText(getArguments().getString("text"));
			return text;
		}
	}
}
