/*
 * Waits for the first signal-strength update after CellCollector.startListening registers it. It
 * stores the GSM signal value on the collector and runs the CellLocation-based collection, which
 * deduplicates cells and notifies the callback. It then unregisters itself, so each registration
 * produces one collection and one callback.
 */
package cn.jiguang.cell;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import cn.jiguang.log.Logger;

import org.json.JSONArray;

final class SignalListener extends PhoneStateListener {
    final CellCollector collector;

    public SignalListener(CellCollector collector) {
        this.collector = collector;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // Stored as the raw GSM signal value; collectFromCellLocation applies it to the serving
        // cell without the dBm conversion used for neighbours.
        this.collector.signalStrength = signalStrength.getGsmSignalStrength();
        JSONArray cells = new JSONArray();
        // A fresh array per update; collectFromCellLocation fills it and moves the deduplicated
        // result into the collector's cells field.
        this.collector.collectFromCellLocation(cells);

        Logger.warn(strings[0], new StringBuilder().append(strings[1]).append
                (this.collector.signalStrength).toString());
        // Unregisters after the first update so later signal changes do not trigger more
        // collections.
        this.collector.stopListening();
    }

    private static final String[] strings;

    // decodes the string table; each character is XOR-ed with a five-value repeating key
    static {
        // Two entries: the default branch fills slot 0, then case 0 fills slot 1 and publishes the
        // array to the static field.
        String[] decoded = new String[2];
        String encoded = "";
        int step = -1;
        int slot = 0;
        decodeLoop:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            boolean decodeNext = length <= 1;
            while (true) {
                if (decodeNext) {
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 13;
                            break;
                        case 1:
                            key = 20;
                            break;
                        case 2:
                            key = 41;
                            break;
                        case 3:
                            key = 34;
                            break;
                        default:
                            key = 113;
                            break;
                    }
                    chars[pos] = (char) (key ^ chars[pos]);
                    pos++;
                }
                if (length <= pos) {
                    break;
                }
                decodeNext = true;
            }
            String value = new String(chars).intern();
            switch (step) {
                case 0:
                    decoded[slot] = value;
                    strings = decoded;
                    break decodeLoop;
                default:
                    decoded[slot] = value;
                    encoded = "";
                    step = 0;
                    slot = 1;
                    continue decodeLoop;
            }
        }
    }
}
