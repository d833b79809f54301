/*
 * Shows a user's profile pictures as horizontal list cells, one per Pictures entry. A picture with
 * a URL is loaded as a photo with a delete button, and one without a URL shows the add-image icon.
 * Clicks on a cell are mapped back to an adapter position through the TwoWayView and passed to the
 * hosting activity, which must implement both listener interfaces. A delete click also fades the
 * cell out and then asks the owning fragment to delete the picture at that position.
 */
package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.fragments.ProfileSettingsListFragment;
import co.belmerel.belmerel.model.data.Pictures;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

public class ProfileSettingsImageAdapter extends BaseAdapter {
  private Activity activity;
  private ArrayList<Pictures> data;
  private LayoutInflater inflater = null;
  /**
   * Maps a clicked view back to its adapter position and finds the on-screen cell to fade.
   */
  private TwoWayView list;
  private OnProfileImageClickListener mCallbackImage;
  private OnProfileImageDeleteClickListener mCallbackImageDelete;
  /**
   * Gets deleteImage(position) once the fade-out of a deleted cell ends.
   */
  private ProfileSettingsListFragment fragment;

  public static class ViewHolder {
    public RelativeLayout imageContainer;
    public ImageView profileImageView;
    public ImageView imageDelete;
  }

  public interface OnProfileImageClickListener {
    public void onProfileImageChangeClick(int position);
  }

  public interface OnProfileImageDeleteClickListener {
    public void onProfileImageDeleteClick(int position, String imageId);
  }

  /**
   * The activity must implement both listener interfaces, or a ClassCastException with no message
   * escapes this constructor.
   */
  public ProfileSettingsImageAdapter(
      ProfileSettingsListFragment fragment, Activity activity, ArrayList<Pictures> data, TwoWayView  listView){
    this.activity = activity;
    this.data = data;
    this.list = listView;
    this.fragment = fragment;
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    try {
      mCallbackImage = (OnProfileImageClickListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException();
    }

    try {
      mCallbackImageDelete = (OnProfileImageDeleteClickListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException();
    }
  }

  @Override
  public int getCount() {
    return (data != null)  ? data.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Returns null when no list is set. A position out of range throws, as ArrayList.get does.
    return (data != null)  ?  data.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain positions, so they shift when an earlier picture is removed.
    return position;
  }

  /**
   * Does not call notifyDataSetChanged, so the caller must do that for the list to redraw.
   */
  public void setData(ArrayList<Pictures> data) {
    this.data = data;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View vi = convertView;
    final ViewHolder holder;
    // Only a new cell inflates the layout and looks up its views. A recycled cell reuses the
    // holder stored in its tag.
    if (convertView == null) {
      vi = inflater.inflate(R.layout.profile_settings_image_list_item, null);
      holder = new ViewHolder();

      holder.imageContainer = (RelativeLayout) vi.findViewById(R.id.imageContainer);
      holder.profileImageView = (ImageView) vi.findViewById(R.id.profileImage);
      holder.imageDelete = (ImageView) vi.findViewById(R.id.imageDelete);
      vi.setTag(holder);
    } else {
      holder = (ViewHolder)vi.getTag();
    }
    Pictures picture = data.get(position);
    if (picture.getUrl() != null){
      // Caches on disc and in memory, so showing the same URL again needs no new download.
      DisplayImageOptions options = new DisplayImageOptions.Builder()
          .cacheOnDisc(true).cacheInMemory(true)
          .build();

      // FIT_XY stretches the photo to fill the cell. The empty-slot branch below switches back to
      // CENTER.
      holder.profileImageView.setScaleType(ImageView.ScaleType.FIT_XY);

      ImageLoader.getInstance().displayImage(picture.getUrl(), holder.profileImageView, options, new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
          // The placeholder fills the cell until the bitmap arrives or loading fails.
          holder.profileImageView.setImageResource(R.drawable.placeholder);
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          holder.profileImageView.setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          // The add icon replaces the placeholder only if the delete button is hidden when the
          // callback runs, as it is for cells with no URL.
          if(holder.imageDelete.getVisibility() == View.GONE){
            holder.profileImageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.profileImageView.setImageResource(R.drawable.addimage);
          }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
          if(holder.imageDelete.getVisibility() == View.GONE){
            holder.profileImageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.profileImageView.setImageResource(R.drawable.addimage);
          }
        }
      });
      // The delete button shows only for cells that hold a URL.
      holder.imageDelete.setVisibility(View.VISIBLE);
    } else {
      // An empty slot switches to CENTER scale so the add-image icon is not stretched the way
      // FIT_XY stretches photos. A photo still loading for a recycled row is not to cover it.
      ImageLoader.getInstance().cancelDisplayTask(holder.profileImageView);
      holder.profileImageView.setScaleType(ImageView.ScaleType.CENTER);
      holder.profileImageView.setImageResource(R.drawable.addimage);
      holder.imageDelete.setVisibility(View.GONE);
    }
    // Every cell shares the same two listeners, and each click works out its position at click
    // time, so recycled cells keep no position state.
    holder.profileImageView.setOnClickListener(onProfileImageClickListener);
    holder.imageDelete.setOnClickListener(onImageDeleteClickListener);
    return vi;
  }

  /**
   * Fades the view from fully opaque to transparent over 300 ms and only then calls the fragment's
   * deleteImage with the position captured at click time.
   */
  public void removeView(final View view , final int position)
  {
    Animation animation = new AlphaAnimation(1, 0);
    animation.setDuration(300);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        fragment.deleteImage(position);
      }
    });
    view.startAnimation(animation);
  }

  private View.OnClickListener onProfileImageClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Clicks on a view that is no longer attached give INVALID_POSITION and are ignored.
      int position = list.getPositionForView(view);
      if (position != ListView.INVALID_POSITION) {
        Log.d("POSITION", String.valueOf(position));
        mCallbackImage.onProfileImageChangeClick(position);
      }
    }
  };

  private View.OnClickListener onImageDeleteClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      int position = list.getPositionForView(view);
      if(position != ListView.INVALID_POSITION) {
        // Child indexes count from the first visible cell. For example, position 5 with first
        // visible position 3 gives child 2.
        View viewToRemove = list.getChildAt(position - list.getFirstVisiblePosition());
        removeView(viewToRemove, position);
        // The id is read before the fade ends and before the fragment deletes the entry, so it
        // still belongs to the clicked picture. The activity is told at once, not after the
        // animation.
        String id = data.get(position).getId();
        mCallbackImageDelete.onProfileImageDeleteClick(position, id);
      }
    }
  };

}
