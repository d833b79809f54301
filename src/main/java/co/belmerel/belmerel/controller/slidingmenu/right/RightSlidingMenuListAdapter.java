package co.belmerel.belmerel.controller.slidingmenu.right;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Conversation;
import co.belmerel.belmerel.model.data.Pictures;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class RightSlidingMenuListAdapter extends BaseAdapter {
	
	public static class ViewHolder {
		public ImageView slidingMenuItemIcon;
		public TextView slidingMenuItemName;
		public ImageView slidingMenuItemTypeIcon;
		public TextView slidingMenuItemSubtitle;
	}
	
	private ImageView slidingMenuItemIcon;
	private TextView slidingMenuItemName;
	private ImageView slidingMenuItemTypeIcon;
	private TextView slidingMenuItemSubtitle;
	private ArrayList<Conversation> data;
	private Context context;
	private Settings settings;
	private ListView listView;
	/**
	 * This adapter's own, from its context.
	 */
	private LayoutInflater inflater = null;

	public RightSlidingMenuListAdapter(Context context, ArrayList<Conversation> data, ListView listView){

		this.context = context;
		this.data = data;
		this.listView = listView;
		settings = (Settings)context.getApplicationContext();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before the first setData.
		return ((data != null) ? data.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return ((data != null) ? data.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so ids shift whenever the data changes.
		return position;
	}

	/**
	 * Swaps the backing list without refreshing; the caller must call notifyDataSetChanged for an
	 * attached list to redraw.
	 */
	public void setData(ArrayList<Conversation> data) {
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		// A fresh row is inflated and its four child views looked up once; a recycled row reuses
		// the holder stored in its tag.
		if(convertView == null) {

			vi = inflater.inflate(R.layout.right_sliding_menu_holo_light_list_row, null);
			holder = new ViewHolder();

			holder.slidingMenuItemIcon = (ImageView)vi.findViewById(R.id.row_icon);
			holder.slidingMenuItemName = (TextView)vi.findViewById(R.id.row_name);
			holder.slidingMenuItemTypeIcon = (ImageView) vi.findViewById(R.id.row_icon_2);
			holder.slidingMenuItemSubtitle = (TextView) vi.findViewById(R.id.row_time);
			
			vi.setTag(holder);
		}
		else
			holder = (ViewHolder)vi.getTag();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.build();

		Conversation conversation = data.get(position);
		
		// A recycled row drops the picture it showed, for a conversation without a first picture.
		ImageLoader.getInstance().cancelDisplayTask(holder.slidingMenuItemIcon);
		holder.slidingMenuItemIcon.setImageResource(R.drawable.placeholder);
		if (conversation.getPictures() != null) {
			
			for (int i = 0; i < conversation.getPictures().size(); i++) {
				// Only pictures whose order equals "1", ignoring case, are loaded; a conversation
				// with none keeps the placeholder.
				if (conversation.getPictures().get(i).getOrder().equalsIgnoreCase("1")) {
				
					ImageLoader.getInstance().displayImage(conversation.getPictures().get(i).getUrl(), holder.slidingMenuItemIcon, options, new SimpleImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The listener shows the placeholder when loading starts and sets the
							// bitmap itself when loading finishes.
							holder.slidingMenuItemIcon.setImageResource(R.drawable.placeholder);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.slidingMenuItemIcon.setImageBitmap(loadedImage);
						}
						
					});
					
				}
			}
		
		}
		
		try {
			
			holder.slidingMenuItemName.setText(conversation.getName());
		
			char[] c = conversation.getSubtitle().toCharArray();
			
			// Subtitles with escape sequences are decoded, keeping at most 36 characters from the first backslash on
			for (int i = 0; i < c.length; i++) {
				// The loop stops at the first backslash. Until then each pass sets the raw
				// subtitle, so a subtitle with no backslash is shown unchanged, and an empty
				// subtitle sets no text at all.
				if (c[i] == '\\') {
					
					String plainStart = conversation.getSubtitle().substring(0, i);
					String escapedRest = conversation.getSubtitle().substring(i, conversation.getSubtitle().length());
					Log.d("subString", escapedRest);
					Log.d("beforeSub", plainStart);

if (escapedRest.length() < 36) {
	
	String decoded = decode(plainStart + escapedRest);						
	holder.slidingMenuItemSubtitle.setText(decoded);
	break;
					
					} else {
						// Keeping only 36 characters from the backslash can cut an escape short at
						// the end, and decode leaves such a partial escape as it is.
						String escapedRestCut = escapedRest.substring(0, 36);
						String decoded = decode(plainStart + escapedRestCut);						
						holder.slidingMenuItemSubtitle.setText(decoded);
						break;
					
					}
				}
				
				holder.slidingMenuItemSubtitle.setText(conversation.getSubtitle());	

			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		
		// Only "message" and "match" set an icon: the active one for a new conversation and the
		// inactive one otherwise. Any other type leaves whatever icon the row held before.
		if(conversation.getType().equalsIgnoreCase("message")){
			if(conversation.isNew()) {
				holder.slidingMenuItemTypeIcon.setImageResource(R.drawable.conversationmessageactive);
			} else {
				holder.slidingMenuItemTypeIcon.setImageResource(R.drawable.conversationmessageinactive);
			}
		}
		else if(conversation.getType().equalsIgnoreCase("match")){
			if(conversation.isNew()) {
				holder.slidingMenuItemTypeIcon.setImageResource(R.drawable.conversationmatchactive);
			} else {
				holder.slidingMenuItemTypeIcon.setImageResource(R.drawable.conversationmatchinactive);
			}
		}

		
		return vi;
	}
	
	// Replaces each complete \\uXXXX escape sequence with the character it encodes
	static final String decode(final String in) {
	    String working = in;
	    int index;
	    index = working.indexOf("\\u");
	    while(index > -1) {
	        int length = working.length();
	        if(index > (length-6))
	            break;
	        int numStart = index + 2;
	        int numFinish = numStart + 4;
	        String substring = working.substring(numStart, numFinish);
	        // Integer.parseInt throws NumberFormatException when the four characters are not all
	        // hex digits, and nothing in this method catches it.
	        int number = Integer.parseInt(substring,16);
	        String stringStart = working.substring(0, index);
	        String stringEnd   = working.substring(numFinish);
	        working = stringStart + ((char)number) + stringEnd;
	        index = working.indexOf("\\u");
	    }
	    return working;
	}
}
