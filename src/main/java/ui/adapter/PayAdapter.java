/*
 * Shows payment options as a single-choice list in which each PayItem's selected flag drives its
 * row's background. Clicking a row records its index in selectedIndex, marks that item selected
 * and all others unselected, then redraws the list. getSelectedType and getSelectedName read the
 * item at selectedIndex and return text only if it is flagged selected. Rows reuse recycled views
 * through a holder kept in the view's tag.
 */
package ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import auth.ResourcesUtil;

import java.util.List;

public class PayAdapter extends BaseAdapter {
    private List<PayItem> items;
    private Context context;
    /**
     * Starts at 0 even before any click, so the getters need a non-empty list. Until a click or
     * some outside setSelected call, item 0 counts only if it is already flagged selected.
     */
    private int selectedIndex = 0;

    public PayAdapter(List<PayItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Returns "" rather than null when nothing is selected, so callers can compare it with equals
     * directly.
     */
    public String getSelectedType() {
        if (items.get(selectedIndex).isSelected())
            return items.get(selectedIndex).getType();
        return "";
    }

    public String getSelectedName() {
        if (items.get(selectedIndex).isSelected())
            return items.get(selectedIndex).getName();
        return "";
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PayItemHolder holder = null;
        if (convertView == null) {
            holder = new PayItemHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_pay_item", context), null);
            holder.iconView = (ImageView) convertView
                    .findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_item_photo"));
            holder.recommendView = (ImageView) convertView
                    .findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_item_recommand"));
            holder.nameView = (TextView) convertView
                    .findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_item_name"));
            holder.tipView = (TextView) convertView
                    .findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_item_tip"));
            holder.selectView = (LinearLayout) convertView.findViewById(
                    ResourcesUtil.getViewId("llSelect"));
            convertView.setTag(holder);
        } else {
            holder = (PayItemHolder) convertView.getTag();
        }

        holder.iconView.setImageResource(items.get(position).getIconRes());
        holder.nameView.setText(items.get(position).getTitleRes());
        // Only the value 1 shows the badge. INVISIBLE hides it but keeps its space in the layout,
        // so rows stay aligned.
        if (items.get(position).getRecommended() == 1) {
            holder.recommendView.setVisibility(View.VISIBLE);
        } else {
            holder.recommendView.setVisibility(View.INVISIBLE);
        }

        // tip
        holder.tipView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(items.get(position).getTip())) {
            String tip = items.get(position).getTip().trim();
            // Blank tips such as "  " stay hidden because only the trimmed length is tested. The
            // text shown is still the untrimmed tip.
            if (tip.length() > 0) {
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(items.get(position).getTip());
            }
        }

        if (items.get(position).isSelected()) {
            holder.selectView.setBackgroundResource(ResourcesUtil.getDrawableId("pd_sdk_dialog_pay_item_bg_pressed"));
        } else {
            holder.selectView.setBackgroundResource(ResourcesUtil.getDrawableId("pd_sdk_dialog_pay_item_bg_normal"));
        }

        // A new listener is set on every bind, so it always carries this row's current position.
        holder.selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedIndex = position;
                // Exactly one item ends up selected. Clicking position 2 of 4 leaves items 0, 1
                // and 3 false and item 2 true.
                for (int i = 0; i < items.size(); i++) {

                    if (selectedIndex == i) {
                        items.get(i).setSelected(true);
                    } else {
                        items.get(i).setSelected(false);
                    }
                }

                // Redraws every row so the old selection loses its pressed background.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class PayItemHolder {
        ImageView iconView, recommendView;
        TextView nameView;
        TextView tipView;
        LinearLayout selectView;
    }
}
