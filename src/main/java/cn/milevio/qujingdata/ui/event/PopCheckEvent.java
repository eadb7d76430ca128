/*
 * Event object pairing a DatePopupAdapter.PopupType with an ItemEntity. Both are set once in the
 * constructor and have getters but no setters.
 */
package cn.milevio.qujingdata.ui.event;

import cn.milevio.qujingdata.api.entity.ItemEntity;
import cn.milevio.qujingdata.ui.adapter.DatePopupAdapter;

public class PopCheckEvent {
    private DatePopupAdapter.PopupType type;
    private ItemEntity item;

    public PopCheckEvent(DatePopupAdapter.PopupType type, ItemEntity item) {
        this.type = type;
        this.item = item;
    }

    public DatePopupAdapter.PopupType getType() {
        return type;
    }

    public ItemEntity getItem() {
        return item;
    }
}
