/*
 * Binds a list of promotions to list rows that each show an image, a title and a subtitle. A tap
 * anywhere on a row is mapped back to its position through the ListView, and the hosting activity
 * gets that promotion's URL through OnPromoItemClickListener.
 */
package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.model.data.Promotion;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PromotionsAdapter extends BaseAdapter {
  private Activity activity;
  private ArrayList<Promotion> data;
  private LayoutInflater inflater = null;
  private ListView list;
  /**
   * This is the hosting activity, cast in the constructor.
   */
  private OnPromoItemClickListener mCallback;

  public static class ViewHolder {
    public ImageView promotionImage;
    public TextView promotionTitle;
    public TextView promotionDesc;
  }

  public interface OnPromoItemClickListener {
    public void onPromoItemClick(String url);
  }

  /**
   * The activity must implement OnPromoItemClickListener, or this constructor throws
   * ClassCastException.
   */
  public PromotionsAdapter(Activity activity,  ArrayList<Promotion> data, ListView list) {
    this.activity = activity;
    this.data = data;
    this.list = list;
    this.inflater = (LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    try {
      mCallback = (OnPromoItemClickListener) activity;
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
    // Unlike getCount, this does no null check, so data must be set before any item is read.
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Does not call notifyDataSetChanged. The caller must trigger the redraw.
   */
  public void setData(ArrayList<Promotion> data){
    this.data = data;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View vi = convertView;
    final PromotionsAdapter.ViewHolder holder;
    if(convertView == null){
      holder = new PromotionsAdapter.ViewHolder();
      vi = inflater.inflate(R.layout.promotion_layout_list_item, null);
      holder.promotionImage = (ImageView) vi.findViewById(R.id.promotionIcon);
      holder.promotionTitle = (TextView) vi.findViewById(R.id.promotionTitle);
      holder.promotionDesc = (TextView) vi.findViewById(R.id.promotionDesc);
      vi.setTag(holder);
    } else{
      holder = (PromotionsAdapter.ViewHolder) vi.getTag();
    }
    // The whole row is the click target, and the same listener serves every row.
    vi.setOnClickListener(onPromoItemListener);
    Promotion promo = data.get(position);
    // The image loader's default options apply here, so caching depends on its global setup.
    ImageLoader.getInstance().displayImage(promo.getImage(),holder.promotionImage);
    holder.promotionTitle.setText(promo.getTitlePro());
    holder.promotionDesc.setText(promo.getSubtitle());

    return vi;
  }

  private View.OnClickListener onPromoItemListener= new View.OnClickListener(){
    @Override
    public void onClick(View view) {
      // The position is worked out at click time, so a recycled row always reports its current
      // promotion. Detached views give INVALID_POSITION and are ignored.
      int position = list.getPositionForView(view);
      if(position != ListView.INVALID_POSITION){
        mCallback.onPromoItemClick(data.get(position).getUrl());
      }
    }
  };

}
