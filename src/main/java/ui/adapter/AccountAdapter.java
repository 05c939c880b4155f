/*
 * Binds a list of saved login accounts to rows that show a type icon, a display name, a last-login
 * time and a delete button. getView inflates a row only when no recycled view is supplied, and
 * caches that row's child views in a holder stored as the view's tag. Each later bind just refills
 * the cached views. The time text is computed against lastLoginDate, a reference moment taken at
 * construction and again on every updateAccounts call. Delete clicks are reported to the listener
 * with the row's position.
 */
package ui.adapter;

import account.AccountInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import auth.DateFormatHelper;
import auth.InputValidator;
import auth.ResourcesUtil;

import java.util.Date;
import java.util.List;

public class AccountAdapter extends BaseAdapter {
    private Context context;
    private List<AccountInfo> accounts;
    private OnDeleteListener listener;

    /**
     * Reference time passed to DateFormatHelper with each account's timestamp. It is set again
     * whenever the data changes, so all rows are formatted against the same moment.
     */
    private Date lastLoginDate;

    public AccountAdapter(Context context, List<AccountInfo> accounts, OnDeleteListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
        lastLoginDate = new Date();
    }

    /**
     * Replaces the backing list and resets the reference time before notifyDataSetChanged triggers
     * a redraw. The redraw then uses the new data and the fresh time.
     */
    public void updateAccounts(List<AccountInfo> accounts) {
        this.accounts = accounts;
        lastLoginDate = new Date();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    /**
     * The id is just the position, so ids change when accounts are removed or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountHolder holder = null;
        // A recycled view already carries its holder in its tag. findViewById only runs for a
        // newly inflated row.
        if (convertView == null) {
            holder = new AccountHolder();
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_login_spinner_item", context),
                    null);
            holder.nameView = (TextView) convertView.findViewById(ResourcesUtil.getViewId("pd_sdk_user_spinner_account"));
            holder.timeView = (TextView) convertView.findViewById(ResourcesUtil.getViewId("pd_sdk_user_spinner_account_time"));
            holder.deleteButton = (ImageView) convertView.findViewById(ResourcesUtil.getViewId(
                    "pd_sdk_user_spinner_delete"));
            holder.iconView = (ImageView) convertView.findViewById(ResourcesUtil.
                    getViewId("pd_sdk_dialog_spinner_item_adapter"));
            convertView.setTag(holder);
        } else {
            holder = (AccountHolder) convertView.getTag();
        }

        // All eight drawable ids are looked up on every bind, even though only one is used per
        // row.
        int phoneId = ResourcesUtil.getDrawableId("pd_sdk_menu_small_phone_mask");
        int qqId = ResourcesUtil.getDrawableId("pd_sdk_menu_small_qq_mask");
        int weChatId = ResourcesUtil.getDrawableId("pd_sdk_menu_small_wechat_mask");
        int weiboId = ResourcesUtil.getDrawableId("pd_sdk_menu_small_weibo_mask");
        int guestId = ResourcesUtil.getDrawableId("pd_sdk_menu_small_guest_mask");
        int emailId = ResourcesUtil.getDrawableId("pd_sdk_menu_small_email_mask");
        int taptapId = ResourcesUtil.getDrawableId("pd_sdk_menu_small_taptap_mask");
        int emulatorId = ResourcesUtil.getDrawableId("pd_sdk_menu_small_emulator_mask");

        // The icon is chosen by exact match on the account type string. Any unknown type, like a
        // null type, falls through to the guest icon. Only phone accounts replace the shown name
        // with InputValidator.maskPhone of the account value.
        if (accounts.get(position).getAccountType() != null) {
            holder.nameView.setText(accounts.get(position).getAcc());
            if ("qq_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.iconView.setImageResource(qqId);
            } else if ("wx_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.iconView.setImageResource(weChatId);
            } else if ("sina_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.iconView.setImageResource(weiboId);
            } else if ("phone_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.iconView.setImageResource(phoneId);
                String phone = InputValidator.maskPhone(accounts.get(position).getAcc());
                holder.nameView.setText(phone);
            } else if ("email_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.iconView.setImageResource(emailId);
            } else if ("taptap_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.iconView.setImageResource(taptapId);
            } else if ("emulator_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.iconView.setImageResource(emulatorId);
            } else {
                holder.iconView.setImageResource(guestId);
            }
        } else {
            holder.iconView.setImageResource(guestId);
        }
        String time = DateFormatHelper.format(lastLoginDate, accounts.get(position).getTimeStamp());
        // The row shows a fixed prefix followed by the formatted time.
        holder.timeView.setText("\u4e0a\u6b21\u767b\u5f55 " + time);

        // With no listener, the button gets no click handler on this bind.
        if (listener != null) {
            // The local class captures the final position. Setting it again on each bind replaces
            // any handler left on a recycled button, so a click reports the row it now shows.
            class DeleteClickListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onDelete(v, position);
                }
            }
            DeleteClickListener l = new DeleteClickListener();
            holder.deleteButton.setOnClickListener(l);
        }
        return convertView;
    }

    /**
     * Callback for the delete button. It receives the clicked view and the adapter position of its
     * row.
     */
    public interface OnDeleteListener {
        public void onDelete(View v, int position);
    }

    private class AccountHolder {
        TextView nameView;
        TextView timeView;
        ImageView deleteButton;
        ImageView iconView;
    }
}
