/*
 * Binds menu entries to list rows that show a name and an optional year/month line. A tap on a row
 * passes that entry to AppBase.gotoActivity. add() and clear() change the caller's list and then
 * redraw. The nested ViewHolder is also used by the date and year adapters.
 */
package cn.milevio.qujingdata.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import java.util.List;

/**
 * 菜单列表：显示名称及年月，点击按菜单类型打开对应页面
 */
public class ListBaseAdapter extends RecyclerView.Adapter<ListBaseAdapter.ViewHolder> {

    // 调用方持有并判断此列表，所以直接在它上面增删
    private List<MenuEntity> list;

    /**
     * @param type 列表所在页面的菜单类型（"datasite" 为站点首页）；各类型的行一样
     */
    public ListBaseAdapter(String type, List<MenuEntity> list) {
        this.list = list;
    }

    public void add(List<MenuEntity> datas) {
        // New entries are appended after the existing ones; calling clear() first is the way to
        // replace the whole page.
        list.addAll(datas);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MenuEntity menu = list.get(position);
        // The date line is assembled from whatever parts are present: year only gives "<year>年",
        // month only gives "<month>月", both give "<year>年<month>月", and neither gives "", which
        // hides the date view.
        String date = "";
        if (!TextUtils.isEmpty(menu.getYear())) {
            date = menu.getYear() + "年";
        }
        if (!TextUtils.isEmpty(menu.getMonth())) {
            date += menu.getMonth() + "月";
        }
        holder.bind(menu.getName(), date);
        // The listener is set again on every bind so that a reused row opens the entry now shown,
        // not the old one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppBase.gotoActivity(menu);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 列表行：名称 + 日期（日期为空时隐藏），年月列表共用
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDate;

        ViewHolder(ViewGroup parent) {
            // The row is inflated against the parent without attaching it, so the RecyclerView's
            // layout parameters apply.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_item, parent, false));
            tvName = (TextView) itemView.findViewById(R.id.adapter_tv_name);
            tvDate = (TextView) itemView.findViewById(R.id.adapter_tv_date);
        }

        void bind(String name, String date) {
            tvName.setText(name);
            tvDate.setText(date);
            // GONE rather than INVISIBLE lets a row with no date take up no space for that line.
            tvDate.setVisibility(TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE);
        }
    }
}
