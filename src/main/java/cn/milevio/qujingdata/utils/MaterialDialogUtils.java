/*
 * Builds MaterialDialog instances for the app's common cases: a bare builder, an indeterminate
 * wait dialog, a single-button message and an OK/cancel confirmation. The message dialog is shown
 * as it is built. The wait and confirm dialogs are returned unshown, and the caller must display
 * them.
 */
package cn.milevio.qujingdata.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import cn.milevio.qujingdata.R;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog操作类
 * <p>
 */

public abstract class MaterialDialogUtils {

    /**
     * 所有的dialog都从这里生成
     *
     * @param context
     * @return
     */
    public static MaterialDialog.Builder getDialog(Context context) {
        return new MaterialDialog.Builder(context);
    }

    /**
     * 显示一个请稍等dialog
     *
     * @param context    上下文对象
     * @param content    显示内容
     * @param horizontal 是否使用横向进度条样式
     */
    public static MaterialDialog getWaitDialog(Context context, String content, boolean horizontal) {
        // A null or empty content falls back to the app's default waiting text resource.
        if (TextUtils.isEmpty(content)) {
            content = context.getString(R.string.msg_waiting);
        }

        // progress(true, 0) makes the progress indeterminate, and horizontal chooses a bar instead
        // of a spinner.
        return new MaterialDialog.Builder(context)
                .content(content)
                .progress(true, 0)
                .progressIndeterminateStyle(horizontal)
                .build();
    }

    /**
     * 消息提示框
     *
     * @param context 上下文对象
     * @param strMsg  提示消息内容
     */
    public static MaterialDialog getMessageDialog(Context context, String strMsg) {
        return new MaterialDialog.Builder(context)
                .content(strMsg)
                .positiveText(R.string.item_ok)
                .show();
    }

    /**
     * 是否确认
     *
     * @param context    上下文对象
     * @param drawableId 显示的ico图标ID
     * @param message    提示消息内容
     */
    public static MaterialDialog getConfirmDialog(Context context, int drawableId, String message, boolean isTop, MaterialDialog.SingleButtonCallback onClick) {
        // The message goes through Html.fromHtml, so tags in it are rendered and literal angle
        // brackets must be escaped. onClick runs only for the positive button.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        // 图标
        if (drawableId != 0) {
            builder.iconRes(drawableId).limitIconToDefaultSize();
        }

        // 提示消息
        builder.title(R.string.item_tip)
                .content(Html.fromHtml(message))
                .negativeText(R.string.item_cancel)
                .positiveText(R.string.item_ok)
                .onPositive(onClick);

        // 按钮的对齐方式
        if (isTop) {
            // When isTop is set, the buttons are forced into a vertical stack aligned to the end
            // edge.
            builder.btnStackedGravity(GravityEnum.END).forceStacking(true);
        }

        return builder.build();
    }

}
