/*
 * Lists exercise entries for one category index and opens a preview of the tapped one. initData
 * builds the list on a worker thread, which replaces exerciseList and messages the handler; the
 * handler then rebuilds the adapter through updateList. updateList also runs at once, so the list
 * first shows the progress bar as its empty view. The category and first visible row are kept in
 * the saved-state bundle and reapplied after recreation.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ActionPreviewActivity;
import loseweight.weightloss.absworkout.base.BaseFragment;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExerciseListFragment extends BaseFragment {
    public static int MODE_NORMAL = 0;
    public static int MODE_EASY = 1;
    public static int MODE_HARD = 2;
    public static int MODE_EXPERT = 3;
    public static String PAGE_NAME_KEY = "page_name";
    private ListView listView;
    private BaseViewHolderAdapter<ExerciseInfo> adapter;
    private int scrollPosition;
    private int lastCategory;
    private LinearLayout progressBar;
    private ArrayList<ExerciseInfo> exerciseList = new ArrayList<>();

    /**
     * Created along with the fragment, so handleMessage runs on that thread's looper; any message
     * rebuilds the list from the current exerciseList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved values replace the fields only when non-zero, so a zero in the bundle keeps the
        // current value, such as one set through setCategory.
        if (savedInstanceState != null) {
            try {
                int scrollPos = savedInstanceState.getInt("scrollPos");
                if (scrollPos != 0) {
                    this.scrollPosition = scrollPos;
                }

                int lastCategory = savedInstanceState.getInt("lastCategory");
                if (lastCategory != 0) {
                    this.lastCategory = lastCategory;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes effect only before initData, because the worker thread reads lastCategory when it
     * runs.
     */
    public void setCategory(int lastCategory) {
        this.lastCategory = lastCategory;
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_exercise_list;
    }

    @Override
    public void initViews() {
        listView = (ListView) findView(R.id.listview);
        progressBar = (LinearLayout) findView(R.id.progressbar);
    }

    @Override
    public void initData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Replaces the shared list reference from the worker; the main thread reads it in
                // updateList and in the click handler.
                exerciseList = loadActions(lastCategory);
                handler.sendEmptyMessage(0);
            }
        }).start();
        updateList();

        // Waits 200 ms before restoring the saved row; position 0 is skipped since the list
        // already starts there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollPosition != 0) {
                    listView.setSelection(scrollPosition);
                }
            }
        }, 200);
    }

    private void updateList() {

        // Does nothing while detached, since the adapter needs the activity as its context.
        if (isAdded()) {
            adapter = new BaseViewHolderAdapter<ExerciseInfo>(getActivity(),
                    exerciseList, R.layout.td_item_exercise_list_2) {
                @Override
                public void bindView(ViewHolder2 holder, ExerciseInfo item, int pos) {
                    // An item is null when its id has no entry in the tips map; such rows stay
                    // blank.
                    if (item != null) {
                        ImageView v_bg = (ImageView) holder.findView(R.id.iv_action_icon);
                        holder.setText2(R.id.tv_title, item.title);
                        Uri uri = ThirtyDayUtils.getIconUri(item.imagePath);

                        if (uri != null) {
                            Glide.with(getActivity()).load(uri).into(v_bg);
                        }
                    }
                }
            };

            // While exerciseList is empty the progress bar stands in for the rows.
            listView.setEmptyView(progressBar);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onDebouncedItemClick(AdapterView<?> parent, View v_view,
                                                 final int position, long id) {
                    AnalyticsUtils.trackEvent(getActivity(), "exercise list页面",
                            "点击第" + position + "项", "");
                    ExerciseInfo choosed = exerciseList.get(position);
                    Intent intent = new Intent(getActivity(), ActionPreviewActivity.class);
                    intent.putExtra("pos", position);
                    // The whole list travels in the Intent as a Serializable ArrayList along with
                    // the tapped position.
                    intent.putExtra("action_list", exerciseList);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The category's exercise count sets how many body-path entries at the default level are
     * parsed; their ids merge into one map, so an id repeated across entries appears once. Each id
     * is mapped to its ExerciseInfo from the tips map, and the result follows HashMap key order,
     * not path order. Example: entries parsing to ids {3,5} and {5,8} give three items. Returns an
     * empty list when detached.
     */
    private ArrayList<ExerciseInfo> loadActions(int category) {
        ArrayList<ExerciseInfo> res;
        Activity activity = getActivity();
        if (!isAdded() || activity == null) {
            res = new ArrayList<ExerciseInfo>();
        } else {
            res = new ArrayList<ExerciseInfo>();
            ArrayList<CategoryItem> exercises = ThirtyDayManager.getInstance(activity.getApplicationContext()).categories.get(category).exercises;
            Map<Integer, ExerciseInfo> selected = new HashMap<>();
            Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
            for (int i = 0; i < exercises.size(); i++) {
                ids.putAll(ThirtyDayManager.getInstance(activity.getApplicationContext())
                        .parseActionIds(ThirtyDayManager.getInstance(activity.getApplicationContext())
                                .bodyPaths[ThirtyDayUtils.getDefaultLevel(activity)][i]));
            }
            Map<Integer, ExerciseInfo> all = ThirtyDayManager.getInstance(activity.getApplicationContext()).getExerciseTips();
            for (Integer i : ids.keySet()) {
                selected.put(i, all.get(i));
            }
            for (Integer i : selected.keySet()) {
                res.add(selected.get(i));
            }
        }
        return res;
    }

    /**
     * The first visible row is stored only when non-zero; the category is stored whenever listView
     * exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (listView != null) {
            try {
                int index = listView.getFirstVisiblePosition();
                if (index != 0) {
                    outState.putInt("scrollPos", listView.getFirstVisiblePosition());
                }
                outState.putInt("lastCategory", lastCategory);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSaveInstanceState(outState);
        }
    }

}
