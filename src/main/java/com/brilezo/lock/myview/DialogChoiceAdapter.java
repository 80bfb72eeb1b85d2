/*
 * Backs a single-choice dialog list where each row shows an item's text and a check box, and only
 * the row at the selected index is checked. The adapter also serves as the list's item click
 * listener, so a tap moves the selection and calls notifyDataSetChanged, after which getView
 * re-checks every visible row. Callers read the choice back with getSelectItem and getItem.
 */
package com.brilezo.lock.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilezo.lock.R;

import java.util.ArrayList;
import java.util.List;

public class DialogChoiceAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty; a non-null list given to the constructor or refreshData replaces it by
	 * reference, so clear() also empties the caller's list.
	 */
	private List<T> mObjects = new ArrayList<T>();
	/**
	 * Zero means the check box keeps its default drawable.
	 */
	private int mCheckBoxResourceID = 0;
	/**
	 * Index of the checked row; it starts at 0, so the first row is checked before any tap.
	 */
	private int mSelectItem = 0;
	
	public DialogChoiceAdapter(Context context, int checkboxID) {
		init(context, checkboxID);
	}
	
	public DialogChoiceAdapter(Context context, List<T> objects, int checkboxID) {
		init(context, checkboxID);
		if (objects != null)
			mObjects = objects;
	}
	
	private void init(Context context, int checkboxID) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCheckBoxResourceID = checkboxID;
	}
	
	public void clear() {
		mObjects.clear();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    public int getPosition(T item) {
        // Matches by equals and returns -1 when the item is absent.
        return mObjects.indexOf(item);
    }
    
    public int getSelectItem() {
    	return mSelectItem;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Recycled rows keep their holder in the tag, so inflation, view lookup and the custom
		// drawable happen once per row view.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.choice_list_item_layout, null);
			holder = new ViewHolder();
			holder.mTextView = (TextView) view.findViewById(R.id.textView);
			holder.mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
			view.setTag(holder);
			if (mCheckBoxResourceID != 0)
				holder.mCheckBox.setButtonDrawable(mCheckBoxResourceID);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// Set on every bind because a recycled row may still be checked from its earlier position.
		holder.mCheckBox.setChecked((mSelectItem == position) ? true : false);
		
        T item = getItem(position);
        // CharSequence items are set as they are, which keeps any styling spans; other items show
        // their toString.
        if (item instanceof CharSequence) {
        	holder.mTextView.setText((CharSequence) item);
        } else {
        	holder.mTextView.setText(item.toString());
        }		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != mSelectItem) {
			mSelectItem = position;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Replacing the list moves the selection back to the first item. With an empty list,
	 * setSelectItem returns early, so the old index stays, but a redraw is still requested.
	 */
	public void refreshData(List<T> objects) {
		if (objects != null) {
			mObjects = objects;
			this.setSelectItem(0);
			if (mObjects.isEmpty())
				this.notifyDataSetChanged();
		}
	}
	
	public void setSelectItem(int index) {
		if (index < 0 || index >= mObjects.size()) return;
		mSelectItem = index;
		this.notifyDataSetChanged();
	}
}
