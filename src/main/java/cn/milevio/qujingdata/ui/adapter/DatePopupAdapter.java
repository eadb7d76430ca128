/*
 * Offers either a year list or a month list in a drop-down anchored to a layout. with() wires a
 * tap on the layout to show the popup. Picking an item writes its name into the bound text view,
 * closes the popup and posts a PopCheckEvent with the type and item. years() and months() build
 * the item lists, and other adapters reuse them.
 */
package cn.milevio.qujingdata.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.api.entity.ItemEntity;
import cn.milevio.qujingdata.ui.event.PopCheckEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 年/月下拉弹窗：点击绑定的布局弹出列表，选中后改写 bindTv 并发送 PopCheckEvent
 */
public class DatePopupAdapter extends BaseAdapter {

    public enum PopupType {YEAR, MONTH}

    /**
     * The text view set by with(); it is overwritten on every call, so only the last bound view
     * receives selections.
     */
    public TextView bindTv;
    private Context context;
    private PopupType type;
    private List<ItemEntity> items;

    public DatePopupAdapter(Context context, PopupType type) {
        this.context = context;
        this.type = type;
        // The list is built once, so a year adapter that stays alive across New Year does not gain
        // the new year.
        items = type == PopupType.YEAR ? years() : months(12);
    }

    /**
     * Call this once per layout: each call creates a new popup and replaces the layout's click
     * listener.
     */
    public void with(RelativeLayout layout, TextView tv) {
        bindTv = tv;
        final ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(this);
        popup.setAnchorView(layout);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemEntity item = items.get(position);
                bindTv.setText(item.getName());
                popup.dismiss();
                // The event is posted after the label is updated and the popup is dismissed, so
                // subscribers already see the new text.
                EventBus.getDefault().post(new PopCheckEvent(type, item));
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id of their own, so the position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none can be reused; the text is set on every call, so
        // reused rows never show a stale name.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).getName());
        return convertView;
    }

    /**
     * 从今年到 AppConfig.YEAR_START 的年份，新的在前；id 为 "2020"，名称为 "2020年"
     */
    static List<ItemEntity> years() {
        List<ItemEntity> list = new ArrayList<>();
        // The loop counts down, so the newest year comes first. If the current year equals
        // YEAR_START there is one entry, and if YEAR_START is later than the current year the list
        // is empty.
        for (int y = Calendar.getInstance().get(Calendar.YEAR); y >= AppConfig.YEAR_START; y--) {
            list.add(item(String.valueOf(y), y + "年"));
        }
        return list;
    }

    /**
     * 1 到 last 月；id 为 "1"，名称为 "1月"
     */
    static List<ItemEntity> months(int last) {
        List<ItemEntity> list = new ArrayList<>();
        // months(3) gives ids "1" to "3"; a last value of 0 or less gives an empty list.
        for (int m = 1; m <= last; m++) {
            list.add(item(String.valueOf(m), m + "月"));
        }
        return list;
    }

    private static ItemEntity item(String id, String name) {
        ItemEntity item = new ItemEntity();
        item.setId(id);
        item.setName(name);
        return item;
    }
}
