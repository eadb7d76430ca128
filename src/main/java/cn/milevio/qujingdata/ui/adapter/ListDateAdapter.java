/*
 * Lists the months of one year as rows and reports a tapped month to ListDateActivity. bindData()
 * chooses the year and how many months to show: all twelve for other years, or up to the current
 * month for the current year. The rows reuse ListBaseAdapter's ViewHolder with an empty date line.
 */
package cn.milevio.qujingdata.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.milevio.qujingdata.api.entity.ItemEntity;
import cn.milevio.qujingdata.ui.activity.ListDateActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 一年的月份列表：往年 12 个月，今年到当前月；点击交给 activity.onItemAction(year, month)
 */
public class ListDateAdapter extends RecyclerView.Adapter<ListBaseAdapter.ViewHolder> {

    private ListDateActivity activity;
    private String year;
    private List<ItemEntity> months = new ArrayList<>();

    public ListDateAdapter(ListDateActivity activity, String year) {
        this.activity = activity;
        bindData(year);
    }

    /**
     * @param year 年份，为空时取今年
     */
    public void bindData(String year) {
        Calendar now = Calendar.getInstance();
        String thisYear = String.valueOf(now.get(Calendar.YEAR));
        // Only null falls back to the current year; any other string is kept as given.
        this.year = year == null ? thisYear : year;
        // Calendar.MONTH counts from 0, so the +1 turns it into a month count. For example, in
        // March MONTH is 2, which gives months(3) and rows 1 to 3.
        months = DatePopupAdapter.months(this.year.equals(thisYear) ? now.get(Calendar.MONTH) + 1 : 12);
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the list in place; bindData() builds a new list, so it can refill the rows
        // afterwards.
        months.clear();
        notifyDataSetChanged();
    }

    @Override
    public ListBaseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListBaseAdapter.ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ListBaseAdapter.ViewHolder holder, int position) {
        final ItemEntity month = months.get(position);
        // The row title joins the year and the month name, such as year + "年" + "3月". The empty
        // date hides the second line.
        holder.bind(year + "年" + month.getName(), "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the year string and the month id, "1" to "12", without a leading zero.
                activity.onItemAction(year, month.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return months.size();
    }
}
