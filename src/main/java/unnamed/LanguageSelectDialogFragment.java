/*
 * Shows a dialog that lists language names, marks the current choice with a radio button and
 * reports a tapped row's position to its listener. The caller decides what follows, including
 * dismissing. onCreateView sizes the dialog to seven eighths of the screen each way, picks a
 * right-aligned row layout for Arabic locales and fills the list. show and dismiss skip calls that
 * would act on a dialog already shown or not shown, and they print and swallow exceptions.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.List;

import loseweight.weightloss.absworkout.R;

public class LanguageSelectDialogFragment extends DialogFragment {

    private LanguageSelectListener listener;

    private int selectedIndex;
    private int dialogWidth;
    private int dialogHeight;
    private ListView listView;
    private Context context;
    private String[] languages;

    /**
     * This constructor leaves context, languages and listener unset. populateList then returns
     * early because languages is null, and row taps go unreported.
     */
    public LanguageSelectDialogFragment() {
    }

    public LanguageSelectDialogFragment(Context context, String[] languages, int index, LanguageSelectListener listener) {
        this.context = context;
        this.languages = languages;
        this.selectedIndex = index;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the host activity when the fragment was created without a context.
        if (context == null) {
            context = getActivity();
        }
        int w = AppUtils.getScreenWidth(context);
        int h = AppUtils.getScreenHeight(context);
        // Uses integer arithmetic: a 1080 x 1920 screen gives 1080*7/8 = 945 by 1920*7/8 = 1680.
        dialogWidth = (int) (w * 7 / 8);
        dialogHeight = (int) (h * 7 / 8);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_languageselect, container);
        if (view != null) {
            listView = (ListView) view.findViewById(R.id.listView);

            final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.ly_root);
            if (layout != null) {
                // The size is posted to the view's queue, so it is applied on a later pass once
                // the root view is attached and has layout params.
                layout.post(new Runnable() {

                    @Override
                    public void run() {
                        if (layout != null && layout.getLayoutParams() != null) {
                            layout.getLayoutParams().width = dialogWidth;
                            layout.getLayoutParams().height = dialogHeight;
                        }
                    }
                });

            }

            // listView must already be assigned, since populateList dereferences it.
            populateList();

            getDialog().getWindow().setBackgroundDrawableResource(com.obrobex.zjad.R.color.no_color);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    public void populateList() {
        // Returns early, leaving the list empty, when the fragment is not attached or no languages
        // were given.
        if (!isAdded()) {
            return;
        }
        if (languages == null) {
            return;
        }
        List<String> languageList = new ArrayList<>();
        for (String language : languages) {
            languageList.add(language);
        }
        int lang = isRtlLanguage() ? R.layout.dialog_language_item_right : R.layout.dialog_language_item;
        BaseViewHolderAdapter<String> adapter = new BaseViewHolderAdapter<String>(context, languageList, lang) {

            @Override
            public void bindView(ViewHolder2 holder, String itemData, int position) {
                if (itemData == null || holder == null) {
                    return;
                }
                TextView tvTitle = (TextView) holder.findView(com.cylalor.thirtydaylib.R.id.textView);
                RadioButton radioButton = (RadioButton) holder.findView(R.id.radioButton);
                // The title is read from languages by position rather than from itemData. Both
                // hold the same strings, because the list is copied from the array in order.
                ThirtyDayUtils.setTextOrEmpty(tvTitle, languages[position]);
                // Every row is rebound, so exactly one radio button is checked when selectedIndex
                // is in range and none otherwise.
                if (position == selectedIndex) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
            }
        };
        listView.setAdapter(adapter);

        // A tap reports only the position. selectedIndex is not updated here, and the dialog is
        // not dismissed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (listener != null) {
                    listener.onLanguageSelected(LanguageSelectDialogFragment.this, position);
                }
            }
        });

    }

    /**
     * Checks the resource configuration's locale. A language code starting with "ar" selects the
     * right-aligned layout, and an empty code counts as left-to-right.
     */
    private boolean isRtlLanguage() {
        String language = getResources().getConfiguration().locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return false;
        }

        language = language.toLowerCase();
        if (language.startsWith("ar")) {
            return true;
        }

        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when no manager is given or this fragment's dialog is already visible.
        // Exceptions from super.show are printed and swallowed.
        if (manager != null && (getDialog() == null || !getDialog().isShowing())) {
            try {
                super.show(manager, tag);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // Routes every dismiss through the state-loss variant.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            // Dismisses only a dialog that is showing. A call before the dialog exists, or after
            // it is hidden, does nothing.
            if (getDialog() != null && getDialog().isShowing()) {
                super.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static interface LanguageSelectListener {
        void onLanguageSelected(LanguageSelectDialogFragment dialog, int index);
    }
}
