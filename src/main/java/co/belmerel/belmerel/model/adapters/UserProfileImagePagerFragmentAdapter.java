/*
 * Builds one pager page per picture, each a UserImageFragment given the picture's URL under the
 * "url" argument key. The adapter also serves as an icon adapter for a pager indicator, returning
 * 0 as the icon for every page.
 */
package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import co.belmerel.belmerel.fragments.UserImageFragment;
import co.belmerel.belmerel.model.data.Pictures;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class UserProfileImagePagerFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
  private Activity activity;
  private ArrayList<Pictures> data;

  public UserProfileImagePagerFragmentAdapter(FragmentManager fm,  ArrayList<Pictures> data) {
    super(fm);
    this.data = data;
  }

  public void setActivity(Activity activity){
      this.activity = activity;
  }

  /**
   * FragmentPagerAdapter reuses fragments it has already added, so new data only reaches pages
   * created after the change. This method does not call notifyDataSetChanged.
   */
  public void setData(ArrayList<Pictures> data){
    this.data = data;
  }

  @Override
  public int getIconResId(int position) {
    return 0;
  }

  @Override
  public Fragment getItem(int position) {
    UserImageFragment userImageFragment = new UserImageFragment();
    Bundle args = new Bundle();
    args.putString("url", data.get(position).getUrl());
    userImageFragment.setArguments(args);
    return userImageFragment;
  }

  @Override
  public int getCount() {
    // Requires non-null data, since there is no null check.
    return data.size();
  }
}
