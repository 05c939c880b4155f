/*
 * Shows share targets as rows with an icon and a title, reusing PayItem only for its icon and
 * title resource ids. Row views are recycled through a holder kept in the view's tag, so inflation
 * and view lookup happen once per created row.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import auth.ResourcesUtil;

import java.util.LinkedList;

public class ShareAdapter extends BaseAdapter {
    /**
     * A LinkedList, so each get(position) walks the list from the nearer end.
     */
    private LinkedList<PayItem> items;
    private Context context;

    public ShareAdapter(LinkedList<PayItem> items, Context context){
        this.items=items;
        this.context=context;
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The id is the position and is not tied to the item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareItemHolder holder=null;
        if (convertView==null){
            holder=new ShareItemHolder();
            convertView= LayoutInflater.from(context)
                    .inflate(ResourcesUtil.getLayoutId("pd_sdk_share_choose_platform_item",context),null);
            holder.iconView=(ImageView)convertView
                    .findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_share_photo"));
            holder.nameView=(TextView)convertView
                    .findViewById(ResourcesUtil.getViewId("pd_sdk_share_item_name"));
            convertView.setTag(holder);
        }else{
            holder=(ShareItemHolder)convertView.getTag();
        }

        // The icon is set as the view's background rather than its image, so it is scaled to the
        // view's bounds.
        holder.iconView.setBackgroundResource(items.get(position).getIconRes());
        // The title resource id must be a real string resource, which holds for items whose title
        // came from setType with a known key or from setTitleRes.
        holder.nameView.setText(items.get(position).getTitleRes());
        return convertView;
    }

    private class ShareItemHolder{
        ImageView iconView;
        TextView nameView;
    }
}
