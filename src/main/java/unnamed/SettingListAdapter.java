/*
 * Builds rows for a settings ListView from ReminderSettings items, choosing the layout by item
 * type. Type 5 is a section header that cannot be selected, type 6 is a cloud sync card, and all
 * other types are ordinary rows whose right side depends on the type. getView inflates the
 * left-to-right or right-to-left layout only for a new view, caches its child views in a
 * SettingItemHolder stored as the view's tag, and then rebinds the row for the current item.
 * syncState selects the icon on the sync card.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.LanguageUtils;

import java.util.ArrayList;

import loseweight.weightloss.absworkout.R;

public class SettingListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ReminderSettings> items;

    /**
     * 0 shows the update icon and 1 the autorenew icon on the sync card; any other value leaves
     * the icon unchanged.
     */
    private int syncState = 0;

    public SettingListAdapter(Context context, ArrayList<ReminderSettings> items) {
        this.context = context;
        this.items = items;
    }

    /*
     * 返回列表条目数目
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /*
     * 返回当前条目的数据对象
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /*
     * 返回当前条目在list中的位置
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items move.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows return false so the list does not treat them as clickable.
        if (items.get(position).getType() == 5) {
            return false;
        } else {
            return true;
        }
    }

    /*
     * 返回列表条目的view，convertView代表list中被划出屏幕外的view，可以被我们拿过来进行再赋值。
     * 如果没有划出屏幕外，那么convertView为null，我们需要做一个创建和findViewById的操作；
     * 如果有划出屏幕外，那么就将该view拿过来赋值进行复用，这样避免了我们重复的创建和内存的使用，复用性很高。
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SettingItemHolder holder = null;
        if (convertView == null) {
            if (!LanguageUtils.isRtlLanguage(context)) {
                // The layout is chosen only when a new view is created; the language check does
                // not run for reused views.
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.ldrtl_setting_list_item_subtitle, null);
            }
            holder = new SettingItemHolder();

            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            holder.itemText = (TextView) convertView.findViewById(R.id.item);
            holder.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.item_button_layout);
            holder.radioSwitch = (SwitchCompat) convertView.findViewById(R.id.item_radio);
            holder.detailText = (TextView) convertView.findViewById(R.id.item_detail);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.largeIconLayout = (LinearLayout) convertView.findViewById(R.id.ly_large_icon);
            holder.largeIconView = (ImageView) convertView
                    .findViewById(R.id.iv_large_icon);
            holder.largeItemText = (TextView) convertView.findViewById(R.id.tv_large_item);
            holder.syncTimeText = (TextView) convertView.findViewById(R.id.tv_sync_time);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.timeNumText = (TextView) convertView.findViewById(R.id.time_num_tv);
            holder.wideDivider = convertView.findViewById(R.id.wide_divider);
            holder.lineDivider = convertView.findViewById(R.id.line_divider);

            // The holder is kept on the view's tag so reused views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (SettingItemHolder) convertView.getTag();
        }

        ReminderSettings item = items.get(position);

        // These two views start hidden on every bind because a reused view may still show them
        // from its previous item. Only the header and time branches turn them back on.
        holder.timeNumText.setVisibility(View.GONE);
        holder.wideDivider.setVisibility(View.GONE);

        if (item.hasDivider()) {
            holder.lineDivider.setVisibility(View.VISIBLE);
        } else {
            holder.lineDivider.setVisibility(View.GONE);
        }

        // Header: only the subtitle shows, with no line divider. The wide divider separates it
        // from the rows above unless it is the first item.
        if (item.getType() == 5) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.largeIconLayout.setVisibility(View.GONE);
            holder.lineDivider.setVisibility(View.GONE);

            holder.subTitle.setText(item.getTitle());

            if (position != 0) {
                holder.wideDivider.setVisibility(View.VISIBLE);
            }
        } else if (item.getType() == 6) {
            holder.subTitle.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.largeIconLayout.setVisibility(View.VISIBLE);

            // A non-empty sync account marks the card as linked: green cloud, visible status icon
            // and time text in the primary colour. Otherwise it shows a grey cloud, hides the
            // status icon and uses grey text.
            if (!TextUtils.isEmpty(item.getSyncAccount())) {
                holder.largeIconView.setVisibility(View.VISIBLE);
                holder.largeIconView.setImageResource(R.drawable.ic_sync_cloud_small_green);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.syncTimeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.largeIconView.setImageResource(R.drawable.ic_sync_cloud_small_gray);
                holder.statusIcon.setVisibility(View.GONE);
                holder.syncTimeText.setTextColor(context.getResources().getColor(R.color.gray9a));
            }

            // An empty title or detail falls back to built-in strings. When the detail is empty
            // but an account is set, the time text is left as it is.
            if (!TextUtils.isEmpty(item.getTitle())) {
                holder.largeItemText.setText(item.getTitle());
            } else {
                holder.largeItemText.setText(context.getString(R.string.setting_keep_in_cloud));
            }

            if (!TextUtils.isEmpty(item.getDetail())) {
                holder.syncTimeText.setText(item.getDetail());
            } else if (TextUtils.isEmpty(item.getSyncAccount())) {
                holder.syncTimeText.setText(context.getString(R.string.setting_save_data_drive));
            }

            if (syncState == 0) {
                holder.statusIcon.setImageResource(R.drawable.ic_update_white_24dp);
            } else if (syncState == 1) {
                holder.statusIcon.setImageResource(R.drawable.ic_autorenew_white_24dp);
            }

        } else {
            holder.subTitle.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.largeIconLayout.setVisibility(View.GONE);

            holder.itemText.setText(item.getTitle());

            // Type 0 has no right-side controls, type 2 shows the switch set from isChecked, type
            // 7 shows the time text, and other types also hide the button layout.
            switch (item.getType()) {
                case 0:
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    holder.radioSwitch.setVisibility(View.VISIBLE);
                    Log.v("RADIOBUGTONS", "position = " + position + ", isChecked = " + item.isChecked());
                    // The switch is taken out of buttonLayout while its checked state is set, then
                    // added back at the end of that layout.
                    holder.buttonLayout.removeView(holder.radioSwitch);
                    holder.radioSwitch.setChecked(item.isChecked());
                    holder.buttonLayout.addView(holder.radioSwitch);
                    holder.detailText.setVisibility(View.GONE);
                    break;
                case 7:
                    holder.buttonLayout.setVisibility(View.GONE);
                    holder.timeNumText.setVisibility(View.VISIBLE);
                    holder.timeNumText.setText(item.getTimeText());
                    break;
                default:
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
            }

        }

        // Runs after the type branches, so a non-empty detail is shown even on switch rows, where
        // the branch had hidden it.
        if (!item.getDetail().equals("")) {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(item.getDetail());
        } else {
            holder.detailText.setVisibility(View.GONE);
        }

        // An icon resource of 0 means no icon.
        if (item.getIconRes() != 0) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(item.getIconRes());
        } else {
            holder.iconView.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {

        // Only forwards to BaseAdapter, which tells the attached list that the data changed so it
        // asks getView for its rows again.
        super.notifyDataSetChanged();
    }

    /**
     * Child views of one row, looked up once when it is inflated; views a row's type does not use
     * are hidden rather than dropped.
     */
    class SettingItemHolder {
        private TextView subTitle;
        private RelativeLayout itemLayout;
        private TextView itemText;
        private RelativeLayout buttonLayout;
        private SwitchCompat radioSwitch;
        private TextView detailText;
        private ImageView iconView;
        private LinearLayout largeIconLayout;
        private ImageView largeIconView;
        private TextView largeItemText;
        private TextView syncTimeText;
        private ImageView statusIcon;
        private TextView timeNumText;
        private View wideDivider;
        private View lineDivider;
    }
}
