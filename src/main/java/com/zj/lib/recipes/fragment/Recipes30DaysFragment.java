/*
 * Fills a five-column grid with plan days that Gson reads from an asset JSON file. A tapped cell
 * opens the day screen, and when that screen returns RESULT_OK, only the cell it names is redrawn.
 * onCreateView, onDayClick and onActivityResult share the days list and the adapter. The click
 * handler indexes days by adapter position, so the adapter's order must match the list. The day
 * screen must return the position under the same extra key it received.
 */
package com.zj.lib.recipes.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zj.lib.recipes.R;
import com.zj.lib.recipes.RecipesDayActivity;
import com.zj.lib.recipes.adapter.DaysGridAdapter;
import com.zj.lib.recipes.data.model.DayInfo;
import com.zj.lib.recipes.holder.DayViewHolder;

import java.io.InputStreamReader;
import java.util.List;

/**
 * The 30-day plan: a grid of the days from assets recipes/plan.json; a day opens RecipesDayActivity,
 * and a changed day comes back marked.
 */
public class Recipes30DaysFragment extends Fragment implements DayViewHolder.DayClickListener {
    /**
     * The request code that onActivityResult matches to know the result came from the day screen.
     */
    private static final int REQUEST_DAY = 1001;

    private DaysGridAdapter adapter;
    private List<DayInfo> days;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipes_fragment_30days, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        adapter = new DaysGridAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        days = loadDays();
        adapter.setDays(days);
        return view;
    }

    /**
     * Returns null when the asset cannot be opened or parsed, after printing the stack trace, and
     * that null is then passed to the adapter.
     */
    private List<DayInfo> loadDays() {
        try {
            InputStreamReader reader = new InputStreamReader(getActivity().getAssets().open("recipes/plan.json"), "UTF-8");
            try {
                return new Gson().fromJson(reader, new TypeToken<List<DayInfo>>() {
                }.getType());
            } finally {
                // The close is in finally so the reader is released whether parsing succeeds or
                // throws.
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDayClick(int position) {
        DayInfo day = days.get(position);
        Intent intent = new Intent(getActivity(), RecipesDayActivity.class);
        intent.putExtra("extra_day_position", position);
        intent.putExtra("extra_title", adapter.getDay(position).getText());
        intent.putExtra("extra_meals", new Gson().toJson(day.getMeals()));
        // Sent as String.valueOf(day), the same form DayItem's day-number constructor uses for its
        // id.
        intent.putExtra("extra_plan_id", String.valueOf(day.getDay()));
        startActivityForResult(intent, REQUEST_DAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DAY && resultCode == Activity.RESULT_OK && data != null) {
            // A missing position extra falls back to 0, the first cell.
            adapter.refreshDay(data.getIntExtra("extra_day_position", 0));
        }
    }
}
