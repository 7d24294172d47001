/*
 * Builds rows for a settings ListView from ReminderSettings items, with a smaller set of row
 * kinds. Type 5 is an upper-case header that cannot be selected, and every other type is a normal
 * row, with a switch for type 2. getView inflates the left-to-right or right-to-left layout only
 * for a new view, keeps the looked-up children in a SimpleItemHolder on the view's tag, and
 * rebinds text, switch, detail and icon for the item at that position.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.LanguageUtils;

import java.util.ArrayList;

import loseweight.weightloss.absworkout.R;

public class SimpleSettingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ReminderSettings> items;

    public SimpleSettingAdapter(Context context, ArrayList<ReminderSettings> items) {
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
        // Ids are positions, so they are not stable when items change.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers report disabled so they cannot be selected.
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

        SimpleItemHolder holder = null;
        if (convertView == null) {
            // The language is checked only when a new view is inflated; reused views keep the
            // layout they were created with.
            if (!LanguageUtils.isRtlLanguage(context)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.ldrtl_setting_list_item_subtitle, null);
            }
            holder = new SimpleItemHolder();

            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            holder.itemText = (TextView) convertView.findViewById(R.id.item);
            holder.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.item_button_layout);
            holder.radioSwitch = (SwitchCompat) convertView.findViewById(R.id.item_radio);
            holder.detailText = (TextView) convertView.findViewById(R.id.item_detail);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (SimpleItemHolder) convertView.getTag();
        }

        ReminderSettings item = items.get(position);

        if (item.getType() == 5) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);

            // toUpperCase without an argument uses the device's default locale.
            holder.subTitle.setText(item.getTitle().toUpperCase());
        } else {
            holder.subTitle.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);

            holder.itemText.setText(item.getTitle());

            // Type 0 hides the button layout and type 2 shows the switch. Other types do not touch
            // buttonLayout, so a reused view keeps its earlier visibility there.
            switch (item.getType()) {
                case 0:
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    holder.radioSwitch.setVisibility(View.VISIBLE);
                    Log.v("RADIOBUGTONS", "position = " + position + ", isChecked = " + item.isChecked());
                    // The switch is detached while its checked state is set, then added back at
                    // the end of buttonLayout.
                    holder.buttonLayout.removeView(holder.radioSwitch);
                    holder.radioSwitch.setChecked(item.isChecked());
                    holder.buttonLayout.addView(holder.radioSwitch);
                    holder.detailText.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }
        }

        // Checked after the type branch, so a non-empty detail shows even on a switch row that
        // just hid it; an empty detail hides the view.
        if (!item.getDetail().equals("")) {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(item.getDetail());
        } else {
            holder.detailText.setVisibility(View.GONE);
        }

        // A zero icon resource hides the icon view.
        if (item.getIconRes() != 0) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(item.getIconRes());
        } else {
            holder.iconView.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Children looked up once per inflated row and reused by every later bind of that view.
     */
    class SimpleItemHolder {
        private TextView subTitle;
        private RelativeLayout itemLayout;
        private TextView itemText;
        private RelativeLayout buttonLayout;
        private SwitchCompat radioSwitch;
        private TextView detailText;
        private ImageView iconView;
    }
}
