/*
 * Gathers the serving and visible cell towers into a JSON array and hands the result to a
 * CellCallback. updateCells is the entry point: it resets the operator fields, classifies the
 * radio type, and parses MCC/MNC from the network operator code. It then reads getAllCellInfo and
 * filters each cell by its ID limit, or, when that list is empty or the platform is older,
 * registers a SignalListener. That listener calls collectFromCellLocation on the first signal
 * update. Both paths finish by deduplicating into the cells field and then calling notifyResult,
 * so getCells holds the fresh array by the time the callback runs.
 */
package cn.jiguang.cell;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jiguang.core.prefs.SdkPrefs;
import cn.jiguang.log.Logger;
import cn.jiguang.util.DeviceUtils2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellCollector {
    /**
     * Stays null if getSystemService throws in the constructor; every later use assumes it was
     * set.
     */
    TelephonyManager telephonyManager = null;
    /**
     * Written by SignalListener before it calls collectFromCellLocation, which stamps this value
     * on the serving cell.
     */
    int signalStrength = 0;
    private CellCallback callback;
    private SignalListener signalListener;
    /**
     * Latest result: null at first and after clearCells, replaced by dedupeCells, and left as it
     * was when a collection exits early.
     */
    private JSONArray cells = null;
    private Context context = null;
    /**
     * Holds -1 until updateCells parses a network operator code longer than three characters;
     * reset to -1 on each update.
     */
    private int mcc = -1;
    private int mnc = -1;
    private String radioType = "";
    private String networkClass = "";
    private String operatorName = "";

    /**
     * If the telephony service lookup throws, the method returns before storing the callback.
     * updateCells then sees a null callback and only logs through notifyResult.
     */
    public CellCollector(Context context, CellCallback callback) {
        this.context = context;
        try {
            this.telephonyManager = (TelephonyManager) context
                    .getSystemService(strings[3]);
        } catch (Exception e) {
            Logger.debug(strings[0], strings[2],
                    e);
            return;
        }
        this.callback = callback;
    }

    /**
     * Takes everything after the first three characters, but only for codes of at most six
     * characters. Example: "31026" gives substring(3, 5) = "26", so 26. A longer code, a
     * non-numeric tail or a null operator leaves -1.
     */
    private static int parseMnc(String operator) {
        int i = -1;
        try {
            if (operator.length() <= 6)
                i = Integer.parseInt(operator.substring(3, operator
                        .length()));
        } catch (Exception e) {
            Logger.info(strings[0], strings[15],
                    e);
        }
        return i;
    }

    /**
     * Stamps the shared operator state (mcc, mnc, radio type, network class, operator name) and
     * the SDK uid onto one cell's signal, ID and area code. If a put throws, the object is
     * returned with only the keys written so far.
     */
    final JSONObject buildCellJson(int signal, int cellId, int areaCode) {
        JSONObject cell = new JSONObject();
        try {
            cell.put(strings[12], this.mnc);
            cell.put(strings[8], cellId);
            cell.put(strings[10], this.radioType);
            cell.put(strings[5], signal);
            cell.put(strings[13], this.mcc);
            cell.put(strings[6], this.operatorName);
            cell.put(strings[4], areaCode);
            cell.put(strings[9], this.networkClass);
            long uid = SdkPrefs.getUid(this.context);
            Logger.debug(strings[0],
                    strings[11] + uid);
            cell.put(strings[7], uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cell;
    }

    // cell ids at or above the limit of their radio type are skipped
    private JSONObject buildCellJsonChecked(int signal, int cellId, int areaCode, int cellKind) {
        if ((cellId < 268435455) && ((cellKind == 0) || (cellKind == 3)))
            return buildCellJson(signal, cellId, areaCode);
        if ((cellId < 65535) && ((cellKind == 1) || (cellKind == 2)))
            return buildCellJson(signal, cellId, areaCode);
        return null;
    }

    /**
     * Fallback path, called from SignalListener, that uses the older CellLocation and
     * neighbouring-cell APIs. Cells are appended to the caller's array, then deduplicated into
     * cells, then the callback fires. A null location returns before notifyResult, so no callback
     * is made on that path.
     */
    final void collectFromCellLocation(JSONArray cellArray) {
        CellLocation location = null;
        try {
            location = this.telephonyManager.getCellLocation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (location == null)
            return;

        // Both stay 0 when the location is neither GSM nor CDMA, in which case no serving cell is
        // added.
        int cellId = 0;
        int areaCode = 0;
        try {
            if ((location instanceof GsmCellLocation)) {
                GsmCellLocation gsmLocation = (GsmCellLocation) location;
                cellId = gsmLocation.getCid();
                areaCode = gsmLocation.getLac();
                // The serving cell takes the raw value stored by SignalListener, unlike
                // neighbours, whose RSSI is converted below.
                cellArray.put(buildCellJson(this.signalStrength, cellId, areaCode));
            } else if ((location instanceof CdmaCellLocation)) {
                CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                cellId = cdmaLocation.getBaseStationId();
                areaCode = cdmaLocation.getNetworkId();
                cellArray.put(buildCellJson(this.signalStrength, cellId, areaCode));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try block, so an exception from this call propagates to the listener
        // callback, and dedupe and notify are skipped.
        List<NeighboringCellInfo> neighboringCellInfo = this.telephonyManager.getNeighboringCellInfo();
        if (neighboringCellInfo != null) {
            for (NeighboringCellInfo info : neighboringCellInfo) {
                // Converts a GSM RSSI in ASU steps to dBm. Example: RSSI 10 gives -113 + 20 = -93.
                int signal = -113 + 2 * info.getRssi();
                cellId = info.getCid();
                areaCode = info.getLac();
                // Neighbours keep only the 16-bit ID limit, whatever the radio type.
                if (cellId < 65535)
                    cellArray.put(buildCellJson(signal, cellId, areaCode));
            }
        }
        dedupeCells(cellArray);
        notifyResult();
    }

    /**
     * Keeps a cell only if its JSON text does not already appear inside the text of the cells kept
     * so far. An exact repeat of the same fields in the same order is therefore dropped. On a
     * JSONException, cells keeps its previous value.
     */
    private void dedupeCells(JSONArray cellArray) {
        if (cellArray == null)
            return;
        JSONArray unique = new JSONArray();
        try {
            for (int i = 0; i < cellArray.length(); i++) {
                JSONObject cell = cellArray
                        .getJSONObject(i);
                if (!unique.toString().contains(
                        cell.toString()))
                    unique.put(cell);
            }
            this.cells = unique;
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not pass the data to the callback; the receiver must call getCells, which is why
     * callers deduplicate first.
     */
    final void notifyResult() {
        Logger.debug(strings[0],
                strings[17]);
        if (this.callback != null) {
            this.callback.onCellInfoReady();
            return;
        }
        Logger.warn(strings[0],
                strings[16]);
    }

    /**
     * The listener registered here calls back later on a telephony thread. If registration throws,
     * notifyResult runs at once so the caller is not left waiting.
     */
    private void startListening() {
        try {
            this.signalListener = new SignalListener(this);
            this.telephonyManager
                    .listen(this.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            return;
        } catch (Exception e) {
            Logger.warn(
                    strings[0],
                    strings[1] + e.getMessage());
            notifyResult();
        }
    }

    /**
     * Synchronous when getAllCellInfo returns cells. Otherwise it returns after registering
     * SignalListener, and the callback arrives later through collectFromCellLocation.
     */
    public final void updateCells() {
        if (this.callback == null) {
            Logger.warn(strings[0],
                    strings[18]);
            notifyResult();
            return;
        }
        CellLocation location = null;
        try {
            // A null telephonyManager (failed constructor) is not reached here, because that case
            // already returned on the null callback.
            location = this.telephonyManager.getCellLocation();
        } catch (Exception e) {
            Logger.info(strings[0],
                    strings[32], e);
        }
        // Notifies with cells unchanged, so a caller may read a previous result or null.
        if (location == null) {
            Logger.warn(strings[0],
                    strings[28]);
            notifyResult();
            return;
        }

        // Clears state from the previous call so a failed parse below leaves -1 rather than stale
        // values.
        this.mnc = (this.mcc = -1);
        this.radioType = (this.networkClass = this.operatorName = "");
        this.operatorName = this.telephonyManager.getNetworkOperatorName();
        int networkType = this.telephonyManager.getNetworkType();
        Logger.verbose(strings[20], strings[22] + networkType);
        String radio;
        // The CDMA family (CDMA, 1xRTT, EVDO 0/A/B, eHRPD) maps to one label, LTE to another, and
        // every other type, including unknown, to a third.
        if ((networkType == TelephonyManager.NETWORK_TYPE_CDMA) || (networkType == TelephonyManager.NETWORK_TYPE_1xRTT)
                || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A)
                || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) || (networkType == TelephonyManager.NETWORK_TYPE_EHRPD)) {
            radio = strings[25];
        } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            radio = strings[19];
        } else {
            radio = strings[23];
        }
        Logger.verbose(strings[20], strings[21] + radio);
        this.radioType = radio;
        this.networkClass = DeviceUtils2.getNetworkType(this.context);
        Logger.verbose(strings[0], strings[24] + this.radioType + strings[27] + this.operatorName
                + strings[29] + this.networkClass);
        try {
            String networkOperator = this.telephonyManager.getNetworkOperator();
            // Only codes longer than three characters are parsed. Example: "31026" gives an MCC of
            // 310 from characters 0 to 2, and parseMnc gives 26.
            if (networkOperator.length() > 3) {
                this.mcc = Integer.parseInt(networkOperator.substring(0, 3));
                this.mnc = parseMnc(networkOperator);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JSONArray cellarray = new JSONArray();

        // getAllCellInfo exists from API 17. This test requires an API level above JELLY_BEAN_MR1
        // (17), so API 17 also takes the listener path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            List<CellInfo> list = null;
            try {
                list = this.telephonyManager.getAllCellInfo();
            } catch (Exception exception) {
                Logger.error(strings[0], strings[31] + exception);
            }
            Logger.verbose(strings[0], strings[30] + (list != null ? list.size() : 0));
            // An empty or failed list falls back to the listener path instead of reporting an
            // empty result.
            if (list == null || list.size() == 0) {
                startListening();
                return;
            } else {
                for (CellInfo cellInfo : list) {
                    // Only logged; a null entry fails every instanceof test below and is skipped.
                    if (cellInfo == null) {
                        Logger.warn(strings[0], strings[26]);
                    }
                    if (cellInfo instanceof CellInfoLte) {
                        CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                        // Repeats the outer API check, so this branch is always taken here.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                            // LTE uses the cell identity and tracking area code with the 28-bit
                            // limit (kind 0).
                            JSONObject cell = buildCellJsonChecked(cellSignalStrengthLte.getDbm(), cellIdentityLte.getCi(), cellIdentityLte.getTac(), 0);
                            if (cell != null) {
                                cellarray.put(cell);
                            }
                        }
                    } else if (cellInfo instanceof CellInfoGsm) {
                        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                            CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                            // GSM uses cid and lac with the 16-bit limit (kind 1).
                            JSONObject cell = buildCellJsonChecked(cellSignalStrengthGsm.getDbm(), cellIdentityGsm.getCid(), cellIdentityGsm.getLac(), 1);
                            if (cell != null) {
                                cellarray.put(cell);
                            }
                        }
                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                            CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                            // CDMA uses base station ID and network ID with the 16-bit limit (kind
                            // 2).
                            JSONObject cell = buildCellJsonChecked(cellSignalStrengthCdma.getDbm(), cellIdentityCdma.getBasestationId(), cellIdentityCdma.getNetworkId(), 2);
                            if (cell != null) {
                                cellarray.put(cell);
                            }
                        }
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                            // WCDMA uses cid and lac with the 28-bit limit (kind 3).
                            JSONObject cell = buildCellJsonChecked(cellSignalStrengthWcdma.getDbm(), cellIdentityWcdma.getCid(), cellIdentityWcdma.getLac(), 3);
                            if (cell != null) {
                                cellarray.put(cell);
                            }
                        }
                    }
                }
                // Deduplicates before notifying, so getCells inside the callback sees this
                // update's cells.
                dedupeCells(cellarray);
                notifyResult();
            }
        } else {
            startListening();
        }
    }

    /**
     * Returns the stored array itself, not a copy, so changes by the caller show up in later reads
     * until the next update.
     */
    public final JSONArray getCells() {
        return this.cells;
    }

    public final void clearCells() {
        this.cells = null;
    }

    /**
     * Does nothing if startListening never created a listener. Called by SignalListener after its
     * first update, so each registration yields one collection.
     */
    public final void stopListening() {
        Logger.debug(strings[0],
                strings[14]);
        try {
            if ((this.telephonyManager != null) && (this.signalListener != null)) {
                this.telephonyManager.listen(this.signalListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled only by the static initializer below, with 33 entries indexed 0 to 32 throughout this
     * class.
     */
    private static final String[] strings;

    // decodes the string table; each character is XOR-ed with a five-value repeating key
    static {
        // Sized for 33 entries: the default branch fills slot 0, and cases 0 to 31 each fill the
        // next slot up to 32.
        String[] decoded = new String[33];
        String encoded = "";
        int step = -1;
        int slot = 0;
        decodeLoop:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            // Arrays longer than one character skip decoding on the first inner pass and only set
            // the flag. Every character is still transformed exactly once.
            boolean decodeNext = length <= 1;
            while (true) {
                if (decodeNext) {
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 65;
                            break;
                        case 1:
                            key = 11;
                            break;
                        case 2:
                            key = 126;
                            break;
                        case 3:
                            key = 104;
                            break;
                        default:
                            key = 111;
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
            // The step counter chooses the branch. Each branch stores the value in the current
            // slot, then advances step and slot for the next string.
            String value = new String(chars).intern();
            switch (step) {
                case 0:
                    decoded[slot] = value;
                    encoded = "";
                    step = 1;
                    slot = 2;
                    continue decodeLoop;
                case 1:
                    decoded[slot] = value;
                    encoded = "";
                    step = 2;
                    slot = 3;
                    continue decodeLoop;
                case 2:
                    decoded[slot] = value;
                    encoded = "";
                    step = 3;
                    slot = 4;
                    continue decodeLoop;
                case 3:
                    decoded[slot] = value;
                    encoded = "";
                    step = 4;
                    slot = 5;
                    continue decodeLoop;
                case 4:
                    decoded[slot] = value;
                    encoded = "";
                    step = 5;
                    slot = 6;
                    continue decodeLoop;
                case 5:
                    decoded[slot] = value;
                    encoded = "";
                    step = 6;
                    slot = 7;
                    continue decodeLoop;
                case 6:
                    decoded[slot] = value;
                    encoded = "";
                    step = 7;
                    slot = 8;
                    continue decodeLoop;
                case 7:
                    decoded[slot] = value;
                    encoded = "";
                    step = 8;
                    slot = 9;
                    continue decodeLoop;
                case 8:
                    decoded[slot] = value;
                    encoded = "";
                    step = 9;
                    slot = 10;
                    continue decodeLoop;
                case 9:
                    decoded[slot] = value;
                    encoded = "";
                    step = 10;
                    slot = 11;
                    continue decodeLoop;
                case 10:
                    decoded[slot] = value;
                    encoded = "";
                    step = 11;
                    slot = 12;
                    continue decodeLoop;
                case 11:
                    decoded[slot] = value;
                    encoded = "";
                    step = 12;
                    slot = 13;
                    continue decodeLoop;
                case 12:
                    decoded[slot] = value;
                    encoded = "";
                    step = 13;
                    slot = 14;
                    continue decodeLoop;
                case 13:
                    decoded[slot] = value;
                    encoded = "";
                    step = 14;
                    slot = 15;
                    continue decodeLoop;
                case 14:
                    decoded[slot] = value;
                    encoded = "";
                    step = 15;
                    slot = 16;
                    continue decodeLoop;
                case 15:
                    decoded[slot] = value;
                    encoded = "";
                    step = 16;
                    slot = 17;
                    continue decodeLoop;
                case 16:
                    decoded[slot] = value;
                    encoded = "";
                    step = 17;
                    slot = 18;
                    continue decodeLoop;
                case 17:
                    decoded[slot] = value;
                    encoded = "";
                    step = 18;
                    slot = 19;
                    continue decodeLoop;
                case 18:
                    decoded[slot] = value;
                    encoded = "";
                    step = 19;
                    slot = 20;
                    continue decodeLoop;
                case 19:
                    decoded[slot] = value;
                    encoded = "";
                    step = 20;
                    slot = 21;
                    continue decodeLoop;
                case 20:
                    decoded[slot] = value;
                    encoded = "";
                    step = 21;
                    slot = 22;
                    continue decodeLoop;
                case 21:
                    decoded[slot] = value;
                    encoded = "";
                    step = 22;
                    slot = 23;
                    continue decodeLoop;
                case 22:
                    decoded[slot] = value;
                    encoded = "";
                    step = 23;
                    slot = 24;
                    continue decodeLoop;
                case 23:
                    decoded[slot] = value;
                    encoded = "";
                    step = 24;
                    slot = 25;
                    continue decodeLoop;
                case 24:
                    decoded[slot] = value;
                    encoded = "";
                    step = 25;
                    slot = 26;
                    continue decodeLoop;
                case 25:
                    decoded[slot] = value;
                    encoded = "";
                    step = 26;
                    slot = 27;
                    continue decodeLoop;
                case 26:
                    decoded[slot] = value;
                    encoded = "";
                    step = 27;
                    slot = 28;
                    continue decodeLoop;
                case 27:
                    decoded[slot] = value;
                    encoded = "";
                    step = 28;
                    slot = 29;
                    continue decodeLoop;
                case 28:
                    decoded[slot] = value;
                    encoded = "";
                    step = 29;
                    slot = 30;
                    continue decodeLoop;
                case 29:
                    decoded[slot] = value;
                    encoded = "";
                    step = 30;
                    slot = 31;
                    continue decodeLoop;
                case 30:
                    decoded[slot] = value;
                    encoded = "";
                    step = 31;
                    slot = 32;
                    continue decodeLoop;
                // Last slot (32): the filled array is published to the static field and the loop
                // ends.
                case 31:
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
