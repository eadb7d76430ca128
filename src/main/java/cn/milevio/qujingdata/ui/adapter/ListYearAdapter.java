/*
 * Lists selectable years as rows and reports a tapped year to ListDateActivity. bindData() takes
 * the year list from DatePopupAdapter.years(), newest first, and the rows reuse ListBaseAdapter's
 * ViewHolder with an empty date line.
 */
package cn.milevio.qujingdata.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.milevio.qujingdata.api.entity.ItemEntity;
import cn.milevio.qujingdata.ui.activity.ListDateActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 年份列表（AppConfig.YEAR_START 到今年，新的在前）；点击交给 activity.onItemYearAction(item)
 */
public class ListYearAdapter extends RecyclerView.Adapter<ListBaseAdapter.ViewHolder> {

    private ListDateActivity activity;
    private List<ItemEntity> years = new ArrayList<>();

    public ListYearAdapter(ListDateActivity activity) {
        this.activity = activity;
        // The years are computed when the adapter is built; bindData() has to be called again to
        // pick up a change of year.
        bindData();
    }

    /**
     * @param id 菜单 id：年份范围与菜单无关，各菜单列出同样的年份
     */
    public ListYearAdapter(ListDateActivity activity, String id) {
        this(activity);
    }

    public void bindData() {
        // Each call replaces the list with a new one rather than adding to it, so it cannot
        // produce duplicates.
        years = DatePopupAdapter.years();
        notifyDataSetChanged();
    }

    public void clear() {
        years.clear();
        notifyDataSetChanged();
    }

    @Override
    public ListBaseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListBaseAdapter.ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ListBaseAdapter.ViewHolder holder, int position) {
        final ItemEntity item = years.get(position);
        // The year's display name, such as "<year>年", is the row title, and the empty date hides
        // the second line.
        holder.bind(item.getName(), "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole ItemEntity goes back to the activity, so it gets both the id and the
                // display name.
                activity.onItemYearAction(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return years.size();
    }
}
