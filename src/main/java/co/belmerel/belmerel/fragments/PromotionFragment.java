/*
 * Shows the promotions for the event id held in the application's Settings. onActivityCreated
 * starts RetrievePromotionsTask, then finds the views, keeps the list hidden behind a progress bar
 * and builds an adapter with no data. updateView later gives the adapter the promotions, attaches
 * it and swaps the progress bar for the list, so it needs onActivityCreated to have finished
 * first.
 */
package co.belmerel.belmerel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.adapters.PromotionsAdapter;
import co.belmerel.belmerel.model.data.Promotion;
import co.belmerel.belmerel.model.request.tasks.RetrievePromotionsTask;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class PromotionFragment extends SherlockFragment
{
	private View view;
	private ListView listView;
	private ProgressBar promoProgbar;
	private PromotionsAdapter adapter;
	private Settings settings;
	private RetrievePromotionsTask mTask;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.promotion_layout, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws if the application class is not Settings.
		settings = (Settings) getActivity().getApplicationContext();
		mTask = new RetrievePromotionsTask(getActivity(), settings.getEventId());
		mTask.execute();
		initializeComponents();
		// Built after initializeComponents because it is given the list view found there.
		adapter = new PromotionsAdapter(getActivity(), null, listView);
	}
	private void initializeComponents()
	{
		listView = (ListView) view.findViewById(R.id.promotionsList);
		promoProgbar = (ProgressBar) view.findViewById(R.id.promoProgBar);
		promoProgbar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	/**
	 * Each call replaces the adapter's data and attaches the adapter to the list again.
	 */
	public void updateView(ArrayList<Promotion> data)
	{
		adapter.setData(data);
		listView.setAdapter(adapter);
		promoProgbar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
}
