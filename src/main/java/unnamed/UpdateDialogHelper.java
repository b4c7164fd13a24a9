/*
 * Shows the update-prompt, confirm, broken-install and loading dialogs for an activity. It records
 * the user's update choice in the "setting" preferences under updateState. needsUpdate compares a
 * state string against that stored value, so once a state is saved, needsUpdate reports false for
 * it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.CLoadDialog;

/**
 * 对话框帮助类
 */
public class UpdateDialogHelper {

    private Activity activity;
    /**
     * Read only when showUpdateDialog builds its dialog, so setCancelable must be called before
     * that to take effect.
     */
    private boolean cancelable = true;

    public UpdateDialogHelper(Activity activity) {
        this.activity = activity;
    }

    // 显示带确认按钮的提示对话框
    public void showUpdateDialog(String msg, final String updateMsg, final String updateState) {
        CDialog dialogTip = new CDialog(activity);
        dialogTip.setCancelable(cancelable);
        dialogTip.setVisible(true);
        dialogTip.setBtnOkTxt("确定");
        dialogTip.setTitle("提示");
        dialogTip.setMsg(msg);
        dialogTip.show();
        dialogTip.setClickDialogListener(new CDialog.ClickDialog() {
            @Override
            public void OkClick() {
                // Here the state is saved on OK and then the loading dialog opens;
                // showConfirmDialog instead saves the state only on cancel.
                saveUpdateState(updateState);
                showLoadingDialog(activity, updateMsg);
            }

            @Override
            public void CancelClick() {
            }
        });
        dialogTip.setCanceledOnTouchOutside(false);
    }

    // 显示需要更新的提示对话框
    public void showConfirmDialog(String msg, final String updateMsg, final String updateState) {
        CDialog dialogTip = new CDialog(activity);
        dialogTip.setBtnOkTxt("确认");
        dialogTip.setBtnCancelTxt("取消");
        dialogTip.setTitle("提示");
        dialogTip.setMsg(msg);
        dialogTip.setClickDialogListener(new CDialog.ClickDialog() {
            @Override
            public void OkClick() {
                showLoadingDialog(activity, updateMsg);
            }

            @Override
            public void CancelClick() {
                saveUpdateState(updateState);
                // onDismiss is empty here and runs after the state is saved, so a subclass that
                // overrides it can react to the cancel.
                onDismiss();
            }
        });
        dialogTip.show();
    }


    // 显示需要重新下载安装的错误对话框
    public static CDialog showBrokenDownloadDialog(final Activity activity) {
        CDialog dialogTip = new CDialog(activity);
        dialogTip.setCancelable(false);
        dialogTip.setVisible(true);
        dialogTip.setBtnOkTxt("确定");
        String msgStr = "<font color='#dddddd'>" + "操盘宝出现错误，需要重新下载安装，下载地址：" + "</font>";
        msgStr += "<font color='#00a0e8'>" + "https://download.example/client/help/download" + "</font> ";
        // The message carries font tags for its colours and is passed as a StringBuilder. The
        // dialog cannot be cancelled, and its OK button finishes the activity.
        dialogTip.setStringBuilder(new StringBuilder(msgStr));
        dialogTip.setCanceledOnTouchOutside(false);
        dialogTip.show();
        dialogTip.setClickDialogListener(new CDialog.ClickDialog() {
            @Override
            public void OkClick() {
                activity.finish();
            }

            @Override
            public void CancelClick() {
            }
        });
        return dialogTip;
    }


    // 点击“取消”后的操作
    public void onDismiss() {
    }


    // 是否能取消
    public void setCancelable(boolean b) {
        cancelable = b;
    }


    private void saveUpdateState(String updateState) {
        SharedPreferences sp = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only one value is kept, so each save replaces the previous state; commit writes
        // synchronously.
        editor.putString("updateState", updateState);
        editor.commit();
    }

    // 是否需要更新
    public static boolean needsUpdate(Context context, String updateState) {
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String upState = sp.getString("updateState", "0");
        // Returns true when the stored string does not contain updateState as a substring, with
        // "0" as the default. Example: stored "0" with "2" gives true. Stored "12" with "2" gives
        // false, and so does any empty updateState.
        return upState.indexOf(updateState) == -1;
    }

    /**
     * 显示加载框
     */
    private void showLoadingDialog(Activity context, String msg) {
        CLoadDialog dialogLoad = new CLoadDialog(context);
        dialogLoad.setCancelable(false);
        dialogLoad.setLoaderValue(context, msg);
        dialogLoad.setCanceledOnTouchOutside(false);
        dialogLoad.show();
        // The check step runs only when getSDSize exceeds 10 * 1024 * 1024, that is 10,485,760.
        if (dialogLoad.getSDSize() > 10 * 1024 * 1024) {
            dialogLoad.check();
        }
    }

}
